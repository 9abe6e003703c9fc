/*
 * Hosts a GroupListFragment, handing it the "selectGroup" action and the
 * "hasSelectedGroupContacts" list from the intent extras, and plays a custom animation when the
 * activity finishes.
 */
package com.aldelin.sgcp.android.activity;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.GroupListFragment;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.bean.platformmsg.ContactMobileManage;

import java.util.ArrayList;

public class MyGroupActivity extends AppCompatActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_content);
		Action selectGroup = null;
		ArrayList<ContactMobileManage> checkedGroupContacts = null;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			selectGroup = (Action) bundle.getSerializable("selectGroup");
			checkedGroupContacts = (ArrayList<ContactMobileManage>) bundle
					.getSerializable("hasSelectedGroupContacts");
		}
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		Bundle args = new Bundle();
		// selectGroup is always put, possibly as null, while the contact list is put only when
		// present, so in that case the fragment sees the key missing rather than set to null.
		args.putSerializable("selectGroup", selectGroup);
		if (checkedGroupContacts != null) {
			args.putSerializable("hasSelectedGroupContacts", checkedGroupContacts);
		}

		GroupListFragment fragment = new GroupListFragment();
		fragment.setArguments(args);
		// After recreation the FragmentManager restores the old fragment, so the one built above
		// is discarded and not added again.
		if (savedInstanceState == null) {
			fragmentTransaction.add(R.id.fragment_container, fragment);
			fragmentTransaction.commit();
		}
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.finish_enter, R.anim.finish_exit);
	}

}
