/*
 * Shows one building in three tabs, each a fragment built from the Builddatas and Action read from
 * the launching intent. The order of onCreate matters: the extras must be read before the
 * fragments are built, and initFragment must fill both the title list and mFragmentList before
 * initViewPager hands them to the pager adapter. The action bar is replaced by a custom view whose
 * title follows the action and whose left area closes the screen.
 */
package com.aldelin.sgcp.android.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.adapter.BuildingViewPagerAdapter;
import com.aldelin.sgcp.android.beans.Builddatas;
import com.aldelin.sgcp.android.fragment.BuildingAddFragment;
import com.aldelin.sgcp.android.fragment.HouseManagementListFragment;
import com.aldelin.sgcp.android.fragment.LayoutManagementFragment;
import com.aldelin.sgcp.bean.Action;

import java.util.ArrayList;
import java.util.List;

public class BuildingViewActivity extends AppCompatActivity implements View.OnClickListener {

    private TabLayout mTabLayout;
    private ViewPager mViewpager;
    private Builddatas mBuilddatas;
    private Action mAction;
    private BuildingViewPagerAdapter mAdapter;

    /**
     * Tab titles, in the same order as the fragments in getFragments; both lists are indexed
     * together by the pager and the tab loop.
     */
    protected String[] mTextViewArray = new String[]{"基本信息", "绑定信息", "布局信息"};
    private List<String> mTitleList = new ArrayList<>();
    private List<Fragment> mFragmentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_building_view);
        // Both extras are read as Serializable under the keys used by the screens that start this
        // activity.
        mBuilddatas = (Builddatas) getIntent().getSerializableExtra("builddata");
        mAction = (Action) getIntent().getSerializableExtra("action");
        initView();
        initActionBar();
        initFragment();
        initViewPager();
    }

    private void initView() {
        mTabLayout = (TabLayout) findViewById(R.id.build_tab_layout);
        mViewpager = (ViewPager) findViewById(R.id.build_viewpager);
    }

    public void initActionBar() {
        View view = setActionBarView(R.layout.activity_action_bar);
        RelativeLayout returnView = (RelativeLayout) view.findViewById(R.id.rl_left);
        TextView titleText = (TextView) view.findViewById(R.id.tv_title);
        ImageView okImage = (ImageView) view.findViewById(R.id.imageview_ok);
        ImageView cancelImage = (ImageView) view.findViewById(R.id.imageview_cancel);
        // Both images are hidden, so in practice only the rl_left area closes the screen.
        cancelImage.setVisibility(View.GONE);
        okImage.setVisibility(View.GONE);
        cancelImage.setOnClickListener(this);
        returnView.setOnClickListener(this);
        // Add, Edit and View each set their own title; any other value, including a missing extra,
        // keeps the layout's default text.
        Action action = mAction;
        if (action == Action.Add) {
            titleText.setText("新增楼宇");
        } else if (action == Action.Edit) {
            titleText.setText("修改楼宇");
        }else if(action == Action.View){
            titleText.setText("查看楼宇");
        }
    }

    /**
     * Inflates the layout and shows it as a full-width custom view in place of the home icon and
     * title, then zeroes the insets of the Toolbar that hosts it so the view reaches both edges.
     * Returns null when the activity has no support action bar.
     */
    public View setActionBarView(int layoutId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            View actionBarView = LayoutInflater.from(this)
                    .inflate(layoutId, null);
            ActionBar.LayoutParams params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(actionBarView, params);
            ((Toolbar) actionBarView.getParent()).setContentInsetsAbsolute(0, 0);
            return actionBarView;
        }
        return null;
    }

    private void initFragment(){
        for (int i = 0; i < mTextViewArray.length; i++) {
            mTitleList.add(mTextViewArray[i]);
        }
        getFragments();
    }

    /**
     * All three fragments receive the same building and action.
     */
    private List<Fragment> getFragments() {
        mFragmentList = new ArrayList<>();
        mFragmentList.add(BuildingAddFragment.newInstance(mBuilddatas, mAction));
        mFragmentList.add(HouseManagementListFragment.newInstance(mBuilddatas, mAction));
        mFragmentList.add(LayoutManagementFragment.newInstance(mBuilddatas, mAction));
        return mFragmentList;
    }

    private void initViewPager() {
        mAdapter = new BuildingViewPagerAdapter(getSupportFragmentManager(), mTitleList, mFragmentList, true);
        mViewpager.setAdapter(mAdapter);
        // setupWithViewPager creates one tab per adapter page, so the loop below finds three tabs.
        mTabLayout.setupWithViewPager(mViewpager);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int i = tab.getPosition();
                // Keeps the pager on the selected tab's page.
                mViewpager.setCurrentItem(i);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Each tab's default label is replaced by view_tab_item so the text size can be set in
        // pixels from the text_medium dimension; the titles are taken by the same index as the
        // tabs.
        for (int j = 0; j < mTabLayout.getTabCount(); j++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(j);
            if (tab != null) {
                View view = LayoutInflater.from(this).inflate(R.layout.view_tab_item, null);
                TextView name = (TextView) view.findViewById(R.id.txt_tab_item_name);
                name.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_medium));
                name.setText(mTitleList.get(j));
                tab.setCustomView(view);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.imageview_cancel || id == R.id.rl_left) {
            finish();
        }
    }
}
