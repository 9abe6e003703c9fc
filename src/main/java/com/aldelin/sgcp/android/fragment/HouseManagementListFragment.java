/*
 * Lists the house bindings of one building and lets the user add or remove them. newInstance packs
 * the Builddatas and Action into the arguments and onCreate unpacks them. initView then gives the
 * list adapter the house bind list action along with that building's id. Adding goes through a
 * type picker and UnBindInfoListActivity, removing through an unbind request chosen by the row's
 * type, and both reload the list through refreshListView on success.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.UnBindInfoListActivity;
import com.aldelin.sgcp.android.adapter.HouseManagementListAdapter;
import com.aldelin.sgcp.android.beans.Builddatas;
import com.aldelin.sgcp.android.beans.HouseManagement;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.util.SPlConstant;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;
import com.aldelin.sgcp.widget.dialog.BaseDialog;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

public class HouseManagementListFragment extends Fragment implements
View.OnClickListener, HouseManagementListAdapter.ActionListener {
	private HouseManagementListAdapter mListAdapter;
	private Builddatas mBuilddatas;
	private Action mAction;
	private PullToRefreshListView mManagementListView;
	private View mContentView;
	private TextView mAddInfoTv;

	/**
	 * initView needs mBuilddatas, so the fragment must be created here with a non-null Builddatas.
	 */
	public static Fragment newInstance(Builddatas builddatas, Action action) {
		final HouseManagementListFragment fragment = new HouseManagementListFragment();
		final Bundle args = new Bundle();
		args.putSerializable("builddata", builddatas);
		args.putSerializable("action", action);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			mBuilddatas = (Builddatas) getArguments().getSerializable(
					"builddata");
			mAction = (Action) getArguments().getSerializable("action");
		}
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = inflater.inflate(
				R.layout.fragment_house_managment_list, container, false);
		initView(mContentView);
		initListener();
		return mContentView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initView(View contentView) {
		mManagementListView = (PullToRefreshListView) contentView
				.findViewById(R.id.house_management_list);
		mAddInfoTv = (TextView) contentView.findViewById(R.id.tv_add_info);
		RelativeLayout bindLayout = (RelativeLayout) contentView
				.findViewById(R.id.rl_bind);
		// The adapter gets the list's inner ListView, the bind list action and a builddatas.id
		// parameter, all set before the adapter is attached.
		mListAdapter = new HouseManagementListAdapter(
				mManagementListView.getRefreshableView());
		mListAdapter.setAction(getString(R.string.action_house_bind_list));
		Map<String, String> params = new HashMap<String, String>();
		params.put("builddatas.id", String.valueOf(mBuilddatas.getId()));
		mListAdapter.setParams(params);
		mManagementListView.getRefreshableView().setAdapter(mListAdapter);
		mListAdapter.setActionListener(this);
		// Only Action.View hides the bind layout; any other action, or null when no arguments were
		// given, keeps it visible.
		if (mAction == Action.View) {
			bindLayout.setVisibility(View.GONE);
		}
	}

	private void initListener() {
		mAddInfoTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_add_info:
			showSelectBindTypeDialog();
			break;

		default:
			break;
		}
	}

	/**
	 * The picked label itself, not its index, becomes the bind_type extra. Example: tapping the
	 * second item sends bindType[1].
	 */
	private void showSelectBindTypeDialog() {
		final String[] bindType = getResources().getStringArray(
				R.array.house_bind_type);
		new BaseDialog.Builder(getActivity())
		.setTitle(getString(R.string.select_type))
		.setItems(
				bindType,
				new BaseDialog.Builder.OnDialogItemClickListener() {

					@Override
					public boolean onDialogItemClick(
							AdapterView<?> parent,
							View view, int which,
							boolean isChecked) {
						gotoUnbindActivity(bindType[which]);
						return false;
					}
				}).show();
	}

	private void gotoUnbindActivity(String bindType) {
		Intent intent = new Intent(getActivity(),
				UnBindInfoListActivity.class);
		intent.putExtra("bind_type", bindType);
		intent.putExtra("builddata", mBuilddatas);
		// Because the fragment starts the activity itself, the result is delivered to its
		// onActivityResult, which refreshes the list on RESULT_OK.
		startActivityForResult(intent, SPlConstant.REQUESTCODE_FROM_BIND_LIST);
	}

	@Override
	public void actionUnbind(HouseManagement bean) {
		unbindRequest(bean);
	}

	/**
	 * Sends the row id as idArr to the action picked from the row's TYPES, showing a progress
	 * dialog while the request runs.
	 */
	private void unbindRequest(HouseManagement bean) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("idArr", bean.getID());
		String actions = getActions(bean.getTYPES());
		HttpSender httpSender = new HttpSender(getActivity(), HttpFactory
				.getInstance().getHttpClient(), actions,
				HttpUtils.constructParameter(params), null, false, true,
				new HttpCallback() {
			@Override
			public void onReceive(String result, int... statusCodes) {
				// Any non-empty body counts as success and reloads the list; a null or empty body
				// shows no tip.
				if (result != null && !result.equals("")) {
					Utils.showTip(
							getString(R.string.submit_success), false);
					refreshListView();
				}
			}

			@Override
			public void onFail(String errMsg,
					int... statusCodes) {
				Utils.showTip(errMsg, false);
			}
		}, new int[] { 0 });
		HttpFactory.getDialogInstance(getActivity())
		.execRequestShowProgress(httpSender);
	}

	/**
	 * "房屋" maps to action_unbind_house, "非公有制经济" to action_unbind_econmic_organazation and "社会组织"
	 * to action_unbind_social. A null, empty or other label yields an empty string, which
	 * unbindRequest uses as the action unchanged.
	 */
	private String getActions(String bindType) {
		String actions = "";
		if (bindType != null && !bindType.equals("")) {
			switch (bindType) {
			case "房屋":
				actions = getString(R.string.action_unbind_house);
				break;
			case "非公有制经济":
				actions = getString(R.string.action_unbind_econmic_organazation);
				break;
			case "社会组织":
				actions = getString(R.string.action_unbind_social);
				break;

			default:
				break;
			}
		}
		return actions;
	}

	/**
	 * Reattaches the same adapter and listener to the list, then calls resetAdapterAndRefresh.
	 * This runs after a successful unbind and after an OK result from the bind activity.
	 */
	private void refreshListView() {
		mManagementListView.getRefreshableView().setAdapter(mListAdapter);
		mListAdapter.setActionListener(this);
		mListAdapter.resetAdapterAndRefresh();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SPlConstant.REQUESTCODE_FROM_BIND_LIST:
			if (resultCode == Activity.RESULT_OK) {
				refreshListView();
			}
			break;

		default:
			break;
		}
	}

}
