/*
 * Shows today's personal statistics for the current organisation, or sends the user to
 * GuidanceActivity instead. A private preference "isNoShow" decides: when it is true the activity
 * opens the guidance screen and finishes at once; when it is false or absent, initData requests
 * the statistics and the response string is handed to a PersonStatisticsFragment. The custom
 * action bar offers two ways to the guidance screen, and one of them also stores the preference.
 */
package com.aldelin.sgcp.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.PersonStatisticsFragment;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class PersonStatisticsActivity extends AppCompatActivity implements View.OnClickListener {

	private View mActionView;
	private SharedPreferences mSharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		mActionView = LayoutInflater.from(this).inflate(R.layout.activity_statistics_actionbar, null);
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT);
		getSupportActionBar().setCustomView(mActionView,layoutParams);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		mActionView.findViewById(R.id.tv_noshow).setOnClickListener(this);
		mActionView.findViewById(R.id.ib_trigger).setOnClickListener(this);
		mSharedPreferences = getSharedPreferences("isNoShow", MODE_PRIVATE);
		// A missing key and a stored false lead to the same initData path; only a stored true
		// skips the request.
		if(mSharedPreferences.contains("isNoShow"))
		{
			if(!mSharedPreferences.getBoolean("isNoShow", false))
			{
				initData();
			}else{
				Intent guidanceIntent = new Intent(this, GuidanceActivity.class);
				startActivity(guidanceIntent);
				finish();
			}
		}else{
			initData();
		}
	}

	private void initData() {
		Map<String, String> params = new HashMap<String, String>();
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);// 获取年
		int month = calendar.get(Calendar.MONTH)+1;// 获取月，Calendar.MONTH返回值为0-11，所以此处进行加一操作
		int date =calendar.get(Calendar.DATE);
		// Fields are not zero-padded: month 3, day 5 gives "...-3-5 00:00:00". The end value is
		// the same time on the next day.
		String startDate =year+"-"+ month +"-"+ date+ " 00:00:00";
		// Adding one day lets Calendar roll over the month and year, so on the last day of a month
		// the end date becomes day 1 of the next month.
		calendar.add(Calendar.DATE, 1);
		String endDate= calendar.get(Calendar.YEAR)+"-"+ (calendar.get(Calendar.MONTH)+1) +"-"+ calendar.get(Calendar.DATE)+ " 00:00:00";		
		// The organisation id comes from the shared CommonVariable state, which must already hold
		// a current organisation.
		params.put("orgId", "" + CommonVariable.CURRENTORGLIST.getCurrentOrg().getId());
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		HttpSender sender = new HttpSender(this, HttpFactory.getInstance().getHttpClient(),
				getString(R.string.action_getperson_statistics), HttpUtils.constructParameter(params), null,
				false, true, new HttpCallback() {
					@Override
					public void onReceive(String data, int... tag) {
						try {

							FragmentManager fragmentManager = getSupportFragmentManager();
							Bundle bundle = new Bundle();
							bundle.putString("statistics", data);
							PersonStatisticsFragment fragment = new PersonStatisticsFragment();
							fragment.setArguments(bundle);
							// commitAllowingStateLoss lets the fragment be placed even if the
							// callback arrives after the activity saved its state, where commit()
							// would throw.
							fragmentManager.beginTransaction()
									.replace(R.id.content_frame, fragment).commitAllowingStateLoss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFail(String errormsg, int... tag) {
					}
				});

		HttpFactory.getDialogInstance(this).execRequestShowProgress(sender);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.finish_enter, R.anim.finish_exit);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_noshow:
			SharedPreferences.Editor editor = mSharedPreferences.edit();//获取编辑器 
			// commit() writes synchronously, so the flag is stored before the guidance screen
			// opens, and later launches skip the statistics request.
			editor.putBoolean("isNoShow", true);
			editor.commit();
			Intent guidanceIntent = new Intent(PersonStatisticsActivity.this, GuidanceActivity.class);
			startActivity(guidanceIntent);
			finish();
			break;
			
		case R.id.ib_trigger:
			// Unlike tv_noshow, this button opens the guidance screen without storing the flag.
			Intent guidanceIntent1 = new Intent(this, GuidanceActivity.class);
			startActivity(guidanceIntent1);
			finish();
			break;
			

		default:
			break;
		}

	}

}
