/*
 * Holds the HTTP settings, read once when the class first loads: host and port come from the
 * "LoginActivity" shared preferences, falling back to string resources when the stored host is
 * empty or the stored port is 0, while the timeouts and the rows-per-page value come from string
 * resources.
 */
package com.aldelin.sgcp.util.http;

import android.content.Context;

import com.aldelin.sgcp.GlobalApplication;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.Utils;

/**
 * PORT is stored as text either way, so a saved port of 8080 becomes "8080"; a non-numeric timeout
 * resource makes Integer.valueOf throw and class initialization fail.
 */
public class HttpConfing {
    /**目标主机IP*/
    public static String HOST = GlobalApplication.getInstance()
    	.getSharedPreferences("LoginActivity", Context.MODE_PRIVATE).getString("host", "").equals("")
    	?GlobalApplication.getInstance()
    	.getString(R.string.host_d):GlobalApplication.getInstance()
    	.getSharedPreferences("LoginActivity", Context.MODE_PRIVATE).getString("host", "");
    /**目标端口*/
    public static String PORT = ((Object)(GlobalApplication.getInstance()
    		.getSharedPreferences("LoginActivity", Context.MODE_PRIVATE).getInt("port", 0) == 0 ?
    		GlobalApplication.getInstance()
    		.getString(R.string.port_d):
    		GlobalApplication.getInstance()
    		.getSharedPreferences("LoginActivity", Context.MODE_PRIVATE).getInt("port", 0))).toString();
    /**连接超时*/
    public static final int CONNECT_TIME_OUT = Integer.valueOf(Utils.getString(R.string.conncetion_time_out));
    /**通信超时*/
    public static final int SO_TIME_OUT = Integer.valueOf(Utils.getString(R.string.so_time_out));
    /**表格的每页显示记录*/
    public static String rowsInPage = Utils.getString(R.string.rows_in_page);
}
