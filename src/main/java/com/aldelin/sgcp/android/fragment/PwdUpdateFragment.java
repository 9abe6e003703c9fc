/*
 * Lets the signed-in user change the login password. onAttach reads the stored password from the
 * "LoginActivity" preferences, Base64-decodes it and AES-decrypts it with AESEncryptor.SEED, so
 * the form can check the typed current password without a request. onCreate installs a custom
 * action bar whose back icon and title both pop the fragment back stack, and onCreateView inflates
 * the three-field form. The confirm button checks the fields in a fixed order and then posts the
 * old, new and confirm passwords. On success it stores the new password encoded the same way and
 * opens LoginActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.LoginActivity;
import com.aldelin.sgcp.util.AESEncryptor;
import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class PwdUpdateFragment extends Fragment{
	private EditText mCurrentEdit;
	private EditText mNewEdit;
	private EditText mConfirmEdit;
	/**
	 * Decrypted stored password that the typed current password must equal, or the empty string
	 * when decoding or decryption throws.
	 */
	private String mCurrentPwd;
	private View mContentView;
	private AppCompatActivity mActionBarActivity;
	private SharedPreferences mSharedPreferences;
	
		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			// The host must be an AppCompatActivity or this cast throws ClassCastException;
			// onCreate and the request code rely on this reference, and onAttach runs before
			// onCreate.
			mActionBarActivity = (AppCompatActivity) activity;
			mSharedPreferences = activity.getSharedPreferences("LoginActivity", Context.MODE_PRIVATE);
			String pwd = mSharedPreferences.getString("pwd_encoded", "");
			try {
				// Reverses the encoding done in onReceive: the stored text is Base64-decoded
				// first, and the decoded string is then AES-decrypted.
				mCurrentPwd = AESEncryptor.decrypt(AESEncryptor.SEED, new String(Base64.decode(pwd.getBytes("utf-8"), Base64.DEFAULT)));
			} catch (Exception e) {
				// The fallback keeps mCurrentPwd non-null, so the equals call in onClick cannot
				// throw.
				mCurrentPwd = "";
				Debug.Log(e);
			}
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Builds the custom action bar through mActionBarActivity, which onAttach has already
			// set.
			View view = setActionBarLayout(R.layout.activity_moodlog_actionbar);
			TextView title = (TextView) view.findViewById(R.id.moodlog_title);
			title.setVisibility(View.VISIBLE);//设置标题栏可见
			title.setText(R.string.saft_text_password);//标题栏名称
			// The title and the back icon share ViewMenuClickListener, which reacts only to these
			// two view ids.
			title.setOnClickListener(new ViewMenuClickListener());
			ImageView addIcon = (ImageView) view.findViewById(R.id.moodlog_addId);
			addIcon.setImageResource(R.drawable.cancel);
			addIcon.setVisibility(View.GONE);
			ImageView searchicon = (ImageView) view.findViewById(R.id.moodlog_searchId);
			searchicon.setVisibility(View.GONE);
			Spinner menu = (Spinner) view.findViewById(R.id.moodlog_spinner);
			menu.setVisibility(View.GONE);
			
			ImageView mDownImg = (ImageView) view
					.findViewById(R.id.moodlog_icon);
			mDownImg.setImageResource(R.drawable.icon_back);
			mDownImg.setOnClickListener(new ViewMenuClickListener());			
		}
		
		@Override
		public void onResume() {
			super.onResume();
		}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// When state is restored and this instance already inflated a view, the earlier view
			// is returned instead of inflating a new one.
			if (savedInstanceState != null && mContentView != null) {
				return mContentView;
			}
			mContentView = inflater.inflate(R.layout.fragment_update_pwd_layout, container, false);
			mCurrentEdit = (EditText) mContentView.findViewById(R.id.update_pwd_current);
			mNewEdit = (EditText) mContentView.findViewById(R.id.update_pwd_new);
			mConfirmEdit = (EditText) mContentView.findViewById(R.id.update_pwd_confirm);
			mContentView.findViewById(R.id.update_confirm).setOnClickListener(onClick);
			return mContentView;
		}
		
		/**
		 * Checks run in order: each empty field gets an error and focus, then the typed current
		 * password must match mCurrentPwd, then the new password length, then new must equal
		 * confirm, then new must differ from current. The request is sent only when every check
		 * passes.
		 */
		private View.OnClickListener onClick = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String currentPwd=mCurrentEdit.getText().toString();
				if(!Utils.validateString(currentPwd)){
					mCurrentEdit.requestFocus();
					mCurrentEdit.setError("请输入当前密码");
					return;
				}
				final String newPwd = mNewEdit.getText().toString();
				if (!Utils.validateString(newPwd)) {
					mNewEdit.setError("请输入新密码");
					mNewEdit.requestFocus();
					return;
				}
				String confirmPwd = mConfirmEdit.getText().toString();
				if(!Utils.validateString(confirmPwd)){
					mConfirmEdit.setError("请输入确认密码");
					mConfirmEdit.requestFocus();
					return;
				}
				
				if(!mCurrentPwd.equals(currentPwd)){
					Utils.showTip("当前密码不正确", false);
					mCurrentEdit.requestFocus();
					return;
				}
				
				// Allowed lengths are 6 to 16 inclusive: "abc12" (5 chars) and a 17-char value are
				// both rejected, while "abc123" passes.
				if(newPwd.length()<6||newPwd.length()>16){
					Utils.showTip(R.string.error_invalid_password, false);
					mNewEdit.requestFocus();
					return;
				}
				
				if(!newPwd.equals(confirmPwd)){
					Utils.showTip("新密码和确认密码不一致", false);
					return;
				}
				if(newPwd.equals(currentPwd)){
					Utils.showTip("新密码不得和当前密码相同", false);
					return;
				}
				
				// Server keys map as follows: oldPassword gets the typed current value,
				// currentPassword gets the new value, and validatePassword gets the confirmation.
				Map<String,String> parameters = new HashMap<String, String>();
				parameters.put("oldPassword", currentPwd);
				parameters.put("currentPassword", newPwd);
				parameters.put("validatePassword", confirmPwd);
				
				// Posts to the endpoint named by action_login_pwd. The callback below runs only on
				// success.
				HttpSender sender = new HttpSender(mActionBarActivity, HttpFactory.getInstance().getHttpClient(),
						mActionBarActivity.getString(R.string.action_login_pwd), HttpUtils.constructParameter(parameters),
						false, null, false, true, new HttpCallback() {
							
							@Override
							public void onReceive(String result, int... requestCode) {
								Utils.showTip("密码修改成功,请重新登录", false);
								// Writes the new password in the same form onAttach expects,
								// AES-encrypted and then Base64 of its UTF-8 bytes, so the next
								// attach decrypts it. If encryption fails, the old value stays
								// stored.
								SharedPreferences.Editor editor = mSharedPreferences.edit();
								try {
									String cipherText = AESEncryptor.encrypt(AESEncryptor.SEED, newPwd);
									String base64Text = Base64.encodeToString(cipherText.getBytes("utf-8"), Base64.DEFAULT);
									editor.putString("pwd_encoded", base64Text);
									editor.commit();
								} catch (UnsupportedEncodingException e) {
									Debug.Log(e);
								} catch (Exception e) {
									Debug.Log(e);
								}
								Intent intent = new Intent(mActionBarActivity, LoginActivity.class);
//								一次性去掉所有页
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
							
							@Override
							public void onFail(String msg, int... requestCode) {
								// A failed request is only logged, and the form stays open.
								Debug.Log(msg);
							}
							
						}, null);
				HttpFactory.getInstance().execRequest(sender);
			}
		};
		/**
		 * 设置actionbar view
		 */
		private View setActionBarLayout(int layoutId) {
			// Returns the inflated custom bar view, or null when the host has no support action
			// bar.
			AppCompatActivity hostSupportActionBarActivity = mActionBarActivity;
			ActionBar actionbar = hostSupportActionBarActivity
					.getSupportActionBar();
			if (null != actionbar) {
				actionbar.setTitle("");
				actionbar.setDisplayShowHomeEnabled(false);
				actionbar.setDisplayShowCustomEnabled(true);

				LayoutInflater inflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View v = inflater.inflate(layoutId, null);
				actionbar.setCustomView(v, new ActionBar.LayoutParams(
						ActionBar.LayoutParams.MATCH_PARENT,
						ActionBar.LayoutParams.MATCH_PARENT));
				return v;
				}
			return null;
			}
		/**
		 * Pops the host's fragment back stack when the back icon or the title is tapped.
		 */
		private class ViewMenuClickListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.moodlog_icon || id == R.id.moodlog_title) {
					mActionBarActivity.getSupportFragmentManager().popBackStack();
				}
			}		
		}
}
