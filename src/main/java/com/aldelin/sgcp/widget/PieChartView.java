/*
 * Draws wedges whose sizes are percentages (3.6 degrees per percent), then a grey remainder wedge
 * for whatever is left below 100, all turned by mRotation. Index mSizes.length always means the
 * remainder; sizeOf, startOf and colorOf map any index to its size, start angle and color, and
 * both onDraw and touch hit-testing use them. A tap picks the wedge under the finger, and
 * setShowItem turns the chart, animated or at once, so that wedge's middle points straight down
 * before telling the listener.
 */
package com.aldelin.sgcp.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 饼图：各块的大小是百分数（之和不足100时剩下的部分以灰色画出），颜色依次取自setItemsColors。
 * 点一块即选中它：饼图转到该块朝下，并通知OnPieChartItemSelectedLinstener
 */
public class PieChartView extends View {
	private static final String REMAINDER_COLOR = "#CCCCCC";
	/** 选中的块朝下（90度） */
	private static final float SHOW_ANGLE = 90;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	/**
	 * Percent per wedge; sizeOf counts non-positive values as 0.
	 */
	private float[] mSizes = new float[0];
	private String[] mColors = {REMAINDER_COLOR};
	private boolean mAnimEnabled;
	/** 每10毫秒转过的度数 */
	private float mRotateSpeed = 1;
	private int mTotal;
	private int mRaduis;
	/**
	 * Current turn in degrees, kept within 0-360; added to each wedge's start when drawing and
	 * subtracted when hit-testing.
	 */
	private float mRotation;
	private ValueAnimator mAnimator;
	/**
	 * -1 while nothing is selected.
	 */
	private int mShowItem = -1;
	private OnPieChartItemSelectedLinstener mListener;

	public PieChartView(Context context) {
		super(context);
	}

	public PieChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAnimEnabled(boolean animEnabled) {
		mAnimEnabled = animEnabled;
	}

	/** 设置各块的百分数；已选中一块时以新的数据重新通知 */
	public void setItemsSizes(float[] sizes) {
		mSizes = sizes == null ? new float[0] : sizes;
		// Reselects the same index with the new data, without rotating, so the listener sees the
		// new size; the remainder index counts as a selection here.
		if (mShowItem >= 0 && mShowItem <= mSizes.length) {
			setShowItem(mShowItem, false, true);
		} else {
			invalidate();
		}
	}

	public void setItemsColors(String[] colors) {
		mColors = colors;
		invalidate();
	}

	public void setRotateSpeed(float rotateSpeed) {
		mRotateSpeed = rotateSpeed;
	}

	public void setTotal(int total) {
		mTotal = total;
	}

	public void setRaduis(int raduis) {
		mRaduis = raduis;
		requestLayout();
	}

	public void setOnItemSelectedListener(OnPieChartItemSelectedLinstener listener) {
		mListener = listener;
	}

	/** 选中块的颜色 */
	public String getShowItemColor() {
		return colorOf(mShowItem);
	}

	/**
	 * 选中第index块（index为块数时是剩下的部分）
	 *
	 * @param rotate 转到该块朝下
	 * @param notify 通知监听者
	 */
	public void setShowItem(int index, boolean rotate, boolean notify) {
		mShowItem = index;
		float rotateTime = 0;
		if (rotate) {
			// Puts the wedge's middle (its start plus half its sweep, size*1.8) at 90 degrees,
			// straight down, since canvas angles run clockwise from the positive x axis.
			float target = SHOW_ANGLE - (startOf(index) + sizeOf(index) * 1.8f);
			// Normalised to 0-360 so the chart always turns forward. Example: sizes {25,25}, index
			// 1, rotation 0: target = 90 - (90 + 45) = -45, delta = 315, and at speed 1 rotateTime
			// = 315 / 1 * 10 = 3150 ms.
			float delta = ((target - mRotation) % 360 + 360) % 360;
			rotateTime = delta / mRotateSpeed * 10;
			rotateTo(mRotation + delta, (long) rotateTime);
		} else {
			invalidate();
		}
		// rotateTime stays 0 when rotate is false; rate passes the size as a 0-1 fraction.
		if (notify && mListener != null) {
			mListener.onPieChartItemSelected(this, index, colorOf(index), sizeOf(index),
					sizeOf(index) / 100, index == mSizes.length, rotateTime);
		}
	}

	private void rotateTo(float rotation, long duration) {
		// Any running turn is cancelled first so only one animator writes mRotation.
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
		// Without animation, or with no turn to make, the final angle is applied at once.
		if (!mAnimEnabled || duration <= 0) {
			mRotation = rotation % 360;
			invalidate();
			return;
		}
		ValueAnimator animator = ValueAnimator.ofFloat(mRotation, rotation);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// The animator may run past 360, so each frame is reduced modulo 360 to keep
				// mRotation in range.
				mRotation = (Float) animation.getAnimatedValue() % 360;
				invalidate();
			}
		});
		mAnimator = animator;
		animator.start();
	}

	private float sizeOf(int index) {
		// The remainder is 100 minus the other wedges, never below 0.
		if (index == mSizes.length) {
			return Math.max(0, 100 - sum());
		}
		// Out-of-range indexes and non-positive sizes count as 0, so such wedges take no space.
		return index >= 0 && index < mSizes.length && mSizes[index] > 0 ? mSizes[index] : 0;
	}

	private float sum() {
		float sum = 0;
		for (int i = 0; i < mSizes.length; i++) {
			sum += sizeOf(i);
		}
		return sum;
	}

	/** 第index块起始的角度（未转动时，从0度顺时针） */
	private float startOf(int index) {
		// Example: sizes {20,30} put the remainder wedge's start at (20 + 30) * 3.6 = 180 degrees.
		float start = 0;
		for (int i = 0; i < index; i++) {
			start += sizeOf(i) * 3.6f;
		}
		return start;
	}

	private String colorOf(int index) {
		// The remainder and any invalid index get the grey color; other wedges cycle through
		// mColors, e.g. wedge 4 with three colors uses color 1.
		if (index < 0 || index >= mSizes.length) {
			return REMAINDER_COLOR;
		}
		return mColors[index % mColors.length];
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Diameter comes from setRaduis when positive, otherwise from the suggested minimum, then
		// is fitted to the parent's constraints.
		int size = mRaduis > 0 ? mRaduis * 2 : getSuggestedMinimumWidth();
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The circle uses the smaller side and is centred, so a non-square view leaves empty
		// bands.
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		mOval.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius,
				getHeight() / 2f + radius);
		// Runs one index past the last size to include the remainder; useCenter true makes each
		// arc a pie slice.
		for (int i = 0; i <= mSizes.length; i++) {
			mPaint.setColor(Color.parseColor(colorOf(i)));
			canvas.drawArc(mOval, mRotation + startOf(i), sizeOf(i) * 3.6f, true, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Touch angle around the centre, from -180 to 180 degrees, clockwise on screen because
			// y grows downward.
			double angle = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f,
					event.getX() - getWidth() / 2f));
			// Removes the turn and normalises to 0-360 to match unrotated wedge ranges; e.g. a
			// touch straight below the centre with rotation 0 and sizes {25,25} gives 90, not
			// below wedge 0's end of 90, so wedge 1 is chosen.
			float touched = (float) (((angle - mRotation) % 360 + 360) % 360);
			for (int i = 0; i <= mSizes.length; i++) {
				if (touched < startOf(i) + sizeOf(i) * 3.6f) {
					setShowItem(i, true, true);
					break;
				}
			}
			performClick();
		}
		// Every event is consumed so the gesture's ACTION_UP arrives here.
		return true;
	}
}
