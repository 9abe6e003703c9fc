/*
 * Shows the home screen as three tabs and loads the current user and contact list into the global
 * CommonVariable fields. onCreate builds the child fragments and tab labels and registers a
 * receiver for "com.getMsgNum". onCreateView then runs initView, which hands the fragments and
 * labels to TabSwipPager and starts LoadInitDataTask. The task's two requests run in order because
 * the second needs the organization id from the first. onDestroy unregisters the receiver and
 * cancels a task that is still running.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.bean.User;
import com.aldelin.sgcp.bean.platformmsg.ContactMobileManage;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.widget.tab.TabSwipPager;

import java.util.ArrayList;
import java.util.List;

public class HomeTabFragment extends Fragment {
	private Context mContext;
	private View mView;
	private TabSwipPager tabSwipPager;
	private LinearLayout llTabSwipPager;
	private String[] tags;
	private LoadInitDataTask loadInitDataTash = null;
	private ArrayList<Fragment> fragmentsList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		initData();
		registerBoradcastReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_home_tab, container, false);

		initView();
		return mView;
	}

	private void initView() {
		llTabSwipPager = (LinearLayout) mView
				.findViewById(R.id.llTabSwipPager);
		tabSwipPager = new TabSwipPager(mContext, getChildFragmentManager(),
				llTabSwipPager);
		// A false result is only printed to standard output; the data load below starts either
		// way.
		boolean isinit = tabSwipPager.setFragmentList(fragmentsList, tags);
		if (!isinit) {
			System.out.println("初始化失败");
		}
		loadInitDataTash = new LoadInitDataTask(getActivity());
		loadInitDataTash.execute((Void) null);

	}

	private void initData() {
		fragmentsList = new ArrayList<Fragment>();
		fragmentsList.add(new WorkBenchFragment());
		fragmentsList.add(new InteractionFragment());
		fragmentsList.add(new ContactFragment());
		tags = getResources().getStringArray(R.array.guidance_tab_module);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		// Reads the global CommonVariable.msgNum, not the intent, and finds the view tagged with
		// the Integer 1 in the tab container. Example: a personnel message count of 3 shows that
		// view, while 0 or a null msgNum hides it.
		@Override
		public void onReceive(Context context, Intent intent) {
			// 找到item的位置
			int index = 1;
			// 如果bean里面有数据，设置为显示
			if (CommonVariable.msgNum != null
					&& CommonVariable.msgNum.getPersonnelMessageNum() > 0
					&& llTabSwipPager.findViewWithTag(index) != null) {
				llTabSwipPager.findViewWithTag(index).setVisibility(
						View.VISIBLE);
			} else {
				llTabSwipPager.findViewWithTag(index).setVisibility(View.GONE);
			}
		}
	};

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.getMsgNum");
		// 注册广播
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/**
	 * Dismissing the progress dialog, by the user or by the callbacks below, calls cancel(true);
	 * once the task has completed, AsyncTask ignores that call.
	 */
	public class LoadInitDataTask extends AsyncTask<Void, Void, Boolean> {
		Dialog mDialog;
		User user;
		String result;

		public LoadInitDataTask(Context context) {
			mDialog = Utils.showProgressMainDialog(context);
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface mdialog) {
					LoadInitDataTask.this.cancel(true);
				}
			});
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			HttpSender httpSender = new HttpSender(
					getActivity(),
					HttpFactory.getInstance().getHttpClient(),
					getString(R.string.action_get_user_info),
					null,
					null,
					true, true, null, new int[] { 0 });
			String httpResult = httpSender.accessByGet();

			if (!httpSender.isErrorCaught()) {
				try {
					// A JsonSyntaxException is swallowed and leaves currentUser at its previous
					// value, so only a null there fails the load.
					CommonVariable.currentUser = new Gson().fromJson(httpResult,
							new TypeToken<User>() {
							}.getType());
				} catch (JsonSyntaxException ex) {

				}
				if (CommonVariable.currentUser == null) {
					return false;
				}
			} else {
				result = httpResult;
				// isErrorCaught is true on this branch, so this returns false; the second
				// request's error branch works the same way.
				return !httpSender.isErrorCaught();
			}

			// The same HttpSender is reused with a new action and new parameters, asking for
			// contacts of the current grid in the organization of the user loaded above.
			List<BasicNameValuePair> pAtList = new ArrayList<BasicNameValuePair>();
			pAtList.add(new BasicNameValuePair("contacterVo.gridType",
					"currentGrid"));
			pAtList.add(new BasicNameValuePair("contacterVo.organization.id",
					CommonVariable.currentUser.getOrganization().getId()));
			httpSender.updateParams(getString(R.string.action_contact_info),
					pAtList, false, false, null, 0);
			String httpResult1 = httpSender.access();

			if (!httpSender.isErrorCaught()) {
				GridPage<ContactMobileManage> result1 = Utils.parseContactPage(httpResult1);
				if (result1 == null) {
					return false;
				}
				Utils.requestMsgInfo(getActivity());
				CommonVariable.CONTACTLIST = result1.getRows();// 赋值全局的通讯录
			} else {
				result = httpResult1;
				return !httpSender.isErrorCaught();
			}
			// Reached only when both requests succeeded and the contact page parsed, so this
			// returns true.
			return !httpSender.isErrorCaught();
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			loadInitDataTash = null;
			mDialog.dismiss();
			if (!success && getActivity() != null) {
				Toast.makeText(getActivity(), "加载数据失败！", Toast.LENGTH_SHORT)
				.show();
			}
		}

		@Override
		protected void onCancelled() {
			// onPostExecute does not run after a cancel, so the field is cleared and the dialog
			// closed here as well.
			loadInitDataTash = null;
			mDialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		// The receiver was registered on the host activity in onCreate, so it stays live across
		// view recreation until this call.
		getActivity().unregisterReceiver(mBroadcastReceiver);
		if (loadInitDataTash != null) {
			loadInitDataTash.cancel(true);
		}
		super.onDestroy();
	}

}
