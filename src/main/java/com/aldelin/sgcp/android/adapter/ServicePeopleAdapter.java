/*
 * Loads service people page by page and shows each one's name, gender, mobile number, and a check
 * image when the entry is selected. getNextPage merges fixed paging and sort parameters with those
 * from setParams and sends them to the URL from setUrl. getData exposes the same list that getView
 * reads, so changes made through it appear on the next redraw.
 */
package com.aldelin.sgcp.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.beans.ServicePeople;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServicePeopleAdapter extends LoadingBaseAdapter<ServicePeople> {
	/**
	 * Starts empty. setParams may replace it with null, which getNextPage skips.
	 */
	private Map<String, String> mParams = new HashMap<>();
	private String mUrl;
	private Context mContext;

	public ServicePeopleAdapter(ListView mListView) {
		super(mListView);
		mContext = mListView.getContext();
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}

	public void setParams(Map<String, String> params) {
		this.mParams = params;
	}

	@Override
	public GridPage<ServicePeople> getNextPage(int page) {
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
		Map<String, String> parms = new HashMap<>();
		parms.put("sidx", "id");
		parms.put("sord", "desc");
		// Pages are requested twenty at a time. Caller parameters added below can override
		// pageNum, pageSize or the sort keys.
		parms.put("pageNum", page + "");
		parms.put("pageSize", "20");
		if (mParams != null) {
			parms.putAll(mParams);
		}
		HttpSender sender = new HttpSender(mContext, HttpFactory.getInstance().getHttpClient(),
				mUrl, HttpUtils.constructParameter(parms), null, false, false, null, new int[] { 0 });
		String respons = sender.access();
		GridPage<ServicePeople> servicePeoples = null;
		try {
			servicePeoples = gson.fromJson(respons,
					new TypeToken<GridPage<ServicePeople>>() {
					}.getType());
		} catch (Exception e) {
			e.printStackTrace();
			// On a parse failure, the user sees the exception message, or a fixed fallback text
			// when there is none. An empty GridPage is then returned instead of null.
			Utils.showTip(e.getMessage() != null ? e.getMessage() : "获取数据出错", false);
			servicePeoples = new GridPage<ServicePeople>();
		}
		return servicePeoples;
	}

	@Override
	public int getCount() {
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
		ViewHolder holder = null;
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_service_people, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.sex = (TextView) convertView.findViewById(R.id.tv_sex);
			holder.phone = (TextView) convertView.findViewById(R.id.tv_phone);
			holder.selectImage = (ImageView) convertView.findViewById(R.id.iv_selectImage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(mDataSource.get(position).getName());
		holder.sex.setText(mDataSource.get(position).getGender().displayName);
		holder.phone.setText(mDataSource.get(position).getMobileNumber());
		// GONE takes the image out of the layout for unselected rows.
		holder.selectImage
				.setVisibility(mDataSource.get(position).isSelect() ? View.VISIBLE : View.GONE);
		return convertView;
	}

	/**
	 * Returns the adapter's own list, not a copy.
	 */
	public List<ServicePeople> getData() {
		return mDataSource;
	}

	private class ViewHolder {
		private TextView name;
		private TextView sex;
		private TextView phone;
		private ImageView selectImage;
	}
}
