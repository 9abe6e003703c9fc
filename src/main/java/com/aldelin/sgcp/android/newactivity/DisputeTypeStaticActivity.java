/*
 * Hosts DisputeTypeStaticFragment in content_frame under the dispute statistics title.
 */
package com.aldelin.sgcp.android.newactivity;

import android.os.Bundle;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.android.newfragment.DisputeTypeStaticFragment;

/**
 * 按类型的纠纷统计（纠纷统计页面菜单“统计”打开）
 */
public class DisputeTypeStaticActivity extends GridActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.dispute_static);
        // On recreation the fragment manager restores the earlier fragment, so a new one is
        // created only on first launch.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, new DisputeTypeStaticFragment()).commit();
        }
    }
}
