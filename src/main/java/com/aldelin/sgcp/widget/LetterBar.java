/*
 * Vertical index bar that splits its height into equal rows, one per string given to
 * setShowString, draws each string centred in its row, and maps touches to a row. While a finger
 * is down or moving it reports that row's string and index to the listener; any other action
 * reports onActionUp instead.
 */
package com.aldelin.sgcp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.aldelin.sgcp.util.DensityUtil;

/**
 * 竖排的字母索引条，触摸时报告所在的字母
 */
public class LetterBar extends View {

    public interface OnLetterTouchListener {
        void onLetterTouch(String letter, int position);

        void onActionUp();
    }

    /**
     * Empty by default, so drawing and touch handling do nothing until setShowString is called.
     */
    private String[] mLetters = new String[0];
    private OnLetterTouchListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LetterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(DensityUtil.dip2px(context, 11));
    }

    public void setShowString(String[] letters) {
        mLetters = letters;
        invalidate();
    }

    public void setOnLetterTouchListener(OnLetterTouchListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mLetters.length == 0) {
            return;
        }
        // Example: height 260 with 26 letters gives 10-pixel rows, and each baseline sits half a
        // row plus half the text size below its row's top.
        float cell = (float) getHeight() / mLetters.length;
        for (int i = 0; i < mLetters.length; i++) {
            canvas.drawText(mLetters[i], getWidth() / 2f, cell * i + (cell + mPaint.getTextSize()) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mListener == null || mLetters.length == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int index = (int) (event.getY() / getHeight() * mLetters.length);
                // Clamping keeps drags above or below the bar on the first or last letter; e.g. a
                // small negative y gives -2 before clamping and 0 after.
                index = Math.max(0, Math.min(mLetters.length - 1, index));
                mListener.onLetterTouch(mLetters[index], index);
                break;
            default:
                mListener.onActionUp();
                break;
        }
        // Every event is consumed so the rest of the gesture keeps coming to this view.
        return true;
    }
}
