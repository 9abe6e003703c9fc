/*
 * Main tabbed home screen: it fills the content frame with NewHomeTabFragment, wires the custom
 * action bar to the drawer and settings, and asks the server for a newer APK, installing it once
 * downloaded. Back asks for confirmation before exiting. openGps asks the server whether location
 * reporting is allowed and how often, then arms a repeating wake-up alarm broadcasting
 * "location_service" and starts a one-shot Baidu location fix. A self-rescheduling handler re-arms
 * that alarm depending on whether the app is in front and the screen is on, a state kept by a
 * screen broadcast receiver. onDestroy cancels the alarm, clears stored location data and stops
 * the handler and client.
 */
package com.aldelin.sgcp.android.activity;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.FileProvider;

import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.GlobalApplication;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.android.newfragment.NewHomeTabFragment;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GuidanceByTabActivity extends GridActivity implements View.OnClickListener {

    /**
     * Request code whose result needs a location fix; without mBDLocation the result is refused
     * with a tip.
     */
    public static final int REQUEST_CODE_CAMERA_WITH_DATA = 501;
    private View mActionView;
    HttpSender mHttpSender;
    private int intoCount = 0;
    private long mExitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static reference to the live instance, cleared again in onDestroy.
        instance = this;
        intoCount++;

        // Must be assigned before setTitle, which reads the title view out of this bar.
        mActionView = setActionBarLayout(R.layout.activity_guidance_actionbar);

        mActionView.findViewById(R.id.guidance_icon).setOnClickListener(this);
        mActionView.findViewById(R.id.guidance_set).setOnClickListener(this);
        setTitle(getResources().getString(R.string.home));
        setHomePage();
        checkForUpdate();

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered here and unregistered in onDestroy; the receiver keeps isScreenOn current for
        // the GPS handler.
        registerReceiver(mScreenReceiver, filter);
    }

    /**
     * Returns null when there is no action bar; otherwise the inflated view becomes the bar's
     * custom view filling its width and height.
     */
    private View setActionBarLayout(int layoutId) {
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setTitle("");
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater l = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = l.inflate(layoutId, null);
            ActionBar.LayoutParams p = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(view, p);
            return view;
        }
        return null;
    }

    /**
     * Overload taking a String that writes into the custom bar's title view; it needs mActionView
     * already set.
     */
    public void setTitle(String title) {
        TextView guidanceTitle = (TextView) mActionView.findViewById(R.id.guidance_title);
        guidanceTitle.setText(title);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not only on creation.
        Utils.requestMsgInfo(this);
    }

    @Override
    protected void onDestroy() {
        // am is only assigned once openGps receives an allow answer, hence the null check.
        if (null != am) {
            am.cancel(pi);
        }
        // Wipes the stored coordinates and allow flag written by openGps so a later session starts
        // without them.
        SharedPreferences sPreferences = getSharedPreferences("location_info", Context.MODE_PRIVATE);
        sPreferences.edit().clear().commit();
        super.onDestroy();
        unregisterReceiver(mScreenReceiver);
        // Drops the pending tick so the handler loop stops rescheduling itself once the activity
        // is gone.
        mGPSHandle.removeMessages(MSG_GPS);
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        instance = null;
    }

    /**
     * 用NewHomeTabFragment替换主页内容
     */
    public void setHomePage() {
        // Uses replace rather than add, so calling this again swaps in a fresh NewHomeTabFragment
        // instead of stacking one.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new NewHomeTabFragment())
                .commit();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.guidance_icon:
            if (mContentLayout.isDrawerOpen(Gravity.LEFT)) {
                mContentLayout.closeDrawer(Gravity.LEFT);
            } else {
                mContentLayout.openDrawer(Gravity.LEFT);
            }
            break;
        case R.id.guidance_set:
            Intent intent = new Intent(this, SettingActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            break;
        case R.id.guidance_title:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes Back by asking for confirmation; the positive button finishes both this screen
        // and any LoginActivity still open beneath it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            final BaseDialog.Builder mDialog = new BaseDialog.Builder(this);
            mDialog.setTitle(getString(R.string.system_tip))
                    .setMessage(getString(R.string.exit_tip))
                    .addPositiveButton(new BaseDialog.Builder.OnDialogButtonClickListener() {
                        @Override
                        public boolean onDialogButtonClick(View view) {
                            GuidanceByTabActivity.this.finish();
                            if (LoginActivity.instance != null) {
                                LoginActivity.instance.finish();
                            }
                            return true;
                        }
                    })
                    .addNegativeButton(new BaseDialog.Builder.OnDialogButtonClickListener() {
                        @Override
                        public boolean onDialogButtonClick(View view) {
                            mDialog.dismiss();
                            return false;
                        }
                    })
                    .show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // A result for request code 123 closes this screen and LoginActivity, the same exit as
        // confirming Back.
        case 123:
            finish();
            if (LoginActivity.instance != null) {
                LoginActivity.instance.finish();
            }
            break;
        case REQUEST_CODE_CAMERA_WITH_DATA:// 开始扫描二维码
            HashMap<String, String> params = new HashMap<String, String>();
            if (mBDLocation != null) {
                params.put("signIn.centerLon", mBDLocation.getLongitude() + "");
                params.put("signIn.centerLat", mBDLocation.getLatitude() + "");
            } else {
                Utils.showTip("定位失败，请稍候再试", true);
                return;
            }
            break;
        }
    }

    /**
     * durationTime counts milliseconds spent in the background or with the screen off; isSleep
     * records which alarm mode was last set.
     */
    private int durationTime = 0;
    private boolean isSleep = false;
    private AlarmManager am;
    private PendingIntent pi;
    public static GuidanceByTabActivity instance = null;
    public static final int MSG_GPS = 3421;
    /**
     * Each MSG_GPS tick schedules the next one after CommonVariable.delayTime, so once started the
     * loop runs until onDestroy removes the message.
     */
    private Handler mGPSHandle = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_GPS:
                // Example with delayTime 30000: the first background tick gives 30000, not above
                // the limit; the second gives 60000, which switches to sleep. A later tick with
                // the app in front resets the count and, with isSleep set, wakes again.
                if (isTopActivity() && isScreenOn) {
                    durationTime = 0;
                } else {
                    durationTime += CommonVariable.delayTime;
                }
                if (!isSleep && durationTime > CommonVariable.delayTime) {
                    isSleep = true;
                    am.cancel(pi);
                    // Both branches cancel and re-arm the same repeating alarm starting now with
                    // the current interval, so a changed delayTime takes effect.
                    am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                            CommonVariable.delayTime, pi);
                } else if (isSleep) {
                    isSleep = false;
                    am.cancel(pi);
                    am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                            CommonVariable.delayTime, pi);
                }
                mGPSHandle.sendEmptyMessageDelayed(MSG_GPS, CommonVariable.delayTime);
                break;

            default:
                break;
            }
        };
    };

    /**
     * Asks the server whether location reporting is allowed; the answer is a flat JSON object of
     * strings read into a map.
     */
    private void openGps() {
        HttpSender httpSender = new HttpSender(this,
                HttpFactory.getInstance().getHttpClient(), getString(R.string.action_is_gps_location),
                null, false, null, false, false,
                new HttpCallback() {

                    @Override
                    public void onReceive(String response, int... ids) {
                        if (TextUtils.isEmpty(response)) {
                            return;
                        }
                        Gson gson = new GsonBuilder().create();

                        // timeInterval arrives in whole seconds; "30" becomes a delayTime of 30000
                        // ms, used both as alarm period and handler delay.
                        Map<String, String> result = gson.fromJson(response,
                                new TypeToken<Map<String, String>>() {
                                }.getType());
                        /** 设置额定时间 */
                        CommonVariable.delayTime = Long.parseLong(result.get("timeInterval")) * 1000;
                        // 重置数据
                        SharedPreferences sPreferences = getSharedPreferences("location_info",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = sPreferences.edit();
                        // Stored coordinates are blanked and the server's allow value saved as
                        // given, for readers of the location_info preferences.
                        edit.putString("longitude", "");
                        edit.putString("latitude", "");
                        edit.putString("allow", result.get("allow"));
                        edit.commit();

                        // Boolean.parseBoolean accepts only "true", in any letter case; a missing
                        // or other value leaves the alarm and location client untouched.
                        if (Boolean.parseBoolean(result.get("allow"))) {
                            // With FLAG_UPDATE_CURRENT, an existing matching broadcast
                            // PendingIntent is reused with updated extras rather than a second one
                            // being made; cancel calls use this same pi.
                            pi = PendingIntent.getBroadcast(GuidanceByTabActivity.this, 0,
                                    new Intent().setAction("location_service"),
                                    PendingIntent.FLAG_UPDATE_CURRENT);
                            am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                            am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                                    CommonVariable.delayTime, pi);

                            Log.e("test", "闹钟服务起来了");

                            Utils.showTip(getString(R.string.location_success), false);
                            // 开启百度定位
                            startLoaction();
                        }
                    }

                    @Override
                    public void onFail(String error, int... ids) {
                        Utils.showTip(getString(R.string.location_fail), false);
                    }
                }, 0);
        HttpFactory.getInstance().execRequest(httpSender);
    }

    /**
     * 检查是否需要升级
     */
    private void checkForUpdate() {
        // The server is told versionType and answers with url and version when an update exists.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("versionType", CommonVariable.versionType));
        HttpSender httpSender = new HttpSender(this,
                HttpFactory.getInstance().getHttpClient(),
                getString(R.string.action_update_app), params, null, false, true,
                new HttpCallback() {

                    @Override
                    public void onReceive(String response, int... ids) {
                        try {
                            // Empty replies or ones without "url" mean no update and are ignored
                            // before JSON parsing.
                            if (response == null || response.equals("") || response.indexOf("url") < 0) {
                                return;
                            }
                            JSONObject json = new JSONObject(response);
                            String url = json.getString("url");
                            boolean version = Utils.isReadyForUpdate((String) json.get("version"));
                            if (version) {
                                url = URLManager.getRealUrl(url);
                                // Backslashes in the resolved URL become forward slashes; the
                                // regex "\\\\" matches one literal backslash. The file name joins
                                // a fixed prefix, the server's version and .apk.
                                new DownloadTask(url.replaceAll("\\\\", "/"), "社管E通v" + json
                                        .getString("version") + ".apk") {
                                    @Override
                                    public void downloadFinished(String filePath) {
                                        installApk(filePath);
                                    }
                                }.showDialog(GuidanceByTabActivity.this).execute();
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is written to the app's error log instead of
                            // propagating.
                            GlobalApplication.getInstance().writeErrorLogs(GlobalApplication.getInstance().fomatCrashInfo(e));
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(String error, int... ids) {
                        GlobalApplication.getInstance().writeErrorLogs("GuidanceByTabActivity:" + error);

                    }
                }, 0);
        HttpFactory.getDialogInstance(this).execRequestShowProgress(httpSender);
    }

    private void installApk(String filePath) {
        Intent it = new Intent(Intent.ACTION_VIEW);
        // From API 24 a file URI cannot be handed to another app, so the APK goes through a
        // FileProvider content URI with a read grant; older releases use the plain file URI.
        if (Build.VERSION.SDK_INT >= 24) {
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), "com.loudi.sgcp.provider", new File(filePath));
            it.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            it.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(it);
    }

    // 开始定位
    private void startLoaction() {
        // The client is created lazily and cleared by the listener after a fix, so the first call
        // after a successful fix builds a new one.
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(this);
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);// 是否打开gps进行定位
            option.setCoorType("gcj02");// 返回的定位结果使用gcj02坐标系
            option.setScanSpan(2500);// 设置发起定位请求的间隔时间为2500ms
            option.setProdName("xcma");
            mLocationClient.setLocOption(option);
            mLocationClient.registerLocationListener(mLocationListener); // 注册监听函数
        }
        // Avoids starting a second time while an earlier request is still polling.
        if (!mLocationClient.isStarted()) {
            mLocationClient.start();
            mLocationClient.requestLocation();
        }
    }

    private LocationClient mLocationClient;
    private BDLocation mBDLocation;
    private BDLocationListener mLocationListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            int locType = location.getLocType();
            Log.i("test", "locType = " + locType + " Latitude = " + location.getLatitude()
                    + " Longitude = " + location.getLongitude());
            // Only GPS, network, cache and offline fixes count; other result types are ignored and
            // the client keeps polling every 2500 ms.
            if (locType == BDLocation.TypeGpsLocation || locType == BDLocation.TypeNetWorkLocation
                    || locType == BDLocation.TypeCacheLocation
                    || locType == BDLocation.TypeOffLineLocation) {
                Utils.showTip("定位成功", true);
                mBDLocation = location;
                // One good fix is enough: it is kept in mBDLocation and the client is torn down.
                mLocationClient.unRegisterLocationListener(mLocationListener);
                mLocationClient.stop();
                mLocationClient = null;
            }
        }
    };

    /**
     * 判断否当前的APP在最顶层
     *
     * @return true： 在前台 false：在后台
     */
    private boolean isTopActivity() {

        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Asks for just the topmost task and compares its package with this app's.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        ComponentName topActivity = runningTaskInfos.get(0).topActivity;
        String currentPackageName = topActivity.getPackageName();
        return TextUtils.equals(currentPackageName, getPackageName());
    }

    /**
     * Assumed on until the receiver reports ACTION_SCREEN_OFF.
     */
    private boolean isScreenOn = true;

    private final BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                isScreenOn = false;
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                isScreenOn = true;
            }
        }
    };

    /**
     * 没有网络连接或不允许后台数据时返回true
     */
    private boolean validNetwork() {
        ConnectivityManager cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return cManager.getActiveNetworkInfo() == null || !cManager.getBackgroundDataSetting();
    }
}
