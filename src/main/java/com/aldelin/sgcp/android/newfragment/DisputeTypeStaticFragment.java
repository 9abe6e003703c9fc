/*
 * Shows dispute statistics by type for one month, for the organization that was current when this
 * fragment attached. onAttach takes a snapshot of the global organization selection, and onCreate
 * sets the month to the current month in "yyyy-MM" form. onResume puts that snapshot back into the
 * global if another screen changed it, then builds a new DisputeStatisticAdapter whose search
 * conditions are the month and the organization id. Picking a month in the year-month dialog
 * rebuilds the adapter the same way. Pulling the list resets whichever adapter is current.
 */
package com.aldelin.sgcp.android.newfragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.fragment.app.Fragment;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.android.newadapter.DisputeStatisticAdapter;
import com.aldelin.sgcp.bean.Moudle;
import com.aldelin.sgcp.bean.OrganizationList;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.widget.dialog.YearDatePickerDialog;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshBase;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class DisputeTypeStaticFragment extends Fragment implements View.OnClickListener {

	private View mContentView;
	private TextView disputeTypeView;
	private TextView addView;
	private TextView assisthandleView;
	public PullToRefreshListView mPullToRefreshListView;
	private ListView statisticListView;
	private ActionBar mActionBar;
	private TextView mSelectTime;
	/**
	 * Month sent as the "time" search condition, always a four-digit year, a dash and a two-digit
	 * month.
	 */
	private String mLoadDate;
	private int mYear;
	private int mMonth;
	private Moudle moudle;
	private String action = "";
	private DisputeStatisticAdapter statisticAdapter = null;
	/**
	 * Organization selection held by this screen; onResume writes it back to the global when the
	 * two differ.
	 */
	private OrganizationList attachOrg;

	@Override
	public void onAttach(Activity activity) {
		// A new holder gets the same child list and current org, so if
		// CommonVariable.CURRENTORGLIST is later replaced by another object, this snapshot stays
		// unchanged.
		attachOrg = new OrganizationList();
		attachOrg.setChildOrgList(CommonVariable.CURRENTORGLIST.getChildOrgList());
		attachOrg.setCurrentOrg(CommonVariable.CURRENTORGLIST.getCurrentOrg());
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		String time = "yyyy-MM";
		SimpleDateFormat dateFormat = new SimpleDateFormat(time);
		// The default SimpleDateFormat uses the device's locale and time zone to find the current
		// month.
		mLoadDate = dateFormat.format(new Date());
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.dispute_type_static_list, null);
		disputeTypeView = (TextView) mContentView.findViewById(R.id.tv_dispute_type);
		addView = (TextView) mContentView.findViewById(R.id.tv_dispute_add);
		assisthandleView = (TextView) mContentView.findViewById(R.id.tv_dispute_assisthandle);
		mPullToRefreshListView = (PullToRefreshListView) mContentView
				.findViewById(R.id.dispute_statistic_refreshlist);
		mSelectTime = (TextView) mContentView.findViewById(R.id.tv_disputetype_select_time);
		mSelectTime.setOnClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh(boolean isPullDown) {
				// Uses the adapter set by onResume or by the last month pick, and calls
				// onRefreshComplete as soon as the reset call returns.
				statisticAdapter.resetAdapterAndRefresh();
				mPullToRefreshListView.onRefreshComplete();
			}
		});

		action = getResources().getString(R.string.action_get_dispute_static_type);
		return mContentView;
	}

	public void onResume() {
		super.onResume();
		mPullToRefreshListView.setVisibility(View.VISIBLE);
		// TextUtils.equals also accepts null ids; on a mismatch, the attach-time selection becomes
		// global again and the host activity refreshes before the list is rebuilt.
		if (!TextUtils.equals(attachOrg.getCurrentOrg().getId(), CommonVariable.CURRENTORGLIST
				.getCurrentOrg().getId())) {
			CommonVariable.CURRENTORGLIST = attachOrg;
			((GridActivity) getActivity()).refresh();
		}
		((GridActivity) getActivity()).setDrawerListener(new ActionBarDrawerToggle(getActivity(),
				((GridActivity) getActivity()).getContentLayout(), null, R.string.pass,
				R.string.cancel) {
			// Opening and closing the drawer have no effect on this screen.
			public void onDrawerOpened(View drawerView) {
			}

			public void onDrawerClosed(View drawerView) {
			}
		});
		// Each resume builds a new adapter, so returning to the screen reloads the list; appending
		// "" turns the id into text and gives "null" for a null id.
		statisticAdapter = new DisputeStatisticAdapter(
				mPullToRefreshListView.getRefreshableView(), mLoadDate);
		HashMap<String, String> searchConditionValues = new HashMap<String, String>();
		searchConditionValues.put("time", mLoadDate);
		searchConditionValues.put("orgId", CommonVariable.CURRENTORGLIST.getCurrentOrg().getId()
				+ "");
		statisticAdapter.setAction(action, searchConditionValues);

		mPullToRefreshListView.getRefreshableView().setAdapter(statisticAdapter);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_dispute_static, menu);
		// The second item of the shared statistics menu is hidden here.
		menu.getItem(1).setVisible(false);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.dispute_menu_return:
			// The return item ends the whole host activity, not just this fragment.
			getActivity().finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_disputetype_select_time:
			// The dialog opens on the current year, month and day.
			final Calendar trendcalendar = Calendar.getInstance();
			YearDatePickerDialog disdialog = new YearDatePickerDialog(getActivity(),
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear,
								int dayOfMonth) {
							trendcalendar.set(Calendar.YEAR, year);
							trendcalendar.set(Calendar.MONTH, monthOfYear + 1);
							mYear = year;
							// DatePicker months start at zero, so monthOfYear 2 gives mMonth 3 and
							// "<year>-03", while monthOfYear 10 gives 11 and "<year>-11".
							mMonth = monthOfYear + 1;

							if (mMonth < 10) {
								mLoadDate = year + "-0" + mMonth;
							} else {
								mLoadDate = year + "-" + mMonth;
							}
							mSelectTime.setText(mLoadDate);
							// Replaces the adapter so the list loads the newly chosen month.
							getDiaputeTypeStaticData();
						}

					}, trendcalendar.get(Calendar.YEAR), trendcalendar.get(Calendar.MONTH),
					trendcalendar.get(Calendar.DATE));
			// The picker is searched for after show() so that the dialog's content views already
			// exist; if the picker or the day spinner is not found, the day column just stays
			// visible.
			disdialog.show();
			// Hide the day column so only year and month can be picked
			DatePicker picker = disdialog.findDatePicker((ViewGroup) disdialog.getWindow().getDecorView());
			// The day spinner is looked up by its platform id, so the locale's field order does not
			// matter.
			if (picker != null) {
				View dayView = picker.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
				if (dayView != null) {
					dayView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Builds the same adapter as onResume, using the month just picked and the global org id as it
	 * stands when this is called.
	 */
	private void getDiaputeTypeStaticData() {
		statisticAdapter = new DisputeStatisticAdapter(
				mPullToRefreshListView.getRefreshableView(), mLoadDate);
		HashMap<String, String> searchConditionValues = new HashMap<String, String>();

		searchConditionValues.put("time", mLoadDate);
		searchConditionValues.put("orgId", CommonVariable.CURRENTORGLIST.getCurrentOrg().getId()
				+ "");
		statisticAdapter.setAction(action, searchConditionValues);

		mPullToRefreshListView.getRefreshableView().setAdapter(statisticAdapter);
	}

}
