package com.aldelin.sgcp.android.newfragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewAreaSurveyMoudleFragment extends NewMoudleBaseFragment implements
		OnClickListener {
	private View mContentView;
	// 统计类型
	private TextView statisticsType;
	// 房屋总数
	private TextView houseCount;
	// 人口总数
	private TextView peopleCount;
	// 户籍人员总数
	private TextView householdStaffCount;
	// 流动人口总数
	private TextView floatingPopulationCount;
	// 出租房总数
	private TextView rentalHouseCount;
	// 出租房人口总数
	private TextView rentalPeopleCount;
	private LinearLayout moreDataLayout;
	private LoadDataTask mLoadDataTask;
	private CycleShowView cycleView;
	private TextView infoMore;

	/**
	 * Created in onCreateView, so it is bound to that thread's looper; view updates posted from
	 * doInBackground therefore run on the UI thread.
	 */
	private Handler handler;
	private TextView toDoView;
	/**
	 * Written in doInBackground just before LOADINFO_MYDATA_SUC is posted and read in initMyData;
	 * doneData and finishData follow the same rule.
	 */
	private String toDoData;
	private TextView doneView;
	private String doneData;
	private TextView finishView;
	private String finishData;
	private ListView workListView;
	private ListView infoListView;
	private ListView propagandaCaseListView;
	private ListView todoEventListView;
	private TextView moreInfoTextView;
	private LinearLayout toDoLayout;
	private LinearLayout doneLayout;
	private LinearLayout finishLayout;
	private TextView propagandaCaseMore;
	private TextView todoEventMore;
	private TextView workMore;
	private LinearLayout workOrInfoLayout;
	private LinearLayout staticPlaceLayout1;
	private LinearLayout staticPlaceLayout2;
	private LinearLayout staticPlaceLayout3;
	private LinearLayout importEventLayout;
	private LinearLayout myIssueStaticLayout;

	/**
	 * Codes for the messages sent to ViewHandler. Statistics success or failure comes from
	 * onPostExecute, and each of the other codes is posted directly from doInBackground once its
	 * response parses.
	 */
	private static final int LOADINFO_MESSAGE_SUC = 0;
	private static final int LOADINFO_MESSAGE_FAILE = 1;
	private static final int LOADINFO_MYDATA_SUC = 2;
	private static final int LOADINFO_WORK_STATUS = 3;
	private static final int LOADINFO_INFO_PROCESS = 4;
	private static final int LOADINFO_PROP_EXAM = 5;
	private static final int LOADINFO_NODO_ISSU = 6;

	/**
	 * Large-image URLs from the image download request. They are filled in doInBackground and
	 * handed to the carousel by loadData, replacing the cached file paths.
	 */
	private List<String> listUrl = new ArrayList<String>();
	/**
	 * Local cache paths built from the three stored image names. They are shown before the network
	 * load finishes.
	 */
	private List<String> localImagePath = new ArrayList<String>();
	private SharedPreferences mSharedPreferences;
	private List<String> imageName = new ArrayList<String>();
	private String image1 = null;
	private String image2 = null;
	private String image3 = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null parent, the root layout_* attributes of the inflated XML are ignored.
		mContentView = inflater.inflate(R.layout.newarea_survey_moudle_layout,
				null);
		// The handler must exist before initCycleView starts the task, because the task posts to
		// it.
		handler = new ViewHandler();
		initView();
		initCycleView();

		return mContentView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Reads the three cached home-page image paths, shows the cached copies if all three are set,
	 * and starts a full load from the server.
	 */
	public void initCycleView() {
		mSharedPreferences = getActivity().getSharedPreferences(
				"homepage_pictures", Context.MODE_PRIVATE);
		image1 = mSharedPreferences.getString("homepage_image1", "");
		image2 = mSharedPreferences.getString("homepage_image2", "");
		image3 = mSharedPreferences.getString("homepage_image3", "");

		// Cleared first so repeated calls keep exactly three entries, one per preference key.
		if (!imageName.isEmpty()) {
			imageName.clear();
		}
		imageName.add(image1);
		imageName.add(image2);
		imageName.add(image3);

		// When all three cached image keys are set, the cached files are shown at once. The whole
		// home page is loaded from the server either way.
		if (!image1.equals("") && !image2.equals("") && !image3.equals("")) {
			String file_uri = null;
			// Cleared so a second call does not append the same paths again.
			if (localImagePath.size() > 0) {
				localImagePath.clear();
			}
			for (String imagePath : imageName) {
				if (!imagePath.equals("")) {
					// Keeps the text after the last slash. "a/b/pic.jpg" gives "pic.jpg". A path
					// with no slash gives lastIndexOf -1, so the start index is 0 and the whole
					// string is used.
					String fileName = imagePath.substring(
							imagePath.lastIndexOf("/") + 1, imagePath.length());
					file_uri = CommonConstant.IMAGE_CACHE_PATH + fileName;

					localImagePath.add(file_uri);
				}
				try {
					// Checked on every pass, so the carousel may be reset up to three times with a
					// growing array. If the first file exists it gets one path, after the second
					// it gets two, and after the third all three. A missing file skips that reset
					// but its path stays in the array.
					File file = new File(file_uri);
					if (file.exists()) {
						String imagePathTemp[] = new String[localImagePath
								.size()];
						imagePathTemp = (String[]) localImagePath
								.toArray(imagePathTemp);
						cycleView.setData(imagePathTemp);
						cycleView.startPlay();
					}
				} catch (Exception e) {
				}
			}
		}
		// The task constructor shows the progress dialog at once. Dismissing that dialog, by the
		// user or in onDestroy, cancels the task.
		mLoadDataTask = new LoadDataTask(getActivity());
		mLoadDataTask.execute((Void) null);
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
		moreDataLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						AreaSurveyMoudleActivity.class);
				getActivity().startActivity(intent);
			}
		});
		moreInfoTextView = (TextView) mContentView.findViewById(R.id.tv_more);
		moreInfoTextView.setOnClickListener(new OnClickListener() {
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
		workMore = (TextView) mContentView.findViewById(R.id.tv_dynamic_work_more);
		infoMore = (TextView) mContentView.findViewById(R.id.tv_info_progress_more);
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
		// The leader view and the regular view are exclusive. Leaders get the work and info lists
		// plus the important-issue list. Everyone else gets the statistics blocks, the more-data
		// link and their own issue counts.
		if (CommonVariable.currentUser.isLeader()) {
			workOrInfoLayout.setVisibility(android.view.View.VISIBLE);
			importEventLayout.setVisibility(android.view.View.VISIBLE);
			staticPlaceLayout1.setVisibility(android.view.View.GONE);
			staticPlaceLayout2.setVisibility(android.view.View.GONE);
			staticPlaceLayout3.setVisibility(android.view.View.GONE);
			moreDataLayout.setVisibility(android.view.View.GONE);
			myIssueStaticLayout.setVisibility(android.view.View.GONE);
		} else {
			workOrInfoLayout.setVisibility(android.view.View.GONE);
			importEventLayout.setVisibility(android.view.View.GONE);
			staticPlaceLayout1.setVisibility(android.view.View.VISIBLE);
			staticPlaceLayout2.setVisibility(android.view.View.VISIBLE);
			staticPlaceLayout3.setVisibility(android.view.View.VISIBLE);
			moreDataLayout.setVisibility(android.view.View.VISIBLE);
			myIssueStaticLayout.setVisibility(android.view.View.VISIBLE);
		}

	}

	// 填充数据
	private void loadData(StatisticsBaseInfoAddCountVo statisticsBaseInfoAddCountVo) {
		statisticsType.setText(statisticsBaseInfoAddCountVo.getStatisticsType());
		// Joining with "" hands setText a String. If a getter returns an int, setText(int) would
		// otherwise treat the count as a string resource id.
		houseCount.setText("" + statisticsBaseInfoAddCountVo.getHouseCount());
		peopleCount.setText("" + statisticsBaseInfoAddCountVo.getPeopleCount());
		householdStaffCount.setText(""+statisticsBaseInfoAddCountVo.getHouseholdStaffCount());
		floatingPopulationCount.setText(""+statisticsBaseInfoAddCountVo.getFloatingPopulationCount());
		rentalHouseCount.setText(""+statisticsBaseInfoAddCountVo.getRentalHouseCount());
		rentalPeopleCount.setText(""+statisticsBaseInfoAddCountVo.getRentalPeopleCount());

		// The carousel is switched to the downloaded URLs only when at least one URL arrived;
		// otherwise the cached images started in initCycleView stay in place.
		int size = listUrl.size();
		if (size > 0) {
			String[] images = new String[size];
			images = listUrl.toArray(images);
			cycleView.setData(images);
			cycleView.startPlay();
		}
	}

	public void initMyData() {
		toDoView.setText(toDoData);
		doneView.setText(doneData);
		finishView.setText(finishData);
		// setFlags replaces all paint flags with underline alone, so anti-aliasing is turned back
		// on afterwards. The same pair of calls is repeated for the other two views.
		toDoView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		toDoView.getPaint().setAntiAlias(true);
		doneView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		doneView.getPaint().setAntiAlias(true);
		finishView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		finishView.getPaint().setAntiAlias(true);
	}

	/**
	 * Performs the whole home-page load in one background pass and owns the progress dialog that
	 * can cancel it. The lists and counts are shown as each request finishes. The statistics
	 * result and the overall success or failure are reported only in onPostExecute.
	 */
	public class LoadDataTask extends AsyncTask<Void, Void, Boolean> {
		private String result;
		private StatisticsBaseInfoAddCountVo statisticsBaseInfoAddCountVo;
		private Dialog mDialog;

		/**
		 * The dialog appears when the task is constructed, not in onPreExecute, so it is already
		 * visible before execute is called.
		 */
		public LoadDataTask(Context context) {
			mDialog = Utils.showProgressDialog(context);
			mDialog.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					LoadDataTask.this.cancel(true);
				}
			});
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Holds only orgId and is reused for the my-data and image requests below.
			List<BasicNameValuePair> postParameters = new ArrayList<BasicNameValuePair>();
			postParameters.add(new BasicNameValuePair("orgId",
					CommonVariable.CURRENTORGLIST.getCurrentOrg().getId()));
			HttpSender mySender = new HttpSender(getActivity(), HttpFactory
					.getInstance().getHttpClient(),
					getString(R.string.action_area_survey_moudle_list),
					postParameters, null, false, false, null, new int[] { 0 });
			// Statistics for the organization. A parse error leaves statisticsBaseInfoAddCountVo
			// null, which onPostExecute reports as a failure even if the request itself succeeded.
			result = mySender.access();
			try {
				Gson gson = new Gson();
				Type type = new TypeToken<StatisticsBaseInfoAddCountVo>() {
				}.getType();
				statisticsBaseInfoAddCountVo = gson.fromJson(result, type);
			} catch (JsonSyntaxException e) {
			}

			// The same sender is pointed at the next action. Every request below runs strictly
			// after the one before it on this thread.
			mySender.updateParams(getString(R.string.action_my_static_data),
					postParameters, false, true, null, -1);
			// This local hides the result field, so the statistics text kept in the field is not
			// overwritten.
			String result = mySender.access();
			// The response must contain "pending" before it is parsed. Otherwise, or on a
			// JSONException, no message is sent and the three counts keep their previous text.
			if (result != null && result.indexOf("pending")>= 0) {
				try {
					JSONObject mDataJson = new JSONObject(result);
					toDoData = mDataJson.getString("pending");
					doneData = mDataJson.getString("processing");
					finishData = mDataJson.getString("concluded");
					handler.obtainMessage(LOADINFO_MYDATA_SUC).sendToTarget();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			Map<String, String> workQueryCondition = new HashMap<String, String>();
			workQueryCondition.put("orgId", CommonVariable.CURRENTORGLIST.getCurrentOrg().getId());
			workQueryCondition.put("jobContentLevel", "0");
			workQueryCondition.put("page", "1");
			workQueryCondition.put("sord", "desc");
			mySender.updateParams(
					getString(R.string.action_get_dynamicwork_list),
					HttpUtils.constructParameter(workQueryCondition), false,
					true, null, -1);
			String workResponse = mySender.access();
			// The date format applies to date fields in the three GridPage responses parsed with
			// this instance. The statistics and image responses use plain Gson instances.
			Gson mGson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
			// A null or empty response skips the work list. Any parse error is printed and the
			// list is left unchanged; the info, exam and issue blocks below work the same way.
			if (workResponse != null && !workResponse.equals("")) {
				try {
					Type workListType = new TypeToken<GridPage<JobContent>>() {
					}.getType();
					GridPage<JobContent> json = mGson.fromJson(workResponse,
							workListType);
					handler.obtainMessage(LOADINFO_WORK_STATUS, json)
							.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			Map<String, String> infoQueryCondition = new HashMap<String, String>();
			infoQueryCondition.put("moduleType", "informatization");
			infoQueryCondition.put("orgId", CommonVariable.CURRENTORGLIST.getCurrentOrg().getId());
			infoQueryCondition.put("jobContentLevel", "0");
			infoQueryCondition.put("page", "1");
			infoQueryCondition.put("sord", "desc");
			mySender.updateParams(
					getString(R.string.action_get_inforprogress_list),
					HttpUtils.constructParameter(infoQueryCondition), false,
					true, null, -1);
			String infoResponse = mySender.access();
			if (infoResponse != null && !infoResponse.equals("")) {
				try {
					Type jobContentLevelList = new TypeToken<GridPage<JobContent>>() {
					}.getType();
					GridPage<JobContent> json = mGson.fromJson(infoResponse,
							jobContentLevelList);
					handler.obtainMessage(LOADINFO_INFO_PROCESS, json)
							.sendToTarget();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			Map<String, String> propgadaExamCondition = new HashMap<String, String>();
			propgadaExamCondition.put("orgId", CommonVariable.CURRENTORGLIST.getCurrentOrg().getId()+"");
			propgadaExamCondition.put("page", "1");
			// The exam and issue requests ask for 5 rows sorted by issueId in descending order.
			// The work and info requests send no rows value and leave the page size to the server.
			propgadaExamCondition.put("rows", "5");
			propgadaExamCondition.put("sidx", "issueId");
			propgadaExamCondition.put("sord", "desc");

			mySender.updateParams(getString(R.string.action_prang_exam_list),
					HttpUtils.constructParameter(propgadaExamCondition), false,
					true, null, -1);
			String examResponse = mySender.access();
			if (examResponse != null && !examResponse.equals("")) {
				try {
					Type issueType = new TypeToken<GridPage<Issue>>() {
					}.getType();
					GridPage<Issue> json = mGson
							.fromJson(examResponse, issueType);
					handler.obtainMessage(LOADINFO_PROP_EXAM, json)
							.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Map<String, String> issueQueryConditions = new HashMap<String, String>();
			issueQueryConditions.put("orgId",
					"" + CommonVariable.CURRENTORGLIST.getCurrentOrg().getId());
			issueQueryConditions.put("page", "1");
			issueQueryConditions.put("rows", "5");
			issueQueryConditions.put("sidx", "issueId");
			issueQueryConditions.put("sord", "desc");

			mySender.updateParams(getString(R.string.action_issue_list),
					HttpUtils.constructParameter(issueQueryConditions), false,
					true, null, -1);
			String issueResponse = mySender.access();
			if (issueResponse != null && !issueResponse.equals("")) {
				try {
					Type issueType = new TypeToken<GridPage<Issue>>() {
					}.getType();
					GridPage<Issue> json = mGson.fromJson(issueResponse,
							issueType);
					handler.obtainMessage(LOADINFO_NODO_ISSU, json)
							.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			mySender.updateParams(
					getString(R.string.action_image_download_action),
					postParameters, false, true, null, 0);
			String imageUrlResult = mySender.access();
			List<MobilePictureInfo> list = new ArrayList<MobilePictureInfo>();
			// When the response is null, listUrl is left as it was. Otherwise it is rebuilt from
			// the parsed list.
			if (imageUrlResult != null) {
				Type type = new TypeToken<List<MobilePictureInfo>>() {
				}.getType();
				try {
					list = new Gson().fromJson(imageUrlResult, type);
				} catch (JsonSyntaxException e) {
					// Both a syntax error and a null result from Gson end in an empty list. The
					// loop then adds nothing, so listUrl ends up empty and the cached carousel is
					// kept.
					list = null;
				}
				if (list == null) {
					list = new ArrayList<MobilePictureInfo>();
				}
				if (!listUrl.isEmpty()) {
					listUrl.clear();
				}
				for (MobilePictureInfo mobilePictureInfo : list) {
					String url = mobilePictureInfo
							.getLargeResolutionPower();
					listUrl.add(url);
				}
			}

			// Success depends only on whether the sender recorded an error at any point in the
			// run. Parse failures in the lists above do not change it.
			return !mySender.isErrorCaught();
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			super.onPostExecute(success);
			// Cleared before dismissing so onDestroy no longer sees a live task. Dismissing also
			// fires the listener's cancel, which has no effect on a task that has already
			// finished.
			mLoadDataTask = null;
			mDialog.dismiss();
			// Both conditions are needed. A response that failed to parse gives null statistics
			// and shows the failure toast instead of a half-filled panel.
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

	/**
	 * Applies results on the UI thread. msg.obj is cast to the type that doInBackground or
	 * onPostExecute paired with each code.
	 */
	class ViewHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOADINFO_MESSAGE_SUC:
				StatisticsBaseInfoAddCountVo statisticsBaseInfoAddCountVo = (StatisticsBaseInfoAddCountVo) msg.obj;
				loadData(statisticsBaseInfoAddCountVo);
				break;
			case LOADINFO_MYDATA_SUC:
				initMyData();
				break;
			case LOADINFO_MESSAGE_FAILE:
				Toast.makeText(getActivity(), "请求服务器加载数据失败!",
						Toast.LENGTH_SHORT).show();
				break;
			case LOADINFO_WORK_STATUS:
				GridPage<JobContent> gridPage = (GridPage<JobContent>) msg.obj;
				List<String> list = new ArrayList<String>();
				// With 8 rows, indexes 0 to 4 are added, giving 5 titles. With 3 rows, all 3 are
				// added.
				int size = gridPage.getRows().size();
				for (int i = 0; i < size; i++) {
					// At most the first 5 titles are shown. The same rule holds in the three cases
					// below.
					if (i < 5) {
						list.add(gridPage.getRows().get(i).getJobContentTitle());
					}
				}
				workListView
						.setAdapter(new CommonHomeAdapter(getActivity(), list));
				break;
			case LOADINFO_INFO_PROCESS:
				GridPage<JobContent> infoProcessgridPage = (GridPage<JobContent>) msg.obj;
				List<String> infoList = new ArrayList<String>();
				int infoSize = infoProcessgridPage.getRows().size();
				for (int i = 0; i < infoSize; i++) {
					if (i < 5) {
						infoList.add(infoProcessgridPage.getRows().get(i)
								.getJobContentTitle());
					}
				}
				infoListView.setAdapter(new CommonHomeAdapter(getActivity(),
						infoList));
				break;
			case LOADINFO_PROP_EXAM:
				GridPage<Issue> propExamPage = (GridPage<Issue>) msg.obj;
				List<String> propExamList = new ArrayList<String>();
				int propExamSize = propExamPage.getRows().size();
				for (int i = 0; i < propExamSize; i++) {
					if (i < 5) {
						propExamList.add(propExamPage.getRows().get(i)
								.getSubject());
					}
				}
				propagandaCaseListView.setAdapter(new CommonHomeAdapter(
						getActivity(), propExamList));
				break;
			case LOADINFO_NODO_ISSU:
				GridPage<Issue> issuePage = (GridPage<Issue>) msg.obj;
				List<String> issuList = new ArrayList<String>();
				int issueSize = issuePage.getRows().size();
				for (int i = 0; i < issueSize; i++) {
					if (i < 5) {
						issuList.add(issuePage.getRows().get(i).getSubject());
					}
				}
				todoEventListView.setAdapter(new CommonHomeAdapter(
						getActivity(), issuList));
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_todo:
			Intent intent = new Intent();
			intent.setClass(getActivity(), IssueActivity.class);
			intent.putExtra("issueType", "todo");
			getActivity().startActivity(intent);
			break;
		case R.id.layout_done:
			Intent done = new Intent();
			done.setClass(getActivity(), IssueActivity.class);
			done.putExtra("issueType", "done");
			getActivity().startActivity(done);
			break;
		case R.id.layout_finish:
			Intent finish = new Intent();
			finish.setClass(getActivity(), IssueActivity.class);
			finish.putExtra("issueType", "finish");
			getActivity().startActivity(finish);
			break;
		case R.id.tv_propaganda_case_more:
			Intent examIntent = new Intent();
			examIntent.setClass(getActivity(), IssueActivity.class);
			examIntent.putExtra("issueType", "exam");
			getActivity().startActivity(examIntent);
			break;
		case R.id.tv_todo_event_more:
			Intent issueIntent = new Intent();
			issueIntent.setClass(getActivity(), IssueActivity.class);
			getActivity().startActivity(issueIntent);
			break;
		case R.id.tv_dynamic_work_more:
			Intent dynamicWorkIntent = new Intent();
			dynamicWorkIntent.setClass(getActivity(), DynamicworkActivity.class);
			// DynamicworkActivity is told which list to open through moduleType, and gets the
			// matching title string.
			dynamicWorkIntent.putExtra("moduleType", "dynmaic_work");
			dynamicWorkIntent.putExtra("title", getString(R.string.xiaqu_dynamic_work));
			getActivity().startActivity(dynamicWorkIntent);
			break;
		case R.id.tv_info_progress_more:
			Intent infoProcessIntent = new Intent();
			infoProcessIntent.setClass(getActivity(), DynamicworkActivity.class);
			infoProcessIntent.putExtra("moduleType", "info_progress");
			infoProcessIntent.putExtra("title", getString(R.string.xiaqu_info_progress));
			getActivity().startActivity(infoProcessIntent);
			break;

		default:
			break;
		}

	}

	@Override
	public void onDestroy() {
		// The carousel's bitmaps are released before the fragment goes away.
		cycleView.destoryBitmaps();
		if (mLoadDataTask != null) {
			// Dismissing the dialog of a running task triggers its dismiss listener, which cancels
			// the task. Its onPostExecute then does not run after the fragment is destroyed.
			mLoadDataTask.mDialog.dismiss();
		}
		super.onDestroy();
	}
}
