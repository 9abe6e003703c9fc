/*
 * Runs as a started service with two independent location paths. From creation, LocalUtil reports
 * fixes, and each successful one is copied into CommonVariable. A GetDataTask then uploads that
 * fix after conversion to GPS84, queries whether a call is pending for the logged-in user, and
 * posts "true" on EventBus if so. Only a start with action "LOCATION_SERVICE" schedules
 * LocationTask, which every 10 seconds appends the GpsUtil fix to an in-memory footprint list and
 * rewrites the whole list into the "location_list" preferences. onDestroy stops both the executor
 * and LocalUtil.
 */
package com.aldelin.sgcp.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.beans.Footprint;
import com.aldelin.sgcp.android.util.GpsUtil;
import com.aldelin.sgcp.android.util.PositionUtil;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.LocalUtil;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class LocationService extends Service {
    private static final String TAG = LocationService.class.getSimpleName();
    private ScheduledExecutorService executors;
    private Runnable locationTask;
    /**
     * Holds every footprint since the service was created and is only touched on the single
     * executor thread; each save writes the full list, not just the newest entry.
     */
    private List<Footprint> mList = new ArrayList<>();
    private ScheduledFuture future;
    private SharedPreferences preferences;
    /**
     * Raw reply of the call query, written in doInBackground and read in onPostExecute.
     */
    private String mIsVideo;
    private LocalUtil localUtil;

    @Override
    public void onCreate() {
        super.onCreate();
        executors = Executors.newSingleThreadScheduledExecutor();
        localUtil = new LocalUtil(this);
        localUtil.startLocation();
        localUtil.setOnItemClickListener(new LocalUtil.OnItemClickListener() {
            @Override
            public void onItemClick(double longitude, double latitude, AMapLocation aMapLocation, String province, String address) {
                // 定位失败时LocalUtil报0,0，不记录也不上传
                if (aMapLocation == null || aMapLocation.getErrorCode() != 0) {
                    return;
                }
                // The task reads these static fields on its background thread instead of receiving
                // the coordinates as parameters.
                CommonVariable.longitude = longitude;
                CommonVariable.latitude = latitude;
                CommonVariable.address = address;
                new GetDataTask().execute();
            }

        });
    }

    public class GetDataTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
            // Converts the gcj02 coordinates from CommonVariable; the result is read as latitude
            // at index 0 and longitude at index 1, the same order as the arguments.
            double[] location = PositionUtil.gcj02_To_Gps84(CommonVariable.latitude, CommonVariable.longitude);
            String latitude = String.format("%s", location[0]);
            String longitude = String.format("%s", location[1]);
            BasicNameValuePair paramLongitude = new BasicNameValuePair("locationTrack.lon", longitude);
            BasicNameValuePair paramLatitude = new BasicNameValuePair("locationTrack.lat", latitude);
            paramList.add(paramLongitude);
            paramList.add(paramLatitude);
            HttpSender sender = new HttpSender(getApplication(), HttpFactory.getInstance().getHttpClient(),
                    getApplication().getString(R.string.action_upload_location), paramList, null,
                    false, false, null, 0);
            // The upload reply is only logged; it has no effect on the task's result.
            final String resultRequest = sender.access();
            Log.d("test", "上传坐标结果：" + resultRequest);

            List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
            // Without a logged-in user there is nobody to check a call for, so the query is skipped.
            if (CommonVariable.currentUser == null) {
                return false;
            }
            BasicNameValuePair paramUser = new BasicNameValuePair("userName", CommonVariable.currentUser.getUserName());
            param.add(paramUser);
            HttpSender httpSender = new HttpSender(getApplication(), HttpFactory.getInstance().getHttpClient(),
                    "/switchboard/switchboardManage/findCallingByUserName.json", param, null,
                    false, false, null, 0);
            mIsVideo = httpSender.access();
            // True only when the call query itself raised no error; onPostExecute then compares
            // the reply text.
            return !httpSender.isErrorCaught();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                // Only the exact string "true" is posted to EventBus subscribers, on the main
                // thread; any other reply, including "false", posts nothing.
                if (mIsVideo.equals("true")) {
                    EventBus.getDefault().post(mIsVideo);
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    class LocationTask implements Runnable {
        @Override
        public void run() {
            // 1 获取位置信息
            Location location = GpsUtil.getInstance().getLocation();
            // Ticks without a fix add nothing and skip the save.
            if (location != null) {
                //2 获取格式化时间
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String time = df.format(new Date(System.currentTimeMillis()));
                //3 封装 足迹数据
                Footprint footprint = new Footprint(location.getLongitude() + "", location.getLatitude() + "", time);
                mList.add(footprint);
                //4 保存足迹集合
                setDataList("locationList", mList);
            }
        }
    }

    private void startLocation() {
        if (null == locationTask) {
            locationTask = new LocationTask();
        }
        Log.d(TAG, "LocationService开始定位");
        // Repeated starts with the action do not stack schedules: an unfinished future means the
        // task is already scheduled.
        if (future != null && !future.isDone()) {
            return;
        }
        // An initial delay of 0 runs the first tick at once, then once every 10 seconds.
        future = executors.scheduleAtFixedRate(locationTask, 0, 10, TimeUnit.SECONDS);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 日常巡查以action LOCATION_SERVICE启动本服务：巡查期间记录足迹
        if (intent != null && "LOCATION_SERVICE".equals(intent.getAction())) {
            startLocation();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow cancels the periodic task and interrupts a running tick; stopping LocalUtil
        // ends the fixes that start upload tasks.
        executors.shutdownNow();
        localUtil.stopLocation();
    }

    public <T> void setDataList(String fileName, List<T> dataList) {

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = df.format(new Date(System.currentTimeMillis()));

        // A null or empty list returns before touching preferences, leaving the last saved list
        // and endtime in place.
        if (null == dataList || dataList.size() <= 0) {
            return;
        }
        Gson gson = new Gson();
        //转换成json数据，再保存
        String strJson = gson.toJson(dataList);
        preferences = getSharedPreferences("location_list", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // clear() drops every key in "location_list" first, so after commit the file holds only
        // this list under fileName and the endtime of this save.
        editor.clear();
        editor.putString(fileName, strJson);
        editor.putString("endtime", time);
        editor.commit();

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
