/*
 * Shows a form for adding, editing or viewing one people log, with the mode chosen by the title
 * resource passed to the constructor. In view mode the submit button is hidden, every field the
 * controller finds is disabled, the record and attachment buttons are turned off and the log's
 * comments are listed. onCreate builds the custom action bar, the date picker and a
 * ViewBehavioralController that takes its prefill data from makeConvenientDataSource. That data
 * source writes into mContentInputView, mSummaryInputView and mAttachmentView, and onCreateView
 * assigns all three before calling applyConfig. Submitting renames the attachment files to
 * URL-encoded names and checks their total size before sending a multipart request, and
 * restoreFileNames renames them back on size rejection, success or failure.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.bean.AttachFile;
import com.aldelin.sgcp.bean.moodlog.CommentLog;
import com.aldelin.sgcp.bean.moodlog.PeopleLog;
import com.aldelin.sgcp.bean.moodlog.PeopleLogAttachFiles;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.file.FileUtils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;
import com.aldelin.sgcp.util.sound_recorder.Recorder;
import com.aldelin.sgcp.util.tvf.ViewBehavioralController;
import com.aldelin.sgcp.util.tvf.core.ControllerCore;
import com.aldelin.sgcp.widget.DatePickerWidget;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.attachments.AttachmentView;
import com.aldelin.sgcp.widget.attachments.InputViewWithRecorder;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click, view-found and delete-request listener for its own widgets, so the same
 * instance is handed to the action bar, the controller and the attachment views.
 */
