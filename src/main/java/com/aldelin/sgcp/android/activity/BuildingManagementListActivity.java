/*
 * Shows a pull-to-refresh list of buildings whose loading and paging are handled by
 * BuildingManagementListAdapter; this activity only sets the adapter's action string and request
 * params and asks it to reset and reload. Row buttons call back through the adapter's
 * ActionListener. View and edit first fetch the building's details over HTTP and then open the
 * view or add screen, delete asks for confirmation and then posts a request, and house and layout
 * management open their screens directly. The adapter's action and params are shared state: search
 * replaces them, and the refresh button restores the plain list action with no params.
 */
package com.aldelin.sgcp.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.adapter.BuildingManagementListAdapter;
import com.aldelin.sgcp.android.beans.BuildManagment;
import com.aldelin.sgcp.android.beans.Builddatas;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.util.SPlConstant;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.dialog.BaseDialog;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshBase;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

public class BuildingManagementListActivity extends Activity implements View.OnClickListener, BuildingManagementListAdapter.ActionListener {

    /**
     * Pull-to-refresh wrapper; the adapter is bound to the inner list view returned by
     * getRefreshableView, not to this wrapper.
     */
    private PullToRefreshListView mListView;
    private BuildingManagementListAdapter mListAdapter;
    private ImageButton mBackImgbtn;
    private TextView mTitleText;
    private ImageView mAddIdImage;
    private ImageView mSearchIdImage;
    private ImageView mRefreshImage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_building_management_list);
        initView();
        initListener();
    }

    private void initView(){
        mBackImgbtn = (ImageButton)findViewById(R.id.back_imgbtn);
        mTitleText = (TextView)findViewById(R.id.title_text);
        mAddIdImage = (ImageView)findViewById(R.id.image_addId);
        mSearchIdImage = (ImageView)findViewById(R.id.image_searchId);
        mRefreshImage = (ImageView)findViewById(R.id.image_refresh);
        mListView = (PullToRefreshListView)findViewById(R.id.building_management_list);
        mTitleText.setText(getString(R.string.building_management));
        // The adapter gets the same inner list view that receives it as adapter two lines below.
        mListAdapter = new BuildingManagementListAdapter(mListView.getRefreshableView());
        // Starts in plain list mode; the adapter has no params until a search sets them.
        mListAdapter.setAction(getString(R.string.action_building_list));
        mListView.getRefreshableView().setAdapter(mListAdapter);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh(boolean isPullRefresh) {
                // A pull refresh keeps whatever action and params the adapter holds, so after a
                // search it reloads the search results, not the full list. onRefreshComplete is
                // called straight after asking for the reload rather than from a load callback.
                mListAdapter.resetAdapterAndRefresh();
                mListView.onRefreshComplete();
            }
        });
        // Row buttons call actionEdit, actionView, actionDelete, actionHouseManage and
        // actionLayoutManage on this activity.
        mListAdapter.setActionListener(this);
    }

    private void initListener(){
        mAddIdImage.setOnClickListener(this);
        mSearchIdImage.setOnClickListener(this);
        mBackImgbtn.setOnClickListener(this);
        mRefreshImage.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_imgbtn:
                finish();
                break;
            case R.id.image_addId:
                // only grid-level accounts may add buildings
                if(Utils.getCurrentOrg().getOrgLevel().getInternalId() == 0){
                    // Add passes no building, so BuildingAddActivity receives a null "builddata"
                    // extra.
                    gotoAddBuildingActivity(null, Action.Add);
                }else{
                    Utils.showTip("请使用网格层级的账号新增楼宇", false);
                }
                break;
            case R.id.image_refresh:
                refreshListView();
                break;
            case R.id.image_searchId:
                showSearchDialog();
                break;
        }
    }

    /**
     * Leaves search mode: the params are cleared and the list action is restored before the
     * reload, because resetAdapterAndRefresh uses whatever action and params are set when it is
     * called.
     */
    private void refreshListView(){
        mListAdapter.setParams(null);
        mListAdapter.setAction(getString(R.string.action_building_list));
        mListAdapter.resetAdapterAndRefresh();
    }

    /**
     * The params map is created once per dialog and captured by the confirm listener, so each
     * confirm overwrites the same two keys. The entered text is sent as nameAndAddress with isBind
     * fixed at "0", and the adapter switches to the search action before reloading.
     */
    private void showSearchDialog(){
        final Map<String, String> params = new HashMap<String, String>();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_building_search,null);
        final InputView buildingName = (InputView) view.findViewById(R.id.inputview_building_name);
        new BaseDialog.Builder(this)
                .setTitle(R.string.search)
                .setDialogContentView(view)
                .addPositiveButton(new BaseDialog.Builder.OnDialogButtonClickListener() {
                    @Override
                    public boolean onDialogButtonClick(View v) {
                        // An empty input is sent as an empty string rather than skipped.
                        params.put("builddatasSearchVo.nameAndAddress", buildingName.getContent().toString());
                        params.put("builddatasSearchVo.isBind", "0");
                        mListAdapter.setParams(params);
                        mListAdapter.setAction(getString(R.string.action_building_search));
                        mListAdapter.resetAdapterAndRefresh();
                        return false;
                    }
                })
                .addNegativeButton(new BaseDialog.Builder.OnDialogButtonClickListener() {
                    @Override
                    public boolean onDialogButtonClick(View v) {
                        return false;
                    }
                }).show();
    }

    /**
     * The target screen must read the "action" and "builddata" extras under these exact keys;
     * builddatas is null for Add.
     */
    private void gotoAddBuildingActivity(Builddatas builddatas, Action action){
        Intent intent = new Intent(BuildingManagementListActivity.this, BuildingAddActivity.class);
        intent.putExtra("action", action);
        intent.putExtra("builddata", builddatas);
        // The request code is matched in onActivityResult, so the list reloads after an add or edit.
        startActivityForResult(intent, SPlConstant.REQUESTCODE_FROM_BUILDING_LIST);
    }

    @Override
    public void actionEdit(Builddatas buildding) {
        requestBuildDataDetailInfo(buildding, Action.Edit);
    }

    @Override
    public void actionView(Builddatas builddatas) {
        requestBuildDataDetailInfo(builddatas, Action.View);
    }

    /**
     * Only the row's id is used; the full record is fetched by "builddataId" and parsed into
     * BuildManagment, and its inner Builddatas is what the next screen receives. Action.View opens
     * BuildingViewActivity, and any other action opens BuildingAddActivity for a result.
     */
    private void requestBuildDataDetailInfo(final Builddatas builddatas, final Action action){
        final Map<String, String> params = new HashMap<String, String>();
        params.put("builddataId", builddatas.getId());
        HttpSender sender = new HttpSender(BuildingManagementListActivity.this, HttpFactory.getInstance().getHttpClient(),
                getString(R.string.action_building_view),
                HttpUtils.constructParameter(params),
                null, false, true, new HttpCallback() {
            @Override
            public void onReceive(String jsonData, int... statusCode) {
                BuildManagment builddata = new Gson().fromJson(jsonData, new TypeToken<BuildManagment>() {}.getType());
                if(action == Action.View){
                    gotoViewBuildingActivity(builddata.getBuilddatas(), action);
                }else{
                    gotoAddBuildingActivity(builddata.getBuilddatas(), action);
                }
            }

            @Override
            public void onFail(String errorInfo, int... statusCode) {
                Utils.showTip(errorInfo, false);
            }
        }, new int[]{0});
        // The request runs with a progress indicator, and the callbacks above fire once the
        // response or failure arrives.
        HttpFactory.getDialogInstance(BuildingManagementListActivity.this).execRequestShowProgress(sender);
    }

    /**
     * Started without a result, so returning from the view screen does not reload the list.
     */
    private void gotoViewBuildingActivity(Builddatas builddata, Action action){
        Intent intent = new Intent(BuildingManagementListActivity.this, BuildingViewActivity.class);
        intent.putExtra("builddata", builddata);
        intent.putExtra("action", action);
        startActivity(intent);
    }

    @Override
    public void actionDelete(Builddatas buildding) {
        showDeleteDialog(buildding);
    }

    @Override
    public void actionHouseManage(Builddatas builddatas) {
        gotoHouseManagementListActivity(builddatas);
    }

    private void gotoHouseManagementListActivity(Builddatas builddatas){
        Intent intent = new Intent(BuildingManagementListActivity.this, HouseManagementListActivity.class);
        intent.putExtra("builddata", builddatas);
        startActivity(intent);
    }

    @Override
    public void actionLayoutManage(Builddatas builddatas) {
        gotoLayoutManagementListActivity(builddatas);
    }

    private void gotoLayoutManagementListActivity(Builddatas builddatas){
        Intent intent = new Intent(BuildingManagementListActivity.this, LayoutManagementActivity.class);
        intent.putExtra("builddata", builddatas);
        startActivity(intent);
    }

    /**
     * Only the positive button sends the delete request; the negative button just closes the
     * dialog.
     */
    private void showDeleteDialog(final Builddatas building){
        new BaseDialog.Builder(this)
                .setTitle(getString(R.string.tip))
                .setMessage(getString(R.string.delete_tip))
                .addPositiveButton(new BaseDialog.Builder.OnDialogButtonClickListener() {
                    @Override
                    public boolean onDialogButtonClick(View v) {
                        deleteRequest(building);
                        return false;
                    }
                })
                .addNegativeButton(new BaseDialog.Builder.OnDialogButtonClickListener() {
                    @Override
                    public boolean onDialogButtonClick(View v) {
                        return false;
                    }
                }).show();
    }

    /**
     * A single id is sent under "idList". Any non-empty response body counts as success: a tip is
     * shown and the list reloads with its current action and params. A null or empty body does
     * nothing.
     */
    private void deleteRequest(final Builddatas building){
        final Map<String, String> params = new HashMap<String, String>();
        params.put("idList", String.valueOf(building.getId()));
        HttpSender sender = new HttpSender(BuildingManagementListActivity.this, HttpFactory.getInstance().getHttpClient(),
                getString(R.string.action_building_delete),
                HttpUtils.constructParameter(params), null, false, true, new HttpCallback() {
            @Override
            public void onReceive(String jsonData, int... statusCode) {
                if(jsonData != null && !jsonData.equals("")){
                    Utils.showTip(getString(R.string.delete_success), false);
                    mListAdapter.resetAdapterAndRefresh();
                }
            }

            @Override
            public void onFail(String errorInfo, int... statusCode) {
                Utils.showTip(errorInfo, false);
            }
        }, new int[]{0});
        HttpFactory.getDialogInstance(BuildingManagementListActivity.this).execRequestShowProgress(sender);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the building-list request code is handled, and the list reloads only on RESULT_OK,
        // so a cancelled add or edit leaves it as it is.
        switch (requestCode) {
            case SPlConstant.REQUESTCODE_FROM_BUILDING_LIST:
                if(resultCode == RESULT_OK) {
                    mListAdapter.resetAdapterAndRefresh();
                }
                break;
        }
    }
}
