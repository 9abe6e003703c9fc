/*
 * Screen where the user picks an action on an issue, fills in the fields that action needs,
 * attaches files and recordings, and submits it. The actions come from the GetIssueHandleData
 * passed in the arguments. onCreate reads that data and seeds mIssueData with the handler name and
 * phone. onCreateView wires the layout and a custom action bar, and onResume has the
 * ViewBehavioralController apply the "IssueHandle" config to the views. Picking an action sets
 * code and desc, which decide which sections show and which required fields the submit button
 * waives. Submitting validates the controller's params, adds ids and the action code, and
 * URL-encodes attachment names on disk for the upload, restoring them on each exit path; success
 * sets handleFinish and pops the back stack.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.SelectHostUnitActivity;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.bean.AttachFile;
import com.aldelin.sgcp.bean.issue.AutoCompleteData;
import com.aldelin.sgcp.bean.issue.GetIssueHandleData;
import com.aldelin.sgcp.bean.issue.IssueOperate;
import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.file.FileUtils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;
import com.aldelin.sgcp.util.tvf.ViewBehavioralController;
import com.aldelin.sgcp.widget.DatePickerWidget;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.MultiOptionalView;
import com.aldelin.sgcp.widget.SettingCheckView;
import com.aldelin.sgcp.widget.attachments.AttachmentView;
import com.aldelin.sgcp.widget.attachments.InputViewWithRecorder;
import com.aldelin.sgcp.widget.dialog.BaseDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * @description:事件操作类
 */
