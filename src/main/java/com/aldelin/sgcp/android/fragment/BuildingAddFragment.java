/*
 * Fragment form that adds, edits or shows one building record, depending on the Builddatas and
 * Action passed through newInstance. onCreate reads those arguments, and onCreateView looks up the
 * views and hands the layout to a ViewBehavioralController under the "Building" config. The
 * controller pulls starting values from makeDataSrc and calls back onFound for each view it sets
 * up, so editability follows the Action. Type and structure choices are fetched from the
 * dictionary endpoint, cached locally and picked in a dialog, and coordinates come from the
 * current location, the record or MapActivity. The host calls submitRequest, which builds and
 * checks the parameters, posts them, and finishes the activity on a non-empty reply.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.MapActivity;
import com.aldelin.sgcp.android.beans.Builddatas;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.bean.Organization;
import com.aldelin.sgcp.bean.PropertyDict;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.SPlConstant;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.database.DatabaseOperate;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;
import com.aldelin.sgcp.util.tvf.ViewBehavioralController;
import com.aldelin.sgcp.util.tvf.behavior.BehaviorOptional;
import com.aldelin.sgcp.util.tvf.core.ControllerCore;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.dialog.BaseDialog;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 楼宇新增页面
 */
public class BuildingAddFragment extends Fragment implements View.OnClickListener,
		ViewBehavioralController.OnViewFoundListener {
	/**
	 * Add, Edit or View, read from the arguments in onCreate; it picks the defaults, what onFound
	 * enables and which endpoint submitRequest calls.
	 */
	private Action mAction;
	private InputView mNameInputview;
	private InputView mTypeInputview;
	private InputView mStructureInputview;
	private InputView mAddressInputview;
	private ImageView mLocationImage;
	private ViewBehavioralController mFactory;
	private InputView mMobileInputview;
	private InputView mOwnerInputview;
	private TextView mLocationTv;
	private View mContentView;
	/**
	 * Boxed so that null means no coordinate is known; on Edit, makeDataSrc fills latitude from
	 * centerx and longitude from centery, and a map result overwrites both.
	 */
	private Double mLongitude, mLatitude;
	private String mAddress;
	private EditText mFloorEdt;
	private EditText mNumEdt;
	private TextView mLayoutStarTv;
	private TextView mLocationStarTv;
	private String mStructerId = "";
	private String mTypeId = "";
	private Builddatas mBuilddatas;
	private Switch mUploadLocationSwitch;
	private LinearLayout mHouseManagementLayout;
	private Button mHouseManagementBtn;
	/**
	 * An empty string means nothing was picked in the dialog this session, so submitRequest falls
	 * back to the id already on the record.
	 */
	private String mSelectedTypeId = "";
	private String mSelectedStructerId = "";
	/**
	 * Gets picks from option views that the controller manages, matched by view name string, and
	 * keeps the chosen id per field.
	 */
	private BehaviorOptional.OnOptionClickListener mOnOptionClick = new BehaviorOptional.OnOptionClickListener() {
		@Override
		public void onOptionClick(String viewName, int position, String id,
				String content) {
			if (viewName.equals("inputview_structure")) {
				mStructerId = id;
			}
			if (viewName.equals("inputview_type")) {
				mTypeId = id;
			}
		}
	};
	private TextView mBuildingLayoutTv;

	/**
	 * Both values are stored as Serializable; b can be null for Add, but Edit and View need it,
	 * because initView reads its coordinates.
	 */
	public static Fragment newInstance(Builddatas b, Action action) {
		BuildingAddFragment fragment = new BuildingAddFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("builddata", b);
		bundle.putSerializable("action", action);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before onCreateView, so initView and makeDataSrc already see mAction and
		// mBuilddatas.
		if (getArguments() != null) {
			mAction = (Action) getArguments().getSerializable("action");
			mBuilddatas = (Builddatas) getArguments()
					.getSerializable("builddata");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragment_building_add,
				container, false);
		// makeDataSrc, reached through the controller, writes to views that initView looks up, so
		// initView has to run before applyConfig.
		initView(mContentView);
		initListener();
		// The anonymous subclass gives the controller its data source, a SparseArray keyed by view
		// id.
		mFactory = new ViewBehavioralController() {

			@Override
			protected SparseArray<Object> getConvenientDataSource() {
				return makeDataSrc();
			}
		};
		// Both listeners are registered before applyConfig, so they are in place for any callbacks
		// it triggers.
		mFactory.setOnOptionClickListener(mOnOptionClick);
		mFactory.setOnViewFoundListener(this);
		mFactory.applyConfig(mContentView, "Building");
		return mContentView;
	}

	private void initView(View contentView) {
		mNameInputview = (InputView) contentView
				.findViewById(R.id.inputview_name);
		mTypeInputview = (InputView) contentView
				.findViewById(R.id.inputview_type);
		mStructureInputview = (InputView) contentView
				.findViewById(R.id.inputview_structure);
		mAddressInputview = (InputView) contentView
				.findViewById(R.id.inputview_address);
		mLocationImage = (ImageView) contentView.findViewById(R.id.iv_location);
		mMobileInputview = (InputView) contentView
				.findViewById(R.id.inputview_mobile);
		mLayoutStarTv = (TextView) contentView.findViewById(R.id.tv_layout_star);
		mLocationStarTv = (TextView) contentView
				.findViewById(R.id.tv_location_star);
		mOwnerInputview = (InputView) contentView
				.findViewById(R.id.inputview_owner);
		mLocationTv = (TextView) contentView.findViewById(R.id.tv_location);
		mUploadLocationSwitch = (Switch) contentView
				.findViewById(R.id.switch_upload_location);
		mBuildingLayoutTv = (TextView) contentView
				.findViewById(R.id.tv_building_layout);
		mFloorEdt = (EditText) contentView.findViewById(R.id.edt_floor);
		mNumEdt = (EditText) contentView.findViewById(R.id.edt_num);
		// Red asterisks mark building layout and location as required.
		mLayoutStarTv.setText(Html.fromHtml("<font color=\"#FF0000\">*</font>"));
		mLocationStarTv.setText(Html
				.fromHtml("<font color=\"#FF0000\">*</font>"));
		// In View mode the map picker is hidden and the location switch is locked.
		if (mAction == Action.View) {
			mLocationImage.setVisibility(View.GONE);
			mUploadLocationSwitch.setEnabled(false);
		}
		// For an existing record the switch starts on only when both stored coordinates are
		// present.
		if (mAction == Action.View || mAction == Action.Edit) {
			if (mBuilddatas.getCenterx() != null
					&& mBuilddatas.getCentery() != null) {
				mUploadLocationSwitch.setChecked(true);
			} else {
				mUploadLocationSwitch.setChecked(false);
			}
		} else {// 新增默认带出当前位置
			// A new building starts from the device's current location and address held in
			// CommonVariable.
			mLatitude = CommonVariable.latitude;
			mLongitude = CommonVariable.longitude;
			mAddress = CommonVariable.address;
			mAddressInputview.setContent(CommonVariable.address);
		}
	}

	private void initListener() {
		mLocationImage.setOnClickListener(this);
		mTypeInputview.setOnClickListener(this);
		mStructureInputview.setOnClickListener(this);
	}

	/**
	 * Returns the name, address, responsible person, phone and owner keyed by view id, and as side
	 * effects sets Edit coordinates, fills the layout fields and turns stored type and structure
	 * ids into display names; with no record it returns an empty array and touches nothing.
	 */
	private SparseArray<Object> makeDataSrc() {
		SparseArray<Object> src = new SparseArray<Object>();
		if (mBuilddatas != null) {
			src.put(R.id.inputview_name, mBuilddatas.getBuildingname());
			src.put(R.id.inputview_address, mBuilddatas.getBuildingaddress());
			src.put(R.id.inputview_responsibleperson,
					mBuilddatas.getResponsibleperson());
			src.put(R.id.inputview_mobile, mBuilddatas.getPhone());
			src.put(R.id.inputview_owner, mBuilddatas.getOwner());
			// Edit prefers the record's coordinates and address, and falls back to the current
			// location when either coordinate is missing.
			if (mAction == Action.Edit) {
				if (mBuilddatas.getCenterx() != null
						&& mBuilddatas.getCentery() != null) {
					mLatitude = mBuilddatas.getCenterx();
					mLongitude = mBuilddatas.getCentery();
					mAddress = mBuilddatas.getBuildingaddress();
				} else {
					mLatitude = CommonVariable.latitude;
					mLongitude = CommonVariable.longitude;
					mAddress = CommonVariable.address;
				}
			}
			// A null layout row or column clears the field rather than showing "null".
			if (mBuilddatas.getLayoutRow() != null) {
				mFloorEdt.setText(String.valueOf(mBuilddatas.getLayoutRow()));
			} else {
				mFloorEdt.setText("");
			}
			if (mBuilddatas.getLayoutColumn() != null) {
				mNumEdt.setText(String.valueOf(mBuilddatas.getLayoutColumn()));
			} else {
				mNumEdt.setText("");
			}
			String type = "";
			List<PropertyDict> typeDataSrc = Utils.getDicts(getString(R.string.build_type));
			// The loop doesn't break, so if two entries share an id the last one's display name is
			// used; with no match the field stays empty.
			for (PropertyDict dict : typeDataSrc) {
				if (mBuilddatas.getType() != null
						&& mBuilddatas.getType().getId().equals(dict.getId())) {
					type = dict.getDisplayName();
				}
			}
			mTypeInputview.setContent(type);

			String structer = "";
			List<PropertyDict> structerDataSrc = Utils.getDicts(getString(R.string.rental_house_structer));
			for (PropertyDict dict : structerDataSrc) {
				if (mBuilddatas.getBuildingstructures() != null
						&& mBuilddatas.getBuildingstructures().getId()
								.equals(dict.getId())) {
					structer = dict.getDisplayName();
				}
			}
			mStructureInputview.setContent(structer);
		}
		return src;
	}

	@Override
	public void onClick(View v) {
		// Type and structure pass their dictionary domain name, which also names the local cache
		// entry.
		switch (v.getId()) {
		case R.id.iv_location:// 点击地址定位
			gotoMapViewActivity();
			break;
		case R.id.inputview_structure:// 出租房结构
			getPropertyDict(mStructureInputview, "出租房结构");
			break;
		case R.id.inputview_type:// 楼宇类型
			getPropertyDict(mTypeInputview, "楼宇类型");
			break;
		}
	}

	/**
	 * Posts domainNames=name to the dicts action behind a progress dialog, parses the JSON array
	 * into PropertyDict objects with Gson, stores them locally under the same name, and then opens
	 * the choice dialog; a failure only shows the returned text as a tip.
	 */
	private void getPropertyDict(final InputView inputView, final String name) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("domainNames", name);
		HttpFactory
				.getDialogInstance(getActivity())
				.execRequestShowProgress(
						new HttpSender(
								getActivity(),
								HttpFactory.getInstance().getHttpClient(),
								getString(R.string.action_dicts), HttpUtils
										.constructParameter(params), null,
								false, true, new HttpCallback() {

									@Override
									public void onReceive(String result,
											int... reqFlag) {
										Type type = new TypeToken<List<PropertyDict>>() {
										}.getType();
										final List<PropertyDict> propertyDictList = new Gson()
												.fromJson(result, type);
										DatabaseOperate mDatabaseOperate = new DatabaseOperate(
												getActivity());
										mDatabaseOperate.addDictionary(
												propertyDictList, name);
										showOptionlsDialog(inputView,
												propertyDictList);
									}

									@Override
									public void onFail(String result,
											int... reqFlag) {
										Utils.showTip(result, false);
									}
								}, new int[] { 0 }));
	}

	/**
	 * Options are built in list order, so a dialog position indexes both the display names and
	 * propertyDictList; the chosen id goes to mSelectedTypeId or mSelectedStructerId by comparing
	 * the target view's id.
	 */
	private void showOptionlsDialog(final InputView inputView,
			final List<PropertyDict> propertyDictList) {
		String[] displayNames = new String[propertyDictList.size()];
		for (int i = 0; i < propertyDictList.size(); i++) {
			displayNames[i] = propertyDictList.get(i).getDisplayName();
		}
		final String[] options = displayNames;
		new BaseDialog.Builder(getActivity())
				.setTitle("请选择")
				.setItems(options,
						new BaseDialog.Builder.OnDialogItemClickListener() {

							@Override
							public boolean onDialogItemClick(
									AdapterView<?> adapteview, View view,
									int position, boolean ischeck) {
								PropertyDict type = propertyDictList
										.get(position);
								String id = type.getId();
								inputView.setContent(options[position]);
								if (inputView.getId() == R.id.inputview_type) {
									mSelectedTypeId = id;
								} else if (inputView.getId() == R.id.inputview_structure) {
									mSelectedStructerId = id;
								}
								return false;
							}
						}).show();
	}

	/**
	 * 跳转到地图定位
	 */
	private void gotoMapViewActivity() {
		// Coordinates travel as strings; a null field becomes the text "null" through
		// String.valueOf.
		Intent intent = new Intent(getActivity(), MapActivity.class);
		intent.putExtra("lon", String.valueOf(mLongitude));
		intent.putExtra("lat", String.valueOf(mLatitude));
		intent.putExtra("address", mAddress);
		// The request code is not checked in onActivityResult.
		startActivityForResult(intent, SPlConstant.REQUESTCODE_FROM_BUILDING_ADD);
	}

	/**
	 * Add leaves every controller view editable; Edit also hides the layout block, because layout
	 * is only sent on Add; any other action disables the view and both layout edits.
	 */
	@Override
	public void onFound(View view, ControllerCore.ViewAttribute attribute) {
		if (mAction == Action.Add) {// 增加的时候都可编辑
			view.setEnabled(true);
		} else if (mAction == Action.Edit) {
			view.setEnabled(true);
			mContentView.findViewById(R.id.ll_building_layout).setVisibility(
					View.GONE);
		} else {
			// 查看的时候都不可编辑
			view.setEnabled(false);
			mNumEdt.setEnabled(false);
			mFloorEdt.setEnabled(false);
		}
	}

	/**
	 * Called by the host. Type and structure ids, new pick first and then the record's, plus the
	 * user's organization, go in before validateRequestParams. Location, layout, name and address
	 * are checked only after that, and any failed check shows a tip and returns without sending.
	 */
	public void submitRequest() {
		Map<String, String> params = mFactory.getRequestParams();
		if (mSelectedTypeId.equals("")) {
			if (mBuilddatas != null && mBuilddatas.getType() != null) {
				params.put("builddatas.type.id", mBuilddatas.getType().getId());
			}
		} else {
			params.put("builddatas.type.id", mSelectedTypeId);
		}
		if (mSelectedStructerId.equals("")) {
			if (mBuilddatas != null && mBuilddatas.getBuildingstructures() != null) {
				params.put("builddatas.buildingstructures.id", mBuilddatas.getBuildingstructures()
						.getId());
			}
		} else {
			params.put("builddatas.buildingstructures.id",
					mSelectedStructerId);
		}
		// CommonVariable.currentUser must be set here; a null organization just leaves both
		// organization ids out.
		Organization currentOrg = CommonVariable.currentUser.getOrganization();
		if (currentOrg != null) {
			params.put("organization.id", currentOrg.getId());
			params.put("builddatas.organization.id", currentOrg.getId());
		}
		if (mFactory.validateRequestParams(params)) {
			// With binding on, Add sends the fields as they stand. Edit sends them when both are
			// set, else falls back to the stored coordinates and stops with a tip if either is
			// missing. With binding off, empty strings clear the stored location.
			if (mUploadLocationSwitch.isChecked()) {// 判断是否绑定位置信息
				if (mAction == Action.Add) {
					params.put("builddatas.centerx", String.valueOf(mLatitude));
					params.put("builddatas.centery", String.valueOf(mLongitude));
				} else {
					if (mLatitude != null && mLongitude != null) {
						params.put("builddatas.centerx", String.valueOf(mLatitude));
						params.put("builddatas.centery", String.valueOf(mLongitude));
					} else {// 编辑的时候是绑定没改变位置获取原来的位置
						if (mBuilddatas == null
								|| mBuilddatas.getCenterx() == null) {
							Utils.showTip("请重新选择楼宇地址，获取坐标绑定", false);
							return;
						}
						params.put("builddatas.centerx", mBuilddatas
								.getCenterx().toString());
						if (mBuilddatas.getCentery() == null) {
							Utils.showTip("请重新选择楼宇地址，获取坐标绑定", false);
							return;
						}
						params.put("builddatas.centery", mBuilddatas
								.getCentery().toString());
					}
				}
			} else {// 解绑位置信息
				params.put("builddatas.centerx", "");
				params.put("builddatas.centery", "");
			}
			// Row and column are required and sent only on Add; for example, floor "6" and num "4"
			// become layoutRow=6 and layoutColumn=4.
			String floor = mFloorEdt.getText().toString();
			String num = mNumEdt.getText().toString();
			if (mAction == Action.Add) {
				if (floor.equals("") || floor == null) {
					Utils.showTip("请输入楼宇布局", false);
					return;
				} else {
					params.put("layoutRow", mFloorEdt.getText().toString());
				}
				if (num.equals("") || num == null) {
					Utils.showTip("请输入楼宇布局", false);
					return;
				} else {
					params.put("layoutColumn", mNumEdt.getText().toString());
				}
			}

			// These checks read the visible input text, so an address picked on the map counts
			// once the result has filled the address field.
			if (mNameInputview.getContent().equals("")) {
				Utils.showTip("请输入楼宇名称！", false);
				return;
			}
			if (mAddressInputview.getContent().equals("")) {
				Utils.showTip("请选择楼宇地址！", false);
				return;
			}

			// Add and Edit each map to their own action string, and Edit also sends the record id
			// so the server updates that building.
			String action = "";
			if (mAction == Action.Add) {
				action = getActivity().getString(R.string.action_building_add);
			}
			if (mAction == Action.Edit) {
				params.put("builddatas.id", mBuilddatas.getId());
				action = getActivity()
						.getString(R.string.action_building_edit);
			}
			HttpFactory
					.getDialogInstance(getActivity())
					.execRequestShowProgress(
							new HttpSender(
									getActivity(),
									HttpFactory.getInstance().getHttpClient(),
									action,
									HttpUtils.constructParameter(params), null,
									false, true, new HttpCallback() {
										@Override
										public void onReceive(String result,
												int... reqFlag) {
											// Only a non-empty reply counts as success: it shows a
											// tip, returns RESULT_OK to the caller and closes the
											// host activity.
											if (result != null
													&& !result.equals("")) {
												Utils.showTip(
														getString(R.string.submit_success),
														false);
												getActivity().setResult(
														Activity.RESULT_OK);
												getActivity().finish();
											}
										}

										@Override
										public void onFail(String result,
												int... reqFlag) {
											Utils.showTip(result, false);
										}
									}, new int[] { 0 }));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any non-null result data is read as a map pick: "latitude" and "longitude" must be
		// decimal strings, so "30.25" becomes 30.25, and the returned address replaces the address
		// field.
		if (data != null) {
			mLatitude = Double.valueOf(data.getStringExtra("latitude"));
			mLongitude = Double.valueOf(data.getStringExtra("longitude"));
			mAddress = data.getStringExtra("address");
			mAddressInputview.setContent(mAddress);
		}
	}
}
