/*
 * Shows dispute statistics per issue type for the current organisation and a date value, one row
 * per type with three tappable cells: type name, added count and assisted-handling count.
 * getNextPage posts orgId and time, merged with any extra parameters, to the action path and
 * parses a JSON array into a single page. Tapping a type name reruns that query with the row's own
 * id as orgId and refreshes the list in place, so the list drills down one level per tap. Tapping
 * either count opens IssueActivity filtered by the date and the row's type name. A row whose name
 * equals the total string is shown disabled.
 */
package com.aldelin.sgcp.android.newadapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.IssueActivity;
import com.aldelin.sgcp.android.adapter.LoadingBaseAdapter;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.bean.issue.DisputeStatistic;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DisputeStatisticAdapter extends
		LoadingBaseAdapter<DisputeStatistic> {

	/**
	 * Holder of the row most recently bound; getView reassigns it on every call, so it is only
	 * meaningful within one getView call.
	 */
	private ViewHolder viewHolder = null;
	private Activity mContext;
	private HashMap<String, String> mParams;
	/**
	 * Default request path. setAction can replace it, and the type-name click passes it back
	 * unchanged with new parameters.
	 */
	private String action = "/issueStatistic/findIssueTypeData.json";
	private ListView mListView;
	public Map<Integer, String> idMap = new HashMap<Integer, String>();
	public int step = 0;
	public OnGridStaticClickListener onGridClick;
	/** 日期参数 */
	private String mLoadDate;

	/**
	 * The ListView's context is cast to Activity, so the list must be hosted directly in an
	 * Activity or the constructor throws ClassCastException; the Activity is needed to start
	 * IssueActivity. dateType is sent as the time parameter on every request and passed on to
	 * IssueActivity.
	 */
	public DisputeStatisticAdapter(ListView listView, String dateType) {
		super(listView);
		this.mContext = (Activity) listView.getContext();
		this.mListView = listView;
		this.mLoadDate = dateType;
	}

	public String getAction() {
		return action;
	}

	/**
	 * Replaces the whole extra-parameter map rather than merging into it; the new map is merged
	 * into the next request built by getNextPage.
	 */
	public void setAction(String action, HashMap<String, String> params) {
		this.action = action;
		this.mParams = params;
	}

	public List<DisputeStatistic> getDatas() {
		return mDataSource;
	}

	/**
	 * Replaces the shown rows directly, without a request, and redraws the list.
	 */
	public void setDatas(List<DisputeStatistic> datas) {
		mDataSource = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// mDataSource must be non-null here, or this throws.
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
		// A new row inflates the layout and caches its three cells in a tag. A recycled row is
		// cleared first so no text from its earlier position shows.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.dispute_type_static_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.disputeType = (TextView) convertView
					.findViewById(R.id.tv_dispute_typeId);
			viewHolder.disputeAdd = (TextView) convertView
					.findViewById(R.id.tv_dispute_addId);
			viewHolder.disputeAssisthandle = (TextView) convertView
					.findViewById(R.id.tv_dispute_assisthandleId);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			resetViewHolder(viewHolder);
		}
		viewHolder.disputeType.setText(mDataSource.get(position).getDomainName());
		viewHolder.disputeAdd.setText(String.valueOf(mDataSource.get(position)
				.getIssueadd()));
		viewHolder.disputeAssisthandle.setText(""
				+ mDataSource.get(position).getAssisthandle());
		// The total row is recognised only by its text matching the localised total string. Its
		// cells are disabled so taps on them do nothing, and no new listeners are attached to it.
		if (viewHolder.disputeType.getText().toString()
				.equals(mContext.getString(R.string.total))) {
			viewHolder.disputeType.setEnabled(false);
			viewHolder.disputeAdd.setEnabled(false);
			viewHolder.disputeAssisthandle.setEnabled(false);
		} else {
			viewHolder.disputeType.setEnabled(true);
			viewHolder.disputeAdd.setEnabled(true);
			viewHolder.disputeAssisthandle.setEnabled(true);
			// Each cell gets a listener that captures this row's position; onClick tells the three
			// cells apart by view id.
			viewHolder.disputeType.setOnClickListener(new MyClickListerner(
					position));
			viewHolder.disputeAdd.setOnClickListener(new MyClickListerner(
					position));
			viewHolder.disputeAssisthandle
					.setOnClickListener(new MyClickListerner(position));
		}

		return convertView;
	}

	@Override
	public GridPage<DisputeStatistic> getNextPage(int page) {
		GridPage<DisputeStatistic> nextPage = new GridPage<DisputeStatistic>();
		if (page == 1) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("orgId",
					"" + CommonVariable.CURRENTORGLIST.getCurrentOrg().getId());
			map.put("time", mLoadDate);
			if (mParams != null) {
				map.putAll(mParams);
			}
			// The Gson instance parses date fields in yyyy-MM-dd form.
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
			HttpSender sender = new HttpSender(mContext,
					HttpFactory.getInstance().getHttpClient(), action,
					HttpUtils.constructParameter(map), null, false, false,
					null, new int[] { 0 });
			// A null or empty response skips parsing and returns the empty page built above.
			String result = sender.access();
			if (null != result && !result.equals("")) {
				try {
					// A TypeToken is needed because Gson cannot recover the element type of
					// List<DisputeStatistic> from the erased class. The response is expected to be
					// a bare JSON array.
					Type clientType = new TypeToken<List<DisputeStatistic>>() {
					}.getType();
					List<DisputeStatistic> districts = gson.fromJson(result,
							clientType);
					return new GridPage<DisputeStatistic>(districts);
				} catch (Exception e) {
					Debug.Log(e);
				}
			}
		}
		return nextPage;
	}

	private void resetViewHolder(ViewHolder viewHolder) {
		viewHolder.disputeType.setText(null);
		viewHolder.disputeAdd.setText(null);
		viewHolder.disputeAssisthandle.setText(null);
	}

	private class ViewHolder {
		private TextView disputeType;
		private TextView disputeAdd;
		private TextView disputeAssisthandle;
	}

	private class MyClickListerner implements View.OnClickListener {

		private int position;

		public MyClickListerner(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_dispute_typeId:
				// Drills into the tapped row: its id becomes orgId for the same action and date.
				// Because resetAdapterAndRefresh reloads from page 1, the list is replaced by that
				// row's breakdown.
				Map<String, String> params = new HashMap<String, String>();
				params.put("time", mLoadDate);
				params.put("orgId", String.valueOf(mDataSource.get(position)
						.getId()));
				// The cast succeeds because params was created as a HashMap.
				setAction(action, (HashMap<String, String>) params);
				resetAdapterAndRefresh();
				Log.d("test", "tv_dispute_typeId");
				break;

			case R.id.tv_dispute_addId:
				// Opens the issue list for new issues of this row's type in the chosen date range.
				// It uses throughType add, and the assisted-handling branch below differs only in
				// using done.
				Intent intent = new Intent();
				intent.setClass(mContext, IssueActivity.class);
				intent.putExtra("choiceDate", mLoadDate);
				intent.putExtra("throughType", "add");
				intent.putExtra("operateType", "issue_through");
				intent.putExtra("issueType",
						mDataSource.get(position).getDomainName());
				mContext.startActivity(intent);
				Log.d("test", "tv_dispute_addId");
				break;

			case R.id.tv_dispute_assisthandleId:
				Intent intentDoneIssue = new Intent();
				intentDoneIssue.setClass(mContext, IssueActivity.class);
				intentDoneIssue.putExtra("choiceDate", mLoadDate);
				intentDoneIssue.putExtra("throughType", "done");
				intentDoneIssue.putExtra("operateType", "issue_through");
				intentDoneIssue.putExtra("issueType",
						mDataSource.get(position).getDomainName());
				mContext.startActivity(intentDoneIssue);
				Log.d("test", "tv_dispute_assisthandleId");
				break;

			default:
				break;
			}
		}
	}

	public OnGridStaticClickListener getOnfinish() {
		return onGridClick;
	}

	/**
	 * Callback that takes a date value. setOnfinish stores it and getOnfinish returns it.
	 */
	public interface OnGridStaticClickListener {
		void onJumpToAddViewClickListener(String choiceDate);
	}

	public void setOnfinish(OnGridStaticClickListener onfinish) {
		onGridClick = onfinish;
	}

}
