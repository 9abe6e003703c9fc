/*
 * Runs the login screen, which shows either an account and password form or a gesture pattern
 * panel, and on success runs a background chain of three server calls before moving to the next
 * screen. onResume loads the private preferences store named LoginActivity and picks the form or
 * the pattern panel from its haveLock flag, and onPause writes the account text and checkbox state
 * back. A submitted form or a matching pattern starts UserLoginTask. The task logs in, stores the
 * organization list in the database and a static field, then loads the current user. On success
 * the account and an AES-encrypted, Base64-encoded password are saved so that a later pattern
 * login can send them again. The server host and port can be edited from a dialog reached through
 * the options menu or a text link.
 */
package com.aldelin.sgcp.android.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.inpor.fastmeetingcloud.sdk.HstLoginManager;
import com.aldelin.lib.util.rxpermissions.RxPermissions;
import com.aldelin.sgcp.GlobalApplication;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.framework.BaseActivity;
import com.aldelin.sgcp.android.util.MsgPushUtils;
import com.aldelin.sgcp.bean.OrganizationList;
import com.aldelin.sgcp.bean.User;
import com.aldelin.sgcp.util.AESEncryptor;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.UnSerialVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.database.DatabaseOperate;
import com.aldelin.sgcp.util.http.HttpConfing;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.widget.LockPatternView;

import io.reactivex.functions.Consumer;

import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the click listener for the lock and link buttons, and the pattern listener for the
 * gesture panel, so both kinds of event come back to this activity.
 */
