/*
 * Shows a security settings screen: a switch turns the gesture lock on or off, and two text rows
 * lead to gesture setup and to password change. The switch state lives in the private preferences
 * file "LoginActivity" under "haveLock". onCreateView reads it to set the switch and the gesture
 * row colour, and onChecked writes every toggle back. Row taps start LdLockSetupActivity or push
 * LdPwdUpdateFragment into content_frame. onResume rebuilds the action bar, whose title and back
 * icon pop the back stack.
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
import androidx.fragment.app.FragmentTransaction;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.LdLockSetupActivity;
import com.aldelin.sgcp.widget.SettingCheckView;

public class LdSettingSafeFragment extends Fragment implements View.OnClickListener, SettingCheckView.OnCheckListener {
	
	private SettingCheckView mGestureCheckView;
	private TextView mGestureTextView;
	private TextView mPasswordTextView;
	private SharedPreferences mSharedPreferences;
	
	private View mCreateView;
	/**
	 * Host activity, cast in onAttach. The action bar and the back-stack pop both go through it,
	 * so the host must be an AppCompatActivity or the cast throws.
	 */
	private AppCompatActivity mActionBarActivity;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActionBarActivity = (AppCompatActivity) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mCreateView = inflater.inflate(R.layout.fragment_setting_safe, null);
		mGestureCheckView = (SettingCheckView) mCreateView.findViewById(R.id.setting_safe_gesture_check);
		mGestureTextView = (TextView) mCreateView.findViewById(R.id.setting_safe_gesture_password);
		mPasswordTextView = (TextView) mCreateView.findViewById(R.id.setting_safe_text_password);
		mGestureCheckView.setOnCheckEvent(this);
		mGestureTextView.setOnClickListener(this);
		mPasswordTextView.setOnClickListener(this);
		
		mSharedPreferences = getActivity().getSharedPreferences("LoginActivity", Context.MODE_PRIVATE);
		// The switch and the row colour both start from the same stored flag, which is false when
		// nothing has been saved, so a first run shows the lock off and the row gray.
		mGestureCheckView.setChecked(mSharedPreferences.getBoolean("haveLock", false));
		setGuestureTextViewEnabledState(mSharedPreferences.getBoolean("haveLock", false));
		return mCreateView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Rebuilt on every resume, so this screen's title and back icon return whenever it comes
		// back to the foreground, for example after the pushed password fragment is popped.
		View initView = setActionBarLayout(R.layout.activity_moodlog_actionbar);
		TextView textView = (TextView) initView.findViewById(R.id.moodlog_title);
		textView.setVisibility(View.VISIBLE);
		textView.setText(R.string.setting_common_saft);
		textView.setOnClickListener(this);
		ImageView addView = (ImageView) initView.findViewById(R.id.moodlog_addId);
		addView.setImageResource(R.drawable.cancel);
		addView.setVisibility(View.GONE);
		ImageView searchView =(ImageView)initView.findViewById(R.id.moodlog_searchId);
		searchView.setVisibility(View.GONE);
		Spinner spinnerView = (Spinner)initView.findViewById(R.id.moodlog_spinner);
		spinnerView.setVisibility(View.GONE);
		ImageView iconImage = (ImageView)initView.findViewById(R.id.moodlog_icon);
		iconImage.setImageResource(R.drawable.icon_back);
		iconImage.setOnClickListener(this);
	}
	
	@Override
	public void onChecked(View checkView, Boolean isChecked) {
		mGestureTextView.setEnabled(isChecked);
		setGuestureTextViewEnabledState(isChecked);
		// commit writes the flag synchronously, so the read in onCreateView after navigating away
		// and back sees the new value.
		mSharedPreferences.edit().putBoolean("haveLock", isChecked).commit();
	}
	
	/**
	 * Black when the lock is on and gray when it is off. Only the colour changes here; onChecked
	 * sets the enabled state separately.
	 */
	private void setGuestureTextViewEnabledState(Boolean isEnabled) {
		if(isEnabled) {
			mGestureTextView.setTextColor(getResources().getColor(R.color.Black));
		} else {
			mGestureTextView.setTextColor(getResources().getColor(R.color.Gray));
		}
	}
	
	private View setActionBarLayout(int layoutId) {
		ActionBar actionBar = mActionBarActivity.getSupportActionBar();
		// Returns null when the host has no support action bar. Otherwise it clears the title,
		// hides the home icon and installs the inflated layout as a full-size custom view.
		if (null != actionBar) {
			actionBar.setTitle("");
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater inflator = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflator.inflate(layoutId, null);
			actionBar.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT));
			return v;
		}
		return null;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_safe_gesture_password:
			Intent intent = new Intent(getActivity(), LdLockSetupActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.setting_safe_text_password:
			FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
			LdPwdUpdateFragment updateFragment = new LdPwdUpdateFragment();
			fragmentTransaction.replace(R.id.content_frame, updateFragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;
		// The title and the back icon both pop the back stack, returning to the screen that pushed
		// this one.
		case R.id.moodlog_title:
		case R.id.moodlog_icon:
			mActionBarActivity.getSupportFragmentManager().popBackStack();
			break;
		default:
			break;
		}
	}
}
