/*
 * Shows a pull-to-refresh list of issues for the current organization inside a GridActivity, and
 * opens IssueEditFragment in the content frame to add, view or edit an issue. The title and issue
 * type come from the fragment arguments read at attach time. The organization selection current at
 * attach is kept and put back on resume if the global selection has changed since. Each resume
 * builds a fresh IssueAdapter for the list and registers this fragment as its finish callback, so
 * the adapter can ask for a refresh through onRefresh. Button flags are saved to private
 * preferences on pause, read when the options menu is built, and cleared on detach.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.adapter.DraftIssueAdapter;
import com.aldelin.sgcp.android.adapter.IssueAdapter;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.android.newfragment.BaseFragment;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.bean.OrganizationList;
import com.aldelin.sgcp.bean.issue.Issue;
import com.aldelin.sgcp.bean.issue.IssueCheck;
import com.aldelin.sgcp.bean.issue.IssueLogNew;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;
import com.aldelin.sgcp.widget.DatePickerWidget;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.dialog.BaseDialog;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshBase;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicworkFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		IssueAdapter.OnIssueClickListener {

	private static final String ISSUE_FINISH = "finish";
	private static final String ISSUE_TODO = "todo";
	private static final String ISSUE_DONE = "done";

	private View mContentView;
	private PullToRefreshListView mPullToRefreshListView;
	private String title;
	private IssueAdapter mIssueAdapter;
	private SharedPreferences mSharedPreferences;

	private TextView actionBarTitle; // 标题
	private ImageButton addImgBut;// 增加按钮
	private ImageButton moreImgBut; // 更多按钮
	private ImageView issue_logImg; // 左边导航按钮
	/** 获取日期时间的选择器 */
	private DatePickerWidget mDatePickerWidget;

	/**
	 * Passed to IssueAdapter.setAction on every resume and every search; nothing here assigns it,
	 * so it keeps its empty initial value.
	 */
	private String action = "";
	private String issueType;
	private Menu mMenu;
	/**
	 * Both flags are saved in onPause, but only isHaveAddButton is read back, in
	 * onCreateOptionsMenu.
	 */
	private boolean isHaveHomeButton = false;
	private boolean isHaveAddButton = true;
	private ListView listView;
	private DraftIssueAdapter dia;
	/**
	 * Organization selection captured in onAttach; onResume compares its current org id with the
	 * global one.
	 */
	private OrganizationList attachOrg;

	@Override
	public void onAttach(Activity activity) {
		// A separate OrganizationList holds the child list and current org as they were at attach,
		// so a later change to CommonVariable.CURRENTORGLIST can be detected and undone when this
		// fragment resumes.
		attachOrg = new OrganizationList();
		attachOrg.setChildOrgList(CommonVariable.CURRENTORGLIST.getChildOrgList());
		attachOrg.setCurrentOrg(CommonVariable.CURRENTORGLIST.getCurrentOrg());
		this.actionBarActivity = (GridActivity) activity;
		// Arguments must be set before attaching; a null bundle throws here, and missing keys
		// leave issueType or title null.
		Bundle bundle = getArguments();
		issueType = bundle.getString("issueType");
		title = bundle.getString("title");
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same file name is used in onPause, onCreateOptionsMenu and onDetach, so those three
		// methods share one store.
		mSharedPreferences = getActivity().getSharedPreferences("issue_fragment_state",
				Context.MODE_PRIVATE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragment_dynamicwork, null);
		mPullToRefreshListView = (PullToRefreshListView) mContentView.findViewById(R.id.dynamicwork_list);
		// A pull resets the adapter and registers this fragment again as its callback, then marks
		// the refresh complete at once, so the indicator does not wait for data to arrive;
		// mIssueAdapter here is whichever adapter onResume installed last.
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh(boolean fromStart) {
				mIssueAdapter.resetAdapterAndRefresh();
				mIssueAdapter.setOnfinish(DynamicworkFragment.this);
				mPullToRefreshListView.onRefreshComplete();
			}
		});
		mPullToRefreshListView.getRefreshableView().setOnItemClickListener(this);
		// 加载自定义布局
		View layout = setActionBarLayout(R.layout.activity_moodlog_actionbar);

		actionBarTitle = (TextView) layout.findViewById(R.id.moodlog_title);
		actionBarTitle.setVisibility(View.VISIBLE);
		actionBarTitle.setText(title);// 动态设置每个模块 中的title
		addImgBut = (ImageButton) layout.findViewById(R.id.moodlog_addId);
		moreImgBut = (ImageButton) layout.findViewById(R.id.moodlog_searchId);
		// The add button starts hidden, though its click listener is still set below.
		addImgBut.setVisibility(View.GONE);

		Spinner moodlog_spinner = (Spinner) layout.findViewById(R.id.moodlog_spinner);
		issue_logImg = (ImageView) layout.findViewById(R.id.moodlog_icon);
		issue_logImg.setImageResource(R.drawable.org_normal);
		issue_logImg.setOnClickListener(new ViewMenuClickListener());
		issue_logImg.setVisibility(View.VISIBLE);
		addImgBut.setOnClickListener(new ViewMenuClickListener());
		moreImgBut.setOnClickListener(new ViewMenuClickListener());
		// This adapter is replaced by a new one in onResume, and only that one is set on the list
		// view.
		mIssueAdapter = new IssueAdapter(mPullToRefreshListView.getRefreshableView());
		return mContentView;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Persists the button flags so the options menu can restore them if it is rebuilt before
		// detach.
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean("isHaveAddButton", isHaveAddButton);
		editor.putBoolean("isHaveHomeButton", isHaveHomeButton);
		editor.commit();
	}

	@Override
	public void onResume() {
		super.onResume();
		mPullToRefreshListView.setVisibility(View.VISIBLE);
		// TextUtils.equals treats two null ids as equal. Example: attached with org A, the user
		// switches to org B elsewhere and comes back; A and B differ, so the global selection is
		// reset to A and the activity refreshes.
		if (!TextUtils.equals(attachOrg.getCurrentOrg().getId(), CommonVariable.CURRENTORGLIST.getCurrentOrg().getId())) {
			CommonVariable.CURRENTORGLIST = attachOrg;
			((GridActivity) getActivity()).refresh();
		}
		((GridActivity) getActivity()).setDrawerListener(new ActionBarDrawerToggle(getActivity(),
				((GridActivity) getActivity()).getContentLayout(), null, R.string.pass,
				R.string.cancel) {
			// 抽屉关闭时刷新列表
			@Override
			public void onDrawerClosed(View drawerView) {
				// Closing the drawer scrolls to the list header and starts a refresh, so the list
				// reloads for whatever the drawer changed.
				mPullToRefreshListView.scrollHeaderAndRefresh();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
			}
		});
		// A fresh adapter is built on every resume and given null search parameters, unlike the
		// search dialog, which passes a map.
		mIssueAdapter = new IssueAdapter(mPullToRefreshListView.getRefreshableView());
		mIssueAdapter.setAction(action, null);
		mPullToRefreshListView.getRefreshableView().setAdapter(mIssueAdapter);
		mIssueAdapter.setOnfinish(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		// Clearing removes the "isHaveAddButton" key, so after the next attach onCreateOptionsMenu
		// skips its restore step and leaves the inflated defaults.
		editor.clear(); // 清除所有数据
		editor.commit();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Map<String, String> urlParam = new HashMap<String, String>();
		// The click position is used directly as an index into the adapter's data, and the id is
		// turned into a string by concatenation.
		urlParam.put("issueId", ((Issue) mIssueAdapter.getDatas().get(position)).getIssueId() + "");
		// The issue details are fetched with a progress dialog; the result arrives in onReceive or
		// onFail below.
		HttpFactory.getDialogInstance(getActivity()).execRequestShowProgress(
				new HttpSender(getActivity(), HttpFactory.getInstance().getHttpClient(), getActivity()
						.getString(R.string.action_issue_info),
						HttpUtils.constructParameter(urlParam), null, false, true, new HttpCallback() {

							@Override
							public void onReceive(String result, int... flag) {
								FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
								FragmentTransaction fragmentTransaction = fragmentManager
										.beginTransaction();
								// The date format tells Gson to parse date fields written as
								// year-month-day.
								Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
								List<IssueLogNew> dealLog = new ArrayList<IssueLogNew>();
								// Any failure while parsing or building the fragment is only
								// printed, so the user stays on the list.
								try {
									IssueCheck issueCheck = gson.fromJson(result, IssueCheck.class);
									dealLog = issueCheck.getIssueLogs();
									IssueEditFragment issueEditFragment = new IssueEditFragment();
									issueEditFragment.setArguments(new Bundle());
									issueEditFragment.getArguments().putSerializable("issueCheck",
											issueCheck);
									issueEditFragment.getArguments().putSerializable("action", Action.View);
									issueEditFragment.getArguments().putSerializable("issueDealLogs",
											(Serializable) dealLog);
									String currentAction = mIssueAdapter.getAction();
									// The handle button is shown unless the adapter's current
									// action equals one of three list actions. Example: if the
									// action equals action_issue_donelist, the first term is
									// false, so the result is false.
									boolean isShowHandleBtn = !(getActivity()
											.getString(R.string.action_issue_donelist))
											.equals(currentAction)
											&& !(getActivity()
													.getString(R.string.action_issue_Completedlist))
													.equals(currentAction)
											&& !(getActivity()
													.getString(R.string.action_issue_JurisdictionsCompletedIssueslist))
													.equals(currentAction);
									issueEditFragment.getArguments().putBoolean("isShowHandleBtn",
											isShowHandleBtn);
									// 打开内容Fragment
									fragmentTransaction.replace(R.id.content_frame, issueEditFragment);
									// Adding to the back stack lets Back return to this list.
									fragmentTransaction.addToBackStack(null);
									fragmentTransaction.commit();

								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFail(String result, int... flag) {
								// The server's failure text is shown as a tip, and nothing else
								// changes.
								Utils.showTip(result, false);
							}
						}, 0));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each case navigates or opens a dialog, then falls through to the superclass result.
		switch (item.getItemId()) {
		case R.id.issue_menu_add:
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			IssueEditFragment fragment = new IssueEditFragment();
			fragment.setArguments(new Bundle());
			fragment.getArguments().putSerializable("action", Action.Add);

			// 打开内容Fragment
			fragmentTransaction.replace(R.id.content_frame, fragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;
		case R.id.issue_menu_draft:
			fragmentManager = getActivity().getSupportFragmentManager();
			fragmentTransaction = fragmentManager.beginTransaction();
			MyIssueDraftFragment mydraft = new MyIssueDraftFragment();
			fragmentTransaction.replace(R.id.content_frame, mydraft);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;

		case R.id.issue_menu_search:
			showSearchDialog();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 覆写onCreateOptionsMenu（）方法才可以使该Fragment中的menu显示出来 when create menu.
	 */
	@Override	
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Menu item 0 and the first entry in item 1's submenu follow the saved add flag. This
		// happens only when the key exists, that is, between an onPause and the next onDetach.
		// Item 1 must have a submenu.
		inflater.inflate(R.menu.fragment_issue_list_todo, menu);
		mMenu = menu;
		if (mSharedPreferences != null && mSharedPreferences.contains("isHaveAddButton")
				&& mMenu != null) {
			mMenu.getItem(0).setVisible(mSharedPreferences.getBoolean("isHaveAddButton", true));
			mMenu.getItem(1).getSubMenu().getItem(0)
					.setVisible(mSharedPreferences.getBoolean("isHaveAddButton", true));
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * 描述：显示查询条件的对话框
	 */
	public void showSearchDialog() {

		// Builds and shows a search dialog whose OK button sends filter parameters to the adapter
		// and refreshes the list.
		final LayoutInflater mLayoutInflater = LayoutInflater.from(getActivity());
		// The picker writes the chosen date into the view that opened it and clears that view on
		// cancel; the caller is cast to EditText.
		mDatePickerWidget = new DatePickerWidget(getActivity()) {
			@Override
			public void onDatePicked(String dateFormat, View datePickerView) {
				super.onDatePicked(dateFormat, datePickerView);
				((EditText) datePickerView).setText(dateFormat);
			}

			@Override
			public void onCanceled(View datePickerView) {
				super.onCanceled(datePickerView);
				((EditText) datePickerView).setText("");
			}
		};
		final View rootLayout = mLayoutInflater.inflate(R.layout.dialog_layout_issuesearch, null);
		final InputView issueName = (InputView) rootLayout.findViewById(R.id.dialog_issuename);
		final InputView occurLocation = (InputView) rootLayout.findViewById(R.id.issue_position);
		final InputView occurDate = (InputView) rootLayout.findViewById(R.id.dialog_issuetime);
		final InputView serialNumber = (InputView) rootLayout.findViewById(R.id.issue_serialNumber);
		final InputView endTime = (InputView) rootLayout.findViewById(R.id.dialog_issue_endtime);

		Button ok = (Button) rootLayout.findViewById(R.id.ok);
		Button cancle = (Button) rootLayout.findViewById(R.id.cancel);
		final BaseDialog.Builder dialog = new BaseDialog.Builder(getActivity()).addCloseIcon()
				.setDialogContentView(rootLayout).setTitle("查询");
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// orgId is always sent. Each other field is added only if its trimmed text is
				// non-empty, but the untrimmed text is what gets sent. Example: "  road " passes
				// the check and is sent with its spaces.
				HashMap<String, String> urlParam = new HashMap<String, String>();
				urlParam.put("orgId", CommonVariable.CURRENTORGLIST.getCurrentOrg().getId() + "");
				if (!issueName.getText().toString().trim().equals("")) {
					urlParam.put("searchIssueVo.subject", issueName.getText().toString());
				}
				if (!occurLocation.getText().toString().trim().equals("")) {
					urlParam.put("searchIssueVo.occurLocation", occurLocation.getText().toString());
				}
				if (!occurDate.getText().toString().trim().equals("")) {
					urlParam.put("searchIssueVo.occurFrom", occurDate.getText().toString());
				}
				if (!endTime.getText().toString().trim().equals("")) {
					urlParam.put("searchIssueVo.occurEnd", endTime.getText().toString());
				}
				if (!serialNumber.getText().toString().trim().equals("")) {
					urlParam.put("searchIssueVo.serialNumber", serialNumber.getText().toString());
				}
				// The parameters are handed to the adapter before the refresh, so the reload uses
				// the new filters.
				mIssueAdapter.setAction(action, urlParam);
				mPullToRefreshListView.scrollHeaderAndRefresh();
				mPullToRefreshListView.onRefreshComplete();
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});

		// The date listeners are attached after show; they only take effect when a date field is
		// tapped.
		dialog.show();
		occurDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDatePickerWidget.setPickerCaller(v).showDatePicker();
			}
		});
		endTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				mDatePickerWidget.setPickerCaller(v).showDatePicker();
			}
		});

	}

	// 为每个小块的按钮添加监听
	private class ViewMenuClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The manager and transaction come from actionBarActivity; the add case replaces both
			// with ones from getActivity().
			FragmentManager fragmentManager = actionBarActivity.getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			switch (v.getId()) {
			case R.id.moodlog_icon:
				// The left drawer is toggled, opening it if closed and closing it if open.
				if (((GridActivity) getActivity()).mContentLayout.isDrawerOpen(Gravity.LEFT)) {
					((GridActivity) getActivity()).mContentLayout.closeDrawer(Gravity.LEFT);
				} else {
					((GridActivity) getActivity()).mContentLayout.openDrawer(Gravity.LEFT);
				}
				break;
			case R.id.moodlog_addId:
				fragmentManager = getActivity().getSupportFragmentManager();
				fragmentTransaction = fragmentManager.beginTransaction();
				IssueEditFragment fragment = new IssueEditFragment();
				fragment.setArguments(new Bundle());
				fragment.getArguments().putSerializable("action", Action.Add);

				// 打开内容Fragment
				fragmentTransaction.replace(R.id.content_frame, fragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
				break;
			case R.id.moodlog_searchId:
				// The button with the search id closes the hosting activity instead of searching.
				getActivity().finish();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onRefresh() {
		mPullToRefreshListView.scrollHeaderAndRefresh();
	}

	@Override
	public void onHandleClickListener(String issueId) {
	}

	@Override
	public void onEditClickListener(String issueId) {
		// Same detail request as onItemClick, but the edit screen is opened with Action.Edit and
		// gets no deal logs and no isShowHandleBtn flag.
		Map<String, String> urlParam = new HashMap<String, String>();
		urlParam.put("issueId", issueId + "");
		HttpFactory.getDialogInstance(getActivity()).execRequestShowProgress(
				new HttpSender(getActivity(), HttpFactory.getInstance().getHttpClient(), getActivity()
						.getString(R.string.action_issue_info),
						HttpUtils.constructParameter(urlParam), null, false, true, new HttpCallback() {

							@Override
							public void onReceive(String result, int... flag) {
								FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
								FragmentTransaction fragmentTransaction = fragmentManager
										.beginTransaction();
								Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
								try {
									IssueCheck issueCheck = gson.fromJson(result, IssueCheck.class);
									IssueEditFragment issueEditFragment = new IssueEditFragment();
									issueEditFragment.setArguments(new Bundle());
									issueEditFragment.getArguments().putSerializable("issueCheck",
											issueCheck);
									issueEditFragment.getArguments().putSerializable("action",
											Action.Edit);
									// 打开内容Fragment
									fragmentTransaction.replace(R.id.content_frame, issueEditFragment);
									fragmentTransaction.addToBackStack(null);
									fragmentTransaction.commit();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFail(String result, int... flag) {
								Utils.showTip(result, false);
							}
						}, 0));
	}
}
