/*
 * Grid screen that shows AreaSurveyMoudleFragment in content_frame and shows its title in a custom
 * action-bar view. The fragment is added in onResume rather than onCreate, guarded by its tag so
 * it is added only once. The two home ids both open or close the left drawer that GridActivity
 * provides.
 */
package com.aldelin.sgcp.android.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.AreaSurveyMoudleFragment;
import com.aldelin.sgcp.android.framework.GridActivity;

public class AreaSurveyMoudleActivity extends GridActivity implements
		View.OnClickListener {
	private View mActionView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view is inflated with no parent and is not attached here; it only holds the
		// guidance_title text for setTitle.
		mActionView = LayoutInflater.from(this).inflate(R.layout.activity_guidance_actionbar, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, so the fragment is only added to content_frame when
		// no instance with the same tag is present yet.
		if (getSupportFragmentManager().findFragmentByTag("areasurveymoudleFragmet") == null) {
			AreaSurveyMoudleFragment fragment = new AreaSurveyMoudleFragment();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.content_frame, fragment, "areasurveymoudleFragmet")
					.commit();
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		// Titles set before onCreate has inflated the view are dropped instead of throwing.
		if (mActionView != null) {
			((TextView) mActionView.findViewById(R.id.guidance_title))
					.setText(title);
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			// android.R.id.home and the app's own R.id.home both toggle the left drawer: close it
			// if open, otherwise open it.
			case android.R.id.home:
				if(mContentLayout.isDrawerOpen(Gravity.LEFT))
					mContentLayout.closeDrawer(Gravity.LEFT);
				else 
					mContentLayout.openDrawer(Gravity.LEFT);
				break;
			case R.id.home:
				if(mContentLayout.isDrawerOpen(Gravity.LEFT))
					mContentLayout.closeDrawer(Gravity.LEFT);
				else 
					mContentLayout.openDrawer(Gravity.LEFT);
				break;
		}
	}
}
