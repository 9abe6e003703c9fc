/*
 * Displays a list of strings as rows, each a black 14sp TextView filling a RelativeLayout that is
 * built in code rather than inflated from XML.
 */
package com.aldelin.sgcp.android.newadapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class CommonHomeAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mListInfo;

	public CommonHomeAdapter(Context context, List<String> list) {
		mListInfo = list;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mListInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return mListInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new layout and TextView are built on every call and convertView is ignored, so rows
		// are never recycled and each call allocates fresh views.
		RelativeLayout rlayout = new RelativeLayout(mContext);
		// -1 for both width and height is MATCH_PARENT, so the text view fills the row.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				-1, -1);
		TextView textView = new TextView(mContext);
		textView.setId(1);
		textView.setText(mListInfo.get(position));
		textView.setTextColor(Color.BLACK);
		textView.setTextSize(14);
		rlayout.addView(textView, params);
		return rlayout;
	}

}
