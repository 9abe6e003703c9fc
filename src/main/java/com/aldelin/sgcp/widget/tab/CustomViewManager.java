/*
 * Builds in code a vertical layout with a row of equally wide tabs above a ViewPager that takes
 * the remaining height. Each title becomes a TextView centered in its own RelativeLayout, which is
 * the shape PagerAdapter expects when it colors the first child of each tab. Callers get the tab
 * row and the pager to wire up, and the outer layout to place on screen.
 */
package com.aldelin.sgcp.widget.tab;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.aldelin.sgcp.util.DensityUtil;

/**
 * TabSwipPager的视图：上面一排标签（每个标签是一个RelativeLayout，第一个子视图是标题），下面是ViewPager
 */
public class CustomViewManager {
	private LinearLayout mCustomTabView;
	private LinearLayout mTabView;
	private ViewPager mViewPager;

	public CustomViewManager(Context context, String[] titles) {
		mTabView = new LinearLayout(context);
		// 12dp of vertical padding, converted to pixels, above and below each title.
		int padding = DensityUtil.dip2px(context, 12);
		for (String title : titles) {
			TextView text = new TextView(context);
			text.setId(View.generateViewId());
			text.setText(title);
			text.setGravity(Gravity.CENTER);
			text.setPadding(0, padding, 0, padding);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			RelativeLayout tab = new RelativeLayout(context);
			tab.addView(text, params);
			// Width 0 with weight 1 gives every tab the same share of the row.
			mTabView.addView(tab, new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		mViewPager = new ViewPager(context);
		// Like the titles, the pager gets an id from View.generateViewId, distinct from the other
		// generated ids.
		mViewPager.setId(View.generateViewId());
		mCustomTabView = new LinearLayout(context);
		mCustomTabView.setOrientation(LinearLayout.VERTICAL);
		mCustomTabView.addView(mTabView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Height 0 with weight 1 lets the pager fill whatever height the tab row leaves.
		mCustomTabView.addView(mViewPager, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
	}

	public LinearLayout getTabView() {
		return mTabView;
	}

	public ViewPager getViewPager() {
		return mViewPager;
	}

	public View getCustomTabView() {
		return mCustomTabView;
	}
}
