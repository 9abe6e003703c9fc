/*
 * Shows a fixed screen: it only inflates the fragment_setting_safe layout and keeps the view in a
 * field, with no listeners or data loading.
 */
package com.aldelin.sgcp.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.aldelin.sgcp.R;

public class SearchFragment extends Fragment {
	private View mCreateView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mCreateView = inflater.inflate(R.layout.fragment_setting_safe, null);

		return mCreateView;
	}

}