public class IssueHandleFragment extends Fragment implements View.OnClickListener {
	private View mContentView;
	private InputView handleType, endTime, handlerName, targetType, targetphone,handle_Org;
	private Button copyTarget;
	private DatePickerWidget mDatePickerWidget;
	private InputView hostUnit;
	private RadioButton mGetPastRadio;
	private RadioButton mNoGetPastRadio;
	private SettingCheckView scv;
	private ViewBehavioralController mFactory;
	private HashMap<String, Object> mIssueData;
	/**
	 * Code of the chosen IssueOperate, -1 until one is picked; sent as dealCode and passed as a
	 * string to host unit selection and the copy-target lookup.
	 */
	private int code = -1;
	/**
	 * Description of the chosen operation; empty means nothing is chosen and blocks submission,
	 * and its exact text picks the layout branch and which required checks are waived.
	 */
	private String desc = "";
	/**
	 * Org id of the host unit, set from SelectHostUnitActivity or the host unit dialog and cleared
	 * when switching to "上报" or "交办"; sent as operation.targeOrg.id and, when not blank, as
	 * exceptIds for the copy-target lookup.
	 */
	private String selectHostUnit = "";
	/**
	 * Recreated on each copy-target click; its checked value is sent as tellOrgIds only for "上报"
	 * and "交办".
	 */
	private MultiOptionalView mov = null;
	private SparseArray<Object> mDataSrc;
	private GetIssueHandleData issueHandleData;
	private LinearLayout layoutClose;
	private LinearLayout layoutAssign;
	private InputViewWithRecorder mRecorder;
	/**
	 * Parallel to oldFileNames: oldFileNames[i] holds the name mFiles[i] had before addAllFiles
	 * renamed it, and stays null for empty files.
	 */
	private ArrayList<File> mFiles = new ArrayList<File>();
	private String[] oldFileNames;
	private String mFileNameWithoutPath;
	private AttachmentView mAttachmentView;
	/**
	 * Starts at "1", matching the issue_getPast radio; the radio clicks switch it and it is only
	 * sent for "结案审核".
	 */
	private String mAuditOperateCode = "1";
	/**
	 * Static, so it outlives this fragment; set to true only after a successful submit.
	 */
	public static boolean handleFinish = false;// 事件处理完成标识
	private GridActivity mBaseContext;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a GridActivity; setActionBarLayout reads the support action bar through
		// this reference.
		mBaseContext = (GridActivity) activity;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Without arguments issueHandleData stays null and showHandleTypeDialog returns without
		// opening.
		if (args != null) {
			issueHandleData = (GetIssueHandleData) args.getSerializable("issueHandleData");
			getDataSource();
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragment_issue_handle, null);
		((GridActivity) getActivity()).mTitle = getActivity().getString(R.string.issue_handle);
		mAttachmentView = (AttachmentView) mContentView.findViewById(R.id.issue_attachment_handle);
		mAttachmentView.setFragment(this);
		mGetPastRadio = (RadioButton) mContentView.findViewById(R.id.issue_getPast);
		mNoGetPastRadio = (RadioButton) mContentView.findViewById(R.id.issue_noGetPast);
		mGetPastRadio.setOnClickListener(this);
		mNoGetPastRadio.setOnClickListener(this);
		// The custom action bar turns the add image into a cancel button and the search image into
		// a submit button, both routed by view id through ViewMenuClickListener; onCreateView uses
		// the returned view directly, so the host needs a support action bar.
		View view = setActionBarLayout(R.layout.activity_moodlog_actionbar);
		TextView textView = (TextView) (view.findViewById(R.id.moodlog_title));
		textView.setVisibility(View.VISIBLE);
		textView.setText(R.string.issue_handle);
		ImageView addImageView = (ImageView) view.findViewById(R.id.moodlog_addId);
		addImageView.setImageResource(R.drawable.cancel);
		addImageView.setOnClickListener(new ViewMenuClickListener());
		ImageView searchImageView = (ImageView) view.findViewById(R.id.moodlog_searchId);
		searchImageView.setImageResource(R.drawable.sumbit);
		searchImageView.setOnClickListener(new ViewMenuClickListener());
		Spinner spinner = (Spinner) view.findViewById(R.id.moodlog_spinner);
		spinner.setVisibility(View.GONE);
		ImageView imageView = (ImageView) view.findViewById(R.id.moodlog_icon);
		imageView.setVisibility(View.GONE);
		handleType = (InputView) mContentView.findViewById(R.id.handle_type);
		handleType.setOnClickListener(this);
		layoutClose = (LinearLayout) mContentView.findViewById(R.id.layout_close);
		layoutAssign = (LinearLayout) mContentView.findViewById(R.id.layout_assign);
		endTime = (InputView) mContentView.findViewById(R.id.end_time);
		endTime.setOnClickListener(this);
		mRecorder = (InputViewWithRecorder) mContentView.findViewById(R.id.iv_recorder);
		hostUnit = (InputView) mContentView.findViewById(R.id.host_unit);
		copyTarget = (Button) mContentView.findViewById(R.id.cop_target);
		scv = (SettingCheckView) mContentView.findViewById(R.id.handle_isok);
		targetType = (InputView) mContentView.findViewById(R.id.handle_targettype);
		handlerName = (InputView) mContentView.findViewById(R.id.handler_name);
		targetphone = (InputView) mContentView.findViewById(R.id.handler_targetphone);
		handle_Org=(InputView)mContentView.findViewById(R.id.handle_org);
		copyTarget.setOnClickListener(this);
		hostUnit.setOnClickListener(this);
		// Writes the picked date into the calling EditText and clears it on cancel; the end time
		// view is the only caller.
		mDatePickerWidget = new DatePickerWidget(getActivity()) {
			@Override
			public void onDatePicked(String string, View v) {
				super.onDatePicked(string, v);
				((EditText) v).setText(string);
			}
			public void onCanceled(View dateView) {
				super.onCanceled(dateView);
				((EditText) dateView).setText("");
			}
		};
		// The controller takes initial field values from mIssueData and per-view extra data from
		// makeDataSrc; getRequestParams and validateRequestParams later work on the same views.
		mFactory = new ViewBehavioralController() {
			public HashMap<String, Object> getDataSource() {
				return mIssueData;
			}
			protected SparseArray<Object> getConvenientDataSource() {
				return makeDataSrc();
			}
		};
		return mContentView;
	}

	/**
	 * Builds a new map on each call and replaces mIssueData; needs issueHandleData and its
	 * operation to be set.
	 */
	public HashMap<String, Object> getDataSource() {
		mIssueData = new HashMap<String, Object>();
		mIssueData.put("issue_handler", issueHandleData.getOperation().getDealUserName());
		mIssueData.put("handler_phone", issueHandleData.getOperation().getMobile());
		return mIssueData;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including after returning from SelectHostUnitActivity.
		mFactory.applyConfig(mContentView, "IssueHandle");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Drops items added by the host before inflating this fragment's menu.
		menu.clear();
		// 设置顶部获取Menu菜单
		inflater.inflate(R.menu.menu_issue_handle1, menu);
	}
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.issuehandle_menu_return:
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		}
		// The return item pops this fragment, but the super result is still returned, so the item
		// is not reported as consumed here.
		return super.onOptionsItemSelected(item);
	}

	private View setActionBarLayout(int layoutId) {
		ActionBar actionBar = mBaseContext.getSupportActionBar();
		if (null != actionBar) {
			actionBar.setTitle("");
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater inflator = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflator.inflate(layoutId, null);
			actionBar.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
			return v;
		} else {
			return null;
		}
	}

	/**
	 * Rebuilds mFiles from the attachment view, renames each non-empty file to its URL-encoded
	 * name in the same folder and appends it to files, then appends every recorder sample file.
	 * For example "a b.jpg" becomes "a+b.jpg"; if the rename fails, the file keeps its name and is
	 * still added, while empty files are skipped.
	 */
	private void addAllFiles(List<File> files) {
		mFiles.clear();
		mFiles.addAll(mAttachmentView.getAttachmentsList());
		oldFileNames = new String[mFiles.size()];
		for (int i = 0; i < mFiles.size(); i++) {
			File file = mFiles.get(i);
			if (file.length() != 0) {
				oldFileNames[i] = file.getName();
				// Cuts the name off the end of the path to get the folder prefix: "/x/a b.jpg"
				// minus "a b.jpg" gives "/x/".
				mFileNameWithoutPath = file.getPath().substring(0, file.getPath().length() - file.getName().length());
				try {
					String encodeFileName = URLEncoder.encode(file.getName(), "utf-8");
					if (file.renameTo(new File(mFileNameWithoutPath + encodeFileName))) {
						file = new File(mFileNameWithoutPath + encodeFileName);
						mFiles.set(i, file);
					}
				} catch (UnsupportedEncodingException e) {
					Debug.Log(e);
				}
				files.add(file);
			}
		}
		// Recordings are neither renamed nor stored in mFiles, so restoreFileNames does not touch
		// them.
		for (int i = 0, size = mRecorder.getRecorders().size(); i < size; i++) {
			files.add(mRecorder.getRecorders().get(i).sampleFile());
		}
	}

	/**
	 * Used on every path that ends a submit after addAllFiles has renamed files: both early
	 * returns and both HTTP callbacks.
	 */
	private void restoreFileNames() {
		FileUtils.restoreFileNames(mFiles, oldFileNames);
	}

	/**
	 * Maps the target type view id to a fixed label for the controller; rebuilt on each call.
	 */
	public SparseArray<Object> makeDataSrc() {
		mDataSrc = new SparseArray<Object>();
		mDataSrc.put(R.id.handle_targettype, "调解方式");
		return mDataSrc;
	}

	@Override
	public void onClick(View input) {
		switch (input.getId()) {
		case R.id.handle_type:
			showHandleTypeDialog();
			break;
		case R.id.end_time:
			// The minimum date is today, so only today or later can be picked as the end time.
			String end = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			mDatePickerWidget.setMinDate(end);
			mDatePickerWidget.setPickerCaller(input).showDatePicker();
			break;
		case R.id.host_unit:
			// Request code 1111 is matched in onActivityResult; code goes out as a string, "-1" if
			// no action has been chosen yet.
			Intent intent = new Intent(getActivity(), SelectHostUnitActivity.class);
			intent.putExtra("keyId", issueHandleData.getKeyId());
			intent.putExtra("code", code + "");
			startActivityForResult(intent, 1111);
			break;
		case R.id.cop_target:
			List params = new ArrayList();
			params.add(new BasicNameValuePair("keyId", issueHandleData.getKeyId() + ""));
			params.add(new BasicNameValuePair("dealCode", code + ""));
			// exceptIds is added only when a host unit has been chosen, i.e. selectHostUnit is not
			// blank.
			if (selectHostUnit.trim().length() > 0) {
				params.add(new BasicNameValuePair("exceptIds", selectHostUnit));
			}
			mov = new MultiOptionalView(getActivity());
			mov.getDatas(copyTarget, params, "抄告", R.string.action_issue_copyTarget);
			break;
		case R.id.issue_getPast:
			mAuditOperateCode = "1";
			break;
		case R.id.issue_noGetPast:
			mAuditOperateCode = "0";
			break;
		}
	}

	private void showHandleTypeDialog() {
		if (issueHandleData == null) {
			return;
		}
		// Descriptions are listed in canDo order, so the dialog's which index maps back to the
		// same IssueOperate.
		final String[] listItems = new String[issueHandleData.getCanDoList().size()];
		for (int i = 0; i < issueHandleData.getCanDoList().size(); i++) {
			listItems[i] = ((IssueOperate) issueHandleData.getCanDoList().get(i)).getDesc();
		}
		new BaseDialog.Builder(getActivity()).setTitle("操作类型")
				.setItems(listItems, new BaseDialog.Builder.OnDialogItemClickListener() {

					@Override
					public boolean onDialogItemClick(AdapterView<?> parent, View view, int which, boolean isChecked) {
						code = ((IssueOperate) issueHandleData.getCanDoList().get(which)).getCode();
						desc = ((IssueOperate) issueHandleData.getCanDoList().get(which)).getDesc();
						handleType.getEditText().getText().clear();
						handleType.getEditText().setText(desc);
						// Branches match the exact description text; a description that matches
						// none changes only code, desc and the shown text. Branches set only the
						// views they name, so a view hidden by an earlier choice can stay hidden,
						// as endTime after "上报" then "办理".
						if ("办理".equals(desc) || "回退".equals(desc)) {
							layoutAssign.setVisibility(View.GONE);
							layoutClose.setVisibility(View.GONE);
							mContentView.findViewById(R.id.radioGroup).setVisibility(View.GONE);
							mRecorder.setTitle(R.string.handl_content);
						} else if ("结案".equals(desc)) {
							// The close section is shown only for a mediated issue, and inside it
							// the four mediation fields are hidden.
							if(issueHandleData.getOperation()!=null&&issueHandleData.getOperation().getIssue() != null){
								if (issueHandleData.getOperation().getIssue().getMediate()) {
									layoutClose.setVisibility(View.VISIBLE);
									targetType.setVisibility(View.GONE);
									handlerName.setVisibility(View.GONE);
									targetphone.setVisibility(View.GONE);
									handle_Org.setVisibility(View.GONE);
								}
							}
							layoutAssign.setVisibility(View.GONE);
							mRecorder.setTitle(R.string.handl_comment);
						} else if ("上报".equals(desc)) {
							selectHostUnit = "";
							hostUnit.setContent("");
							layoutAssign.setVisibility(View.VISIBLE);
							layoutClose.setVisibility(View.GONE);
							endTime.setVisibility(View.GONE);
							mContentView.findViewById(R.id.radioGroup).setVisibility(View.GONE);
							mRecorder.setTitle(R.string.handl_content);
						} else if ("交办".equals(desc)) {
							hostUnit.setContent("");
							selectHostUnit = "";
							layoutAssign.setVisibility(View.VISIBLE);
							layoutClose.setVisibility(View.GONE);
							endTime.setVisibility(View.VISIBLE);
							mContentView.findViewById(R.id.radioGroup).setVisibility(View.GONE);
							mRecorder.setTitle(R.string.handl_content);
						} else if ("结案审核".equals(desc)) {
							layoutAssign.setVisibility(View.GONE);
							layoutClose.setVisibility(View.GONE);
							endTime.setVisibility(View.GONE);
							mContentView.findViewById(R.id.radioGroup).setVisibility(View.VISIBLE);
							mRecorder.setTitle("审核意见：");
						} else if ("结案复核".equals(desc)) {
							layoutAssign.setVisibility(View.GONE);
							layoutClose.setVisibility(View.GONE);
							endTime.setVisibility(View.GONE);
							mContentView.findViewById(R.id.radioGroup).setVisibility(View.GONE);
							mRecorder.setTitle("办理意见：");
						}
						return false;
					}
				}).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The image browser returns a list of image paths. The camera only signals that its file
		// should be added.
		if (requestCode == AttachmentView.REQUEST_CODE_IMAGE_BROWSE && resultCode == Activity.RESULT_OK) {
			ArrayList<String> imagePaths = data.getStringArrayListExtra("return_image_path");
			if (imagePaths != null) {
				ArrayList<AttachFile> attachFiles = new ArrayList<AttachFile>();
				for (String path : imagePaths) {
					File file = new File(path);
					AttachFile attachFile = new AttachFile();
					attachFile.setAttachFileByFile(file);
					attachFiles.add(attachFile);
				}
				mAttachmentView.convertFileToAttachments(attachFiles);
			}
		}
		if (requestCode == AttachmentView.REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
			mAttachmentView.addCameraFileToAttachments();
		}
		// Fills the host unit text with the returned orgName and keeps orgId for submission.
		if (requestCode == 1111 && resultCode == Activity.RESULT_OK) {
			hostUnit.getEditText().setText(data.getExtras().getString("orgName"));
			selectHostUnit = data.getExtras().getString("orgId");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Labels and ids come from the same list index, so which picks both; a null or empty list
	 * shows a tip instead of a dialog.
	 */
	private void showHostUnitDialog(final ArrayList<AutoCompleteData> acd) {
		if (acd != null && acd.size() != 0) {
			final String[] options = new String[acd.size()];
			for (int i = 0; i < acd.size(); i++) {
				options[i] = acd.get(i).getLabel();
			}
			new BaseDialog.Builder(getActivity()).setTitle("主办单位").addCloseIcon()
					.setItems(options, new BaseDialog.Builder.OnDialogItemClickListener() {

						@Override
						public boolean onDialogItemClick(AdapterView<?> parent, View view, int which, boolean isChecked) {
							hostUnit.getEditText().setText(options[which]);
							selectHostUnit = acd.get(which).getValue();
							return false;
						}
					}).show();
			return;
		}
		Utils.showTip("没有可选的主办单位!", false);
	}

	private class ViewMenuClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.moodlog_searchId:
				// Params are read before the checks, and the ignoreRequired calls come after this
				// but before validateRequestParams, so the waivers apply to validation.
				Map params = mFactory.getRequestParams();
				if (desc.equals("")) {
					Utils.showTip("请选择操作类型!", false);
					return;
				}
				// For these four actions the target type, handler name, phone and org fields are
				// not required; for "结案" they are waived only when the issue is not mediated.
				if (desc.equals("上报") || desc.equals("交办") || desc.equals("办理") || desc.equals("回退")) {
					mFactory.ignoreRequired(R.id.handle_targettype);
					mFactory.ignoreRequired(R.id.handler_name);
					mFactory.ignoreRequired(R.id.handler_targetphone);
					mFactory.ignoreRequired(R.id.handle_org);
				}
				// 处理上报及交办
				if (desc.equals("上报") || desc.equals("交办")) {
					params.put("operation.targeOrg.id", selectHostUnit);
					if (mov != null && mov.getCheckedValue() != null) {
						params.put("tellOrgIds", mov.getCheckedValue());
					}
				}
				if (desc.equals("结案") && !issueHandleData.getOperation().getIssue().getMediate()) {
					mFactory.ignoreRequired(R.id.handle_targettype);
					mFactory.ignoreRequired(R.id.handler_name);
					mFactory.ignoreRequired(R.id.handler_targetphone);
					mFactory.ignoreRequired(R.id.handle_org);
				}
				// Ids, keyId and dealCode are added only after validation passes, so they are not
				// part of it.
				if (mFactory.validateRequestParams(params)) {
					params.put("operation.dealOrg.id", issueHandleData.getOperation().getDealOrg().getId() + "");
					params.put("operation.issue.id", issueHandleData.getOperation().getIssue().getId() + "");
					if (desc.equals("结案审核")) {
						params.put("operation.auditOperateCode", mAuditOperateCode);
					}
					params.put("keyId", issueHandleData.getKeyId() + "");
					params.put("dealCode", code + "");
					List<File> files = new ArrayList<File>();
					addAllFiles(files);
					// Sums the lengths of attachments and recordings; exactly 8 MiB rounds to 8
					// and passes.
					int totalSize = 0;
					if (files.size() > 0) {
						for (File f : files) {
							totalSize += f.length();
						}
					}
					// The total is rounded up to whole MiB, so any total above 8 MiB gives at least 9
					// and shows the tip.
					int finalSize = (totalSize + 1024 * 1024 - 1) / 1024 / 1024;
					if (finalSize > 8) {
						Utils.showTip("附件总量不得超过8M", false);
						restoreFileNames();
						return;
					}
					// Opinion text is required unless there is at least one recording; with
					// recordings and blank text, "录音附件" is filled in before the content is sent.
					if (mRecorder.getRecorders().size() == 0 && mRecorder.getText().toString().trim().length() < 1) {
						Utils.showTip("请填写操作意见!", false);
						restoreFileNames();
						return;
					}
					if (mRecorder.getRecorders().size() > 0) {
						if (mRecorder.getText().toString().trim().length() < 1) {
							mRecorder.setText("录音附件");
						}
					}
					params.put("operation.content", mRecorder.getText().toString());
					// Sends params and files in one request; onReceive restores the file names on
					// a new thread, then sets handleFinish and pops the back stack, while onFail
					// restores them on the spot and shows the message.
					HttpFactory.getDialogInstance(getActivity()).execRequestShowProgress(new HttpSender(getActivity(), HttpFactory.getInstance().getHttpClient(), getActivity().getString(R.string.action_issue_handle),
							HttpUtils.constructParameter(params), files, false, true,new HttpCallback() {
								@Override
								public void onReceive(String k, int... what) {
									// 上传完成后恢复附件的原文件名
									new Thread(new Runnable() {
										public void run() {
											restoreFileNames();
										}
									}).start();
									handleFinish = true;
									getActivity().getSupportFragmentManager().popBackStack();
								}

								@Override
								public void onFail(String msg, int... what) {
									restoreFileNames();
									Utils.showTip(msg, false);
								}
							}, 0));
				}
				break;
			case R.id.moodlog_addId:
				getActivity().getSupportFragmentManager().popBackStack();
				break;
			// Opens the left drawer of the host's content layout when it is closed and closes it
			// when it is open.
			case R.id.moodlog_icon:
				if (((GridActivity) getActivity()).mContentLayout.isDrawerOpen(Gravity.LEFT)) {
					((GridActivity) getActivity()).mContentLayout.closeDrawer(Gravity.LEFT);
				} else {
					((GridActivity) getActivity()).mContentLayout.openDrawer(Gravity.LEFT);
				}
				break;
			}
		}
	}

}
