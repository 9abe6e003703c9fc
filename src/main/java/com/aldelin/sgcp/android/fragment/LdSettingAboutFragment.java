/*
 * Shows an "about" screen with the app's version name and a custom action bar whose title and back
 * icon return to the previous fragment. onCreateView installs the action bar first, then inflates
 * the content view and fills in the version name read from the package manager.
 */
package com.aldelin.sgcp.android.fragment;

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

public class LdSettingAboutFragment extends Fragment implements View.OnClickListener{

	private View mMainView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The action bar is set up before the content view is inflated, because setActionBarLayout
		// only touches the activity's action bar, not mMainView.
		initActionBar();
		mMainView = inflater.inflate(R.layout.fragment_ldsetting_about, null);
		// Must run after mMainView is assigned, since it looks up the version TextView inside it.
		initVersionInfo();
		return mMainView;
	}
	
	private void initVersionInfo() {
	    String verName = "";
	    try {
	    	// Reads versionName from this app's own package; NameNotFoundException is caught, and
	    	// in that case the text view is left as it was.
	    	verName = GlobalApplication.getInstance()
	    			.getPackageManager()
	                .getPackageInfo(GlobalApplication.getInstance().getPackageName(), 0).versionName;
	    	TextView versonId = (TextView)mMainView.findViewById(R.id.versionId);
			// Concatenating with an empty string turns a null versionName into the text "null"
			// instead of passing null to setText.
			versonId.setText(verName + "");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	private void initActionBar() {
		View view = setActionBarLayout();

        TextView moodlog_title = (TextView) view.findViewById(R.id.moodlog_title);
        moodlog_title.setVisibility(View.VISIBLE);
        moodlog_title.setText(R.string.about);
        // This fragment is the listener for both the title and the back icon; onClick handles the
        // two ids the same way.
        moodlog_title.setOnClickListener(this);

        ImageView imageView3 = (ImageView) view.findViewById(R.id.moodlog_addId);
        imageView3.setImageResource(R.drawable.cancel);
        imageView3.setVisibility(View.GONE);
        ImageView imageView_search = (ImageView) view.findViewById(R.id.moodlog_searchId);
        imageView_search.setVisibility(View.GONE);
        Spinner spinner = (Spinner) view.findViewById(R.id.moodlog_spinner);
        spinner.setVisibility(View.GONE);
        ImageView imageView2 = (ImageView) view.findViewById(R.id.moodlog_icon);
        imageView2.setImageResource(R.drawable.icon_back);
        imageView2.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
        switch (v.getId()) {
            case R.id.moodlog_title:
            case R.id.moodlog_icon:
            	// Pops the back stack, returning to the fragment that added this one, such as the
            	// settings list.
            	getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }
	
    private View setActionBarLayout() {
    	// Returns null when the activity has no support action bar; otherwise returns the custom
    	// view that was just installed.
    	ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		View view = null;
        if (null != actionBar) {
            actionBar.setTitle("");
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflator = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflator.inflate(R.layout.activity_moodlog_actionbar, null);

            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
            //just set as actionbar custom view
            actionBar.setCustomView(view, layoutParams);
        }
		return view;
    }

}
