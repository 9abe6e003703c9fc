/*
 * Contact list screen with a search box in the action bar and three tabs that switch between the
 * previous, current and next grid level. initActionBar must run before initListener because it
 * creates the SearchView that initListener registers on. Every search or tab click builds a
 * parameter map, hands it to LdContactAdapter and triggers a refresh of the pull-to-refresh list.
 * The tab matching the current selection is highlighted and underlined, while tabs unavailable at
 * the user's organization level stay disabled and grey.
 */
package com.aldelin.sgcp.android.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.adapter.LdContactAdapter;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshBase;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

import java.util.HashMap;

/**
 * 通讯录
 */
public class LdContactFragment extends Fragment implements View.OnClickListener {

    private View mRootView;

    private PullToRefreshListView mPullToRefreshListView;
    private LdContactAdapter mContactAdapter;
    /**
     * The hosting activity cast once so its support action bar can be configured.
     */
    private AppCompatActivity actionBarActivity;
    /**
     * Assigned only inside initActionBar when the support action bar exists.
     */
    private SearchView mSearchView;

    private View mPreLine;
    private View mCurrentLine;
    private View mNextLine;
    private TextView mTvPre;
    private TextView mTvCurrent;
    private TextView mTvNext;

    public static LdContactFragment newInstance() {
        return new LdContactFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_ldcontact, container, false);
        mPullToRefreshListView = (PullToRefreshListView) mRootView.findViewById(R.id.contacts_list);
        actionBarActivity = ((AppCompatActivity) getActivity());
        setHasOptionsMenu(true);
        // Order matters: initActionBar creates mSearchView, initView finds the tab views, and only
        // then can initListener and initData use them.
        initActionBar();
        initView();
        initListener();
        initData();
        // The current-grid tab starts selected, matching the "currentGrid" parameter set in
        // initData.
        showCurrentLevel();
        // An organization level with internal id 0 gets the next-level tab disabled, and one with
        // internal id 60 gets the previous-level tab disabled.
        if (CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgLevel().getInternalId() == 0) {
            setTextViewDisable(mTvNext);
        }
        if (CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgLevel().getInternalId() == 60) {
            setTextViewDisable(mTvPre);
        }

        return mRootView;
    }

    private void initActionBar() {
        // The activity and action bar titles are emptied so the custom view with the search box
        // takes the whole bar.
        getActivity().setTitle("");
        ActionBar actionBar = actionBarActivity.getSupportActionBar();
        if (null != actionBar) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);//给导航栏左侧加上一个返回按钮
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);
            View view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.actionbar_contact, null);
            // MATCH_PARENT in both directions lets the custom contact view fill the action bar.
            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT
                    , ActionBar.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(view, layoutParams);
            mSearchView = (SearchView) view.findViewById(R.id.contact_searview);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button added with setDisplayHomeAsUpEnabled closes the activity instead of
        // navigating up.
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initView() {
        mTvPre = (TextView) mRootView.findViewById(R.id.pre_commId);
        mTvCurrent = (TextView) mRootView.findViewById(R.id.cur_commId);
        mTvNext = (TextView) mRootView.findViewById(R.id.next_commId);
        mPreLine = mRootView.findViewById(R.id.pre_commId_line);
        mCurrentLine = mRootView.findViewById(R.id.cur_commId_line);
        mNextLine = mRootView.findViewById(R.id.next_commId_line);
    }

    private void initData() {
        mContactAdapter = new LdContactAdapter(mPullToRefreshListView.getRefreshableView(), getActivity());
        // The first load asks for the current grid.
        mContactAdapter.addParams(createParams("currentGrid"));
        mPullToRefreshListView.getRefreshableView().setAdapter(mContactAdapter);
    }

    private void requestContactData(HashMap<String, String> params) {
        // The adapter takes the new parameters; scrollHeaderAndRefresh then reloads the list and
        // onRefreshComplete resets the pull header right away.
        mContactAdapter.addParams(params);
        mPullToRefreshListView.scrollHeaderAndRefresh();
        mPullToRefreshListView.onRefreshComplete();
    }

    private void initListener() {
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Empty submissions are ignored; a non-empty query is trimmed and sent as
                // "contacterVo.searchInfo".
                if (!TextUtils.isEmpty(query)) {
                    query=query.trim();
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("contacterVo.searchInfo", query);
                    requestContactData(params);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves text changes to the SearchView's default behavior, so no
                // request is sent while typing.
                return false;
            }
        });
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh(boolean b) {
                // Pull-to-refresh reloads through the adapter with the parameters it already
                // holds.
                mContactAdapter.resetAdapterAndRefresh();
                mPullToRefreshListView.onRefreshComplete();
            }
        });

        mTvPre.setOnClickListener(this);
        mTvCurrent.setOnClickListener(this);
        mTvNext.setOnClickListener(this);
    }

    /**
     * Builds a one-entry map naming the grid level to query, such as "previousGrid", "currentGrid"
     * or "nextGrid".
     */
    private HashMap<String, String> createParams(String gridType) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("contacterVo.gridType", gridType);
        return params;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pre_commId:
                showPreLevel();
                requestContactData(createParams("previousGrid"));
                break;
            case R.id.cur_commId:
                showCurrentLevel();
                requestContactData(createParams("currentGrid"));
                break;
            case R.id.next_commId:
                showNextLevel();
                requestContactData(createParams("nextGrid"));
                break;
        }
        // The show*Level methods recolor all three tabs, so a disabled tab must get its grey color
        // back afterwards.
        if (!mTvPre.isEnabled()) setTextViewDisable(mTvPre);
        if (!mTvNext.isEnabled()) setTextViewDisable(mTvNext);
    }


    /**
     * Highlights the chosen tab and shows only its underline; the other two get the plain text
     * color and hidden underlines.
     */
    private void showPreLevel() {
        mTvPre.setTextColor(Color.parseColor("#ff3296fa"));
        mTvCurrent.setTextColor(Color.parseColor("#ff666666"));
        mTvNext.setTextColor(Color.parseColor("#ff666666"));
        mPreLine.setVisibility(View.VISIBLE);
        mCurrentLine.setVisibility(View.GONE);
        mNextLine.setVisibility(View.GONE);

    }

    private void showCurrentLevel() {
        mTvPre.setTextColor(Color.parseColor("#ff666666"));
        mTvCurrent.setTextColor(Color.parseColor("#ff3296fa"));
        mTvNext.setTextColor(Color.parseColor("#ff666666"));
        mPreLine.setVisibility(View.GONE);
        mCurrentLine.setVisibility(View.VISIBLE);
        mNextLine.setVisibility(View.GONE);
    }

    private void showNextLevel() {
        mTvPre.setTextColor(Color.parseColor("#ff666666"));
        mTvCurrent.setTextColor(Color.parseColor("#ff666666"));
        mTvNext.setTextColor(Color.parseColor("#ff3296fa"));
        mPreLine.setVisibility(View.GONE);
        mCurrentLine.setVisibility(View.GONE);
        mNextLine.setVisibility(View.VISIBLE);
    }

    /**
     * Disables the tab for clicks and gives it the contact grey color from resources.
     */
    private void setTextViewDisable(TextView textView) {
        textView.setEnabled(false);
        textView.setClickable(false);
        textView.setTextColor(getResources().getColor(R.color.Ray_contact));
    }
}
