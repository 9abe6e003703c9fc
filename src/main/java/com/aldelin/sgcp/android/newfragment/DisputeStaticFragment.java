/*
 * Shows dispute statistics for the current organization as a line chart of monthly totals and a
 * pie chart of four status counts. Trend arrays arrive in the fragment arguments at attach time
 * and are drawn when the view is built. Pie data is fetched by a background task started in
 * onCreate for the current month. Both charts reload through progress-dialog HTTP requests when
 * the user picks a month in a date dialog. The organization selection lives in a shared static
 * list: it is copied on attach and put back on resume if it changed, and the action bar icon
 * toggles the host activity's left drawer.
 */
package com.aldelin.sgcp.android.newfragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.fragment.app.FragmentTransaction;

import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.XLabels;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.LdIssueEditFragment;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.android.newactivity.DisputeTypeStaticActivity;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.bean.OrganizationList;
import com.aldelin.sgcp.bean.issue.DisputeStatistic;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;
import com.aldelin.sgcp.widget.DatePickerWidget;
import com.aldelin.sgcp.widget.dialog.DateChooseWheelViewDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for the two month-selector text views; action bar views use
 * ViewMenuClickListener instead.
 */
public class DisputeStaticFragment extends BaseFragment implements View.OnClickListener {

	private LineChart mLineChart;
	private PieChart mPieChart;
	private View mContentView;
	private Button showLineBtn, showPieBtn;

	/**
	 * Parallel to trendMonth: generateLineData walks trendMonth's length and indexes this array at
	 * the same positions, so it needs at least as many entries.
	 */
	private int[] trendNum;
	private String[] trendMonth;

	/**
	 * Four pie values as strings, in the order assisthandle, completed, score, supervise; pieName
	 * holds the matching labels by index.
	 */
	private String[] pieData;
	private String[] pieName;

	/**
	 * The task sets this to null itself when it finishes or is cancelled, so onDestroy only
	 * cancels a task that is still running.
	 */
	private GetPieDataTask mGetDataTask;
	private DatePickerWidget mDatePickerWidget;
	private TextView trendSearchBtn, pieSearchBtn;
	private TextView tv_trend_titleTv, tv_pie_titleTv;
	private TextView trendSelectTimeTv, pieSelectTimeTv;
	/**
	 * Produces the year-month string sent as dateStr on the first pie request.
	 */
	private SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM");
	private int mYear, mMonth;
	private String currentOrgId = null;

    /**
     * A new OrganizationList built from the shared list's child list and current org as they were
     * at attach time; onResume compares against it.
     */
    private OrganizationList attachOrg;
	private ImageButton addImgBut, moreImgBut;
	private TextView actionBarTitle;
	private ImageView issue_logImg;
	private Menu mMenu;


	@Override
	public void onAttach(Activity activity) {
		// The host must be a GridActivity, or this cast throws ClassCastException.
		actionBarActivity = (GridActivity) activity;

		attachOrg = new OrganizationList();
		attachOrg.setChildOrgList(CommonVariable.CURRENTORGLIST.getChildOrgList());
		attachOrg.setCurrentOrg(CommonVariable.CURRENTORGLIST.getCurrentOrg());
		// Arguments must be set and must hold both arrays; otherwise getSerializable or the later
		// chart code fails.
		Bundle arguments = getArguments();
		trendNum = (int[]) arguments.getSerializable("trendNum");
		trendMonth = (String[]) arguments.getSerializable("trendMonth");

		currentOrgId = CommonVariable.currentUser.getOrganization().getId();
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The constructor shows a progress dialog at once on the activity, and the request runs
		// while the view is being built; its result is drawn in onPostExecute on the main thread.
		mGetDataTask = new GetPieDataTask(getActivity());
		mGetDataTask.execute((Void) null);
	}

	@Override
	public void onDestroy() {
		if (mGetDataTask != null) {
			// cancel(true) may interrupt the request; onCancelled then dismisses the dialog.
			mGetDataTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragment_dispute_static_layout, null);

		initView();
		// Needed for onCreateOptionsMenu to be called for this fragment.
		setHasOptionsMenu(true);

		return mContentView;
	}

	/**
	 * Lets setChartLine apply the 2x horizontal zoom only on the first view creation of this
	 * fragment instance; later view rebuilds skip it.
	 */
	private boolean isZoom = true;

