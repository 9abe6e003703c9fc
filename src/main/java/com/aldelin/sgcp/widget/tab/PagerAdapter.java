/*
 * Feeds the fragments to the pager through the parent adapter and keeps the tab row in step with
 * it: a tab click moves the pager, and each page change recolors the titles. The constructor
 * registers this object as the pager's page listener and colors the first tab at once.
 */
package com.aldelin.sgcp.widget.tab;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.newadapter.MainActivityPagerAdapter;

import java.util.ArrayList;

/**
 * TabSwipPager的页：第i页是第i个Fragment。点第i个标签翻到第i页，当前页的标签标题显示为蓝色
 */
public class PagerAdapter extends MainActivityPagerAdapter implements ViewPager.OnPageChangeListener {
	private LinearLayout mTabView;
	private Context mContext;

	public PagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments,
			final ViewPager viewPager, LinearLayout tabView, Context context) {
		super(fm, fragments);
		mTabView = tabView;
		mContext = context;
		for (int i = 0; i < tabView.getChildCount(); i++) {
			// Tab i selects page i; the index is copied into a final local so each listener keeps
			// its own value.
			final int page = i;
			tabView.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(page);
				}
			});
		}
		viewPager.addOnPageChangeListener(this);
		// The listener is not called for the starting page, so the first tab is colored here.
		onPageSelected(0);
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < mTabView.getChildCount(); i++) {
			// Each tab must be a ViewGroup whose first child is a TextView, as CustomViewManager
			// builds it, or the casts throw.
			TextView title = (TextView) ((ViewGroup) mTabView.getChildAt(i)).getChildAt(0);
			title.setTextColor(mContext.getResources().getColor(
					i == position ? R.color.sgcp_blue : R.color.Gray));
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
