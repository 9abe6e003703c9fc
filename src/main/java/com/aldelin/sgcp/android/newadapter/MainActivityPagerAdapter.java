package com.aldelin.sgcp.android.newadapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 主界面各页：第i页就是列表中的第i个Fragment
 */
public class MainActivityPagerAdapter extends FragmentPagerAdapter {
	private final List<Fragment> mFragments;

	public MainActivityPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
