/*
 * Lists daily patrol records in a pull-to-refresh list and lets the user start or end a patrol,
 * search records by date range, and edit or delete a record. Whether a patrol is running is kept
 * in the "isPatrol" flag of the "fragment_state" preferences, and the start/end button label is
 * restored from that flag. Starting a patrol clears the "location_list" preferences, starts
 * LocationService and stores the start time. Ending it stops the service and opens
 * RoutinePatrolAddFragment with that time and the current count. The list adapter is rebuilt on
 * each resume and each search, and edit and delete requests arrive from the adapter through
 * OnPatrolClickListener.
 */
package com.aldelin.sgcp.android.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.adapter.RoutinePatrolAdapter;
import com.aldelin.sgcp.android.beans.GridInspection;
import com.aldelin.sgcp.android.service.LocationService;
import com.aldelin.sgcp.bean.Action;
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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class RoutinePatrolFragment extends Fragment
		implements View.OnClickListener, AdapterView.OnItemClickListener, RoutinePatrolAdapter.OnPatrolClickListener {

	private PullToRefreshListView mPullToRefreshListView;
	private View mContentView;
	private String mAction = "";
	private DatePickerWidget mDatePickerWidget;
	private RoutinePatrolAdapter patrolAdapter;
	/**
	 * Static, so it is shared by every instance; set by getListCount, decremented after a
	 * successful delete, and passed to RoutinePatrolAddFragment as "count".
	 */
	private static long counts;

	private TextView startPatrol;
	private SharedPreferences mSharedPreferences;
	// 判断是否开始巡逻，默认为 false
	private boolean mIsPatrol = false;
	/**
	 * Static so the static getListCount can reach it; reassigned each time onCreateView runs.
	 */
	static private TextView patrolCount;
	private Intent intent;
	/**
	 * Captured when the start button is pressed, but written to preferences as "startime" only if
	 * the start dialog is confirmed.
	 */
	private String mStarTime;
	private SharedPreferences mSharedPreferencesList;
	/**
	 * Filled in onCreate from string resources so the static getListCount can build the label
	 * without a Context.
	 */
	private static String mTotal;
	private static String mStrip;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Holds "isPatrol" and "startime", so patrol state outlives this fragment and is read back
		// in onResume, onClick and onDestroy.
		mSharedPreferences = getActivity().getSharedPreferences("fragment_state", Context.MODE_PRIVATE);
		//用来存储位置信息的数据
		mSharedPreferencesList = getActivity().getSharedPreferences("location_list",Context.MODE_PRIVATE);
		mTotal = getString(R.string.total);
		mStrip = getString(R.string.strip);

	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ActionBar actionBar = ((AppCompatActivity) getActivity())
				.getSupportActionBar();
		// The cast assumes the host is an AppCompatActivity.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setTitle(getString(R.string.everyday_patrol));

		mContentView = inflater.inflate(R.layout.fragment_routine_patrol,
				null);
		mPullToRefreshListView = (PullToRefreshListView) mContentView
				.findViewById(R.id.evaluation_list);
		// A pull re-registers this fragment on the current adapter and resets it, so a pull after
		// a search keeps the search filter. The pull indicator is closed as soon as the reset call
		// returns.
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh(boolean isScrollBehavior) {
						patrolAdapter
								.setOnfinish(RoutinePatrolFragment.this);
						patrolAdapter
								.resetAdapterAndRefresh();
						mPullToRefreshListView.onRefreshComplete();
					}

				});
		startPatrol = (TextView) mContentView
				.findViewById(R.id.start_patrol);
		patrolCount = (TextView) mContentView
				.findViewById(R.id.patrol_count);
		startPatrol.setOnClickListener(this);

		// Writes the picked date into the view that opened the picker and clears it on cancel, so
		// that view must be an EditText.
		mDatePickerWidget = new DatePickerWidget(getActivity()){
			@Override
			public void onDatePicked(String datePicked, View pickerCaller) {
				super.onDatePicked(datePicked, pickerCaller);
				((EditText)pickerCaller).setText(datePicked);
			}
			@Override
			public void onCanceled(View pickerCaller) {
				super.onCanceled(pickerCaller);
				((EditText)pickerCaller).setText("");
			}
		};
		
		// The same intent object is used to start and stop the service, so both calls target the
		// same LocationService action.
		intent = new Intent(getActivity(), LocationService.class);
		//action要和service中的action对应上
		intent.setAction("LOCATION_SERVICE");

		return mContentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new adapter without search parameters is built on every resume, so coming back from
		// the add or edit screen shows the unfiltered list.
		patrolAdapter=new RoutinePatrolAdapter(mPullToRefreshListView
				.getRefreshableView());
		mAction = getString(R.string.action_daily_list);
		patrolAdapter.setAction(mAction, null);
		patrolAdapter.setOnfinish(this);
		mPullToRefreshListView.getRefreshableView().setAdapter(
				patrolAdapter);
		// onClick decides by the button's text, so the label must match the stored flag.
		if(!mSharedPreferences.getBoolean("isPatrol", false))
		{
			startPatrol.setText(getString(R.string.start_patrol));
		}else
		{
			startPatrol.setText(getString(R.string.end_patrol));
		}
	}

	/**
	 * Builds the label from the two resource strings around the number; for example, with count 12
	 * it shows mTotal + "12" + mStrip. patrolCount is only set in onCreateView, so that must run
	 * before this is called.
	 */
	public static void getListCount(long count) {
		counts = count;
		patrolCount.setText(mTotal + count + mStrip);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		menuInflater.inflate(R.menu.fragment_patrol_menu, menu);
		// Hides the menu item by its position, so this depends on the item order in
		// fragment_patrol_menu.
		menu.getItem(1).setVisible(false);
		super.onCreateOptionsMenu(menu, menuInflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.patrol_menu_cancel:
			getActivity().finish();
			break;
		case R.id.patrol_menu_search:
			showsearchDialog();
			break;

		}
		// Returns the superclass result even when a case above has handled the item.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops location tracking when the fragment is destroyed, unless a patrol is still running
		// ("isPatrol" in preferences): that one is stopped when the patrol is ended.
		if (!mSharedPreferences.getBoolean("isPatrol", false)) {
			getActivity().stopService(intent);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// A label equal to start_patrol means no patrol is running; any other label takes the
		// end-patrol branch.
		case R.id.start_patrol:
			//此处判断是否开始巡线
			if(startPatrol.getText().equals(getString(R.string.start_patrol)))
			{
				//记录开始时间
	            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	            Date curDate = new Date(System.currentTimeMillis());
	            // The time is formatted as "yyyy-MM-dd HH:mm:ss" in the device's default time
	            // zone.
	            mStarTime = sdf.format(curDate);
				showstartPatrolDialog();
			}
			else
			{
				// Ending a patrol stops location tracking first, then opens the add screen.
				getActivity().stopService(intent);
				FragmentTransaction transaction = getActivity()
						.getSupportFragmentManager().beginTransaction();
				RoutinePatrolAddFragment fragment = new RoutinePatrolAddFragment();
				Bundle args = new Bundle();
				args.putSerializable("action", Action.Add);
				// The start time saved when the patrol was confirmed; an empty string if none was
				// stored.
				args.putString("startTime",mSharedPreferences.getString("startime", ""));
				args.putLong("count",counts);
				fragment.setArguments(args);
				// Links the add screen back to this fragment as its target, with request code 0.
				fragment.setTargetFragment(this, 0);
				transaction.replace(R.id.content_frame, fragment);
				// Kept on the back stack so Back returns here, where onResume reloads the list.
				transaction.addToBackStack(null);
				transaction.commit();
			}

			break;
		}

	}

	/**
	 * 弹出查询Dialog
	 */
	public void showsearchDialog() {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// A fresh picker is made for each dialog and replaces the field; both date inputs below
		// share it.
		mDatePickerWidget = new DatePickerWidget(getActivity()){
			@Override
			public void onDatePicked(String datePicked, View pickerCaller) {
				super.onDatePicked(datePicked, pickerCaller);
				((EditText)pickerCaller).setText(datePicked);
			}
			@Override
			public void onCanceled(View pickerCaller) {
				super.onCanceled(pickerCaller);
				((EditText)pickerCaller).setText("");
			}
		};
		View contentView = inflater.inflate(R.layout.dialog_layout_patrol_search, null);
		Button ok = (Button) contentView.findViewById(R.id.ok);
		Button cancel = (Button) contentView.findViewById(R.id.cancel);
		final InputView start_time = (InputView) contentView
				.findViewById(R.id.interview_startime);
		final InputView end_Time = (InputView) contentView
				.findViewById(R.id.interview_endtime);
		// setPickerCaller chooses which input receives the picked date.
		start_time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mDatePickerWidget.setPickerCaller(v).showDatePicker();
			}
		});
		end_Time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mDatePickerWidget.setPickerCaller(v).showDatePicker();
			}
		});
		final BaseDialog.Builder builder = new BaseDialog.Builder(
				getActivity()).addCloseIcon()
				.setDialogContentView(contentView)
				.setTitle(getString(R.string.search));

		ok.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View v) {
				String startTime = start_time.getText().toString();
				String endTime = end_Time.getText().toString();
				// The order check runs only when both dates are filled. If the end date is before
				// the start date, a tip is shown and the dialog stays open. A parse failure is
				// only printed, and the search still runs.
				if (!TextUtils.isEmpty(startTime)
						&& !TextUtils.isEmpty(endTime)) {
					DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					Date startDate = null;
					try {
						startDate = df.parse(startTime);
						Date endDate = df.parse(endTime);
						long checkDate = endDate.getTime();
						if ((checkDate < startDate.getTime())) {
							Utils.showTip(
									getString(R.string.not_less_than_startime),
									false);
							return;
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}

				// Empty fields are sent as empty strings, so a search with one date or none still
				// goes to the server.
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("gridInspection.searchStartDate", startTime);
				params.put("gridInspection.searchEndDate", endTime);
				// The search builds its own adapter, and the filter stays in place until the next
				// onResume replaces it.
				patrolAdapter=new RoutinePatrolAdapter(mPullToRefreshListView
						.getRefreshableView());
				mAction = getString(R.string.action_daily_list);
				patrolAdapter.setAction(mAction, params);
				patrolAdapter.setOnfinish(RoutinePatrolFragment.this);
				mPullToRefreshListView.getRefreshableView().setAdapter(
						patrolAdapter);
				builder.dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				builder.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * 弹出开始巡逻Dialog
	 */
	public void showstartPatrolDialog() {
		LayoutInflater inflater = LayoutInflater.from(getActivity());

		View contentView = inflater.inflate(
				R.layout.dialog_layout_start_patrol, null);
		TextView message = (TextView) contentView.findViewById(R.id.message);
		// The message resource is rendered as HTML, so markup in the string is applied.
		message.setText(Html.fromHtml(getResources().getString(R.string.patrol_message)));
		Button ok = (Button) contentView.findViewById(R.id.ok);
		Button cancel = (Button) contentView.findViewById(R.id.cancel);
		final BaseDialog.Builder builder = new BaseDialog.Builder(
				getActivity()).addCloseIcon()
				.setDialogContentView(contentView)
				.setTitle(getString(R.string.start_patrol));

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears location data from an earlier patrol before tracking starts again.
				mSharedPreferencesList.edit().clear().commit();
				startPatrol.setText(getResources().getString(R.string.end_patrol));
				//表示巡逻已经开始
				mIsPatrol = true;
				getActivity().startService(intent);
				//如果开始巡逻，记录状态
				SharedPreferences.Editor edit = mSharedPreferences.edit();
				edit.putBoolean("isPatrol", mIsPatrol);
				edit.putString("startime", mStarTime);
				// commit writes synchronously, so "isPatrol" and "startime" are stored before the
				// dialog closes.
				edit.commit();
				builder.dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				builder.dismiss();
			}
		});
		builder.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onEditClickListener(GridInspection gridInspection) {
		FragmentTransaction transaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		RoutinePatrolAddFragment fragment = new RoutinePatrolAddFragment();
		Bundle args = new Bundle();
		args.putSerializable("gridInspection", gridInspection);
		args.putSerializable("action", Action.Edit);
		args.putLong("count", counts);
		fragment.setArguments(args);
		transaction.replace(R.id.content_frame, fragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	public void onDeleteClickListener(final String id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getString(R.string.if_delete));
		builder.setPositiveButton(getString(R.string.canfirm),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("gridInspection.id", id);
						HttpSender httpSender = new HttpSender(
								getActivity(),
								HttpFactory.getInstance().getHttpClient(),
								// 删除的action
								getActivity().getString(
										R.string.action_daily_delete),
								HttpUtils.constructParameter(params),
								null,
								false,
								true,
                                new HttpCallback() {
                                    @Override
                                    public void onReceive(String data, int... params) {
										// Only the exact reply "true" counts as success; any other
										// reply is ignored without a message. On success the list
										// reloads and the count drops by one locally.
										if (data.equals("true")) {
											Utils.showTip(getString(R.string.delete_success),false);
											patrolAdapter.resetAdapterAndRefresh();
											counts--;
											patrolCount.setText("共计" + counts + "条");
										}
                                    }

                                    @Override
                                    public void onFail(String reason, int... errorCode) {
                                        // Shows the failure reason as a tip; the list and count
                                        // stay unchanged.
                                        Utils.showTip(reason, false);
                                    }
                                }, 0);
						HttpFactory.getDialogInstance(getActivity())
								.execRequest(httpSender);
					}
				});
		// The negative button does nothing itself, and AlertDialog dismisses the dialog on any
		// button press.
		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
					}
				});
		builder.create().show();
	}
}
