/*
 * One process-wide GPS helper holds the LocationManager, a single current listener and the latest
 * fix. register first seeds the fix from the system's last known GPS location. It then requests
 * updates into the private mGpsListener, which stores each fix and forwards it to the listener.
 * unregister removes those updates and drops the listener. Static helpers check whether the GPS
 * provider is on and open location settings when it is off.
 */
package com.aldelin.sgcp.android.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

/**
 * GPS定位：注册后保存最新的位置（getLocation），并转给注册的监听者
 */
public class GpsUtil {
    private static GpsUtil instance;
    private LocationManager mLocationManager;
    private OnLocationChangeListener mListener;
    /**
     * volatile because location callbacks write it while getLocation may read it from another
     * thread. unregister does not clear it, so the last fix is still returned afterwards.
     */
    private volatile Location mLocation;
    /**
     * Becomes true only after a successful register and false again in unregister.
     */
    private boolean isOpened = false;

    public interface OnLocationChangeListener {
        /** 注册时系统已有的最后位置 */
        void getLastKnownLocation(Location location);

        void onLocationChanged(Location location);

        void onStatusChanged(String provider, int status, Bundle extras);
    }

    private GpsUtil() {
    }

    /**
     * synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized GpsUtil getInstance() {
        if (instance == null) {
            instance = new GpsUtil();
        }
        return instance;
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * GPS未开启时打开系统的位置设置
     */
    public static void openGpsSettingsIfNeed(Activity activity) {
        if (!isGpsEnabled(activity)) {
            try {
                activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            } catch (ActivityNotFoundException e) {
                // 没有位置设置界面
            }
        }
    }

    public boolean isOpened() {
        return isOpened;
    }

    /**
     * 开始接收GPS位置，须在有Looper的线程（主线程）调用；未授予定位权限时抛出SecurityException
     *
     * @param minTime     最短间隔（毫秒）
     * @param minDistance 最短距离（米）
     * @return GPS未开启时false
     */
    public boolean register(Context context, long minTime, long minDistance, OnLocationChangeListener listener) {
        if (!isGpsEnabled(context)) {
            return false;
        }
        mLocationManager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
        // A second register replaces the earlier listener. Because requestLocationUpdates is
        // passed the same mGpsListener, the existing request is updated rather than duplicated.
        mListener = listener;
        Location last = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last != null) {
            mLocation = last;
            if (listener != null) {
                listener.getLastKnownLocation(last);
            }
        }
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance,
                mGpsListener);
        isOpened = true;
        return true;
    }

    /**
     * Also works without a prior register; in that case it only clears the listener and the flag.
     */
    public void unregister() {
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mGpsListener);
            mLocationManager = null;
        }
        mListener = null;
        isOpened = false;
    }

    /** 最新的GPS位置，还没有时为null */
    public Location getLocation() {
        return mLocation;
    }

    private final LocationListener mGpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mLocation = location;
            if (mListener != null) {
                mListener.onLocationChanged(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (mListener != null) {
                mListener.onStatusChanged(provider, status, extras);
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };
}
