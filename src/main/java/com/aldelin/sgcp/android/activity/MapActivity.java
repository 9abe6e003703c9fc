/*
 * Shows a map centred on coordinates from the launching intent and lets the user pick a point by
 * tapping, then returns that point and its address. onCreate fills the address label from the
 * intent, creates the MapView and calls init, which sets up the marker and the tap listener. Each
 * tap replaces the marker, updates mLat and mLon, and starts an asynchronous reverse geocode whose
 * callback rewrites the label. Confirm sends mLat, mLon and the label text back with RESULT_OK.
 */
package com.aldelin.sgcp.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.RegeocodeRoad;
import com.amap.api.services.geocoder.StreetNumber;
import com.aldelin.sgcp.R;

import java.util.List;

public class MapActivity extends Activity implements View.OnClickListener {

	private MapView mMapView = null;
	private TextView mAddressText;
	private TextView mConfirmText;
	/**
	 * The currently chosen point, kept as strings: first the "lat" and "lon" extras, then each
	 * tapped position.
	 */
	private String mLat;
	private String mLon;
	private AMap mAMap;
	private MarkerOptions mMarkerOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_view);
		
		mAddressText = (TextView)findViewById(R.id.tv_address);
		mAddressText.setText(getIntent().getStringExtra("address"));
		
		findViewById(R.id.tv_confirm).setOnClickListener(this);
		findViewById(R.id.back_imgbtn).setOnClickListener(this);
		
		//获取地图控件引用
		mMapView = (MapView) findViewById(R.id.map);
		//在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，创建地图
		mMapView.onCreate(savedInstanceState);
		init();
	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// The null check makes setup run once, so the marker and the tap listener are not added
		// twice.
		if (mAMap == null) {
			mAMap = mMapView.getMap();
			setUpMap();
		}
	}
	
	private void setUpMap() {
		mAMap.showIndoorMap(true);
		
		mLat = getIntent().getStringExtra("lat");
		mLon = getIntent().getStringExtra("lon");
		
		// The extras are parsed as decimal strings, and the point is used for both the first
		// marker and the camera target.
		LatLng latLng = new LatLng(Double.valueOf(mLat), Double.valueOf(mLon));
		mMarkerOptions =  new MarkerOptions();
		mMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location));
		mMarkerOptions.position(latLng);  
		mAMap.addMarker(mMarkerOptions);
		
		//设置Marker位置
		mAMap.showIndoorMap(true);
		mAMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
		mAMap.moveCamera(CameraUpdateFactory.zoomTo(18));
		
		//设置点击地图时位置偏移
		mAMap.setOnMapClickListener(new AMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng l) {
				// clear() removes every marker, including the initial one, so only the tapped
				// point stays marked.
				mAMap.clear();
				mLat = String.valueOf(l.latitude);
				mLon = String.valueOf(l.longitude);
				
				MarkerOptions markerOptions =  new MarkerOptions();
				markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location));
				markerOptions.position(l);  
				mAMap.addMarker(markerOptions);
				mAMap.moveCamera(CameraUpdateFactory.changeLatLng(l));
				//根据位置搜索地址
				regeocodeSearch(l.latitude, l.longitude, 3000);
			}
		});
	}

	/**
	 * 获取当前所在地址信息
	 */
	private void regeocodeSearch(double mLat, double mLon, float radius) {
		//逆地址编码查询条件：逆地址编码查询的查询点。
		LatLonPoint mLatLonPoint = new LatLonPoint(mLat, mLon);
		// A new GeocodeSearch is made for each tap; with rapid taps, whichever result arrives last
		// sets the label.
		GeocodeSearch mGeocodeSearch = new GeocodeSearch(this);
		//逆地理编码查询回调
		mGeocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {

			@Override
			public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
				//解析result获取地址描述信息
				if (result == null || result.getRegeocodeAddress() == null) {
					// With no result, the label keeps its previous text.
					return;
				}
				RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
				StringBuffer mStringBuffer = new StringBuffer();
				String mProvince = regeocodeAddress.getProvince();
				String mStringCity = regeocodeAddress.getCity();
				String mStringCounty = regeocodeAddress.getDistrict();
				String mStringTown = regeocodeAddress.getTownship();
				String mStringVillage=null,mStringDoor=null;
				List <RegeocodeRoad> mStringRoadList = regeocodeAddress.getRoads();
				if(mStringRoadList!=null&&mStringRoadList.size()>0){
					RegeocodeRoad r=mStringRoadList.get(0);
					if(r!=null){
						mStringVillage=r.getName();
					}
				}
				StreetNumber mStringDoorD=regeocodeAddress.getStreetNumber();
				if(mStringDoorD!=null){
					mStringDoor=mStringDoorD.getNumber();
				}
				String mStringBuild = regeocodeAddress.getBuilding();
				String mStringCityCode = "";
				if(mProvince!=null){
					mStringBuffer.append(mProvince);
					mStringCityCode+=mProvince;
				}
				// The city is skipped when it equals the province, e.g. province X and city X give
				// X, not XX.
				if(mStringCity!=null&&!mStringCity.equals(mProvince)){
					mStringBuffer.append(mStringCity);
					mStringCityCode+=mStringCity;
				}
				if(mStringCounty!=null){
					mStringBuffer.append(mStringCounty);
				}
				if(mStringTown!=null){
					mStringBuffer.append(mStringTown);
				}
				if(mStringVillage!=null){
					mStringBuffer.append(mStringVillage);
				}
				if(mStringDoor!=null){
					mStringBuffer.append(mStringDoor);
				}
				// The building is a fallback used only when neither the first road nor a street
				// number was found, and it is dropped when it repeats the district.
				if(mStringVillage==null&&mStringDoor==null){
					if(mStringBuild!=null&&!mStringBuild.equals(mStringCounty)){
						mStringBuffer.append(mStringBuild+"附近");
					}
				}
				mAddressText.setText(mStringBuffer.toString());
			}

			@Override
			public void onGeocodeSearched(GeocodeResult result, int rCode) {
			}
		});
		//通过RegeocodeQuery设置查询条件
		RegeocodeQuery latlonquery = new RegeocodeQuery(mLatLonPoint,radius,GeocodeSearch.AMAP);
		mGeocodeSearch.getFromLocationAsyn(latlonquery);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		// Each lifecycle override calls super first, then passes the same callback to the MapView
		// so the map follows the activity's state.
		super.onDestroy();
		mMapView.onDestroy();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Back finishes without setResult, so the caller receives RESULT_CANCELED and no data.
		case R.id.back_imgbtn:
			finish();
			break;

		// Without a tap, the coordinates and the address both come from the intent; after a tap
		// whose lookup has not returned, the coordinates are new but the label still shows the
		// previous address.
		case R.id.tv_confirm:
			Intent intent = new Intent();
			intent.putExtra("latitude", mLat);
			intent.putExtra("longitude", mLon);
			intent.putExtra("address", mAddressText.getText().toString());
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}
}
