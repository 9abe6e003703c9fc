/*
 * Activity that shows the information collection module list in its content fragment and sets its
 * title. The static helper starts it from any context.
 */
package com.aldelin.sgcp.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.LdInfoAcquisitionFragment;
import com.aldelin.sgcp.android.framework.BaseActivity;
import com.aldelin.sgcp.android.util.FragmentUtil;

/**
 * @ClassName: LdInfoAcquisitionActivity
 * @Description: 信息采集模块列表
 */
public class LdInfoAcquisitionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// savedInstanceState is passed along so FragmentUtil can tell a fresh start from a
		// recreation.
		FragmentUtil.setContentFragment(this, savedInstanceState, LdInfoAcquisitionFragment.newInstance());
		setTitle(R.string.info_acquisition);
	}

	/**
	 * No FLAG_ACTIVITY_NEW_TASK is added, so the context should be an Activity.
	 */
	public static void jumpToInfoAcquisitionActivity(Context context) {
		context.startActivity(new Intent(context, LdInfoAcquisitionActivity.class));
	}
}
