/*
 * Full-screen editor for a comment on a mood log entry: it shows the title from the intent, checks
 * the typed text on send, and posts it with the logId from the intent, closing itself once the
 * server answers.
 */
package com.aldelin.sgcp.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;
import com.aldelin.sgcp.widget.SelectorDrawableTextView;

import java.util.HashMap;
import java.util.Map;

public class MoodCommentActivity extends Activity implements View.OnClickListener {

	private SelectorDrawableTextView mCancelView;
	private SelectorDrawableTextView mSendView;

	private String logId;

	private EditText mCommentContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Window window = getWindow();
		// setFlags with this mask sets FLAG_FULLSCREEN and clears FLAG_FORCE_NOT_FULLSCREEN; it
		// runs before super.onCreate and setContentView, so the window is configured before
		// content is attached.
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		super.onCreate(savedInstanceState);
		logId = getIntent().getStringExtra("logId");
		String title = getIntent().getStringExtra("title");
		setContentView(R.layout.activity_moodcomment_edit);
		mCommentContent = (EditText) findViewById(R.id.moodcomment_edittext);
		mCommentContent.requestFocus();
		mCancelView = (SelectorDrawableTextView) findViewById(R.id.moodcomment_cancel);
		mSendView = (SelectorDrawableTextView) findViewById(R.id.moodcomment_send);
		mCancelView.setOnClickListener(this);
		mSendView.setOnClickListener(this);
		TextView title_tv = (TextView) findViewById(R.id.moodcomment_title);
		title_tv.setText(title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.moodcomment_cancel:
			finish();
			break;

		case R.id.moodcomment_send:
			
			// The limit counts String.length(), i.e. UTF-16 units: 100 characters pass, while 101
			// show the tip and nothing is sent.
			if(mCommentContent.getText().toString().length() > 100){
				Utils.showTip("评价内容不得大于100字！", false);
				break;
			}else{
				if (Utils.validateString(mCommentContent.getText().toString())) {
					postSendRequest();
				} else {
					// Text rejected by Utils.validateString is not sent; the tip is shown and the
					// send button's text turns Brown.
					Utils.showTip(R.string.moodlog_no_empty_comment,
							false);
					mSendView.setTextColor(getResources().getColor(
							R.color.Brown));
				}
			}
			break;
		}
	}

	private void postSendRequest() {
		// Two form parameters are sent: the log id from the intent and the comment text under the
		// key comment.comments.
		Map<String, String> params = new HashMap<String, String>();
		params.put("logId", logId + "");
		params.put("comment.comments", mCommentContent.getText().toString());
		HttpSender sender = new HttpSender(this, HttpFactory.getInstance()
				.getHttpClient(), getString(R.string.action_commentlog_save),
				HttpUtils.constructParameter(params), null, false, true,
				new HttpCallback() {
					@Override
					public void onReceive(String data, int... tag) {
						// Only an exact "true" body counts as success; any other reply shows the
						// failure tip, and the screen closes in both cases.
						if (data.equals("true")) {
							Utils.showTip(R.string.moodlog_comment_success,
									false);
						} else {
							Utils.showTip(R.string.moodlog_comment_failure,
									false);
						}
						finish();
					}

					@Override
					public void onFail(String errormsg, int... tag) {
						// On a transport failure the activity stays open with the text intact, so
						// the user can send again.
						Utils.showTip(R.string.error_msg_invalid, false);
						Debug.Log(errormsg);
					}
				}, new int[] { -1 });
		HttpFactory.getDialogInstance(this).execRequestShowProgress(sender);
	}

}
