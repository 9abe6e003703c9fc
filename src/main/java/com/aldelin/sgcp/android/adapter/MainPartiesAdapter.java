/*
 * Holds a list of MainParties and shows each one as a row with its party name and a delete image.
 * When deletion is enabled, tapping the image removes that entry and refreshes the list. Entries
 * come in through addMainParties or setMpList, and getMpList hands back the same list object the
 * adapter draws from.
 */
package com.aldelin.sgcp.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.issue.MainParties;

import java.util.ArrayList;
import java.util.List;

public class MainPartiesAdapter extends BaseAdapter {

	private Context mContext;
	private List<MainParties> mpList;
	/**
	 * Read only while a row is built, so a change applies to rows drawn after it.
	 */
	private boolean canDelete = true;

	public MainPartiesAdapter(Context context) {
		mContext = context;
		mpList = new ArrayList<MainParties>();
	}

	public int getCount() {
		return mpList == null ? 0 : mpList.size();
	}

	public Object getItem(int position) {
		return mpList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is not reused, so each refresh
		// rebuilds every row and its listener.
		View view = LayoutInflater.from(mContext).inflate(R.layout.issue_person_item, null);
		TextView tv = (TextView) view.findViewById(R.id.person_name);
		ImageView img = (ImageView) view.findViewById(R.id.img_del);
		if (mpList.get(position) != null) {
			tv.setText(mpList.get(position).getPartyName());
		}
		if (canDelete) {
			img.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// position is the index captured when this row was built. Removing it shifts
					// later entries down by one, and notifyDataSetChanged redraws the rows so
					// their captured positions line up again.
					mpList.remove(position);
					notifyDataSetChanged();
				}
			});
		}
		return view;
	}

	public void addMainParties(MainParties mp) {
		mpList.add(mp);
		notifyDataSetChanged();
	}

	public List<MainParties> getMpList() {
		return mpList;
	}

	public void setMpList(List<MainParties> mpList) {
		this.mpList = mpList;
	}

	public boolean isCanDelete() {
		return canDelete;
	}

	public void setCanDelete(boolean canDelete) {
		this.canDelete = canDelete;
	}

}
