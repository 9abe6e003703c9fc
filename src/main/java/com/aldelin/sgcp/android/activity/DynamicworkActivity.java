/*
 * Hosts DynamicworkFragment in content_frame, passes the intent's "title" and "moduleType" extras
 * on as its arguments, and shows the up arrow in the action bar.
 */
package com.aldelin.sgcp.android.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.android.newfragment.DynamicworkFragment;

/**
 * 代办工作 父界面
 */
public class DynamicworkActivity extends GridActivity {
	private DynamicworkFragment fragment;
	private String title;
	private String moduleType;
	private String issueType = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// 从intent取出标题和模块类型
		title = intent.getStringExtra("title");
		moduleType = intent.getStringExtra("moduleType");

		/* 展示fragment */
		fragment = new DynamicworkFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// 用fragment替换
		fragmentTransaction.replace(R.id.content_frame, fragment);
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("moduleType", moduleType);
		// The arguments are attached before the transaction is committed, so the fragment can read
		// them when it is created.
		fragment.setArguments(bundle);
		fragmentTransaction.commit();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

}
