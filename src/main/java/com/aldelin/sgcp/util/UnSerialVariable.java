/*
 * Two static slots, a layout and a Handler, null until assigned.
 */
package com.aldelin.sgcp.util;

import android.os.Handler;
import android.widget.LinearLayout;

/**
 * 不可序列化对象类
 */
public class UnSerialVariable {
	public static LinearLayout ORGLINEARLAYOUT;
	public static Handler HANDLER;
}
