/*
 * Lists work-update entries with a title, content and creation date, loaded page by page from a
 * server path set through setAction. getNextPage sends the page number, a descending sort and any
 * extra parameters, then parses the response straight into a GridPage of JobContent. getCount also
 * enables the ListView only while it has rows. displayByAction and the nested click listener show
 * or hide controls on issue-style rows.
 */
package com.aldelin.sgcp.android.newadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.adapter.LoadingBaseAdapter;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.bean.JobContent;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;
import com.aldelin.sgcp.widget.DotView;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicWorkAdapter extends LoadingBaseAdapter<JobContent> {

	/**
	 * Extra request parameters, merged last in getNextPage so they can override page and sord.
	 */
	private HashMap<String, String> mParams;
	/**
	 * The empty default means setAction must be called before the first page is loaded.
	 */
	private String action = "";
	private ViewHolder viewHolder = null;
	private Context mContext;
	private SimpleDateFormat sdfDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private String mModuleType;

	public DynamicWorkAdapter(ListView listView) {
		super(listView);
		this.mContext = listView.getContext();
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action, HashMap<String, String> params) {
		this.action = action;
		this.mParams = params;
	}

	@Override
	public int getCount() {
		if (mDataSource.size() > 0) {
			mListView.setEnabled(true);
		} else {
			mListView.setEnabled(false);
		}
		return mDataSource != null ? mDataSource.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Clears the three text fields a recycled row shows before it is rebound.
	 */
	private void resetViewHolder(ViewHolder viewHolder, View convertView) {
		viewHolder.title.setText(null);
		viewHolder.content.setText(null);
		viewHolder.time.setText(null);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.fragment_dynamicwork_item, null);
			viewHolder = new ViewHolder();
			viewHolder.title = ((TextView) convertView
					.findViewById(R.id.dynamicwork_title));
			viewHolder.content = ((TextView) convertView
					.findViewById(R.id.dynamicwork_content));
			viewHolder.time = ((TextView) convertView
					.findViewById(R.id.dynamicwork_time));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			resetViewHolder(viewHolder, convertView);
		}
		viewHolder.title.setText(mDataSource.get(position).getJobContentTitle());
		viewHolder.content.setText(mDataSource.get(position).getJobContentMatter());
		viewHolder.time.setText(mDataSource.get(position).getCreateDate());
		return convertView;
	}

	/**
	 * Compares the current action with three string resources to choose which row controls to hide
	 * or disable. It reads the supervision, evaluate, delete, edit, urgent and comment holder
	 * fields, which getView does not assign.
	 */
	private void displayByAction(View convertView) {
		if (action.equals(mContext.getString(R.string.action_issue_donelist))) {
			convertView.findViewById(R.id.issue_layout).setVisibility(View.GONE);
			convertView.findViewById(R.id.issue_hidden_line).setVisibility(View.GONE);
			viewHolder.supervision.setEnabled(false);
		} else if (action.equals(mContext.getString(R.string.action_issue_Completedlist))) {
			viewHolder.supervision.setEnabled(false);
			viewHolder.evaluate.setVisibility(View.VISIBLE);
			viewHolder.delete.setVisibility(View.GONE);
			viewHolder.edit.setVisibility(View.GONE);
			viewHolder.urgent.setVisibility(View.GONE);
			viewHolder.comment.setVisibility(View.GONE);
		} else if (action.equals(mContext.getString(R.string.action_issue_JurisdictionsCompletedIssueslist))) {
			viewHolder.evaluate.setVisibility(View.GONE);
			viewHolder.delete.setVisibility(View.GONE);
			viewHolder.edit.setVisibility(View.GONE);
			viewHolder.urgent.setVisibility(View.GONE);
			viewHolder.comment.setVisibility(View.GONE);
			viewHolder.supervision.setEnabled(false);
		}
	}

	@Override
	public GridPage<JobContent> getNextPage(int page) {
		GridPage<JobContent> nextPage = null;
		Map<String, String> map = new HashMap<String, String>();
		map.put("page", "" + page);
		map.put("sord", "desc");

		if (mParams != null) {
			map.putAll(mParams);
		}
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
		HttpSender sender = new HttpSender(mContext, HttpFactory.getInstance()
				.getHttpClient(), action,
				HttpUtils.constructParameter(map), null, false, false, null,
				new int[] { 0 });
		String result = sender.access();

		// An empty response or a parse failure leaves nextPage null, so callers receive null
		// rather than an empty page.
		if (null != result && !result.equals("")) {
			try {
				Type clientType = new TypeToken<GridPage<JobContent>>() {
				}.getType();
				nextPage = gson.fromJson(result, clientType);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return nextPage;
	}


	/**
	 * getView fills only title, content and time; the remaining fields are read only by
	 * displayByAction.
	 */
	private class ViewHolder {
		private TextView title;
		private TextView content;
		private TextView time;
		private TextView handlerCase;
		private DotView handleMessage;
		private TextView comment;
		private TextView evaluate;
		private TextView delete;
		private TextView urgent;
		private TextView edit;
		private ImageView supervision;
	}

	private class myClickListener implements View.OnClickListener {
		/**
		 * This field shadows the adapter's mDataSource, so getDatas and setDatas below read and
		 * write this listener's own list, not the one getView binds. notifyDataSetChanged still
		 * redraws the outer adapter.
		 */
		private List<JobContent> mDataSource;
		private int position;

		public myClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			default:
				break;
			}
		}

		/**
		 * 催单PopUpwindos
		 */
		private void initPopupWindow() {
			LayoutInflater minflater = LayoutInflater.from(mContext);
			View popupView = minflater.inflate(
					R.layout.fragment_issue_item_popuwindow, null);
			PopupWindow pw = new PopupWindow(popupView,
					(Utils.getScreenInfo()[0]) / 3,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			pw.setOutsideTouchable(true);

		}

		public List<JobContent> getDatas() {
			return mDataSource;
		}

		public void setDatas(List<JobContent> mDataSource) {
			this.mDataSource = mDataSource;
			notifyDataSetChanged();
		}

	}
}
