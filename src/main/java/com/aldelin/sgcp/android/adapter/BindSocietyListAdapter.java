/*
 * Shows a paged, checkable list of society organizations by name and tracks which ones are ticked
 * in mapState. getNextPage sends the organization, sort, paging and caller parameters to whatever
 * endpoint the action field holds and parses the JSON into a GridPage. getView binds the name,
 * restores the checkbox from mapState and installs a listener. That listener adds or removes the
 * item's id and passes the map to the ActionListener.
 */
package com.aldelin.sgcp.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.beans.NewSocietyOrganizations;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.bean.Organization;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class BindSocietyListAdapter extends
		LoadingBaseAdapter<NewSocietyOrganizations> {
	/**
	 * Kept as a field, but getView reassigns it on every call before using it, so it only ever
	 * refers to the row being bound.
	 */
	private ViewHolder viewHolder = null;
	private String action = "";
	private Map<String, String> mParams = new HashMap<String, String>();
	/**
	 * Ids of checked items, each mapped to true; unchecked ids are dropped, so its size equals the
	 * number selected.
	 */
	private Map<String, Boolean> mapState = new HashMap<String, Boolean>();
	private Context mContext;
	ActionListener actionListener;

	public BindSocietyListAdapter(ListView lv) {
		super(lv);
		mContext = mListView.getContext();
	}

	@Override
	public int getCount() {
		// Treats a null data source as zero rows.
		return mDataSource == null ? 0 : mDataSource.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final NewSocietyOrganizations society1 = mDataSource.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.unbind_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.nameTv = (TextView) convertView
					.findViewById(R.id.tv_content);
			viewHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.item_checkbox);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.nameTv.setText(mDataSource.get(position).getName());
		// detach the recycled row's listener before restoring this row's state
		viewHolder.checkBox.setOnCheckedChangeListener(null);
		// This runs with no listener attached, so restoring a recycled row does not write into
		// mapState.
		viewHolder.checkBox
				.setChecked(BindSocietyListAdapter.this
						.getCheckFlag(society1.getId()));
		viewHolder.checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// society1 is final and captured here, so the toggle records the id of the
						// item bound in this call.
						String id = society1.getId();
						if (isChecked) {
							mapState.put(id, isChecked);
						} else {
							mapState.remove(id);
						}
						if (actionListener != null) {
							actionListener.actionSelected(mapState);
						}
					}
				});
		return convertView;
	}

	private boolean getCheckFlag(String id) {
		Object obj = mapState.get(id);
		// Returns false for any id not present in the map.
		return obj != null ? (Boolean) obj : false;
	}

	@Override
	public GridPage<NewSocietyOrganizations> getNextPage(int pageIndex) {
		Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd")
				.create();
		Map map = new HashMap();
		Organization currentOrganization = Utils.getCurrentOrg();
		if (null != currentOrganization) {
			map.put("organization.id", currentOrganization.getId());
		}
		map.put("sidx", "id");
		map.put("sord", "desc");
		map.put("page", pageIndex + "");
		// Each request asks for 20 rows unless the caller's parameters say otherwise.
		map.put("rows", 20 + "");// 读取20条
		if (mParams != null) {
			// Merged after the defaults, so caller entries win on matching keys.
			map.putAll(mParams);
		}

		// The endpoint is taken from action, which starts empty, so setAction must run before a
		// page is loaded.
		String jSon = new HttpSender(mContext, HttpFactory.getInstance()
				.getHttpClient(), getAction(), HttpUtils
				.constructParameter(map), null, false, false, null,
				new int[] { 0 }).access();
		GridPage page = null;
		try {
			page = g.fromJson(jSon,
					new TypeToken<GridPage<NewSocietyOrganizations>>() {
					}.getType());
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the caller receives an empty GridPage and the user gets the error text,
			// or a fixed fallback message.
			page = new GridPage();
			Utils.showTip(e.getMessage() != null ? e.getMessage() : "获取数据出错",
					false);
		}
		return page;
	}

	public void setParams(Map<String, String> mParams) {
		this.mParams = mParams;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public ActionListener getActionListener() {
		return actionListener;
	}

	public void setActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
	}

	private class ViewHolder {
		private TextView nameTv;
		private CheckBox checkBox;
	}

	public interface ActionListener {
		void actionSelected(Map<String, Boolean> mapState);
	}

}
