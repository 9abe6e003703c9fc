package com.aldelin.sgcp.android.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Fragment工具
 */
public class FragmentUtil {

    /**
     * 把fragment加入activity中id为containerId的容器
     */
    public static void addFragmentToActivity(FragmentManager fragmentManager, Fragment fragment, int containerId) {
        fragmentManager.beginTransaction().add(containerId, fragment).commit();
    }
}
