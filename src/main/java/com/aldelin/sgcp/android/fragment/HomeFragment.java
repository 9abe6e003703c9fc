/*
 * Builds the information-collection home screen as a ViewPager over the modules of the
 * info_acquisition_grid section of R.raw.moudle_items. The page count comes from the module count.
 * Each page's grid adapter is a MoudleGridAdapter that receives the full list and the page index.
 */
package com.aldelin.sgcp.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import androidx.viewpager.widget.ViewPager;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.adapter.MoudleGridAdapter;
import com.aldelin.sgcp.android.adapter.MoudlePagerAdapter;
import com.aldelin.sgcp.android.newfragment.NewMoudleBaseFragment;
import com.aldelin.sgcp.bean.Moudle;

import java.util.List;

/**
 * 信息采集（GuidanceActivity的首页）：R.raw.moudle_items中info_acquisition_grid的模块，分页显示
 */
public class HomeFragment extends NewMoudleBaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Final, so that the anonymous adapter can read it when pages are created later.
		final List<Moudle> moudles = prepareData(R.raw.moudle_items, "info_acquisition_grid");
		ViewPager pager = new ViewPager(getActivity());
		pager.setAdapter(new MoudlePagerAdapter(getActivity(), moudles.size()) {
			@Override
			protected ListAdapter pageAdapter(int page) {
				return new MoudleGridAdapter(getActivity(), moudles, page);
			}
		});
		// The pager itself is the fragment's whole view, with no inflated layout around it.
		return pager;
	}
}
