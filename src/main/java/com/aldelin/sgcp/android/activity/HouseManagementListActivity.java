/*
 * Hosts HouseManagementListFragment under a custom action bar with a fixed house-management title.
 * onCreate sets the layout, builds the bar and places the fragment in the house_content container.
 * The caller's "builddata" extra is passed on as the fragment's argument, and tapping the left
 * area of the bar finishes the activity.
 */
package com.aldelin.sgcp.android.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.beans.Builddatas;
import com.aldelin.sgcp.android.fragment.HouseManagementListFragment;

public class HouseManagementListActivity extends AppCompatActivity implements View.OnClickListener {

    private HouseManagementListFragment mFragment;

    public void initActionBar() {
        View actionBarView = setActionBarView(R.layout.activity_action_bar);
        RelativeLayout rl_left = (RelativeLayout) actionBarView.findViewById(R.id.rl_left);
        TextView title = (TextView) actionBarView.findViewById(R.id.tv_title);
        title.setText("住房管理");
        // Cancel and OK are hidden; cancel still gets a listener, so making it visible is enough
        // for it to close the screen as well.
        ImageView cancel = (ImageView) actionBarView.findViewById(R.id.imageview_cancel);
        cancel.setVisibility(View.GONE);
        ImageView ok = (ImageView) actionBarView.findViewById(R.id.imageview_ok);
        ok.setVisibility(View.GONE);
        cancel.setOnClickListener(this);
        rl_left.setOnClickListener(this);
    }

    /**
     * Returns null when the activity has no action bar, in which case nothing is inflated.
     */
    public View setActionBarView(int layoutId) {
        View view = null;
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            view = LayoutInflater.from(this).inflate(layoutId, null);
            ActionBar.LayoutParams p = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.FILL_PARENT,
                    ActionBar.LayoutParams.FILL_PARENT);
            p.gravity = Gravity.CENTER_HORIZONTAL;// 居中显示
            // Shows only the custom view, with neither the app icon nor the default title beside
            // it.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayShowHomeEnabled(false);// 不显示应用图标
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(view, p);
            // 去掉自定义视图两侧的内边距
            final Toolbar parent = (Toolbar) view.getParent();
            parent.setContentInsetsAbsolute(0, 0);
        }

        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newactivity_house_management_list);
        initActionBar();
        mFragment = new HouseManagementListFragment();
        FragmentManager fgm = getSupportFragmentManager();
        FragmentTransaction beginTransaction = fgm.beginTransaction();
        beginTransaction.replace(R.id.house_content, mFragment);
        Bundle bundle = new Bundle();
        // Forwards the Serializable extra under the same key; when the intent lacks it, a null
        // value is stored and the fragment receives that.
        bundle.putSerializable("builddata", (Builddatas) getIntent().getSerializableExtra("builddata"));
        // Arguments are attached before commit so they are in place when the fragment is created.
        mFragment.setArguments(bundle);
        beginTransaction.commit();


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.imageview_cancel:
        case R.id.rl_left:
            this.finish();
            break;

        default:
            break;
        }
    }

}
