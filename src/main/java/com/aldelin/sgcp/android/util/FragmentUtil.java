/*
 * Helpers that put a fragment into an activity's container with one add transaction.
 */
package com.aldelin.sgcp.android.util;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.aldelin.sgcp.R;

/**
 * Fragment工具
 */
public class FragmentUtil {

    /**
     * 把fragment加入activity中id为containerId的容器
     */
    /**
     * 以activity_setting（只有content_frame）为activity的界面，首次创建（不是恢复）时把fragment放入content_frame
     */
    public static void setContentFragment(AppCompatActivity activity, Bundle savedInstanceState, Fragment fragment) {
        activity.setContentView(R.layout.activity_setting);
        // On restore the fragment manager brings back the earlier fragment, so adding again would
        // stack a duplicate.
        if (savedInstanceState == null) {
            addFragmentToActivity(activity.getSupportFragmentManager(), fragment, R.id.content_frame);
        }
    }

    public static void addFragmentToActivity(FragmentManager fragmentManager, Fragment fragment, int containerId) {
        // Uses add, not replace, so anything already in the container stays underneath the new
        // fragment.
        fragmentManager.beginTransaction().add(containerId, fragment).commit();
    }
}
