/*
 * Hosts BuildingAddFragment for adding, editing or viewing a building, passing it the "action" and
 * "builddata" intent extras as fragment arguments. It replaces the action bar with a custom view
 * whose title follows the Action value and whose ok, cancel and back buttons share this activity's
 * click handler. onCreate sets things up in a fixed order: views from the content layout, then the
 * action bar, then listeners, then the fragment. Submit buttons in both the layout and the action
 * bar call the fragment's submitRequest; every other handled button closes the activity.
 */
package com.aldelin.sgcp.android.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.beans.Builddatas;
import com.aldelin.sgcp.android.fragment.BuildingAddFragment;
import com.aldelin.sgcp.bean.Action;

public class BuildingAddActivity extends AppCompatActivity implements View.OnClickListener{
	private ActionBar mActionBar;
	private Builddatas mBuilding;
	private ImageButton mImgbtnBack;
	private ImageButton mAddIdImagebtn;
	private ImageButton mSearchIdImagebtn;
	private TextView mBackTv;
	private Action mAction;
	private BuildingAddFragment mBuildingAddFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_building_add);
		// Both extras may be missing; they are passed to the fragment unchanged, so a null value
		// reaches it as null.
		mBuilding = (Builddatas) getIntent().getSerializableExtra("builddata");
		mAction = (Action) getIntent().getSerializableExtra("action");
		initView();
		// initActionBar must run before initListener, because it sets mBackTv, which initListener
		// registers.
		initActionBar();
		initListener();
		mBuildingAddFragment = new BuildingAddFragment();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		Bundle b = new Bundle();
		b.putSerializable("action", mAction);
		b.putSerializable("builddata", mBuilding);
		transaction.replace(R.id.building_content, mBuildingAddFragment);
		// The arguments are set after replace but before commit, which is still early enough for
		// the fragment to read them once it is created.
		mBuildingAddFragment.setArguments(b);
		transaction.commit();
	}

	public void initActionBar(){
		View inflate = setActionBarView(R.layout.activity_action_bar);
		mBackTv = (TextView)inflate.findViewById(R.id.tv_left_return);
		TextView titleTv = (TextView)inflate.findViewById(R.id.tv_title);
		inflate.findViewById(R.id.imageview_ok).setOnClickListener(this);
		inflate.findViewById(R.id.imageview_cancel).setOnClickListener(this);
		inflate.findViewById(R.id.imageview_back).setOnClickListener(this);
		// Any other Action value, or none at all, keeps the title text from the layout.
		if(mAction == Action.Add){
			titleTv.setText("新增楼宇");
		}else if(mAction == Action.Edit){
			titleTv.setText("修改楼宇");
		}else if(mAction == Action.View){
			titleTv.setText("查看楼宇");
		}
	}
	
	/**
	 * Returns the inflated custom view, or null when the activity has no support action bar.
	 */
	public View setActionBarView(int layoutResId) {
        mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            final View v = inflater.inflate(layoutResId, null);
            // FILL_PARENT in both directions, with horizontal centering, lets the custom view take
            // the whole bar.
            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT);
            layout.gravity = Gravity.CENTER_HORIZONTAL;

            // set the custom view visible
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.setDisplayShowCustomEnabled(true);
            mActionBar.setDisplayShowTitleEnabled(false);
            // set custom view to actionbar
            mActionBar.setCustomView(v, layout);
			((Toolbar)v.getParent()).setContentInsetsAbsolute(0,0);
            return v;
        }
        return null;
    }
	
	private void initView() {
		// These ids come from activity_building_add, so setContentView must already have run.
		mImgbtnBack = (ImageButton)findViewById(R.id.back_imgbtn);
		mAddIdImagebtn = (ImageButton)findViewById(R.id.imagebtn_submit);
		mSearchIdImagebtn = (ImageButton)findViewById(R.id.imagebtn_cancel);
	}

	private void initListener() {
		mImgbtnBack.setOnClickListener(this);
		mAddIdImagebtn.setOnClickListener(this);
		mSearchIdImagebtn.setOnClickListener(this);
		mBackTv.setOnClickListener(this);
	}
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_imgbtn:
			finish();
			break;
		case R.id.tv_left_return:
			finish();
			break;
		// The layout's submit button and the action bar's ok button do the same thing, and the
		// fragment handles the request itself.
		case R.id.imagebtn_submit:
			mBuildingAddFragment.submitRequest();
			break;
		// All back, return and cancel ids close the activity without saving.
		case R.id.imagebtn_cancel:
			finish();
			break;
		case R.id.imageview_back:
			finish();
			break;
		case R.id.imageview_ok:
			mBuildingAddFragment.submitRequest();
			break;
		case R.id.imageview_cancel:
			finish();
			break;
		default:
			break;
		}
	}
}
