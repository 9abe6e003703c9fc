/*
 * Splits modules into ViewPager pages of at most 12. Each page is built as a three-column GridView
 * whose adapter a subclass supplies for that page index. Pages are created on demand in
 * instantiateItem and removed in destroyItem. The page view itself is the key object, so
 * isViewFromObject is an identity test. Clicks read a Moudle from the page adapter, so pageAdapter
 * must return items of that type.
 */
package com.aldelin.sgcp.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import androidx.viewpager.widget.PagerAdapter;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.BasicDataMoudleStatisticsActivity;
import com.aldelin.sgcp.bean.Moudle;
import com.aldelin.sgcp.util.Utils;

/**
 * 分页的模块网格：每页一个3列的GridView，显示12个模块，该页的适配器由pageAdapter(page)给出。
 * 点used为"true"的模块打开它的统计，其他的提示R.string.hint
 */
public abstract class MoudlePagerAdapter extends PagerAdapter {
	private static final int PAGE_SIZE = 12;
	private Context mContext;
	private int mPageCount;

	public MoudlePagerAdapter(Context context, int moudleCount) {
		mContext = context;
		// Ceiling division: 12 modules give 1 page, 13 give 2, and 0 give 0.
		mPageCount = (moudleCount + PAGE_SIZE - 1) / PAGE_SIZE;
	}

	protected abstract ListAdapter pageAdapter(int page);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		GridView grid = new GridView(mContext);
		grid.setNumColumns(3);
		grid.setAdapter(pageAdapter(position));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This position hides the page index and is the cell index within this page's
				// adapter.
				Moudle moudle = (Moudle) parent.getItemAtPosition(position);
				// With the literal first, a null used value falls through to the hint branch.
				if ("true".equals(moudle.getUsed())) {
					Intent intent = new Intent(mContext, BasicDataMoudleStatisticsActivity.class);
					intent.putExtra("moudle", moudle);
					mContext.startActivity(intent);
				} else {
					Utils.showTip(R.string.hint, false);
				}
			}
		});
		container.addView(grid);
		// The returned grid is the key later passed to destroyItem and isViewFromObject.
		return grid;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return mPageCount;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
