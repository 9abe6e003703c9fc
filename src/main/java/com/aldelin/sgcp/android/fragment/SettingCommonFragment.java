/*
 * Settings screen that shows the logged-in user's name and organization, the app's version name,
 * and entries for security, about, update check and logout. onCreateView builds the list and picks
 * the security label from CommonVariable.versionType. Each onResume installs a custom action bar
 * and starts a background thread that fetches the current user into CommonVariable.currentUser,
 * then posts to handler, which fills the name and organization views on the handler's thread.
 * Clicks either swap in a child fragment with a back-stack entry, run the update check, or confirm
 * logout, with some branches chosen by versionType.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.GlobalApplication;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.GuidanceByTabActivity;
import com.aldelin.sgcp.android.activity.LoginActivity;
import com.aldelin.sgcp.bean.User;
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
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class SettingCommonFragment extends Fragment implements View.OnClickListener{
	/**
	 * Kept as AppCompatActivity so setActionBarLayout can reach getSupportActionBar; the cast in
	 * onAttach throws ClassCastException if the host is any other Activity.
	 */
	private AppCompatActivity mActionBarActivity;
	private View mCreateView;
	private RelativeLayout userInfoLayout;
	private RelativeLayout setting_basic_safeLayout;
	private TextView mNameView;
	private TextView mOrgView;
	private TextView mUpdate_userLoginPwdView;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActionBarActivity = (AppCompatActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null root, the layout's root LayoutParams are not resolved against container.
		mCreateView = inflater.inflate(R.layout.fragment_setting, null);
		setting_basic_safeLayout =(RelativeLayout) mCreateView
				.findViewById(R.id.setting_basic_safe);
		mUpdate_userLoginPwdView=(TextView) mCreateView.findViewById(R.id.update_userLoginPwdId);
		 // versionType must be non-null because equals is called on it; a value matching neither
		 // branch leaves the label's text from the layout.
		 if(CommonVariable.versionType.equals("cmcc")){
			 mUpdate_userLoginPwdView.setText(R.string.setting_common_saft_summary);
		}else if(CommonVariable.versionType.equals("cdma")){
			mUpdate_userLoginPwdView.setText(R.string.saft_text_password); 
		}
		setting_basic_safeLayout.setOnClickListener(this);
		mCreateView.findViewById(R.id.setting_other_about).setOnClickListener(this);
		mCreateView.findViewById(R.id.setting_other_checkupdate).setOnClickListener(this);
		mCreateView.findViewById(R.id.setting_logout).setOnClickListener(this);
		userInfoLayout=(RelativeLayout)mCreateView.findViewById(R.id.userinfo_relative);
		mNameView = (TextView) mCreateView.findViewById(R.id.setting_info_name);
		mOrgView = (TextView) mCreateView.findViewById(R.id.setting_info_org);
		userInfoLayout.setOnClickListener(this);
		TextView versionName=(TextView)mCreateView.findViewById(R.id.versionNameId);
		// If the package lookup fails the exception is only printed and the version label keeps
		// its layout text.
		try {
			PackageManager packageManager = GlobalApplication.getInstance().getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(GlobalApplication.getInstance().getPackageName(), 0);
			versionName.setText(packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return mCreateView;
	}


	@Override
	public void onResume() {
		super.onResume();
		// The custom action bar view is rebuilt on every resume because other fragments in the
		// same activity, such as SettingSafeFragment, install their own custom view over it.
		View actionBarView = setActionBarLayout(R.layout.activity_moodlog_actionbar);
		TextView titleView = (TextView) actionBarView.findViewById(R.id.moodlog_title);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(R.string.setting);
		titleView.setOnClickListener(this);
		ImageView imageView = (ImageView) actionBarView.findViewById(R.id.moodlog_addId);
		imageView.setImageResource(R.drawable.cancel);
		imageView.setVisibility(View.GONE);
		ImageView searchView = (ImageView) actionBarView.findViewById(R.id.moodlog_searchId);
		searchView.setVisibility(View.GONE);
		Spinner spinner = (Spinner) actionBarView.findViewById(R.id.moodlog_spinner);
    	spinner.setVisibility(View.GONE);
		ImageView backView = (ImageView) actionBarView.findViewById(R.id.moodlog_icon);
		backView.setImageResource(R.drawable.icon_back);
		backView.setOnClickListener(this);
		// A fresh thread is started on each resume, so the user info is refetched every time the
		// screen comes back.
		new Thread(networkTask).start();
	}
	/**
	 * Replaces the action bar's title and home icon with a full-size inflated custom view and
	 * returns that view, or null when the activity has no support action bar.
	 */
	private View setActionBarLayout(int layoutId) {
		ActionBar actionBar = mActionBarActivity.getSupportActionBar();
		if (null != actionBar) {
			actionBar.setTitle("");
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);

			LayoutInflater inflator = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflator.inflate(layoutId, null);

			actionBar.setCustomView(v, new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
			return v;
		}
		return null;
	}
	
	@Override
	public void onClick(View v) {
		// A transaction is begun on every click, but only the navigation branches commit it.
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		switch (v.getId()) {
		case R.id.moodlog_icon:
		// Back icon and title both finish the hosting activity rather than popping the back stack.
		case R.id.moodlog_title:
			getActivity().finish();
			break;
		case R.id.setting_basic_safe:
			// The two versionType branches differ in both fragment and container:
			// SettingSafeFragment goes into content_frame, PwdUpdateFragment into
			// android.R.id.content; addToBackStack lets Back return here.
			if(CommonVariable.versionType.equals("cmcc")){
				ft.replace(R.id.content_frame, new SettingSafeFragment());
				ft.addToBackStack(null);
				ft.commit();
		}else if(CommonVariable.versionType.equals("cdma")){
			ft.replace(android.R.id.content, new PwdUpdateFragment());
			ft.addToBackStack(null);
			ft.commit();
		}
			break;
		case R.id.setting_other_about:
			ft.replace(R.id.content_frame, new SettingAboutFragment());
			ft.addToBackStack(null);
			ft.commit();
			break;
		case R.id.setting_other_checkupdate:
			checkForUpdate();
			break;
		case R.id.setting_logout:
			new BaseDialog.Builder(getActivity())
			.setTitle("提示").setMessage("确定要退出吗?")
			.addPositiveButton(new BaseDialog.Builder.OnDialogButtonClickListener() {
				@Override
				public boolean onDialogButtonClick(View dialog) {
					//取消数据缓存
					FileUtils.deletaAllCaches();
					if(CommonVariable.versionType.equals("cmcc")){
					Intent openLogin = new Intent(getActivity(), LoginActivity.class);
					// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing
					// LoginActivity in the task and brings it forward.
					openLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					getActivity().startActivity(openLogin);
					}else if(CommonVariable.versionType.equals("cdma")){
						getActivity().finish();
						// The static instance fields are only finished when set, so a flow that
						// never opened those activities skips them.
						if(null!=LoginActivity.instance)
						{
							LoginActivity.instance.finish();
						}
						if(null!=GuidanceByTabActivity.instance)
						{
							GuidanceByTabActivity.instance.finish();
						}
						
					}
					return false;
				}
			}).addNegativeButton(new BaseDialog.Builder.OnDialogButtonClickListener() {
				@Override
				public boolean onDialogButtonClick(View dialog) {
					return false;
				}
			})
			.show();
			break;
		case R.id.userinfo_relative:
			ft.replace(R.id.content_frame, new UpdateUserInfoFragment());
			ft.addToBackStack(null);
			ft.commit();
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	private void checkForUpdate(){
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("versionType", CommonVariable.versionType));
		HttpSender sender = new HttpSender(getActivity(), HttpFactory.getInstance().getHttpClient(), getString(R.string.action_update_app), params, null, false, true, new HttpCallback() {
			@Override
			public void onFail(String errorMessage, int... flags) {
				Toast.makeText(getActivity(), "版本更新失败。原因："+errorMessage, Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onReceive(String json, int... flags) {
				try {
					// A null or empty reply ends the check with no message.
					if(json!=null && !json.equals("")){
						JSONObject updateResult = new JSONObject(json);
						// getString throws JSONException when "url" is missing, which the catch
						// below turns into a toast.
						String url = updateResult.getString("url");
						if(Utils.isReadyForUpdate((String)updateResult.get("version"))){
							String realUrl=URLManager.getRealUrl(url);
							// The regex matches single backslashes, so "a\b\c.apk" becomes
							// "a/b/c.apk"; the file name embeds the version, e.g. version 2.1
							// gives a name ending "v2.1.apk".
							DownloadTask downloadTask = new DownloadTask(realUrl.replaceAll("\\\\", "/"), "社管E通v"+updateResult.getString("version")+".apk"){
								@Override
								public void downloadFinished(String downloadFilePath) {
									Intent intent = new Intent();
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.setAction(Intent.ACTION_VIEW);
									intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
									intent.setDataAndType(Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(getActivity(), "com.loudi.sgcp.provider", new File(downloadFilePath))
											: Uri.fromFile(new File(downloadFilePath)), "application/vnd.android.package-archive");
									startActivity(intent);
								}
							};
							downloadTask.showDialog(getActivity()).execute();
						}
					}
				} catch (JSONException e) {
					Toast.makeText(getActivity(), "版本更新失败。原因：服务器返回值解析失败！", Toast.LENGTH_SHORT).show();
				}
			}
		}, 0);
		// The request runs through the dialog instance, which shows a progress indicator while it
		// is pending.
		HttpFactory.getDialogInstance(getActivity()).execRequestShowProgress(sender);
	}
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
	 * handleMessage can update views there while networkTask runs elsewhere.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i("mylog", "请求结果为-->"+msg.getData().getString("value"));
			User user = CommonVariable.currentUser;
			// Without a user the name and organization views keep their current text.
			if (user == null) {
				return;
			}
			mNameView.setText(user.getName());
			// getOrganization must be non-null here, since getOrgName is called on it directly.
			mOrgView.setText(user.getOrganization().getOrgName());
		};
	};
	/**
	 * Runs on a worker thread because accessByGet blocks until the reply arrives.
	 */
	Runnable networkTask=new Runnable() {
		@Override
		public void run() {
			HttpSender getUserInfo=new HttpSender(getActivity(), HttpFactory.getInstance().getHttpClient(),
					getActivity().getString(R.string.action_get_user_info) , null, false, null, 
					false, true, null, new int[]{});
			String json = getUserInfo.accessByGet();
			try {
				Gson gson=new Gson();
				Type type =new TypeToken<User>(){}.getType();
				User user=gson.fromJson(json, type);
				// An empty reply parses to null and keeps the user already logged in.
				if(user!=null){
					CommonVariable.currentUser=user;
				}
			} catch (JsonSyntaxException e) {
			}
			// The message is sent whether or not parsing succeeded, so the views always refresh
			// from whatever currentUser now holds.
			Message msg=new Message();
			Bundle bundle =new Bundle();
			bundle.putString("value", "请求结果");
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	};
}
