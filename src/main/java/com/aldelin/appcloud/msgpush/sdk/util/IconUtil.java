/*
 * Downloads an image over HTTP and decodes it into a Bitmap for a notification's large icon. The
 * call blocks on the network.
 */
package com.aldelin.appcloud.msgpush.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载通知大图标（阻塞）。失败时返回 null。
 */
public class IconUtil {

    /**
     * The context parameter is not read by this method.
     */
    public static Bitmap getIcon(String url, Context context) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            try {
                InputStream in = conn.getInputStream();
                // decodeStream returns null when the bytes are not a decodable image, so null
                // means either a failed download or unreadable data.
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                return bitmap;
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            Log.e("msgpush notify", "大图下载失败: " + url, e);
            return null;
        }
    }
}