public class LdLoginActivity extends BaseActivity implements View.OnClickListener,
		LockPatternView.OnPatternListener {
	// Key used to encrypt the stored password
	private static final String SYMMETRIC_KEY = AESEncryptor.SEED;

	private EditText mAccountsView;
	private CheckBox mAccountsCheckbox;
	private EditText mPasswordView;
	/**
	 * Non-null while a login task runs; attemptLogin returns early in that case, and the task sets
	 * it back to null when it finishes or is cancelled.
	 */
	private UserLoginTask mAuthTask = null;
	private String mAccounts;
	private String mPassword;
	/**
	 * Filled from the "lockKey" preference on the first detected pattern and kept for the rest of
	 * this activity's life.
	 */
	private String mLockPattern;
	private TextView mLockSetupLeftBtn;
	private TextView mLockSetupRightBtn;
	private LockPatternView mLockPatternView;
	private TextView mLockAlarm;
	private RelativeLayout mLockBtnLayout;
	private int mLockBtnHeight;
	/**
	 * Counts failed pattern attempts for this activity instance; once it reaches five, the
	 * password form is shown.
	 */
	private int mErrorCounts = 0;
	/**
	 * True while the pattern panel is the active login method; the task reads it together with
	 * haveLock to decide where the credentials come from.
	 */
	private boolean switchGestureLogin;
	private SharedPreferences mSharedPreferences;
	private ImageButton mAccountsDelBtn;
	private ImageButton mPasswordDelBtn;

	/**
	 * Static handle to the live activity, set in onCreate and cleared in onDestroy.
	 */
	public static LdLoginActivity instance;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window flag is set before setContentView, so the layout is inflated fullscreen from
		// the start.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Screen density is stored globally so other code can convert dp without a Context.
		CommonVariable.DENSITY = getResources().getDisplayMetrics().density;
		setContentView(R.layout.activity_login_ld);
		instance = this;
		// Set up the login form.
		mAccountsView = (EditText) findViewById(R.id.accounts);
		mAccountsCheckbox = (CheckBox) findViewById(R.id.remember_accounts_checkbox);
		mPasswordView = (EditText) findViewById(R.id.password);

		mLockSetupLeftBtn = (TextView) findViewById(R.id.left_text);
		mLockSetupRightBtn = (TextView) findViewById(R.id.right_text);
		mLockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);
		mLockBtnLayout = (RelativeLayout) findViewById(R.id.lock_btn_layout);
		mLockAlarm = (TextView) findViewById(R.id.lock_alarm);
		// Appending "" turns the CharSequence into a plain String, which drops any styling in the
		// resource.
		mLockAlarm.setText(getText(R.string.lock_pattern) + "");

		mPasswordView
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textView, int id,
							KeyEvent keyEvent) {
						// The custom action id and IME_NULL, which is what the Enter key reports,
						// both submit. Any other action returns false so the framework handles it.
						if (id == R.id.login || id == EditorInfo.IME_NULL) {
							attemptLogin();
							return true;
						}
						return false;
					}
				});

		findViewById(R.id.sign_in_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						attemptLogin();
					}
				});

		mLockPatternView.setOnPatternListener(this);
		mLockSetupRightBtn.setOnClickListener(this);
		mLockSetupLeftBtn.setOnClickListener(this);
		findViewById(R.id.login_right_text).setOnClickListener(this);
		findViewById(R.id.login_left_text).setOnClickListener(this);

		// Permission results for the SDK come back through onRequestPermissionsResult, which
		// forwards them to HstLoginManager.
		HstLoginManager.getInstance().hstRequestPermissions(this);

		requestAllPermission();

	}

	@SuppressLint("CheckResult")
	private void requestAllPermission() {
		// The grant result is ignored, so the screen behaves the same whether or not location
		// access is allowed.
		RxPermissions rxPermissions = new RxPermissions(this);
		rxPermissions
				.request(Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.ACCESS_FINE_LOCATION

				).subscribe(new Consumer<Boolean>() {

					@Override
					public void accept(Boolean aBoolean) throws Exception {

					}
				});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each clear button is shown only while its field holds text that Utils.validateString
		// accepts; INVISIBLE keeps its space in the layout so the field does not shift.
		mAccountsDelBtn = (ImageButton) findViewById(R.id.account_delete_img);
		mAccountsDelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAccountsView.setText("");
			}
		});
		mAccountsView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (Utils.validateString(s.toString())) {
					mAccountsDelBtn.setVisibility(View.VISIBLE);
				} else {
					mAccountsDelBtn.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		// Same clear-button pattern as the account field, applied to the password field.
		mPasswordDelBtn = (ImageButton) findViewById(R.id.pwd_delete_img);
		mPasswordDelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPasswordView.setText("");
			}
		});

		mPasswordView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (Utils.validateString(s.toString())) {
					mPasswordDelBtn.setVisibility(View.VISIBLE);
				} else {
					mPasswordDelBtn.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The height is 0 until the layout has been measured, so only a measured height replaces
		// the stored one.
		if (mLockBtnLayout.getHeight() > 0) {
			mLockBtnHeight = mLockBtnLayout.getHeight();
		}
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		Rect frame = new Rect();
		// The top of the visible display frame is the status bar height, which is stored through
		// Utils together with the action bar height below.
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		Utils.setStateBarHeight(frame.top);
		int actionBarHeight = 0;
		// Resolves the theme's actionBarSize attribute to pixels, with 0 if it is missing. recycle
		// hands the TypedArray back to the system.
		TypedArray actionbarSizeTypedArray = obtainStyledAttributes(new int[] { R.attr.actionBarSize });
		actionBarHeight = (int) actionbarSizeTypedArray.getDimension(0, 0);
		actionbarSizeTypedArray.recycle();
		Utils.setActionBarHeight(actionBarHeight);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();
		switch (itemId) {
		case R.id.login_action_check_update:
			// The check-update item only shows a progress dialog here.
			Utils.showProgressDialog(LdLoginActivity.this);
			break;

		case R.id.login_action_ip:
			View dialogView = LayoutInflater.from(this).inflate(
					R.layout.dialog_ipconfig, null);
			final EditText ipAddress = (EditText) dialogView
					.findViewById(R.id.ipAddress);
			final EditText ipPort = (EditText) dialogView
					.findViewById(R.id.ipPort);
			ipAddress.setText(mSharedPreferences.getString("host", ""));
			// A stored port of 0 means none has been saved, so the field is left empty.
			ipPort.setText(mSharedPreferences.getInt("port", 0) == 0 ? ""
					: mSharedPreferences.getInt("port", 0) + "");
			AlertDialog.Builder builder = new AlertDialog.Builder(LdLoginActivity.this);
			builder.setPositiveButton(getString(R.string.canfirm),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String ip = ipAddress.getText().toString();
							String port = ipPort.getText().toString();
							// Both a non-empty host and a port accepted by Utils.isValidPort are
							// needed. The values go into HttpConfing for this session and into
							// preferences so that onResume restores them later. Integer.valueOf
							// relies on isValidPort having accepted a numeric string.
							if (!ip.equals("") && Utils.isValidPort(port)) {
								HttpConfing.PORT = port;
								HttpConfing.HOST = ip;
								Editor editor = mSharedPreferences.edit();
								editor.putString("host", ip);
								editor.putInt("port", Integer.valueOf(port));
								editor.commit();
								Utils.notAllowDialogdismiss(true, dialog);
							} else {
								if (ip.equals("")) {
									Utils.showTip(
											getString(R.string.error_ip_address),
											false);
									Utils.notAllowDialogdismiss(false, dialog);
								} else {
									Utils.showTip(
											getString(R.string.error_ip_port),
											false);
									Utils.notAllowDialogdismiss(false, dialog);
								}
							}
						}
					});
			builder.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Utils.notAllowDialogdismiss(true, dialog);
						}
					});
			builder.setView(dialogView);
			builder.setTitle(getString(R.string.ipcongfig_dialog_title));
			builder.show();
		}
		// Every item, handled or not, still goes through the superclass.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The preferences are assigned here, and later code depends on that assignment: onPause,
		// switchLoginWay, the dialogs, the task and the pattern handler.
		mSharedPreferences = getSharedPreferences("LoginActivity",
				MODE_PRIVATE);
		// The checkbox state is stored as the string "true" or "false", as written by onPause; a
		// missing value counts as "false".
		mAccountsCheckbox.setChecked(Boolean.valueOf(mSharedPreferences
				.getString("checkBoxState", "false")));
		if (mAccountsCheckbox.isChecked()) {
			mAccountsView.setText(mSharedPreferences.getString("accounts", ""));
		}
		// The saved server overrides HttpConfing only when both a host and a non-zero port are
		// present.
		if (!mSharedPreferences.getString("host", "").equals("")
				&& mSharedPreferences.getInt("port", 0) != 0) {
			HttpConfing.PORT = mSharedPreferences.getInt("port", 0) + "";
			HttpConfing.HOST = mSharedPreferences.getString("host", "");
		}
		// Each time the screen comes back, the password and any drawn pattern are cleared, so a
		// stale input never carries over.
		mPasswordView.setText("");
		mLockPatternView.clearPattern();
		// haveLock true passes false, which shows the pattern panel; without a saved lock the
		// password form is shown.
		switchLoginWay(!mSharedPreferences.getBoolean("haveLock", false));
	}

	@Override
	protected void onPause() {
		super.onPause();
		Editor editor = mSharedPreferences.edit();
		// The account text is saved even when the checkbox is off, but onResume puts it back into
		// the field only when the box is checked.
		editor.putString("accounts", mAccountsView.getText().toString());
		editor.putString("checkBoxState", mAccountsCheckbox.isChecked() + "");
		editor.commit();
	}

	/**
	 * A password that is empty or shorter than 5 characters is rejected, and so is an empty
	 * account. The account check runs last, so focus lands there when both fail. For example, an
	 * empty account with password "abc" marks both fields and focuses the account.
	 */
	public void attemptLogin() {
		if (mAuthTask != null) {
			return;
		}
		mAccountsView.setError(null);
		mPasswordView.setError(null);
		mAccounts = mAccountsView.getText().toString();
		mPassword = mPasswordView.getText().toString();

		boolean cancel = false;
		View focusView = null;

		if (TextUtils.isEmpty(mPassword)) {
			mPasswordView.setError(getString(R.string.error_field_required));
			focusView = mPasswordView;
			cancel = true;
		} else if (mPassword.length() < 5) {
			mPasswordView
					.setError(getString(R.string.error_invalid_password));
			focusView = mPasswordView;
			cancel = true;
		}
		if (TextUtils.isEmpty(mAccounts)) {
			mAccountsView.setError(getString(R.string.error_field_required));
			focusView = mAccountsView;
			cancel = true;
		}

		if (cancel) {
			focusView.requestFocus();
		} else {

			// The task reads the mAccounts and mPassword fields captured above, not the live text
			// fields.
			mAuthTask = new UserLoginTask(this);
			mAuthTask.execute((Void) null);
		}
	}

	/**
	 * login true shows the password form and false shows the pattern panel; switchGestureLogin
	 * stores the opposite value.
	 */
	private void switchLoginWay(final boolean login) {
		switchGestureLogin = !login;
		final Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.slide_in_bottom);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The chosen panel becomes visible only after the logo slide-in animation ends,
				// and then it fades in with its own animation.
				View showView = findViewById(login ? R.id.login_form
						: R.id.login_lock);
				showView.setVisibility(View.VISIBLE);
				Animation in_anim = AnimationUtils.loadAnimation(
						LdLoginActivity.this, R.anim.goin_anim);
				showView.setAnimation(in_anim);
			}
		});
		// The outer containers switch at once, while the inner panel waits for the animation
		// listener above.
		findViewById(R.id.lock_layout).setVisibility(
				login ? View.GONE : View.VISIBLE);
		findViewById(R.id.login_background_layout).setVisibility(
				login ? View.VISIBLE : View.GONE);
		findViewById(R.id.login_layout).setVisibility(
				login ? View.VISIBLE : View.GONE);
		TextView userName = (TextView) findViewById(R.id.user_name);
		// Shows the account from the last successful login, as saved under "accountsAlways" in
		// onPostExecute.
		userName.setText(mSharedPreferences.getString("accountsAlways", ""));
		ImageView logo = (ImageView) findViewById(login ? R.id.login_logo
				: R.id.lock_logo);
		logo.bringToFront();
		logo.startAnimation(animation);

	}

	/**
	 * Represents an asynchronous login task used to authenticate the user.
	 */
	public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Holds the response text from whichever step ended the chain; on failure it is shown as
		 * the error on both fields.
		 */
		String result;

		User user;
		Dialog mDialog;

		/**
		 * The progress dialog opens on the UI thread when the task is built. Dismissing it, for
		 * example with Back, cancels the task, and onCancelled then resets the activity state.
		 */
		public UserLoginTask(Context c) {
			DialogInterface.OnDismissListener dialogListener = new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					UserLoginTask.this.cancel(true);
				}
			};
			mDialog = Utils.showProgressDialog(c);
			mDialog.setOnDismissListener(dialogListener);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			/*
			 * 登录
			 */
			List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
			postParams.add(new BasicNameValuePair("mobileClient", "true"));

			// Saved credentials are used only when a lock exists and the pattern panel is active;
			// otherwise the typed values are sent.
			if (mSharedPreferences.getBoolean("haveLock", false)
					&& switchGestureLogin) {
				postParams.add(new BasicNameValuePair("userName",
						mSharedPreferences.getString("accountsAlways", "")));
				// If decoding or decryption fails, the error is logged, no password parameter is
				// added, and the request still goes out.
				try {
					/*
					 * 首先进行Base64解码，然后进行AES解密
					 */
					postParams.add(new BasicNameValuePair("password",
							AESEncryptor.decrypt(
									SYMMETRIC_KEY,
									new String(Base64
											.decode(mSharedPreferences
													.getString("pwd_encoded",
															""),
													Base64.DEFAULT)))));
				} catch (Exception e) {
					Debug.Log(e);
					GlobalApplication.getInstance().writeErrorLogs(
							GlobalApplication.getInstance().fomatCrashInfo(e));
				}
			} else {
				postParams.add(new BasicNameValuePair("userName", mAccounts));
				postParams.add(new BasicNameValuePair("password", mPassword));
			}

			// Each of the three steps returns false at the first error that isErrorCaught reports,
			// and result holds that step's response text for display.
			HttpSender sender = new HttpSender(LdLoginActivity.this,
					HttpFactory.getInstance().getHttpClient(),
					getString(R.string.action_login), postParams, null, false,
					false, null, new int[] { Context.MODE_PRIVATE });
			result = sender.access();
			if (sender.isErrorCaught()) {
				// isErrorCaught is true at this point, so this returns false.
				return !sender.isErrorCaught();
			}
			/*
			 * 获得组织列表，并且存储到数据库
			 */
			sender.updateParams(getString(R.string.action_org_info),
					new ArrayList<>(), false, false, null,
					Context.MODE_PRIVATE);
			String orgResult = sender.access();
			if (sender.isErrorCaught()) {
				result = orgResult;
				return !sender.isErrorCaught();
			}
			try {

				Gson gson = new Gson();
				Type type = new TypeToken<OrganizationList>() {
				}.getType();
				// The child organizations are stored together with the current organization, then
				// the current organization is stored on its own. The parsed list is also kept in
				// CommonVariable.CURRENTORGLIST for the rest of the app.
				OrganizationList tempOrgList = gson.fromJson(orgResult, type);
				new DatabaseOperate(LdLoginActivity.this).addCommodityData(
						tempOrgList.getChildOrgList(),
						tempOrgList.getCurrentOrg());
				new DatabaseOperate(LdLoginActivity.this)
						.addCommodityData(tempOrgList.getCurrentOrg());
				CommonVariable.CURRENTORGLIST = tempOrgList;
			} catch (JsonSyntaxException e) {
				GlobalApplication.getInstance().writeErrorLogs(
						GlobalApplication.getInstance().fomatCrashInfo(e));
				result = orgResult;
				return false;
			}
			/*
			 * 获得自己的信息
			 */
			sender.updateParams(getString(R.string.action_get_user_info), null,
					true, true, null, -1);
			String userInfoResult = sender.accessByGet();
			if (sender.isErrorCaught()) {
				result = userInfoResult;
				return !sender.isErrorCaught();
			}
			try {

				Gson gson = new Gson();
				Type type = new TypeToken<User>() {
				}.getType();
				User tempUser = gson.fromJson(userInfoResult, type);
				// The parsed user becomes the app-wide current user; onPostExecute reads it to set
				// up push messages.
				CommonVariable.currentUser = tempUser;
			} catch (JsonSyntaxException e) {
				GlobalApplication.getInstance().writeErrorLogs(
						GlobalApplication.getInstance().fomatCrashInfo(e));
				result = userInfoResult;
				return false;
			}
			// Every earlier error check has passed by this point, so this evaluates to true.
			return !sender.isErrorCaught();
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// Cleared first so that a new login attempt can start from either branch below.
			mAuthTask = null;
			mDialog.dismiss();

			if (success) {
				if (CommonVariable.currentUser != null) {
					// Push registration runs only when a user was parsed, and its id is built from
					// the user's mobile number.
					MsgPushUtils.initMsgPush(LdLoginActivity.this, "aaabbb"
							+ CommonVariable.currentUser.getMobile());
				}
				// A fresh vertical container for organization views is created for each successful
				// login and kept in a static field.
				UnSerialVariable.ORGLINEARLAYOUT = new LinearLayout(
						getApplicationContext());
				UnSerialVariable.ORGLINEARLAYOUT
						.setOrientation(LinearLayout.VERTICAL);
				UnSerialVariable.ORGLINEARLAYOUT
						.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.FILL_PARENT));
				Editor editor = mSharedPreferences.edit();
				// After a pattern login these fields can still be null if nothing was typed, and
				// the null checks then keep the stored account and password as they were.
				if (mAccounts != null) {
					editor.putString("accountsAlways", mAccounts);
				}
				if (mPassword != null) {
					try {
						// Encrypt, take the UTF-8 bytes, then Base64-encode. doInBackground undoes
						// these steps in reverse order for pattern login.
						editor.putString("pwd_encoded", Base64.encodeToString(
								AESEncryptor.encrypt(SYMMETRIC_KEY,
										mPassword).getBytes(
										Charset.forName("utf-8")),
								Base64.DEFAULT));
					} catch (Exception e) {
						GlobalApplication.getInstance().writeErrorLogs(
								GlobalApplication.getInstance().fomatCrashInfo(
										e));
						e.printStackTrace();
					}
				}
				editor.commit();
				// The first-login flag is kept per account under "isFirstLoad" plus the account
				// name. For account u1 the key is "isFirstLoadu1", which defaults to true, so the
				// first login opens lock setup and sets the flag to false. Later logins go
				// straight home.
				if (mSharedPreferences.getBoolean(
						"isFirstLoad"
								+ mSharedPreferences.getString(
										"accountsAlways", ""), true)) {
					editor.putBoolean(
							"isFirstLoad"
									+ mSharedPreferences.getString(
											"accountsAlways", ""), false);
					editor.commit();
					Intent intent = new Intent(LdLoginActivity.this,
							LdLockSetupActivity.class);
					intent.putExtra("isFromLoginKey", true);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				} else {
					jumpHome();
				}
				mLockPatternView.clearPattern();

			} else {
				// On failure both fields show result as their error, and focus goes to the
				// password field.
				GlobalApplication.getInstance().writeErrorLogs(
						"用户名或者密码为空...");
				mPasswordView
						.setError(user == null ? result : user.getUserName());
				mAccountsView
						.setError(user == null ? result : user.getUserName());
				mPasswordView.requestFocus();
				mLockPatternView.clearPattern();
			}
		}

		@Override
		protected void onCancelled() {
			mAuthTask = null;
			mDialog.dismiss();
			mLockPatternView.clearPattern();
		}

	}

	public void jumpHome() {
		Intent intent = new Intent(LdLoginActivity.this,
				LdGuidanceByTabActivity.class);
		intent.putExtra("isFromLoginKey", true);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// The right button goes back to the password form. The left button also sets this
		// account's first-load flag back to true, so the next successful login opens lock setup
		// again.
		case R.id.right_text:
			switchLoginWay(true);
			break;
		case R.id.left_text:
			Editor editor1 = mSharedPreferences.edit();
			editor1.putBoolean(
					"isFirstLoad"
							+ mSharedPreferences.getString("accountsAlways",
									""), true);
			editor1.commit();
			switchLoginWay(true);
			break;
		case R.id.login_left_text:
			// 跳转到移动网络设置界面：
			Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case R.id.login_right_text:

			// Same host and port dialog and validation as the options menu item.
			View dialogView = LayoutInflater.from(this).inflate(
					R.layout.dialog_ipconfig, null);
			final EditText ipAddress = (EditText) dialogView
					.findViewById(R.id.ipAddress);
			final EditText ipPort = (EditText) dialogView
					.findViewById(R.id.ipPort);
			ipAddress.setText(mSharedPreferences.getString("host", ""));
			ipPort.setText(mSharedPreferences.getInt("port", 0) == 0 ? ""
					: mSharedPreferences.getInt("port", 0) + "");
			AlertDialog.Builder builder1 = new AlertDialog.Builder(
					LdLoginActivity.this);
			builder1.setPositiveButton(getString(R.string.canfirm),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String ip = ipAddress.getText().toString();
							String port = ipPort.getText().toString();
							if (!ip.equals("") && Utils.isValidPort(port)) {
								HttpConfing.PORT = port;
								HttpConfing.HOST = ip;
								Editor editor = mSharedPreferences.edit();
								editor.putString("host", ip);
								editor.putInt("port", Integer.valueOf(port));
								editor.commit();
								Utils.notAllowDialogdismiss(true, dialog);
							} else {
								if (ip.equals("")) {
									Utils.showTip(
											getString(R.string.error_ip_address),
											false);
									Utils.notAllowDialogdismiss(false, dialog);
								} else {
									Utils.showTip(
											getString(R.string.error_ip_port),
											false);
									Utils.notAllowDialogdismiss(false, dialog);
								}
							}
						}
					});
			builder1.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Utils.notAllowDialogdismiss(true, dialog);
						}
					});
			builder1.setView(dialogView);
			builder1.setTitle(getString(R.string.ipcongfig_dialog_title));
			builder1.show();
			break;
		default:
			break;
		}

	}

	@Override
	public void onPatternStart() {

	}

	@Override
	public void onPatternCleared() {

	}

	@Override
	public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		// The saved pattern is read from preferences once and then cached in mLockPattern.
		if (mLockPattern == null) {
			mLockPattern = mSharedPreferences.getString("lockKey", null);
		}
		// Patterns are compared in the string form LockPatternView.patternToString produces. A
		// match starts the task, which sends the saved credentials because the pattern panel is
		// active.
		if (mLockPattern != null && mLockPattern.equals(LockPatternView.patternToString(pattern))) {

			mAuthTask = new UserLoginTask(this);
			mAuthTask.execute((Void) null);

		} else {
			// Each miss updates the alarm text with the running count; from the fifth miss on, the
			// password form is shown.
			mErrorCounts++;
			mLockAlarm.setText(String.format(
					getText(R.string.error_lock_counts).toString(),
					mErrorCounts));
			if (mErrorCounts >= 5) {
				switchLoginWay(true);
			}
			mLockPatternView.clearPattern();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static handle so that no destroyed activity stays reachable through it.
		instance = null;
		MsgPushUtils.onDestory();
		mLockPatternView.clearPattern();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Passes the results on to the SDK that asked for them in onCreate.
		HstLoginManager.getInstance().onHstRequestPermissionsResult(this,
				requestCode, permissions, grantResults);
	}
}
