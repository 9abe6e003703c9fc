/*
 * Shows the about screen with the installed version name and swaps the action bar for a custom
 * view whose back icon and title pop one back-stack entry. setActionBarLayout relies on the
 * activity that onAttach caches, and it returns null when the activity has no support action bar.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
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

import com.aldelin.sgcp.GlobalApplication;
import com.aldelin.sgcp.R;

public class SettingAboutFragment extends Fragment implements View.OnClickListener {
	private View mCreateView;
	private AppCompatActivity mBaseContext;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mBaseContext = (AppCompatActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reuses the mood-log action-bar layout and hides its add image, search image and spinner.
		View actionbarLayout = setActionBarLayout(R.layout.activity_moodlog_actionbar);

		TextView title = (TextView) actionbarLayout.findViewById(R.id.moodlog_title);
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.about);
		title.setOnClickListener(this);

		ImageView rightImgTwo = (ImageView) actionbarLayout.findViewById(R.id.moodlog_addId);
		rightImgTwo.setImageResource(R.drawable.cancel);
		rightImgTwo.setVisibility(View.GONE);

		ImageView rightImgThree = (ImageView) actionbarLayout.findViewById(R.id.moodlog_searchId);
		rightImgThree.setVisibility(View.GONE);

		// 左边下拉框
		Spinner spinner = (Spinner) actionbarLayout.findViewById(R.id.moodlog_spinner);
		spinner.setVisibility(View.GONE);

		ImageView leftImg = (ImageView) actionbarLayout.findViewById(R.id.moodlog_icon);
		leftImg.setImageResource(R.drawable.icon_back);
		leftImg.setOnClickListener(this);

		mCreateView = inflater.inflate(R.layout.fragment_setting_about, null);
		try {
			TextView text = (TextView) mCreateView.findViewById(R.id.versionId);
			// Reads the version name of the app's own package. If NameNotFoundException is thrown,
			// it is only printed and the text keeps its layout default.
			text.setText("版本号："
					+ GlobalApplication.getInstance().getPackageManager()
							.getPackageInfo(GlobalApplication.getInstance().getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return mCreateView;
	}

	@Override
	public void onClick(View v) {
		// The back icon and the title share one action: popping the top back-stack entry.
		switch (v.getId()) {
		case R.id.moodlog_icon:
		case R.id.moodlog_title:
			mBaseContext.getSupportFragmentManager().popBackStack();
			break;
		}
	}

	private View setActionBarLayout(int layoutID) {
		View customView = null;
		ActionBar actionBar = mBaseContext.getSupportActionBar();
		if (null != actionBar) {
			// Clears the title, hides home and enables the custom view, which is then stretched to
			// fill the action bar.
			actionBar.setTitle("");
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater actionbarInflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			customView = actionbarInflater.inflate(layoutID, null);
			actionBar.setCustomView(customView, new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		}
		return customView;
	}
}
