/*
 * Form for adding or editing a routine patrol record. Arguments supply the action (Add or Edit),
 * the start time, the record count and, for Edit, the existing GridInspection. Footprints saved as
 * JSON in the "location_list" preferences are loaded into mList. The end-patrol button calls
 * isAddSubmit, which validates input, builds the parameters, renames attachment files on disk to
 * URL-encoded names, enforces an 8 MB total and sends a multipart request. The size-limit return
 * and both callbacks call restoreFileNames to undo the renaming, and a success also reports
 * RESULT_OK to the target fragment and clears both preference files.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.LdIssueActivity;
import com.aldelin.sgcp.android.beans.Footprint;
import com.aldelin.sgcp.android.beans.GridInspection;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.bean.AttachFile;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.file.FileUtils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;
import com.aldelin.sgcp.widget.DatePickerWidget;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.attachments.AttachmentView;
import com.aldelin.sgcp.widget.attachments.InputViewWithRecorder;
import com.aldelin.sgcp.widget.dialog.BaseDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoutinePatrolAddFragment extends Fragment implements  View.OnClickListener , AttachmentView.PostDeleteRequestListener{
	private InputView patrol_time;
	private InputView patrol_name;
	private InputViewWithRecorder patrol_content;
	private Spinner whetherAbnormal;
	private TextView endPatrol;
	private View mContentView;
	private TextView patrolCount;
	private GridInspection gridInspection;
	/**
	 * Directory prefix of the file most recently renamed in addAllFiles.
	 */
	private String mFileNameWithoutPath;
	private ArrayList<File> mFiles = new ArrayList<File>();
	/**
	 * Original file names, indexed like mFiles so restoreFileNames can pair them. Entries for
	 * zero-length files stay null.
	 */
	private String[] oldFileNames;
	private AttachmentView mAttachmentView;
	private DatePickerWidget mDatePickerWidget;
	/**
	 * Whether the patrol found something abnormal, taken from spinner item 1. It decides whether
	 * success pops the back stack or opens event creation.
	 */
	private boolean isHave = false;
	private Action mAction;
	/**
	 * Number of existing patrol records, shown in the header text.
	 */
	private long count;
	private SharedPreferences mSharedPreferences;
	private SharedPreferences mSharedPreferencesList;
	private String startTime;
	private String endTime;
	/**
	 * Footprints sent with an Add. onCreateView ends by replacing the list with the stored one in
	 * both modes.
	 */
	private List<Footprint> mList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null ) {
			mAction = (Action) bundle.getSerializable("action");
			startTime=bundle.getString("startTime");
			count=bundle.getLong("count");
			gridInspection=(GridInspection)bundle.getSerializable("gridInspection");
		}
		// "fragment_state" and "location_list" are both cleared after a successful submit.
		mSharedPreferences=getActivity().getSharedPreferences("fragment_state", Context.MODE_PRIVATE);
		mSharedPreferencesList=getActivity().getSharedPreferences("location_list", Context.MODE_PRIVATE);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = inflater.inflate(
				R.layout.fragment_add_routine_patrol, null);
		patrol_time = (InputView) mContentView.findViewById(R.id.patrol_time);
		patrol_name = (InputView) mContentView.findViewById(R.id.patrol_name);
		whetherAbnormal = (Spinner) mContentView.findViewById(R.id.whether_abnormal);
		patrol_content = (InputViewWithRecorder) mContentView.findViewById(R.id.patrol_content);
		mAttachmentView = (AttachmentView) mContentView.findViewById(R.id.attachment);
		mAttachmentView.setFragment(this);
		mAttachmentView.setPostDeleteRequestListener(this);
		endPatrol = (TextView) mContentView.findViewById(R.id.end_patrol);
		patrolCount = (TextView) mContentView.findViewById(R.id.patrol_count);
		patrolCount.setText("巡查记录共计" + count + "条");
		// 加载数据
		patrol_name.setText(CommonVariable.currentUser.getName());
		patrol_name.setEnabled(false);
		if (mAction == Action.Edit) {
			patrol_time.setText(gridInspection.getCreateDate());
			patrol_time.setEnabled(false);
			patrol_name.setText(gridInspection.getUser().getName());
			patrol_content.setText(gridInspection.getDescription());
			mAttachmentView.convertFileToAttachments(gridInspection
					.getAttachFiles());
			// Spinner position 1 means abnormal and 0 means normal, matching how isAddSubmit reads
			// the selection back.
			if (gridInspection.getHaveFindAbnormal() == true) {
				whetherAbnormal.setSelection(1);
			} else if(gridInspection.getHaveFindAbnormal() == false){
				whetherAbnormal.setSelection(0);
			}

			mList = gridInspection.getFootprints();
		}
		patrol_content.hideRecordBtn();// 巡查内容收起录音按钮
		patrol_content.setInputHint("");

		patrol_time.setOnClickListener(this);
		endPatrol.setOnClickListener(this);
		whetherAbnormal.setOnItemSelectedListener(new OnItemSelectedListenerImpl());
		// Picking a date writes it into the calling view and cancelling empties it. The caller
		// must be an EditText, or the casts throw.
		mDatePickerWidget = new DatePickerWidget(getActivity()) {

			@Override
			public void onDatePicked(String date, View callView) {
				super.onDatePicked(date, callView);
				((EditText) callView).setText(date);
			}

			@Override
			public void onCanceled(View callView) {
				super.onCanceled(callView);
				((EditText) callView).setText("");
			}
		};
		mList=getDataList();
		return mContentView;
	}

	/**
	 * Returns an empty list when "locationList" was never saved; otherwise Gson parses the stored
	 * JSON array into Footprint objects.
	 */
	private List<Footprint> getDataList() {
		List<Footprint>mList=new ArrayList<Footprint>();
		String jsonString = mSharedPreferencesList.getString("locationList",null);
		if (jsonString==null) {
			return mList;
		} 
		else{
			Gson gson=new Gson();
			Type type=new TypeToken<List<Footprint>>(){}.getType();
			mList=gson.fromJson(jsonString, type);
			return mList;
		}
		
	}

	@Override
	public void onClick(View v) {
		String date = null;
		int id = v.getId();
		if (id == R.id.patrol_time) {
			// Today's date, formatted as yyyy-MM-dd, is passed as the picker's minimum date.
			date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			mDatePickerWidget.setMinDate(date);
			mDatePickerWidget.setPickerCaller(v).showDatePicker();
		} else if (id == R.id.end_patrol) {
			// The same submit path is used for both modes; only the endpoint resource differs
			// between add and update.
			if (mAction == Action.Add) {
				isAddSubmit(R.string.action_daily_add);
			} else if (mAction == Action.Edit) {
				isAddSubmit(R.string.action_daily_update);
			}
		}

	}

	/**
	 * Fills dst with the non-empty attachment files, renamed to URL-encoded names. Edit takes
	 * getAttachmentsListForUpdate and Add takes getAttachmentsList. For example, "my photo.jpg"
	 * becomes "my+photo.jpg" in the same directory. If the rename fails, the original file is
	 * still added, and zero-length files are left out of dst.
	 */
	private void addAllFiles(List<File> dst) {

		mFiles.clear();
		if (mAction == Action.Edit) {
			mFiles.addAll(mAttachmentView.getAttachmentsListForUpdate());
		} else if (mAction == Action.Add) {
			mFiles.addAll(mAttachmentView.getAttachmentsList());
		}
		oldFileNames = new String[mFiles.size()];
		for (int index = 0; index < mFiles.size(); index++) {
			File file = mFiles.get(index);
			if (file.length() != 0) {
				oldFileNames[index] = file.getName();
				String fullPathFileName = file.getPath();
				// The directory prefix is the path minus the name. For "/sdcard/x.jpg" (13
				// chars) with name "x.jpg" (5), substring(0, 8) gives "/sdcard/". It is taken
				// again for each file.
				int index1 = fullPathFileName.length();
				int index2 = file.getName().length();
				mFileNameWithoutPath = fullPathFileName.substring(0, index1
						- index2);
				try {
					String fileName = URLEncoder.encode(file.getName(), "utf-8");
					if (file.renameTo(new File(mFileNameWithoutPath + fileName))) {
						file = new File(mFileNameWithoutPath + fileName);
						mFiles.set(index, file);
					}
				} catch (UnsupportedEncodingException e) {
					Debug.Log(e);
				}
				dst.add(file);
			}
		}
	}

	/**
	 * Renames the files in mFiles back to oldFileNames, index by index, undoing addAllFiles.
	 */
	private void restoreFileNames() {
		FileUtils.restoreFileNames(mFiles, oldFileNames);
	}

	private void isAddSubmit(int actionId) {
		Map<String, String> parameters = new HashMap<String, String>();
		String patrolContent = patrol_content.getText().toString();
		if (TextUtils.isEmpty(patrolContent)) {
			Utils.showTip("巡查内容不能为空", false);
			return;
		}
		// A start time is required only when not editing, because only Add sends startDate.
		if((mAction != Action.Edit) && TextUtils.isEmpty(startTime)){
			Utils.showTip("开始时间不能为空", false);
			return;
		}
		// Item id 0 sets false and 1 sets true; any other id keeps the previous isHave value.
		if (whetherAbnormal.getSelectedItemId() == 0) {
			isHave = false;
		} else if (whetherAbnormal.getSelectedItemId()==1) {
			isHave = true;
		} 
		endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));	
		if (mAction == Action.Add) {	
			// Each footprint becomes an object with lon, lat and positionTime, and the array is
			// sent as footPrintJson.
			JSONArray array=new JSONArray();
			for(int index=0;index<mList.size();index++){
				JSONObject jsonObject=new JSONObject();
				jsonObject.put("lon", mList.get(index).getLon());
				jsonObject.put("lat", mList.get(index).getLat());
				jsonObject.put("positionTime", mList.get(index).getGetTimea());
				array.add(jsonObject);
			}
			if(TextUtils.isEmpty(endTime)){
				Utils.showTip("结束时间不能为空", false);
				return;
			}
			parameters.put("gridInspection.startDate", startTime);
			parameters.put("gridInspection.endDate", endTime);
			parameters.put("gridInspection.footPrintJson",array.toString());	
		} else if (mAction == Action.Edit) {
			// Edit sends only the record id plus the abnormal flag and description added below.
			parameters.put("gridInspection.id", gridInspection.getId());
		}
		parameters.put("gridInspection.haveFindAbnormal",
				String.valueOf(isHave));
		parameters.put("gridInspection.description", patrolContent);

		List<File> files = new ArrayList<File>();
		// addAllFiles renames files on disk, so every later return path must call
		// restoreFileNames.
		addAllFiles(files);
		int fileSize = 0;
		if (files.size() > 0) {
			for (File file : files) {
				fileSize += file.length();
			}
		}
		// The total is rounded up to whole MB, so any total above 8 MB (8388608 bytes) gives at
		// least 9 and trips the limit.
		int MB = (fileSize + 1024 * 1024 - 1) / 1024 / 1024; 
		if (MB > 8) {
			Utils.showTip("附件总量不得超过8M", false);
			// Restores the names here because the request that would otherwise restore them is
			// never sent.
			restoreFileNames();
			return;
		}

		// Sends the text parameters and the renamed files to the endpoint chosen by actionId, with
		// a progress dialog.
		HttpSender sender = new HttpSender(getActivity(),
				HttpFactory.getInstance().getHttpClient(), getActivity()
						.getString(actionId), HttpUtils

						.constructParameter(parameters), files, false, true,
				new HttpCallback() {
					@Override
					public void onReceive(String result, int... requestCode) {
						// Names are restored before anything else so the local attachment files
						// keep their original names.
						restoreFileNames();
						sendResult(Activity.RESULT_OK);
						if (mAction == Action.Add) {
							showendPatrolDialog();
						} else if (mAction == Action.Edit) {
							Utils.showTip("修改成功！", false);
						}
						// A normal patrol just returns to the previous fragment. An abnormal one
						// finishes this activity and opens event creation from it.
						if (!isHave) {
							getActivity().getSupportFragmentManager()
									.popBackStack();
						} else {
							getActivity().finish();
							LdIssueActivity.jumpToEventAdd(getActivity());
						}
						// Clears the stored fragment state and footprint list so the next patrol
						// starts empty.
						mSharedPreferences.edit().clear().commit();
						mSharedPreferencesList.edit().clear().commit();
					}

					@Override
					public void onFail(String msg, int... requestCode) {
						restoreFileNames();
						Utils.showTip(msg, false);
					}
				}, 0);
		HttpFactory.getDialogInstance(getActivity()).execRequestShowProgress(
				sender);
	}

	/**
	 * Reuses the start-patrol dialog layout with its end-patrol message. Both buttons are hidden,
	 * so only the close icon dismisses it.
	 */
	public void showendPatrolDialog() {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View dialogView = inflater.inflate(
				R.layout.dialog_layout_start_patrol, null);
		TextView message = (TextView) dialogView.findViewById(R.id.message);
		message.setText(getResources().getString(R.string.end_patrol_message));
		Button btnOk = (Button) dialogView.findViewById(R.id.ok);
		Button btnCancle = (Button) dialogView.findViewById(R.id.cancel);
		btnOk.setVisibility(View.GONE);
		btnCancle.setVisibility(View.GONE);
		BaseDialog.Builder builder = new BaseDialog.Builder(getActivity())
				.addCloseIcon().setDialogContentView(dialogView)
				.setTitle("结束巡查");
		builder.show();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The image browser returns a list of image paths under return_image_path. A null list
		// adds nothing.
		if (requestCode == AttachmentView.REQUEST_CODE_IMAGE_BROWSE && resultCode == Activity.RESULT_OK) {
			// 多图上传
			ArrayList<String> imagePathList = data
					.getStringArrayListExtra("return_image_path");
			if (imagePathList == null)
				return;
			ArrayList<AttachFile> files = new ArrayList<AttachFile>();
			for (String picPath : imagePathList) {
				File file = new File(picPath);
				AttachFile attachFile = new AttachFile();
				attachFile.setAttachFileByFile(file);
				files.add(attachFile);
			}
			mAttachmentView.convertFileToAttachments(files);
		}
		// The camera return makes the attachment view add its camera file.
		if (requestCode == AttachmentView.REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
			mAttachmentView.addCameraFileToAttachments();
		}
	}
	@Override
	public void postDeleteRequest(String id) {
		// Sends a GET to the delete-attachment endpoint with the id as a query parameter. No
		// callback is passed, so the response is not handled here.
		HttpSender sender = new HttpSender(getActivity(),
				HttpFactory.getInstance().getHttpClient(),
				getString(R.string.action_delete_attach) + "?id=" + id,
				null, null, false, false, null, 0);
		sender.accessByGet();
	}
	
	/**
	 * Turns the selected spinner item's text black.
	 */
	private class OnItemSelectedListenerImpl implements AdapterView.OnItemSelectedListener {
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			((TextView) view).setTextColor(getResources().getColor(R.color.Black));
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	}
	/**
	 * Does nothing without a target fragment. Otherwise it calls the target's onActivityResult
	 * with the target request code and an isPatrol extra set to false.
	 */
	public void sendResult(int result) {
		if (getTargetFragment() == null)
			return;
		Intent i = new Intent();
		i.putExtra("isPatrol", false);
		getTargetFragment().onActivityResult(getTargetRequestCode(), result, i);
	}

}
