/*
 * Security settings screen with a gesture-lock switch, a link to gesture setup and a link to the
 * login-password fragment. The switch state lives under the key "haveLock" in the "LoginActivity"
 * preferences file: onCreateView reads it to set the switch and the gesture link's color, and
 * onChecked writes each change back. The gesture link opens LockSetupActivity, the password link
 * swaps PwdUpdateFragment into content_frame on the back stack, and the action bar's back icon or
 * title pops this fragment.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.LockSetupActivity;
import com.aldelin.sgcp.widget.SettingCheckView;

public class SettingSafeFragment extends Fragment implements View.OnClickListener, SettingCheckView.OnCheckListener {
	private AppCompatActivity mActionBarActivity;
	private SettingCheckView mGestureCheckView;
	private TextView mGestureTextView;
	private TextView mPasswordTextView;
	private View mCreateView;
	private SharedPreferences mSharedPreferences;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActionBarActivity = (AppCompatActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mCreateView = inflater.inflate(R.layout.fragment_setting_safe, null);
		mGestureCheckView = (SettingCheckView) mCreateView.findViewById(R.id.setting_safe_gesture_check);
		mGestureTextView = (TextView) mCreateView.findViewById(R.id.setting_safe_gesture_password);
		mPasswordTextView = (TextView) mCreateView.findViewById(R.id.setting_safe_text_password);
		mGestureCheckView.setOnCheckEvent(this);
		mGestureTextView.setOnClickListener(this);
		mPasswordTextView.setOnClickListener(this);
		
		// "haveLock" is read twice with the same false default, so a missing key shows the switch
		// off and the gesture link grey.
		mSharedPreferences = getActivity().getSharedPreferences("LoginActivity", Context.MODE_PRIVATE);
		mGestureCheckView.setChecked(mSharedPreferences.getBoolean("haveLock", false));
		setGuestureTextViewEnabledState(mSharedPreferences.getBoolean("haveLock", false));
		return mCreateView;
	}
	/**
	 * Each resume reinstalls the custom action bar with this screen's title, replacing the one
	 * SettingCommonFragment set.
	 */
	@Override
	public void onResume() {
		super.onResume();
		View actionBarView = setActionBarLayout(R.layout.activity_moodlog_actionbar);
		TextView titleView = (TextView) actionBarView.findViewById(R.id.moodlog_title);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(R.string.setting_common_saft);
		titleView.setOnClickListener(this);
		ImageView imageView = (ImageView) actionBarView.findViewById(R.id.moodlog_addId);
		imageView.setImageResource(R.drawable.cancel);
		imageView.setVisibility(View.GONE);
		ImageView searchView = (ImageView) actionBarView.findViewById(R.id.moodlog_searchId);
		searchView.setVisibility(View.GONE);
		Spinner spinner = (Spinner) actionBarView.findViewById(R.id.moodlog_spinner);
    	spinner.setVisibility(View.GONE);
		ImageView backView = (ImageView) actionBarView.findViewById(R.id.moodlog_icon);
		backView.setImageResource(R.drawable.icon_back);
		backView.setOnClickListener(this);
	}
	@Override
	public void onChecked(View view, Boolean checkState) {
		// Keeps the gesture link's enabled state, color and stored flag in step with the switch.
		mGestureTextView.setEnabled(checkState);
		setGuestureTextViewEnabledState(checkState);
		// commit writes the preference synchronously, so the new value is on disk before the next
		// read.
		mSharedPreferences.edit().putBoolean("haveLock", checkState).commit();
	}
	/**
	 * Sets only the text color, black when on and grey when off; the enabled state is set by the
	 * caller.
	 */
	private void setGuestureTextViewEnabledState(Boolean checkState) {
		if(checkState){
			mGestureTextView.setTextColor(getResources().getColor(R.color.Black));
		}
		else{
			mGestureTextView.setTextColor(getResources().getColor(R.color.Gray));
		}
	}
	/**
	 * Same custom action bar setup as SettingCommonFragment: returns the inflated view, or null
	 * when the activity has no support action bar.
	 */
	private View setActionBarLayout(int layoutId) {
		ActionBar actionBar = mActionBarActivity.getSupportActionBar();
		if (null != actionBar) {
			actionBar.setTitle("");
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);

			LayoutInflater inflator = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflator.inflate(layoutId, null);

			actionBar.setCustomView(v, new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
			return v;
		}
		return null;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.moodlog_icon:
		case R.id.moodlog_title:
			// Pops the back-stack entry that SettingCommonFragment added when it opened this
			// screen.
			mActionBarActivity.getSupportFragmentManager().popBackStack();
			break;
		case R.id.setting_safe_gesture_password:		//手势密码设置，跳转到手势密码设置页面		

			Intent  intent = new Intent(getActivity(), LockSetupActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.setting_safe_text_password:			//登陆密码设置
			FragmentManager fm2 = getActivity().getSupportFragmentManager();
			FragmentTransaction ft2 = fm2.beginTransaction();
			// Uses the same container and back stack as the settings list, so Back returns to this
			// screen.
			ft2.replace(R.id.content_frame, new PwdUpdateFragment());
			ft2.addToBackStack(null);
			ft2.commit();
			break;
		default:
			break;
		}
	}

}
