/*
 * Hosts the contact list: onCreate keeps the soft keyboard hidden and places a new
 * LdContactFragment into contact_content, and jumpToLdContactionActivity starts the screen from
 * any context.
 */
package com.aldelin.sgcp.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.LdContactFragment;
import com.aldelin.sgcp.android.framework.BaseActivity;
import com.aldelin.sgcp.android.util.FragmentUtil;

/**
 * @ClassName: LdContactionActivity 
 * @Description: 通讯录-列表界面Acticity
 */
public class LdContactionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_ldcontaction);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		FragmentUtil.addFragmentToActivity(this.getSupportFragmentManager(), LdContactFragment.newInstance(), R.id.contact_content);
	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so the closing transition uses the finish_enter and
		// finish_exit animations.
		overridePendingTransition(R.anim.finish_enter, R.anim.finish_exit);
	}
	
	public static void jumpToLdContactionActivity(Context context){
		Intent intent = new Intent(context, LdContactionActivity.class);
		context.startActivity(intent);
	}

}
