package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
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

public class IssueFragment extends BaseFragment implements ActionBar.OnNavigationListener,
		AdapterView.OnItemClickListener, IssueAdapter.OnIssueClickListener {

	/**
	 * These values are compared with the issueType argument in onCreateView; each one selects a
	 * single fixed list, and the spinner is not used.
	 */
	private static final String ISSUE_TODO = "todo";
	private static final String ISSUE_DONE = "done";
	private static final String ISSUE_FINISH = "finish";
	private static final String ISSUE_EXAM = "exam";
	private ImageButton moreImgBut;
	private ImageButton addImgBut;
	private ImageView issue_logImg;
	private TextView actionBarTitle;
	private View mContentView;
	private Menu mMenu;// 导航ActionBar上的添加按钮，查询按钮
	private MyAdapter adapter;
	private DatePickerWidget mDatePickerWidget;
	private SharedPreferences mSharedPreferences;// 纪录状态的
	/**
	 * Extra request parameters for the list. Only the issue_through branch of onCreateView fills
	 * this map, and onResume passes it to each new adapter.
	 */
	private HashMap<String, String> mHashMap;
	/**
	 * Request path for the list the adapter loads. Every list switch reassigns it and hands it to
	 * mIssueAdapter.setAction.
	 */
	private String action = "";
	private boolean isHaveHomeButton = false;// 是否需要首页
	private boolean isHaveAddButton = true;// 是否需要添加按钮
	private String issueType = "";
	private String choiceDate = "";
	private String throughType = "";
	private String operateType = "";
	private boolean isFirstTime = true;
	/**
	 * Organisation selection captured at attach time; onResume uses it to restore the global
	 * selection.
	 */
	private OrganizationList attachOrg;
	private DraftIssueAdapter dia;
	private ListView listView;
	private IssueAdapter mIssueAdapter;
	private PullToRefreshListView mPullToRefreshListView;

	@Override
	public void onAttach(Activity activity) {
		// onAttach runs before onCreateView, so the fields set here decide which list that method
		// shows.
		mHashMap = new HashMap<String, String>();
		attachOrg = new OrganizationList();
		// Builds a new holder with the global list's child orgs and current org. onResume compares
		// IDs against it and puts it back if the global selection has changed.
		attachOrg.setChildOrgList(CommonVariable.CURRENTORGLIST
				.getChildOrgList());
		attachOrg.setCurrentOrg(CommonVariable.CURRENTORGLIST.getCurrentOrg());
		actionBarActivity = (GridActivity) activity;
		Bundle bundle = getArguments();
		if (bundle != null) {
			// choiceDate and throughType are read only when operateType is exactly issue_through;
			// otherwise they keep their empty defaults.
			operateType = bundle.getString("operateType");
			if (operateType != null && !operateType.equals("")
					&& operateType.equals("issue_through")) {
				if (bundle.getString("choiceDate") != null) {
					choiceDate = bundle.getString("choiceDate");
				}
				if (bundle.getString("throughType") != null) {
					throughType = bundle.getString("throughType");
				}
			}
			if (bundle.getString("issueType") != null) {// 用于判断点击了我的事件界面的哪一项
				// issueType is read whatever the operateType is, and in the issue_through case it
				// is also sent as a request parameter.
				issueType = bundle.getString("issueType");
			}
		}
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This call is required for onCreateOptionsMenu and onOptionsItemSelected to be called for
		// this fragment.
		setHasOptionsMenu(true);
		// Private preference file that carries the button flags from onPause to
		// onCreateOptionsMenu; onDetach empties it.
		mSharedPreferences = getActivity().getSharedPreferences(
				"issue_fragment_state", Context.MODE_PRIVATE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragment_issue, null);
		mPullToRefreshListView = (PullToRefreshListView) mContentView
				.findViewById(R.id.issue_list);
		listView = (ListView) mContentView.findViewById(R.id.listView);
		// 绑定刷新数据监听事件
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh(boolean fromHeader) {
						// 重置当前适配器并刷新
						mIssueAdapter.resetAdapterAndRefresh();
						// After the reset, the fragment is registered again with the adapter, and
						// the pull indicator is closed at once.
						mIssueAdapter.setOnfinish(IssueFragment.this);
						mPullToRefreshListView.onRefreshComplete();
					}
				});
		// 设置监听
		mPullToRefreshListView.getRefreshableView().setOnItemClickListener(
				this);
		// Organisations whose level internal id is 0 get the issue_type1 labels; any other level
		// gets issue_type.
		if (CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgLevel()
				.getInternalId() == 0) {
			adapter = new MyAdapter(getActivity(),
					android.R.layout.simple_list_item_1, android.R.id.text1,
					getActivity().getResources().getStringArray(
							R.array.issue_type1));
		} else {
			adapter = new MyAdapter(getActivity(),
					android.R.layout.simple_list_item_1, android.R.id.text1,
					getActivity().getResources().getStringArray(
							R.array.issue_type));
		}

		// Puts a custom layout in the activity's action bar; the title, add button, search button
		// and back icon are all taken from it.
		View view = setActionBarLayout(R.layout.activity_moodlog_actionbar);
		actionBarTitle = (TextView) view.findViewById(R.id.moodlog_title);
		actionBarTitle.setVisibility(View.VISIBLE);
		addImgBut = (ImageButton) view.findViewById(R.id.moodlog_addId);
		moreImgBut = (ImageButton) view.findViewById(R.id.moodlog_searchId);
		addImgBut.setVisibility(View.VISIBLE);

		issue_logImg = (ImageView) view.findViewById(R.id.moodlog_icon);
		issue_logImg.setImageResource(R.drawable.org_normal);
		// The back icon, the add button and the search button each get their own
		// ViewMenuClickListener, which dispatches on the view id.
		issue_logImg.setOnClickListener(new ViewMenuClickListener());
		issue_logImg.setVisibility(View.VISIBLE);

		addImgBut.setOnClickListener(new ViewMenuClickListener());
		moreImgBut.setOnClickListener(new ViewMenuClickListener());
		Spinner spinner = (Spinner) view.findViewById(R.id.moodlog_spinner);

		// This adapter is not set on the list; onResume replaces it with a new adapter that is.
		mIssueAdapter = new IssueAdapter(
				mPullToRefreshListView.getRefreshableView());
		// Without an issueType argument the spinner chooses the list. Positions 0 to 4 map to
		// action_issue_list, _donelist, _Completedlist, _JurisdictionsNeedDolist and
		// _JurisdictionsCompletedIssueslist.
		if (issueType == null || issueType.equals("")) {
			action = getString(R.string.action_issue_list);
			spinner.setVisibility(View.VISIBLE);
			spinner.setAdapter(adapter);
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					switch (position) {
					case 0:// 待办事件
						if (!isFirstTime) {
							addImgBut.setVisibility(View.VISIBLE);
							mPullToRefreshListView.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
							action = getString(R.string.action_issue_list);
							// Passing null drops any search parameters left from an earlier query.
							mIssueAdapter.setAction(action, null);
							// The reload is started through scrollHeaderAndRefresh, and
							// onRefreshComplete is called right after it to close the pull
							// indicator.
							mPullToRefreshListView.scrollHeaderAndRefresh();
							mPullToRefreshListView.onRefreshComplete();
						}
						issue_logImg.setVisibility(View.GONE);
						isHaveHomeButton = false;
						isHaveAddButton = true;
						break;
					case 1:// 已办事件
						addImgBut.setVisibility(View.GONE);
						mPullToRefreshListView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
						action = getString(R.string.action_issue_donelist);
						mIssueAdapter.setAction(action, null);
						mPullToRefreshListView.scrollHeaderAndRefresh();
						mPullToRefreshListView.onRefreshComplete();
						isFirstTime = false;
						issue_logImg.setVisibility(View.GONE);
						isHaveHomeButton = false;
						isHaveAddButton = false;
						break;
					case 2:// 已办结事件
						addImgBut.setVisibility(View.GONE);
						mPullToRefreshListView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
						action = getString(R.string.action_issue_Completedlist);
						mIssueAdapter.setAction(action, null);
						mPullToRefreshListView.scrollHeaderAndRefresh();
						mPullToRefreshListView.onRefreshComplete();
						isFirstTime = false;
						issue_logImg.setVisibility(View.GONE);
						isHaveHomeButton = false;
						isHaveAddButton = false;
						break;
					case 3:// 辖区待办事件
						addImgBut.setVisibility(View.GONE);
						mPullToRefreshListView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
						action = getString(R.string.action_issue_JurisdictionsNeedDolist);
						mIssueAdapter.setAction(action, null);
						mPullToRefreshListView.scrollHeaderAndRefresh();
						mPullToRefreshListView.onRefreshComplete();
						isFirstTime = false;
						// Only the two jurisdiction lists show the back icon and set
						// isHaveHomeButton to true.
						issue_logImg.setVisibility(View.VISIBLE);
						isHaveHomeButton = true;
						isHaveAddButton = false;
						break;
					case 4:// 辖区已办结事件

						addImgBut.setVisibility(View.GONE);
						mPullToRefreshListView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
						action = getString(R.string.action_issue_JurisdictionsCompletedIssueslist);
						mIssueAdapter.setAction(action, null);
						mPullToRefreshListView.scrollHeaderAndRefresh();
						mPullToRefreshListView.onRefreshComplete();
						isFirstTime = false;
						issue_logImg.setVisibility(View.VISIBLE);
						isHaveHomeButton = true;
						isHaveAddButton = false;
						break;
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
		} else if (issueType.equals(ISSUE_TODO)) {
			// The fixed lists set the action and a title and leave the spinner hidden; the adapter
			// picks up the action in onResume.
			addImgBut.setVisibility(View.VISIBLE);
			mPullToRefreshListView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			action = getString(R.string.action_issue_list);
			actionBarTitle.setText(getString(R.string.todo_issue));
			issue_logImg.setVisibility(View.GONE);
			isHaveHomeButton = false;
			isHaveAddButton = true;
		} else if (issueType.equals(ISSUE_DONE)) {
			addImgBut.setVisibility(View.GONE);
			mPullToRefreshListView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			action = getString(R.string.action_issue_donelist);
			actionBarTitle.setText(getString(R.string.done_issue));
			isFirstTime = false;
			issue_logImg.setVisibility(View.GONE);
			isHaveHomeButton = false;
			isHaveAddButton = false;
		} else if (issueType.equals(ISSUE_FINISH)) {
			addImgBut.setVisibility(View.GONE);
			mPullToRefreshListView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			action = getString(R.string.action_issue_Completedlist);
			actionBarTitle.setText(getString(R.string.finish_issue));
			isFirstTime = false;
			issue_logImg.setVisibility(View.GONE);
			isHaveHomeButton = false;
			isHaveAddButton = false;
		} else if (issueType.equals(ISSUE_EXAM)) {
			addImgBut.setVisibility(View.GONE);
			mPullToRefreshListView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			action = getString(R.string.action_prang_exam_list);
			actionBarTitle.setText(getString(R.string.exam_issue));
			isFirstTime = false;
			issue_logImg.setVisibility(View.GONE);
			isHaveHomeButton = false;
			isHaveAddButton = false;
		} else if (operateType != null && !operateType.equals("")
				&& operateType.equals("issue_through")) {
			// This branch is reached only when issueType is non-empty and matches none of the four
			// constants. An issue_through call with an empty issueType takes the spinner branch
			// instead, and mHashMap stays empty.
			addImgBut.setVisibility(View.GONE);
			mPullToRefreshListView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			action = getString(R.string.action_issue_static_through_data);
			// These three values are sent with every load of this list, through mHashMap in
			// onResume.
			mHashMap.put("dateForMobile", choiceDate);
			mHashMap.put("issueType", issueType);
			mHashMap.put("throughType", throughType);
			actionBarTitle.setText(getString(R.string.static_through_issue));
			isFirstTime = false;
			issue_logImg.setVisibility(View.GONE);
			isHaveHomeButton = false;
			isHaveAddButton = false;
		}

		return mContentView;
	}

	public void onResume() {
		super.onResume();
		// Each resume shows the pull list and hides the plain listView.
		mPullToRefreshListView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		// If the global organisation changed while this screen was away, the snapshot from
		// onAttach is put back and the activity is refreshed. TextUtils.equals treats two null IDs
		// as equal.
		if (!TextUtils.equals(attachOrg.getCurrentOrg().getId(), CommonVariable.CURRENTORGLIST
				.getCurrentOrg().getId())) {
			CommonVariable.CURRENTORGLIST = attachOrg;
			((GridActivity) getActivity()).refresh();
		}
		((GridActivity) getActivity())
				.setDrawerListener(new ActionBarDrawerToggle(getActivity(),
						((GridActivity) getActivity()).getContentLayout(),
						null, R.string.pass, R.string.cancel) {
					@Override
					public void onDrawerClosed(View drawerView) {
						mPullToRefreshListView.scrollHeaderAndRefresh();
					}

					public void onDrawerOpened(View drawerView) {

					}
				});
		// A new adapter is made on every resume from the current action and mHashMap. Search
		// parameters from showSearchDialog are not stored in mHashMap, so they are not kept across
		// a pause and resume.
		mIssueAdapter = new IssueAdapter(
				mPullToRefreshListView.getRefreshableView());
		mIssueAdapter.setAction(action, mHashMap);
		mPullToRefreshListView.getRefreshableView()
				.setAdapter(mIssueAdapter);
		// Registers this fragment with the new adapter; the pull-to-refresh handler repeats this
		// after each reset.
		mIssueAdapter.setOnfinish(this);
	}

	public void onPause() {
		super.onPause();
		// commit writes the flags at once, before any later onCreateOptionsMenu reads them.
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean("isHaveAddButton", isHaveAddButton);
		editor.putBoolean("isHaveHomeButton", isHaveHomeButton);
		editor.commit();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// With every key removed, a new instance finds no isHaveAddButton key and keeps the
		// visibility the menu has when inflated.
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.clear();// 全部清空
		editor.commit();
	}

	@Override
	public boolean onNavigationItemSelected(int position, long id) {
		switch (position) {
		case 0:
			if (!isFirstTime) {
				mMenu.getItem(0).setVisible(true);
				mMenu.getItem(1).getSubMenu().getItem(0).setVisible(true);
				mPullToRefreshListView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				action = getString(R.string.action_issue_list);
				mIssueAdapter.setAction(action, null);
				mPullToRefreshListView.scrollHeaderAndRefresh();
				mPullToRefreshListView.onRefreshComplete();
			}
			issue_logImg.setVisibility(View.GONE);
			isHaveHomeButton = false;
			isHaveAddButton = true;
			break;
		case 1:
			mMenu.getItem(0).setVisible(false);
			mMenu.getItem(1).getSubMenu().getItem(0).setVisible(false);
			mPullToRefreshListView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			action = getString(R.string.action_issue_donelist);
			mIssueAdapter.setAction(action, null);
			mPullToRefreshListView.scrollHeaderAndRefresh();
			mPullToRefreshListView.onRefreshComplete();
			isFirstTime = false;
			issue_logImg.setVisibility(View.GONE);
			isHaveHomeButton = false;
			isHaveAddButton = false;
			break;
		case 2:
			mMenu.getItem(0).setVisible(false);
			mMenu.getItem(1).getSubMenu().getItem(0).setVisible(false);
			mPullToRefreshListView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			action = getString(R.string.action_issue_Completedlist);
			mIssueAdapter.setAction(action, null);
			mPullToRefreshListView.scrollHeaderAndRefresh();
			mPullToRefreshListView.onRefreshComplete();
			isFirstTime = false;
			issue_logImg.setVisibility(View.GONE);
			isHaveHomeButton = false;
			isHaveAddButton = false;
			break;
		case 3:
			mMenu.getItem(0).setVisible(false);
			mMenu.getItem(1).getSubMenu().getItem(0).setVisible(false);
			mPullToRefreshListView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			action = getString(R.string.action_issue_JurisdictionsNeedDolist);
			mIssueAdapter.setAction(action, null);
			mPullToRefreshListView.scrollHeaderAndRefresh();
			mPullToRefreshListView.onRefreshComplete();
			isFirstTime = false;
			issue_logImg.setVisibility(View.VISIBLE);
			isHaveHomeButton = true;
			isHaveAddButton = false;
			break;
		case 4:
			mMenu.getItem(0).setVisible(false);
			mMenu.getItem(1).getSubMenu().getItem(0).setVisible(false);
			mPullToRefreshListView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			action = getString(R.string.action_issue_JurisdictionsCompletedIssueslist);
			mIssueAdapter.setAction(action, null);
			mPullToRefreshListView.scrollHeaderAndRefresh();
			mPullToRefreshListView.onRefreshComplete();
			isFirstTime = false;
			issue_logImg.setVisibility(View.VISIBLE);
			isHaveHomeButton = true;
			isHaveAddButton = false;
			break;

		}
		// Returns false for every position, so the selection is reported as not handled.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked position indexes mIssueAdapter's data directly. The ID is turned into text
		// by concatenation, so a null ID would be sent as the text null.
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("issueId",
				""
						+ ((Issue) mIssueAdapter.getDatas().get(position))
								.getIssueId());
		// Requests the issue details from action_issue_info while a progress dialog is shown; the
		// reply arrives in onReceive or onFail.
		HttpFactory
				.getDialogInstance(getActivity())
				.execRequestShowProgress(
						new HttpSender(getActivity(), HttpFactory
								.getInstance().getHttpClient(), getActivity()
								.getString(R.string.action_issue_info),
								HttpUtils.constructParameter(parms), null,
								false, true, new HttpCallback() {
									@Override
									public void onReceive(String result,
											int... httpFlagCode) {
										FragmentManager fm = getActivity()
												.getSupportFragmentManager();
										FragmentTransaction ft = fm
												.beginTransaction();
										// Dates in the response are parsed with the pattern
										// yyyy-MM-dd.
										Gson gson = new GsonBuilder()
												.setDateFormat("yyyy-MM-dd")
												.create();
										List<IssueLogNew> issueDealLogs = new ArrayList<IssueLogNew>();
										try {
											isFirstTime = false;
											IssueCheck issueCheck = gson
													.fromJson(result,
															IssueCheck.class);
											// The logs from the response are also passed
											// separately under issueDealLogs, cast to Serializable
											// for the bundle.
											issueDealLogs = issueCheck
													.getIssueLogs();

											IssueEditFragment issueEditFragment = new IssueEditFragment();
											Bundle bundle = new Bundle();
											bundle.putSerializable(
													"issueCheck", issueCheck);
											bundle.putSerializable("action",
													Action.View);
											bundle.putSerializable(
													"issueDealLogs",
													(Serializable) issueDealLogs);
											// Uses the action held by the adapter to decide which
											// list the row came from.
											String mAction = mIssueAdapter
													.getAction();

											boolean isShowButton = !(getActivity()
													.getString(
															R.string.action_issue_donelist)
													.equals(mAction)
													|| getActivity()
															.getString(
																	R.string.action_issue_Completedlist)
															.equals(mAction) || getActivity()
													.getString(
															R.string.action_issue_JurisdictionsCompletedIssueslist)
													.equals(mAction));

											bundle.putBoolean(
													"isShowHandleBtn",
													isShowButton);
											issueEditFragment
													.setArguments(bundle);
											// Replaces the content frame and adds the change to
											// the back stack, so Back returns to this list and
											// onResume runs again with a fresh adapter.
											ft.replace(R.id.content_frame,
													issueEditFragment);
											ft.addToBackStack(null);
											ft.commit();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFail(String result,
											int... httpFlagCode) {
										// Shows the failure text as a tip and leaves the list
										// unchanged.
										Utils.showTip(result, false);
									}
								}, 0));
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		// Add opens IssueEditFragment in Add mode, draft opens MyIssueDraftFragment, and search
		// opens the query dialog; both navigations go on the back stack.
		switch (item.getItemId()) {
		case R.id.issue_menu_add:
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			IssueEditFragment issueEditFragment = new IssueEditFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("action", Action.Add);

			issueEditFragment.setArguments(bundle);
			ft.replace(R.id.content_frame, issueEditFragment);
			ft.addToBackStack(null);
			ft.commit();
			break;
		case R.id.issue_menu_draft:
			FragmentManager fragmentManager = getActivity()
					.getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			transaction.replace(R.id.content_frame, new MyIssueDraftFragment());
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		case R.id.issue_menu_search:
			showSearchDialog();
			break;
		}

		// Returns the superclass result whichever item matched.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The inflated menu is kept in mMenu so that onNavigationItemSelected can change item
		// visibility later.
		inflater.inflate(R.menu.fragment_issue_list_todo, menu);
		mMenu = menu;
		// Saved visibility is applied only if onPause has stored it since the last onDetach. Once
		// the key exists, the default of true is never used.
		if (mSharedPreferences != null
				&& mSharedPreferences.contains("isHaveAddButton")
				&& mMenu != null) {
			mMenu.getItem(0)
					.setVisible(mSharedPreferences
							.getBoolean("isHaveAddButton", true));
			mMenu.getItem(1)
					.getSubMenu()
					.getItem(0)
					.setVisible(
							mSharedPreferences.getBoolean("isHaveAddButton",
									true));

		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * 事件查询对话框
	 * */
	public void showSearchDialog() {
		final LayoutInflater inflater = LayoutInflater.from(getActivity());
		// One date picker serves both date fields. The tapped field is passed as the caller,
		// receives the picked date, and is emptied if the picker is cancelled.
		mDatePickerWidget = new DatePickerWidget(getActivity()) {
			public void onDatePicked(String date, View caller) {
				super.onDatePicked(date, caller);
				((EditText) caller).setText(date);
			}

			@Override
			public void onCanceled(View caller) {
				super.onCanceled(caller);
				((EditText) caller).setText("");
			}
		};
		final View view = inflater.inflate(R.layout.dialog_layout_issuesearch,
				null);
		final InputView issueName = (InputView) view
				.findViewById(R.id.dialog_issuename);
		final InputView occurLocation = (InputView) view
				.findViewById(R.id.issue_position);
		final InputView occurDate = (InputView) view
				.findViewById(R.id.dialog_issuetime);
		final InputView serialNumber = (InputView) view
				.findViewById(R.id.issue_serialNumber);
		final InputView endTime = (InputView) view
				.findViewById(R.id.dialog_issue_endtime);
		final Button ok = (Button) view.findViewById(R.id.ok);
		Button cancel = (Button) view.findViewById(R.id.cancel);
		// The builder is final so that the button listeners can dismiss it.
		final BaseDialog.Builder dialog = new BaseDialog.Builder(getActivity()).addCloseIcon()
				.setDialogContentView(view).setTitle("查询");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				HashMap<String, String> parameters = new HashMap<String, String>();
				// 组织机构ID
				parameters.put("orgId", ""
						+ CommonVariable.CURRENTORGLIST.getCurrentOrg()
								.getId());
				// 事件主题
				if (!issueName.getText().toString().trim().equals("")) {
					parameters.put("searchIssueVo.subject", issueName
							.getText().toString());
				}
				// 事发地点

				if (!occurLocation.getText().toString().trim().equals("")) {
					parameters
							.put("searchIssueVo.occurLocation", occurLocation
									.getText().toString());
				}
				// 发生时间开始
				if (!occurDate.getText().toString().trim().equals("")) {
					parameters.put("searchIssueVo.occurFrom", occurDate
							.getText().toString());
				}

				// 发生时间结束
				if (!endTime.getText().toString().trim().equals("")) {
					parameters.put("searchIssueVo.occurEnd", endTime.getText()
							.toString());
				}
				if (!serialNumber.getText().toString().trim().equals("")) {
					parameters.put("searchIssueVo.serialNumber", serialNumber
							.getText().toString());
				}
				// The search keeps the current list action and replaces its parameters with these.
				// mHashMap is not changed, so the next resume goes back to mHashMap's parameters.
				mIssueAdapter.setAction(action, parameters);
				mPullToRefreshListView.scrollHeaderAndRefresh();
				mPullToRefreshListView.onRefreshComplete();
				if (dialog != null) {
					dialog.dismiss();
				}

			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (dialog != null) {
					dialog.dismiss();
				}

			}
		});
		dialog.show();
		// The date listeners are attached after show(); tapping either date field opens the picker
		// with that field as the caller.
		occurDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDatePickerWidget.setPickerCaller(v).showDatePicker();
			}
		});
		endTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDatePickerWidget.setPickerCaller(v).showDatePicker();
			}
		});
	}

	@Override
	public void onRefresh() {
		// Reloads the list with the same scroll-to-header call that the list switches use.
		mPullToRefreshListView.scrollHeaderAndRefresh();
	}

	private class ViewMenuClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			actionBarActivity.getSupportFragmentManager().beginTransaction();
			switch (v.getId()) {
			// The add button opens IssueEditFragment in Add mode, the same as the add menu item.
			case R.id.moodlog_addId:
				FragmentManager fragmentManager = getActivity()
						.getSupportFragmentManager();
				FragmentTransaction transaction = fragmentManager
						.beginTransaction();
				IssueEditFragment issueEditFragment = new IssueEditFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("action", Action.Add);

				issueEditFragment.setArguments(bundle);
				transaction.replace(R.id.content_frame, issueEditFragment);
				transaction.addToBackStack(null);
				transaction.commit();

				break;
			case R.id.moodlog_icon:
				// The back icon, shown only for the jurisdiction lists, pops the back stack.
				getActivity().getSupportFragmentManager().popBackStack();
				break;
			case R.id.moodlog_searchId:
				showSearchDialog();
				break;
			}

		}
	}

	private class MyAdapter extends ArrayAdapter<String> {
		private List<String> mDatas = new ArrayList<String>();

		/**
		 * The rows come from the objects array passed to the superclass, which is the issue_type
		 * or issue_type1 resource chosen in onCreateView.
		 */
		public MyAdapter(Context context, int resource,
				int textViewResourceId, String[] objects) {
			super(context, resource, textViewResourceId, objects);
			mDatas.add("待办事件");
			mDatas.add("已办事件");
			mDatas.add("已办结事件");
			mDatas.add("待办事件");
			mDatas.add("已办结事件");
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {

			return super.getDropDownView(position, convertView, parent);
		}

	}

	@Override
	public void onEditClickListener(final String issueId) {
		// Sends the same detail request as onItemClick, but uses the ID the adapter supplies. It
		// opens the editor in Edit mode, without logs or the handle-button flag.
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("issueId", "" + issueId);
		HttpFactory
				.getDialogInstance(getActivity())
				.execRequestShowProgress(
						new HttpSender(getActivity(), HttpFactory
								.getInstance().getHttpClient(), getActivity()
								.getString(R.string.action_issue_info),
								HttpUtils.constructParameter(parms), null,
								false, true, new HttpCallback() {
									@Override
									public void onReceive(String result,
											int... httpFlagCode) {
										FragmentManager fm = getActivity()
												.getSupportFragmentManager();
										FragmentTransaction ft = fm
												.beginTransaction();
										Gson gson = new GsonBuilder()
												.setDateFormat("yyyy-MM-dd")
												.create();

										try {
											// Setting isFirstTime to false means a later spinner
											// selection of position 0 reloads the list.
											isFirstTime = false;
											IssueCheck issueCheck = gson
													.fromJson(result,
															IssueCheck.class);
											// 跳转事件编辑
											IssueEditFragment issueEditFragment = new IssueEditFragment();
											Bundle bundle = new Bundle();
											bundle.putSerializable(
													"issueCheck", issueCheck);
											bundle.putSerializable("action",
													Action.Edit);
											issueEditFragment
													.setArguments(bundle);
											ft.replace(R.id.content_frame,
													issueEditFragment);
											ft.addToBackStack(null);
											ft.commit();
										} catch (Exception e) {
											// Parsing or navigation errors are only printed, and
											// the user stays on the list.
											e.printStackTrace();
										}
									}

									@Override
									public void onFail(String result,
											int... httpFlagCode) {
										Utils.showTip(result, false);
									}
								}, 0));
	}

	@Override
	public void onHandleClickListener(String issueId) {
	}

}
