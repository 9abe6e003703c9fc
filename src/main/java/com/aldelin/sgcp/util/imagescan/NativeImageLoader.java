/*
 * Decodes local image files scaled down toward a requested display size and keeps the bitmaps in
 * one process-wide LRU cache keyed by path. loadNativeImage answers from the cache at once. On a
 * miss it queues the decode on a two-thread pool, caches a non-null result and posts the callback
 * to the main looper. Callers therefore either draw the returned bitmap now or wait for
 * onImageLoader. The single shared instance owns the cache, the pool and the handler.
 */
package com.aldelin.sgcp.util.imagescan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片加载：按显示大小缩小解码，内存缓存；未缓存时在工作线程中解码，完成后在主线程中回调
 */
public class NativeImageLoader {
    private static final NativeImageLoader INSTANCE = new NativeImageLoader();
    private final LruCache<String, Bitmap> mCache;
    private final ExecutorService mPool = Executors.newFixedThreadPool(2);
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface NativeImageCallBack {
        void onImageLoader(Bitmap bitmap, String path);
    }

    private NativeImageLoader() {
        // The capacity is in kilobytes: one eighth of the VM's maximum heap. For example, a 256 MB
        // heap gives 32768 KB, and sizeOf measures each bitmap in the same unit.
        mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public static NativeImageLoader getInstance() {
        return INSTANCE;
    }

    /**
     * @param size 显示大小，为null或含0时不限制
     * @return 已缓存的图片；否则为null，解码后调用callBack
     */
    public Bitmap loadNativeImage(final String path, Point size, final NativeImageCallBack callBack) {
        Bitmap bitmap = mCache.get(path);
        if (bitmap != null) {
            return bitmap;
        }
        final int width = size == null ? 0 : size.x;
        final int height = size == null ? 0 : size.y;
        // Several calls for the same uncached path each queue their own decode, and the later put
        // replaces the earlier bitmap in the cache.
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap decoded = decode(path, width, height);
                if (decoded != null) {
                    mCache.put(path, decoded);
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The callback also runs when decoding failed, and then it receives a null
                        // bitmap.
                        callBack.onImageLoader(decoded, path);
                    }
                });
            }
        });
        return null;
    }

    private static Bitmap decode(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight; it allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample size doubles as long as halving once more still leaves both sides at least
        // the target. For a 4000x3000 image and a 900x600 target it stops at 4 (1000x750), because
        // 8 would give 500x375. A target side of zero keeps 1, which decodes full size.
        while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width
                && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
