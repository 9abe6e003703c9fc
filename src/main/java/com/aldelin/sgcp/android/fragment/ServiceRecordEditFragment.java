/*
 * Shows one service record form for adding, editing or read-only viewing, chosen by the Action and
 * optional ServiceRecordVo passed in the fragment arguments. onCreateView wires the fields and
 * hands the layout to a ViewBehavioralController whose data source is makeDataSrc, which also
 * seeds the selected members and objects strings from a loaded record. The team and object dialogs
 * rewrite mSelectMembers, mSelectTeamId and mSelectObject, which the menu handlers put into the
 * request parameters. Before an upload, addAllFiles renames attachment files to URL-encoded names
 * and remembers the old names, and restoreFileNames renames them back once the request succeeds or
 * fails.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.bean.AttachFile;
import com.aldelin.sgcp.bean.AutoCompleteData;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.bean.ServiceObjectPopulationVo;
import com.aldelin.sgcp.bean.ServiceRecordAttachment;
import com.aldelin.sgcp.bean.ServiceRecordRelyMember;
import com.aldelin.sgcp.bean.ServiceRecordRelyObject;
import com.aldelin.sgcp.bean.moodlog.ServiceRecordVo;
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
import com.aldelin.sgcp.widget.dialog.BaseDialog;
import com.aldelin.sgcp.widget.dialog.BaseDialogWindow;
import com.aldelin.sgcp.widget.dialog.SelectObjectsDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 服务记录添加、编辑与查看
 */
