/*
 * Shows one comment's details by passing the "commentInfo" serializable extra from the intent to a
 * new MoodLogCommDetailFragment as its argument.
 */
package com.aldelin.sgcp.android.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.MoodLogCommDetailFragment;
import com.aldelin.sgcp.android.framework.GridActivity;

public class MoodLogCommDetailActivity extends GridActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	Intent intent = getIntent();
    	if(intent != null){
    		FragmentManager manager = getSupportFragmentManager();
    		FragmentTransaction transaction = manager.beginTransaction();
    		MoodLogCommDetailFragment fragment = new MoodLogCommDetailFragment();
    		Bundle bundle = new Bundle();
    		bundle.putSerializable("commentInfo", intent.getSerializableExtra("commentInfo"));
    		fragment.setArguments(bundle);
    		// There is no savedInstanceState check, so every onCreate, including a recreation,
    		// replaces whatever fragment sits in content_frame with a fresh one built from the
    		// intent.
    		transaction.replace(R.id.content_frame, fragment);
	       	transaction.commit();
    	}
	}

}
