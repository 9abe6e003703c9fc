/*
 * Shows a label whose left-side drawable and text colour switch to pressed values while a touch is
 * down or moving, and back to normal values on any other touch action. The XML constructor reads
 * both drawables and both colours from layout attributes, falling back to the launcher icon, black
 * and white, and applies the normal pair at once. The one-argument constructor reads no
 * attributes, so the drawables stay null and the colours 0.
 */
package com.aldelin.sgcp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.aldelin.sgcp.R;

/**
 * 按下时改变颜色的TextView if use SelectorDrawableTextView override onTouchEvent
 * you must call " super.onTouchEvent(event);"
 * 
 */
public class SelectorDrawableTextView extends TextView {
  private Drawable mLeftNormalDrawable;
  private Drawable mLeftPressDrawable;
  private int mColorNormal;
  private int mColorPress;

  public SelectorDrawableTextView(Context context) {
    super(context);
  }

  public SelectorDrawableTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray typedArray =
        context.obtainStyledAttributes(attrs, R.styleable.SelectorDrawableView);
    mLeftNormalDrawable =
        context.getResources().getDrawable(
            typedArray.getResourceId(0, R.drawable.ic_launcher));
    mLeftPressDrawable =
        context.getResources().getDrawable(
            typedArray.getResourceId(1, R.drawable.ic_launcher));

    mColorNormal =
        context.getResources().getColor(
            typedArray.getResourceId(2, R.color.Black));
    mColorPress =
        context.getResources().getColor(
            typedArray.getResourceId(3, R.color.white));
    typedArray.recycle();

    setCompoundDrawablesWithIntrinsicBounds(mLeftNormalDrawable, null, null,
        null);
    setTextColor(mColorNormal);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    int eventAction = event.getAction();
    switch (eventAction) {
    case MotionEvent.ACTION_DOWN:

      setCompoundDrawablesWithIntrinsicBounds(mLeftPressDrawable, null, null,
          null);
      setTextColor(mColorPress);
      break;
    case MotionEvent.ACTION_MOVE:

      setCompoundDrawablesWithIntrinsicBounds(mLeftPressDrawable, null, null,
          null);
      setTextColor(mColorPress);
      break;
    // UP, CANCEL and every other action restore the normal pair.
    default:
      setCompoundDrawablesWithIntrinsicBounds(mLeftNormalDrawable, null, null,
          null);
      setTextColor(mColorNormal);
    }
    return super.onTouchEvent(event);
  }
}
