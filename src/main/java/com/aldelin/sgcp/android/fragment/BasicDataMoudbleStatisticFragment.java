/*
 * Shows per-organization statistics for one basic-data module in a pull-to-refresh list, with a
 * back action that steps up through organization levels and a menu entry for charts. The module
 * comes from the fragment arguments, and onAttach takes a snapshot of the global current
 * organization list. onCreateView picks the action and column headers from the organization level
 * and the module name, then initData puts that snapshot back into the global if it has changed and
 * builds the adapter with type and orgId parameters. backPreviousLevel uses the adapter's step
 * counter and idMap to reload the level above, and finishes the activity once step drops below
 * zero.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.adapter.BasicDataStatisticAdapter;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.android.newactivity.HouseStaticActivity;
import com.aldelin.sgcp.bean.Moudle;
import com.aldelin.sgcp.bean.OrganizationList;
import com.aldelin.sgcp.bean.StatisticsBaseInfoAddCountVo;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.UnSerialVariable;
import com.aldelin.sgcp.util.database.DatabaseOperate;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshBase;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;

/**
 * 基础信息栏目统计
 *
 */
public class BasicDataMoudbleStatisticFragment extends Fragment implements
        BasicDataStatisticAdapter.OnGridStaticClickListener {
    public PullToRefreshListView mPullToRefreshListView;
    private View mContentView;
    private TextView statisticsTypeView;
    private TextView allCountView;
    private Moudle moudle;
    /** 趋势统计列表数据 */
    private List<StatisticsBaseInfoAddCountVo> trendStaticList;
    private OrganizationList attachOrg;
    /**
     * Stays empty when the current organization level's internal id is below 10, since neither
     * branch in onCreateView sets it.
     */
    private String action = "";
    private ListView statistic_listView;

    private BasicDataStatisticAdapter statisticAdapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // moudle stays null when there are no arguments, but onCreateView reads it without a
            // null check.
            moudle = (Moudle) getArguments().getSerializable("moudle");
        }
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.population_list, null);
        statisticsTypeView = (TextView) mContentView
                .findViewById(R.id.statisticsType);
        allCountView = (TextView) mContentView.findViewById(R.id.allCount);
        mPullToRefreshListView = (PullToRefreshListView) mContentView
                .findViewById(R.id.population_statistic_refreshlist);
        statistic_listView = (ListView) mContentView
                .findViewById(R.id.populcation_statistic_listview);

        mPullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
                    @Override
                    public void onRefresh(boolean isPullDown) {
                        // isPullDown is ignored, so pulling in either direction does the same
                        // reset. The indicator is closed as soon as resetAdapterAndRefresh
                        // returns.
                        statisticAdapter.resetAdapterAndRefresh();
                        mPullToRefreshListView.onRefreshComplete();
                    }
                });
        // An internal id of exactly 10 selects the ordinary (grid member) list and the "网格员"
        // header. Any higher value, for example 12, selects the leader list and the "辖区" header.
        if (CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgLevel()
                .getInternalId() == 10) {
            action = getResources().getString(
                    R.string.action_people_statistic_ordinary_list);
            statisticsTypeView.setText("网格员");
        } else if (CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgLevel()
                .getInternalId() > 10) {
            action = getResources().getString(
                    R.string.action_people_statistic_leader_list);
            statisticsTypeView.setText("辖区");
        }
        // Both house modules share the "房屋总数" label. Any module name not matched here falls back
        // to the people count label.
        if (moudle.getmRequestMoudleName().equals("actualHouse")
                || moudle.getmRequestMoudleName().equals("rentalHouse")) {
            allCountView.setText("房屋总数");
        } else if (moudle.getmRequestMoudleName().equals("longBan")) {
            allCountView.setText("楼栋长总数");
        } else if (moudle.getmRequestMoudleName()
                .equals("newEconomicOrganizations")) {
            allCountView.setText("组织总数");
        } else {
            allCountView.setText("人员总数");
        }
        initData();
        return mContentView;
    }

    @SuppressWarnings("unchecked")
    private void initData() {
        // The layout holds two lists. Only the pull-to-refresh one is used, so the plain ListView
        // is hidden.
        mPullToRefreshListView.setVisibility(View.VISIBLE);
        statistic_listView.setVisibility(View.GONE);
        // Ids are compared with TextUtils.equals, which also counts two null ids as equal. If the
        // global organization was replaced after onAttach, the snapshot is restored and the host
        // is told to refresh. The cast requires the host to be a GridActivity.
        if (!TextUtils.equals(attachOrg.getCurrentOrg().getId(), CommonVariable.CURRENTORGLIST
                .getCurrentOrg().getId())) {
            CommonVariable.CURRENTORGLIST = attachOrg;
            ((GridActivity) getActivity()).refresh();
        }
        statisticAdapter = new BasicDataStatisticAdapter(
                mPullToRefreshListView.getRefreshableView(), moudle);
        // These become the adapter's request parameters. Concatenating with "" turns a null id
        // into the text "null".
        HashMap<String, String> maparr = new HashMap<String, String>();
        maparr.put("type", moudle.getmRequestMoudleName());
        maparr.put("orgId", CommonVariable.CURRENTORGLIST.getCurrentOrg()
                .getId() + "");
        statisticAdapter.setAction(action, maparr);
        mPullToRefreshListView.getRefreshableView()
                .setAdapter(statisticAdapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_issue_edit, menu);
        // Item 0 always becomes the back entry. Item 1 is shown and retitled only for leaders, and
        // otherwise keeps whatever visibility the menu resource gives it.
        menu.getItem(0).setTitle(getString(R.string.back));
        /** 领导有统计按钮 */
        if (CommonVariable.currentUser.isLeader()) {
            menu.getItem(1).setVisible(true);
            menu.getItem(1).setTitle(getString(R.string.statistical));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.issue_menu_return) {
            backPreviousLevel();
        }
        // This is a separate if rather than an else, but only one id can match. Both paths still
        // reach super.
        if (item.getItemId() == R.id.issue_menu_edit) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The moudleType mapping follows the same cases as the header labels. moduleName
            // passes on the raw request name as well.
            if (moudle.getmRequestMoudleName().equals("actualHouse")
                    || moudle.getmRequestMoudleName().equals("rentalHouse")) {
                bundle.putString("moudleType", "house");
            } else if (moudle.getmRequestMoudleName().equals("longBan")) {
                bundle.putString("moudleType", "longBan");
            } else if (moudle.getmRequestMoudleName()
                    .equals("newEconomicOrganizations")) {
                bundle.putString("moudleType", "newEconomicOrganizations");
            } else {
                bundle.putString("moudleType", "peopleNum");
            }
            bundle.putString("moduleName", moudle.getmRequestMoudleName());
            intent.putExtras(bundle);
            intent.setClass(getActivity(), HouseStaticActivity.class);
            getActivity().startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 返回上一层级
     */
    public void backPreviousLevel() {
        // step is lowered before it is checked. For example, step 1 becomes 0 and the organization
        // stored at idMap key 0 is reloaded, while step 0 becomes -1 and the screen is left. The
        // last breadcrumb entry is removed either way.
        statisticAdapter.step--;
        if (statisticAdapter.mOrganizationList != null
                && statisticAdapter.mOrganizationList.size() > 0) {
            statisticAdapter.mOrganizationList
                    .remove(statisticAdapter.mOrganizationList.size() - 1);
        }
        if (statisticAdapter.step < 0) {
            // On leaving, the host's selected organizations and the organization bar views are
            // cleared. The global list is then rebuilt from the local database as the children of
            // the user's own organization, before the activity finishes.
            if (((GridActivity) getActivity()).mSelectOrgList != null
                    && ((GridActivity) getActivity()).mSelectOrgList.size() > 0) {
                ((GridActivity) getActivity()).mSelectOrgList.clear();
            }
            UnSerialVariable.ORGLINEARLAYOUT.removeAllViews();
            CommonVariable.CURRENTORGLIST = new DatabaseOperate(getActivity())
                    .getOrgsByParentId(CommonVariable.currentUser
                            .getOrganization().getId());
            getActivity().finish();
        } else {
            // idMap is keyed by step. If that step has no entry, null is sent as the orgId.
            String newId = statisticAdapter.idMap.get(statisticAdapter.step);
            Log.v("test", "newId:" + newId);
            HashMap<String, String> maparr = new HashMap<String, String>();
            maparr.put("type", moudle.getmRequestMoudleName());
            maparr.put("orgId", newId);
            statisticAdapter.setAction(action, maparr);
            statisticAdapter.resetAdapterAndRefresh();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // attachOrg is a new object built from the global's child list and current org.
        // Reassigning CURRENTORGLIST later does not change it, which lets initData detect the
        // change and undo it.
        attachOrg = new OrganizationList();
        attachOrg
                .setChildOrgList(CommonVariable.CURRENTORGLIST.getChildOrgList());
        attachOrg.setCurrentOrg(CommonVariable.CURRENTORGLIST.getCurrentOrg());
        super.onAttach(activity);
    }

    @Override
    public void onJumpToAddViewClickListener(String orgId) {
        // The module's target activity receives the module, its path and the clicked organization
        // id, and slides in from the right. The host activity is finished even when moudle is
        // null.
        if (moudle != null) {
            Intent addPopulationIntent = new Intent(getActivity(),
                    moudle.getmClass());
            addPopulationIntent.putExtra("path", moudle.getPath());
            addPopulationIntent.putExtra("moudle", moudle);
            addPopulationIntent.putExtra("id", orgId);
            startActivity(addPopulationIntent);
            getActivity().overridePendingTransition(R.anim.in_from_right,
                    R.anim.out_to_left);
        }
        getActivity().finish();
    }
}
