/*
 * Loads the cell grid of one building, lets the user rename cells and attach a room to each, then
 * posts the whole grid back as one encoded string. onCreate reads the building from the
 * "builddata" extra and requests the layout list. The reply is reversed and handed to
 * CustomAdapter. Tapping a cell's number opens a rename dialog. Tapping its bind view requests the
 * bindable LayoutInfo entries and shows a single-choice picker that writes the chosen room into
 * that cell. mLayoutList is shared by the adapter, both dialogs and the save request, and saving
 * does nothing until that list has loaded.
 */
package com.aldelin.sgcp.android.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.beans.BuildLayout;
import com.aldelin.sgcp.android.beans.Builddatas;
import com.aldelin.sgcp.android.beans.LayoutInfo;
import com.aldelin.sgcp.bean.Organization;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;
import com.aldelin.sgcp.widget.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LayoutManagementActivity extends AppCompatActivity implements View.OnClickListener {

    private RelativeLayout mBackRelativeLayout;
    private TextView mBindTextView;
    private ListView mLayoutListview;
    /**
     * Filled only by the layout-list reply, in reversed reply order, and null until then; the
     * rename dialog, the room picker and the save request all read and modify it.
     */
    private List<BuildLayout> mLayoutList;
    private ActionBar mActionBar;
    private CustomAdapter mListAdapter;
    /**
     * Every request sends this building's id as builddatas.id.
     */
    private Builddatas mBuildData = null;
    /**
     * Replaced by each room-search reply; the picker indexes it by click position.
     */
    private List<LayoutInfo> mRomeLayoutList = new ArrayList<LayoutInfo>();
    private String mRomeInfo = "";
    private Object mSelecteLables = "";
    private String mSelectedId = "";
    /**
     * The entry picked in the room dialog; null means nothing has been picked since the dialog
     * opened, which blocks the positive button.
     */
    private LayoutInfo mTempLayoutInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_management);
        // Must be read before requestLayoutInfo, which sends its id.
        mBuildData = (Builddatas) getIntent().getSerializableExtra("builddata");
        mLayoutListview = findViewById(R.id.listview_layout);
        initActionBar();
        requestLayoutInfo();
    }

    /**
     * Wires the custom bar's back area and its save label to onClick, which finishes or saves.
     */
    public void initActionBar() {
        View actionBar = setActionBarView(R.layout.activity_unbind_action_bar);
        mBackRelativeLayout = actionBar.findViewById(R.id.rl_left);
        TextView viewTitle = actionBar.findViewById(R.id.tv_title);
        mBindTextView = actionBar.findViewById(R.id.textview_bind);
        mBindTextView.setText("保存");
        mBindTextView.setOnClickListener(this);
        mBackRelativeLayout.setOnClickListener(this);
        viewTitle.setText("布局管理");
    }

    /**
     * Replaces the support action bar's content with the inflated layout, stretched to full size
     * and centred horizontally; returns null without touching anything when the activity has no
     * support action bar.
     */
    public View setActionBarView(int layoutResid) {
        mActionBar = getSupportActionBar();
        View customActionBarView = null;
        if (mActionBar == null)
            return null;
        LayoutInflater inflater = LayoutInflater.from(this);
        customActionBarView = inflater.inflate(layoutResid, null);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setCustomView(customActionBarView, lp);
        // The custom view's parent is cast to Toolbar and its insets are zeroed so the view
        // reaches both edges; this relies on the bar being backed by a Toolbar.
        Toolbar parent = (Toolbar) customActionBarView.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        return customActionBarView;
    }

    /**
     * Fetches the cells of the current building; the callback parses the JSON array into
     * BuildLayout objects and installs a fresh adapter, so each reply replaces the whole list.
     */
    private void requestLayoutInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("builddatas.id", mBuildData.getId());

        final HttpSender sender = new HttpSender(this, HttpFactory.getInstance()
                .getHttpClient(), getString(R.string.action_layout_list), HttpUtils
                .constructParameter(params), null, false, true, new HttpCallback() {
            @Override
            public void onReceive(String result, int... ids) {
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
                mLayoutList = new ArrayList<>();
                mLayoutList = gson.fromJson(result, new TypeToken<List<BuildLayout>>() {
                }.getType());
                // getView shows a floor header wherever adjacent items differ in row, so the order
                // after reversing decides where headers appear.
                Collections.reverse(mLayoutList);
                mListAdapter = new CustomAdapter(mLayoutListview, mLayoutList);
                mLayoutListview.setAdapter(mListAdapter);
            }

            @Override
            public void onFail(String result, int... ids) {
                Utils.showTip(result, false);
            }
        }, 0);
        HttpFactory.getDialogInstance(this).execRequestShowProgress(sender);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Back area finishes the screen without saving; the save label serialises and posts the grid.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_left:
                finish();
                break;
            case R.id.textview_bind:
                requestBindLayoutInfo();
                break;
            default:
                break;
        }
    }

    /**
     * One row per BuildLayout, over the same list object as mLayoutList at construction, so edits
     * made through mLayoutList appear after notifyDataSetChanged.
     */
    private class CustomAdapter extends BaseAdapter {
        ListView listView;
        List<BuildLayout> buildLayoutList;
        /**
         * Holder of the row bound last; getView reassigns it on every call.
         */
        ViewHolder viewHolder = null;

        public CustomAdapter(ListView listView, List<BuildLayout> buildLayoutList) {
            this.listView = listView;
            this.buildLayoutList = buildLayoutList;
        }

        @Override
        public int getCount() {
            return buildLayoutList.size();
        }

        @Override
        public Object getItem(int position) {
            return buildLayoutList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            final BuildLayout buildLayout = (BuildLayout) getItem(position);
            if (view == null) {
                view = getLayoutInflater().inflate(
                        R.layout.layout_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.floorTv = view.findViewById(R.id.tv_floor);
                viewHolder.homeNumTv = view.findViewById(R.id.tv_home_num);
                viewHolder.bindTv = view.findViewById(R.id.tv_bind);
                viewHolder.roomLableTv = view.findViewById(R.id.tv_room_lable);
                viewHolder.editText = view.findViewById(R.id.tv_edit);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            if(buildLayout.getRoom() == null){
                viewHolder.roomLableTv.setText(buildLayout.getRoom());
            }else{
                viewHolder.roomLableTv.setText(buildLayout.getRoom());
            }

            // Rows are zero-based, so the floor shown is row + 1 (row 0 displays as 1层); the row
            // is parsed from its string form.
            int currentFloor = Integer.parseInt(String.valueOf(buildLayout.getLayoutRow())) + 1;

            // Show the floor header only on the first item of each floor
            if (position == 0) {
                viewHolder.floorTv.setVisibility(View.VISIBLE);
                viewHolder.floorTv.setText(currentFloor + "层");
            } else {
                int preFloor = Integer.parseInt(String.valueOf(buildLayoutList.get(position - 1).getLayoutRow
                        ())) + 1;
                // Example: rows 0, 0, 1 show 1层 on item 0, hide the header on item 1 and show 2层
                // on item 2. Visibility is set on both branches because recycled rows keep their
                // last state.
                if (currentFloor == preFloor) {
                    viewHolder.floorTv.setVisibility(View.GONE);
                } else {
                    viewHolder.floorTv.setVisibility(View.VISIBLE);
                    viewHolder.floorTv.setText(currentFloor + "层");
                }
            }
            viewHolder.homeNumTv.setText(buildLayout.getName());
            // Tapping the number opens the rename dialog for this row's cell.
            viewHolder.homeNumTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editHomeNumDialog(buildLayout);
                }
            });
            // Tapping the bind view fetches the rooms and opens the picker for this cell.
            viewHolder.bindTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestSearchLayoutInfo(buildLayout);
                }
            });

            return view;
        }
    }

    /**
     * Shows a dialog prefilled with the cell's name; confirming a non-empty entry renames the cell
     * and redraws the list, while an empty entry only shows a tip and leaves the dialog open.
     */
    private void editHomeNumDialog(final BuildLayout buildLayout) {

        LayoutInflater inflater = LayoutInflater.from(this);

        final View view = inflater.inflate(R.layout.dialog_edit_room_number, null);

        final EditText number = view
                .findViewById(R.id.edit_number);
        number.setText(buildLayout.getName());

        Button btnOK = view.findViewById(R.id.ok);

        BaseDialog.Builder dialog = new BaseDialog.Builder(this).addCloseIcon()
                .setDialogContentView(view).setTitle("输入房间号");

        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (TextUtils.isEmpty(number.getText().toString())) {
                    Utils.showTip("请输入房间名称", false);
                } else {
                    // Matches by name rather than identity, so every cell sharing the old name is
                    // renamed: two cells named 101 both take the new text.
                    for (int i = 0; i < mLayoutList.size(); i++) {
                        if (mLayoutList.get(i).getName().equals(buildLayout.getName())) {
                            mLayoutList.get(i).setName(number.getText().toString());
                            mListAdapter.notifyDataSetChanged();
                        }
                    }
                    dialog.dismiss();
                }
            }
        });
        dialog.show();


    }

    /**
     * Views of one list row, cached in the row's tag.
     */
    private class ViewHolder {
        private TextView floorTv;
        private TextView homeNumTv;
        private TextView bindTv;
        private TextView roomLableTv;
        private TextView editText;
    }

    /**
     * Requests the rooms that can be bound in this building, scoped to the current organisation
     * when one is set, and opens the picker for the tapped cell with the parsed reply.
     */
    private void requestSearchLayoutInfo(final BuildLayout buildLayout) {
        Map<String, String> params = new HashMap<>();
        Organization org = Utils.getCurrentOrg();
        if (org != null) {
            // This endpoint takes the organisation as orgId, while the save request uses
            // organization.id.
            params.put("orgId", org.getId());
        }
        params.put("builddatas.id", mBuildData.getId());

        final HttpSender sender = new HttpSender(this, HttpFactory.getInstance()
                .getHttpClient(), getString(R.string.action_layout_search), HttpUtils
                .constructParameter(params), null, false, true, new HttpCallback() {
            @Override
            public void onReceive(String result, int... ids) {
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
                mRomeLayoutList = new ArrayList<>();
                mRomeLayoutList = gson.fromJson(result, new TypeToken<List<LayoutInfo>>() {
                }.getType());
                showRomInfoDialog(mRomeLayoutList, buildLayout);
            }

            @Override
            public void onFail(String result, int... ids) {
                Utils.showTip(result, false);
            }
        }, 0);
        HttpFactory.getDialogInstance(this).execRequestShowProgress(sender);
    }


    private void showRomInfoDialog(final List<LayoutInfo> mList, final BuildLayout buildLayout) {
        // 每次打开都重新选择，不沿用上一个房间的选择
        mTempLayoutInfo = null;
        // Labels are listed in the same order as mList, so a clicked position indexes mList
        // directly.
        List<String> cList = new ArrayList<>();
        for (int i = 0; i < mList.size(); i++) {
            cList.add(mList.get(i).getLabel());
        }
        final BaseDialog.Builder dialog = new BaseDialog.Builder(this);
        final View view = getLayoutInflater().inflate(R.layout.dialog_layout_info, null);
        final ListView listView = view.findViewById(R.id.layout_info_list);
        listView.setAdapter(new ArrayAdapter<String>(this,
                R.layout.item_lv_single_choice, cList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                @SuppressWarnings("unused")
                int currentPosition = listView.getCheckedItemPosition();
                // Records the picked label and id alongside the picked entry.
                mSelecteLables = parent.getAdapter().getItem(position);
                mSelectedId = mList.get(position).getId();
                // Only mTempLayoutInfo drives the positive button; it is reset when the picker
                // opens.
                mTempLayoutInfo = mList.get(position);
            }
        });
        dialog.setTitle("请选择");
        dialog.setDialogContentView(view);
        dialog.addPositiveButton(new BaseDialog.Builder.OnDialogButtonClickListener() {

            @Override
            public boolean onDialogButtonClick(View v) {
                // Confirming without a pick only shows a tip.
                if (mTempLayoutInfo == null) {
                    Utils.showTip("至少选择一项绑定", false);
                } else {
                    mTempLayoutInfo.getBuildTyp();
                    String mRomId = mTempLayoutInfo.getLabel();
                    String houseProperty = mTempLayoutInfo.getId();
                    // The loop compares ids but writes to buildLayout itself, the cell captured
                    // when the bind view was tapped: its room becomes the entry's label and its
                    // housePropertyId the entry's id.
                    for (int i = 0; i < mLayoutList.size(); i++) {
                        if (buildLayout.getId().equals(mLayoutList.get(i).getId())) {
                            buildLayout.setHousePropertyId(houseProperty);
                            buildLayout.setRoom(mRomId);
                        }
                    }
                    // A new adapter over the same list is installed to redraw the rows with the
                    // new room.
                    mListAdapter = new CustomAdapter(mLayoutListview, mLayoutList);
                    mLayoutListview.setAdapter(mListAdapter);
                    mListAdapter.notifyDataSetChanged();
                }
                return false;
            }
        }).addNegativeButton(new BaseDialog.Builder.OnDialogButtonClickListener() {

            @Override
            public boolean onDialogButtonClick(View v) {
                // Cancel closes the picker and leaves the cell unchanged.
                dialog.dismiss();
                return false;
            }
        }).show();
    }

    /**
     * Serialises every cell and posts the grid to the bind action; a non-empty reply counts as
     * success, shows a tip and closes the screen.
     */
    private void requestBindLayoutInfo() {
        Map<String, String> params = new HashMap<>();
        Organization org = Utils.getCurrentOrg();
        if (org != null) {
            params.put("organization.id", org.getId());
        }
        params.put("builddatas.id", mBuildData.getId());
        // The grid size comes from the first item, so nothing is saved until the list is loaded
        // and non-empty.
        if (mLayoutList == null || mLayoutList.isEmpty()) {
            return;
        }
        // Total columns and rows are sent once, taken from the first cell.
        params.put("layoutColumn", String.valueOf(mLayoutList.get(0).getTotalColumn()));
        params.put("layoutRow", String.valueOf(mLayoutList.get(0).getTotalRow()));

        // One record per layout: row,column,status,housePropertyId,position,ifNoticed,roomLable,name,:
        StringBuilder mSBbuild = new StringBuilder();
        for (int i = 0; i < mLayoutList.size(); i++) {
            String layoutRow = String.valueOf(mLayoutList.get(i).getLayoutRow());
            String layoutColumn = String.valueOf(mLayoutList.get(i).getLayoutColumn());
            // Every record is sent with status 1.
            String status = "1";
            String housePropertyId;
            if (mLayoutList.get(i).getHousePropertyId() != null) {
                housePropertyId = mLayoutList.get(i).getHousePropertyId();
            } else {
                // Cells with no bound room send 0 as their house property id.
                housePropertyId = "0";
            }

            String position = "";
            String ifNoticed = "0";

            String roomLable = "";

            // A cell with a room sends it as position and flags ifNoticed 1; otherwise position
            // stays empty and ifNoticed 0.
            if (mLayoutList.get(i).getRoom() != null) {
                position = mLayoutList.get(i).getRoom();
                ifNoticed = "1";
            }

            // roomLable repeats the room only for cells with a non-empty key place type.
            if (!TextUtils.isEmpty(mLayoutList.get(i).getKeyPlaceType())) {
                roomLable = mLayoutList.get(i).getRoom();
            }

            String homeId = mLayoutList.get(i).getName();

            // Example: row 0, column 2, room A1 bound with id 7, no key place type, name 101 gives
            // "0,2,1,7,A1,1,,101,:" with every field followed by a comma and each record ended by
            // a colon.
            mSBbuild.append(layoutRow + ",");
            mSBbuild.append(layoutColumn + ",");
            mSBbuild.append(status + ",");
            mSBbuild.append(housePropertyId + ",");
            mSBbuild.append(position + ",");
            mSBbuild.append(ifNoticed + ",");
            mSBbuild.append(roomLable + ",");
            mSBbuild.append(homeId + ",");
            mSBbuild.append(":");
        }
        params.put("buildLayoutStr", mSBbuild.toString());

        final HttpSender sender = new HttpSender(this, HttpFactory.getInstance()
                .getHttpClient(), getString(R.string.action_layout_bind), HttpUtils
                .constructParameter(params), null, false, true, new HttpCallback() {
            @Override
            public void onReceive(String result, int... ids) {
                // A null or empty reply shows nothing and keeps the screen open.
                if (result != null && !result.equals("")) {
                    Utils.showTip(getString(R.string.bind_success), false);
                    finish();
                }
            }

            @Override
            public void onFail(String result, int... ids) {
                Utils.showTip(result, false);
            }
        }, 0);
        HttpFactory.getDialogInstance(this).execRequestShowProgress(sender);
    }
}
