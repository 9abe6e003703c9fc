/*
 * Menu screen of convenience shortcuts: two rows, contacts and settings, each open their own
 * activity through a static jump helper when clicked.
 */
package com.aldelin.sgcp.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.LdContactionActivity;
import com.aldelin.sgcp.android.activity.LdSettingActivity;
import com.aldelin.sgcp.android.newfragment.NewMoudleBaseFragment;

public class LdConvenientFragment extends NewMoudleBaseFragment implements View.OnClickListener {

    private View mConView;

    public static LdConvenientFragment newInstance() {
        return new LdConvenientFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout parameters are not applied from a
        // container.
        mConView = inflater.inflate(R.layout.fragment_ldconvenient, null);
        initListeners();
        return mConView;
    }

    private void initListeners() {
        mConView.findViewById(R.id.rl_contacts).setOnClickListener(this);
        mConView.findViewById(R.id.rl_setting).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks on views other than the two registered rows are ignored.
        switch (v.getId()) {
            case R.id.rl_contacts:
                LdContactionActivity.jumpToLdContactionActivity(getActivity());
                break;
            case R.id.rl_setting:
                LdSettingActivity.jumpToLdSettingActivity(getActivity());
                break;
        }
    }

}
