/*
 * Lets the user choose any number of service people, or service objects, from a paged
 * pull-to-refresh list and return them to the caller. The "moduleType" extra picks both the title
 * and the endpoint: "serviceObject" selects infection check records, and any other value selects
 * epidemic managers. ServicePeopleAdapter loads rows from the URL and params it is given. The
 * activity keeps the chosen rows in mList and toggles each row's select flag on tap. Search hands
 * the adapter a name filter and refreshes. Confirm joins the chosen ids and names into
 * comma-terminated strings and returns them with RESULT_OK.
 */
package com.aldelin.sgcp.android.activity;

import android.content.Intent;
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
import com.aldelin.sgcp.android.adapter.ServicePeopleAdapter;
import com.aldelin.sgcp.android.beans.ServicePeople;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshBase;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServicePeopleActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
    private ActionBar mActionBar;

    /**
     * Chosen people in tap order, at most one entry per id; it is not cleared by refresh or
     * search, so picks made before a new search are still returned.
     */
    private List<ServicePeople> mList = new ArrayList<ServicePeople>();
    private EditText mSearchEdit;
    private PullToRefreshListView mPullToRefreshListView;
    private ServicePeopleAdapter mAdapter;
    private String mModuleType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_investigation);

        // The launcher must supply "moduleType"; it is read before initActionBar and before the
        // URL choice, both of which depend on it.
        mModuleType = getIntent().getExtras().getString("moduleType");

        initActionBar();
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
        mSearchEdit = (EditText) findViewById(R.id.edit_search);
        findViewById(R.id.btn_search).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);

        // Pulling asks the adapter to drop its rows and reload with its current URL and params,
        // then ends the pull state.
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh(boolean isHeader) {
                mAdapter.resetAdapterAndRefresh();
                mPullToRefreshListView.onRefreshComplete();
            }
        });
        String url = "";
        // Any value other than "serviceObject", including a different spelling or case, falls
        // through to the managers endpoint.
        if (mModuleType.equals("serviceObject")){
            url = "/epidemicsControl/epidemicsControlManage/findInfectionCheckRecords.json";
        }else{
            url = "/epidemicsControl/epidemicsControlManage/findEpidemicManagers.json";
        }

        mPullToRefreshListView.getRefreshableView().setOnItemClickListener(this);
        // The adapter is built around the refreshable ListView itself and receives its URL before
        // being attached, so its first load uses the right endpoint.
        mAdapter = new ServicePeopleAdapter(mPullToRefreshListView.getRefreshableView());
        mAdapter.setUrl(url);
        mPullToRefreshListView.getRefreshableView().setAdapter(mAdapter);
    }

    /**
     * Hides the custom bar's return, OK and cancel views, makes the back image close the screen,
     * and sets a title that depends on moduleType.
     */
    public void initActionBar(){
        View actionBarView = setActionBarView(R.layout.activity_action_bar);
        actionBarView.findViewById(R.id.tv_left_return).setVisibility(View.GONE);
        TextView title = (TextView) actionBarView.findViewById(R.id.tv_title);
        actionBarView.findViewById(R.id.imageview_ok).setVisibility(View.GONE);
        actionBarView.findViewById(R.id.imageview_cancel).setVisibility(View.GONE);
        actionBarView.findViewById(R.id.imageview_back).setOnClickListener(this);

        if (mModuleType.equals("serviceObject")) {
            title.setText("服务对象");
        }else{
            title.setText("服务人员");
        }
    }

    /**
     * Installs the inflated layout as a full-width custom action-bar view with home and title
     * hidden, and returns null when there is no support action bar. Zeroing the parent Toolbar's
     * content insets lets the view reach both edges; the cast expects the AppCompat bar to be a
     * Toolbar.
     */
    public View setActionBarView(int id) {
        mActionBar = getSupportActionBar();
        if (mActionBar != null){
            View actionBarView = LayoutInflater.from(this).inflate(id,null);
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
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.imageview_back){
            finish();
        }

        if (v.getId() == R.id.btn_confirm){
            // For picks with ids 3 and 7 and names A and B, ids becomes "3,7," and names "A,B,";
            // with nothing chosen both are empty strings but RESULT_OK is still returned.
            StringBuffer ids = new StringBuffer();
            StringBuffer names = new StringBuffer();
            if (mList != null && mList.size() > 0){
                for (int i = 0;i < mList.size();i++){
                    ids.append(mList.get(i).getId() + ",");
                    names.append(mList.get(i).getName() + ",");
                }
            }
            Intent intent = new Intent();
            intent.putExtra("names",names.toString());
            intent.putExtra("ids",ids.toString());
            // moduleType is echoed back so the caller can tell which kind of list the ids came
            // from.
            intent.putExtra("moduleType",mModuleType);
            setResult(RESULT_OK,intent);
            finish();
        }

    	if (v.getId() == R.id.btn_search){
            // A new map holding only "name" is passed on each search; empty text still sends name
            // as an empty string.
            Map<String,String> map = new HashMap<String, String>();
            map.put("name",mSearchEdit.getText().toString());
            mAdapter.setParams(map);
            mPullToRefreshListView.scrollHeaderAndRefresh();
            mPullToRefreshListView.onRefreshComplete();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position is used directly as an index into the adapter's loaded data.
        ServicePeople people = (ServicePeople) mAdapter.getData().get(position);
        // Deselect: clears the flag, drops stored entries with the same id, and then removes this
        // exact object as well.
        if (people.isSelect()){
            people.setSelect(false);
            if (mList != null && mList.size() > 0){
                for (int i = 0;i < mList.size();i++){
                    if (mList.get(i).getId().equals(people.getId())){
                         mList.remove(i);
                    }
                }
            }

            mList.remove(people);
        }else{
            // Select: walking backwards keeps indexes valid while removing. It drops an earlier
            // copy of the same id, for example the same person loaded again after a refresh,
            // before adding this object, so each id is stored only once.
            for (int i = mList.size() - 1;i >= 0;i--){
                if (mList.get(i).getId().equals(people.getId())){
                    mList.remove(i);
                }
            }
            mList.add(people);
            people.setSelect(true);
        }
        // Redraws the rows so their selection marks match the flags just changed.
        mAdapter.notifyDataSetChanged();
    }
}
