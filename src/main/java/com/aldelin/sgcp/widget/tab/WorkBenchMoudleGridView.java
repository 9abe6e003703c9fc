/*
 * Provides a GridView that, when its height is wrap_content, reports its full content height
 * rather than a clipped, scrolling one. Other height settings are measured as usual.
 */
package com.aldelin.sgcp.widget.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class WorkBenchMoudleGridView extends GridView {

	public WorkBenchMoudleGridView(Context context) {
		super(context);
	}

	public WorkBenchMoudleGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WorkBenchMoudleGridView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// When wrapping content, measure with the largest possible height so all rows are shown
		if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
			// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, because its top
			// two bits store the mode; AT_MOST lets the grid size itself to its rows.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
					MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
