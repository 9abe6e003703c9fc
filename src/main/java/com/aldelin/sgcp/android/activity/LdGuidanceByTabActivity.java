/*
 * Main screen after login. onCreate records the static instance, installs a custom action bar with
 * a drawer button, puts LdHomeWithTabFragment into content_frame, checks for an app update and
 * asks for GPS settings if needed. onResume requests messages and registers GPS updates, and
 * onDestroy clears stored location data and unregisters GPS. The update path runs from an HTTP
 * reply with url and version, through a DownloadTask and a signature check, to an install intent.
 * Back shows a confirm dialog that closes this screen and the login screen.
 */
package com.aldelin.sgcp.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.aldelin.sgcp.GlobalApplication;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.LdHomeWithTabFragment;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.android.util.GpsUtil;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.file.DownloadTask;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.URLManager;
import com.aldelin.sgcp.widget.dialog.BaseDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: LdGuidanceByTabActivity 
 * @Description: 主界面Activity
 */
public class LdGuidanceByTabActivity extends GridActivity implements View.OnClickListener {

	/**
	 * Set in onCreate and cleared in onDestroy; null whenever no main screen is alive.
	 */
	public static LdGuidanceByTabActivity instance = null;
	/**
	 * GPS update interval in seconds; startGps multiplies by 1000, so 20 becomes 20000 ms, and a
	 * value of zero or less skips registration.
	 */
	private int mTimeInterval = 20;
	private View mActionView;
	private ImageButton mTmageBtnGrid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		mActionView = setActionBarLayout(R.layout.actionbar_activity_guidance);
        // Must follow setActionBarLayout, since setTitle writes into mActionView's title TextView.
        this.setTitle(getResources().getString(R.string.home));
        setHomePage();
        checkForUpdate();
        GpsUtil.openGpsSettingsIfNeed(this);
	}
	
	/**
	 * Returns the inflated custom bar, or null when the activity has no support action bar.
	 */
	private View setActionBarLayout(int id) {
		
		ActionBar actionBar = getSupportActionBar();
		
		if (actionBar != null) {
			actionBar.setTitle("");
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);

			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View mCustomView = inflater.inflate(id, null);
			
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(mCustomView, layout);
			mTmageBtnGrid = (ImageButton) mCustomView
					.findViewById(R.id.actionbar_ib_grid);
			mTmageBtnGrid.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens or closes the left drawer provided by GridActivity.
					switchLeftView();
				}
			});
			return mCustomView;
		}
		return null;
	}
	
	public void setTitle(String title){
		TextView tv = (TextView) mActionView.findViewById(R.id.actionbar_tv_title);
		tv.setText(title);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Utils.requestMsgInfo(this);
		startGps();
	}
	
	@Override
	protected void onDestroy() {
		SharedPreferences sharedPreferences = getSharedPreferences(
				"location_info", Context.MODE_PRIVATE);
		// Every entry in location_info is removed when this screen is destroyed.
		sharedPreferences.edit().clear().commit();
		super.onDestroy();
		instance = null;
		GpsUtil.getInstance().unregister();
	}
	
	/**
	 * 设置主页界面
	 */
	public void setHomePage() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Fragment f = new LdHomeWithTabFragment();
		// replace, not add, so calling setHomePage again swaps the fragment instead of stacking
		// another.
		transaction.replace(R.id.content_frame, f);
		transaction.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if((keyCode == KeyEvent.KEYCODE_BACK) 
			&& (event.getAction() == KeyEvent.ACTION_DOWN)){
			final BaseDialog.Builder mDialog = new BaseDialog.Builder(this);
			mDialog.setTitle(getString(R.string.system_tip))
			.setMessage(getString(R.string.exit_tip))
			.addPositiveButton(new BaseDialog.Builder.OnDialogButtonClickListener() {
				
				@Override
				public boolean onDialogButtonClick(View view) {
					// Confirming closes this screen and, if still alive, the login screen beneath
					// it.
					finish();
					if(LdLoginActivity.instance != null) {
						LdLoginActivity.instance.finish();
					}
					return true;
				}
			}).addNegativeButton(new BaseDialog.Builder.OnDialogButtonClickListener() {
				
				@Override
				public boolean onDialogButtonClick(View view) {
					mDialog.dismiss();
					return false;
				}
			}).show();
			
			// Returning true consumes the back press, so only the dialog can end the screen.
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result for request code 123 closes both screens, just like confirming exit.
		if(requestCode == 123){
			finish();
			if(LdLoginActivity.instance != null) {
				LdLoginActivity.instance.finish();
			}
		}
	}
	
	private void checkForUpdate(){
		List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
		parameters.add(new BasicNameValuePair("versionType",CommonVariable.versionType));
		HttpSender httpSender = new HttpSender(this,HttpFactory.getInstance().getHttpClient(), 
				getString(R.string.action_update_app), parameters, null,false,
				true, new HttpCallback() {
					@Override
					public void onReceive(String result, int... statusCodes) {
		                try {
		                	// Null, empty or url-less replies are skipped without parsing.
		                	if(null != result && !result.equals("") && result.indexOf("url") >= 0){
		                		JSONObject jsonObject = new JSONObject(result);
		                		final String apkPath = jsonObject.getString("url"); 
		                		if(Utils.isReadyForUpdate((String) jsonObject.get("version"))){
		                			String tempUrl = URLManager.getRealUrl(apkPath);
		                			// Backslashes in the resolved URL become forward slashes; the
		                			// file name ends with the reply's version and .apk.
		                			DownloadTask mTask = new DownloadTask(tempUrl.replaceAll("\\\\", "/"), "社管E通v"+jsonObject.getString("version")+".apk"){
		                				@Override
		                				public void downloadFinished(String filePath) {
		                					// Installs only when the download passes
		                					// isSignedLikeThisApp; otherwise it only shows a tip.
		                					if (isSignedLikeThisApp(filePath)) {
		                						installApk(filePath);
		                					} else {
		                						Utils.showTip("安装包校验失败，无法安装", true);
		                					}
		                				}
		                			};
		                			mTask.showDialog(LdGuidanceByTabActivity.this).execute();
		                		}
		                	}
		                } catch (JSONException e) {
		                	GlobalApplication.getInstance().writeErrorLogs(
		                			GlobalApplication.getInstance().fomatCrashInfo(e));
		                    e.printStackTrace();
		                }
					}
					@Override
		            public void onFail(String result, int... statusCodes) {
						GlobalApplication.getInstance().writeErrorLogs("GuidanceByTabActivity:"+result);
					}
				} , 0);
		HttpFactory.getDialogInstance(this).execRequestShowProgress(httpSender);
	}
	
	/**
	 * False for an unreadable archive, missing or empty signatures, a different package name, or a
	 * lookup failure. Signatures are compared as sets, so their order does not matter.
	 */
	private boolean isSignedLikeThisApp(String archivePath) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(archivePath, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null
					&& new HashSet<android.content.pm.Signature>(Arrays.asList(installed.signatures))
							.equals(new HashSet<android.content.pm.Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	private void installApk(String absolutePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (Build.VERSION.SDK_INT >= 24) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Uri contentUri = FileProvider.getUriForFile(getApplicationContext(),
					"com.loudi.sgcp.provider", new File(absolutePath));
			intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
		} else {
			intent.setDataAndType(Uri.fromFile(new File(absolutePath)), "application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		startActivity(intent);
	}
	
	/**
	 * Only the out-of-service and temporarily-unavailable states produce a tip; location callbacks
	 * do nothing.
	 */
	GpsUtil.OnLocationChangeListener mLocationChangeListener = new GpsUtil.OnLocationChangeListener() {
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
            switch (status) {
                case LocationProvider.OUT_OF_SERVICE:
                    Utils.showTip("GPS状态为服务区外",true);
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                	Utils.showTip("GPS暂停服务",true);
                    break;
            }
		}
		
		@Override
		public void onLocationChanged(Location location) {
		}

		@Override
		public void getLastKnownLocation(Location location) {
		}
		
	};
	
	private void startGps() {
		// With GPS off it only shows a tip. Otherwise it registers once, when GpsUtil is not
		// already opened, and only prints registration errors.
		if (!GpsUtil.isGpsEnabled(this)) {
			Utils.showTip("无法定位,部分功能不能使用！请打开GPS", true);
		} else {
			if (!GpsUtil.getInstance().isOpened()) {
				if (mTimeInterval > 0) {
					try {
						GpsUtil.getInstance().register(this, mTimeInterval * 1000, 0L,
								mLocationChangeListener);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
