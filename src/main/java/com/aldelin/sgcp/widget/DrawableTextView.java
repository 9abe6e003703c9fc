/*
 * Gives each compound drawable bounds equal to its own intrinsic width and height, then sets all
 * four back, so they are drawn at their natural size.
 */
package com.aldelin.sgcp.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * 带图标的TextView：setCompoundWithBounds()给已设置的图标加上其自身大小的边界后重新设置
 */
public class DrawableTextView extends TextView {

    public DrawableTextView(Context context) {
        super(context);
    }

    public void setCompoundWithBounds() {
        // The array is left, top, right, bottom; empty slots stay null and are passed back
        // unchanged.
        Drawable[] drawables = getCompoundDrawables();
        for (Drawable d : drawables) {
            if (d != null) {
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            }
        }
        setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }
}
