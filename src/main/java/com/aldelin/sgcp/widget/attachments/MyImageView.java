/*
 * ImageView that passes its measured width and height to a listener after each measure pass.
 */
package com.aldelin.sgcp.widget.attachments;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 测量后把大小告诉OnMeasureListener的ImageView（用于按显示大小解码图片）
 */
public class MyImageView extends ImageView {
    private OnMeasureListener mOnMeasureListener;

    public interface OnMeasureListener {
        void onMeasureSize(int width, int height);
    }

    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMeasureListener(OnMeasureListener listener) {
        mOnMeasureListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after super.onMeasure so the values for this pass are set; it can fire several
        // times as layout repeats.
        if (mOnMeasureListener != null) {
            mOnMeasureListener.onMeasureSize(getMeasuredWidth(), getMeasuredHeight());
        }
    }
}
