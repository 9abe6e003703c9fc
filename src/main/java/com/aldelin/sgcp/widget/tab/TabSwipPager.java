/*
 * Builds a tab strip with swipeable fragment pages and places it inside a parent LinearLayout. The
 * constructor only stores the context, fragment manager and parent. setFragmentList creates the
 * tabs, the ViewPager and the adapter, then attaches the whole view. Finally it adds a hidden
 * badge to the second tab.
 */
package com.aldelin.sgcp.widget.tab;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.Utils;

import java.util.ArrayList;

public class TabSwipPager {
	private Context context;
	private LinearLayout llTab;
	private LinearLayout parentView;
	private ViewPager viewPager;
	private PagerAdapter pagerAdapter;
	private FragmentManager fm;
	private CustomViewManager customView;

	public TabSwipPager(Context context, FragmentManager fm,
			LinearLayout parentView) {
		super();
		this.context = context;
		this.fm = fm;
		this.parentView = parentView;
	}

	/**
	 * 将fragment的list设置给tabswiptpager 两者具有对应关系
	 * 
	 * @param fragmentList
	 */
	public boolean setFragmentList(ArrayList<Fragment> fragmentList,
			String[] titleStr) {
		// Returns false without building anything when the counts differ, so each title pairs with
		// one fragment by index.
		if (titleStr.length != fragmentList.size()) {
			return false;
		}
		customView = new CustomViewManager(context, titleStr);
		llTab = customView.getTabView();
		viewPager = customView.getViewPager();
		pagerAdapter = new PagerAdapter(fm, fragmentList, viewPager, llTab,
				context);
		viewPager.setAdapter(pagerAdapter);
		parentView.addView(customView.getCustomTabView(),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
		// Must run after llTab is set above; called earlier, llTab would still be null.
		addRemind();
		return true;
	}

	public void addRemind() {
		// Needs at least two tabs, and the second tab's view must be a RelativeLayout.
		RelativeLayout child = (RelativeLayout) llTab.getChildAt(1);
		// Square side is 3% of the first value of Utils.getScreenInfo(), rounded by adding 0.5f
		// before the cast; e.g. 1080 gives 32.4 + 0.5 = 32.9, then 32.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (Utils
				.getScreenInfo()[0] * (0.03f) + 0.5f),
				(int) (Utils.getScreenInfo()[0] * (0.03f) + 0.5f));
		// Places the badge right of the tab's first child, so that child needs an id.
		params.addRule(RelativeLayout.RIGHT_OF, 
				child.getChildAt(0).getId());
		params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		params.setMargins((int) (Utils.getScreenInfo()[0] * (0.02f) + 0.5f), 0,
				0, 0);
		TextView remind = new TextView(context);
		remind.setBackgroundResource(R.drawable.work_bench_moulde_shapecount);
		remind.setTag(1);
		// Starts as GONE, so it takes no space in the tab until made visible.
		remind.setVisibility(View.GONE);
		child.addView(remind, params);
	}

}
