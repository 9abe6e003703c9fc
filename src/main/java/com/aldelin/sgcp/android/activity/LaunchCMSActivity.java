/*
 * Subclass of LdLaunchActivity that only supplies its guidance and login destination classes
 * through the overridden hooks.
 */
package com.aldelin.sgcp.android.activity;

/**
 * 启动界面（Launch_mainActivity进入）：与LdLaunchActivity相同，第一次启动打开FirstGuidanceActivity，
 * 以后打开LoginActivity。
 */
public class LaunchCMSActivity extends LdLaunchActivity {

	@Override
	protected Class<?> guidanceActivity() {
		return FirstGuidanceActivity.class;
	}

	@Override
	protected Class<?> loginActivity() {
		return LoginActivity.class;
	}
}
