/*
 * Shows a pull-to-refresh list of service records whose scope comes from the action bar's
 * drop-down, from the search dialog, or from the default "sameGrade" level. Every path that
 * changes the scope clears the shared params map, fills it with serviceRecordVo.displayLevel (and
 * sometimes serviceObjects), passes it with the list action to the adapter, and then reloads. Row
 * callbacks from the adapter open an edit or mood-log fragment in content_frame on the back stack;
 * the edit path first fetches the record from the server. onAttach must run before onCreate and
 * onCreateView because both use the cached action bar, and onCreate creates params before
 * onCreateView fills it.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.content.Context;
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.adapter.ServiceRecordAdapter;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.bean.ServiceRecord;
import com.aldelin.sgcp.bean.moodlog.PeopleLog;
import com.aldelin.sgcp.bean.moodlog.ServiceRecordVo;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.dialog.BaseDialog;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshBase;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Serves as the navigation listener for the action-bar drop-down and also as the adapter's
 * listener for delete, edit and add-to-mood-log events on rows.
 */
public class ServiceRecordFragment extends Fragment implements ActionBar.OnNavigationListener,
		ServiceRecordAdapter.OnDeleteFinishListener {
	private View mContentView;
	private ActionBar mActionBar;
	/**
	 * Holds the list request action, resolved from resources in onCreateView; it is empty until
	 * then.
	 */
	private String action = "";
	private PullToRefreshListView mPullToRefreshListView;
	private ServiceRecordAdapter mServiceRecordAdapter;
	/**
	 * The one map reused for every list request, cleared and refilled before each setAction, so no
	 * key outlives the query that set it; for example, a search name is dropped on the next
	 * pull-to-refresh.
	 */
	private HashMap<String, String> params;
	/**
	 * Captured in onCreateOptionsMenu so the navigation handler can show or hide the first menu
	 * item.
	 */
	private Menu mMenu;
	/**
	 * Current scope. Navigation items change it; the search dialog does not.
	 */
	private String mDisplayLevel = "sameGrade";
	/**
	 * While true, selecting navigation item 0 does not reload. It is cleared once item 1 or 2 is
	 * picked or an edit record arrives, and after that choosing item 0 reloads with sameGrade.
	 */
	private boolean isFirstTime = true;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// super.onAttach has run, so getActivity() is the attached activity; the cached action bar
		// is used by every later callback.
		AppCompatActivity ba = (AppCompatActivity) getActivity();
		mActionBar = ba.getSupportActionBar();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyAdapter ama = null;
		// An org level with internal id 0 gets the title1 entries and any other level gets the
		// plain titles. Positions in either array map to the cases in onNavigationItemSelected.
		if (CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgLevel().getInternalId() == 0) {
			ama = new MyAdapter(
					getActivity(),
					android.R.layout.simple_list_item_1,
					android.R.id.text1,
					getActivity().getResources().getStringArray(R.array.service_record_title1));
		} else {
			ama = new MyAdapter(
					getActivity(),
					android.R.layout.simple_list_item_1,
					android.R.id.text1,
					getActivity().getResources().getStringArray(R.array.service_record_title));
		}
		// Puts the entries into the action-bar drop-down with this fragment as the selection
		// listener.
		mActionBar.setListNavigationCallbacks(ama, this);
		params = new HashMap<String, String>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragment_service_record, null);
		mPullToRefreshListView = (PullToRefreshListView) mContentView
				.findViewById(R.id.service_record_list);
		action = getString(R.string.action_service_record_list);
		mServiceRecordAdapter = new ServiceRecordAdapter(mPullToRefreshListView.getRefreshableView());
		// Seeds the request with the current scope before the adapter is bound, so a recreated
		// view keeps the last navigation scope.
		params.clear();
		params.put("serviceRecordVo.displayLevel", mDisplayLevel);
		mServiceRecordAdapter.setAction(action, params);
		mPullToRefreshListView.getRefreshableView().setAdapter(mServiceRecordAdapter);
		// A pull rebuilds params from mDisplayLevel alone, which drops any search filter, then
		// resets the adapter and reloads; onRefreshComplete is called right after the reload
		// starts.
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh(boolean fromStart) {
				params.clear();
				params.put("serviceRecordVo.displayLevel", mDisplayLevel);
				mServiceRecordAdapter.setAction(action, params);
				mServiceRecordAdapter.resetAdapterAndRefresh();
				mPullToRefreshListView.onRefreshComplete();
			}
		});
		mServiceRecordAdapter.setOnDeleteFinishListener(this);
		// With this mask, home is shown and the title is hidden.
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME,
				ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
		// A mood-log editor opened from a row leaves its custom action-bar view behind.
		mActionBar.setDisplayShowCustomEnabled(false);
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		// Without this call, onCreateOptionsMenu would not run, mMenu would stay null, and the add
		// and search items would not appear.
		setHasOptionsMenu(true);
		return mContentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new toggle is built and registered on each resume. When the drawer closes, it
		// refreshes the list and rebuilds the drop-down from the current org level so the titles
		// match it.
		ActionBarDrawerToggle mToggle = new ActionBarDrawerToggle(getActivity(),
				((GridActivity) getActivity()).getContentLayout(), null, R.string.pass,
				R.string.cancel) {
			@Override
			public void onDrawerOpened(View drawerView) {
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				mPullToRefreshListView.scrollHeaderAndRefresh();
				MyAdapter ama = null;
				if (CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgLevel().getInternalId() == 0) {
					ama = new MyAdapter(
							getActivity(),
							android.R.layout.simple_list_item_1,
							android.R.id.text1,
							getActivity().getResources().getStringArray(
									R.array.service_record_title1));
				} else {
					ama = new MyAdapter(
							getActivity(),
							android.R.layout.simple_list_item_1,
							android.R.id.text1,
							getActivity().getResources().getStringArray(
									R.array.service_record_title));
				}
				// Only this rebuilt adapter sets the custom drop-down row layout; the one from
				// onCreate keeps the default.
				ama.setDropDownViewResource(R.layout.spinner_dropdown_item);
				mActionBar.setListNavigationCallbacks(ama, ServiceRecordFragment.this);
			}
		};
		((GridActivity) getActivity()).setDrawerListener(mToggle);
	}

	/**
	 * A plain ArrayAdapter of titles; getDropDownView only delegates to the superclass.
	 */
	private class MyAdapter extends ArrayAdapter<String> {
		public MyAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
			super(context, resource, textViewResourceId, objects);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return super.getDropDownView(position, convertView, parent);
		}
	}

	/** 导航 **/
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// Position 0 is sameGrade, 1 is directJurisdiction and 2 is allJurisdiction. For example,
		// picking 1 sets params to {displayLevel=directJurisdiction}, scrolls to the header and
		// reloads, hides the first menu item and clears isFirstTime. The first menu item is
		// visible only at position 0.
		switch (itemPosition) {
		case 0:
			if (!isFirstTime) {
				mDisplayLevel = "sameGrade";
				params.clear();
				params.put("serviceRecordVo.displayLevel", mDisplayLevel);
				mServiceRecordAdapter.setAction(action, params);
				mPullToRefreshListView.scrollHeaderAndRefresh();
				mPullToRefreshListView.onRefreshComplete();
			}
			mMenu.getItem(0).setVisible(true);
			break;
		case 1:
			mDisplayLevel = "directJurisdiction";
			params.clear();
			params.put("serviceRecordVo.displayLevel", mDisplayLevel);
			mServiceRecordAdapter.setAction(action, params);
			mPullToRefreshListView.scrollHeaderAndRefresh();
			mPullToRefreshListView.onRefreshComplete();
			isFirstTime = false;
			mMenu.getItem(0).setVisible(false);
			break;
		case 2:
			mDisplayLevel = "allJurisdiction";
			params.clear();
			params.put("serviceRecordVo.displayLevel", mDisplayLevel);
			mServiceRecordAdapter.setAction(action, params);
			mPullToRefreshListView.scrollHeaderAndRefresh();
			mPullToRefreshListView.onRefreshComplete();
			isFirstTime = false;
			mMenu.getItem(0).setVisible(false);
			break;
		}
		return false;
	}

	@Override
	public void onDeleteFinish() {
		mPullToRefreshListView.scrollHeaderAndRefresh();
		mPullToRefreshListView.onRefreshComplete();
	}

	@Override
	public void onEditClickListener(String id) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("serviceRecord.id", id + "");
		HttpFactory.getDialogInstance(getActivity()).execRequestShowProgress(
				new HttpSender(getActivity(), HttpFactory.getInstance().getHttpClient(),
						getActivity().getString(R.string.action_service_record_before_update),
						HttpUtils.constructParameter(map), null, false, true, new HttpCallback() {

							@Override
							public void onReceive(String response, int... resultCode) {
								FragmentTransaction transaction = getActivity()
										.getSupportFragmentManager().beginTransaction();
								// Dates in the response are parsed as yyyy-MM-dd.
								Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
								try {
									// Clearing the flag here means that, back on this list,
									// selecting item 0 reloads.
									isFirstTime = false;
									ServiceRecordVo serviceRecord = gson.fromJson(response,
											ServiceRecordVo.class);
									ServiceRecordEditFragment fragment = new ServiceRecordEditFragment();
									Bundle bundle = new Bundle();
									bundle.putSerializable("serviceRecord", serviceRecord);
									bundle.putSerializable("action", Action.Edit);
									fragment.setArguments(bundle);
									transaction.replace(R.id.content_frame, fragment);
									transaction.addToBackStack(null);
									transaction.commit();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFail(String errMsg, int... errCode) {
								Utils.showTip(errMsg, false);
							}
						}, 0));
	}

	@Override
	public void onAddToMoodLogListener(ServiceRecord serviceRecord) {
		String action = getActivity().getString(R.string.action_service_record_add_to_mood_log);
		String serviceRecordId = serviceRecord.getId();
		PeopleLog tempPeopleLog = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		tempPeopleLog = new PeopleLog();
		tempPeopleLog.setOrganization(serviceRecord.getOrganization());
		tempPeopleLog.setBelonger(serviceRecord.getServiceMembers());
		Date date = null;
		try {
			// SimpleDateFormat parses a leading yyyy-MM-dd and ignores any trailing text; input
			// that does not start with that pattern is only printed, which leaves publishDate
			// null.
			date = sdf.parse(serviceRecord.getOccurDate());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		tempPeopleLog.setPublishDate(date);
		tempPeopleLog.setAddress(serviceRecord.getOccurPlace());
		tempPeopleLog.setContents(serviceRecord.getServiceContent());
		FragmentTransaction transaction = getActivity().getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.content_frame, new MoodLogEditFragment(action, tempPeopleLog,
				R.string.service_record_add_mood_log, serviceRecordId + ""));
		transaction.addToBackStack(null);
		transaction.commit();
	}

	/*********************************************
	 * ActionBar
	 */

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Kept for onNavigationItemSelected, which toggles item 0.
		mMenu = menu;
		inflater.inflate(R.menu.fragment_service_record_list_action, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Add opens the edit fragment in Add mode with no record, and search opens the dialog; the
		// return value always comes from the superclass.
		switch (item.getItemId()) {
		case R.id.service_record_menu_add:
			FragmentTransaction transaction = getActivity().getSupportFragmentManager()
					.beginTransaction();
			ServiceRecordEditFragment fragment = new ServiceRecordEditFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("action", Action.Add);
			fragment.setArguments(bundle);
			transaction.replace(R.id.content_frame, fragment);
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		case R.id.service_record_menu_search:
			showSearchDialog();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The scope field is filled from a picker of three labels. On OK, each label is matched
	 * literally to a level, and an empty or other value keeps mDisplayLevel. The chosen level is
	 * not stored back, so the next pull-to-refresh returns to mDisplayLevel.
	 */
	private void showSearchDialog() {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_servicerecord_search,
				null);
		final InputView scope = (InputView) view.findViewById(R.id.record_scope);
		final InputView name = (InputView) view.findViewById(R.id.record_name);
		final Button ok = (Button) view.findViewById(R.id.ok);
		final Button cancel = (Button) view.findViewById(R.id.cancel);
		// These labels must stay identical to the strings compared in the OK handler.
		final String[] options = new String[] { "直属下辖", "本级", "全部" };
		scope.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new BaseDialog.Builder(getActivity())
						.setTitle(getString(R.string.please_selecter))
						.addCloseIcon()
						.setItems(options, new BaseDialog.Builder.OnDialogItemClickListener() {
							@Override
							public boolean onDialogItemClick(AdapterView<?> parent, View view,
									int position, boolean longClick) {
								scope.getEditText().setText(options[position]);
								return false;
							}
						}).show();
			}
		});

		final BaseDialog.Builder dialog = new BaseDialog.Builder(getActivity()).addCloseIcon()
				.setDialogContentView(view).setTitle("查询");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != dialog) {
					dialog.dismiss();
				}
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				String level = mDisplayLevel;
				if (scope.getContent().equals("直属下辖")) {
					level = "directJurisdiction";
				} else if (scope.getContent().equals("本级")) {
					level = "sameGrade";
				} else if (scope.getContent().equals("全部")) {
					level = "allJurisdiction";
				}
				params.clear();
				params.put("serviceRecordVo.displayLevel", level);
				// Only a non-blank name adds the serviceObjects filter; the blank check uses the
				// trimmed text, but the untrimmed text is sent.
				if (!name.getText().trim().equals("")) {
					params.put("serviceRecordVo.serviceObjects", name.getText());
				}
				mServiceRecordAdapter.setAction(action, params);
				// Resetting the adapter makes the reload start from an empty list under the new
				// params.
				mServiceRecordAdapter.resetAdapterAndRefresh();
				mPullToRefreshListView.onRefreshComplete();
			}
		});
		dialog.show();
	}
}
