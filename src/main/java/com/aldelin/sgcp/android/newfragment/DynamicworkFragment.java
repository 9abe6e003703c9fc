/*
 * Shows a pull-to-refresh list of job content records for the current organization, in one of two
 * modes chosen by the "moduleType" argument: dynamic work or informatization progress. onAttach
 * reads the arguments and snapshots the shared CommonVariable.CURRENTORGLIST, onCreate picks the
 * list action, onCreateView builds the list and the action bar spinner, and onResume installs a
 * fresh DynamicWorkAdapter with its request parameters. Spinner or navigation choices switch
 * between jobContentLevel 0 and 1 and reload the list. Tapping a row fetches that record from the
 * module's view action and opens DynamicworkDetailFragment. showSearchDialog rebuilds the
 * parameters from a search form.
 */
package com.aldelin.sgcp.android.newfragment;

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
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.android.newadapter.DynamicWorkAdapter;
import com.aldelin.sgcp.bean.JobContent;
import com.aldelin.sgcp.bean.OrganizationList;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DynamicworkFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, ActionBar.OnNavigationListener{

	/**
	 * Expected values of the "moduleType" argument; every mode check in this class compares
	 * moduleType against these two constants.
	 */
	public static final String DYNMAI_WORK = "dynmaic_work";
	public static final String INFO_PROGRESS = "info_progress";
	private PullToRefreshListView mPullToRefreshListView;
	private DynamicWorkAdapter mAdapter;
	private ListView listView;
	private TextView actionBarTitle;
	private ImageButton addImgBut, searchImgBut;
	private ImageView issue_logImg;
	private View mContentView;
	private String title;
	private Menu mMenu;
	private MyAdapter adapter;
	/**
	 * Current list request action; stays empty if moduleType matches neither constant.
	 */
	private String action = "";
	private String moduleType;
	private boolean isHaveHomeButton = false;
	private boolean isHaveAddButton = true;
	private boolean isFirstTime=true;
	/**
	 * Separate holder for the organization that was current when this fragment attached; onResume
	 * puts it back into the shared global if another screen has changed the current organization.
	 */
	private OrganizationList attachOrg;
	private SharedPreferences mSharedPreferences;
	private DatePickerWidget mDatePickerWidget;
	@Override
	public void onAttach(Activity activity) {
		// A new OrganizationList is built, so a later reassignment of
		// CommonVariable.CURRENTORGLIST does not replace this snapshot.
		attachOrg = new OrganizationList();
		attachOrg.setChildOrgList((CommonVariable.CURRENTORGLIST
						.getChildOrgList()));
		attachOrg.setCurrentOrg(CommonVariable.CURRENTORGLIST
				.getCurrentOrg());
		// The host must be a GridActivity, or this cast throws ClassCastException.
		actionBarActivity = (GridActivity) activity;
		// Arguments must be present and hold "moduleType"; a null moduleType would throw in
		// onCreate, which runs after onAttach.
		Bundle bundle = getArguments();
		title = bundle.getString("title");
		moduleType =bundle.getString("moduleType");
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		mPullToRefreshListView.setVisibility(View.VISIBLE);
		// TextUtils.equals tolerates null ids; on a mismatch the attach-time organization becomes
		// current again and the host activity refreshes.
		if(!TextUtils.equals(attachOrg.getCurrentOrg().getId(), CommonVariable.CURRENTORGLIST.getCurrentOrg().getId())){
			CommonVariable.CURRENTORGLIST = attachOrg;
			GridActivity gridActivity =(GridActivity) getActivity();
			gridActivity.refresh();
		}
		((GridActivity)getActivity()).setDrawerListener(new ActionBarDrawerToggle(getActivity(),((GridActivity)getActivity()).getContentLayout(),
				null,R.string.pass,R.string.cancel){
			// Every close of the drawer re-runs the list request.
			@Override
			public void onDrawerClosed(View drawerView) {
				mPullToRefreshListView.scrollHeaderAndRefresh();
			}
			@Override
			public void onDrawerOpened(View drawerView) {
				
			}
		});
		// Default request is the current level (jobContentLevel "0"); the "informatization"
		// moduleType parameter is added only in progress mode.
		HashMap<String, String>params = new HashMap<String, String>();
		if(moduleType.equals(INFO_PROGRESS)){
			params.put("moduleType", "informatization");
		}
		params.put("orgId", CommonVariable.CURRENTORGLIST.getCurrentOrg().getId());
		params.put("jobContentLevel", "0");
		// A new adapter on each resume, so returning from the detail screen reloads the list with
		// the current-level parameters.
		mAdapter = new DynamicWorkAdapter(mPullToRefreshListView.getRefreshableView());
		mAdapter.setAction(action, params);
		mPullToRefreshListView.getRefreshableView().setAdapter(mAdapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after onAttach, so moduleType is already set here.
		if(moduleType.equals(INFO_PROGRESS)){
			action = getString(R.string.action_get_inforprogress_list);
		}else if(moduleType.equals(DYNMAI_WORK)){
			action = getString(R.string.action_get_dynamicwork_list);
		}
		// Needed for onCreateOptionsMenu and onOptionsItemSelected to be called.
		setHasOptionsMenu(true);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragment_dynamicwork, null);
		mPullToRefreshListView = (PullToRefreshListView) mContentView
				.findViewById(R.id.dynamicwork_list);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh(boolean fromHeader) {
						// Pulling the list resets the adapter and refetches with whatever action
						// and parameters it holds.
						mAdapter.resetAdapterAndRefresh();
						mPullToRefreshListView.onRefreshComplete();
					}
				});
		mPullToRefreshListView.getRefreshableView().setOnItemClickListener(this);
		String[] names ;
		// Organizations whose level has internal id 0 get the "type1" spinner labels; every other
		// level gets the other arrays.
		if(CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgLevel().getInternalId()==0){
			if(moduleType.equals(DYNMAI_WORK)){
				names = getActivity().getResources().getStringArray(R.array.dynamicwork_type1);
			}else{
				names = getActivity().getResources().getStringArray(R.array.infoprogress_type1);
			}
		}else{
			if(moduleType.equals(DYNMAI_WORK)){
				names = getActivity().getResources().getStringArray(R.array.dynamicwork_type);
			}else{
				names = getActivity().getResources().getStringArray(R.array.infoprogress_type);
			}
		}
		adapter = new MyAdapter(getActivity(),
				android.R.layout.simple_list_item_1, android.R.id.text1,names);
		// Custom action bar: the title and both image buttons are hidden, and only the drawer icon
		// and the level spinner stay visible.
		View actionBarDynamicworkView = setActionBarLayout(R.layout.activity_moodlog_actionbar);
		actionBarTitle = (TextView) actionBarDynamicworkView.findViewById(R.id.moodlog_title);
		actionBarTitle.setVisibility(View.GONE);
		addImgBut = (ImageButton) actionBarDynamicworkView.findViewById(R.id.moodlog_addId);
		searchImgBut= (ImageButton) actionBarDynamicworkView.findViewById(R.id.moodlog_searchId);
		searchImgBut.setVisibility(View.GONE);
		addImgBut.setVisibility(View.GONE);
		issue_logImg = (ImageView) actionBarDynamicworkView.findViewById(R.id.moodlog_icon);
		issue_logImg.setImageResource(R.drawable.org_normal);
		// The icon opens or closes the host's left drawer.
		issue_logImg.setOnClickListener(new ViewMenuClickListener());
		issue_logImg.setVisibility(View.VISIBLE);
		Spinner sp = (Spinner) actionBarDynamicworkView.findViewById(R.id.moodlog_spinner);
		sp.setVisibility(View.VISIBLE);
		// Gives the spinner handler an adapter before onResume runs; onResume then replaces it,
		// and the handlers read the field at call time, so they use the newer one.
		mAdapter = new DynamicWorkAdapter(
				mPullToRefreshListView.getRefreshableView());
		mPullToRefreshListView.getRefreshableView().setOnItemClickListener(this);
		sp.setAdapter(adapter);
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 asks for the current level and position 1 for subordinate levels;
				// other positions do nothing. For example, in progress mode position 1 sends
				// orgId, jobContentLevel=1 and moduleType=informatization.
				switch (position) {
				case 0:{
					HashMap<String, String>params = new HashMap<String, String>();
					params.put("orgId", CommonVariable.CURRENTORGLIST.getCurrentOrg().getId());
					params.put("jobContentLevel", "0");
					if(moduleType.equals(INFO_PROGRESS)){
						params.put("moduleType", "informatization");
					}
					mPullToRefreshListView.setVisibility(View.VISIBLE);
					// The action is worked out again from moduleType, so it matches the module
					// whatever was stored in the field before.
					action = getString(moduleType.equals(INFO_PROGRESS) ? R.string.action_get_inforprogress_list
							: R.string.action_get_dynamicwork_list);
					mAdapter.setAction(action, params);
					mPullToRefreshListView.scrollHeaderAndRefresh();
					mPullToRefreshListView.onRefreshComplete();
					if(moduleType.equals(INFO_PROGRESS)){
						actionBarTitle.setText(getString(R.string.current_level_info));
					}
					if(moduleType.equals(DYNMAI_WORK)){
						actionBarTitle.setText(getString(R.string.current_level_work));
					}
				}
					break;
				case 1:{
					HashMap<String, String>params = new HashMap<String, String>();
					params.put("orgId", CommonVariable.CURRENTORGLIST.getCurrentOrg().getId());
					params.put("jobContentLevel", "1");
					if(moduleType.equals(INFO_PROGRESS)){
						params.put("moduleType", "informatization");
					}
					mPullToRefreshListView.setVisibility(View.VISIBLE);
					action = getString(moduleType.equals(INFO_PROGRESS) ? R.string.action_get_inforprogress_list
							: R.string.action_get_dynamicwork_list);
					mAdapter.setAction(action, params);
					mPullToRefreshListView.scrollHeaderAndRefresh();
					mPullToRefreshListView.onRefreshComplete();
					if(moduleType.equals(INFO_PROGRESS)){
						actionBarTitle.setText(getString(R.string.under_level_info));
					}
					if(moduleType.equals(DYNMAI_WORK)){
						actionBarTitle.setText(getString(R.string.under_level_work));
					}
				}
					break;
				default:
					break;
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		return mContentView;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The return item finishes the whole host activity; the call still falls through to the
		// superclass.
		switch (item.getItemId()) {
		case R.id.issue_menu_return:
			getActivity().finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu resource must have at least two items: the first is relabelled as back and the
		// second is hidden.
		inflater.inflate(R.menu.menu_issue_edit, menu);
		mMenu = menu;
		mMenu.getItem(0).setTitle(getString(R.string.back));
		mMenu.getItem(1).setVisible(false);
		super.onCreateOptionsMenu(menu, inflater);
	}
	/**
	 * Reacts only to clicks on the action bar icon; other view ids are ignored.
	 */
	private class ViewMenuClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.moodlog_icon:
				if(((GridActivity)getActivity()).mContentLayout.isDrawerOpen(Gravity.LEFT)){
					((GridActivity)getActivity()).mContentLayout.closeDrawer(Gravity.LEFT);
				}else{
					((GridActivity)getActivity()).mContentLayout.openDrawer(Gravity.LEFT);
				}
				break;
			}
		}
	}
	/**
	 * Fetches the tapped record in read-only form and, on success, shows it in
	 * DynamicworkDetailFragment.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		HashMap<String, String>params = new HashMap<String, String>();
		if(!params.isEmpty()){
			params.clear();
		}
		params.put("orgId", 
				CommonVariable.CURRENTORGLIST.getCurrentOrg().getId());
		// The list row's adapter item must be a JobContent, because its id is the key of the
		// record.
		params.put("jobContent.id", 
				((JobContent)mAdapter.getItem(position)).getId());
		// "mode" = "view" asks for a read-only record from the module's view action. The list
		// action stays in the field, for the list that comes back after the detail.
		params.put("mode", "view");
		// If moduleType matches neither constant, the list action is used as the view action.
		String viewAction = action;
		if(moduleType.equals(INFO_PROGRESS)){
			viewAction = getActivity().getResources().getString(R.string.action_inforprogress_view);
			params.put("moduleType", "informatization");
		}
		else if(moduleType.equals(DYNMAI_WORK)){
			viewAction = getActivity().getResources().getString(R.string.action_dynamicwork_view);
		}
		// The request runs through the dialog-backed HTTP instance, so a progress indicator is
		// shown while it is in flight.
		HttpFactory.getDialogInstance(getActivity()).execRequestShowProgress(
				new HttpSender(
						getActivity(),
						HttpFactory.getInstance().getHttpClient(),
						viewAction, HttpUtils.constructParameter(params), null,
						false, true, new HttpCallback() {
							@Override
							public void onReceive(String response, int... codes) {
								FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
								JobContent jobContent = new JobContent();
								// Dates in the response are parsed with the yyyy-MM-dd pattern.
								final Gson gson = new GsonBuilder()
								.setDateFormat("yyyy-MM-dd").create();
								// 处理请求成功后的数据
								if (response == null || response.equals("")) {
									// An empty or missing response leaves this screen unchanged.
									return;
								}
								try {
									// The parsed record goes to the detail fragment as a
									// Serializable, together with moduleType. The fragment
									// replaces content_frame and is put on the back stack, so Back
									// returns here and onResume reloads the list.
									jobContent = gson.fromJson(response, JobContent.class);
									Bundle bundle = new Bundle();
									bundle.putString("moduleType", moduleType);
									bundle.putSerializable("content",(JobContent) jobContent);
									DynamicworkDetailFragment dw=new DynamicworkDetailFragment();
									dw.setArguments(bundle);
									transaction.replace(R.id.content_frame, dw);
									transaction.addToBackStack(null);
									transaction.commit();
								} catch (Exception e) {
									e.printStackTrace();
								}
								
							}

							@Override
							public void onFail(String errorMessage, int... codes) {
								// On failure, the server or client error message is shown as a
								// tip.
								Utils.showTip(errorMessage, false);
							}
						},0));	
	}

	/**
	 * Builds a search dialog with five fields. Confirming it sends orgId plus one searchIssueVo
	 * parameter for each field that is not blank. A field counts as blank after trimming, but a
	 * non-blank value is sent as typed.
	 */
	public void showSearchDialog() {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// One shared date picker: a picked date is written into the field that opened it, and
		// cancelling clears that field.
		mDatePickerWidget = new DatePickerWidget(getActivity()){
			@Override
		    public void onDatePicked(String date,View pickerCaller){
		        super.onDatePicked(date, pickerCaller);
		        ((EditText)pickerCaller).setText(date);
		    }
			@Override
			public void onCanceled(View pickerCaller) {
				super.onCanceled(pickerCaller);
				((EditText)pickerCaller).setText("");
			}
		};
		View setting = inflater.inflate(R.layout.dialog_layout_issuesearch,
				null);
		final InputView et_name = (InputView) setting
				.findViewById(R.id.dialog_issuename);
		final InputView et_phone = (InputView) setting.findViewById(R.id.issue_position);
		final InputView piv = (InputView) setting.findViewById(R.id.dialog_issuetime);
		final InputView iv_serial = (InputView) setting.findViewById(R.id.issue_serialNumber);	
		final InputView issue_end_time = (InputView) setting.findViewById(R.id.dialog_issue_endtime);	
		Button ok_button = (Button) setting.findViewById(R.id.ok);
		Button cancel_button = (Button) setting.findViewById(R.id.cancel);
		// The builder is final so the button listeners can dismiss it.
		final BaseDialog.Builder dialog = new BaseDialog.Builder(getActivity())
				.addCloseIcon()
				.setDialogContentView(setting).setTitle("查询");
		ok_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("orgId",
						"" + CommonVariable.CURRENTORGLIST.getCurrentOrg().getId());
				if (!(et_name.getText().toString().trim().equals(""))) {
					params.put("searchIssueVo.subject", et_name.getText()
							.toString());
				}
				if (!(et_phone.getText().toString().trim().equals(""))) {
					params.put("searchIssueVo.occurLocation", et_phone.getText()
							.toString());
				}
				if (!(piv.getText().toString().trim()
						.equals(""))) {
					params.put("searchIssueVo.occurFrom", piv.getText()
							.toString());
				}
				if (!(issue_end_time.getText().toString().trim()
						.equals(""))) {
					params.put("searchIssueVo.occurEnd", issue_end_time.getText()
							.toString());
				}
				if (!(iv_serial.getText().toString().trim().equals(""))) {
					params.put("searchIssueVo.serialNumber", iv_serial.getText()
							.toString());
				}
				// The current list action is kept, and the search parameters replace the level
				// parameters before the list is refreshed.
				mAdapter.setAction(action,params);
				mPullToRefreshListView.scrollHeaderAndRefresh();
				mPullToRefreshListView.onRefreshComplete();
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		cancel_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}

			}
		});
		dialog.show();
		// Both date fields share mDatePickerWidget; setPickerCaller records which field should
		// receive the result.
		piv.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View view) {
	            mDatePickerWidget.setPickerCaller(view).showDatePicker();
	        }
	    });
		issue_end_time.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View view) {
		            mDatePickerWidget.setPickerCaller(view).showDatePicker();
		        }
		});
	}
	
	/**
	 * Handles action bar list navigation with the same position meanings as the spinner: 0 is the
	 * current level and 1 is subordinate levels.
	 */
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		switch (itemPosition) {
		case 0:{
			HashMap<String, String>params = new HashMap<String, String>();
			params.put("orgId", CommonVariable.CURRENTORGLIST.getCurrentOrg().getId());
			params.put("jobContentLevel", "0");
			if(moduleType.equals(INFO_PROGRESS)){
				params.put("moduleType", "informatization");
			}
			mPullToRefreshListView.setVisibility(View.VISIBLE);
			action = getString(R.string.action_get_dynamicwork_list);
			mAdapter.setAction(action, params);
			mPullToRefreshListView.scrollHeaderAndRefresh();
			mPullToRefreshListView.onRefreshComplete();
			if(moduleType.equals(INFO_PROGRESS)){
				actionBarTitle.setText(getString(R.string.current_level_info));
			}
			if(moduleType.equals(DYNMAI_WORK)){
				actionBarTitle.setText(getString(R.string.current_level_work));
			}
		}
			break;
		case 1:{
			HashMap<String, String>params = new HashMap<String, String>();
			params.put("orgId", CommonVariable.CURRENTORGLIST.getCurrentOrg().getId());
			params.put("jobContentLevel", "1");
			if(moduleType.equals(INFO_PROGRESS)){
				params.put("moduleType", "informatization");
			}
			mPullToRefreshListView.setVisibility(View.VISIBLE);
			action = getString(R.string.action_get_dynamicwork_list);
			mAdapter.setAction(action, params);
			mPullToRefreshListView.scrollHeaderAndRefresh();
			mPullToRefreshListView.onRefreshComplete();
			if(moduleType.equals(INFO_PROGRESS)){
				actionBarTitle.setText(getString(R.string.under_level_info));
			}
			if(moduleType.equals(DYNMAI_WORK)){
				actionBarTitle.setText(getString(R.string.under_level_work));
			}
		}
			break;
		default:
			break;
		}
		// Returning false reports to the action bar that the navigation event was not consumed.
		return false;
	}
	/**
	 * Spinner adapter that shows the names array with the platform's simple list item layout;
	 * drop-down rows use the default ArrayAdapter rendering.
	 */
	private class MyAdapter extends ArrayAdapter<String>{

		private List<String> mDatas = new ArrayList<String>();
		
		public MyAdapter(Context context, int resource,
				int textViewResourceId, String[] objects) {
			super(context, resource, textViewResourceId, objects);
			mDatas.add("本级");
			mDatas.add("下辖");
		}
		@Override
		public View getDropDownView(int position,  View convertView,  ViewGroup parent) {
			return super.getDropDownView(position, convertView, parent);
		}
	}
}
