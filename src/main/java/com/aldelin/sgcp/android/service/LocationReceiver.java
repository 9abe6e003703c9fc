/*
 * Handles a "location_service" broadcast by trying to refresh the device coordinates and then
 * posting the stored coordinates to the server. Fresh coordinates come from the platform's last
 * known GPS fix. When that is absent, they come from a Baidu LocationClient whose listener writes
 * into the "location_info" preferences through putLocation. uploadLocation only reads those
 * preferences, so it sends whatever pair was saved before it ran. Fixes that arrive later, from
 * the Baidu client or the delayed retry, are sent on a later broadcast. A server reply that parses
 * into an object is reported through the handler as a toast.
 */
package com.aldelin.sgcp.android.service;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.gps.PositioningTrajectory;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;

import java.util.ArrayList;
import java.util.List;

public class LocationReceiver extends BroadcastReceiver {

	private static final String TAG = LocationReceiver.class.getSimpleName();
	private LocationClient mLocClient;
	private MyLocationListenner mLocationListenner;
	private SharedPreferences preferences;
	private LocationManager locationManager;
	/**
	 * Set at the start of each onReceive, before any other method runs; every preference, system
	 * service, intent and HTTP call here uses it.
	 */
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		// Any other action is ignored. Lookup runs before upload, but only the synchronous
		// last-known-fix path can save a new pair in time for this same upload.
		if (intent.getAction().equals("location_service")) {
			Log.e("TAG", "保存坐标信息");
			getLocationInfo();
			uploadLocation();
		}
	}

	private void uploadLocation() {
		final List<BasicNameValuePair> mParams = new ArrayList<BasicNameValuePair>();

		preferences = context.getSharedPreferences(
				"location_info", Context.MODE_PRIVATE);

		String longitude = preferences.getString("longitude", "");
		String latitude = preferences.getString("latitude", "");
		Log.e("TAG", "上传坐标信息 latitude =" + latitude + " longitude =" + longitude);
		// The upload goes ahead when either coordinate is non-empty. Nothing is sent only when
		// both keys are missing or empty, as before the first fix is ever saved.
		if (!TextUtils.isEmpty(latitude) || !TextUtils.isEmpty(longitude)) {
			Log.e(TAG, longitude + ":" + latitude);
			mParams.add(new BasicNameValuePair("positioningTrajectory.centerLon",
					longitude));
			mParams.add(new BasicNameValuePair("positioningTrajectory.centerLat",
					latitude));
			mParams.add(new BasicNameValuePair("positioningTrajectory.locateDate",
					Utils.getCurrentTime()));
			if (CommonVariable.currentUser != null) {
				mParams.add(new BasicNameValuePair("userName",
						CommonVariable.currentUser.getUserName()));
			}
			mParams.add(new BasicNameValuePair("positioningTrajectory.deviceNumber",
					android.os.Build.BRAND + " "
							+ android.os.Build.MODEL));
			mParams.add(new BasicNameValuePair("positioningTrajectory.gisType", "2D"));
			// The HTTP call blocks, so it runs on a new thread; the handler carries the outcome
			// back to the thread that created it so the toast can be shown.
			new Thread(new Runnable() {

				@Override
				public void run() {
					HttpSender httpSender = new HttpSender(context,
							HttpFactory.getInstance().getHttpClient(),
							context.getString(R.string.action_upload_gps_location),
							mParams, null, false, false, null, 0);
					final String resultListOfData = httpSender.access();

					try {
						Gson gson = new GsonBuilder().setDateFormat(
								"yyyy-MM-dd HH:mm:ss").create();
						PositioningTrajectory positioningTrajectory = gson
								.fromJson(resultListOfData,
										PositioningTrajectory.class);
						// Gson yields null for an empty or null reply, so only a reply that parses
						// into an object counts as success; malformed JSON lands in the catch and
						// shows nothing.
						if (positioningTrajectory != null) {
							Log.e(TAG, positioningTrajectory.getOrgName());
							Message msg = handler.obtainMessage();
							msg.what = TAG_SUCCESS;
							handler.sendMessage(msg);
						}
					} catch (JsonSyntaxException e) {

						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Message code that is only compared between the upload thread and the handler below.
	 */
	protected static final int TAG_SUCCESS = -1234;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == TAG_SUCCESS) {
				Toast.makeText(context, "定位成功，已成功发送定位信息", Toast.LENGTH_SHORT).show();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Receives Baidu fixes and saves them under the same preference keys as the GPS path, so the
	 * next upload picks them up.
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			putLocation(location.getLongitude() + "", location.getLatitude()
					+ "");
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	LocationListener locationListener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

			Log.e(TAG, provider);
		}

		@Override
		public void onProviderEnabled(String provider) {
			Log.e(TAG, provider);
		}

		@Override
		public void onProviderDisabled(String provider) {
			Log.e(TAG, provider);
		}

		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				putLocation(location);
			}
		}
	};

	private void getLocationInfo() {
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// 判断是否开启了GPS定位
		if (locationManager
				.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			getLocation();
		} else {
			// With GPS off, the user is told and sent to the location settings screen. After 10000
			// ms (10 s) the lookup is retried, by which time GPS may be on; getLocation still
			// falls back to Baidu if no cached fix exists.
			Utils.showTip("GPS定位未开启，请在设置里开启GPS功能！", true);
			toggleGPS();
			Handler handler = new Handler() {};
			handler.postDelayed(new Runnable() {
				public void run() {
					getLocation();
				}
				}, 10000);

		}

	}
	
	private void toggleGPS() {
		Intent gpsIntent = new Intent();
		// NEW_TASK is needed because the receiver's context is not an activity.
		gpsIntent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
		gpsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(gpsIntent);
		} catch (ActivityNotFoundException ex) {
			// The location settings activity may not exist; ignore
		} 
	}

	private void getLocation() {
		Location location = locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// A cached GPS fix is saved at once; otherwise the Baidu client is started and saves
		// asynchronously through MyLocationListenner.
		if (location != null) {
			putLocation(location);
		} else {
			startBaiduLocationManger();
		}
	}

	public void putLocation(Location location) {
		preferences = context.getSharedPreferences(
				"location_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Doubles are stored as strings by concatenation, e.g. 116.4 becomes "116.4", matching the
		// string keys uploadLocation reads. commit writes synchronously, so the pair is in place
		// before uploadLocation reads it in the same onReceive.
		editor.putString("longitude", location.getLongitude() + "");
		editor.putString("latitude", location.getLatitude() + "");
		editor.commit();
	}

	public void putLocation(String longitude, String latitude) {
		preferences = context.getSharedPreferences(
				"location_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("longitude", longitude);
		editor.putString("latitude", latitude);
		editor.commit();
	}
	
	private void startBaiduLocationManger() {
		// Start baidu locationClient
		if (null == mLocClient) {
			mLocClient = new LocationClient(context);
		}

		if (null == mLocationListenner) {
			mLocationListenner = new MyLocationListenner();
		}
		// Stopping first lets a client kept from an earlier call restart with the freshly built
		// options.
		mLocClient.stop();
		mLocClient.registerLocationListener(mLocationListenner);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("gcj02");
		// A 60000 ms scan span asks the client to repeat fixes every minute until it is stopped,
		// each one overwriting the saved pair; coordinates are requested in the gcj02 system.
		option.setScanSpan(60000);// 1分钟
		option.setProdName("xcma");
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

}
