/*
 * Shows the other-app modules as a grid, built by the inherited prepareData from the moudle_items
 * raw resource under the key "other_app_grid". Tapping a module whose used flag is "true" opens
 * the statistics activity with that module as the "moudle" extra; any other tapped module shows a
 * tip.
 */
package com.aldelin.sgcp.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.BasicDataMoudleStatisticsActivity;
import com.aldelin.sgcp.android.adapter.LdOtherAppGridViewAdapter;
import com.aldelin.sgcp.android.newfragment.NewMoudleBaseFragment;
import com.aldelin.sgcp.bean.Moudle;
import com.aldelin.sgcp.util.Utils;

import java.util.List;

/**
 * Package:        com.aldelin.sgcp.android.fragment
 * ClassName:      LdOtherAppFragment
 * Description:   其他应用
 */

public class LdOtherAppFragment extends NewMoudleBaseFragment {

    private View newMoudleView = null;
    /**
     * Kept as a field after initView has attached the adapter.
     */
    private GridView mGridView = null;

    public static LdOtherAppFragment newInstance() {
        LdOtherAppFragment fragment = new LdOtherAppFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        newMoudleView = inflater.inflate(R.layout.fragment_other_app, container, false);
        initView();
        return newMoudleView;
    }

    private void initView() {
        mGridView = newMoudleView.findViewById(R.id.other_app_gv);

        // Each click gives the adapter's module for that cell to jumpToTargetActivity.
        LdOtherAppGridViewAdapter adapter = new LdOtherAppGridViewAdapter(moudleInfo(), getContext());
        adapter.setItemClickListener(new LdOtherAppGridViewAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, Moudle moudle) {
                jumpToTargetActivity(moudle);
            }
        });
        mGridView.setAdapter(adapter);
    }

    private void jumpToTargetActivity(Moudle moudle) {
        // A null module is ignored, so the tap does nothing.
        if (moudle != null) {
            if (checkUsedIsTrue(moudle.getUsed())) {
                //区域统计
                Intent intent = new Intent(getContext(), BasicDataMoudleStatisticsActivity.class);
                intent.putExtra("moudle", moudle);
                // Needs the fragment attached, since getActivity() supplies the activity that
                // starts the statistics screen.
                getActivity().startActivity(intent);
            } else {
                Utils.showTip(R.string.hint, false);
            }
        }
    }

    private boolean checkUsedIsTrue(String used) {
        // Only the exact lowercase "true" passes: null, "", "TRUE" or "yes" all give false, and
        // the null test must come first to avoid a NullPointerException.
        return used != null && !used.equals("") && used.equals("true");
    }

    private List<Moudle> moudleInfo() {
        return prepareData(R.raw.moudle_items, "other_app_grid");
    }

}
