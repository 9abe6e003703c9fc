/*
 * Composes and sends a platform message as a new message, a reply or a forward, as chosen by the
 * "action" argument. onCreate reads the arguments, onCreateView finds the views, and fillData
 * pre-fills them from the original message. Receivers come back from a contact picker as
 * comma-joined ids and names. sendMessage checks the fields, builds the form parameters, and
 * gathers recordings and attachments through addAllFiles, which renames attachments to URL-encoded
 * names. mFiles and oldFileNames carry those renames until restoreFileNames undoes them, after a
 * size rejection, a failure or a reply.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.SelectContacterActivity;
import com.aldelin.sgcp.android.newfragment.BaseFragment;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.bean.AttachFile;
import com.aldelin.sgcp.bean.platformmsg.ContactMobileManage;
import com.aldelin.sgcp.bean.platformmsg.PlatformMessage;
import com.aldelin.sgcp.bean.platformmsg.PlatformMessageSendType;
import com.aldelin.sgcp.bean.platformmsg.PlatformMessageType;
import com.aldelin.sgcp.bean.platformmsg.PlatformMessagesAttachFile;
import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.file.FileUtils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;
import com.aldelin.sgcp.util.sound_recorder.Recorder;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.attachments.AttachmentView;
import com.aldelin.sgcp.widget.attachments.InputViewWithRecorder;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendMessageEditFragment extends BaseFragment implements View.OnClickListener{

	private Action mAction;//操作类型
	private InputView mReceiver;
	private InputView mTitle;
	private AttachmentView mAttachmentView;
	private InputViewWithRecorder mContentWithRecorder;
	private InputView mMsgContent;
	private PlatformMessage platformMessage;
	/**
	 * Kept between picker launches so the picker can be handed the earlier selection; null until
	 * the picker first returns OK.
	 */
	private ArrayList<ContactMobileManage> mCheckedContacts;
	private ArrayList<ContactMobileManage> mCheckedGroupContacts;
	private View mContentView;
	/**
	 * Comma-joined contact ids sent as "userReceivers"; stays empty until the picker returns.
	 */
	private String receiverIds="";
	/**
	 * Attachments of the latest send attempt, holding the renamed File objects; a recording is
	 * never in this list.
	 */
	private ArrayList<File> mFiles;
	private String[] oldFileNames;//重命名前的原文件名
	private String mFileNameWithoutPath;//文件所在目录路径
	
	public SendMessageEditFragment(){
		// Created here so addAllFiles can always clear it.
		mFiles=new ArrayList<File>();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity is not an AppCompatActivity.
		actionBarActivity=(AppCompatActivity) activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle=getArguments();
		// With no arguments, mAction stays null, so the screen takes the plain send-message title
		// and fillData fills nothing.
		if (bundle!=null) {
			mAction=(Action) bundle.getSerializable("action");
			platformMessage=(PlatformMessage) bundle.getSerializable("platformMessage");
		}
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView=inflater.inflate(R.layout.fragment_sendmessage, null);
		View view=setActionBarLayout(R.layout.activity_moodlog_actionbar);
		TextView textViewTitle=(TextView)view.findViewById(R.id.moodlog_title);
		textViewTitle.setVisibility(View.VISIBLE);
		ImageView imageViewAdd=(ImageView)view.findViewById(R.id.moodlog_addId);
		imageViewAdd.setImageResource(R.drawable.cancel);
		imageViewAdd.setVisibility(View.GONE);
		// The search icon is reused as the submit button and the left icon as back; onClick tells
		// them apart by view id.
		ImageView imageViewSearch=(ImageView)view.findViewById(R.id.moodlog_searchId);
		imageViewSearch.setImageResource(R.drawable.sumbit);
		imageViewSearch.setOnClickListener(this);
		imageViewSearch.setVisibility(View.VISIBLE);
		Spinner spinner=(Spinner)view.findViewById(R.id.moodlog_spinner);		
		spinner.setVisibility(View.GONE);
		ImageView imageViewIcon=(ImageView)view.findViewById(R.id.moodlog_icon);
		imageViewIcon.setImageResource(R.drawable.org_normal);
		imageViewIcon.setOnClickListener(this);
		// mMsgContent is only looked up in the reply case, which is why fillData touches it only
		// in its Reply branch.
		if (mAction==Action.Reply) {
			textViewTitle.setText(R.string.title_reply);
			mMsgContent=(InputView) mContentView.findViewById(R.id.reply_content);
			mMsgContent.setEnabled(false);
			mMsgContent.setVisibility(View.VISIBLE);
		}else if (mAction==Action.Forward) {
			textViewTitle.setText(R.string.title_forward);
		}else {
			textViewTitle.setText(R.string.txt_sendmessage);
		} 
		mReceiver=(InputView) mContentView.findViewById(R.id.iv_receiver);
		mTitle=(InputView) mContentView.findViewById(R.id.iv_title);
		mContentWithRecorder=(InputViewWithRecorder)mContentView.findViewById(R.id.msg_content);
		mAttachmentView=(AttachmentView) mContentView.findViewById(R.id.msg_attachment_view);
		mAttachmentView.setFragment(this);
		mReceiver.setOnClickListener(this);
		
		// Must run after every findViewById above, since it writes into those views.
		fillData();
		mTitle.setInputMaxLength(50);
		return mContentView;
		
	}
	
	private void fillData(){
		// A reply always goes to the original sender, so the receiver field is filled with that
		// name and locked.
		if (mAction==Action.Reply&&platformMessage!=null) {
			mReceiver.getEditText().setText(platformMessage.getSender().getName());
			mMsgContent.getEditText().setText(platformMessage.getContent());
			mTitle.getEditText().setText(platformMessage.getTitle());
			mReceiver.setEnabled(false);
			mContentWithRecorder.setTitle("回复内容:");
		}else if (mAction==Action.Forward&&platformMessage!=null) {
			mTitle.getEditText().setText(platformMessage.getTitle());
			mContentWithRecorder.setText(platformMessage.getContent());
			// Each forwarded attachment keeps only its URL and file name; the same list goes to
			// both the attachment view and the recorder view.
			if (platformMessage.getPmAttachFiles()!=null&&platformMessage.getPmAttachFiles().size()>0) {
				List<AttachFile> list= new ArrayList<AttachFile>();
				for (PlatformMessagesAttachFile pmaf:platformMessage.getPmAttachFiles()) {
					AttachFile attachFile=new AttachFile();
					attachFile.setFileActualUrl(pmaf.getFileActualUrl());
					attachFile.setFileName(pmaf.getFileName());
					list.add(attachFile);
				}
				mAttachmentView.convertFileToAttachments(list);
				mContentWithRecorder.convertFileToRecorder(list);
			}else {
				mAttachmentView.clear();
				mContentWithRecorder.clear();
			}
		}
	}
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Drops items already in the menu so that only the send menu shows.
		menu.clear();
		inflater.inflate(R.menu.menu_msg_send, menu);	
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.msg_menu_sumbie:
			sendMessage();
			break;
		// Both home ids pop the back stack.
		case R.id.home:
		case android.R.id.home:
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	
	private void sendMessage(){
		// Checks run in order receiver, title, content; the first empty one shows a tip and stops
		// the send. Content counts as present if there is text or at least one recording.
		if (mReceiver.getContent().trim().equals("")) {
			Utils.showTip("收件人不能为空!", false);
			return;
		} else if (mTitle.getContent().trim().equals("")) {
			Utils.showTip("标题不能为空!", false);
			return;
		} else if (mContentWithRecorder.getText().trim().equals("")
				&&mContentWithRecorder.getAttachFileRecorder().isEmpty()) {
			Utils.showTip("内容不能为空!", false);
			return;
		}
		
		String actionBar=getActivity().getString(R.string.action_inbox_sendmsg);
		Map<String, String> paras = new HashMap<>();
		paras.put("platformMessage.title", mTitle.getContent());
		paras.put("platformMessage.content", mContentWithRecorder.getText());
		if (mAction==Action.Forward) {
			paras.put("platformMessage.messageType", ""+PlatformMessageType.GENERAL_MESSAGE);
			paras.put("platformMessage.sendType", PlatformMessageSendType.MANUAL_SNED+"");
		}
		
		// Reply needs platformMessage to be non-null; it takes the reply id and receiver from the
		// original message and switches to the reply endpoint.
		if (mAction==Action.Reply) {
			paras.put("platformMessage.replyMessageId", platformMessage.getId()+"");
			paras.put("platformMessage.receiverId", platformMessage.getSender().getId()+"");
			paras.put("platformMessage.receiverNames", platformMessage.getSender().getName());
			actionBar=getActivity().getString(R.string.action_inmsg_reply);
		}else {

			// Only the picked ids are sent here, not the text shown in the receiver field.
			paras.put("userReceivers", receiverIds);
			paras.put("platformMessage.messageType", "0");
			paras.put("platformMessage.sendType", "0");
		}

		int fileSize= 0;
		List<File> files=new ArrayList<File>();
		// Renames attachments on disk, so every later exit path calls restoreFileNames.
		addAllFiles(files);
		if (files.size()>0) {
			for (File file : files) {
				fileSize+=file.length();
			}
		}
		// The total is rounded up to whole MiB, so any total above 8 MiB gives at least 9 and is
		// rejected.
		fileSize=(int)((fileSize+1024L*1024-1)/(1024 * 1024));
		// For example, exactly 8,388,608 bytes rounds to 8 and passes, while one byte more becomes
		// 9 and fails.
		if (fileSize>8) {
			Utils.showTip("附件总量不得超过8M", false);
			restoreFileNames();
			return;
		}
		HttpFactory.getDialogInstance(getActivity()).execRequestShowProgress(new HttpSender(
				getActivity(), HttpFactory.getInstance().getHttpClient(),
				actionBar, HttpUtils.constructParameter(paras), 
				files, false, true,new HttpCallback() {

					@Override
					public void onReceive(String response, int... arg1) {
						// The file names are put back and the screen is closed once the server
						// answers.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								restoreFileNames();
								getActivity().getSupportFragmentManager().popBackStack();
							}
						}).start();
					}

					@Override
					public void onFail(String message, int... arg1) {
						// Names are put back so the attachments keep their first names if the user
						// edits and sends again.
						restoreFileNames();
						Utils.showTip(message, false);
					}
				},0));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.moodlog_searchId:
			sendMessage();
			break;
		case R.id.moodlog_icon:
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		case R.id.iv_receiver:
			Intent intent = new Intent();
			// Earlier picks are passed in so the picker can show them as already chosen.
			if (mCheckedContacts != null) {
				intent.putExtra("hasSelectedContacts", mCheckedContacts);
			}
			if (mCheckedGroupContacts != null) {
				intent.putExtra("hasSelectedGroupContacts", mCheckedGroupContacts);
			}
			intent.setClass(getActivity(), SelectContacterActivity.class);
			// Request code 100 is matched in onActivityResult to read the picked contacts.
			startActivityForResult(intent, 100);
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == AttachmentView.REQUEST_CODE_IMAGE_BROWSE && resultCode == Activity.RESULT_OK) {
			// Each returned image path is wrapped in an AttachFile and added to the attachment
			// view.
			ArrayList<String> photoList = data.getStringArrayListExtra("return_image_path");
			if (photoList != null) {
				ArrayList<AttachFile> list =new ArrayList<AttachFile>();
				for (String path : photoList) {
					File file = new File(path);
					AttachFile attachFile =new AttachFile();
					attachFile.setAttachFileByFile(file);
					list.add(attachFile);
				}
				mAttachmentView.convertFileToAttachments(list);
			}
		}
		if (requestCode == AttachmentView.REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
			mAttachmentView.addCameraFileToAttachments();
		}
		
		// Picked persons and groups are merged in that order; for example, person 3 "A" and group
		// 7 "B" give receiverIds "3,7" and the field text "A,B".
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			
			Bundle bundle = data.getExtras();
			mCheckedContacts = (ArrayList<ContactMobileManage>) bundle
					.getSerializable("checkedList");
			mCheckedGroupContacts = (ArrayList<ContactMobileManage>) bundle
					.getSerializable("checkedGroup");
			//拼接接收者的ID和名字
			StringBuilder receiverStr=new StringBuilder();
			StringBuilder receiverIdsStr=new StringBuilder();
			if (mCheckedContacts!=null&&mCheckedContacts.size()>0) {
				for (ContactMobileManage manage:mCheckedContacts) {
					receiverStr.append(manage.getId()+",");
					receiverIdsStr.append(manage.getName()+",");
				}
			}
			if(mCheckedGroupContacts!=null&&mCheckedGroupContacts.size()>0){
				for (ContactMobileManage manage:mCheckedGroupContacts) {
					receiverStr.append(manage.getId()+",");
					receiverIdsStr.append(manage.getName()+",");
				}
			}
			// Only the trailing comma is dropped; an empty result leaves both strings empty.
			if (receiverStr.length()>0) {
				receiverStr.deleteCharAt(receiverStr.lastIndexOf(","));
			}
			if (receiverIdsStr.length()>0) {
				receiverIdsStr.deleteCharAt(receiverIdsStr.lastIndexOf(","));
			}
			receiverIds=receiverStr.toString();
			mReceiver.getEditText().setText(receiverIdsStr.toString());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void restoreFileNames() {
		// Uses mFiles and oldFileNames as parallel lists by index.
		FileUtils.restoreFileNames(mFiles, oldFileNames);
	}
	
	/**
	 *汇总所有附件和录音文件，附件按URL编码后的文件名重命名
	 *@param files 保存所有汇总文件，让发送时使用
	 */
	private void addAllFiles(List<File> files){
		// Cleared each time so that a repeated send does not add the same attachments twice.
		mFiles.clear();
		mFiles.addAll(mAttachmentView.getAttachmentsList());
		
		//获取语音，保存为文件
		for (Recorder recorder:mContentWithRecorder.getRecorders()) {
			files.add(recorder.sampleFile());
		}
		
		// Parallel to mFiles by index. Entries for zero-length files stay null, and
		// restoreFileNames skips them.
		oldFileNames=new String[mFiles.size()];
		for (int i=0;i<mFiles.size();i++) {
			File file=mFiles.get(i);
			// Zero-length attachments are left out of the upload.
			if (file.length()!=0) {
				oldFileNames[i]=file.getName();
				
				// Each attachment is renamed within its own folder.
				mFileNameWithoutPath=file.getPath().substring(0, file.getPath().length()-file.getName().length());
				
				try {
					String fileName=URLEncoder.encode(file.getName(), "utf-8");//URL编码后的文件名
					// If the rename fails, the file keeps its old name and is sent under that
					// name.
					if (file.renameTo(new File(mFileNameWithoutPath+fileName))) {
						file=new File(mFileNameWithoutPath+fileName);
						mFiles.set(i, file);
					}
				} catch (UnsupportedEncodingException e) {
					Debug.Log(e);
				} 
				
				// Attachments go after all the recordings in the upload list.
				files.add(file);
			}
			
		}
		
	}

	
}
