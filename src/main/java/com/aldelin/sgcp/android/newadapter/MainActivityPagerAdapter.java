/*
 * Thin pager adapter that passes the fragment list to BuildingViewPagerAdapter with no titles and
 * the last flag false.
 */
package com.aldelin.sgcp.android.newadapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.aldelin.sgcp.android.adapter.BuildingViewPagerAdapter;

import java.util.List;

/**
 * 主界面各页：第i页就是列表中的第i个Fragment（页没有标题）
 */
public class MainActivityPagerAdapter extends BuildingViewPagerAdapter {

	public MainActivityPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm, null, fragments, false);
	}
}
