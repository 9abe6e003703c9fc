/*
 * Banner made of a ViewPager filling the frame and a row of dot views at the bottom centre.
 * setPages copies the data, installs an adapter that builds each page through ViewCreator, and
 * redraws the dots; a page change listener keeps the white dot on the current page. startTurning
 * posts a self-repeating Runnable on the main thread that moves one page each period and wraps to
 * the first, and detaching from the window stops it.
 */
package com.aldelin.sgcp.widget.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：每页的View由ViewCreator创建并填充数据，底部圆点指示当前页，startTurning后定时翻页（到最后一页后回到第一页）。
 */
public class CustomBanner<T> extends FrameLayout {

	public interface ViewCreator<T> {
		View createView(Context context, int position);

		void updateUI(Context context, View view, int position, T data);
	}

	public interface OnPageClickListener<T> {
		void onPageClick(int position, T data);
	}

	private final ViewPager mViewPager;
	private final LinearLayout mIndicator;
	/**
	 * Bound to the main looper, so page turns run on the UI thread whatever thread starts them.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Copy of the list given to setPages; the adapter, dots and click callbacks all read this
	 * list.
	 */
	private final List<T> mDatas = new ArrayList<T>();
	private ViewCreator<T> mCreator;
	private OnPageClickListener mOnPageClickListener;
	/**
	 * Dot diameter and dot spacing in pixels; the constructor also uses its initial value as the
	 * indicator's bottom margin.
	 */
	private int mIndicatorInterval = 10;
	private long mTurningTime;

	private final Runnable mTurning = new Runnable() {
		@Override
		public void run() {
			// With zero or one page nothing moves, but the runnable still reschedules itself.
			if (mDatas.size() > 1) {
				// Example: with 3 pages, page 2 moves to (2 + 1) % 3 = 0.
				mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mDatas.size());
			}
			// Reposts itself each period until stopTurning removes it.
			mHandler.postDelayed(this, mTurningTime);
		}
	};

	public CustomBanner(Context context) {
		this(context, null);
	}

	public CustomBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewPager = new ViewPager(context);
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mIndicator = new LinearLayout(context);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		params.bottomMargin = mIndicatorInterval;
		addView(mIndicator, params);
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateIndicator(position);
			}
		});
	}

	public CustomBanner<T> setPages(ViewCreator<T> creator, List<T> datas) {
		mCreator = creator;
		mDatas.clear();
		mDatas.addAll(datas);
		// A fresh adapter each time so the ViewPager rebuilds all pages from the new data.
		mViewPager.setAdapter(new BannerAdapter());
		updateIndicator(0);
		return this;
	}

	/** 指示圆点之间的距离（px） */
	public CustomBanner<T> setIndicatorInterval(int interval) {
		mIndicatorInterval = interval;
		updateIndicator(mViewPager.getCurrentItem());
		return this;
	}

	public CustomBanner<T> startTurning(long turningTime) {
		mTurningTime = turningTime;
		// Removing first keeps a second call from leaving two copies posted, which would turn
		// pages twice per period.
		mHandler.removeCallbacks(mTurning);
		mHandler.postDelayed(mTurning, turningTime);
		return this;
	}

	public void stopTurning() {
		mHandler.removeCallbacks(mTurning);
	}

	public void setOnPageClickListener(OnPageClickListener listener) {
		mOnPageClickListener = listener;
	}

	public int getCurrentItem() {
		return mViewPager.getCurrentItem();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the posted runnable once the view leaves the window.
		stopTurning();
	}

	private void updateIndicator(int current) {
		// Rebuilds all dots on every call: one oval per data item, white for the current page and
		// grey for the rest.
		mIndicator.removeAllViews();
		int size = mIndicatorInterval;
		for (int i = 0; i < mDatas.size(); i++) {
			View dot = new View(getContext());
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.OVAL);
			shape.setColor(i == current ? Color.WHITE : Color.GRAY);
			dot.setBackground(shape);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			// Half the size on each side leaves one full diameter between neighbours; e.g. size 10
			// gives 10-px dots 10 px apart.
			params.leftMargin = params.rightMargin = size / 2;
			mIndicator.addView(dot, params);
		}
	}

	private class BannerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Pages are built on each instantiation and removed in destroyItem, so ViewCreator
			// runs again when a page comes back into range.
			View view = mCreator.createView(getContext(), position);
			mCreator.updateUI(getContext(), view, position, mDatas.get(position));
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnPageClickListener != null) {
						// position is fixed for each built page, so a click reports that page's
						// own data.
						mOnPageClickListener.onPageClick(position, mDatas.get(position));
					}
				}
			});
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
