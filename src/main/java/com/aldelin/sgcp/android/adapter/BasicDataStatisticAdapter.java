/*
 * Lists statistic rows for organizations, each with a name and total, this-month and today counts,
 * fetched as JSON from the server through getNextPage for the LoadingBaseAdapter base. Tapping a
 * row's name drills down. At a level that allows it, the request parameters are replaced by the
 * row's org id and the list reloads, with the parent id of each depth kept in idMap under step. At
 * level 0, the module's activity opens with the organizations tapped so far. Each tap also records
 * the organization and, on a worker thread, refreshes CommonVariable.CURRENTORGLIST from the local
 * database, fetching from the server first when needed.
 */
package com.aldelin.sgcp.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.bean.Moudle;
import com.aldelin.sgcp.bean.Organization;
import com.aldelin.sgcp.bean.OrganizationList;
import com.aldelin.sgcp.bean.PropertyDictSimple;
import com.aldelin.sgcp.bean.StatisticsBaseInfoAddCountVo;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.database.DatabaseOperate;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BasicDataStatisticAdapter extends
		LoadingBaseAdapter<StatisticsBaseInfoAddCountVo> {

	/**
	 * Gains one entry per tap and is not cleared here, so it carries the whole drill-down path
	 * into the "selectOrg" extra.
	 */
	public List<Organization> mOrganizationList = new ArrayList<Organization>();
	private Activity mContext;
	private ListView mListView;
	private Moudle mMoudle;
	private ViewHolder viewHolder = null;
	/**
	 * Default endpoint; setAction can replace it along with the request parameters.
	 */
	private String action = "/commonPopulation/getLeaderViewCurrentData.json";
	private HashMap<String, String> mParams;
	public OnGridStaticClickListener onGridClick;
	/**
	 * Maps each drill-down depth to the parent id of the row tapped at that depth; the first
	 * drill-down writes key 0, then step becomes 1.
	 */
	public Map<Integer, String> idMap = new HashMap<Integer, String>();
	public int step = 0;

	public BasicDataStatisticAdapter(ListView listView, Moudle moudle) {
		super(listView);
		this.mContext = (Activity) listView.getContext();
		this.mListView = listView;
		this.mMoudle = moudle;
	}

	public String getAction() {
		return action;
	}

	/**
	 * The params are merged into every page request and replace the earlier set as a whole, so
	 * each drill-down swaps one org filter for the next.
	 */
	public void setAction(String action, HashMap<String, String> params) {
		this.action = action;
		mParams = params;
	}

	public List<StatisticsBaseInfoAddCountVo> getDatas() {
		return mDataSource;
	}

	public void setDatas(List<StatisticsBaseInfoAddCountVo> statisticList) {

		this.mDataSource = statisticList;
		notifyDataSetChanged();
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
	public View getView(int position, View convertView, ViewGroup paramViewGroup) {

		// Inflates and caches the four text views once per recycled row; reused rows are blanked
		// before refilling.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.statistic_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.statisticsType = (TextView) convertView
					.findViewById(R.id.statisticsTypeItemId);
			viewHolder.allCount = (TextView) convertView
					.findViewById(R.id.allCountItemId);
			viewHolder.thisMonthCount = (TextView) convertView
					.findViewById(R.id.thisMonthCountItemId);
			viewHolder.todayAddCount = (TextView) convertView
					.findViewById(R.id.todayAddCountItemId);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			resetViewHolder(viewHolder);
		}
		// Prefixing an empty string makes the count a String, so setText shows the number itself.
		viewHolder.allCount.setText("" + mDataSource.get(position).getAllCount());
		viewHolder.statisticsType.setText(mDataSource.get(position)
				.getStatisticsType());
		viewHolder.thisMonthCount.setText(""
				+ mDataSource.get(position).getThisMonthCount());
		viewHolder.todayAddCount.setText(""
				+ mDataSource.get(position).getTodayAddCount());
		// The row whose name equals the localized "total" string is disabled and has its listener
		// removed, because recycled views may still carry a listener from another row.
		if (viewHolder.statisticsType.getText().toString()
				.equals(mContext.getString(R.string.total))) {
			viewHolder.statisticsType.setEnabled(false);
			viewHolder.statisticsType.setOnClickListener(null);
		} else {
			viewHolder.statisticsType.setEnabled(true);
			viewHolder.statisticsType
					.setOnClickListener(new MyClickListerner(position));
		}

		return convertView;
	}

	/**
	 * Runs on a new thread because it makes a network call and database queries. When judgerRepeat
	 * gives null or an empty string, the org's info comes from "/orgInfo.json" and its child and
	 * current orgs are stored. Otherwise the children are read from the database by the org's id.
	 */
	private void operateOrg(final Organization organization) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				DatabaseOperate databaseOperate = new DatabaseOperate(mContext);
				OrganizationList organizationList = null;
				if (databaseOperate.judgerRepeat(null, organization) == null
						|| databaseOperate.judgerRepeat(null, organization)
								.equals("")) {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("orgId", organization
							.getId()));
					HttpSender httpSender = new HttpSender(mContext,
							HttpFactory.getInstance().getHttpClient(),
							"/orgInfo.json", params, null, false,
							false, null, new int[] { 0 });

					String orgReturn = httpSender.access();
					// On an HTTP error the thread ends and CURRENTORGLIST keeps its previous
					// value.
					if (httpSender.isErrorCaught()) {
						return;
					}
					Gson gson = new Gson();

					organizationList = gson.fromJson(orgReturn,
							new TypeToken<OrganizationList>() {
							}.getType());
					DatabaseOperate databaseOperate1 = new DatabaseOperate(mContext);

					databaseOperate1.addCommodityData(
							organizationList.getChildOrgList(),
							organizationList.getCurrentOrg());
				}
				// Prefers the list just fetched from the server and falls back to the database.
				OrganizationList list = null == organizationList ? new DatabaseOperate(
						mContext).getOrgsByParentId(organization.getId())
						: organizationList;
				CommonVariable.CURRENTORGLIST = list;
				databaseOperate.Close();
			}
		}).start();
	}

	@Override
	public GridPage<StatisticsBaseInfoAddCountVo> getNextPage(int page) {
		GridPage<StatisticsBaseInfoAddCountVo> gridPage = new GridPage<StatisticsBaseInfoAddCountVo>();
		if (page == 1) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("page", page + "");
			map.put("sord", "desc");
			if (mParams != null) {
				map.putAll(mParams);
			}
			String request = "";
			// Date fields in the response are parsed as year-month-day.
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
			request = new HttpSender(mContext,
					HttpFactory.getInstance().getHttpClient(), action,
					HttpUtils.constructParameter(map), null, false, false,
					null, new int[] { 0 }).access();
			if (request != null && !request.equals("")) {
				try {
					gridPage = gson
							.fromJson(
									request,
									new TypeToken<GridPage<StatisticsBaseInfoAddCountVo>>() {
									}.getType());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return gridPage;
	}

	private class ViewHolder {
		private TextView statisticsType;
		private TextView allCount;
		private TextView todayAddCount;
		private TextView thisMonthCount;
	}

	private void resetViewHolder(ViewHolder viewHolder) {
		viewHolder.allCount.setText(null);
		viewHolder.statisticsType.setText(null);
		viewHolder.thisMonthCount.setText(null);
		viewHolder.todayAddCount.setText(null);
	}

	public OnGridStaticClickListener getOnfinish() {
		return onGridClick;
	}

	public void setOnfinish(OnGridStaticClickListener onfinish) {
		this.onGridClick = onfinish;
	}

	public interface OnGridStaticClickListener {
		public void onJumpToAddViewClickListener(String leaderString);
	}

	/**
	 * Holds the row position at bind time, so a click reads that row from mDataSource.
	 */
	private class MyClickListerner implements View.OnClickListener {
		private int position;

		public MyClickListerner(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.statisticsTypeItemId) {
				int orgLevel = mDataSource.get(position).getOrgLevel();
				int currentOrgLevel = CommonVariable.currentUser
						.getOrganization().getOrgLevel().getInternalId();
				Organization organization = new Organization();
				StatisticsBaseInfoAddCountVo vo = mDataSource.get(position);
				organization.setOrgName(vo.getStatisticsType());
				organization.setId(vo.getId());
				organization.setOrgLevel(new PropertyDictSimple().setInternalId(orgLevel));
				mOrganizationList.add(organization);
				// A user at level 10 drills into level 10 rows and opens the module for level 0
				// rows, also finishing this activity. Other row levels only get recorded and
				// passed to operateOrg.
				if (currentOrgLevel == 10) {
					if (orgLevel == 10) {
						idMap.put(step, mDataSource.get(position)
								.getParentId());
						Map<String, String> orgTypeAndId = new HashMap<String, String>();
						orgTypeAndId.put("type", mMoudle
								.getmRequestMoudleName());
						orgTypeAndId.put("orgId", mDataSource.get(position)
								.getId());
						// The endpoint stays the same and only the parameters become the module
						// type and the tapped org id.
						setAction(action, (HashMap<String, String>) orgTypeAndId);
						resetAdapterAndRefresh();
						step++;
					} else if (orgLevel == 0) {
						Log.d("test","orgLevel1:"+organization.getId());
						if (mMoudle != null) {
							Intent intent = new Intent(mContext,
									mMoudle.getmClass());
							intent.putExtra("path", mMoudle.getPath());
							intent.putExtra("moudle", mMoudle);
							intent.putExtra("selectOrg",
									(Serializable) mOrganizationList);
							mContext.startActivity(intent);
							mContext.overridePendingTransition(R.anim.in_from_right,
									R.anim.out_to_left);
							Log.v("demo", "jump to basewebView from BasicDataModuleStaticAdapter1");
							mContext.finish();
						}
						// After the module opens, the organization passed to operateOrg becomes
						// the row's parent, read from the database, with the row's level kept.
						DatabaseOperate databaseOperate = new DatabaseOperate(
								mContext);
						organization = databaseOperate.getOrgById(mDataSource
								.get(position).getParentId());
						organization.setOrgLevel(new PropertyDictSimple().setInternalId(orgLevel));
					}
				} else {
					// Above level 10, any positive row level drills down. Level 0 opens the module
					// without finishing this activity.
					if (currentOrgLevel > 10) {
						if (orgLevel > 0) {
							idMap.put(step, vo.getParentId());
							Map<String, String> orgTypeAndId = new HashMap<String, String>();
							orgTypeAndId.put("type", mMoudle
									.getmRequestMoudleName());
							orgTypeAndId.put("orgId", vo.getId());
							setAction(action, (HashMap<String, String>) orgTypeAndId);
							resetAdapterAndRefresh();
							step++;
						} else if (orgLevel == 0) {
							if (mMoudle != null) {
								Intent intent = new Intent(mContext,
										mMoudle.getmClass());
								intent.putExtra("path", mMoudle.getPath());
								intent.putExtra("moudle", mMoudle);
								intent.putExtra("selectOrg",
										(Serializable) mOrganizationList);
								
								mContext.startActivity(intent);
								mContext.overridePendingTransition(R.anim.in_from_right,
										R.anim.out_to_left);
							}
						}
					}
				}
				// Reached for every tap on a row name, whichever branch ran above.
				operateOrg(organization);
			}
		}
	}
}
