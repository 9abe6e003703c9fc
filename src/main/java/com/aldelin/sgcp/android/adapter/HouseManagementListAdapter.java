/*
 * Paged list of the items bound to a building, built on LoadingBaseAdapter's mDataSource and
 * mListView. getNextPage posts the page number, a page size of 10 and the extra params to the
 * endpoint named by action, and parses the reply into a GridPage. Each row shows type, name and
 * address. Tapping unbind hands the row's bean to an ActionListener, which must be set through
 * setActionListener.
 */
package com.aldelin.sgcp.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.beans.HouseManagement;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 楼宇已绑定信息（房屋、非公有制经济组织、社会组织）的分页列表，每行可解除绑定，
 * 解绑交给ActionListener处理
 */
public class HouseManagementListAdapter extends LoadingBaseAdapter<HouseManagement> {
	/**
	 * Empty by default, so setAction must be called before the first page is loaded.
	 */
	private String action = "";
	private Map<String, String> mParams = new HashMap<String, String>();
	private Context mContext;
	private ActionListener actionListener;

	public HouseManagementListAdapter(ListView lv) {
		super(lv);
		// mListView is set by the superclass constructor.
		mContext = mListView.getContext();
	}

	@Override
	public int getCount() {
		return mDataSource.size();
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
		final HouseManagement bean = mDataSource.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflating with a null parent drops the root view's layout parameters.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.house_management_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.typeTv = (TextView) convertView.findViewById(R.id.tv_type);
			viewHolder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.addressTv = (TextView) convertView.findViewById(R.id.tv_address);
			viewHolder.unbindTv = (TextView) convertView.findViewById(R.id.tv_unbind);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.typeTv.setText(bean.getTYPES());
		viewHolder.nameTv.setText(bean.getNAME());
		viewHolder.addressTv.setText(bean.getADDRESS());
		// Set again on every bind so a recycled row unbinds its current bean.
		viewHolder.unbindTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, tapping unbind does nothing.
				if (actionListener != null) {
					actionListener.actionUnbind(bean);
				}
			}
		});
		return convertView;
	}

	/**
	 * 每页10条，mParams中的参数（楼宇id）一并发送
	 */
	@Override
	public GridPage<HouseManagement> getNextPage(int pageIndex) {
		// For example, page 2 sends page=2 and rows=10 plus the building id from mParams. Because
		// mParams is applied last, a "page" or "rows" key in it overrides these values.
		Map<String, String> map = new HashMap<String, String>();
		map.put("page", pageIndex + "");
		map.put("rows", 10 + "");
		// setParams(null) is allowed and simply sends no extra params.
		if (mParams != null) {
			map.putAll(mParams);
		}
		// access returns the response body as a string, so this call waits for the server.
		String jSon = new HttpSender(mContext, HttpFactory.getInstance()
				.getHttpClient(), getAction(), HttpUtils.constructParameter(map),
				null, false, false, null, new int[] { 0 }).access();
		GridPage<HouseManagement> page;
		try {
			// The TypeToken keeps the generic element type. A null or empty response makes Gson
			// return null without throwing, so the method can return null.
			page = new Gson().fromJson(jSon, new TypeToken<GridPage<HouseManagement>>() {
			}.getType());
		} catch (Exception e) {
			e.printStackTrace();
			// Malformed JSON yields an empty page plus a tip showing the error message.
			page = new GridPage<HouseManagement>();
			Utils.showTip(e.getMessage() != null ? e.getMessage() : "获取数据出错", false);
		}
		return page;
	}

	/**
	 * Replaces the whole map by reference, and it is read on every page request.
	 */
	public void setParams(Map<String, String> params) {
		this.mParams = params;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
	}

	private class ViewHolder {
		private TextView typeTv;
		private TextView nameTv;
		private TextView addressTv;
		private TextView unbindTv;
	}

	/**
	 * 解除绑定的回调
	 */
	public interface ActionListener {
		void actionUnbind(HouseManagement bean);
	}
}
