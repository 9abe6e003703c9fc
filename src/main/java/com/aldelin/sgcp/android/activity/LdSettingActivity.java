/*
 * Hosts the common settings fragment as its content, with no title set here. The static helper
 * starts it from any context.
 */
package com.aldelin.sgcp.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.aldelin.sgcp.android.fragment.LdSettingCommonFragment;
import com.aldelin.sgcp.android.framework.BaseActivity;
import com.aldelin.sgcp.android.util.FragmentUtil;

/**
 * @ClassName: LdSettingActivity
 * @Description: 设置界面Activity，设置的各个界面在content_frame中切换
 */
public class LdSettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// savedInstanceState is passed along so FragmentUtil can tell a fresh start from a
		// recreation.
		FragmentUtil.setContentFragment(this, savedInstanceState, LdSettingCommonFragment.newInstance());
	}

	/**
	 * No FLAG_ACTIVITY_NEW_TASK is added, so the context should be an Activity.
	 */
	public static void jumpToLdSettingActivity(Context context) {
		context.startActivity(new Intent(context, LdSettingActivity.class));
	}
}