public class ServiceRecordEditFragment extends Fragment implements View.OnClickListener,
		ViewBehavioralController.OnViewFoundListener, AttachmentView.PostDeleteRequestListener,
		InputViewWithRecorder.PostRecorderDeleteRequestListener {
	/**
	 * Rebuilt on each makeDataSrc call; maps layout view ids to the loaded record's values for the
	 * controller to fill in.
	 */
	private SparseArray<Object> mDataSrc;

	private View mContentView;
	private ActionBar mActionBar;
	private InputView mTimeView;
	private InputView mSearchTeam;
	private InputView mSearchServiceObject;
	private InputViewWithRecorder mContentInputView;
	private AttachmentView mAttachmentView;

	private Action mAction;

	private DatePickerWidget mDatePickerWidget;
	/**
	 * Members picked in the team dialog, keyed by their list position as a string ("0", "1", ...);
	 * makeMembersList seeds it from a loaded record and the adapter toggles entries on taps.
	 */
	private Map<String, AutoCompleteData> mSelectedDate;
	/**
	 * Comma-joined "memberId-memberName-teamId" values sent as serviceRecord.serviceMembers; empty
	 * until a record is loaded or the team dialog closes.
	 */
	private String mSelectMembers = "";
	/**
	 * Comma-joined "objectId-name-objectType" values sent as serviceRecord.serviceObjects.
	 */
	private String mSelectObject = "";
	/**
	 * Team id taken from the member selection when the team dialog closes; empty while nothing is
	 * selected.
	 */
	private String mSelectTeamId = "";
	/**
	 * Rows shown in the team dialog; the adapter holds this same list, so clearing or refilling it
	 * changes what the dialog displays.
	 */
	private List<AutoCompleteData> mMembersList;
	/**
	 * Objects passed to SelectObjectsDialog as the current selection and replaced when that dialog
	 * completes.
	 */
	private List<Object> mObjectsList;
	private ServiceTeamAdapter mServiceTeamAdapter;
	private GridPage<AutoCompleteData> mMembers;
	private GridPage<ServiceObjectPopulationVo> mServiceObjects;
	private ServiceRecordVo mServiceRecord;
	/**
	 * Copied into each member row's description by makeMembersList, so it must be set before that
	 * call.
	 */
	private String mSelectTeamName = "";
	/**
	 * Attachment files of the current upload in their renamed form, index-aligned with
	 * oldFileNames.
	 */
	private ArrayList<File> mFiles = new ArrayList<File>();
	/**
	 * Original file names by mFiles index; an entry stays null for a zero-length file, which is
	 * never renamed.
	 */
	private String[] oldFileNames;
	private String mFileNameWithoutPath;

	private ViewBehavioralController mFactory;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSelectedDate = new HashMap<String, AutoCompleteData>();
		mMembersList = new ArrayList<AutoCompleteData>();
		mObjectsList = new ArrayList<Object>();
		Bundle bundle = getArguments();
		if (null != bundle) {
			mAction = (Action) bundle.getSerializable("action");
			mServiceRecord = (ServiceRecordVo) bundle
					.getSerializable("serviceRecord");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The host must be both an AppCompatActivity and a GridActivity; any other host fails on
		// these casts.
		mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		mContentView = inflater.inflate(R.layout.fragment_service_record_edit, null);
		// 设置ActionBar
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE,
				ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		((GridActivity) getActivity()).mTitle = getActivity().getString(
				R.string.service_record_add);
		// mTitle is set to the add string for every action, while the action bar title follows the
		// action; an unknown action leaves the bar title unchanged.
		if (mAction == Action.Add) {
			mActionBar.setTitle(R.string.service_record_add);
		} else if (mAction == Action.Edit) {
			mActionBar.setTitle(R.string.service_record_edit);
		} else if (mAction == Action.View) {
			mActionBar.setTitle(R.string.service_record_view);
		}
		// Needed for onCreateOptionsMenu and onOptionsItemSelected to be called.
		setHasOptionsMenu(true);
		mTimeView = (InputView) mContentView.findViewById(R.id.service_record_time);
		mSearchTeam = (InputView) mContentView.findViewById(R.id.service_record_members);
		mSearchServiceObject = (InputView) mContentView.findViewById(R.id.service_record_objects);
		mContentInputView = (InputViewWithRecorder) mContentView.findViewById(R.id.service_record);
		mContentInputView.setRecorderPostDeleteRequestListener(this);

		mAttachmentView = (AttachmentView) mContentView.findViewById(R.id.service_attachment_view);
		mAttachmentView.setFragment(this);
		mAttachmentView.setPostDeleteRequestListener(this);
		mTimeView.setOnClickListener(this);
		mSearchTeam.setOnClickListener(this);
		mSearchServiceObject.setOnClickListener(this);

		// The picked date is written into the tapped field and a cancel clears it, so every view
		// given to setPickerCaller must be an EditText.
		mDatePickerWidget = new DatePickerWidget(getActivity()) {
			@Override
			public void onDatePicked(String dateStr, View pickerCaller) {
				super.onDatePicked(dateStr, pickerCaller);
				((EditText) pickerCaller).setText(dateStr);
			}

			@Override
			public void onCanceled(View pickerCaller) {
				super.onCanceled(pickerCaller);
				((EditText) pickerCaller).setText("");
			}
		};

		// Whenever the controller asks for its data source, makeDataSrc runs and also fills the
		// content box, attachments and selection strings, so those views must be found before
		// applyConfig.
		mFactory = new ViewBehavioralController() {
			@Override
			protected SparseArray<Object> getConvenientDataSource() {
				return makeDataSrc();
			}
		};
		// Registered before applyConfig runs; onFound disables each view it is told about when the
		// action is View.
		mFactory.setOnViewFoundListener(this);

		mFactory.applyConfig(mContentView, "ServiceRecord");
		return mContentView;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first keeps items already in the menu from staying next to this screen's items.
		menu.clear();
		if (mAction == Action.View) {
			inflater.inflate(R.menu.fragment_servicerecord_detail, menu);
		} else if (mAction == Action.Add) {
			inflater.inflate(R.menu.menu_issue_add, menu);
		} else if (mAction == Action.Edit) {
			inflater.inflate(R.menu.menu_issue_edit, menu);
			// The shared menu keeps its submit item hidden (statistics screens show it for leaders).
			menu.findItem(R.id.issue_menu_edit).setVisible(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Map<String, String> params;
		switch (item.getItemId()) {
		// Submit for a new record; failed validation breaks out without sending anything.
		case R.id.issue_menu_sumbie:
			params = mFactory.getRequestParams();
			if (!mFactory.validateRequestParams(params)) {
				break;
			}
			params.put("serviceRecord.organization.id", "" + CommonVariable.CURRENTORGLIST.getCurrentOrg().getId());
			params.put("serviceRecord.serviceMembers", "" + mSelectMembers);
			params.put("serviceRecord.serviceObjects", "" + mSelectObject);
			params.put("serviceRecord.teamId", mSelectTeamId);
			List<File> files = new ArrayList<File>();
			// addAllFiles renames files on disk, so every exit after this point must call
			// restoreFileNames; the size rejection and both callbacks do.
			addAllFiles(files);
			int length = 0;
			if (files.size() > 0) {
				for (File f : files) {
					length = (int) (length + f.length());
				}
			}
			// The total is rounded up to whole MiB, so 8.9 MiB (9332326 bytes) gives 9 and is
			// rejected, as is anything above 8 MiB.
			int size = (length + 1024 * 1024 - 1) / 1024 / 1024;
			// Rejected uploads return true without sending, after the files get their old names
			// back.
			if (size > 8) {
				Utils.showTip("附件总量不得超过8M", false);
				restoreFileNames();
				return true;
			}
			params.put("serviceRecord.serviceContent", "" + mContentInputView.getText().toString());
			// On success the fragment pops itself off the back stack; on failure it shows the
			// error and stays open.
			HttpFactory
					.getDialogInstance(getActivity())
					.execRequestShowProgress(
							new HttpSender(getActivity(), HttpFactory.getInstance().getHttpClient(),
									getActivity().getString(R.string.action_service_record_add),
									HttpUtils.constructParameter(params), files, false, true,
									new HttpCallback() {
										public void onReceive(String response, int... customTags) {
											restoreFileNames();
											getActivity().getSupportFragmentManager()
													.popBackStack();
										}

										public void onFail(String errorString, int... customTags) {
											restoreFileNames();
											Utils.showTip(errorString, false);
										}
									}, 0));
			break;
		// Return and both cancel items simply leave the screen by popping the back stack.
		case R.id.issue_menu_return:
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		case R.id.issue_menu_cancel:
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		// Save for an existing record; it adds the record id and team id on top of the submit
		// fields.
		case R.id.issue_menu_edit:
			params = mFactory.getRequestParams();
			if (!mFactory.validateRequestParams(params)) {
				break;
			}
			params.put("serviceRecord.organization.id", "" + CommonVariable.CURRENTORGLIST.getCurrentOrg().getId());
			// Edit requires the serviceRecord argument; a null record throws here.
			params.put("serviceRecord.id", "" + mServiceRecord.getId());
			// 服务队伍成员
			params.put("serviceRecord.serviceMembers", "" + mSelectMembers);
			// 服务队伍对象
			params.put("serviceRecord.serviceObjects", "" + mSelectObject);
			// Edit sends the team id picked in the team dialog, or the loaded record's team id
			// when none has been picked.
			params.put("serviceRecord.teamId", "" + (mSelectTeamId.length() > 0 ? mSelectTeamId : mServiceRecord.getTeamId()));
			params.put("serviceRecord.serviceContent", "" + mContentInputView.getText().toString());
			List<File> filess = new ArrayList<File>();
			addAllFiles(filess);
			// A record with neither attachments, recordings nor non-blank text is refused;
			// whitespace-only content counts as empty.
			if (filess.size() < 1 && mContentInputView.getText().toString().trim().length() < 1) {
				Utils.showTip("请填写服务内容！", false);
				return true;
			}
			params.put("serviceRecord.serviceContent", "" + mContentInputView.getText().toString());
			HttpFactory
					.getDialogInstance(getActivity())
					.execRequestShowProgress(
							new HttpSender(getActivity(), HttpFactory.getInstance().getHttpClient(),
									getActivity().getString(R.string.action_service_record_edit),
									HttpUtils.constructParameter(params), filess, false, true,
									new HttpCallback() {
										public void onReceive(String response, int... customTags) {
											restoreFileNames();
											getActivity().getSupportFragmentManager()
													.popBackStack();
										}

										public void onFail(String errorString, int... customTags) {
											restoreFileNames();
											Utils.showTip(errorString, false);
										}
									}, 0));
			break;
		case R.id.servicerecord_menu_cancel:
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		default:
			break;
		}
		// Cases that break, including failed validation and sent requests, still end in the
		// superclass call; the two refusal paths return true directly.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds the upload list: Edit uses the views' update lists, Add the full lists, and any other
	 * action adds nothing. Recording files go straight into files without renaming, while
	 * attachment files are renamed and tracked in mFiles and oldFileNames.
	 */
	private void addAllFiles(List<File> files) {
		// Drops the previous upload's list, whose files must already have been renamed back.
		mFiles.clear();
		if (mAction == Action.Edit) {
			mFiles.addAll(mAttachmentView.getAttachmentsListForUpdate());
			for (Recorder recorder : mContentInputView.getRecordersForUpdate()) {
				files.add(recorder.sampleFile());
			}
		} else if (mAction == Action.Add) {
			mFiles.addAll(mAttachmentView.getAttachmentsList());
			for (Recorder recorder : mContentInputView.getRecorders()) {
				files.add(recorder.sampleFile());
			}
		}
		// Sized to mFiles so each original name sits at the same index as its file for
		// FileUtils.restoreFileNames.
		oldFileNames = new String[mFiles.size()];
		for (int i = 0; i < mFiles.size(); i++) {
			File file = mFiles.get(i);
			// Empty files are neither renamed nor added to the upload list.
			if (file.length() == 0) {
				continue;
			}
			oldFileNames[i] = file.getName();
			// The directory prefix is taken from each file's own path, so it stays in its folder.
			mFileNameWithoutPath = file.getPath().substring(0,
					file.getPath().length() - file.getName().length());
			try {
				// URLEncoder turns "my photo.jpg" into "my+photo.jpg"; names of plain ASCII
				// letters, digits and dots come out unchanged.
				String newName = URLEncoder.encode(file.getName(), "utf-8");
				// Only a successful rename replaces the entry; otherwise the file is uploaded and
				// tracked under its original name.
				if (file.renameTo(new File(mFileNameWithoutPath + newName))) {
					file = new File(mFileNameWithoutPath + newName);
					mFiles.set(i, file);
				}
			} catch (UnsupportedEncodingException e) {
				Debug.Log(e);
			}
			files.add(file);
		}

	}

	/**
	 * Hands the renamed files and their remembered names to FileUtils; to be called once each
	 * upload attempt ends.
	 */
	private void restoreFileNames() {
		FileUtils.restoreFileNames(mFiles, oldFileNames);
	}

	/**
	 * Each call creates a fresh map, but makeMembersList and makeObjectsList append to the lists
	 * and selection strings rather than resetting them.
	 */
	public SparseArray<Object> makeDataSrc() {
		mDataSrc = new SparseArray<Object>();
		if (null != mServiceRecord) {
			mDataSrc.put(R.id.service_record_time, mServiceRecord.getOccurDate());
			mDataSrc.put(R.id.service_record_position, mServiceRecord.getOccurPlace());
			mDataSrc.put(R.id.service_record_members, mServiceRecord.getServiceMembers());
			mDataSrc.put(R.id.service_record_objects, mServiceRecord.getServiceObjects());
			// Set before makeMembersList, which copies it into every member row.
			mSelectTeamName = mServiceRecord.getTeamName();
			makeMembersList(mServiceRecord.getMembers());
			makeObjectsList(mServiceRecord.getObjects());
			ArrayList<AttachFile> attachFiles = new ArrayList<AttachFile>();
			// The same converted list goes to both the recorder input and the attachment view.
			if (null != mServiceRecord.getServiceRecordAttachments()
					&& mServiceRecord.getServiceRecordAttachments().size() > 0) {
				convertPeopleLogFileToAtttachFiles(mServiceRecord.getServiceRecordAttachments(),
						attachFiles);
				mContentInputView.convertFileToRecorder(attachFiles);
				mAttachmentView.convertFileToAttachments(attachFiles);
			}
			// In View mode attachments and recordings can be shown but not added or removed.
			if ((mAction == Action.View)) {
				mAttachmentView.disableAttachmentBtns();
				mContentInputView.disableRecordBtn();
			}
			mContentInputView.setText(mServiceRecord.getServiceContent());
		}
		return mDataSrc;
	}

	/**
	 * Clears the target, then copies each attachment's name, URL and id, the id as a string.
	 */
	private void convertPeopleLogFileToAtttachFiles(
			List<ServiceRecordAttachment> serviceRecordAttachment, List<AttachFile> attachFiles) {
		attachFiles.clear();
		for (ServiceRecordAttachment recordAttachment : serviceRecordAttachment) {
			AttachFile attachFile = new AttachFile();
			attachFile.setFileName(recordAttachment.getFileName());
			attachFile.setFileActualUrl(recordAttachment.getFileActualUrl());
			attachFile.setId("" + recordAttachment.getId());
			attachFiles.add(attachFile);
		}
	}

	/**
	 * For member ids 5 and 7, names n1 and n2, team 3, the string becomes "5-n1-3,7-n2-3" and
	 * mSelectedDate gets keys "0" and "1".
	 */
	public void makeMembersList(List<ServiceRecordRelyMember> members) {
		for (int i = 0; i < members.size(); i++) {
			AutoCompleteData dData = new AutoCompleteData();
			dData.setLabel(members.get(i).getMemberName());
			dData.setDesc(mSelectTeamName);
			String value = "" + members.get(i).getMemberId() + "-"
					+ members.get(i).getMemberName() + "-" + members.get(i).getTeamId();
			dData.setValue(value);
			dData.setTeamId("" + members.get(i).getTeamId());
			// Keyed by index, so the team dialog, which lists mMembersList, shows these loaded
			// members as selected.
			mSelectedDate.put("" + i, dData);
			mMembersList.add(dData);
			// A comma follows every value but the last, so one member gives no trailing comma.
			if (i != members.size() - 1) {
				mSelectMembers += value + ",";
			} else {
				mSelectMembers += value;
			}
		}
	}

	/**
	 * Builds object rows and the objects string the same way as makeMembersList, as
	 * "objectId-name-objectType", but adds nothing to mSelectedDate.
	 */
	public void makeObjectsList(List<ServiceRecordRelyObject> objects) {
		for (int i = 0; i < objects.size(); i++) {
			ServiceObjectPopulationVo oData = new ServiceObjectPopulationVo();
			oData.setId(objects.get(i).getId());
			oData.setObjectId(objects.get(i).getObjectId());
			oData.setName(objects.get(i).getObjectName());
			oData.setIdCardNo(objects.get(i).getObjectName());
			oData.setObjectType(objects.get(i).getObjectType());
			String value = "" + objects.get(i).getObjectId() + "-" + objects.get(i).getObjectName()
					+ "-" + objects.get(i).getObjectType();
			mObjectsList.add(oData);
			if (i != objects.size() - 1) {
				mSelectObject += value + ",";
			} else {
				mSelectObject += value;
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.service_record_time:
			// Today's date in the device's default time zone becomes the latest date the picker
			// allows.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String nowTime = sdf.format(new Date());
			mDatePickerWidget.setMaxDate(nowTime);
			mDatePickerWidget.setPickerCaller(view).showDatePicker();
			break;
		case R.id.service_record_members:
			showSearchTeamDialog();
			break;
		case R.id.service_record_objects:
			showSearchObjectDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * 弹出选择服务对象的对话框
	 */
	public void showSearchObjectDialog() {
		// The dialog receives the current mObjectsList as its starting selection.
		SelectObjectsDialog dialog = new SelectObjectsDialog(getActivity(), mObjectsList);
		dialog.setSelectPersonsListener(new SelectObjectsDialog.SelectPersonsListener() {
			// Rebuilds the list, the objects string and the shown names from the selection map in
			// its iteration order; an empty selection leaves the field and string empty.
			public void selectCompletely(Map<String, Object> selectedDate) {
				mObjectsList.clear();
				mSelectObject = "";
				String names = "";
				Iterator<Object> it = selectedDate.values().iterator();
				while (it.hasNext()) {
					ServiceObjectPopulationVo oVo = (ServiceObjectPopulationVo) it.next();
					if (it.hasNext()) {
						names += oVo.getName() + ",";
						mSelectObject += "" + oVo.getObjectId().toString() + "-" + oVo.getName()
								+ "-" + oVo.getObjectType() + ",";
					} else {
						names += oVo.getName();
						mSelectObject += oVo.getObjectId().toString() + "-" + oVo.getName() + "-"
								+ oVo.getObjectType();
					}
					mObjectsList.add(oVo);
				}
				mSearchServiceObject.setText(names);
			}
		});
		dialog.showDialog();
	}

	/**
	 * 弹出选择队伍成员的对话框
	 */
	public void showSearchTeamDialog() {
		// The adapter wraps mMembersList itself, so results loaded by the search button appear in
		// this list.
		mMembers = new GridPage<AutoCompleteData>();
		View rootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_layout_search_service_team, null);
		final EditText text = (EditText) rootView.findViewById(R.id.text);
		Button button = (Button) rootView.findViewById(R.id.search);
		ListView mServiceMembers = (ListView) rootView.findViewById(R.id.service_members);
		mServiceTeamAdapter = new ServiceTeamAdapter(getActivity(), mMembersList);
		mServiceMembers.setAdapter(mServiceTeamAdapter);
		mServiceMembers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping toggles the row; setSelectedData refuses a member of another team than
				// the one already picked.
				mServiceTeamAdapter.setSelectedData(position);
				mServiceTeamAdapter.notifyDataSetInvalidated();
			}
		});
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Searches members by the typed name key within the current organization.
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("serviceTeamMemberVo.org.id",
						"" + CommonVariable.CURRENTORGLIST.getCurrentOrg().getId());
				params.put("serviceTeamMemberVo.nameKey", "" + text.getText());
				HttpFactory
						.getDialogInstance(getActivity())
						.execRequestShowProgress(
								new HttpSender(getActivity(), HttpFactory.getInstance()
										.getHttpClient(), getActivity().getString(
										R.string.action_service_search_team),
										HttpUtils.constructParameter(params), null, false, true,
										new HttpCallback() {
											public void onReceive(String response,
													int... customTags) {
												Gson gson = new GsonBuilder().setDateFormat(
														"yyyy-MM-dd").create();
												// The list and selection are cleared before parsing,
												// so each search drops earlier picks, and a parse
												// failure leaves the list empty.
												mMembersList.clear();
												mServiceTeamAdapter.initSelectedData();
												try {
													mMembers = gson
															.fromJson(
																	response,
																	new TypeToken<GridPage<AutoCompleteData>>() {
																	}.getType());
													mMembersList.addAll(mMembers.getRows());
												} catch (Exception e) {
													e.printStackTrace();
												}
												mServiceTeamAdapter.notifyDataSetInvalidated();
											}

											public void onFail(String errorString,
													int... customTags) {
												Utils.showTip(errorString, false);
											}
										}, 0));
			}
		});
		BaseDialogWindow dialog = new BaseDialog.Builder(getActivity()).addCloseIcon()
				.setDialogContentView(rootView).setTitle(R.string.service_team).create();
		// Closing the dialog rebuilds the members string and shown names from mSelectedDate; the
		// team id comes from the last entry iterated, and an empty selection empties all three.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mSelectMembers = "";
				mSelectTeamId = "";
				String names = "";
				Iterator<AutoCompleteData> it = mSelectedDate.values().iterator();
				while (it.hasNext()) {
					AutoCompleteData dData = it.next();
					if (it.hasNext()) {
						names += dData.getLabel() + ",";
						mSelectMembers += dData.getValue() + ",";
					} else {
						names += dData.getLabel();
						mSelectMembers += dData.getValue();
						mSelectTeamId = dData.getTeamId();
					}
				}
				mSearchTeam.setText(names);
			}
		});
		dialog.show();
	}

	@Override
	public void onFound(View view, ControllerCore.ViewAttribute viewAttr) {
		if (mAction == Action.View) {
			view.setEnabled(false);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 从图库选择的图片
		if (requestCode == AttachmentView.REQUEST_CODE_IMAGE_BROWSE && resultCode == Activity.RESULT_OK) {
			ArrayList<String> array = data
					.getStringArrayListExtra("return_image_path");
			if (null != array) {
				ArrayList<AttachFile> list = new ArrayList<AttachFile>();
				for (String string : array) {
					File file = new File(string);
					AttachFile af = new AttachFile();
					af.setAttachFileByFile(file);
					list.add(af);
				}
				mAttachmentView.convertFileToAttachments(list);
			}
		}

		// 相机拍摄的图片
		if (requestCode == AttachmentView.REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
			mAttachmentView.addCameraFileToAttachments();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void postDeleteRequest(String attachmentId) {
		new HttpSender(getActivity(), HttpFactory.getInstance().getHttpClient(),
				getString(R.string.action_servicerecord_attachment_delete) + "?attachmentId="
						+ attachmentId, null, null, false, false, null, 0).accessByGet();
	}

	@Override
	public void postDeleteRecorderRequest(String attachmentId) {

	}

	/**
	 * Renders the shared member list; the selection state lives in the fragment's mSelectedDate,
	 * keyed by row position.
	 */
	private class ServiceTeamAdapter extends BaseAdapter {
		private Context mContext;
		private List<AutoCompleteData> mList;
		private LayoutInflater mInflater;

		public ServiceTeamAdapter(Context context, List<AutoCompleteData> mList) {
			this.mInflater = LayoutInflater.from(context);
			this.mContext = context;
			this.mList = mList;
		}

		/**
		 * Called before new search results replace the list, since position keys would point at
		 * the wrong rows.
		 */
		public void initSelectedData() {
			if (!mSelectedDate.isEmpty()) {
				mSelectedDate.clear();
			}
		}

		/**
		 * A selected row becomes unselected; an unselected row is added only when isSameTeam
		 * allows it.
		 */
		public void setSelectedData(int position) {
			if (mSelectedDate.containsKey("" + position)) {
				mSelectedDate.remove("" + position);
			} else {
				if (isSameTeam(mList.get(position))) {
					mSelectedDate.put("" + position, mList.get(position));
				}
			}
		}

		/**
		 * Compares against one entry of the current selection; with team "3" selected, tapping a
		 * team "4" member shows a tip and returns false.
		 */
		public boolean isSameTeam(AutoCompleteData data) {
			if (mSelectedDate.isEmpty()) {
				return true;
			} else {
				AutoCompleteData aData = mSelectedDate.values().iterator().next();
				String teamId = data.getTeamId();
				if (!teamId.equals(aData.getTeamId())) {
					Utils.showTip(R.string.service_record_wrong, false);
					return false;
				} else {
					return true;
				}
			}
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable id, so the position is used.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row's holder to avoid looking up the text views again.
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.dialog_layout_search_service_team_item, null);
				holder = new ViewHolder();
				holder.mMemberName = (TextView) convertView.findViewById(R.id.search_member_name);
				holder.mTeamName = (TextView) convertView.findViewById(R.id.search_team_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.mMemberName.setText(mList.get(position).getLabel());
			holder.mTeamName.setText(mList.get(position).getDesc());
			// Both colours are set in each branch because a recycled row keeps the colour of the
			// row it last showed.
			if (mSelectedDate.containsKey("" + position)) {
				holder.mMemberName.setTextColor(getActivity().getResources().getColor(
						R.color.Green));
				holder.mTeamName.setTextColor(getActivity().getResources().getColor(R.color.Green));
			} else {
				holder.mMemberName.setTextColor(getActivity().getResources().getColor(
						R.color.Black));
				holder.mTeamName.setTextColor(getActivity().getResources().getColor(R.color.Black));
			}
			return convertView;
		}

		/**
		 * Caches the two text views of one list row.
		 */
		private class ViewHolder {
			TextView mMemberName;
			TextView mTeamName;
		}
	}
}
