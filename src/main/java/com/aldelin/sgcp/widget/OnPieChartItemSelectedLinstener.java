/*
 * Single-method listener that receives the firing PieChartView plus the selected slice's index,
 * colour, size, share and rotation time.
 */
package com.aldelin.sgcp.widget;

/**
 * 饼图选中一块时调用：size为该块的百分数，rate为它在饼图中所占的比例（0-1），isRemainder表示选中的是
 * 各项之和不足100%时剩下的部分，rotateTime为转到该块所用的毫秒数
 */
public interface OnPieChartItemSelectedLinstener {
	void onPieChartItemSelected(PieChartView view, int index, String color, float size, float rate,
			boolean isRemainder, float rotateTime);
}
