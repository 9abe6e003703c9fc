/*
 * Hosts a ServiceRecordFragment inside GridActivity's content frame. After the base setup, it
 * replaces whatever fragment is in content_frame and hides the action bar's home and up
 * affordances.
 */
package com.aldelin.sgcp.android.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.ServiceRecordFragment;
import com.aldelin.sgcp.android.framework.GridActivity;

public class ServiceRecordActivity extends GridActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentManager fm = getSupportFragmentManager();

		FragmentTransaction beginTransaction = fm.beginTransaction();
		// replace rather than add, so a recreated activity does not stack a second fragment over a
		// restored one.
		beginTransaction.replace(R.id.content_frame, new ServiceRecordFragment());
		beginTransaction.commit();
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
	}
}
