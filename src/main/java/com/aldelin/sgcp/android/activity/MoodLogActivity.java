/*
 * Hosts a MoodLogFragment, placed in the content_frame container on first creation.
 */
package com.aldelin.sgcp.android.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.MoodLogFragment;
import com.aldelin.sgcp.android.framework.GridActivity;

public class MoodLogActivity extends GridActivity{
	
	private MoodLogFragment mMoodLogFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the FragmentManager restores the earlier fragment itself, so returning
		// here avoids adding a second copy; mMoodLogFragment then stays null.
		if (savedInstanceState != null) {
			return;
		}
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		mMoodLogFragment = new MoodLogFragment();
		fragmentTransaction.replace(R.id.content_frame,mMoodLogFragment);
		fragmentTransaction.commit();
	}
	

}
