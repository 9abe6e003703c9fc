/*
 * An ImageView that holds decoded bitmaps in mBitmaps and cycles through them on its own handler.
 * setData recycles the old set, decodes existing local files at once and hands other paths to
 * DownloadTask. Each downloaded file is added when it finishes, so bitmaps join in completion
 * order, not array order. The first bitmap added is shown at once, and startPlay then advances one
 * step every 3 seconds, wrapping around. setData stops the cycle through destoryBitmaps, so
 * startPlay has to be called again after new data.
 */
package com.aldelin.sgcp.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.aldelin.sgcp.util.CommonConstant;
import com.aldelin.sgcp.util.file.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页轮播图：setData给出本地图片的路径或服务器上的地址，startPlay后每3秒换一张。
 * 服务器上的图片下载到CommonConstant.IMAGE_CACHE_PATH（文件名为地址最后一个"/"之后的部分），
 * 前三张的地址存入SharedPreferences "homepage_pictures"的homepage_image1~3，下次由首页直接读缓存
 */
public class CycleShowView extends ImageView {
	private static final long INTERVAL = 3000;
	/**
	 * Drops as many leading characters as ROOT_STORAGE_PATH has, which gives the cache path
	 * relative to the root storage path for DownloadTask.
	 */
	private static final String CACHE_DIR = CommonConstant.IMAGE_CACHE_PATH
			.substring(CommonConstant.ROOT_STORAGE_PATH.length());

	private final List<Bitmap> mBitmaps = new ArrayList<Bitmap>();
	/**
	 * This Handler uses the looper of the thread that builds the view.
	 */
	private final Handler mHandler = new Handler();
	private int mShowing;
	private final Runnable mTurn = new Runnable() {
		@Override
		public void run() {
			if (!mBitmaps.isEmpty()) {
				// With 3 bitmaps, index 2 wraps to 0. The next run is posted even when the list is
				// empty, so the loop keeps going until it is removed.
				mShowing = (mShowing + 1) % mBitmaps.size();
				setImageBitmap(mBitmaps.get(mShowing));
			}
			mHandler.postDelayed(this, INTERVAL);
		}
	};

	public CycleShowView(Context context) {
		super(context);
	}

	public CycleShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(String[] paths) {
		destoryBitmaps();
		for (int i = 0; i < paths.length; i++) {
			if (new File(paths[i]).exists()) {
				addBitmap(paths[i]);
			} else {
				download(paths[i], i);
			}
		}
	}

	private void download(final String url, final int index) {
		new DownloadTask(url, CACHE_DIR + url.substring(url.lastIndexOf("/") + 1)) {
			@Override
			public void downloadFinished(String filePath) {
				addBitmap(filePath);
				// Only array positions 0 to 2 are saved, as homepage_image1 to homepage_image3,
				// keyed by their place in the original array rather than by finishing order.
				if (index < 3) {
					SharedPreferences.Editor editor = getContext().getSharedPreferences(
							"homepage_pictures", Context.MODE_PRIVATE).edit();
					editor.putString("homepage_image" + (index + 1), url).commit();
				}
			}
		}.execute();
	}

	private void addBitmap(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return;
		}
		mBitmaps.add(bitmap);
		// Only the first bitmap is shown here; the others appear through the cycle.
		if (mBitmaps.size() == 1) {
			mShowing = 0;
			setImageBitmap(bitmap);
		}
	}

	public void startPlay() {
		// Removing the pending run first keeps a repeated startPlay from running two cycles at
		// once.
		mHandler.removeCallbacks(mTurn);
		mHandler.postDelayed(mTurn, INTERVAL);
	}

	public void destoryBitmaps() {
		mHandler.removeCallbacks(mTurn);
		// The image is detached before recycling, so the view does not draw a recycled bitmap.
		setImageDrawable(null);
		for (Bitmap bitmap : mBitmaps) {
			bitmap.recycle();
		}
		mBitmaps.clear();
	}
}