	private void initView() {
		mLineChart = (LineChart) mContentView.findViewById(R.id.lineChartView);
		mPieChart = (PieChart) mContentView.findViewById(R.id.chart_pie_float);

		tv_trend_titleTv = (TextView) mContentView.findViewById(R.id.tv_trend_title);
		tv_pie_titleTv = (TextView) mContentView.findViewById(R.id.tv_pie_title);

		tv_trend_titleTv.setText(R.string.dispute_trend);
		tv_pie_titleTv.setText(R.string.dispute_pie);

		trendSelectTimeTv = (TextView) mContentView.findViewById(R.id.tv_trend_select_time);
		pieSelectTimeTv = (TextView) mContentView.findViewById(R.id.tv_pie_select_time);

		// Styling comes before any data; pie values arrive later from the task or from the month
		// dialog.
		setPieChart();
		pieSelectTimeTv.setOnClickListener(this);
		trendSelectTimeTv.setOnClickListener(this);

		setChartLine();
		// Draws the trend arrays received in the arguments right away, without a network call.
		generateLineData(trendMonth, trendNum);

		// Custom action bar: the add and search buttons are hidden, and only the organization icon
		// stays visible and clickable.
		View actionBarView = setActionBarLayout(R.layout.activity_moodlog_actionbar);
		actionBarTitle = (TextView) actionBarView.findViewById(R.id.moodlog_title);
		actionBarTitle.setVisibility(View.VISIBLE);
		actionBarTitle.setText(getString(R.string.dispute_static));

		addImgBut = (ImageButton) actionBarView.findViewById(R.id.moodlog_addId);
		moreImgBut = (ImageButton) actionBarView.findViewById(R.id.moodlog_searchId);
		moreImgBut.setVisibility(View.GONE);
		addImgBut.setVisibility(View.GONE);
		issue_logImg = (ImageView) actionBarView.findViewById(R.id.moodlog_icon);
		issue_logImg.setImageResource(R.drawable.org_normal);
		issue_logImg.setOnClickListener(new ViewMenuClickListener());
		issue_logImg.setVisibility(View.VISIBLE);
		addImgBut.setOnClickListener(new ViewMenuClickListener());
		moreImgBut.setOnClickListener(new ViewMenuClickListener());
	}

	@Override
	public void onResume() {
		super.onResume();

		// TextUtils.equals treats two null ids as equal. If another screen switched the current
		// org, the snapshot is put back into the shared list and the activity is refreshed.
		if (!TextUtils.equals(attachOrg.getCurrentOrg().getId(), CommonVariable.CURRENTORGLIST
				.getCurrentOrg().getId())) {
			CommonVariable.CURRENTORGLIST = attachOrg;
			((GridActivity) getActivity()).refresh();
		}

		// The drawer toggle has empty open and close callbacks and is only registered as the
		// drawer listener.
		ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(getActivity(),
				((GridActivity) getActivity()).getContentLayout(), null, R.string.pass,
				R.string.cancel) {

			@Override
			public void onDrawerClosed(View drawerView) {
			}

			@Override
			public void onDrawerOpened(View drawerView) {

			}
		};

		((GridActivity) getActivity()).setDrawerListener(mDrawerToggle);

	}

	private void setChartLine() {
		mLineChart.setDrawYValues(true);
		mLineChart.setDescription("");
		mLineChart.setDrawVerticalGrid(false);
		mLineChart.setDrawGridBackground(false);
		mLineChart.setUnit(" \u4EF6");
		XLabels xl = mLineChart.getXLabels();
		xl.setCenterXLabelText(false);
		xl.setPosition(XLabels.XLabelPosition.BOTTOM);
		// Limits the Y axis to four labels.
		mLineChart.getYLabels().setLabelCount(4);

		if (isZoom) {
			// The arguments are scaleX 2, scaleY 1, and the center point 1,1: the X axis is
			// doubled and the Y axis is left unchanged.
			mLineChart.zoom(2.0f, 1.0f, 1f, 1f); // 修改x轴缩放大小
			isZoom = false;
		}

		mLineChart.animateX(1000);

	}

