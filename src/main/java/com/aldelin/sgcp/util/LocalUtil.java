/*
 * Wraps an AMap location client. startLocation builds a fresh client with preset options and
 * begins continuous updates; each update reaches locationListener, which forwards it to the one
 * registered OnItemClickListener. A fix with error code 0 updates the shared static coordinates,
 * while any other result gives the listener zero coordinates and a failure cause. stopLocation
 * stops the updates and releases the client.
 */
package com.aldelin.sgcp.util;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class LocalUtil {

	private Context mContext;
	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption = null;
	private boolean isRefreshAnim = false;
	/**
	 * These are static, so every instance writes the same fields; they change only on a successful
	 * fix and keep their previous value, 0.0 at first, after a failure.
	 */
	public static double longitude;
	public static double latitude;
	/**
	 * Only one listener is held, and while it is null, results are dropped.
	 */
	private LocalUtil.OnItemClickListener mOnItemClickListener = null;

	public LocalUtil(Context mContext) {
		super();
		this.mContext = mContext;
	}

	public void startLocation() {
		// Tearing down any earlier client first keeps repeated calls from leaving an old client
		// still reporting.
		stopLocation();
		locationClient = new AMapLocationClient(mContext);
		locationOption = getDefaultOption();
		locationClient.setLocationOption(locationOption);
		locationClient.setLocationListener(locationListener);
		locationClient.setLocationOption(locationOption);
		// 启动定位
		locationClient.startLocation();
	}

	// 停止并销毁定位
	public void stopLocation() {
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
			locationClient = null;
		}
	}

	/**
	 * 默认的定位参数
	 */
	private AMapLocationClientOption getDefaultOption() {
		AMapLocationClientOption mOption = new AMapLocationClientOption();
		mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);// 可选，设置定位模式为高精度模式
		mOption.setGpsFirst(true);// 可选，设置gps优先，只在高精度模式下有效
		mOption.setHttpTimeOut(30000);// 可选，设置网络请求超时时间
		// Continuous mode with an interval of 30000 keeps callbacks coming until stopLocation.
		mOption.setInterval(30000);// 可选，设置定位间隔
		mOption.setNeedAddress(true);// 可选，设置是否返回逆地理地址信息
		mOption.setOnceLocation(false);// 可选，设置是否单次定位
		mOption.setOnceLocationLatest(false);// 可选，设置是否等待wifi刷新
		// This is a static call, so it is not tied to mOption.
		AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);// 可选
																				// ，设置网络请求的协议
		mOption.setSensorEnable(true);// 可选，设置是否使用传感器
		mOption.setWifiScan(true); // 可选，设置是否开启wifi扫描
		mOption.setLocationCacheEnable(true); // 可选，设置是否使用缓存定位
		return mOption;
	}

	AMapLocationListener locationListener = new AMapLocationListener() {

		@Override
		public void onLocationChanged(AMapLocation location) {
			StringBuilder sb = new StringBuilder();
			if (location != null) {
				if (location.getErrorCode() == 0) {
					longitude = location.getLongitude();
					latitude = location.getLatitude();
					String address = location.getAddress();
					locationSuccess(longitude, latitude, location, address);

				} else {
					sb.append("定位失败" + "\n");
					sb.append("错误码:" + location.getErrorCode() + "\n");
					sb.append("错误信息:" + location.getErrorInfo() + "\n");
					sb.append("错误描述:" + location.getLocationDetail() + "\n");
					LocationFarile("获取失败", location);
				}
			} else {
				// Reached with a null location, so the listener's location argument can be null on
				// failure.
				LocationFarile("获取失败", location);
			}

		}
	};

	// 定位失败
	private void LocationFarile(String address, AMapLocation location) {
		if (mOnItemClickListener != null) {
			// On failure the cause carries the message and the address is empty; on success the
			// cause is empty, so an empty cause means a fix.
			mOnItemClickListener.onItemClick(0f, 0f, location, address, "");
		}
	}

	// 定位成功
	public void locationSuccess(double longitude2, double latitude2,
			AMapLocation location, String address) {
		if (mOnItemClickListener != null) {
			mOnItemClickListener.onItemClick(longitude2, latitude2, location,
					"", address);
		}

	}

	public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
		this.mOnItemClickListener = mOnItemClickListener;
	}

	/**
	 * Longitude comes before latitude in both callbacks.
	 */
	public interface OnItemClickListener {
		public void onItemClick(double location_long, double location_lat,
				AMapLocation location, String cause, String address);
	}

}
