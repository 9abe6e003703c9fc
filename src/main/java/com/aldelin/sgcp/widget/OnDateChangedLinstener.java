/*
 * Single-method listener that receives the view plus the newly shown year and month.
 */
package com.aldelin.sgcp.widget;

import android.view.View;

/**
 * StatisticsView切换月份时调用：month为1-12
 */
public interface OnDateChangedLinstener {
	void onDateChanged(View view, int year, int month);
}