	/**
	 * Pairs month i with count i as Entry(count, i), sets the data on the chart, and returns it.
	 * Example: months ["01","02"] and counts [5,8] give entries (5,0) and (8,1) labelled "01" and
	 * "02". Empty arrays give an empty dataset, and a shorter count array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public LineData generateLineData(String[] _mMonth, int[] _mHumanNum) {

		ArrayList<String> xValues = new ArrayList<String>();
		ArrayList<Entry> yValues = new ArrayList<Entry>();
		ArrayList<Integer> valText = new ArrayList<Integer>();
		for (int i = 0; i < _mMonth.length; i++) {
			xValues.add(_mMonth[i]);
			valText.add(_mHumanNum[i]);
			// valText grows in step with the loop, so get(i) is _mHumanNum[i], widened to float
			// for the Entry.
			Entry entry = new Entry(valText.get(i), i);
			yValues.add(entry);
		}

		LineDataSet lineDataSet = new LineDataSet(yValues, "人口趋势");

		lineDataSet.setLineWidth(3f);
		lineDataSet.setCircleSize(5f);
		lineDataSet.setHighLightColor(Color.rgb(244, 117, 117));
		// The line and its circles share the first color of the template.
		lineDataSet.setColor(ColorTemplate.VORDIPLOM_COLORS[0]);
		lineDataSet.setCircleColor(ColorTemplate.VORDIPLOM_COLORS[0]);

		/**
		 * 构建一个类型为LineData 需要传入2个参数（1个是X轴的值，1个是Y轴的值） Y轴数值会自动转换成Float类型的
		 */
		LineData lineData = new LineData(xValues, lineDataSet);
		mLineChart.setData(lineData);
		mLineChart.invalidate(); // refresh
		return lineData;
	}

	// 设置饼图
	private void setPieChart() {
		mPieChart.setHoleColorTransparent(true);

		// The hole radius is given as a percent of the pie radius.
		mPieChart.setHoleRadius(60f); // 半径

		mPieChart.setDescription(""); // 设置描述

		mPieChart.setDrawYValues(true);
		mPieChart.setDrawCenterText(true); //饼状图中间可以添加文字

		mPieChart.setDrawHoleEnabled(true);

		mPieChart.setRotationAngle(0); // 初始旋转角度

		mPieChart.setDrawXValues(true); // 显示成员名称

		// enable rotation of the chart by touch
		mPieChart.setRotationEnabled(true); // 可以手动旋转

		// display percentage values
		mPieChart.setUsePercentValues(true); // 显示成百分比

		mPieChart.animateXY(1500, 1500);
	}

	/**
	 * Each count string is parsed with Float.valueOf, for example "12" becomes 12.0f, and a
	 * non-numeric string throws NumberFormatException. migrantItemName needs at least as many
	 * entries as count, because both are indexed together.
	 */
	private void generatePieData(String[] count, String[] migrantItemName) {

		ArrayList<String> xValues = new ArrayList<String>();
		ArrayList<String> str = new ArrayList<String>();
		ArrayList<Entry> yValues = new ArrayList<Entry>();

		for (int i = 0; i < count.length; i++) {
			str.add(count[i]);
			xValues.add(migrantItemName[i]);
		}

		// 饼状图数据集 Entry构造函数第一个参数是所占百分比，第二个是所占X轴的位置
		for (int i = 0; i < str.size(); i++) {
			// Entry(value, index): with percent values on, a slice shows its share of the sum, so
			// counts 1, 1, 2, 0 display as 25%, 25%, 50%, 0%.
			yValues.add(new Entry(Float.valueOf(str.get(i)), i));
		}

		ArrayList<String> xVals = new ArrayList<String>();

		xVals.addAll(xValues);

		PieDataSet dataSet = new PieDataSet(yValues, "");
		dataSet.setSliceSpace(3f); // 扇形间缝隙

		// add a lot of colors
		ArrayList<Integer> colors = new ArrayList<Integer>();

		for (int c : ColorTemplate.VORDIPLOM_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.JOYFUL_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.COLORFUL_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.LIBERTY_COLORS)
			colors.add(c);

		for (int c : ColorTemplate.PASTEL_COLORS)
			colors.add(c);

		colors.add(ColorTemplate.getHoloBlue());

		dataSet.setColors(colors);

		PieData pieData = new PieData(xVals, dataSet);
		mPieChart.setData(pieData);
		// Clears any slice highlighted on the previous data before redrawing.
		mPieChart.highlightValues(null);
		mPieChart.invalidate();
	}

	@Override
	public void onClick(View v) {
		// Both cases open a date-only dialog, because the time pickers are hidden. The callback
		// writes the chosen text into the selector view, and the request then reads that same
		// view, so setText must come first.
		switch (v.getId()) {
		case R.id.tv_pie_select_time:
			DateChooseWheelViewDialog dialog = new DateChooseWheelViewDialog(getActivity(),
					new DateChooseWheelViewDialog.DateChooseInterface() {

						@Override
						public void getDateTime(String time, boolean longTimeChecked) {
							pieSelectTimeTv.setText(time);
							getDisputePieData();
						}
					});
			dialog.setTimePickerGone(true, true);
			dialog.setDateDialogTitle("请选择");
			dialog.showDateChooseDialog();
			break;
		case R.id.tv_trend_select_time:
			DateChooseWheelViewDialog d = new DateChooseWheelViewDialog(getActivity(),
					new DateChooseWheelViewDialog.DateChooseInterface() {

						@Override
						public void getDateTime(String time, boolean longTimeChecked) {
							trendSelectTimeTv.setText(time);
							getDiaputeTotalData();
						}
					});
			d.setTimePickerGone(true, true);
			d.setDateDialogTitle("请选择");
			d.showDateChooseDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends orgId from the shared list and dateStr from the trend selector text, then redraws the
	 * line chart from the response. Example: a response with month "01" and num 3 becomes mMonth
	 * ["01"] and mHumanNum [3]. A null or non-numeric num fails Integer.parseInt, and a null list
	 * fails on size(). Both are caught and printed, and the chart stays as it was.
	 */
	public void getDiaputeTotalData() {
		// 获取网络加载数据
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("orgId", CommonVariable.CURRENTORGLIST.getCurrentOrg().getId());
		parms.put("dateStr", trendSelectTimeTv.getText().toString());

		HttpFactory
				.getDialogInstance(getActivity())
				.execRequestShowProgress(
						new HttpSender(getActivity(), HttpFactory.getInstance().getHttpClient(),
								getActivity().getString(R.string.action_get_dispute_static_trend),
								HttpUtils.constructParameter(parms), null, false, true,
								new HttpCallback() {

									@Override
									public void onReceive(String result, int... arg1) {
										Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd")
												.create();
										List<DisputeStatistic> DisputeStatistic = new ArrayList<DisputeStatistic>();
										try {
											DisputeStatistic = gson.fromJson(result,
													new TypeToken<List<DisputeStatistic>>() {
													}.getType());

											int mXNum = DisputeStatistic.size();
											int[] mHumanNum = new int[mXNum];
											String[] mMonth = new String[mXNum];
											for (int i = 0; i < DisputeStatistic.size(); i++) {
												mMonth[i] = DisputeStatistic.get(i).getMonth();

												mHumanNum[i] = Integer
														.parseInt(""
																+ DisputeStatistic.get(i).getNum());
											}
											generateLineData(mMonth, mHumanNum);

										} catch (Exception e) {
											e.printStackTrace();
										}

									}

									@Override
									public void onFail(String result, int... arg1) {
										// Shows the failure text as a tip; the chart is not
										// touched.
										Utils.showTip(result, false);
									}
								}, 0));
	}

	/**
	 * The same request pattern as the trend request, but only the first list element is used, and
	 * its four fields feed the pie in the fixed order the resource label array expects.
	 */
	public void getDisputePieData() {
		// 获取网络加载数据
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("orgId", CommonVariable.CURRENTORGLIST.getCurrentOrg().getId());
		parms.put("dateStr", pieSelectTimeTv.getText().toString());

		HttpFactory
				.getDialogInstance(getActivity())
				.execRequestShowProgress(
						new HttpSender(getActivity(), HttpFactory.getInstance().getHttpClient(),
								getActivity().getString(R.string.action_get_dispute_static_pie),
								HttpUtils.constructParameter(parms), null, false, true,
								new HttpCallback() {

									@Override
									public void onReceive(String result, int... arg1) {
										Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd")
												.create();
										List<DisputeStatistic> disputeStatistics = new ArrayList<DisputeStatistic>();
										try {
											disputeStatistics = gson.fromJson(
													result,
													new TypeToken<List<DisputeStatistic>>() {
													}.getType());
										} catch (Exception e) {
											e.printStackTrace();
										}
										// An empty or unparsable response returns early and leaves
										// the current pie as it was.
										if (disputeStatistics == null || disputeStatistics.isEmpty()) {
											return;
										}

										String[] _pieData = new String[] {
												String.valueOf(disputeStatistics.get(0)
														.getAssisthandle()),
												String.valueOf(disputeStatistics.get(0)
														.getCompleted()),
												String.valueOf(disputeStatistics.get(0).getScore()),
												String.valueOf(disputeStatistics.get(0)
														.getSupervise()) };
										String[] _pieName = getResources().getStringArray(
												R.array.dispute_pie_name);
										generatePieData(_pieData, _pieName);
									}

									@Override
									public void onFail(String result, int... arg1) {
										Utils.showTip(result, false);
									}
								}, 0));
	}

	/**
	 * First-load version of the pie request. It calls the sender synchronously on the background
	 * thread and stores the results in the fragment's pieData and pieName fields, which
	 * onPostExecute draws on the main thread.
	 */
	public class GetPieDataTask extends AsyncTask<Void, Void, Boolean> {

		private Dialog mDialog;
		private String result;

		public GetPieDataTask(Context context) {
			mDialog = Utils.showProgressDialog(context);
			// Dismissing the progress dialog, for example with Back, cancels the task.
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					GetPieDataTask.this.cancel(true);
				}
			});
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// 获取网络加载数据
			List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
			parms.add(new BasicNameValuePair("orgId", CommonVariable.CURRENTORGLIST
					.getCurrentOrg().getId()));
			// The first load shows this month. Later loads use the month picked in the dialog.
			parms.add(new BasicNameValuePair("dateStr", sf.format(new Date())));

			// No callback is passed; the result comes back directly from access().
			HttpSender sender = new HttpSender(getActivity(), HttpFactory.getInstance()
					.getHttpClient(), getString(R.string.action_get_dispute_static_pie), parms,
					null, false, false, null, 0);
			result = sender.access();

			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
			List<DisputeStatistic> disputeStatistics = new ArrayList<DisputeStatistic>();
			try {
				disputeStatistics = gson.fromJson(result,
						new TypeToken<List<DisputeStatistic>>() {
						}.getType());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returning here leaves pieData unset, so onPostExecute draws nothing on the first
			// load.
			if (disputeStatistics == null || disputeStatistics.isEmpty()) {
				return false;
			}

			pieData = new String[] {
					String.valueOf(disputeStatistics.get(0).getAssisthandle()),
					String.valueOf(disputeStatistics.get(0).getCompleted()),
					String.valueOf(disputeStatistics.get(0).getScore()),
					String.valueOf(disputeStatistics.get(0).getSupervise()) };
			// Labels are read through the dialog's context, which is the activity passed in
			// onCreate.
			pieName = mDialog.getContext().getResources().getStringArray(R.array.dispute_pie_name);
			// onPostExecute never reads this flag; it draws whenever pieData has been filled.
			return !sender.isErrorCaught();
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			// Clearing the field keeps onDestroy from cancelling a task that has already finished.
			mGetDataTask = null;
			mDialog.dismiss();
			if (pieData != null) {
				generatePieData(pieData, pieName);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mGetDataTask = null;
			mDialog.dismiss();
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu resource supplies the return and type-statistics items handled below.
		inflater.inflate(R.menu.menu_dispute_static, menu);
		mMenu = menu;
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.dispute_menu_return:
			// Return closes the whole host activity, not just this fragment.
			getActivity().finish();
			break;
		case R.id.dispute_menu_static:
			Intent intent = new Intent();
			intent.setClass(getActivity(), DisputeTypeStaticActivity.class);
			startActivity(intent);
			break;
		}
		// Handled items still fall through to super, and its value is returned.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Handles the action bar views set up in initView.
	 */
	private class ViewMenuClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			FragmentTransaction fragmentTransaction = actionBarActivity
					.getSupportFragmentManager().beginTransaction();
			switch (v.getId()) {

			case R.id.moodlog_icon:
				// Toggles the host activity's left drawer based on whether it is open.
				if (((GridActivity) getActivity()).mContentLayout.isDrawerOpen(Gravity.LEFT)) {
					((GridActivity) getActivity()).mContentLayout.closeDrawer(Gravity.LEFT);
				} else {
					((GridActivity) getActivity()).mContentLayout.openDrawer(Gravity.LEFT);
				}
				break;
			// Replaces the content frame with an edit fragment in Add mode, and adds it to the
			// back stack so Back returns here.
			case R.id.moodlog_addId:
				FragmentTransaction transaction = getActivity().getSupportFragmentManager()
						.beginTransaction();
				LdIssueEditFragment fragment = new LdIssueEditFragment();
				Bundle args = new Bundle();
				args.putSerializable("action", Action.Add);
				fragment.setArguments(args);
				transaction.replace(R.id.content_frame, fragment);
				transaction.addToBackStack(null);
				transaction.commit();
				break;
			// Search and any other view do nothing.
			case R.id.moodlog_searchId:
			default:
				break;
			}
		}
	}

}
