/*
 * Runs the login screen, which has two modes: an account and password form, and a lock pattern
 * screen. onResume opens the "LoginActivity" preferences, restores the remembered account and
 * server address, and picks a mode from "haveLock". Both modes start UserLoginTask, which sends
 * either the typed credentials or the saved ones. It then loads organization data into the
 * database and shared statics, and fetches the current user. On success the account and an
 * encrypted password are saved, then the first login for an account opens LockSetupActivity and
 * later logins go to the home tabs. The mAuthTask field keeps the form from starting a second task
 * while one is running.
 */
package com.aldelin.sgcp.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.GlobalApplication;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.framework.BaseActivity;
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

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * A login screen that offers login via user name/password or gesture.
 */
public class LoginActivity extends BaseActivity implements OnClickListener,
		LockPatternView.OnPatternListener {

	// Values for account and password at the time of the login attempt.
	private String mAccounts;
	private String mPassword;
	/**
	 * Stored lock pattern string, read from the "lockKey" preference on the first detected pattern
	 * and reused for every later comparison.
	 */
	private String mLockPattern;

	// UI references.
	private EditText mAccountsView;
	private EditText mPasswordView;
	private TextView mLockSetupLeftBtn;
	private TextView mLockSetupRightBtn;
	private LockPatternView mLockPatternView;
	private RelativeLayout mLockBtnLayout;
	private CheckBox mAccountsCheckbox;
	private TextView mLockAlarm;
	/**
	 * Static handle to the live activity, set in onCreate and cleared in onDestroy, so it is null
	 * whenever no instance exists.
	 */
	public static LoginActivity instance;

	/**
	 * Non-null only while a login task is running; attemptLogin returns early while it is set, and
	 * onPostExecute and onCancelled reset it to null.
	 */
	private UserLoginTask mAuthTask = null;

	// 存放用户登录后需要存储的信息
	private SharedPreferences mSharedPreferences;

	// 记录手势错误次数
	private int mErrorCounts = 0;

	/**
	 * Height of the lock button layout, captured in onWindowFocusChanged once the layout has been
	 * measured.
	 */
	private int mLockBtnHeight;

	private ImageButton mAccountsDelBtn;
	private ImageButton mPasswordDelBtn;

	// 根据不同登录方式，控制登录任务中使用的帐号密码
	private boolean switchGestureLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// 获取当前屏幕密度
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Stores the display density in a shared static so code outside this activity can convert
		// sizes.
		CommonVariable.DENSITY = dm.density;

		setContentView(R.layout.activity_login);
		// 初始化全局变量instance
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
		mLockAlarm.setText(getText(R.string.lock_pattern) + "");

		// The keyboard action R.id.login, or IME_NULL as sent for the Enter key, submits the form;
		// other actions return false and keep their default handling.
		mPasswordView
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textView, int id,
							KeyEvent keyEvent) {
						if (id == R.id.login || id == EditorInfo.IME_NULL) {
							attemptLogin();
							return true;
						}
						return false;
					}
				});
		findViewById(R.id.sign_in_button).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						attemptLogin();
					}
				});

		// Pattern events go to this activity's OnPatternListener methods, and the two lock screen
		// text buttons and the two network buttons all share onClick below.
		mLockPatternView.setOnPatternListener(this);
		mLockSetupRightBtn.setOnClickListener(this);
		mLockSetupLeftBtn.setOnClickListener(this);

		findViewById(R.id.login_right_text).setOnClickListener(this);
		findViewById(R.id.login_left_text).setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each delete button clears its own field; the text watchers below show a button only
		// while Utils.validateString accepts that field's text.
		mAccountsDelBtn = (ImageButton) findViewById(R.id.account_delete_img);
		mAccountsDelBtn.setOnClickListener(new OnClickListener() {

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

		mPasswordDelBtn = (ImageButton) findViewById(R.id.pwd_delete_img);
		mPasswordDelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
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
		// The height is 0 before the first layout pass, so a value is only taken once the layout
		// has a real size.
		if (mLockBtnLayout.getHeight() > 0) {
			// 获取创建手势layout的高度
			mLockBtnHeight = mLockBtnLayout.getHeight();
		}
		// 隐藏输入法
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// 获取状态栏的高度
		Rect frame = new Rect();
		// The top edge of the visible display frame is recorded as the status bar height.
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		Utils.setStateBarHeight(frame.top);
		// android 获取actionbar的高度
		TypedArray actionbarSizeTypedArray = obtainStyledAttributes(new int[] { R.attr.actionBarSize });
		float h = actionbarSizeTypedArray.getDimension(0, 0);
		actionbarSizeTypedArray.recycle();
		Utils.setActionBarHeight((int) h);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is
		// present.
		getMenuInflater().inflate(R.menu.activity_login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		switch (id) {
		case R.id.login_action_check_update:

			Utils.showProgressDialog(this);

			break;
		case R.id.login_action_ip:
			LayoutInflater factory = LayoutInflater.from(this);
			final View ipDialog = factory.inflate(R.layout.dialog_ipconfig,
					null);
			final EditText ipAddress = (EditText) ipDialog
					.findViewById(R.id.ipAddress);
			final EditText ipPort = (EditText) ipDialog
					.findViewById(R.id.ipPort);
			// The port is kept as an int preference where 0 means unset, so a stored 8080 shows
			// "8080" and a missing value shows an empty field.
			ipAddress.setText(mSharedPreferences.getString("host", ""));
			ipPort.setText(mSharedPreferences.getInt("port", 0) == 0 ? ""
					: mSharedPreferences.getInt("port", 0) + "");
			new AlertDialog.Builder(this)
					.setPositiveButton(getString(R.string.canfirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									String host = ipAddress.getText()
											.toString();
									String port = ipPort.getText().toString();
									// Valid input updates HttpConfing for the running process and
									// also saves host and port, so onResume can restore them
									// later. An empty host, or a port that Utils.isValidPort
									// rejects, shows a tip and passes false to
									// Utils.notAllowDialogdismiss instead of true.
									if (!host.equals("") && Utils.isValidPort(port)) {
										HttpConfing.PORT = port;
										HttpConfing.HOST = host;
										SharedPreferences.Editor ed = mSharedPreferences
												.edit();
										ed.putString("host", host);
										ed.putInt("port",
												Integer.valueOf(port));
										ed.commit();
										Utils.notAllowDialogdismiss(true,
												dialog);
									} else if (host.equals("")) {
										Utils.showTip(
												getString(R.string.error_ip_address),
												false);
										Utils.notAllowDialogdismiss(false,
												dialog);
									} else {
										Utils.showTip(
												getString(R.string.error_ip_port),
												false);
										Utils.notAllowDialogdismiss(false,
												dialog);
									}

								}
							})
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.
							OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											Utils.notAllowDialogdismiss(true,
													dialog);
										}
									})
					.setView(ipDialog)
					.setTitle(getString(R.string.ipcongfig_dialog_title))
					.show();

			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The preferences are opened here, so mSharedPreferences stays null until the first
		// onResume; the menu handlers, switchLoginWay and the login task all depend on it.
		mSharedPreferences = getSharedPreferences("LoginActivity",
				Context.MODE_PRIVATE);
		// 默认不勾选是否记忆账号
		mAccountsCheckbox.setChecked(Boolean.valueOf(mSharedPreferences
				.getString("checkBoxState", "false")));

		// The check state is saved as the string "true" or "false", and Boolean.valueOf turns any
		// other text into false. The remembered account is restored only when the box is checked.
		if (mAccountsCheckbox.isChecked()) {

			mAccountsView.setText(mSharedPreferences.getString("accounts", ""));

		}
		// The saved server replaces HttpConfing only when both a non-empty host and a non-zero
		// port were stored.
		if ((!mSharedPreferences.getString("host", "").equals(""))
				&& (mSharedPreferences.getInt("port", 0) != 0)) {
			HttpConfing.PORT = mSharedPreferences.getInt("port", 0) + "";
			HttpConfing.HOST = mSharedPreferences.getString("host", "");
		}

		// 进入页面时就清除输入的密码
		mPasswordView.setText("");
		mLockPatternView.clearPattern();
		// The gesture screen is shown only when "haveLock" is true; otherwise the account form is
		// used.
		switchLoginWay(!mSharedPreferences.getBoolean("haveLock", false));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The account text is saved on every pause, even when the checkbox is off; onResume
		// decides whether to show it again.
		SharedPreferences.Editor ed = mSharedPreferences.edit();
		ed.putString("accounts", mAccountsView.getText().toString());
		ed.putString("checkBoxState",
				new StringBuilder().append(mAccountsCheckbox.isChecked())
						.toString());
		ed.commit();
	}

	/**
	 * Attempts to sign in the account specified by the login form.
	 * If there are form errors (invalid password, missing fields, etc.), the
	 * errors are presented and no actual login attempt is made.
	 */
	public void attemptLogin() {
		// Stops a second login from starting while one is still running.
		if (mAuthTask != null) {
			return;
		}

		// Reset errors.
		mAccountsView.setError(null);
		mPasswordView.setError(null);

		// Store values at the time of the login attempt.
		mAccounts = mAccountsView.getText().toString();
		mPassword = mPasswordView.getText().toString();

		boolean cancel = false;
		View focusView = null;

		// Check for a valid password.
		if (TextUtils.isEmpty(mPassword)) {
			mPasswordView.setError(getString(R.string.error_field_required));
			focusView = mPasswordView;
			cancel = true;
		} else if (mPassword.length() < 5) {
			mPasswordView.setError(getString(R.string.error_invalid_password));
			focusView = mPasswordView;
			cancel = true;
		}

		// Check for a non-empty account.
		if (TextUtils.isEmpty(mAccounts)) {
			// This check runs after the password check, so when both fields fail, focusView ends
			// on the account field, which is the first one in the form.
			mAccountsView.setError(getString(R.string.error_field_required));
			focusView = mAccountsView;
			cancel = true;
		}

		if (cancel) {
			// There was an error; don't attempt login and focus the first
			// form field with an error.
			focusView.requestFocus();
		} else {
			// Show a progress spinner, and kick off a background task to
			// perform the user login attempt.
			mAuthTask = new UserLoginTask(this);
			// The background task reads the mAccounts and mPassword values captured above.
			mAuthTask.execute((Void) null);
		}
	}

	private void switchLoginWay(boolean isAccount) {
		// UserLoginTask reads this to decide whether to send the saved credentials or the typed
		// ones.
		switchGestureLogin = !isAccount;
		Animation logoAnimation = AnimationUtils.loadAnimation(this,
				R.anim.slide_in_bottom);
		logoAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The chosen form or lock layout only becomes visible after the logo slide-in
				// ends, and then it plays its own go-in animation.
				int visibleView = isAccount ? R.id.login_form : R.id.login_lock;
				View v = findViewById(visibleView);
				// 设置布局可显示
				v.setVisibility(View.VISIBLE);
				Animation goInAnim = AnimationUtils.loadAnimation(
						LoginActivity.this, R.anim.goin_anim);
				v.setAnimation(goInAnim);
			}
		});
		// Container visibility changes at once: lock_layout is shown in gesture mode, and the two
		// login layouts are shown in account mode.
		int lockLayout = isAccount ? View.GONE : View.VISIBLE;
		int accountLayout = isAccount ? View.VISIBLE : View.GONE;
		findViewById(R.id.lock_layout).setVisibility(lockLayout);
		findViewById(R.id.login_background_layout).setVisibility(accountLayout);
		findViewById(R.id.login_layout).setVisibility(accountLayout);
		TextView userName = (TextView) findViewById(R.id.user_name);
		// The gesture screen shows the account of the last successful login.
		userName.setText(mSharedPreferences.getString("accountsAlways", ""));

		int logoId = isAccount ? R.id.login_logo : R.id.lock_logo;
		ImageView logo = (ImageView) findViewById(logoId);
		logo.bringToFront();
		logo.startAnimation(logoAnimation);
	}

	public void jumpHome() {
		// Starts the tab activity with a slide transition; nothing here finishes this activity, so
		// it stays on the back stack.
		Intent intent = new Intent(this, GuidanceByTabActivity.class);
		intent.putExtra("isFromLoginKey", true);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_text:
			// 保存重新设置手势需要的变量

			SharedPreferences.Editor ed = mSharedPreferences.edit();
			// Resetting isFirstLoad for the last account makes the next successful login open
			// LockSetupActivity again, so a new pattern can be set.
			ed.putBoolean(
					"isFirstLoad"
							+ mSharedPreferences.getString("accountsAlways",
									""), true).commit();
			// 切换到帐户名密码登录
			switchLoginWay(true);
			break;

		case R.id.right_text:
			// 从手势登录切换到帐户登录
			switchLoginWay(true);
			break;
		case R.id.login_left_text:// 网络设置第一个按钮

			// 网络设置
			Intent networkSettingIntent = new Intent(
					Settings.ACTION_DATA_ROAMING_SETTINGS);
			// Opens the system data roaming settings screen as a new task.
			networkSettingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(networkSettingIntent);
			break;
		case R.id.login_right_text:// 网络设置第二个按钮

			// 设置IP

			LayoutInflater factory = LayoutInflater.from(this);
			final View ipDialog = factory.inflate(R.layout.dialog_ipconfig,
					null);
			final EditText ipAddress = (EditText) ipDialog
					.findViewById(R.id.ipAddress);
			final EditText ipPort = (EditText) ipDialog
					.findViewById(R.id.ipPort);
			// Same IP dialog and validation as the login_action_ip menu item.
			ipAddress.setText(mSharedPreferences.getString("host", ""));
			ipPort.setText(mSharedPreferences.getInt("port", 0) == 0 ? ""
					: mSharedPreferences.getInt("port", 0) + "");
			new AlertDialog.Builder(this)
					.setPositiveButton(getString(R.string.canfirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									String host = ipAddress.getText()
											.toString();
									String port = ipPort.getText().toString();
									if (!host.equals("") && Utils.isValidPort(port)) {
										HttpConfing.PORT = port;
										HttpConfing.HOST = host;
										SharedPreferences.Editor ed = mSharedPreferences
												.edit();
										ed.putString("host", host);
										ed.putInt("port",
												Integer.valueOf(port));
										ed.commit();
										Utils.notAllowDialogdismiss(true,
												dialog);
									} else if (host.equals("")) {
										Utils.showTip(
												getString(R.string.error_ip_address),
												false);
										Utils.notAllowDialogdismiss(false,
												dialog);
									} else {
										Utils.showTip(
												getString(R.string.error_ip_port),
												false);
										Utils.notAllowDialogdismiss(false,
												dialog);
									}

								}
							})
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.
							OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											Utils.notAllowDialogdismiss(true,
													dialog);
										}
									})
					.setView(ipDialog)
					.setTitle(getString(R.string.ipcongfig_dialog_title))
					.show();
			break;
		}
	}

	@Override
	public void onPatternStart() {

	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {

		if (mLockPattern == null) {

			// Loaded here because the preferences only exist after onResume; the value is then
			// kept for later attempts.
			mLockPattern = mSharedPreferences.getString("lockKey", null);
		}

		// 验证是否一致
		if (mLockPattern != null && mLockPattern.equals(LockPatternView.patternToString(pattern))) {
			mAuthTask = new UserLoginTask(this);
			mAuthTask.execute((Void) null);

		} else {
			// Each miss updates the counter message, and from the fifth miss on the account form
			// is shown. The drawn pattern is cleared in every failing case.
			mErrorCounts++;
			mLockAlarm.setText((String.format(getText(R.string.error_lock_counts).toString(), mErrorCounts)) + "");
			if (mErrorCounts >= 5) {

				switchLoginWay(true);
			}
			mLockPatternView.clearPattern();
		}
	}

	@Override
	public void onPatternCleared() {

	}

	@Override
	public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

	}

	/**
	 * Represents an asynchronous login task used to authenticate
	 * the user.
	 */
	public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

		String result;
		User user;
		Dialog mDialog;

		/**
		 * The progress dialog appears as soon as the task is built, and dismissing it by any means
		 * cancels the task with interruption.
		 */
		public UserLoginTask(Context context) {
			mDialog = Utils.showProgressDialog(context);
			// 取消对话框时 同时 取消AsyncTask
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					UserLoginTask.this.cancel(true);
				}
			});

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();

			pairs.add(new BasicNameValuePair("mobileClient", "true"));
			// Saved credentials are used only when a pattern exists and the gesture screen is
			// active; otherwise the values captured by attemptLogin are sent.
			if (mSharedPreferences.getBoolean("haveLock", false)
					&& switchGestureLogin) {
				pairs.add(new BasicNameValuePair("userName", mSharedPreferences
						.getString("accountsAlways", "")));
				// 解密已保存的密码
				try {
					// Undoes the storage done in onPostExecute: Base64-decode "pwd_encoded", build
					// a string from the bytes, then AES-decrypt it with AESEncryptor.SEED. If any
					// step throws, the error is logged and no password pair is added.
					pairs.add(new BasicNameValuePair("password",
							AESEncryptor.decrypt(AESEncryptor.SEED,
									new String(Base64.decode(mSharedPreferences
											.getString("pwd_encoded", ""),
											Base64.DEFAULT)))));
				} catch (Exception e) {
					Debug.Log(e);
					GlobalApplication.getInstance().writeErrorLogs(
							GlobalApplication.getInstance().fomatCrashInfo(e));
				}
			} else {
				pairs.add(new BasicNameValuePair("userName", mAccounts));
				pairs.add(new BasicNameValuePair("password", mPassword));
			}

			// One sender makes three requests in order: login, organization info, then user info
			// by GET. Any failure stops the chain and leaves the response text in result, which
			// onPostExecute shows.
			HttpSender sender = new HttpSender(LoginActivity.this,
					HttpFactory.getInstance().getHttpClient(),
					getString(R.string.action_login), pairs, null, false,
					false, null, new int[] { 0 });

			result = sender.access();
			if (sender.isErrorCaught()) {
				return false;
			}

			// updateParams points the same sender and client at the next action, with an empty
			// parameter list.
			sender.updateParams(getString(R.string.action_org_info),
					new ArrayList<BasicNameValuePair>(), false, false, null, 0);
			String orgstring = sender.access();
			if (sender.isErrorCaught()) {
				result = orgstring;
				return false;
			}

			try {
				Gson gson = new Gson();
				// The parsed list is written to the database twice, first the child organizations
				// with the current one and then the current one alone, and it is also kept in
				// CommonVariable.CURRENTORGLIST.
				OrganizationList list = gson.fromJson(orgstring,
						new TypeToken<OrganizationList>() {
						}.getType());
				new DatabaseOperate(LoginActivity.this).addCommodityData(
						list.getChildOrgList(), list.getCurrentOrg());
				new DatabaseOperate(LoginActivity.this).addCommodityData(list
						.getCurrentOrg());
				CommonVariable.CURRENTORGLIST = list;
			} catch (JsonSyntaxException e) {
				GlobalApplication.getInstance().writeErrorLogs(
						GlobalApplication.getInstance().fomatCrashInfo(e));
				result = orgstring;
				return false;
			}

			// The user info request has null parameters and is sent with accessByGet; its body is
			// parsed into CommonVariable.currentUser.
			sender.updateParams(getString(R.string.action_get_user_info), null,
					true, true, null, -1);
			
			orgstring = sender.accessByGet();
			if (sender.isErrorCaught()) {
				result = orgstring;
				return false;
			}

			try {
				Gson gson = new Gson();
				CommonVariable.currentUser = gson.fromJson(orgstring,
						new TypeToken<User>() {
						}.getType());
			} catch (JsonSyntaxException e) {
				result = orgstring;
				return false;
			}
			return true;

		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// Clearing mAuthTask first lets a new attempt start. Dismissing the dialog runs its
			// cancel listener, but cancelling a task that has already finished has no effect.
			mAuthTask = null;
			mDialog.dismiss();

			// On success a new vertical LinearLayout is built on the application context and
			// shared through UnSerialVariable before the credentials are saved.
			if (success) {
				// 存储的是可视控件
				UnSerialVariable.ORGLINEARLAYOUT = new LinearLayout(
						getApplicationContext());
				UnSerialVariable.ORGLINEARLAYOUT.setOrientation(LinearLayout.VERTICAL); // 设置全局LinearLayout
																	// 的方向为上下
				UnSerialVariable.ORGLINEARLAYOUT
						.setLayoutParams(new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT));
				// The null checks cover gesture logins made before any form attempt, when
				// mAccounts and mPassword were never set. The password is stored as AES text, then
				// UTF-8 bytes, then Base64, the exact reverse of doInBackground.
				SharedPreferences.Editor ed = mSharedPreferences.edit();

				// 保存登录验证通过的用户账号及密码
				if (mAccounts != null) {
					ed.putString("accountsAlways", mAccounts);
				}
				if (mPassword != null) {
					try {
						ed.putString("pwd_encoded", Base64.encodeToString(
								AESEncryptor.encrypt(
										AESEncryptor.SEED, mPassword)
										.getBytes(Charset.forName("utf-8")),
								Base64.DEFAULT));

					} catch (Exception e) {
						GlobalApplication.getInstance().writeErrorLogs(
								GlobalApplication.getInstance().fomatCrashInfo(
										e));
						e.printStackTrace();
					}

				}
				ed.commit();

				// The key is per account, so account "u1" uses "isFirstLoadu1". A missing key
				// counts as true, so the first success for an account opens LockSetupActivity and
				// marks the key false, and later successes go home.
				String key = "isFirstLoad"
						+ mSharedPreferences.getString("accountsAlways", "");

				if (mSharedPreferences.getBoolean(key, true)) {

					ed.putBoolean(key, false);
					ed.commit();

					Intent intent = new Intent(LoginActivity.this,
							LockSetupActivity.class);
					intent.putExtra("isFromLoginKey", true);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);

				} else {
					jumpHome();
				}
				mLockPatternView.clearPattern();

			} else {
				// The failure text held in result is set as the error on both fields, and focus
				// moves to the password.
				GlobalApplication.getInstance().writeErrorLogs(
						"用户名或者密码为空...");
				mPasswordView.setError(user == null ? result : user
						.getUserName());
				mAccountsView
						.setError(user == null ? result : user.getUserName());
				mPasswordView.requestFocus();
				mLockPatternView.clearPattern();
			}
		}

		@Override
		protected void onCancelled() {
			// Resets state the same way as onPostExecute, so a new login can be tried after the
			// dialog is dismissed.
			mAuthTask = null;

			mDialog.dismiss();

			mLockPatternView.clearPattern();

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the static reference so the destroyed activity can no longer be reached through
		// instance.
		instance = null;
	}

}
