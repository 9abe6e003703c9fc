/*
 * Holds one bar's x position, width, maximum height and current height, and draws the bar as a
 * filled rectangle from the max-height line up. All fields start at 0, so the setters must run
 * before drawing.
 */
package com.aldelin.sgcp.widget;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 指示器中的一根柱：从底部（最大高度处）向上画出当前高度
 */
public class Chart {
    private int mXStart;
    private int mWidth;
    private int mMaxHeight;
    private int mCurrentHeight;

    public void setXStart(int xStart) {
        mXStart = xStart;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public void setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
    }

    public void setCurrentHegiht(int height) {
        mCurrentHeight = height;
    }

    public void drawSelf(Canvas canvas, Paint paint) {
        // Canvas y grows downward, so with max 100 and current 30 the bar spans y 70 to 100. A
        // current height above the max extends past y 0.
        canvas.drawRect(mXStart, mMaxHeight - mCurrentHeight, mXStart + mWidth, mMaxHeight, paint);
    }
}
