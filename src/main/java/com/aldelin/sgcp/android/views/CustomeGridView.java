package com.aldelin.sgcp.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that measures to its full content height, so every row shows
 * when it is placed inside a scrolling parent.
 */

public class CustomeGridView extends GridView {

    public CustomeGridView(Context context) {
        super(context);

    }

    public CustomeGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomeGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * AT_MOST with 536870911 (Integer.MAX_VALUE >> 2) fits the MeasureSpec size bits and lets the
     * grid grow to every row's height. The parent's height spec is dropped.
     */
    protected void onMeasure(int paramInt1, int paramInt2) {
        super.onMeasure(paramInt1,
                MeasureSpec.makeMeasureSpec(536870911, MeasureSpec.AT_MOST));
    }
}
