/*
 * Hosts one LdAreaSurveyMoudleFragment in a GridActivity under a custom action bar titled 总体概览.
 * onCreate installs the bar. onResume adds the fragment into content_frame unless one with its tag
 * already exists, so returning to the screen does not stack copies. onClick toggles the left
 * drawer of the inherited mContentLayout for the home ids and finishes the activity for the bar's
 * back button.
 */
package com.aldelin.sgcp.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.framework.GridActivity;

public class LdAreaSurveyMoudleActivity extends GridActivity implements View.OnClickListener {


    private View mActionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarLayout(R.layout.actionbar_ld_area_survey_moudle);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fragment is committed under the tag "areasurveymoudleFragmet" into content_frame
        // when the activity resumes and none is present yet.
        if (getSupportFragmentManager().findFragmentByTag("areasurveymoudleFragmet") == null) {
            LdAreaSurveyMoudleFragment fragment = new LdAreaSurveyMoudleFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment, "areasurveymoudleFragmet").commit();
        }
    }

    /**
     * Clears the default title, inflates the bar layout, sets its title text and routes its back
     * button to onClick; returns null and leaves the bar as it is when there is no support action
     * bar.
     */
    private View setActionBarLayout(int layoutId) {
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setTitle("");
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View v = inflator.inflate(layoutId, null);

            TextView titleTextView = (TextView) v.findViewById(R.id.guidance_title);
            titleTextView.setText("总体概览");

            ImageButton btnBack = (ImageButton) v.findViewById(R.id.guidance_back);
            btnBack.setOnClickListener(this);
            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(v, layout);
            return v;
        }
        return null;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Writes to the support action bar's own title, not to the custom view's title text.
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case android.R.id.home:
            case R.id.home:
                // Closes the left drawer when it is open, opens it otherwise.
                if (mContentLayout.isDrawerOpen(Gravity.LEFT)) {
                    mContentLayout.closeDrawer(Gravity.LEFT);
                } else {
                    mContentLayout.openDrawer(Gravity.LEFT);
                }
                break;
            case R.id.guidance_back:
                finish();
                break;
            default:
                break;
        }
    }

}
