/*
 * Builds one page of a module grid. The constructor copies the slice of modules for the given page
 * index and fills parallel arrays of titles and icon resources, and getView reads those arrays by
 * position. A module whose icon resource is -1 still gets a cell, but with a null title and image
 * resource 0.
 */
package com.aldelin.sgcp.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.Moudle;
import com.aldelin.sgcp.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class MoudleGridAdapter extends BaseAdapter {
	private int APP_PAGE_SIZE = 0;

	private Context mContext;
	private List<Moudle> mList;
	private Integer[] mImageIds = null;
	private String[] mImageTitle = null;

	public MoudleGridAdapter(Context context, List<Moudle> item_data, int position) {
		APP_PAGE_SIZE = 12;
		mContext = context;
		mList = new ArrayList<Moudle>();
		// The page index selects a slice of twelve: page 1 copies items 12 through 23. A last page
		// with fewer items copies only what remains.
		int startIndex = position * APP_PAGE_SIZE;
		int endIndex = startIndex + APP_PAGE_SIZE;
		for (int i = startIndex; i < item_data.size() && i < endIndex; i++) {// 每页取APP_PAGE_SIZE个应用
			mList.add(item_data.get(i));
		}

		mImageIds = new Integer[mList.size()];
		mImageTitle = new String[mList.size()];
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).getIconRes() == -1) {
				continue;
			} else {
				mImageTitle[i] = mList.get(i).getName();
				mImageIds[i] = mList.get(i).getIconRes();
			}
		}
	}

	class AppItem {
		ImageView mAppIcon;
		TextView mAppName;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppItem item = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_home_moudle_item,
					null);
			// The width is a third of the first value from Utils.getScreenInfo(). The height is a
			// quarter of the second value, less the status bar height and two action bar heights.
			// Twelve such cells, the page size, fit three across and four down.
			convertView.setLayoutParams(new AbsListView.LayoutParams(Utils.getScreenInfo()[0] / 3,
					(Utils.getScreenInfo()[1] - Utils.getStateBarHeight() - Utils.getActionBarHeight() * 2) / 4));
			item = new AppItem();
			item.mAppIcon = (ImageView) convertView.findViewById(R.id.moudle_icon);
			item.mAppName = (TextView) convertView.findViewById(R.id.moudle_name);

			// The icon is square, its side the second screen value divided by 7.5; for example,
			// 1920 gives 256.
			item.mAppIcon
					.setLayoutParams(new RelativeLayout.LayoutParams(
							(int) (Utils.getScreenInfo()[1] / 7.5),
							(int) (Utils.getScreenInfo()[1] / 7.5)));
			convertView.setTag(item);
		} else {
			item = (AppItem) convertView.getTag();
		}
		item.mAppIcon.setImageResource(mImageIds[position] != null ? mImageIds[position] : 0);
		item.mAppName.setText(mImageTitle[position]);
		return convertView;
	}

}
