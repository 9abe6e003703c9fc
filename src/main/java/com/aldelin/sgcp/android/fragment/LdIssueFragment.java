/*
 * Shows a pull-to-refresh list of issues and picks the server action string for that list from the
 * "issueType" argument, a spinner in the action bar, or the navigation callback. onAttach saves
 * the current organization list and reads the arguments. onCreateView chooses the starting action
 * and builds the action bar. onResume builds a fresh IssueAdapter from the action field and
 * mHashMap and attaches it to the list. Row taps and adapter callbacks fetch the issue's details
 * and open the view, edit, accept or handle screens. The add and home flags are written to
 * SharedPreferences on pause, read when the options menu is built, and cleared on detach.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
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
import com.aldelin.sgcp.bean.issue.GetIssueHandleData;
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

/**
 * 主页面 事件登记list
 */
public class LdIssueFragment extends BaseFragment implements
													ActionBar.OnNavigationListener,
													AdapterView.OnItemClickListener,
													IssueAdapter.OnIssueClickListener {

	/**
	 * Main list of the screen; each view switch in this class makes it visible and hides listView.
	 */
	private PullToRefreshListView mPullToRefreshListView;

	private View mContentView;

	private Menu mMenu;

	/**
	 * Second list from the same layout; each branch shown here sets it GONE.
	 */
	private ListView listView;
	private ImageButton addImgBut;
	private ImageButton moreImgBut;
	private ImageView issue_logImg;
	/**
	 * onCreateView creates this adapter, then onResume replaces it with a new one that it attaches
	 * to the list. Actions set during onCreateView, such as through
	 * underJurisdictionEventCompleted, still take effect because onResume passes the current
	 * action field to the new adapter.
	 */
	private IssueAdapter mIssueAdapter;
	/**
	 * Server action string that decides which issue list the adapter loads. It stays "" only if
	 * issueType names no known type and operateType is not "issue_through". The search dialog
	 * reuses it so a search filters whichever list is showing.
	 */
	private String action = "";
	private TextView actionBarTitle;
	/**
	 * Saved in onPause. onCreateOptionsMenu reads only isHaveAddButton back.
	 */
	private boolean isHaveHomeButton = false;
	private boolean isHaveAddButton = true;
	/**
	 * Values of the "issueType" argument that onCreateView compares against.
	 */
	private static final String ISSUE_TODO = "todo";
	private static final String ISSUE_DONE = "done";
	private static final String ISSUE_FINISH = "finish";
	private static final String ISSUE_EXAM = "exam";
	/**
	 * Public, so other classes can place it in the "issueType" argument to open the
	 * completed-under-jurisdiction list directly.
	 */
	public static final String ISSUE_JURISDICTION_FINISH = "issue_jurisdiction_finish";
	/**
	 * These four fields start as "" and are filled from the arguments in onAttach. operateType
	 * becomes null when the bundle lacks that key, which is why later checks test for null.
	 */
	private String issueType = "";
	private String choiceDate = "";
	private String throughType = "";
	private String operateType = "";
	private DatePickerWidget mDatePickerWidget;
	private MyAdapter adapter;
	/**
	 * Private preferences file "issue_fragment_state", opened in onCreate.
	 */
	private SharedPreferences mSharedPreferences;
	/**
	 * Extra request parameters sent with the action in onResume. Only the issue_through branch
	 * fills them; every later setAction in this class passes null or the search parameters
	 * instead.
	 */
	private HashMap<String, String> mHashMap;
	private DraftIssueAdapter dia;
	/**
	 * OrganizationList built in onAttach from the child list and current org read from
	 * CommonVariable.CURRENTORGLIST. onResume puts it back when the global current org has
	 * changed.
	 */
	private OrganizationList attachOrg;
	private boolean isFirstTime = true;

	/**
	 * Runs before onCreate and onCreateView, so the org snapshot and argument fields are ready
	 * before the view chooses its action.
	 */
	@Override
	public void onAttach(Activity activity) {
		mHashMap = new HashMap<String, String>();
		attachOrg = new OrganizationList();
		// Captures the organization in effect when this screen was entered, for the restore in
		// onResume.
		attachOrg.setChildOrgList(CommonVariable.CURRENTORGLIST.getChildOrgList());
		attachOrg.setCurrentOrg(CommonVariable.CURRENTORGLIST.getCurrentOrg());

		// The cast throws ClassCastException if the host activity is not a GridActivity.
		actionBarActivity = (GridActivity) activity;
		Bundle mBundle = this.getArguments();
		if (mBundle != null) {
			// choiceDate and throughType are read only for the "issue_through" operation;
			// otherwise they keep "".
			operateType = mBundle.getString("operateType");
			if (operateType != null && !operateType.equals("")
					&& operateType.equals("issue_through")) {
				// The null checks keep the "" defaults when a key is absent from the bundle.
				if (mBundle.getString("choiceDate") != null) {
					choiceDate = mBundle.getString("choiceDate");
				}
				if (mBundle.getString("throughType") != null) {
					throughType = mBundle.getString("throughType");
				}
			}
			if (mBundle.getString("issueType") != null) {
				issueType = mBundle.getString("issueType");
			}
		}
		// super.onAttach runs after the fields are filled.
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call onCreateOptionsMenu and onOptionsItemSelected are not invoked for this
		// fragment.
		setHasOptionsMenu(true);
		mSharedPreferences = getActivity().getSharedPreferences("issue_fragment_state",
				Context.MODE_PRIVATE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout params come from the fragment container.
		mContentView = inflater.inflate(R.layout.fragment_issue, null);
		// initView must run first: initListener and every branch below use mPullToRefreshListView
		// and listView.
		initView();
		initListener();
		// An org level internal id of 0 selects the issue_type1 array for the spinner rows; any
		// other level uses issue_type.
		if (CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgLevel().getInternalId() == 0) {
			adapter = new MyAdapter(getActivity(), android.R.layout.simple_list_item_1,
					android.R.id.text1, getActivity().getResources()
											.getStringArray(R.array.issue_type1));
		} else {
			adapter = new MyAdapter(getActivity(), android.R.layout.simple_list_item_1,
					android.R.id.text1, getActivity().getResources()
											.getStringArray(R.array.issue_type));
		}

		// The add, search and org-icon views all get their own ViewMenuClickListener, which
		// dispatches on the clicked view's id.
		View actionBar = setActionBarLayout(R.layout.ld_activity_moodlog_actionbar);
		actionBarTitle = (TextView) actionBar.findViewById(R.id.moodlog_title);
		actionBarTitle.setVisibility(View.VISIBLE);
		addImgBut = (ImageButton) actionBar.findViewById(R.id.moodlog_addId);
		moreImgBut = (ImageButton) actionBar.findViewById(R.id.moodlog_searchId);
		addImgBut.setVisibility(View.VISIBLE);
		issue_logImg = (ImageView) actionBar.findViewById(R.id.moodlog_icon);
		issue_logImg.setImageResource(R.drawable.org_normal);
		issue_logImg.setOnClickListener(new ViewMenuClickListener());
		issue_logImg.setVisibility(View.VISIBLE);
		addImgBut.setOnClickListener(new ViewMenuClickListener());
		moreImgBut.setOnClickListener(new ViewMenuClickListener());
		Spinner spinner = (Spinner) actionBar.findViewById(R.id.moodlog_spinner);
		// Built on the inner ListView of the pull-to-refresh wrapper.
		mIssueAdapter = new IssueAdapter(mPullToRefreshListView.getRefreshableView());
		if (issueType != null && !issueType.equals("")) {
			if (issueType.equals(LdIssueFragment.ISSUE_JURISDICTION_FINISH)) {
				// Shares the helper with spinner position 4, which also sets isHaveHomeButton to
				// true.
				underJurisdictionEventCompleted();
			} else if (issueType.equals(ISSUE_TODO)) {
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

			} else {
				// Any other issueType counts only together with the "issue_through" operation.
				// Otherwise nothing here changes and action stays "".
				if (operateType != null && !operateType.equals("")
						&& operateType.equals("issue_through")) {

					addImgBut.setVisibility(View.GONE);
					mPullToRefreshListView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);

					action = getString(R.string.action_issue_static_through_data);
					// These three entries go to the server with the statistics action when
					// onResume attaches the adapter.
					mHashMap.put("dateForMobile", choiceDate);
					mHashMap.put("issueType", issueType);
					mHashMap.put("throughType", throughType);
					actionBarTitle.setText(getString(R.string.static_through_issue));
					isFirstTime = false;
					issue_logImg.setVisibility(View.GONE);
					isHaveHomeButton = false;
					isHaveAddButton = false;

				}
			}
		} else {
			action = getString(R.string.action_issue_list);
			spinner.setVisibility(View.VISIBLE);
			spinner.setAdapter(adapter);
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int position,
						long id) {
					// Positions follow the rows of the spinner's string array. Positions 1 to 4
					// each set a new action, hide the add button, and reload from the top.
					switch (position) {
						case 0:

							// isFirstTime is explained at its declaration.
							if (isFirstTime == false) {
								addImgBut.setVisibility(View.VISIBLE);
								mPullToRefreshListView.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
								action = getString(R.string.action_issue_list);
								// Passing null parameters drops any earlier search filters.
								mIssueAdapter.setAction(action, null);
								mPullToRefreshListView.scrollHeaderAndRefresh();
								mPullToRefreshListView.onRefreshComplete();

							}
							issue_logImg.setVisibility(View.GONE);
							isHaveHomeButton = false;
							isHaveAddButton = true;
							break;
						case 1:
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
						case 2:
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
						case 3:
							addImgBut.setVisibility(View.GONE);
							mPullToRefreshListView.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
							action = getString(R.string.action_issue_JurisdictionsNeedDolist);// under-jurisdiction
							mIssueAdapter.setAction(action, null);
							mPullToRefreshListView.scrollHeaderAndRefresh();
							mPullToRefreshListView.onRefreshComplete();
							isFirstTime = false;
							// Only the under-jurisdiction lists show the org icon, which opens and
							// closes the drawer.
							issue_logImg.setVisibility(View.VISIBLE);
							isHaveHomeButton = false;
							isHaveAddButton = false;

							break;
						case 4:
							// Position 4 is the same state that issueType
							// ISSUE_JURISDICTION_FINISH produces.
							underJurisdictionEventCompleted();
							break;

					}

				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {

				}

			});

		}

		return mContentView;
	}

	private void initListener() {
		// A pull resets the adapter so it reloads from its first page, registers this fragment
		// with it again, and clears the refreshing header.
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh(boolean isHeaderRefreshed) {
				mIssueAdapter.resetAdapterAndRefresh();
				mIssueAdapter.setOnfinish(LdIssueFragment.this);
				mPullToRefreshListView.onRefreshComplete();
			}
		});

		// Row taps on the inner list go to onItemClick.
		mPullToRefreshListView.getRefreshableView().setOnItemClickListener(this);
	}

	private void initView() {
		mPullToRefreshListView = (PullToRefreshListView) mContentView
															.findViewById(R.id.issue_list);
		listView = (ListView) mContentView.findViewById(R.id.listView);
	}

	/**
	 * 下级事件登记完成
	 */
	private void underJurisdictionEventCompleted() {
		// Switches to the completed-under-jurisdiction list. It reloads from the top, shows the
		// org icon, and sets the home flag.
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
	}

	/**
	 * Runs on first show and on each return from a screen opened from this list.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// A handle started from this list returns here: its finish flag must not close the next
		// issue opened.
		IssueHandleFragment.handleFinish = false;
		mPullToRefreshListView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);

		// Ids are compared by value, so the restore runs only when the org itself has changed.
		if (!TextUtils.equals(attachOrg.getCurrentOrg().getId(), CommonVariable.CURRENTORGLIST
																				.getCurrentOrg()
																				.getId())) {
			// The global current org list is set back to the attach-time snapshot, and the
			// activity refreshes to match.
			CommonVariable.CURRENTORGLIST = attachOrg;
			((GridActivity) getActivity()).refresh();
		}

		((GridActivity) getActivity()).setDrawerListener(new ActionBarDrawerToggle(
				getActivity(), ((GridActivity) getActivity()).getContentLayout(), null,
				R.string.pass, R.string.cancel) {
			// Each close of the activity's drawer reloads this list from the top.
			@Override
			public void onDrawerClosed(View drawerView) {
				mPullToRefreshListView.scrollHeaderAndRefresh();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
			}
		});

		// Each resume rebuilds the adapter from the current action and mHashMap, so returning from
		// a detail screen reloads the list. Any search filters passed earlier through setAction
		// are not carried over.
		mIssueAdapter = new IssueAdapter(mPullToRefreshListView.getRefreshableView());
		mIssueAdapter.setAction(action, mHashMap);
		mPullToRefreshListView.getRefreshableView().setAdapter(mIssueAdapter);
		mIssueAdapter.setOnfinish(this);

	}

	/**
	 * commit writes synchronously, so the flags are on disk before the menu is rebuilt.
	 */
	@Override
	public void onPause() {
		super.onPause();
		SharedPreferences.Editor issueFragmentState = mSharedPreferences.edit();
		issueFragmentState.putBoolean("isHaveAddButton", isHaveAddButton);
		issueFragmentState.putBoolean("isHaveHomeButton", isHaveHomeButton);
		issueFragmentState.commit();
	}

	/**
	 * Clearing the file means a later instance starts without saved flags, and onCreateOptionsMenu
	 * leaves the menu as inflated.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		SharedPreferences.Editor issueFragmentState = mSharedPreferences.edit();
		issueFragmentState.clear();
		issueFragmentState.commit();
	}

	/**
	 * Actionbar上的切换
	 */
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// Same five lists as the spinner, but this path also shows or hides menu item 0 and the
		// first submenu entry. mMenu must already be set by onCreateOptionsMenu. Returning false
		// reports the event as not handled.
		switch (itemPosition) {
			case 0:// 待办事件
				// As with the spinner, the first choice of position 0 only updates the flags and
				// does not reload.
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
			case 1:// 已办事件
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
			case 2:// 已办结事件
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
			case 3:// 下级事件登记未完成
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
			case 4:// 下级事件登记完成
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
		return false;
	}

	/**
	 * Looks up the tapped issue by position in the adapter's data and fetches its full record with
	 * action_issue_info. A progress dialog shows while the request runs.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HashMap<String, String> mHashMap = new HashMap<String, String>();
		mHashMap.put("issueId", "" + ((Issue) mIssueAdapter.getDatas().get(position)).getIssueId());
		HttpSender mSender = new HttpSender(getActivity(),
				HttpFactory.getInstance().getHttpClient(), getActivity()
																		.getString(
																				R.string.action_issue_info),
				HttpUtils.constructParameter(mHashMap), null, false, true, new HttpCallback() {

					@Override
					public void onReceive(String result, int... taskIds) {
						// The transaction starts before parsing. If parsing or any later step
						// throws, it is never committed and the screen stays on the list.
						FragmentTransaction action = getActivity()
																	.getSupportFragmentManager()
																	.beginTransaction();
						Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
						try {
							List<IssueLogNew> issueDealLogs = new ArrayList<IssueLogNew>();
							isFirstTime = false;
							// Dates in the reply are parsed with the yyyy-MM-dd pattern. A null
							// result makes getIssueLogs throw, and the catch below handles it.
							IssueCheck entity = gson.fromJson(result, IssueCheck.class);
							issueDealLogs = entity.getIssueLogs();
							LdIssueEditFragment fragment2 = new LdIssueEditFragment();
							Bundle mBundle = new Bundle();
							mBundle.putSerializable("issueCheck", entity);
							mBundle.putSerializable("action", Action.View);
							mBundle.putSerializable("issueDealLogs", (Serializable)(issueDealLogs));
							String actionState = mIssueAdapter.getAction();
							if (getActivity().getString(R.string.action_issue_donelist)
									.equals(actionState)
									|| getActivity()
													.getString(
															R.string.action_issue_Completedlist)
													.equals(actionState)
									|| getActivity()
													.getString(
															R.string.action_issue_JurisdictionsCompletedIssueslist)
													.equals(actionState)) {
								mBundle.putBoolean("isShowHandleBtn", false);
							} else {
								mBundle.putBoolean("isShowHandleBtn", true);
							}

							fragment2.setArguments(mBundle);
							action.replace(R.id.content_frame, fragment2);
							action.addToBackStack(null);
							action.commit();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFail(String result, int... taskIds) {

						// On failure the server's text is shown as a tip and no screen opens.
						Utils.showTip(result, false);
					}
				}, 0);
		HttpFactory.getDialogInstance(getActivity()).execRequestShowProgress(mSender);

	}

	/**
	 * Add opens the editor in Action.Add mode, the same as the action-bar add button; draft opens
	 * the drafts list. Each new screen goes on the back stack, so Back returns here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		FragmentTransaction action = null;
		switch (item.getItemId()) {
			case R.id.issue_menu_add:
				action = getActivity().getSupportFragmentManager().beginTransaction();
				LdIssueEditFragment mLdIssueEditFragment = new LdIssueEditFragment();
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("action", Action.Add);
				mLdIssueEditFragment.setArguments(mBundle);
				action.replace(R.id.content_frame, mLdIssueEditFragment);
				action.addToBackStack(null);
				action.commit();
				break;
			case R.id.issue_menu_search:
				showSearchDialog();
				break;
			case R.id.issue_menu_draft:
				action = getActivity().getSupportFragmentManager().beginTransaction();
				action.replace(R.id.content_frame, new MyIssueDraftFragment());
				action.addToBackStack(null);
				action.commit();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 显示右上角的action bar菜单
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// mMenu is kept for onNavigationItemSelected. Both item 0 and the first submenu entry
		// follow the saved isHaveAddButton, defaulting to true. The check is skipped when nothing
		// has been saved yet.
		inflater.inflate(R.menu.fragment_issue_list_todo, menu);
		mMenu = menu;
		// 如果有sharedPrefrences则执行下列代码
		if (mSharedPreferences != null
				&& mSharedPreferences.contains("isHaveAddButton")) {
			if (mMenu != null) {
				// 根据保存的状态设置添加按钮是否可见
				mMenu.getItem(0).setVisible(
						mSharedPreferences.getBoolean("isHaveAddButton", true));
				mMenu.getItem(1).getSubMenu().getItem(0).setVisible(
						mSharedPreferences.getBoolean("isHaveAddButton", true));
			}
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * dialog查询条件
	 */
	public void showSearchDialog() {
		// Builds a search form whose OK button re-runs the current action with filter parameters.
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// One picker serves both date fields. The view passed to setPickerCaller receives the
		// picked date, and cancelling clears that field.
		mDatePickerWidget = new DatePickerWidget(getActivity()) {
			@Override
			public void onDatePicked(String dateString, View caller) {
				super.onDatePicked(dateString, caller);
				((EditText) caller).setText(dateString);
			}

			@Override
			public void onCanceled(View caller) {
				super.onCanceled(caller);
				((EditText) caller).setText("");
			}
		};
		View viewContent = inflater.inflate(R.layout.dialog_layout_issuesearch, null);
		final InputView issueName = (InputView) viewContent
																.findViewById(R.id.dialog_issuename);
		final InputView occurLocation = (InputView) viewContent
																.findViewById(R.id.issue_position);
		final InputView occurDate = (InputView) viewContent
																.findViewById(R.id.dialog_issuetime);
		final InputView serialNumber = (InputView) viewContent
																	.findViewById(R.id.issue_serialNumber);
		final InputView endTime = (InputView) viewContent
																.findViewById(R.id.dialog_issue_endtime);
		Button okBtn = (Button) viewContent.findViewById(R.id.ok);
		Button cancelBtn = (Button) viewContent.findViewById(R.id.cancel);
		final BaseDialog.Builder dialog = new BaseDialog.Builder(getActivity()).addCloseIcon()
																				.setDialogContentView(
																						viewContent)
																				.setTitle("查询");

		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// orgId is always sent. Each other field is added only when its trimmed text is
				// non-empty, but the untrimmed text is what gets sent. For example, "  fire "
				// passes the check and is sent as "  fire ".
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("orgId", "" + CommonVariable.CURRENTORGLIST.getCurrentOrg().getId());
				if (!issueName.getText().toString().trim().equals("")) {
					params.put("searchIssueVo.subject", issueName.getText().toString());
				}
				if (!occurLocation.getText().toString().trim().equals("")) {
					params.put("searchIssueVo.occurLocation", occurLocation.getText().toString());
				}
				if (!occurDate.getText().toString().trim().equals("")) {
					params.put("searchIssueVo.occurFrom", occurDate.getText().toString());
				}
				if (!endTime.getText().toString().trim().equals("")) {
					params.put("searchIssueVo.occurEnd", endTime.getText().toString());
				}
				if (!serialNumber.getText().toString().trim().equals("")) {
					params.put("searchIssueVo.serialNumber", serialNumber.getText().toString());
				}
				// These parameters replace whatever the adapter held before, including the
				// statistics entries from mHashMap.
				mIssueAdapter.setAction(action, params);
				mPullToRefreshListView.scrollHeaderAndRefresh();
				mPullToRefreshListView.onRefreshComplete();
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}

			}
		});
		dialog.show();

		// The date fields get their listeners after show(); clicks can only happen once the dialog
		// is visible.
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

	/**
	 * Called back from the adapter; it reloads the list through the pull header.
	 */
	@Override
	public void onRefresh() {
		mPullToRefreshListView.scrollHeaderAndRefresh();
	}

	/**
	 * Uses the same info request as a row tap but opens the editor in Action.Edit mode, with no
	 * logs and no isShowHandleBtn flag.
	 */
	@Override
	public void onEditClickListener(String issueId) {
		HashMap<String, String> mHashMap = new HashMap<String, String>();
		mHashMap.put("issueId", "" + issueId);
		HttpSender mSender = new HttpSender(getActivity(),
				HttpFactory.getInstance().getHttpClient(), getActivity()
																		.getString(
																				R.string.action_issue_info),
				HttpUtils.constructParameter(mHashMap), null, false, true, new HttpCallback() {

					@Override
					public void onReceive(String result, int... taskIds) {
						FragmentTransaction action = getActivity()
																	.getSupportFragmentManager()
																	.beginTransaction();
						Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
						try {
							isFirstTime = false;
							IssueCheck entity = gson.fromJson(result, IssueCheck.class);
							LdIssueEditFragment fragment2 = new LdIssueEditFragment();
							Bundle mBundle = new Bundle();
							mBundle.putSerializable("issueCheck", entity);
							mBundle.putSerializable("action", Action.Edit);
							fragment2.setArguments(mBundle);
							action.replace(R.id.content_frame, fragment2);
							action.addToBackStack(null);
							action.commit();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFail(String result, int... taskIds) {

						Utils.showTip(result, false);
					}
				}, 0);
		HttpFactory.getDialogInstance(getActivity()).execRequestShowProgress(mSender);

	}

	/**
	 * Fetches the issue and routes on its deal code. For example, a dealCode of 61 goes to
	 * issueAccept, and any other code goes to issueHandle with the record's keyId.
	 */
	@Override
	public void onHandleClickListener(String issueId) {
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("issueId", issueId);
		HttpSender sender = new HttpSender(getActivity(),
				HttpFactory.getInstance().getHttpClient(),
				getActivity().getString(R.string.action_issue_info),
				HttpUtils.constructParameter(params), null, false, true, new HttpCallback() {

					@Override
					public void onReceive(String result, int... taskIds) {
						Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
						try {
							isFirstTime = false;
							IssueCheck entity = gson.fromJson(result, IssueCheck.class);
							if (entity.getDealCode() == 61) {
								issueAccept(entity);
							} else {
								issueHandle(entity);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFail(String result, int... taskIds) {

						Utils.showTip(result, false);
					}
				}, 0);
		HttpFactory.getDialogInstance(getActivity()).execRequestShowProgress(sender);

	}

	/**
	 * 受理操作
	 * 
	 * @param issueCheck
	 */
	private void issueAccept(final IssueCheck issueCheck) {
		// The accept request sends dealCode "61" and the keyId.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("dealCode", "61");
		params.put("keyId", issueCheck.getKeyId() + "");
		HttpSender sender = new HttpSender(getActivity(),
				HttpFactory.getInstance().getHttpClient(),
				getString(R.string.action_issue_accept), HttpUtils.constructParameter(params), null, false,
				true, new HttpCallback() {

					@Override
					public void onReceive(String result, int... taskIds) {
						GsonBuilder builder = new GsonBuilder().setDateFormat("yyyy-MM-dd");
						Gson gson = builder.create();
						IssueLogNew issueLog = null;
						try {
							// A parse failure leaves issueLog null, so the tip below shows and no
							// dialog opens.
							issueLog = gson.fromJson(result, IssueLogNew.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (issueLog == null) {
							Utils.showTip("受理信息获取失败", false);
							return;
						}
						showAcceptDialog(issueLog, issueCheck);

					}

					@Override
					public void onFail(String result, int... taskIds) {

						Utils.showTip(result, false);
					}
				}, 0);
		HttpFactory.getDialogInstance(getActivity()).execRequestShowProgress(sender);

	}

	/**
	 * 处理二次弹框（填写受理人信息）
	 * 
	 * @param issueLog
	 */
	public void showAcceptDialog(final IssueLogNew issueLog, final IssueCheck issueCheck) {

		// Asks for the accepter's name and mobile, pre-filled from the log returned by the accept
		// request.
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View viewContent = inflater.inflate(R.layout.dialog_layout_accept, null);
		Button okBtn = (Button) viewContent.findViewById(R.id.ok);
		Button cancelBtn = (Button) viewContent.findViewById(R.id.cancel);
		final InputView accepter = (InputView) viewContent.findViewById(R.id.edit_accepter);
		final InputView phone = (InputView) viewContent.findViewById(R.id.edit_phone);
		// Restricts the phone field to numeric input.
		phone.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
		final BaseDialog.Builder builder = new BaseDialog.Builder(getActivity()).addCloseIcon()
																					.setDialogContentView(
																							viewContent)
																					.setTitle(
																							getActivity().getResources()
																															.getString(
																																	R.string.receive));
		accepter.getEditText().setText(issueLog.getDealUserName());
		phone.getEditText().setText(issueLog.getMobile());

		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only an exactly empty field is rejected; whitespace-only input passes.
				if (accepter.getEditText().getText().toString().equals("")) {
					Utils.showTip(getActivity().getResources()
												.getString(R.string.tip_input_receiver), false);

				} else if (phone.getEditText().getText().toString().equals("")) {
					Utils.showTip(getActivity().getResources().getString(
							R.string.tip_input_mobile), false);
				} else {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("keyId", "" + issueCheck.getKeyId());
					params.put("dealCode", "61");
					// getDealOrg() and getIssue() must be non-null here, or the click throws
					// NullPointerException.
					params.put("operation.dealOrg.id", "" + issueLog.getDealOrg().getId());
					params.put("operation.issue.id", "" + issueLog.getIssue().getId());
					params.put("operation.dealUserName", accepter.getEditText().getText()
																						.toString());
					params.put("operation.mobile", phone.getEditText().getText().toString());
					HttpSender sender = new HttpSender(
							getActivity(),
							HttpFactory.getInstance().getHttpClient(),
							getString(R.string.action_issue_handle),
							HttpUtils.constructParameter(params),
							null,
							false,
							true,
							new HttpCallback() {

								@Override
								public void onReceive(String result, int... taskIds) {
									// Only a reply of exactly "true" shows the success tip and
									// closes the dialog. Any other reply leaves it open with no
									// message.
									if (result.equals("true")) {
										Utils.showTip(
												getActivity().getResources()
																			.getString(
																					R.string.tip_receive_success),
												false);
										BaseDialog.Builder.removeDialog(true);
									}

								}

								@Override
								public void onFail(String result, int... taskIds) {

									Utils.showTip(result, false);
								}
							}, 0);
					HttpFactory.getDialogInstance(getActivity()).execRequestShowProgress(sender);
				}

			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss();

			}
		});
		builder.show();
	}

	/**
	 * 处理
	 * 
	 * @param issueCheck
	 */
	private void issueHandle(final IssueCheck issueCheck) {
		// The issue's keyId is sent as issueStepId, and the parsed GetIssueHandleData is passed to
		// IssueHandleFragment. That fragment's static handleFinish is reset in onResume when
		// control returns here.
		Map<String, String> mHashMap = new HashMap<String, String>();
		mHashMap.put("issueStepId", issueCheck.getKeyId());
		HttpSender mSender = new HttpSender(getActivity(),
				HttpFactory.getInstance().getHttpClient(), getActivity().
																		getString(
																				R.string.action_issue_getHandleData),
				HttpUtils.constructParameter(mHashMap), null, false, true, new HttpCallback() {

					@Override
					public void onReceive(String result, int... taskIds) {
						FragmentTransaction action = getActivity()
																	.getSupportFragmentManager()
																	.beginTransaction();
						Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
						try {
							GetIssueHandleData getIssueHandleData = gson.fromJson(result,
									GetIssueHandleData.class);
							IssueHandleFragment fragment2 = new IssueHandleFragment();
							Bundle mBundle = new Bundle();
							mBundle.putSerializable("issueHandleData", getIssueHandleData);
							fragment2.setArguments(mBundle);
							action.replace(R.id.content_frame, fragment2);
							action.addToBackStack(null);
							action.commit();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFail(String result, int... taskIds) {
						Utils.showTip(result, false);
					}
				}, 0);
		HttpFactory.getDialogInstance(getActivity()).execRequestShowProgress(mSender);

	}

	/**
	 * Handles clicks on the custom action-bar views by id. The transaction begun at the start is
	 * replaced before use in the add case and is left unused in the other cases.
	 */
	private class ViewMenuClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			FragmentTransaction action = actionBarActivity.getSupportFragmentManager()
															.beginTransaction();

			switch (v.getId()) {
				case android.R.id.home:
					// Pops the top entry of the activity's back stack.
					getActivity().getSupportFragmentManager().popBackStack();
					break;
				case R.id.moodlog_addId:
					action = getActivity().getSupportFragmentManager()
											.beginTransaction();
					LdIssueEditFragment mLdIssueEditFragment = new LdIssueEditFragment();
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("action", Action.Add);
					mLdIssueEditFragment.setArguments(mBundle);
					action.replace(R.id.content_frame, mLdIssueEditFragment);
					action.addToBackStack(null);
					action.commit();

					break;
				case R.id.moodlog_searchId:
					showSearchDialog();
					break;
				case R.id.moodlog_icon:
					// Toggles the left drawer of the host GridActivity's content layout.
					if (((GridActivity) getActivity()).mContentLayout.isDrawerOpen(Gravity.LEFT)) {
						((GridActivity) getActivity()).mContentLayout
																	.closeDrawer(Gravity.LEFT);
					} else {
						((GridActivity) getActivity()).mContentLayout.openDrawer(Gravity.LEFT);
					}
					break;
			}

		}
	}

	/**
	 * Spinnerdata 适配器
	 */

	private class MyAdapter extends ArrayAdapter<String> {
		private List<String> mDatas = new ArrayList<String>();

		/**
		 * The string array passed to ArrayAdapter supplies the spinner rows. Positions 0 to 4 are
		 * the ones the spinner listener in onCreateView switches on.
		 */
		public MyAdapter(Context context, int resource, int textViewResourceId, String[] datas) {
			super(context, resource, textViewResourceId, datas);
			mDatas.add("待办事件");
			mDatas.add("已办事件");
			mDatas.add("已办结事件");
			mDatas.add("待办事件");
			mDatas.add("已办结事件");
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return super.getDropDownView(position, convertView, parent);
		}

	}

}
