/*
 * Shows module entries as grid cells, each with a name and an icon resource taken from a Moudle.
 * The owning list adapter creates one instance per list row.
 */
package com.aldelin.sgcp.android.newadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.Moudle;

import java.util.ArrayList;
import java.util.List;

public class NewMoudleGridViewAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this empty list with the caller's, so a null argument makes
	 * getCount throw.
	 */
	private List<Moudle> mMoudleList = new ArrayList<Moudle>();
	private Context mContext = null;
	private Fragment mFragment;

	public NewMoudleGridViewAdapter(List<Moudle> moudleList, Context context,
			Fragment fragment) {
		mMoudleList = moudleList;
		mContext = context;
		mFragment = fragment;
	}

	@Override
	public int getCount() {

		return mMoudleList.size();
	}

	@Override
	public Object getItem(int position) {
		return mMoudleList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * Holds the view most recently returned; each getView call overwrites it.
	 */
	private View gridMainView = null;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridItemViewHolder mHolder;
		// A recycled cell reuses the holder in its tag, so only the text and icon are rebound.
		if (convertView != null) {
			gridMainView = convertView;
			mHolder = (GridItemViewHolder) gridMainView.getTag();
		} else {
			gridMainView = LayoutInflater.from(mContext).inflate(
					R.layout.newmoudle_main_gridview_item_layout, null);
			mHolder = new GridItemViewHolder();
			mHolder.item_imgView = (ImageView) gridMainView
					.findViewById(R.id.gridItemImgId);
			mHolder.item_textView = (TextView) gridMainView
					.findViewById(R.id.gridItemTxtId);
			gridMainView.setTag(mHolder);
		}
		mHolder.item_textView.setText(mMoudleList.get(position).getName());
		// getIconRes must return a valid drawable resource id, or setImageResource fails to load
		// an image.
		mHolder.item_imgView.setImageResource(mMoudleList.get(position)
				.getIconRes());
		return gridMainView;
	}

	private class GridItemViewHolder {
		private ImageView item_imgView;
		private TextView item_textView;
	}

}
