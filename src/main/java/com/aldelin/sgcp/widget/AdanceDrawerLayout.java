/*
 * Subclasses DrawerLayout without changing its behavior; the two constructors cover creation from
 * code and from XML layouts.
 */
package com.aldelin.sgcp.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * 主界面的抽屉布局，左侧为组织机构
 */
public class AdanceDrawerLayout extends DrawerLayout {

    public AdanceDrawerLayout(Context context) {
        super(context);
    }

    public AdanceDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
