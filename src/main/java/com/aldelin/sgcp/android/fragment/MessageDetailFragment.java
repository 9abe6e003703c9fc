/*
 * Shows one platform message in detail and lets the user step to neighbouring messages, reply,
 * forward or delete. The arguments carry the message list, the index to open and whether the list
 * holds sent messages; that flag picks the endpoints and header labels. requestMessageDetail
 * fetches a message by id and parses it with Gson. On success it records the index and signals
 * mHandle, which fills the views. Reply and forward open SendMessageEditFragment with the current
 * message. A confirmed delete removes the entry, then loads a neighbour or leaves once the list is
 * empty.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.newfragment.BaseFragment;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.bean.AttachFile;
import com.aldelin.sgcp.bean.platformmsg.PlatformMessage;
import com.aldelin.sgcp.bean.platformmsg.PlatformMessagesAttachFile;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;
import com.aldelin.sgcp.widget.attachments.AttachmentView;
import com.aldelin.sgcp.widget.attachments.InputViewWithRecorder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageDetailFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Message summaries from the arguments. Only their ids are read, to fetch full details, and a
	 * successful delete removes the entry so the list keeps matching what is left.
	 */
	private List<PlatformMessage> platformMessages;
	private View mContentView;
	private TextView mSender;
	private TextView mOrg;
	private TextView mType;
	private TextView mTime;
	private TextView mTitle;
	private InputViewWithRecorder mDetail;

	private ImageView mMore;
	private ImageView mReply;
	private ImageView mDelete;
	private ImageView mStar;
	private Handler mHandle;
	/**
	 * True when the list holds sent messages. It selects the outbox endpoints and delete key,
	 * shows the receivers instead of the sender, and hides the reply option.
	 */
	private boolean isSender;
	/**
	 * Full detail of the message on screen; each successful fetch replaces it, and reply and
	 * forward pass it on.
	 */
	private PlatformMessage platformMessage;
	private TextView txtTime;
	/**
	 * Created by showReply. The msg_reply and msg_forward cases are reached only from its items,
	 * so it is set whenever those cases run.
	 */
	private PopupWindow popuWindow;
	/**
	 * Index into platformMessages of the message shown; -1 means none. It changes only after a
	 * fetch parses or a delete shifts the list.
	 */
	private int platformPosition = -1;
	private AttachmentView mAttach;
	private LinearLayout layoutBottom;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		actionBarActivity = (AppCompatActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle getArgumentsData = getArguments();
		if (getArgumentsData != null) {
			platformMessages = (List<PlatformMessage>) getArgumentsData.getSerializable("platformMessages");
			// getInt yields 0 when the key is missing. The list-type flag is read only for a
			// non-negative index.
			platformPosition = getArgumentsData.getInt("currentPosition");
			if (platformPosition > -1) {
				isSender = getArgumentsData.getBoolean("listType");
			}
		}
		// A Handler built without a looper binds to the current thread's looper, the main thread
		// during onCreate, so posting what 0 fills the views there whichever thread delivers the
		// HTTP result.
		mHandle = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					mTitle.setText(platformMessage.getTitle());
					if (platformMessage.getSender() != null) {
						mSender.setText(platformMessage.getSender().getName());
						if (platformMessage.getSender().getOrganization() != null) {
							mOrg.setText(platformMessage.getSender().getOrganization().getOrgName());
						} else {
							mOrg.setText("");
						}
					}
					// For sent messages the sender line is overwritten with the receivers,
					// matching the label set in initView.
					if (isSender == true) {
						mSender.setText(platformMessage.getReceiverNames());
					}

					// The receiver type codes role, org and user each map to a label; any other
					// type leaves the label empty.
					String msgType = "";
					if ("role".equals(platformMessage.getReceiverType())) {
						msgType = "岗位";
					} else if ("org".equals(platformMessage.getReceiverType())) {
						msgType = "部门";
					} else if ("user".equals(platformMessage.getReceiverType())) {
						msgType = "个人";
					}
					mType.setText(msgType);
					if (platformMessage.getSendDate() != null) {
						mTime.setText(platformMessage.getSendDate());
					} else {
						mTime.setText("");
					}

					mDetail.setText(platformMessage.getContent());
					// Attachments are copied into AttachFile objects carrying only url and name,
					// and one list feeds both the attachment strip and the recorder view. With no
					// attachments both views are cleared, so the previous message's files don't
					// linger.
					if (platformMessage.getPmAttachFiles() != null
							&& platformMessage.getPmAttachFiles().size() > 0) {
						List<AttachFile> pmAttachFilesDatas = new ArrayList<AttachFile>();
						for (PlatformMessagesAttachFile _PlatformMessagesAttachFile : platformMessage
								.getPmAttachFiles()) {
							AttachFile _AttachFile = new AttachFile();
							_AttachFile.setFileActualUrl(_PlatformMessagesAttachFile
									.getFileActualUrl());
							_AttachFile.setFileName(_PlatformMessagesAttachFile
									.getFileName());
							pmAttachFilesDatas.add(_AttachFile);
						}
						mAttach.convertFileToAttachments(pmAttachFilesDatas);
						mDetail.convertFileToRecorder(pmAttachFilesDatas);
					} else {
						mAttach.clear();
						mDetail.clear();
					}
					mAttach.disableAttachmentBtns();
					mDetail.disableRecordBtn();
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Starts the fetch before initView builds the views; the response fills them later through
		// mHandle.
		requestMessageDetail(platformPosition);
		initView(inflater);
		View view = setActionBarLayout(R.layout.activity_moodlog_actionbar);
		TextView rightActionBar = (TextView) view
				.findViewById(R.id.moodlog_title);
		rightActionBar.setVisibility(View.VISIBLE);
		ImageView addImageView = (ImageView) view.findViewById(R.id.moodlog_addId);
		addImageView.setImageResource(R.drawable.icon_up);
		addImageView.setOnClickListener(listener);
		addImageView.setVisibility(View.VISIBLE);
		ImageView searchImageView = (ImageView) view.findViewById(R.id.moodlog_searchId);
		searchImageView.setImageResource(R.drawable.icon_down);
		searchImageView.setOnClickListener(listener);
		searchImageView.setVisibility(View.VISIBLE);
		Spinner spinnerView = (Spinner) view.findViewById(R.id.moodlog_spinner);
		spinnerView.setVisibility(View.GONE);
		ImageView iconImage = (ImageView) view.findViewById(R.id.moodlog_icon);
		iconImage.setImageResource(R.drawable.org_normal);
		iconImage.setOnClickListener(listener);
		return mContentView;
	}

	/**
	 * Handles the action bar arrows, the back icon, and the popup's reply and forward items; the
	 * content-area icons go to onClick instead.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			SendMessageEditFragment senFragment = new SendMessageEditFragment();
			Bundle bundle = new Bundle();
			switch (v.getId()) {
			// Forward and reply differ only in the Action passed. The popup is dismissed first so
			// it does not stay over the edit screen.
			case R.id.msg_forward:
				if (popuWindow.isShowing()) {
					popuWindow.dismiss();
				}
				bundle.putSerializable("action", Action.Forward);
				bundle.putSerializable("platformMessage", platformMessage);
				senFragment.setArguments(bundle);
				ft.replace(R.id.content_frame, senFragment);
				ft.addToBackStack(null);
				ft.commit();
				break;
			case R.id.msg_reply:
				if (popuWindow.isShowing()) {
					popuWindow.dismiss();
				}
				bundle.putSerializable("action", Action.Reply);
				bundle.putSerializable("platformMessage", platformMessage);
				senFragment.setArguments(bundle);
				ft.replace(R.id.content_frame, senFragment);
				ft.addToBackStack(null);
				ft.commit();
				break;
			case R.id.moodlog_searchId:
				// At the last index a tip is shown instead of a fetch. For example, with 5
				// messages, index 4 requests nothing, while index 2 fetches index 3, which becomes
				// current on success.
				if (platformPosition == platformMessages.size() - 1) {
					Utils.showTip("当前已经是最后一封了!", false);
				} else {
					requestMessageDetail(platformPosition + 1);
				}
				break;
			case R.id.moodlog_addId:
				if (platformPosition == 0) {
					Utils.showTip("当前已经是第一封了!", false);
				} else {
					requestMessageDetail(platformPosition - 1);
				}
				break;
			case R.id.moodlog_icon:
				getActivity().getSupportFragmentManager().popBackStack();
				break;
			}
		}
	};

	/**
	 * Inflates the detail layout and binds views. The time and sender labels depend on isSender,
	 * which onCreate has already set.
	 */
	private void initView(LayoutInflater inflater) {
		mContentView = inflater.inflate(R.layout.fragment_receive_message_detail,
				null);
		mStar = (ImageView) mContentView.findViewById(R.id.img_star);
		mReply = (ImageView) mContentView.findViewById(R.id.img_reply);
		mDelete = (ImageView) mContentView.findViewById(R.id.img_delete);
		mMore = (ImageView) mContentView.findViewById(R.id.img_more);
		mSender = (TextView) mContentView.findViewById(R.id.tv_sender);
		mOrg = (TextView) mContentView.findViewById(R.id.tv_org);
		mType = (TextView) mContentView.findViewById(R.id.tv_type);
		mTime = (TextView) mContentView.findViewById(R.id.tv_time);
		txtTime = (TextView) mContentView.findViewById(R.id.txt_time);
		mDetail = (InputViewWithRecorder) mContentView.findViewById(R.id.tv_detail);
		mTitle = (TextView) mContentView.findViewById(R.id.tv_title);
		mAttach = (AttachmentView) mContentView.findViewById(R.id.attachment_view);
		if (isSender == false) {
			txtTime.setText("接收时间:");
		} else {
			txtTime.setText("发送时间:");
		}
		TextView txtSender = (TextView) mContentView.findViewById(R.id.detailmsg_sender);
		if (isSender == true) {
			txtSender.setText("收件人:");
		}
		layoutBottom = (LinearLayout) mContentView.findViewById(R.id.layout_bottom);
			mStar.setOnClickListener(this);
			mReply.setOnClickListener(this);
			mDelete.setOnClickListener(this);
			mMore.setOnClickListener(this);
	}

	/**
	 * The parameter shadows the field. The field is set to it only inside onReceive, after the
	 * JSON parses to a non-null message, so a failed or empty response leaves the current index
	 * unchanged.
	 */
	private void requestMessageDetail(int platformPosition) {
		// A negative index, such as the -1 default when no position was given, makes no request.
		if (platformPosition < 0) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("platformMessage.id", platformMessages.get(platformPosition).getId() + "");
		HttpFactory factory = HttpFactory.getDialogInstance(getActivity());
		HttpSender sender = new HttpSender(getActivity(), HttpFactory
				.getInstance().getHttpClient(),
				getActivity().getString(
						(isSender ? R.string.action_outmsg_detail : R.string.action_inmsg_detail)),
				HttpUtils.constructParameter(params), null, false, true,
				new HttpCallback() {
					@Override
					public void onReceive(String result, int... actionId) {
						// Dates are parsed in yyyy-MM-dd form. A parse failure is printed and
						// otherwise ignored, leaving the screen as it was.
						Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
						try {
							platformMessage = gson.fromJson(result, PlatformMessage.class);
							if (platformMessage != null) {
								MessageDetailFragment.this.platformPosition = platformPosition;
								mHandle.sendEmptyMessage(0);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFail(String exception, int... actionId) {
						Utils.showTip(exception, false);
					}
				}, new int[] { 0 });
		factory.execRequestShowProgress(sender);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_star:
			break;
		case R.id.img_reply:
			showReply();
			break;
		case R.id.img_delete:
			// Deletion runs only after confirmation; the negative button just lets the dialog
			// close.
			new AlertDialog.Builder(getActivity())
					.setMessage("确定删除吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mAttach.clear();
									requestDelete();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).create().show();
			break;
		}
	}

	/**
	 * Builds a new popup on each call, a third of Utils.getScreenInfo()[0] wide, which an outside
	 * touch dismisses.
	 */
	private void showReply() {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.msg_reply_popuwindow, null);
		TextView replyView;
		TextView forwardView;
		replyView = (TextView) view.findViewById(R.id.msg_reply);
		forwardView = (TextView) view.findViewById(R.id.msg_forward);
		int itemwidth = Utils.getScreenInfo()[0] / 3;
		popuWindow = new PopupWindow(view, itemwidth,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		popuWindow.setBackgroundDrawable(new BitmapDrawable());
		popuWindow.setOutsideTouchable(true);
		if (popuWindow.isShowing()) {
			popuWindow.dismiss();
		} else {
			// Messages with send type 1 get no reply item. GONE removes it from the layout, so the
			// popup shrinks.
			if ((platformMessage != null && platformMessage.getSendType() != null)) {
				if (platformMessage.getSendType() == 1) {
					replyView.setVisibility(View.GONE);
				}
			}
			popuWindow.setFocusable(true);
			int[] location = new int[2];
			mReply.getLocationOnScreen(location);
			// Measuring with unspecified size gives the popup's content height. The negative y
			// offset, that height plus the bottom bar height, lifts the popup above the bar
			// instead of dropping it below the reply icon.
			view.measure(0, 0);
			popuWindow.showAsDropDown(mReply, 0, -(view.getMeasuredHeight() + layoutBottom.getHeight()));
			replyView.setOnClickListener(listener);
			forwardView.setOnClickListener(listener);
			// For sent messages reply is made INVISIBLE, which keeps its space, rather than GONE.
			if (isSender == true) {
				replyView.setVisibility(View.INVISIBLE);
			}
		}

	}

	private void requestDelete() {
		Map<String, String> params = new HashMap<String, String>();
		// Sent and received deletions use different endpoints and different parameter names for
		// the id.
		params.put((isSender ? "deleteIds" : "ids"), platformMessages.get(platformPosition).getId() + "");
		HttpFactory factory = HttpFactory.getDialogInstance(getActivity());
		HttpSender sender = new HttpSender(getActivity(), HttpFactory
				.getInstance().getHttpClient(),
				getActivity().getString(
						(isSender ? R.string.action_outmsg_delete : R.string.action_inmsg_delete)),
				HttpUtils.constructParameter(params), null, false, true,
				new HttpCallback() {
					@Override
					public void onReceive(String result, int... actionId) {
						// Only the exact body true counts as success. With 3 messages at index 2,
						// removal leaves size 2; the index equals the size, so it drops to 1. At
						// index 0 it stays 0 and now points at the message that moved up. An empty
						// list pops back out.
						if (result.equals("true")) {
							platformMessages.remove(platformPosition);
							if (platformMessages.size() <= 0) {
								getActivity().getSupportFragmentManager().popBackStack();
							} else {
								if(platformPosition==platformMessages.size()){
									platformPosition--;
								}
								requestMessageDetail(platformPosition);
							}
						}
					}

					@Override
					public void onFail(String exception, int... actionId) {
						Utils.showTip(exception, false);
					}
				}, new int[] { 0 });
		factory.execRequestShowProgress(sender);
	}

}
