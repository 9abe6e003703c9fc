/*
 * Builds the home screen: area statistics, the user's issue counts, four short lists and an image
 * carousel, with some sections shown only to leaders and others only to other users. onCreateView
 * inflates the layout, creates the main-thread ViewHandler and binds the views in initView. It
 * then calls initCycleView, which either plays carousel images from the local cache or starts
 * LoadDataTask. LoadDataTask sends its HTTP requests one after another on a background thread
 * through one reused HttpSender, and posts each parsed result to ViewHandler, which fills the
 * views. mLoadDataTask is shared by the task, its progress dialog callbacks and onDestroy, and is
 * cleared when the task ends or is cancelled.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.AreaSurveyMoudleActivity;
import com.aldelin.sgcp.android.activity.DynamicworkActivity;
import com.aldelin.sgcp.android.activity.IssueActivity;
import com.aldelin.sgcp.android.newadapter.CommonHomeAdapter;
import com.aldelin.sgcp.android.newfragment.NewMoudleBaseFragment;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.bean.JobContent;
import com.aldelin.sgcp.bean.MobilePictureInfo;
import com.aldelin.sgcp.bean.StatisticsBaseInfoAddCountVo;
import com.aldelin.sgcp.bean.issue.Issue;
import com.aldelin.sgcp.util.CommonConstant;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;
import com.aldelin.sgcp.widget.CycleShowView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The seven shortcut views registered in initView share onClick below; the more-data layout and
 * the tv_more link have their own anonymous listeners.
 */
