/*
 * Shows inspection records page by page. getNextPage sends paging and sort parameters plus any
 * caller parameters, parses a GridPage and keeps its record total in listCount. getView binds each
 * record's user name, start and end times and description, and passes listCount to
 * RoutinePatrolFragment on every bind. Edit and delete taps go to the OnPatrolClickListener set
 * through setOnfinish, carrying the record or its id.
 */
package com.aldelin.sgcp.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.beans.GridInspection;
import com.aldelin.sgcp.android.fragment.RoutinePatrolFragment;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;

import java.text.SimpleDateFormat;
import java.util.HashMap;

public class RoutinePatrolAdapter extends LoadingBaseAdapter<GridInspection> {

	private Context mContext;
	private ViewHolder viewHolder = null;
	private String action = "";
	private HashMap<String, String> mParams;
	private OnPatrolClickListener onClick;
	/**
	 * Holds the record total from the last page that reported more than zero records; it is zero
	 * until then.
	 */
	private long listCount;

	public RoutinePatrolAdapter(ListView listView) {
		super(listView);
		mContext = listView.getContext();
	}

	/**
	 * Both values are read on each getNextPage call, so they need to be set before loading.
	 */
	public void setAction(String url, HashMap<String, String> params) {
		action = url;
		mParams = params;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.fragment_routine_patrol_item, null);
			viewHolder = new ViewHolder();
			viewHolder.patrolName = (TextView) convertView.findViewById(R.id.patrolName);
			viewHolder.starTime = (TextView) convertView.findViewById(R.id.patrolStarTime);
			viewHolder.endTime = (TextView) convertView.findViewById(R.id.patrolEndTime);
			viewHolder.patrolContent = (TextView) convertView.findViewById(R.id.patrolContent);
			viewHolder.edit = (TextView) convertView.findViewById(R.id.patrolEdit);
			viewHolder.delete = (TextView) convertView.findViewById(R.id.patrol_delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Dates are shown with seconds, in the same pattern getNextPage uses to parse them.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		viewHolder.patrolName.setText(mDataSource.get(position).getUser().getName());
		viewHolder.starTime.setText(dateFormat.format(mDataSource.get(position).getStartDate()));
		viewHolder.endTime.setText(dateFormat.format(mDataSource.get(position).getEndDate()));
		viewHolder.patrolContent.setText(mDataSource.get(position).getDescription());
		// Pushed on every row bind, so the fragment sees the count from the latest loaded page.
		RoutinePatrolFragment.getListCount(getListCount());
		// One listener class serves both buttons and picks the action from the clicked view's id.
		// Each listener keeps the row position from bind time.
		viewHolder.delete.setOnClickListener(new myClickListener(position));
		viewHolder.edit.setOnClickListener(new myClickListener(position));
		return convertView;
	}

	private class ViewHolder {
		private TextView patrolName;
		private TextView starTime;
		private TextView endTime;
		private TextView patrolContent;
		private TextView edit;
		private TextView delete;
	}

	public interface OnPatrolClickListener {

		void onDeleteClickListener(String id);

		void onEditClickListener(GridInspection gridInspection);
	}

	private class myClickListener implements View.OnClickListener {
		private int position;

		public myClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.patrolEdit:
				// With no listener set, taps on edit and delete do nothing.
				if (onClick != null) {
					GridInspection gridInspection = (GridInspection) mDataSource.get(position);
					onClick.onEditClickListener(gridInspection);
				}
				break;
			case R.id.patrol_delete:
				if (onClick != null) {
					onClick.onDeleteClickListener(mDataSource.get(position).getId());
				}
				break;
			default:
				break;
			}
		}
	}

	public OnPatrolClickListener getOnfinish() {
		return onClick;
	}

	public void setOnfinish(OnPatrolClickListener onClick) {
		this.onClick = onClick;
	}

	@Override
	public GridPage<GridInspection> getNextPage(int page) {
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("page", "" + page);
		parameter.put("sidx", "id");
		parameter.put("sord", "desc");
		// putAll runs after the defaults, so a caller key such as sord replaces the default value.
		if (mParams != null) {
			parameter.putAll(mParams);
		}

		GridPage<GridInspection> result = null;
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		HttpSender sender = new HttpSender(mContext, HttpFactory.getInstance().getHttpClient(),
				action, HttpUtils.constructParameter(parameter), null, false, false, null,
				new int[] { 0 });
		String response = sender.access();
		// A null or empty response returns null without parsing.
		if (response == null || response.equals("")) {
			return result;
		}
		try {
			result = gson.fromJson(response, new TypeToken<GridPage<GridInspection>>() {
			}.getType());

		} catch (Exception e) {

			// A parse failure is only logged, and result stays null.
			e.printStackTrace();
		}
		if (result != null) {
			// A page whose record total is zero leaves the earlier count in place.
			if (result.getRecords() > 0) {
				setListCount(result.getRecords());
			}
		}
		return result;
	}

	public long getListCount() {
		return listCount;
	}

	public void setListCount(long listCount) {
		this.listCount = listCount;

	}
}
