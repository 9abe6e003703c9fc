/*
 * Lets the user tick people in a pull-to-refresh list that can be searched by name. The list of
 * ticked people, mList, comes in through the "selectList" extra and is shared with the adapter,
 * which uses it to mark rows. Each tap adds or removes the person and re-sends the list to the
 * adapter. Confirm posts mList on the default EventBus and closes the screen. When the "action"
 * extra is Action.View, taps change nothing.
 */
package com.aldelin.sgcp.android.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.adapter.InvestigationPeopleAdapter;
import com.aldelin.sgcp.android.beans.InvestigationPeople;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshBase;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class InvestigationPeopleActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private PullToRefreshListView mPullToRefreshListView;
    private InvestigationPeopleAdapter mAdapter;
    private EditText mSearchEdit;
    private List<InvestigationPeople> mList = new ArrayList<InvestigationPeople>();
    private Action mAction;
    private ActionBar mActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_investigation);
        // Replaces the empty default with the caller's list; this screen then adds to and removes
        // from it.
        mList = (List<InvestigationPeople>) getIntent().getExtras().getSerializable("selectList");
        mAction = (Action) getIntent().getExtras().getSerializable("action");
        initActionBar();
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
        mSearchEdit = (EditText) findViewById(R.id.edit_search);
        findViewById(R.id.btn_search).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        // A pull resets the adapter's data and ends the refresh indicator at once.
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh(boolean fromHeader) {
                mAdapter.resetAdapterAndRefresh();
                mPullToRefreshListView.onRefreshComplete();
            }
        });
        mPullToRefreshListView.getRefreshableView().setOnItemClickListener(this);
        mAdapter = new InvestigationPeopleAdapter(mPullToRefreshListView.getRefreshableView());
        // Gives the adapter the incoming selection so already chosen people show as selected.
        mAdapter.setSelectList(mList);
        mPullToRefreshListView.getRefreshableView().setAdapter(mAdapter);
    }

    /**
     * Hides the return, ok and cancel views of the custom bar; only the back image stays active,
     * routed to onClick.
     */
    public void initActionBar() {

        View rootView = setActionBarView(R.layout.activity_action_bar);
        View title_return = rootView.findViewById(R.id.tv_left_return);
        title_return.setVisibility(View.GONE);

        TextView titleTxV = (TextView) rootView.findViewById(R.id.tv_title);
        View iv_ok = rootView.findViewById(R.id.imageview_ok);
        iv_ok.setVisibility(View.GONE);
        View iv_cancel = rootView.findViewById(R.id.imageview_cancel);
        iv_cancel.setVisibility(View.GONE);
        View iv_back = rootView.findViewById(R.id.imageview_back);
        iv_back.setOnClickListener(this);
        titleTxV.setText("主要当事人");
    }

    /**
     * Installs the layout as a full-width custom action bar view and returns its root. Returns
     * null when there is no support action bar.
     */
    public View setActionBarView(int resId) {
        View rootView = null;
        if ((mActionBar = getSupportActionBar()) != null) {
            rootView = LayoutInflater.from(this).inflate(resId, null);
            ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.setDisplayShowCustomEnabled(true);
            mActionBar.setDisplayShowTitleEnabled(false);
            mActionBar.setCustomView(rootView, params);
            // The custom view's parent is taken as a Toolbar, and its content insets are cleared
            // so the view reaches both edges.
            Toolbar parent = (Toolbar) rootView.getParent();
            parent.setContentInsetsAbsolute(0, 0);
        }
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // The three id checks are independent ifs; a view matches at most one id.
        if (view.getId() == R.id.imageview_back) {
            finish();
        }
        if (view.getId() == R.id.btn_confirm) {
            EventBus.getDefault().post(mList);
            finish();
        }
        if (view.getId() == R.id.btn_search) {
            // Search sends a one-entry parameter map, the query field name with the typed text,
            // then scrolls to the header and reloads.
            Map<String, String> params = new HashMap<String, String>();
            String key = "populationBaseQueryVo.name";
            params.put(key, mSearchEdit.getText().toString());
            mAdapter.setParams(params);
            mPullToRefreshListView.scrollHeaderAndRefresh();
            mPullToRefreshListView.onRefreshComplete();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // In view mode taps change nothing.
        if (mAction == Action.View) {
            return;
        }
        InvestigationPeople investigationPeople = (InvestigationPeople) mAdapter.getData().get(i);
        if (investigationPeople.isSelect()) {
            investigationPeople.setSelect(false);
            if (mList != null && mList.size() > 0) {
                // Also removes entries whose id equals the tapped person's id, because the list
                // may hold a different object for the same person, such as one received through
                // the intent.
                for (int j = 0; j < mList.size(); j++) {
                    if (mList.get(j).getId().equals(investigationPeople.getId())) {
                        mList.remove(j);
                    }
                }
            }
            mList.remove(investigationPeople);
        } else {
            mList.add(investigationPeople);
            investigationPeople.setSelect(true);
        }
        // Re-sends the selection and redraws so the row's selected state matches.
        mAdapter.setSelectList(mList);
        mAdapter.notifyDataSetChanged();
    }
}
