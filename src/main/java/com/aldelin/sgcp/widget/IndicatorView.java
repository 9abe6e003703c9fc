/*
 * Draws up to four bars in a row, a quarter, half, three quarters and the full view height, with
 * more bars as the current value grows. setScale splits the min-to-max range into four units, and
 * setCurrentScal turns the current value into a bar count kept as the size of mCounts. onDraw
 * places each bar through mChart, drawing the first two with one paint and the rest with another.
 * Sizes come from the first value of Utils.getScreenInfo(), and setScale must come before
 * setCurrentScal, since the count uses the unit at that moment.
 */
package com.aldelin.sgcp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.Utils;

import java.util.ArrayList;

/**
 * 描述：工作像指示器
 */
public class IndicatorView extends View {
	private Context mContext;
	private int mMaxScale;
	private int mMinScale;
	private int mWidth;
	private int mHeight;
	private Paint mLowIndicatorPaint;
	private Paint mHeightIndicatorPaint;
	/**
	 * Reference bar width and gap for a 60-pixel minimum width; onMeasure scales both to the real
	 * minimum.
	 */
	private final int INDICATORWIDTH = 12;
	private final int INDICATORINTERVAL = 4;
	private final int MINWIDTH = 60;
	private int mMinWdith;
	private int mMinHeight;
	private int mIndicatorWidth;
	private int mIndicatorInterval;
	private int mCurrentScale = 0;
	private int mUnitScale;
	/**
	 * onDraw reads only the size of this list.
	 */
	private ArrayList<Integer> mCounts = new ArrayList<Integer>();
	private Chart mChart = new Chart();

	public IndicatorView(Context context) {
		super(context);
		mContext = context;

		mLowIndicatorPaint = new Paint();
		mHeightIndicatorPaint = new Paint();

		mLowIndicatorPaint.setColor(mContext.getResources().getColor(R.color.sgcp_indicator_blue));
		mHeightIndicatorPaint.setColor(mContext.getResources()
				.getColor(R.color.sgcp_indicator_blue_hide));
	}

	/**
	 * Only this constructor reads XML attributes; the other two leave every scale at 0, so nothing
	 * is drawn until setScale and setCurrentScal are called.
	 */
	public IndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.IndicatorView);

		mLowIndicatorPaint = new Paint();
		mHeightIndicatorPaint = new Paint();

		mLowIndicatorPaint.setColor(mContext.getResources().getColor(R.color.sgcp_indicator_blue));
		mHeightIndicatorPaint.setColor(mContext.getResources()
				.getColor(R.color.sgcp_indicator_blue_hide));

		// styleable indices: 0 = current scale, 1 = max scale, 2 = min scale
		mMaxScale = array.getInt(1, 0);
		mMinScale = array.getInt(2, 0);
		mCurrentScale = array.getInt(0, 0);
		array.recycle();
		// Order matters: the unit must exist before the current value is turned into bars.
		setScale(mMinScale, mMaxScale);
		setCurrentScal(mCurrentScale);
	}

	public IndicatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;

		mLowIndicatorPaint = new Paint();
		mHeightIndicatorPaint = new Paint();

		mLowIndicatorPaint.setColor(mContext.getResources().getColor(R.color.sgcp_indicator_blue));
		mHeightIndicatorPaint.setColor(mContext.getResources()
				.getColor(R.color.sgcp_indicator_blue_hide));
	}

	public void setScale(int min, int max) {
		mMaxScale = max;
		mMinScale = min;
		// Integer division: a range of 0 to 100 gives a unit of 25, and any range under 4 gives 0,
		// which makes setCurrentScal draw nothing.
		mUnitScale = (mMaxScale - mMinScale) / 4;
	}

	public synchronized void setCurrentScal(int currentScale) {
		mCurrentScale = currentScale;
		mCounts.clear();
		if (mUnitScale == 0) {
			return;
		}
		// A quotient of 0 still shows one bar, and the count is capped at 4. With a unit of 25, a
		// current value of 10 gives 1 bar, 60 gives 2 and 200 gives 4; a negative quotient leaves
		// the list empty.
		int count = mCurrentScale / mUnitScale == 0 ? 1 : mCurrentScale / mUnitScale;
		if (count > 4) {
			count = 4;
		}
		for (int i = 0; i < count; i++) {
			mCounts.add(mUnitScale * (i + 1));
		}
		postInvalidate();
	}

	public void clearCounts() {
		mCounts.clear();
		postInvalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Integer[] array = Utils.getScreenInfo();
		// Example: a first value of 1080 gives a 135 by 90 minimum, bars 27 wide and gaps of 9.
		mMinWdith = array[0] / 8;
		mMinHeight = (mMinWdith * 2) / 3;
		mIndicatorWidth = (INDICATORWIDTH * mMinWdith) / MINWIDTH;
		mIndicatorInterval = (INDICATORINTERVAL * mMinWdith) / MINWIDTH;

		// AT_MOST takes the minimum outright; any other mode takes the given size, but never less
		// than the minimum.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
			mWidth = mMinWdith;
		} else {
			mWidth = MeasureSpec.getSize(widthMeasureSpec) > mMinWdith ? MeasureSpec
					.getSize(widthMeasureSpec) : mMinWdith;
		}

		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			mHeight = mMinHeight;
		} else {
			mHeight = MeasureSpec.getSize(heightMeasureSpec) > mMinHeight ? MeasureSpec
					.getSize(heightMeasureSpec) : mMinHeight;
		}

		// Adds one bar width of margin on each side.
		mWidth += mIndicatorWidth * 2;
		mChart.setMaxHeight(mHeight);
		setMeasuredDimension(mWidth, mHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < mCounts.size(); i++) {
			// Bar i is (i + 1) quarters of the height, and it starts one bar width in plus i steps
			// of bar and gap, so with the example sizes the bars start at 27, 63, 99 and 135.
			mChart.setCurrentHegiht(mHeight * (i + 1) / 4);
			mChart.setWidth(mIndicatorWidth);
			mChart.setXStart((i * mIndicatorWidth) + (i * mIndicatorInterval) + mIndicatorWidth);
			if (i > 1) {
				mChart.drawSelf(canvas, mHeightIndicatorPaint);
			} else {
				mChart.drawSelf(canvas, mLowIndicatorPaint);
			}
		}
	}
}
