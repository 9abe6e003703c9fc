/*
 * Shows one page of a module grid, an icon and a name per cell, taking up to 12 modules from the
 * full list for the page index `position`. With 30 modules, page 1 holds items 12 to 23 and page 2
 * holds items 24 to 29. Cells are sized to fill a 3 by 4 grid: a third of the screen width, and a
 * quarter of the height left after the status bar and two action bar heights.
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

public class BasicDialogMoudleGridAdapter extends BaseAdapter {
	private List<Moudle> mList;
	private Context mContext;
	private int APP_PAGE_SIZE = 0;
	private Integer[] mImageIds = null;
	private String[] mImageTitle = null;

	public BasicDialogMoudleGridAdapter(Context mContext, List<Moudle> list,
			int position) {
		// 对于每个页数，页面中项目的固定数目
		APP_PAGE_SIZE = 12;
		this.mContext = mContext;

		mList = new ArrayList<Moudle>();
		// Stops at the end of the list or after 12 items, whichever comes first, so the last page
		// can be short.
		for (int i = position * APP_PAGE_SIZE, j = 0; i < list.size()
				&& j < APP_PAGE_SIZE; i++, j++) {
			mList.add(list.get(i));
		}
		mImageIds = new Integer[mList.size()];
		mImageTitle = new String[mList.size()];
		for (int j = 0; j < mList.size(); j++) {
			// A module whose icon is -1 keeps a null title and id, so its cell shows resource 0
			// and no text.
			if (mList.get(j).getIconRes() != -1) {

				mImageTitle[j] = mList.get(j).getName();
				mImageIds[j] = mList.get(j).getIconRes();
			}
		}
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	// 定义一个类,每个item项里面的数据
	class AppItem {
		ImageView mAppIcon;
		TextView mAppName;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppItem appItem;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.basic_dialog_moudle_item, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(Utils
					.getScreenInfo()[0] / 3, (Utils.getScreenInfo()[1]
					- Utils.getStateBarHeight() - Utils.getActionBarHeight() * 2) / 4));
			appItem = new AppItem();
			appItem.mAppIcon = (ImageView) convertView
					.findViewById(R.id.dialog_moudle_icon);
			appItem.mAppName = (TextView) convertView
					.findViewById(R.id.dialog_moudle_name);
			// The icon is a square a ninth of the screen height on each side.
			appItem.mAppIcon.setLayoutParams(new RelativeLayout.LayoutParams(Utils
					.getScreenInfo()[1] / 9,
					Utils.getScreenInfo()[1] / 9));
			convertView.setTag(appItem);
		} else {
			appItem = (AppItem) convertView.getTag();
		}
		appItem.mAppIcon.setImageResource(mImageIds[position] != null ? mImageIds[position] : 0);
		appItem.mAppName.setText(mImageTitle[position]);
		return convertView;
	}
}