public class LdHomeMoudleFragment extends NewMoudleBaseFragment implements
		View.OnClickListener {

	/**
	 * Running load task, or null once it has finished or been cancelled; onDestroy uses it to stop
	 * a task that is still in flight.
	 */
	private LoadDataTask mLoadDataTask;

	private Handler handler;
	/**
	 * ViewHandler message codes. For codes 0 and 3 to 6, msg.obj holds the payload: a
	 * StatisticsBaseInfoAddCountVo for 0 and a GridPage for 3 to 6. Codes 1 and 2 carry nothing,
	 * and code 2 reads the count fields instead.
	 */
	private static final int LOADINFO_MESSAGE_SUC = 0;
	private static final int LOADINFO_MESSAGE_FAILE = 1;
	private static final int LOADINFO_MYDATA_SUC = 2;
	private static final int LOADINFO_WORK_STATUS = 3;
	private static final int LOADINFO_INFO_PROCESS = 4;
	private static final int LOADINFO_PROP_EXAM = 5;
	private static final int LOADINFO_NODO_ISSU = 6;
	private TextView statisticsType;
	private TextView houseCount;
	private TextView peopleCount;
	private TextView householdStaffCount;
	private TextView floatingPopulationCount;
	private TextView rentalHouseCount;
	private TextView rentalPeopleCount;

	private View mContentView;
	private LinearLayout moreDataLayout;

	/**
	 * Written by LoadDataTask on its background thread and shown by initMyData once
	 * LOADINFO_MYDATA_SUC reaches the main thread.
	 */
	private String toDoData;
	private String doneData;
	private String finishData;
	private LinearLayout toDoLayout;
	private LinearLayout doneLayout;
	private LinearLayout finishLayout;
	private TextView toDoView;
	private TextView doneView;
	private TextView finishView;
	private TextView moreInfoTextView;

	private ListView workListView;
	private ListView infoListView;
	private ListView propagandaCaseListView;
	private ListView todoEventListView;
	private TextView todoEventMore;
	private TextView propagandaCaseMore;
	private TextView workMore;
	private TextView infoMore;
	private LinearLayout workOrInfoLayout;
	private LinearLayout importEventLayout;
	private LinearLayout myIssueStaticLayout;

	private LinearLayout staticPlaceLayout1;
	private LinearLayout staticPlaceLayout2;
	private LinearLayout staticPlaceLayout3;

	/** 轮播图 */
	private CycleShowView cycleView;

	/** 轮播图片集合 */
	private List<String> listUrl = new ArrayList<String>();
	/** 本地文件路径集合 */
	private List<String> localImagePath = new ArrayList<String>();
	/** 本地文件名集合 */
	private List<String> imageName = new ArrayList<String>();

	/** 三个存储轮播图图片的SP */
	private SharedPreferences mSharedPreferences;
	/**
	 * Saved values for the three carousel keys; any empty value sends initCycleView to the network
	 * load instead of the cache.
	 */
	private String image1 = null;
	private String image2 = null;
	private String image3 = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so no container layout params are applied to the root view.
		mContentView = inflater.inflate(R.layout.fragment_home_moudle_layout,
				null);
		// Must exist before initCycleView, because the task it may start posts every result
		// through this handler. It is created on the main thread, so its messages are handled
		// there.
		handler = new ViewHandler();
		// initView runs first because initCycleView passes images to cycleView, which initView
		// looks up.
		initView();
		initCycleView();
		return mContentView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 初始化滚动视图
	 */
	public void initCycleView() {
		/** 从SP中获取文件名(即图片url的区段) */
		mSharedPreferences = getActivity().getSharedPreferences(
				"homepage_pictures", Context.MODE_PRIVATE);
		// A missing key yields an empty string, which counts as no cached image below.
		image1 = mSharedPreferences.getString("homepage_image1", "");
		image2 = mSharedPreferences.getString("homepage_image2", "");
		image3 = mSharedPreferences.getString("homepage_image3", "");

		/** 把文件名(即图片url的区段)添加到集合 */
		if (!imageName.isEmpty())
			imageName.clear();
		imageName.add(image1);
		imageName.add(image2);
		imageName.add(image3);

		// The cache is used only when all three keys hold a value. Otherwise LoadDataTask fetches
		// the statistics, lists and image URLs, so these sections are loaded only on that path.
		if (!(image1.equals("")) && !(image2.equals("")) && !(image3.equals(""))) {
			/** 非首次进行到这里 */
			if (localImagePath.size() > 0)
				localImagePath.clear();
			String img_loc_str = null;
			/** 截取文件名(图片名字)，添加到集合 */
			for (String str : imageName) {
				if (!str.equals("")) {
					// Keeps the text after the last slash as the file name. For example, a value
					// ending in /pics/a.jpg gives IMAGE_CACHE_PATH + a.jpg.
					String fileName = str
							.substring(str.lastIndexOf("/") + 1, str.length());
					img_loc_str = CommonConstant.IMAGE_CACHE_PATH
							+ fileName;
					localImagePath.add(img_loc_str);
				}
				// The existence check runs inside the loop, so setData and startPlay can be called
				// up to three times with one, then two, then three paths. Each call passes every
				// path gathered so far, whether or not the earlier files exist. Any exception is
				// ignored.
				try {
					/**
					 * 判断本地图片是否存在
					 */
					if (new File(img_loc_str).exists()) {
						String[] urlsLocal = (String[]) localImagePath
								.toArray(new String[localImagePath.size()]);
						cycleView.setData(urlsLocal);
						cycleView.startPlay();
					}
				} catch (Exception e) {

				}
			}
		} else {
			// Building the task shows its progress dialog, so this must run on the main thread.
			mLoadDataTask = new LoadDataTask(getActivity());
			mLoadDataTask.execute((Void) null);
		}

	}

	private void initView() {
		toDoView = (TextView) mContentView.findViewById(R.id.tv_todo);
		doneView = (TextView) mContentView.findViewById(R.id.tv_done);
		finishView = (TextView) mContentView.findViewById(R.id.tv_finish);
		statisticsType = (TextView) mContentView
				.findViewById(R.id.statisticsTypeId);
		houseCount = (TextView) mContentView.findViewById(R.id.houseCountId);
		peopleCount = (TextView) mContentView.findViewById(R.id.peopleCountId);
		householdStaffCount = (TextView) mContentView
				.findViewById(R.id.householdStaffCountId);
		floatingPopulationCount = (TextView) mContentView
				.findViewById(R.id.floatingPopulationCountId);
		rentalHouseCount = (TextView) mContentView
				.findViewById(R.id.rentalHouseCountId);
		rentalPeopleCount = (TextView) mContentView
				.findViewById(R.id.rentalPeopleCountId);
		moreDataLayout = (LinearLayout) mContentView
				.findViewById(R.id.moreDataLayoutId);
		toDoLayout = (LinearLayout) mContentView.findViewById(R.id.layout_todo);
		doneLayout = (LinearLayout) mContentView.findViewById(R.id.layout_done);
		finishLayout = (LinearLayout) mContentView
				.findViewById(R.id.layout_finish);
		toDoLayout.setOnClickListener(this);
		doneLayout.setOnClickListener(this);
		finishLayout.setOnClickListener(this);
		// Opens the area survey screen.
		moreDataLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						AreaSurveyMoudleActivity.class);
				getActivity().startActivity(intent);

			}
		});
		moreInfoTextView = (TextView) mContentView.findViewById(R.id.tv_more);
		// Opens the issue list with no issueType extra.
		moreInfoTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), IssueActivity.class);
				getActivity().startActivity(intent);
			}
		});
		cycleView = (CycleShowView) mContentView.findViewById(R.id.cycle_view);
		workListView = (ListView) mContentView
				.findViewById(R.id.list_dynamic_work);
		infoListView = (ListView) mContentView
				.findViewById(R.id.list_info_progress);
		propagandaCaseListView = (ListView) mContentView
				.findViewById(R.id.list_propaganda_case);
		todoEventListView = (ListView) mContentView
				.findViewById(R.id.list_todo_event);
		propagandaCaseMore = (TextView) mContentView
				.findViewById(R.id.tv_propaganda_case_more);
		todoEventMore = (TextView) mContentView
				.findViewById(R.id.tv_todo_event_more);
		workMore = (TextView) mContentView
				.findViewById(R.id.tv_dynamic_work_more);
		infoMore = (TextView) mContentView
				.findViewById(R.id.tv_info_progress_more);

		workOrInfoLayout = (LinearLayout) mContentView
				.findViewById(R.id.work_or_info_title_layout);
		staticPlaceLayout1 = (LinearLayout) mContentView
				.findViewById(R.id.stattic_place_layout1);
		staticPlaceLayout2 = (LinearLayout) mContentView
				.findViewById(R.id.stattic_place_layout2);
		staticPlaceLayout3 = (LinearLayout) mContentView
				.findViewById(R.id.stattic_place_layout3);
		importEventLayout = (LinearLayout) mContentView
				.findViewById(R.id.import_issue_title_layout);
		myIssueStaticLayout = (LinearLayout) mContentView
				.findViewById(R.id.myIssueStaticLayout);
		propagandaCaseMore.setOnClickListener(this);
		todoEventMore.setOnClickListener(this);
		workMore.setOnClickListener(this);
		infoMore.setOnClickListener(this);
		// currentUser must already be set. Leaders get the work, information and important-event
		// sections. Other users get the place statistics, the more-data link and their own issue
		// counts.
		if (CommonVariable.currentUser.isLeader()) {
			workOrInfoLayout.setVisibility(View.VISIBLE);
			importEventLayout.setVisibility(View.VISIBLE);
			staticPlaceLayout1.setVisibility(View.GONE);
			staticPlaceLayout2.setVisibility(View.GONE);
			staticPlaceLayout3.setVisibility(View.GONE);
			moreDataLayout.setVisibility(View.GONE);
			myIssueStaticLayout.setVisibility(View.GONE);
		} else {
			workOrInfoLayout.setVisibility(View.GONE);
			importEventLayout.setVisibility(View.GONE);
			staticPlaceLayout1.setVisibility(View.VISIBLE);
			staticPlaceLayout2.setVisibility(View.VISIBLE);
			staticPlaceLayout3.setVisibility(View.VISIBLE);
			moreDataLayout.setVisibility(View.VISIBLE);
			myIssueStaticLayout.setVisibility(View.VISIBLE);
		}

	}

	private void loadData(StatisticsBaseInfoAddCountVo infosData1) {
		statisticsType.setText(infosData1.getStatisticsType());
		// Numbers are concatenated with an empty string because TextView.setText(int) would treat
		// an int as a string resource id.
		houseCount.setText("" + infosData1.getHouseCount());
		peopleCount.setText("" + infosData1.getPeopleCount());
		householdStaffCount
				.setText("" + infosData1.getHouseholdStaffCount());
		floatingPopulationCount.setText(""
				+ infosData1.getFloatingPopulationCount());
		rentalHouseCount.setText("" + infosData1.getRentalHouseCount());
		rentalPeopleCount.setText("" + infosData1.getRentalPeopleCount());
		// listUrl is filled on the task's background thread. This runs from a message posted in
		// onPostExecute, after doInBackground has returned, so the list is complete. With no URLs
		// the carousel keeps whatever it showed before.
		int len = listUrl.size();
		if (len > 0) {
			String[] urls = (String[]) listUrl.toArray(new String[len]);
			cycleView.setData(urls);
			cycleView.startPlay();
		}
	}

	public void initMyData() {
		toDoView.setText(toDoData);
		doneView.setText(doneData);
		finishView.setText(finishData);

		// setFlags replaces all paint flags with the underline flag alone, clearing anti-aliasing,
		// so setAntiAlias has to come after it.
		toDoView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		toDoView.getPaint().setAntiAlias(true);
		doneView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		doneView.getPaint().setAntiAlias(true);
		finishView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		finishView.getPaint().setAntiAlias(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_todo:
			// 待办
			Intent intent = new Intent();
			intent.setClass(getActivity(), IssueActivity.class);
			intent.putExtra("issueType", "todo");
			getActivity().startActivity(intent);
			break;
		case R.id.layout_done:
			// 经办
			Intent intent1 = new Intent();
			intent1.setClass(getActivity(), IssueActivity.class);
			intent1.putExtra("issueType", "done");
			getActivity().startActivity(intent1);
			break;
		case R.id.layout_finish:
			// 结案
			Intent intent2 = new Intent();
			intent2.setClass(getActivity(), IssueActivity.class);
			intent2.putExtra("issueType", "finish");
			getActivity().startActivity(intent2);
			break;
		case R.id.tv_propaganda_case_more:
			// 宣传案例
			Intent intent3 = new Intent();
			intent3.setClass(getActivity(), IssueActivity.class);
			intent3.putExtra("issueType", "exam");
			getActivity().startActivity(intent3);
			break;
		case R.id.tv_todo_event_more:
			// 待办事件
			Intent intent4 = new Intent();
			intent4.setClass(getActivity(), IssueActivity.class);
			getActivity().startActivity(intent4);
			break;
		// DynamicworkActivity receives a moduleType and a localized title for the list to show.
		case R.id.tv_dynamic_work_more:
			// 动态工作
			Intent intent5 = new Intent();
			intent5.setClass(getActivity(), DynamicworkActivity.class);
			intent5.putExtra("moduleType", "dynmaic_work");
			intent5.putExtra("title",
					getString(R.string.xiaqu_dynamic_work));
			getActivity().startActivity(intent5);
			break;
		case R.id.tv_info_progress_more:
			// 信息化进程
			Intent intent6 = new Intent();
			intent6.setClass(getActivity(), DynamicworkActivity.class);
			intent6.putExtra("moduleType", "info_progress");
			intent6.putExtra("title",
					getString(R.string.xiaqu_info_progress));
			getActivity().startActivity(intent6);
			break;
		default:
			break;
		}
	}

	/**
	 * Keeps the statistics result until onPostExecute chooses between the success and failure
	 * messages. Every other result is posted from the background thread as soon as it is parsed.
	 */
	public class LoadDataTask extends AsyncTask<Void, Void, Boolean> {
		private String result;
		private StatisticsBaseInfoAddCountVo statisticsBaseInfoAddCountVo;
		private Dialog mDialog;

		/**
		 * Shows the progress dialog at construction. Any dismissal, by the user or by the code
		 * below, calls cancel(true), which has no effect once the task has completed.
		 */
		public LoadDataTask(Context context) {
			mDialog = Utils.showProgressDialog(context);
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					cancel(true);
				}
			});
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// paramsOne holds only the current org id and is reused for the personal counts and
			// carousel requests.
			List<BasicNameValuePair> paramsOne = new ArrayList<BasicNameValuePair>();
			paramsOne.add(new BasicNameValuePair("orgId",
					CommonVariable.CURRENTORGLIST.getCurrentOrg().getId()));

			/* 调用接口加载小区统计信息 */
			HttpSender mMoudleSender = new HttpSender(getActivity(),
					HttpFactory.getInstance().getHttpClient(),
					getString(R.string.action_area_survey_moudle_list),
					paramsOne, null, false, false, null,
					new int[] { 0 });

			result = mMoudleSender.access();
			try {
				// A null reply gives null from Gson, and a malformed one is swallowed. Either way
				// the field stays null, which onPostExecute reports as a failure.
				statisticsBaseInfoAddCountVo = new Gson().fromJson(result,
						new TypeToken<StatisticsBaseInfoAddCountVo>() {
						}.getType());
			} catch (JsonSyntaxException e) {
			}
			// The same sender is pointed at each endpoint in turn, so the requests always run
			// strictly in sequence.
			mMoudleSender.updateParams(
					getString(R.string.action_my_static_data), paramsOne,
					false, true, null, -1);
			String myStatitics = mMoudleSender.access();
			// The text search for pending is a cheap guard before parsing. If any of the three
			// keys is missing, getString throws and nothing is posted, so the count views keep
			// their old text.
			if (myStatitics != null && myStatitics.indexOf("pending") >= 0) {
				try {
					JSONObject jsonObject = new JSONObject(myStatitics);
					toDoData = jsonObject.getString("pending");
					doneData = jsonObject.getString("processing");
					finishData = jsonObject.getString("concluded");
					handler.obtainMessage(LOADINFO_MYDATA_SUC).sendToTarget();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			HashMap<String, String> mapParamsWork = new HashMap<String, String>();
			mapParamsWork.put("orgId", CommonVariable.CURRENTORGLIST
					.getCurrentOrg().getId());
			// No rows parameter is sent, so the page size is left to the server; ViewHandler shows
			// at most five titles.
			mapParamsWork.put("jobContentLevel", "0");
			mapParamsWork.put("page", "1");
			mapParamsWork.put("sord", "desc");
			mMoudleSender.updateParams(
					getString(R.string.action_get_dynamicwork_list),
					HttpUtils.constructParameter(mapParamsWork), false, true,
					null, -1);
			String myStatiticsWork = mMoudleSender.access();
			// Dates are parsed as yyyy-MM-dd. gsonWorkInfo, built the same way below, is reused
			// for both Issue pages.
			Gson gsonWork = new GsonBuilder().setDateFormat("yyyy-MM-dd")
					.create();
			if (myStatiticsWork != null && !myStatiticsWork.equals("")) {
				try {

					GridPage<?> data = gsonWork.fromJson(myStatiticsWork,
							new TypeToken<GridPage<JobContent>>() {
							}.getType());
					handler.obtainMessage(LOADINFO_WORK_STATUS, data)
							.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			HashMap<String, String> mapParamsWorkInfo = new HashMap<String, String>();
			mapParamsWorkInfo.put("moduleType", "informatization");
			mapParamsWorkInfo.put("orgId", CommonVariable.CURRENTORGLIST
					.getCurrentOrg().getId());
			mapParamsWorkInfo.put("jobContentLevel", "0");
			mapParamsWorkInfo.put("page", "1");
			mapParamsWorkInfo.put("sord", "desc");
			mMoudleSender
					.updateParams(
							getString(R.string.action_get_inforprogress_list),
							HttpUtils.constructParameter(mapParamsWorkInfo),
							false, true, null, -1);
			String myStatiticsWorkInfo = mMoudleSender.access();
			Gson gsonWorkInfo = new GsonBuilder().setDateFormat("yyyy-MM-dd")
					.create();
			if (myStatiticsWorkInfo != null && !myStatiticsWorkInfo.equals("")) {
				try {
					GridPage<?> data = gsonWorkInfo.fromJson(
							myStatiticsWorkInfo,
							new TypeToken<GridPage<JobContent>>() {
							}.getType());
					handler.obtainMessage(LOADINFO_INFO_PROCESS, data)
							.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			HashMap<String, String> mapParamsExam = new HashMap<String, String>();
			mapParamsExam.put("orgId", "" + CommonVariable.CURRENTORGLIST
					.getCurrentOrg().getId());
			mapParamsExam.put("page", "1");
			// Asks for five rows, newest issueId first, which matches the five items each list
			// shows.
			mapParamsExam.put("rows", "5");
			mapParamsExam.put("sidx", "issueId");
			mapParamsExam.put("sord", "desc");

			mMoudleSender.updateParams(
					getString(R.string.action_prang_exam_list),
					HttpUtils.constructParameter(mapParamsExam), false, true,
					null, -1);
			String resultPropExam = mMoudleSender.access();
			if (resultPropExam != null && !resultPropExam.equals("")) {
				try {
					GridPage<?> data = gsonWorkInfo.fromJson(resultPropExam,
							new TypeToken<GridPage<Issue>>() {
							}.getType());
					handler.obtainMessage(LOADINFO_PROP_EXAM, data)
							.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			HashMap<String, String> mapParamsNodoI = new HashMap<String, String>();
			mapParamsNodoI.put("orgId", "" + CommonVariable.CURRENTORGLIST
					.getCurrentOrg().getId());
			mapParamsNodoI.put("page", "1");
			mapParamsNodoI.put("rows", "5");
			mapParamsNodoI.put("sidx", "issueId");
			mapParamsNodoI.put("sord", "desc");
			mMoudleSender
					.updateParams(getString(R.string.action_issue_list),
							HttpUtils.constructParameter(mapParamsNodoI),
							false, true, null, -1);
			String resultNodoIssue = mMoudleSender.access();
			if (resultNodoIssue != null && !resultNodoIssue.equals("")) {
				try {
					GridPage<?> nodoIssue = gsonWorkInfo.fromJson(
							resultNodoIssue, new TypeToken<GridPage<Issue>>() {
							}.getType());
					handler.obtainMessage(LOADINFO_NODO_ISSU, nodoIssue)
							.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// 请求需要轮播展示的图片
			mMoudleSender.updateParams(
					getString(R.string.action_image_download_action), paramsOne, false, true,
					null,0);
			//需要轮播图片的url
			String result = mMoudleSender.access();
			List<MobilePictureInfo> picses = new ArrayList<MobilePictureInfo>();
			// result here is the local carousel reply, which hides the field of the same name, so
			// the statistics reply kept in the field is untouched.
			if (null != result) {
				try {
					picses = new Gson().fromJson(result,
							new TypeToken<List<MobilePictureInfo>>() {
							}.getType());
				} catch (JsonSyntaxException e) {
				}
				// Gson returns null for an empty reply, so an empty list is used instead to keep
				// the loop valid.
				if (picses == null)
					picses = new ArrayList<MobilePictureInfo>();
				// listUrl is replaced only when a reply arrived; after a null reply the previous
				// URLs stay.
				if (!listUrl.isEmpty())
					listUrl.clear();
				for (MobilePictureInfo info : picses) {
					// Each picture's large-resolution path becomes one carousel URL, in server
					// order.
					String imagePath = info.getLargeResolutionPower();
					listUrl.add(imagePath);
				}
			}
			// Success depends only on the sender's error flag after the last request; the parse
			// failures above do not affect it.
			return !mMoudleSender.isErrorCaught();
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			super.onPostExecute(success);
			// Cleared before dismissing, so onDestroy does not try to cancel a finished task.
			mLoadDataTask = null;
			mDialog.dismiss();
			// Posted through the handler rather than handled directly, so it is queued behind
			// every message doInBackground already sent. As a result, the statistics and carousel
			// are filled last.
			if (success && statisticsBaseInfoAddCountVo != null) {
				handler.obtainMessage(LOADINFO_MESSAGE_SUC,
						statisticsBaseInfoAddCountVo).sendToTarget();
			} else {
				handler.obtainMessage(LOADINFO_MESSAGE_FAILE).sendToTarget();
			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mLoadDataTask = null;
			mDialog.dismiss();
		}
	}

	class ViewHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs on the main thread, where the handler was created, so views can be updated
			// directly.
			switch (msg.what) {
			case LOADINFO_MESSAGE_SUC:
				StatisticsBaseInfoAddCountVo infosData = (StatisticsBaseInfoAddCountVo) msg.obj;
				loadData(infosData);
				break;
			case LOADINFO_MESSAGE_FAILE:
				Toast.makeText(getActivity(), "请求服务器加载数据失败!",
						Toast.LENGTH_SHORT).show();
				break;
			case LOADINFO_MYDATA_SUC:
				initMyData();
				break;
			case LOADINFO_WORK_STATUS:
				GridPage<?> workData = (GridPage<?>) msg.obj;
				List<String> workSpace = new ArrayList<String>();
				// Only the first five rows become titles: a page of 12 rows gives 5 entries and a
				// page of 3 gives 3. The cast matches the TypeToken that page was parsed with.
				int workSize = workData.getRows().size();

				for (int i = 0; i < workSize; i++) {
					if (i < 5) {
						workSpace.add(((JobContent) workData.getRows().get(i))
								.getJobContentTitle());
					}
				}
				workListView.setAdapter(new CommonHomeAdapter(getActivity(),
						workSpace));
				break;
			case LOADINFO_INFO_PROCESS:
				GridPage<?> infoProData = (GridPage<?>) msg.obj;
				List<String> proSpace = new ArrayList<String>();
				// Same five-row cap as above, applied to the information-progress page.
				int proSize = infoProData.getRows().size();

				for (int i = 0; i < proSize; i++) {
					if (i < 5) {
						proSpace.add(((JobContent) infoProData.getRows().get(i))
								.getJobContentTitle());
					}
				}
				infoListView.setAdapter(new CommonHomeAdapter(getActivity(),
						proSpace));
				break;
			case LOADINFO_PROP_EXAM:
				GridPage<?> propaData = (GridPage<?>) msg.obj;
				List<String> propSpace = new ArrayList<String>();
				// Issue pages show each issue's subject, again capped at five.
				int propSize = propaData.getRows().size();

				for (int i = 0; i < propSize; i++) {
					if (i < 5) {
						propSpace.add(((Issue) propaData.getRows().get(i))
								.getSubject());
					}
				}
				propagandaCaseListView.setAdapter(new CommonHomeAdapter(
						getActivity(), propSpace));
				break;
			case LOADINFO_NODO_ISSU:
				GridPage<?> nodoData = (GridPage<?>) msg.obj;
				List<String> todoSpace = new ArrayList<String>();
				// Same five-subject cap for the to-do issue list.
				int todoSize = nodoData.getRows().size();

				for (int i = 0; i < todoSize; i++) {
					if (i < 5) {
						todoSpace.add(((Issue) nodoData.getRows().get(i))
								.getSubject());
					}
				}
				todoEventListView.setAdapter(new CommonHomeAdapter(
						getActivity(), todoSpace));
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onDestroy() {
		// Releases the carousel's bitmaps before stopping any running load.
		cycleView.destoryBitmaps();
		if (mLoadDataTask != null) {
			// Cancelled here: the dialog's dismiss listener runs only after the fragment is detached.
			mLoadDataTask.cancel(true);
			// dismiss fires the dialog's listener, which calls cancel(true) again with no further
			// effect. onCancelled then clears mLoadDataTask.
			mLoadDataTask.mDialog.dismiss();
		}
		super.onDestroy();
	}

}
