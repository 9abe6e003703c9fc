/*
 * Gives an editable text field a pressed look on its right-side drawable and text colour.
 * setRightDrawables shows the normal drawable at once. setTextColors sets both colours and is the
 * only place that turns touch feedback on, so until it runs touches change nothing. Once on, a
 * touch down swaps in the press pair, and release or cancel puts the normal pair back.
 */
package com.aldelin.sgcp.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 按下时改变颜色的EditText if use SelectorDrawableEditText override
 * onTouchEvent you must call " super.onTouchEvent(event);"
 * 
 */
public class SelectorDrawableEditText extends EditText {
  private Drawable mRightNormalDrawable;
  private Drawable mRightPressDrawable;
  private int mColorNormal;
  private int mColorPress;
  /**
   * Set only by setTextColors, so a view given drawables but no colours never reacts to touches.
   */
  private boolean isButton = false;

  public SelectorDrawableEditText(Context context) {
    super(context);
  }

  public SelectorDrawableEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setRightDrawables(Drawable rightNormal, Drawable rightPress) {
    mRightNormalDrawable = rightNormal;
    mRightPressDrawable = rightPress;
    this.setCompoundDrawablesWithIntrinsicBounds(null, null, mRightNormalDrawable, null);
  }

  public void setTextColors(int colorNormal, int colorPress) {
    isButton = true;
    mColorNormal = colorNormal;
    mColorPress = colorPress;
    setTextColor(colorNormal);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (isButton) {
      int eventAction = event.getAction();
      switch (eventAction) {
      case MotionEvent.ACTION_DOWN:

        setCompoundDrawablesWithIntrinsicBounds(null, null, mRightPressDrawable, null);
        setTextColor(mColorPress);
        break;
      // Only DOWN, UP and CANCEL change the look, and every other action leaves the current state
      // as it is.
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        setCompoundDrawablesWithIntrinsicBounds(null, null, mRightNormalDrawable, null);
        setTextColor(mColorNormal);
        break;
      }
    }
    // Every event still reaches EditText's own handling, so cursor placement and focus keep
    // working, and its result is returned as is.
    return super.onTouchEvent(event);
  }
}
