/*
 * Hosts the common settings fragment as its only content.
 */
package com.aldelin.sgcp.android.activity;

import android.os.Bundle;

import com.aldelin.sgcp.android.fragment.SettingCommonFragment;
import com.aldelin.sgcp.android.framework.BaseActivity;
import com.aldelin.sgcp.android.util.FragmentUtil;

/**
 * @ClassName: SettingActivity
 * @Description: 设置界面Activity（GuidanceByTabActivity进入），设置的各个界面在content_frame中切换
 */
public class SettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// savedInstanceState is passed along so FragmentUtil can tell a fresh start from a
		// recreation.
		FragmentUtil.setContentFragment(this, savedInstanceState, new SettingCommonFragment());
	}
}
