/*
 * Gallery set up at inflation so unselected items stay fully opaque (alpha 1) and neighbouring
 * items are separated by the widget_medium dimension in pixels.
 */
package com.aldelin.sgcp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

import com.aldelin.sgcp.R;

/**
 * 横向滚动的列表（附件条）：点击、长按列表项，子项为真实的子View（可按tag查找）
 */
@SuppressWarnings("deprecation")
public class HorizontalListView extends Gallery {

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUnselectedAlpha(1f);
        setSpacing(context.getResources().getDimensionPixelSize(R.dimen.widget_medium));
    }
}
