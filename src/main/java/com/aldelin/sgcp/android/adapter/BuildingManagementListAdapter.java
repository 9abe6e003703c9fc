/*
 * Lists buildings page by page with name, address and a bound-houses line, and routes row actions
 * to a listener. getNextPage sends the current organization id under two keys, plus the page
 * number, a 10-row size and any caller parameters, to the endpoint held in action. It parses the
 * JSON reply into a GridPage. getView binds each row's text and attaches click handlers for edit,
 * delete, house management and layout management on the row's buttons. A click on the row itself
 * calls the listener's view callback with the building shown in that row. No handler does anything
 * until setActionListener has been given a listener.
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
import com.aldelin.sgcp.android.beans.Builddatas;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.bean.Organization;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class BuildingManagementListAdapter extends
		LoadingBaseAdapter<Builddatas> {
	private ImageView mBuildingImage;
	private TextView mNameTv;
	private TextView mAddressTv;
	private TextView mBindingTv;

	private ViewHolder viewHolder = null;
	private String action = "";
	private String params = null;
	private Map<String, String> mParams = new HashMap<String, String>();
	private Context mContext;
	ActionListener actionListener;

	public BuildingManagementListAdapter(ListView lv) {
		super(lv);
		mContext = mListView.getContext();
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

		// Captured as final, so every click handler set below reports the building bound in this
		// call.
		final Builddatas building = mDataSource.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.building_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.nameTv = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.addressTv = (TextView) convertView
					.findViewById(R.id.tv_address);
			viewHolder.bindingTv = (TextView) convertView
					.findViewById(R.id.tv_binding);
			viewHolder.editTv = (TextView) convertView
					.findViewById(R.id.tv_edit);
			viewHolder.deleteTv = (TextView) convertView
					.findViewById(R.id.tv_delete);
			viewHolder.houseManagementTv = (TextView) convertView
					.findViewById(R.id.tv_house_management);
			viewHolder.layoutManagementTv = (TextView) convertView
					.findViewById(R.id.tv_layout_management);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The labels are fixed prefixes joined to the raw getter values.
		viewHolder.nameTv.setText("楼宇名称：" + mDataSource.get(position).getBuildingname());
		viewHolder.addressTv.setText("楼宇地址：" + mDataSource.get(position).getBuildingaddress());

		// -1 stands for "no count"; both it and a count of 0 fall into the "no" branch below.
		int houseNum = -1;
		// Checks the item and its sum for null first, so a missing count shows as not bound
		// instead of throwing.
		if (null != mDataSource.get(position) && mDataSource.get(position).getHouseInfoSum() != null) {
			Long houseCount = mDataSource.get(position).getHouseInfoSum();
			// Narrows the long sum to an int for display.
			houseNum = new Long(houseCount).intValue();
		}

		// For example, a house sum of 3 gives houseNum 3 and the "yes" text with 3 shown in
		// brackets, while null or 0 gives the "no" text.
		if (houseNum > 0) {
			viewHolder.bindingTv.setText("是否绑定房屋：是(" + houseNum + "间）");
		} else {
			viewHolder.bindingTv.setText("是否绑定房屋：否");
		}

		// Handlers are replaced on every bind, so a recycled view dispatches for its new building,
		// not the one it showed before.
		viewHolder.editTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks do nothing while no listener is set; the same check guards every handler
				// here.
				if (actionListener != null) {
					actionListener.actionEdit(building);
				}
			}
		});
		viewHolder.deleteTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (actionListener != null) {
					actionListener.actionDelete(building);
				}
			}
		});
		viewHolder.houseManagementTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (actionListener != null) {
					actionListener.actionHouseManage(building);
				}
			}
		});
		viewHolder.layoutManagementTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (actionListener != null) {
					actionListener.actionLayoutManage(building);
				}
			}
		});
		// A tap elsewhere on the row opens the view action.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (actionListener != null) {
					actionListener.actionView(building);
				}
			}
		});

		return convertView;
	}

	@Override
	public GridPage<Builddatas> getNextPage(int pageIndex) {
		Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
		Map map = new HashMap();
		Organization currentOrganization = Utils.getCurrentOrg();
		if (null != currentOrganization) {
			// The same organization id is sent under both orgId and organization.id.
			map.put("orgId", currentOrganization.getId());
			map.put("organization.id", currentOrganization.getId());
		}
		map.put("page", pageIndex + "");
		// Pages hold 10 rows here, and unlike the bind lists no sort fields are sent unless the
		// caller adds them.
		map.put("rows", 10 + "");
		if (mParams != null) {
			// Caller parameters go in last and override the defaults on matching keys.
			map.putAll(mParams);
		}

		// The endpoint comes from action, so setAction must be called before pages are requested.
		String jSon = new HttpSender(mContext, HttpFactory.getInstance()
				.getHttpClient(), getAction(), HttpUtils.constructParameter(map),
				null, false, false, null, new int[] { 0 }).access();

		GridPage page = null;
		try {
			page = g.fromJson(jSon, new TypeToken<GridPage<Builddatas>>() {
			}.getType());
		} catch (Exception e) {
			e.printStackTrace();
			// A parse failure returns an empty GridPage and shows the error message, or a fixed
			// fallback text, to the user.
			page = new GridPage();
			Utils.showTip(e.getMessage() != null ? e.getMessage() : "获取数据出错", false);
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
		private ImageView buildingImage;
		private TextView nameTv;
		private TextView addressTv;
		private TextView bindingTv;
		private TextView editTv;
		private TextView deleteTv;
		private TextView houseManagementTv;
		private TextView layoutManagementTv;
	}

	/**
	 * One callback per row control, plus actionView for a tap on the row itself. Each callback
	 * receives the building of the row that was clicked.
	 */
	public interface ActionListener {
		void actionEdit(Builddatas building);

		void actionDelete(Builddatas building);

		void actionHouseManage(Builddatas building);

		void actionLayoutManage(Builddatas building);

		void actionView(Builddatas building);
	}

}
