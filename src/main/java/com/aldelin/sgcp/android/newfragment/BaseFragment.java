/*
 * Base fragment that keeps its host as an AppCompatActivity from onAttach onward and lets
 * subclasses replace the action bar content with an inflated layout.
 */
package com.aldelin.sgcp.android.newfragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * 替换ActionBar自定义视图的Fragment基类
 */
public class BaseFragment extends Fragment {
	protected AppCompatActivity actionBarActivity;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast throws ClassCastException if the host is not an AppCompatActivity.
		// setActionBarLayout reads this field, so it works only after attach.
		actionBarActivity = (AppCompatActivity) context;
	}

	/**
	 * 以layoutId为ActionBar的自定义视图，返回该视图；没有ActionBar时返回null
	 */
	protected View setActionBarLayout(int layoutId) {
		ActionBar actionBar = actionBarActivity.getSupportActionBar();
		if (actionBar == null) {
			return null;
		}
		actionBar.setTitle("");
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		View view = LayoutInflater.from(actionBarActivity).inflate(layoutId, null);
		actionBar.setCustomView(view, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		return view;
	}
}
