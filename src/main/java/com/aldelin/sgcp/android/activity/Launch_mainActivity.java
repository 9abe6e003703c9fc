/*
 * Routes on CommonVariable.versionType: "cmcc" starts LaunchCMSActivity, while "cdma" or any other
 * value starts nothing.
 */
package com.aldelin.sgcp.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.aldelin.sgcp.util.CommonVariable;

public class Launch_mainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(CommonVariable.versionType.equals("cmcc")){
			Intent i = new Intent();
			i.setClass(this,LaunchCMSActivity.class);
			startActivity(i);
		}else if(CommonVariable.versionType.equals("cdma")){
		}
		// Finishes in every case.
		finish();
	}
}
