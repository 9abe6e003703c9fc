/*
 * Lets the user search unbound houses, non-public economic organizations or social organizations,
 * and bind the selected ones to a building. The "bind_type" extra is compared with three string
 * resources, and that comparison picks the adapter, hint label, list action and title. The
 * "builddata" extra is the target building. No adapter is attached until a search from the icon or
 * keyboard sets the action and query on the chosen adapter, attaches it and reloads. Adapters
 * report their selections through actionSelected. The bind button posts the selected ids with the
 * building id, and a non-empty reply closes the screen with RESULT_OK.
 */
package com.aldelin.sgcp.android.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.adapter.BindEconomicListAdapter;
import com.aldelin.sgcp.android.adapter.BindHouseListAdapter;
import com.aldelin.sgcp.android.adapter.BindSocietyListAdapter;
import com.aldelin.sgcp.android.beans.Builddatas;
import com.aldelin.sgcp.android.beans.HouseInfo;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshBase;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements all three adapters' ActionListener interfaces so the same actionSelected receives
 * selections from whichever adapter is active.
 */
public class UnBindInfoListActivity extends AppCompatActivity implements
        View.OnClickListener, TextView.OnEditorActionListener, BindHouseListAdapter.ActionListener, BindEconomicListAdapter.ActionListener, BindSocietyListAdapter.ActionListener {

    private ImageView mSearchImageView;
    private EditText mSearchEdtitext;
    private BindHouseListAdapter mHouseListAdapter;
    private BindEconomicListAdapter mEconomicListAdapter;
    private BindSocietyListAdapter mSocietyListAdapter;
    private PullToRefreshListView mBindHouseListView;
    private List<HouseInfo> mUnbindHouseList
            = new ArrayList<HouseInfo>();
    /**
     * Reused buffer; bindHouseRequest clears it first, so each request carries only the ids
     * currently selected.
     */
    private StringBuilder mUnbindInfoIdBuilder = new StringBuilder();
    private String mBindType;
    /**
     * Only the keys are read, as ids; the whole map is swapped out each time an adapter reports a
     * selection.
     */
    private Map<String, Boolean> mSelectedHouseMap = new HashMap<String, Boolean>();
    /**
     * Target building; when absent, the bind request is sent without builddatas.id.
     */
    private Builddatas mBindBuilddatas;
    private ActionBar mActionBar;
    private RelativeLayout mBackRelativeLayout;
    private TextView mBindTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newactivity_unbind_house_list);
        mBindBuilddatas = (Builddatas) getIntent().getSerializableExtra("builddata");
        // initView and setTipByBindType call equals on mBindType, so the "bind_type" extra must be
        // present before initView runs.
        mBindType = getIntent().getStringExtra("bind_type");
        initView();
        initActionBar();
    }

    public void initActionBar() {
        View actionBarView = setActionBarView(R.layout.activity_unbind_action_bar);
        // 获取系统自定义控件
        mBackRelativeLayout = (RelativeLayout) actionBarView
                .findViewById(R.id.rl_left);
        TextView title = (TextView) actionBarView.findViewById(R.id.tv_title);
        mBindTextView = (TextView) actionBarView
                .findViewById(R.id.textview_bind);
        mBindTextView.setOnClickListener(this);
        mBackRelativeLayout.setOnClickListener(this);
        // The title shows the raw bind_type text passed in by the caller.
        title.setText(mBindType);
    }

    /**
     * Installs the inflated layout as a full-width custom action-bar view with home and title
     * hidden, and returns null when there is no support action bar. Zeroing the Toolbar parent's
     * content insets lets the view span the whole bar.
     */
    public View setActionBarView(int id) {
        mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            View actionBarView = LayoutInflater.from(this).inflate(id, null);
            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.setDisplayShowCustomEnabled(true);
            mActionBar.setDisplayShowTitleEnabled(false);
            mActionBar.setCustomView(actionBarView, layoutParams);

            Toolbar bar = (Toolbar) actionBarView.getParent();
            bar.setContentInsetsAbsolute(0, 0);
            return actionBarView;
        }
        return null;
    }

    private void initView() {
        TextView textView = (TextView) findViewById(R.id.text_show_title);
        textView.setText(setTipByBindType());
        mSearchEdtitext = (EditText) findViewById(R.id.edit_search_index);
        mSearchImageView = (ImageView) findViewById(R.id.image_search);
        mSearchImageView.setOnClickListener(this);
        mSearchEdtitext.setOnEditorActionListener(this);
        mBindHouseListView = (PullToRefreshListView) findViewById(R.id.unhouse_list);

        // Creates only the adapter for the matching type and wires pull-to-refresh to it. A
        // bind_type matching none of the three creates no adapter, and searches then do nothing.
        if (mBindType.equals(getString(R.string.bind_house))) {
            mHouseListAdapter = new BindHouseListAdapter(mBindHouseListView.getRefreshableView());
            mBindHouseListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

                @Override
                public void onRefresh(boolean isHeader) {
                    mHouseListAdapter.resetAdapterAndRefresh();
                    mBindHouseListView.onRefreshComplete();
                }
            });
            // Registering the activity means selection changes from this adapter end up in
            // mSelectedHouseMap.
            mHouseListAdapter.setActionListener(this);
        } else if (mBindType.equals(getString(R.string.bind_nonpublic_economic_organization))) {
            mEconomicListAdapter = new BindEconomicListAdapter(mBindHouseListView.getRefreshableView());
            mBindHouseListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

                @Override
                public void onRefresh(boolean isHeader) {
                    mEconomicListAdapter.resetAdapterAndRefresh();
                    mBindHouseListView.onRefreshComplete();
                }
            });
            mEconomicListAdapter.setActionListener(this);
        } else if (mBindType.equals(getString(R.string.bind_society_organization))) {
            mSocietyListAdapter = new BindSocietyListAdapter(mBindHouseListView.getRefreshableView());
            mBindHouseListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

                @Override
                public void onRefresh(boolean isHeader) {
                    mSocietyListAdapter.resetAdapterAndRefresh();
                    mBindHouseListView.onRefreshComplete();
                }
            });
            mSocietyListAdapter.setActionListener(this);
        }
    }

    /**
     * Returns the label shown above the list for the current bind type, or an empty string when
     * none match.
     */
    private String setTipByBindType() {
        if (mBindType.equals(getString(R.string.bind_house))) {
            return getString(R.string.house);
        } else if (mBindType.equals(getString(R.string.bind_nonpublic_economic_organization))) {
            return getString(R.string.non_public_economic_organization);
        } else if (mBindType.equals(getString(R.string.bind_society_organization))) {
            return getString(R.string.society_organization);
        }
        return "";
    }

    /**
     * The empty-string fallback is never sent, because setUnbindInfoToList calls this only inside
     * a branch that already matched a type.
     */
    private String getActionByBindType() {
        if (mBindType.equals(getString(R.string.bind_house))) {
            return getString(R.string.action_house_list);
        } else if (mBindType.equals(getString(R.string.bind_nonpublic_economic_organization))) {
            return getString(R.string.action_econmic_organazation_list);
        } else if (mBindType.equals(getString(R.string.bind_society_organization))) {
            return getString(R.string.action_social_list);
        }
        return "";
    }

    /**
     * Each search sets the endpoint and replaces the params with only "queryStr". It then attaches
     * the matching adapter to the list and reloads it from the first page.
     */
    private void setUnbindInfoToList(String text, PullToRefreshListView searchResultList) {
        Map<String, String> params = new HashMap<String, String>();
        // Empty search text still sends queryStr as an empty string.
        params.put("queryStr", text);
        if (mBindType.equals(getString(R.string.bind_house))) {
            mHouseListAdapter.setAction(getActionByBindType());
            mHouseListAdapter.setParams(params);
            mBindHouseListView.getRefreshableView().setAdapter(mHouseListAdapter);
            mHouseListAdapter.resetAdapterAndRefresh();
        } else if (mBindType.equals(getString(R.string.bind_nonpublic_economic_organization))) {
            mEconomicListAdapter.setAction(getActionByBindType());
            mEconomicListAdapter.setParams(params);
            mBindHouseListView.getRefreshableView().setAdapter(mEconomicListAdapter);
            mEconomicListAdapter.resetAdapterAndRefresh();
        } else if (mBindType.equals(getString(R.string.bind_society_organization))) {
            mSocietyListAdapter.setAction(getActionByBindType());
            mSocietyListAdapter.setParams(params);
            mBindHouseListView.getRefreshableView().setAdapter(mSocietyListAdapter);
            mSocietyListAdapter.resetAdapterAndRefresh();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // The search icon and the keyboard both route to the same search; the bind text starts the
        // bind request.
        switch (v.getId()) {
            case R.id.image_search:
                setUnbindInfoToList(mSearchEdtitext.getText().toString(), mBindHouseListView);
                break;
            case R.id.rl_left:
                finish();
                break;
            case R.id.textview_bind:
                bindHouseRequest();
                break;
            default:
                break;
        }
    }

    private void bindHouseRequest() {
        Map<String, String> params = new HashMap<String, String>();
        // 每次只发送当前选中的id
        mUnbindInfoIdBuilder.setLength(0);
        // With selected keys "5" and "9" the builder holds "5,9," or "9,5,"; HashMap iteration
        // order is not fixed.
        for (Map.Entry<String, Boolean> entry : mSelectedHouseMap.entrySet()) {
            String key = entry.getKey();
            mUnbindInfoIdBuilder.append(key + ",");
        }

        // With nothing selected, a tip is shown and no request is sent.
        if (!"".equals(mUnbindInfoIdBuilder.toString())) {
            params.put("idArr", mUnbindInfoIdBuilder.toString());
        } else {
            Utils.showTip("至少选择一项绑定", false);
            return;
        }

        if (mBindBuilddatas != null) {
            params.put("builddatas.id", mBindBuilddatas.getId());
        }
        HttpSender sender = new HttpSender(
                UnBindInfoListActivity.this,
                HttpFactory.getInstance().getHttpClient(),
                getResources().getString(R.string.action_bind_house),
                HttpUtils.constructParameter(params), null, false, true,
                new HttpCallback() {

                    @Override
                    public void onReceive(String responseContent, int... id) {
                        // Only a non-null, non-empty reply counts as success; an empty reply
                        // leaves the screen open with no message.
                        if (responseContent != null
                                && !responseContent.equals("")) {
                            Utils.showTip(getString(R.string.bind_success), false);
                            setResult(RESULT_OK);
                            finish();
                        }
                    }

                    @Override
                    public void onFail(String message, int... id) {
                        // On failure the message is shown and the screen stays open, so the user
                        // can retry.
                        Utils.showTip(message, false);
                    }
                }, new int[]{0});
        HttpFactory.getDialogInstance(UnBindInfoListActivity.this).execRequestShowProgress(sender);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // IME_ACTION_UNSPECIFIED has the same value as IME_NULL, which Android passes for an Enter
        // key, so Enter also searches; returning true consumes the event.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
            setUnbindInfoToList(mSearchEdtitext.getText().toString(), mBindHouseListView);
            return true;
        }
        return false;
    }

    @Override
    public void actionSelected(Map<String, Boolean> selectedHouseMap) {
        // The most recently reported map wins, and bindHouseRequest reads its keys when the bind
        // text is tapped.
        mSelectedHouseMap = selectedHouseMap;
    }
}
