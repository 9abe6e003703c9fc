/*
 * Pager adapter over ready-made fragments and their titles, matched by index. A constructor flag
 * picks how page visibility is reported.
 */
package com.aldelin.sgcp.android.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 楼宇查看页的标签页：每页一个Fragment，标题与Fragment按下标对应
 */
public class BuildingViewPagerAdapter extends FragmentPagerAdapter {
	private List<String> mTitles;
	private List<Fragment> mFragments;

	/**
	 * @param onlyCurrentResumed true时只有当前页的Fragment处于resumed状态
	 */
	public BuildingViewPagerAdapter(FragmentManager fm, List<String> titles,
			List<Fragment> fragments, boolean onlyCurrentResumed) {
		// RESUME_ONLY_CURRENT keeps pages that are not shown at STARTED. The other behaviour
		// leaves every page resumed and signals visibility through setUserVisibleHint.
		super(fm, onlyCurrentResumed ? BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
				: BEHAVIOR_SET_USER_VISIBLE_HINT);
		// Both lists are kept by reference. titles must be at least as long as fragments, or
		// getPageTitle throws.
		mTitles = titles;
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when it has no fragment yet for the position, so
		// the stored instance is added once.
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTitles.get(position);
	}
}
