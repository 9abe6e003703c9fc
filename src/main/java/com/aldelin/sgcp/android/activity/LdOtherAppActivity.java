/*
 * Activity that shows the other-apps module list in its content fragment and sets its title. The
 * static helper starts it from any context.
 */
package com.aldelin.sgcp.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.LdOtherAppFragment;
import com.aldelin.sgcp.android.framework.BaseActivity;
import com.aldelin.sgcp.android.util.FragmentUtil;

/**
 * @ClassName: LdOtherAppActivity
 * @Description: 其他应用模块列表（首页右上角“+”进入）
 */
public class LdOtherAppActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// savedInstanceState is passed along so FragmentUtil can tell a fresh start from a
		// recreation.
		FragmentUtil.setContentFragment(this, savedInstanceState, LdOtherAppFragment.newInstance());
		setTitle(R.string.other_app);
	}

	/**
	 * No FLAG_ACTIVITY_NEW_TASK is added, so the context should be an Activity.
	 */
	public static void jumpToOtherAppActivity(Context context) {
		context.startActivity(new Intent(context, LdOtherAppActivity.class));
	}
}
