/*
 * Main screen built on GridActivity: it installs a custom action-bar view and shows HomeFragment
 * in the content frame on first creation. It also gives the base class five named modules, each
 * pairing a fragment with a title. Clicks on action-bar items toggle the left drawer or open
 * SettingActivity, and setTitle is overridden to write into the custom bar's title view.
 */
package com.aldelin.sgcp.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.ContactFragment;
import com.aldelin.sgcp.android.fragment.HomeFragment;
import com.aldelin.sgcp.android.fragment.MapFragment;
import com.aldelin.sgcp.android.fragment.SMSFragment;
import com.aldelin.sgcp.android.fragment.SearchFragment;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.bean.Moudle;

import java.util.List;

public class GuidanceActivity extends GridActivity implements View.OnClickListener {

    private View mActionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so any setTitle call made during the base class setup
        // already finds a view to write to.
        mActionView = LayoutInflater.from(this).inflate(
                R.layout.activity_guidance_actionbar, null);
        super.onCreate(savedInstanceState);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        getSupportActionBar().setCustomView(mActionView, params);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Hides the drawer and settings buttons, leaving only the title visible in this screen's
        // bar.
        mActionView.findViewById(R.id.guidance_icon).setVisibility(View.GONE);
        mActionView.findViewById(R.id.guidance_set).setVisibility(View.GONE);

        // On recreation the fragment manager restores the existing HomeFragment, so adding it
        // again here would stack a second copy.
        if (savedInstanceState == null) {
            HomeFragment homeFragment = new HomeFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, homeFragment, "homefragment").commit();
        }
        TextView guidanceTitle = (TextView) mActionView
                .findViewById(R.id.guidance_title);
        guidanceTitle.setText(R.string.collect_info);
    }

    @Override
    protected void setMoudles(List<Moudle> moudleitems) {
        // Rebuilds the list from scratch; entries pair by index, so the string array must hold at
        // least five names in the same order as the fragments.
        moudleitems.clear();
        String[] guidanceMoudleName = getResources().getStringArray(R.array.guidance_module);
        Fragment[] fragment = {
                new HomeFragment(), new SMSFragment(), new ContactFragment(), new MapFragment(),
                new SearchFragment()
        };
        for (int i = 0; i < 5; i++) {
            Moudle item = new Moudle();
            item.setMoudle(fragment[i]);
            item.setName(guidanceMoudleName[i]);
            moudleitems.add(item);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Null only if called before the bar view is inflated; the title is then dropped.
        if (mActionView != null) {
            TextView guidanceTitle = (TextView) mActionView
                    .findViewById(R.id.guidance_title);
            guidanceTitle.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.guidance_icon:
            // Toggles the left drawer held by GridActivity in mContentLayout; the settings case
            // slides SettingActivity in from the right.
            if (mContentLayout.isDrawerOpen(Gravity.LEFT)) {
                mContentLayout.closeDrawer(Gravity.LEFT);
            } else {
                mContentLayout.openDrawer(Gravity.LEFT);
            }
            break;

        case R.id.guidance_set:
            Intent intent = new Intent(this, SettingActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            break;
        case R.id.guidance_title:
            break;
        }
    }
}
