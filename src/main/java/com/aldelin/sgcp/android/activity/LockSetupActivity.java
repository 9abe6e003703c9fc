/*
 * Subclass of LdLockSetupActivity that only supplies the home activity class to open after setup.
 */
package com.aldelin.sgcp.android.activity;

/**
 * 手势密码设置（LoginActivity、SettingSafeFragment进入）：与LdLockSetupActivity相同，
 * 从登录进入时设置完成后打开GuidanceByTabActivity。
 */
public class LockSetupActivity extends LdLockSetupActivity {

	@Override
	protected Class<?> homeActivity() {
		return GuidanceByTabActivity.class;
	}
}
