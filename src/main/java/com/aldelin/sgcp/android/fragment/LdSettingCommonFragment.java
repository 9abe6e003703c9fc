/*
 * Main settings screen. It shows the current user's name and the app version, and sends each row
 * tap to a handler in onClick. Profile, about and security rows push another fragment onto the
 * back stack. Logout clears caches and leaves differently depending on CommonVariable.versionType.
 * The update row asks the server for the newest version and, when Utils.isReadyForUpdate agrees,
 * downloads the APK and opens the installer. The custom action bar is rebuilt in every onResume,
 * so the settings title returns after a child fragment that installed its own bar is popped.
 */
package com.aldelin.sgcp.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.inpor.fastmeetingcloud.sdk.HstLoginManager;
import com.aldelin.sgcp.GlobalApplication;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.LdGuidanceByTabActivity;
import com.aldelin.sgcp.android.activity.LdLoginActivity;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.file.DownloadTask;
import com.aldelin.sgcp.util.file.FileUtils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.URLManager;
import com.aldelin.sgcp.widget.dialog.BaseDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LdSettingCommonFragment extends Fragment implements View.OnClickListener{

	private View mCreateView;
	private TextView mTvUserName;

	public static LdSettingCommonFragment newInstance() {
		LdSettingCommonFragment fragment = new LdSettingCommonFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView, initListener and initVersionInfo all look up children of mCreateView, so the
		// view has to be inflated first.
		mCreateView = inflater.inflate(R.layout.fragment_ldsetting, null);
		initView();
		initListener();
		initVersionInfo();
		return mCreateView;
	}

	private void initListener() {
		mCreateView.findViewById(R.id.userinfo_relative).setOnClickListener(this);
		mCreateView.findViewById(R.id.setting_basic_safe).setOnClickListener(this);
		mCreateView.findViewById(R.id.setting_other_about).setOnClickListener(this);
		mCreateView.findViewById(R.id.setting_other_checkupdate).setOnClickListener(this);
		mCreateView.findViewById(R.id.setting_logout).setOnClickListener(this);
	}

	private void initView() {
		mTvUserName = (TextView)mCreateView.findViewById(R.id.setting_info_name);
		// Reads the name from CommonVariable.currentUser, which therefore has to be set (normally
		// by login) before this fragment is shown.
		mTvUserName.setText(CommonVariable.currentUser.getName());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilt in onResume rather than onCreate, because child fragments such as the about and
		// password screens replace the custom action-bar view, and this restores the settings
		// version when the user returns.
		View view = setActionBarLayout(R.layout.activity_moodlog_actionbar);

		TextView moodlog_title = (TextView) view.findViewById(R.id.moodlog_title);
		moodlog_title.setVisibility(View.VISIBLE);
		moodlog_title.setText(R.string.setting);

		ImageView imageView3 = (ImageView) view.findViewById(R.id.moodlog_addId);
		imageView3.setImageResource(R.drawable.cancel);
		imageView3.setVisibility(View.GONE);
		ImageView imageView_search = (ImageView) view.findViewById(R.id.moodlog_searchId);
		imageView_search.setVisibility(View.GONE);
		Spinner spinner = (Spinner) view.findViewById(R.id.moodlog_spinner);
		spinner.setVisibility(View.GONE);
		ImageView imageView2 = (ImageView) view.findViewById(R.id.moodlog_icon);
		imageView2.setImageResource(R.drawable.icon_back);
		imageView2.setOnClickListener(this);
	}

	private View setActionBarLayout(int layoutId) {
		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

		if (null != actionBar) {
			actionBar.setTitle("");
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater inflator = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflator.inflate(layoutId, null);

			ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			//just set as actionbar custom view
			actionBar.setCustomView(v, layoutParams);
			return v;
		}
		return null;
	}

	@Override
	public void onClick(View view) {
		// Each row id maps to one handler; ids not listed here are ignored.
		switch (view.getId()) {
			case R.id.setting_logout: logout(); break;
			case R.id.setting_basic_safe: securitySetting(); break;
			case R.id.setting_other_about: aboutMe(); break;
			case R.id.setting_other_checkupdate: checkForUpdate(); break;
			case R.id.userinfo_relative: userInfoRelative(); break;
			// Unlike the child screens, which pop the back stack, the back icon here finishes the
			// whole hosting activity.
			case R.id.moodlog_icon: getActivity().finish(); break;
		}
	}

	private void initVersionInfo() {
		// Starts empty, so if the package lookup fails the version text view is simply not
		// updated.
		String verName = "";
		try {
			verName = GlobalApplication.getInstance()
					.getPackageManager()
					.getPackageInfo(GlobalApplication.getInstance().getPackageName(), 0).versionName;
			TextView versionNameId = (TextView)mCreateView.findViewById(R.id.versionNameId);
			versionNameId.setText(verName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the profile editor in content_frame and adds it to the back stack, so Back returns to
	 * this list.
	 */
	private void userInfoRelative() {
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		Fragment newFragment = new UpdateUserInfoFragment();
		transaction.replace(R.id.content_frame, newFragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	private void aboutMe() {
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		Fragment newFragment = new LdSettingAboutFragment();
		transaction.replace(R.id.content_frame, newFragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	private void securitySetting() {
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		// The screen depends on versionType: "cmcc" opens LdSettingSafeFragment in content_frame,
		// "cdma" opens the password-change fragment. For any other value the transaction is begun
		// but never committed, so nothing happens.
		if (CommonVariable.versionType.equals("cmcc")) {
			Fragment newFragment = new LdSettingSafeFragment();
			transaction.replace(R.id.content_frame, newFragment);
			transaction.addToBackStack(null);
			transaction.commit();
		}else if (CommonVariable.versionType.equals("cdma")) {
			Fragment newFragment = new LdPwdUpdateFragment();
			// This branch replaces android.R.id.content, the activity's root content container,
			// rather than content_frame.
			transaction.replace(android.R.id.content, newFragment);
			transaction.addToBackStack(null);
			transaction.commit();
		}
	}


	private void logout() {
		new BaseDialog.Builder(getActivity()).setTitle("提示")
				.setMessage("确定要退出吗?")
				.addPositiveButton(new BaseDialog.Builder.OnDialogButtonClickListener() {

					@Override
					public boolean onDialogButtonClick(View v) {
						// Caches are deleted before the exit path is chosen, so both version types
						// start the next session with an empty cache.
						FileUtils.deletaAllCaches();

						if (CommonVariable.versionType.equals("cmcc")) {
							// For "cmcc", returns to LdLoginActivity, and CLEAR_TOP removes the
							// activities stacked above it in the task.
							Intent _intent = new Intent(getActivity(), LdLoginActivity.class);
							_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							getActivity().startActivity(_intent);
						} else if (CommonVariable.versionType.equals("cdma")) {
							// For "cdma", there is no login screen to return to: this activity is
							// finished, along with any live static instances of the login and
							// guidance activities.
							getActivity().finish();
							if (LdLoginActivity.instance != null) {
								LdLoginActivity.instance.finish();
							}
							if (LdGuidanceByTabActivity.instance != null) {
								LdGuidanceByTabActivity.instance.finish();
							}
						}
						//退出当前实时会议
						HstLoginManager.getInstance().hstRelease();
						return false;
					}

				}).addNegativeButton(new BaseDialog.Builder.OnDialogButtonClickListener() {

			@Override
			public boolean onDialogButtonClick(View v) {
				return false;
			}
		}).show();
	}

	private void checkForUpdate() {
		List<BasicNameValuePair> param = new ArrayList<>();
		// The server chooses the update for the version type sent here, so "cmcc" and "cdma"
		// builds are compared against separate releases.
		param.add(new BasicNameValuePair("versionType", CommonVariable.versionType));
		HttpSender httpSender = new HttpSender(getActivity(), HttpFactory.getInstance().getHttpClient(),
				getString(R.string.action_update_app), param, null,false,true,new HttpCallback(){

			@Override
			public void onReceive(String data, int... statusCode) {

				try {
					// A null or empty body is ignored without any message; only a body that fails
					// JSON parsing triggers the error toast below.
					if (data != null && !data.equals("")) {
						JSONObject jsonObject = new JSONObject(data);
						String url = jsonObject.getString("url");
						String version = (String) jsonObject.get("version");
						// Downloads only when Utils.isReadyForUpdate judges the server version
						// acceptable for updating; otherwise nothing is shown.
						if (Utils.isReadyForUpdate(version)) {
							String result = URLManager.getRealUrl(url);
							// The regex "\\\\" matches one backslash, so a server path such as
							// files\app\x.apk becomes files/app/x.apk. The file name is built from
							// the version, for example version 2.1 gives a name ending "v2.1.apk".
							new DownloadTask(result.replaceAll("\\\\", "/"), "社管E通v" + jsonObject.getString("version") + ".apk") {
								@Override
								public void downloadFinished(String path) {
									Intent intent = new Intent();
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.setAction(Intent.ACTION_VIEW);
									intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
									intent.setDataAndType(Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(getActivity(), "com.loudi.sgcp.provider", new File(path))
											: Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
									startActivity(intent);
								}
							}.showDialog(getActivity()).execute();

						}
					}
				} catch (JSONException e) {
					// Raised when the body is not valid JSON or lacks the "url" or "version" key.
					Toast.makeText(getActivity(), "版本更新失败。原因：服务器返回值解析失败！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFail(String errorMsg, int... statusCode) {
				Toast.makeText(getActivity(), "版本更新失败。原因：" + errorMsg, Toast.LENGTH_SHORT).show();
			}
		},new int[]{0});
		// Runs through the dialog instance so a progress indicator is shown while the version
		// check is pending.
		HttpFactory.getDialogInstance(getActivity()).execRequestShowProgress(httpSender);
	}
}
