/*
 * Decides in onResume, only once for each activity instance, whether to show a statistics fragment
 * or to send the user straight to the module's own activity. The module and module name come from
 * the launching intent. The choice depends on the current organization's level from
 * CommonVariable.CURRENTORGLIST: level 10 or more shows BasicDataMoudbleStatisticFragment when a
 * request name or module name exists, and otherwise forwards; level 0 always forwards. The
 * fragment's tag links onBackPressed to its backPreviousLevel.
 */
package com.aldelin.sgcp.android.activity;

import android.content.Intent;
import android.os.Bundle;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.BasicDataMoudbleStatisticFragment;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.bean.Moudle;
import com.aldelin.sgcp.util.CommonVariable;

public class BasicDataMoudleStatisticsActivity extends GridActivity {

	private Moudle moudle;
	private String moudleName = "";
	private boolean mIsNeedLoad = true;
	/**
	 * Taken from the current user's organization, which can differ from the organization that
	 * onResume checks.
	 */
	public int currentOrgLevel = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null) {
			if (getIntent().getSerializableExtra("moudle") != null) {
				moudle = (Moudle) getIntent().getSerializableExtra(
						"moudle");
			}
			if (getIntent().getStringExtra("moudleName") != null) {
				moudleName = getIntent().getStringExtra("moudleName");
			}
		}
		currentOrgLevel = CommonVariable.currentUser.getOrganization()
				.getOrgLevel().getInternalId();
		// A level above zero disables the home button and level 0 enables it; a negative level
		// leaves the default unchanged.
		if (currentOrgLevel > 0) {
			getSupportActionBar().setHomeButtonEnabled(false);
		} else if (currentOrgLevel == 0) {
			getSupportActionBar().setHomeButtonEnabled(true);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before any work, so coming back to this screen does not add a second
		// fragment or forward again.
		if (mIsNeedLoad) {
			mIsNeedLoad = false;
			if (CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgLevel()
					.getInternalId() >= 10) {
				// Example: at level 12, a moudle with request name "" and moudleName "X" skips
				// this branch and takes the next one.
				if (null != moudle && moudle.getmRequestMoudleName() != null
						&& !moudle.getmRequestMoudleName().equals("")) {
					BasicDataMoudbleStatisticFragment fragment = new BasicDataMoudbleStatisticFragment();
					Bundle b = new Bundle();
					b.putSerializable("moudle", moudle);
					fragment.setArguments(b);
					getSupportFragmentManager().beginTransaction()
							.add(R.id.content_frame, fragment,"basicdatamoudleFragment")
									.commit();

				} else if (null != moudleName && !moudleName.equals("")) {
					BasicDataMoudbleStatisticFragment fragment = new BasicDataMoudbleStatisticFragment();
					Bundle b = new Bundle();
					// This branch passes moudle even though it may be null; the fragment gets the
					// same "moudle" key either way.
					b.putSerializable("moudle", moudle);
					fragment.setArguments(b);

					getSupportFragmentManager()
							.beginTransaction()
							.add(R.id.content_frame, fragment,
									"basicdatamoudleFragment").commit();
				} else {
					if (null != moudle) {
						// With no request name and no module name, the activity starts the
						// module's target class, passing "moudle" and "path", and then closes
						// itself.
						Intent intent = new Intent(this, moudle.getmClass());
						intent.putExtra("moudle", moudle);
						intent.putExtra("path", moudle.getPath());
						startActivity(intent);
						overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);

					}
					// finish runs even when moudle is null, so this screen never stays open with
					// an empty content_frame.
					finish();
				}
			} else {
				// Levels 1 to 9 match neither branch, and the activity stays open with nothing
				// added to content_frame.
				if (CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgLevel()
						.getInternalId() == 0) {
					if (null != moudle) {
						Intent intent = new Intent(this, moudle.getmClass());
						intent.putExtra("path", moudle.getPath());
						intent.putExtra("moudle", moudle);
						startActivity(intent);
						overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);
					}
					finish();
				}
			}
		}
	}

	
	/**
	 * With the tagged fragment, Back goes to its previous level. Without it, Back closes this
	 * activity as usual.
	 */
	@Override
	public void onBackPressed() {
		BasicDataMoudbleStatisticFragment fragment = (BasicDataMoudbleStatisticFragment) getSupportFragmentManager()
				.findFragmentByTag("basicdatamoudleFragment");
		if (null != fragment) {
			fragment.backPreviousLevel();
		} else {
			super.onBackPressed();
		}
	}
}
