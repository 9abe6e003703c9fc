/*
 * Shows PopulationStaticFragment in the single-frame layout, titled with the moduleName extra, and
 * ties the activity's lifetime to its fragment back stack.
 */
package com.aldelin.sgcp.android.newactivity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.framework.BaseActivity;
import com.aldelin.sgcp.android.newfragment.PopulationStaticFragment;

/**
 * 基础数据统计图（领导在模块统计中点“统计”进入，extras: moudleType、moduleName）
 */
public class HouseStaticActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		setTitle(getIntent().getStringExtra("moduleName"));
		// 统计图返回时弹出回退栈，栈空即关闭本界面
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
					finish();
				}
			}
		});
		// The first fragment is itself on the back stack. Pressing back pops it, the count drops
		// to zero, and the listener above finishes the activity instead of leaving an empty frame.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.content_frame, new PopulationStaticFragment())
					.addToBackStack(null).commit();
		}
	}
}