public class MoodLogEditFragment extends Fragment implements View.OnClickListener,
		ViewBehavioralController.OnViewFoundListener, AttachmentView.PostDeleteRequestListener,
		InputViewWithRecorder.PostRecorderDeleteRequestListener {

	/**
	 * Set in onAttach by casting the host, so the host activity must be a GridActivity.
	 */
	private GridActivity mBaseContext;
	private DatePickerWidget mDatePicker;
	private ViewBehavioralController mFactory;
	/**
	 * Selects the mode by comparison with moodlog_view, moodlog_add or moodlog_edit; it stays 0
	 * when the no-argument constructor is used.
	 */
	private int mTitleRes;
	private InputViewWithRecorder mContentInputView;
	private InputViewWithRecorder mSummaryInputView;
	private View mContentView;
	private AttachmentView mAttachmentView;
	/**
	 * Only the four-argument constructor sets this; it locks the belonger, date and address fields
	 * and makes addAllFiles send the full file lists, as in add mode.
	 */
	private boolean isFromServiceRecord = false;
	private String mServiceRecordId;
	/**
	 * Read from the fragment arguments and handed back unchanged in sendResult.
	 */
	private String select_action;
	/**
	 * Files as renamed for upload, index-aligned with oldFileNames so restoreFileNames can undo
	 * each rename.
	 */
	private ArrayList<File> mAttachments = new ArrayList<File>();
	/**
	 * Holds the original name for each entry of mAttachments; entries for zero-length files stay
	 * null because those files are neither renamed nor sent.
	 */
	private String[] oldFileNames;
	/**
	 * Directory part of the last processed attachment path, including its trailing separator.
	 */
	private String mFileNameWithoutPath;

	public MoodLogEditFragment() {

	}

	/**
	 * Request action used as the target of the submit request in postRequest.
	 */
	private String mAction;
	/**
	 * Log being edited or viewed; null when adding, in which case the form starts empty and the
	 * publish date defaults to today.
	 */
	private PeopleLog mPeopleLog;

	public MoodLogEditFragment(String action, PeopleLog peopleLog) {
		mAction = action;
		mPeopleLog = peopleLog;
	}

	public MoodLogEditFragment(String action, PeopleLog peopleLog, int titleRes) {
		mAction = action;
		mPeopleLog = peopleLog;
		mTitleRes = titleRes;
	}

	public MoodLogEditFragment(String action, PeopleLog peopleLog,
			int titleRes, String serviceRecordId) {
		mAction = action;
		mPeopleLog = peopleLog;
		mTitleRes = titleRes;
		mServiceRecordId = serviceRecordId;
		isFromServiceRecord = true;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stored here because onCreate and the HTTP callbacks all need the GridActivity API, such
		// as its support action bar and fragment manager.
		mBaseContext = (GridActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		if (bundle != null) {
			select_action = bundle.getString("select_action");
		}

		// The same action bar layout serves several screens: the add icon is reused as cancel, the
		// search icon as submit, and the spinner is hidden.
		View actionbarView = setActionBarLayout(R.layout.activity_moodlog_actionbar);

		TextView titleTxt = (TextView) actionbarView
				.findViewById(R.id.moodlog_title);
		titleTxt.setVisibility(View.VISIBLE);
		titleTxt.setText(mTitleRes);
		ImageView cancel_moodlog = (ImageView) actionbarView
				.findViewById(R.id.moodlog_addId);
		cancel_moodlog.setImageResource(R.drawable.cancel);
		// All three action bar icons share one listener type, which dispatches on the view id.
		cancel_moodlog
				.setOnClickListener(new ViewMenuClickListener());
		ImageView save_moodlog = (ImageView) actionbarView
				.findViewById(R.id.moodlog_searchId);
		save_moodlog.setImageResource(R.drawable.sumbit);
		save_moodlog.setOnClickListener(new ViewMenuClickListener());

		// View mode is read-only, so the submit icon is removed entirely rather than disabled.
		if (mTitleRes == R.string.moodlog_view) {
			save_moodlog.setVisibility(View.GONE);
		} else {
			save_moodlog.setVisibility(View.VISIBLE);
		}

		Spinner spinner = (Spinner) actionbarView
				.findViewById(R.id.moodlog_spinner);
		spinner.setVisibility(View.GONE);

		ImageView icon = (ImageView) actionbarView
				.findViewById(R.id.moodlog_icon);
		icon.setImageResource(R.drawable.org_normal);
		icon.setOnClickListener(new ViewMenuClickListener());

		// The caller view is set later by setPickerCaller in onClick; a pick writes the formatted
		// date into it and cancelling clears it.
		mDatePicker = new DatePickerWidget(mBaseContext) {
			@Override
			public void onDatePicked(String date, View caller) {
				((EditText) caller).setText(date);
			}

			@Override
			public void onCanceled(View caller) {
				((EditText) caller).setText("");
			}
		};

		mFactory = new ViewBehavioralController() {
			@Override
			protected SparseArray<Object> getConvenientDataSource() {
				return makeConvenientDataSource();
			}
		};
		// Each view the controller locates is reported to onFound, which is where view mode
		// disables the fields.
		mFactory.setOnViewFoundListener(this);
	}

	private View setActionBarLayout(int resId) {
		ActionBar actionBar = mBaseContext.getSupportActionBar();
		if (actionBar == null) {
			return null;
		}
		// Clears the default title and home icon so the inflated custom view fills the bar; -1 by
		// -1 is MATCH_PARENT for both width and height.
		actionBar.setTitle("");
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View actionbarView = inflater.inflate(resId, null);
		actionBar.setCustomView(actionbarView, new ActionBar.LayoutParams(-1,
				-1));

		return actionbarView;
	}

	/**
	 * Maps view ids to the current log values, so the result is empty when mPeopleLog is null. As
	 * a side effect it loads the log's existing recordings and attachments into the three input
	 * views, which must already be assigned.
	 */
	protected SparseArray<Object> makeConvenientDataSource() {
		SparseArray<Object> sparseArray = new SparseArray<Object>();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		if (mPeopleLog != null) {
			sparseArray.put(R.id.moodlog_title, mPeopleLog.getTitle());
			sparseArray.put(R.id.moodlog_belonger, mPeopleLog.getBelonger());
			sparseArray.put(R.id.moodlog_publishdate,
					df.format(mPeopleLog.getPublishDate()));
			sparseArray.put(R.id.moodlog_address, mPeopleLog.getAddress());
			sparseArray.put(R.id.moodlog_content, mPeopleLog.getContents());
			sparseArray.put(R.id.moodlog_summary, mPeopleLog.getSummary());

			// One list is reused for all three groups; the converter clears it first, so each call
			// only receives the group converted just before it.
			ArrayList<AttachFile> attachFiles = new ArrayList<AttachFile>();
			if (mPeopleLog.getPeopleLogContentFiles() != null) {
				convertPeopleLogFileToAtttachFiles(
						mPeopleLog.getPeopleLogContentFiles(), attachFiles);
				mContentInputView.convertFileToRecorder(attachFiles);
			}
			if (mPeopleLog.getPeopleLogSummaryFiles() != null) {
				convertPeopleLogFileToAtttachFiles(
						mPeopleLog.getPeopleLogSummaryFiles(), attachFiles);
				mSummaryInputView.convertFileToRecorder(attachFiles);
			}
			if (mPeopleLog.getPeopleLogFiles() != null) {
				convertPeopleLogFileToAtttachFiles(
						mPeopleLog.getPeopleLogFiles(), attachFiles);
				mAttachmentView.convertFileToAttachments(attachFiles);
			}

			// Viewing an existing log also blocks adding or deleting recordings and attachments.
			if (mTitleRes == R.string.moodlog_view) {
				mAttachmentView.disableAttachmentBtns();
				mContentInputView.disableRecordBtn();
				mSummaryInputView.disableRecordBtn();
			}
		}
		return sparseArray;
	}

	/**
	 * Copies the name, actual URL and id of each server file into an AttachFile, with the numeric
	 * id turned into a string; the target list is emptied first.
	 */
	private void convertPeopleLogFileToAtttachFiles(
			List<PeopleLogAttachFiles> peopleLogFiles,
			List<AttachFile> attachFiles) {
		attachFiles.clear();
		for (PeopleLogAttachFiles file : peopleLogFiles) {
			AttachFile attachFile = new AttachFile();
			attachFile.setFileName(file.getFileName());
			attachFile.setFileActualUrl(file.getFileActualUrl());
			attachFile.setId(file.getId() + "");
			attachFiles.add(attachFile);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragment_moodlog_edit, null);
		// The comment list is only filled when viewing, since only then can a log have comments
		// worth showing.
		if (mTitleRes == R.string.moodlog_view) {
			LinearLayout commentBottom = (LinearLayout) (mContentView
					.findViewById(R.id.moodlog_comment_bottom));
			fillCommentData(commentBottom);
		}

		mAttachmentView = ((AttachmentView) mContentView
				.findViewById(R.id.moodlog_attachment_view));
		mAttachmentView.setFragment(this);
		mContentInputView = ((InputViewWithRecorder) mContentView
				.findViewById(R.id.moodlog_content));
		mSummaryInputView = ((InputViewWithRecorder) mContentView
				.findViewById(R.id.moodlog_summary));

		// The controller is configured only after the three input views are found, because its
		// data source writes into them.
		mFactory.applyConfig(mContentView, "Moodlog");

		return mContentView;
	}

	/**
	 * 填写评论信息
	 */
	private void fillCommentData(LinearLayout bottom) {
		ListView commentView = (ListView) bottom
				.findViewById(R.id.moodlog_comment_listView);

		commentView.setAdapter(new CommentsAdapter());
	}

	@Override
	public void onStart() {
		super.onStart();

		// The activity keeps the current screen title in mTitle.
		mBaseContext.mTitle = getString(mTitleRes);

		InputView datePublish = (InputView) mContentView
				.findViewById(R.id.moodlog_publishdate);

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		// An existing log keeps its own publish date; a new one starts on today in yyyy-MM-dd
		// form.
		if(mPeopleLog != null){
			datePublish.setText(df.format(mPeopleLog.getPublishDate()));
		}else {
			datePublish.setText(df.format(new Date()));
		}
		
		datePublish.setOnClickListener(this);

		InputView belonger = (InputView) mContentView
				.findViewById(R.id.moodlog_belonger);
		// A new log is attributed to the logged-in user by default; edit and view keep the stored
		// belonger.
		if (mTitleRes == R.string.moodlog_add) {
			belonger.setText(Utils.getCurrentLoginUsername());
		}

		// A log created from a service record keeps the record's person, date and address, so
		// those fields cannot be edited.
		if (isFromServiceRecord) {
			belonger.setEnabled(false);
			datePublish.setEnabled(false);
			mContentView.findViewById(R.id.moodlog_address).setEnabled(false);
		}

		// Delete requests from the attachment view and both recorders are all sent to this
		// fragment.
		mAttachmentView.setPostDeleteRequestListener(this);
		mContentInputView.setRecorderPostDeleteRequestListener(this);
		mSummaryInputView.setRecorderPostDeleteRequestListener(this);
	}

	/**
	 * A recording counts as content, so the content text is no longer required once at least one
	 * recording exists. The summary length check runs after validation but before any file is
	 * renamed, so returning there needs no restore.
	 */
	private void postRequest() {
		if (mContentInputView.getRecorders().size() > 0) {
			mFactory.ignoreRequired(R.id.moodlog_content);
		}
		Map<String, String> requestMap = mFactory.getRequestParams();
		if (mFactory.validateRequestParams(requestMap)) {
			if (mTitleRes == R.string.moodlog_edit) {
				requestMap.put("peopleLog.id", mPeopleLog.getId() + "");
			}
			if (mSummaryInputView.getText().toString().length() > 100) {
				Utils.showTip("总结内容字数不得大于100字！", false);
				return;
			}
			// The organization id always comes from the currently selected organization, not from
			// the log.
			requestMap.put("peopleLog.organization.id", "" + CommonVariable.CURRENTORGLIST.getCurrentOrg().getId());
			Map<String, List<File>> attachFileList = new HashMap<String, List<File>>();
			addAllFiles(attachFileList);
			int size = 0;
			// In edit mode only the new files are sent; the kept ones (in a view but not in its
			// update list) count as attachments too.
			boolean isAttachment = mAttachmentView.getAttachFiles().size() > mAttachmentView
					.getAttachmentsListForUpdate().size()
					|| mContentInputView.getRecorders().size() > mContentInputView.getRecordersForUpdate().size()
					|| mSummaryInputView.getRecorders().size() > mSummaryInputView.getRecordersForUpdate().size();
			for (List<File> attachFiles : attachFileList.values()) {
				if (attachFiles.size() > 0) {
					for (File file : attachFiles) {
						size += file.length();
					}
					isAttachment = true;
				}
			}
			// The total is rounded up to whole MiB, so any total above 8 MiB gives at least 9 and
			// is rejected.
			int m = (size + 1024 * 1024 - 1) / 1024 / 1024;
			// Exactly 8 MiB is accepted: (8388608 + 1048575) / 1024 / 1024 = 8. Since addAllFiles
			// has already renamed the files, they are renamed back before returning.
			if (m > 8) {
				Utils.showTip("附件总量不得超过8M", false);
				restoreFileNames();
				return;
			}
			// The server receives true if any file is kept from before or any new file is sent.
			requestMap.put("peopleLog.isAttachment", isAttachment+"");
			// Service-record submissions also carry the record id and the log's organization name,
			// so mPeopleLog must not be null on this path.
			if (isFromServiceRecord) {
				requestMap.put("peopleLog.serviceRecordId", mServiceRecordId);
				requestMap.put("peopleLog.organization.orgName",
						mPeopleLog.getOrganization().getOrgName());
			}
			HttpSender sender = new HttpSender(mBaseContext, HttpFactory
					.getInstance().getHttpClient(), mAction,
					HttpUtils.constructParameter(requestMap), true,
					attachFileList, false, true, new HttpCallback() {
						// On success the names are restored on a background thread, the keyboard
						// is hidden and the fragment leaves the back stack. On failure the names
						// are restored on the callback's own thread and the message is shown.
						@Override
						public void onReceive(String results,
								int... extraArgs) {
							// 将文件通过renameTo恢复为原来的名字
							new Thread(new Runnable() {
								@Override
								public void run() {
									restoreFileNames();
								}
							}).start();
							Utils.hideSoftInput(mBaseContext, mContentView);
							mBaseContext.getSupportFragmentManager().popBackStack();
						}

						@Override
						public void onFail(String msg, int... extraArgs) {
							restoreFileNames();
							Utils.showTip(msg, false);
						}
					}, new int[] { -1 });
			HttpFactory.getDialogInstance(mBaseContext)
					.execRequestShowProgress(sender);
		}
	}

	private void restoreFileNames() {
		FileUtils.restoreFileNames(mAttachments, oldFileNames);
	}

	/**
	 * Fills exactly three keys, "attachFiles", "contentAttachFiles" and "summaryAttachFiles", even
	 * when their lists are empty. In edit mode only the update lists are used, while add mode and
	 * service records use the full lists.
	 */
	private void addAllFiles(Map<String, List<File>> attachFileList) {
		List<File> attachments = new LinkedList<File>();
		mAttachments.clear();
		// Edit mode takes only the update lists, add mode (and a copy of a service record) takes
		// the full lists, and view mode sends no files at all.
		if (mTitleRes == R.string.moodlog_edit) {
			mAttachments.addAll(mAttachmentView.getAttachmentsListForUpdate());
		} else if (mTitleRes == R.string.moodlog_add || isFromServiceRecord) {
			mAttachments.addAll(mAttachmentView.getAttachmentsList());
		}
		oldFileNames = new String[mAttachments.size()];

		// 将文件名URL编码后重命名，原名保存在oldFileNames中
		for (int i = 0; i < mAttachments.size(); i++) {
			File f = mAttachments.get(i);
			// Zero-length files are skipped: they are not renamed, not sent and not counted in the
			// size check.
			if (f.length() != 0) {
				oldFileNames[i] = f.getName();
				// Cuts the file name off the path, so "/dir/a b.jpg" gives "/dir/"; the encoded
				// name "a+b.jpg" is then joined to it.
				mFileNameWithoutPath = f.getPath().substring(0,
						f.getPath().length() - f.getName().length());
				try {
					String newName = URLEncoder.encode(f.getName(), "utf-8");
					// If renameTo fails, the file keeps its old path and name but is still added
					// below and sent.
					if (f.renameTo(new File(mFileNameWithoutPath + newName))) {
						f = new File(mFileNameWithoutPath + newName);
						mAttachments.set(i, f);
					}
				} catch (UnsupportedEncodingException e) {
					Debug.Log(e);
				}
				attachments.add(f);
			}
		}
		attachFileList.put("attachFiles", attachments);

		List<File> contentAttach = new LinkedList<File>();
		List<File> summaryAttach = new LinkedList<File>();

		// Recordings follow the same mode rule as attachments; view mode adds none, so both lists
		// stay empty.
		if (mTitleRes == R.string.moodlog_add || isFromServiceRecord) {
			for (Recorder recorder : mContentInputView.getRecorders()) {
				contentAttach.add(recorder.sampleFile());
			}

			for (Recorder recorder : mSummaryInputView.getRecorders()) {
				summaryAttach.add(recorder.sampleFile());
			}
		} else if (mTitleRes == R.string.moodlog_edit) {
			for (Recorder recorder : mContentInputView
					.getRecordersForUpdate()) {
				contentAttach.add(recorder.sampleFile());
			}

			for (Recorder recorder : mSummaryInputView
					.getRecordersForUpdate()) {
				summaryAttach.add(recorder.sampleFile());
			}
		}

		attachFileList.put("contentAttachFiles", contentAttach);
		attachFileList.put("summaryAttachFiles", summaryAttach);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.moodlog_publishdate:
			// A publish date cannot be later than today; the clicked field becomes the target of
			// the picked date.
			mDatePicker.notAllowAfterToday().setPickerCaller(v).showDatePicker();
			break;
		}
	}

	@Override
	public void onFound(View target, ControllerCore.ViewAttribute viewAttribute) {
		// Runs once for each view the controller finds, making every configured field read-only in
		// view mode.
		if (mTitleRes == R.string.moodlog_view) {
			target.setEnabled(false);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 选择图片返回
		if (requestCode == AttachmentView.REQUEST_CODE_IMAGE_BROWSE
				&& resultCode == Activity.RESULT_OK) {
			// The image browser returns chosen paths under "return_image_path"; each one is
			// wrapped in an AttachFile and appended to the attachment view.
			ArrayList<String> attachFiles = data
					.getStringArrayListExtra("return_image_path");
			if (attachFiles != null) {
				ArrayList<AttachFile> files = new ArrayList<AttachFile>();
				for (String path : attachFiles) {
					File file = new File(path);
					AttachFile attachFile = new AttachFile();
					attachFile.setAttachFileByFile(file);
					files.add(attachFile);
				}
				mAttachmentView.convertFileToAttachments(files);
			}
		}

		// 拍照返回
		if (requestCode == AttachmentView.REQUEST_CODE_CAMERA
				&& resultCode == Activity.RESULT_OK) {
			// A camera result carries no path here; the attachment view adds the file it prepared
			// for the shot.
			mAttachmentView.addCameraFileToAttachments();
		}

	}

	@Override
	public void postDeleteRequest(String attachmentId) {
		HttpSender sender = new HttpSender(mBaseContext, HttpFactory
				.getInstance().getHttpClient(), mBaseContext
				.getString(R.string.action_attachment_delete)
				+ "?peopleLogAttachFile.id=" + attachmentId, null, null, false,
				false, null, 0);
		HttpFactory.getInstance().execRequest(sender);
	}

	@Override
	public void postDeleteRecorderRequest(String recorderId) {
		// Not called: InputViewWithRecorder sends an uploaded recording's delete through
		// postDeleteRequest.
	}

	@Override
	public void onResume() {
		// Focus and the back-key handler are set again on every resume, so the latest listener
		// replaces the one set before.
		getFocus();
		super.onResume();
	}

	/**
	 * Does nothing unless a target fragment was set; otherwise it passes select_action back with
	 * the given result code.
	 */
	public void sendResult(int RESULT_CODE) {
		if (getTargetFragment() == null) {
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("select_action", select_action);
		getTargetFragment().onActivityResult(getTargetRequestCode(),
				RESULT_CODE, intent);
	}

	private void getFocus() {
		// The root view must be focusable and focused to receive the back key through its key
		// listener.
		mContentView.setFocusableInTouchMode(true);
		mContentView.requestFocus();
		mContentView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key release is handled, so one back press reports RESULT_OK and pops
				// the back stack once rather than twice.
				if (event.getAction() == KeyEvent.ACTION_UP
						&& keyCode == KeyEvent.KEYCODE_BACK) {
					sendResult(Activity.RESULT_OK);
					getActivity().getSupportFragmentManager().popBackStack();
					return true;
				}
				return false;
			}
		});
	}

	private class ViewMenuClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {

			case R.id.moodlog_searchId:
				postRequest();

				break;
			case R.id.moodlog_addId:
				sendResult(Activity.RESULT_OK);
				getActivity().getSupportFragmentManager().popBackStack();
				break;

			// Toggles the host's left navigation drawer.
			case R.id.moodlog_icon:
				if (((GridActivity) getActivity()).mContentLayout
						.isDrawerOpen(Gravity.LEFT)) {
					((GridActivity) getActivity()).mContentLayout
							.closeDrawer(Gravity.LEFT);
				} else {
					((GridActivity) getActivity()).mContentLayout
							.openDrawer(Gravity.LEFT);
				}
				break;
			default:
				break;
			}

			// Runs after every click, including ids not matched above, so the keyboard never stays
			// open over the action bar.
			Utils.hideSoftInput(mBaseContext, mContentInputView);

		}

	}

	/**
	 * Lists the log's comments as plain text rows; without a log it falls back to an empty list
	 * and shows a single placeholder row.
	 */
	private class CommentsAdapter extends BaseAdapter {

		List<CommentLog> comments = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		public CommentsAdapter() {
			if (mPeopleLog != null) {
				comments = mPeopleLog.getComments();
			} else {
				comments = new ArrayList<CommentLog>();
			}
		}

		@Override
		public int getCount() {
			// 没有点评时仍显示一行提示
			return comments.size() == 0 ? 1 : comments.size();
		}

		@Override
		public Object getItem(int position) {
			return comments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return comments.size();
		}

		/**
		 * Rows are plain TextViews created once and reused. When there are no comments, position 0
		 * gets the placeholder before getItem is called, since getItem would fail on an empty
		 * list.
		 */
		@Override
		public View getView(int position, View convertview, ViewGroup parent) {
			if (convertview == null) {
				convertview = new TextView(mBaseContext);
				((TextView) convertview).setTextColor(getResources().getColor(
						R.color.Black));
				((TextView) convertview).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
						.getDimension(R.dimen.text_medium));
			}

			if (comments.size() == 0) {
				((TextView) convertview).setText("暂无点评");
				return convertview;
			}
			CommentLog comment = (CommentLog) getItem(position);
			// Each row reads like "user 在 2024-01-05 点评: text", with the date formatted as
			// yyyy-MM-dd.
			String commentStr = comment.getCommentUser() + " 在 "
					+ sdf.format(comment.getCommentTime()) + " 点评: "
					+ comment.getComments();

			((TextView) convertview).setText(commentStr);
			return convertview;

		}
	}
}
