/*
 * Hosts a RoutinePatrolFragment in content_frame and shows the action bar's up arrow.
 */
package com.aldelin.sgcp.android.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.RoutinePatrolFragment;
import com.aldelin.sgcp.android.framework.GridActivity;

public class RoutinePatrolActivity extends GridActivity{


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        RoutinePatrolFragment fragment = new RoutinePatrolFragment();
        // replace runs on every onCreate, so after recreation a new fragment takes the place of
        // the one the FragmentManager restored.
        transaction.replace(R.id.content_frame, fragment);
        transaction.commit();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

}
