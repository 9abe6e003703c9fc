package com.aldelin.appcloud.voip.sdk.engine.binstack.http;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the VoIP media engine SDK's HTTP client (not served): a blocking urlencoded POST
 * that returns the answer's text, or null when the request fails.
 */
public class VoipHttpClient {
    private static final VoipHttpClient instance = new VoipHttpClient();

    public static VoipHttpClient getInstance() {
        return instance;
    }

    public String doPost(String url, String formBody) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(formBody.getBytes("UTF-8"));
                out.close();
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[1024];
                int n;
                while ((n = in.read(b)) > 0) {
                    buf.write(b, 0, n);
                }
                in.close();
                return buf.toString("UTF-8").trim();
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            Log.e("VoipHttpClient", "POST " + url + " failed", e);
            return null;
        }
    }
}
