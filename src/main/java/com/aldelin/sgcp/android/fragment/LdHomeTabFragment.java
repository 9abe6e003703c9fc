/*
 * Builds a home screen whose bottom tab bar and swipeable pager stay in step, with each tab's
 * label, fragment class name, icon and activity title read from parallel resource arrays.
 * onCreateView loads the arrays, and initView builds one tab per label with getTabItemView.
 * initPager then creates the page fragments by reflection and attaches the pager adapter. After
 * that, LoadInitDataTask downloads the current grid's contact list in the background. A tab change
 * moves the pager, and a page swipe selects the matching tab and sets the activity title.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;
import androidx.viewpager.widget.ViewPager;

import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.aldelin.sgcp.GlobalApplication;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.GuidanceByTabActivity;
import com.aldelin.sgcp.android.newadapter.MainActivityPagerAdapter;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.bean.User;
import com.aldelin.sgcp.bean.platformmsg.ContactMobileManage;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;

import java.util.ArrayList;
import java.util.List;

public class LdHomeTabFragment extends Fragment {
	private View mainView;
	private FragmentTabHost mTabHost;
	private ViewPager mViewPager;
	private LoadInitDataTask loadInitDataTash = null;

	/**
	 * The four navigation arrays are parallel: index i of each gives the label, fragment class
	 * name, icon and title of tab and page i, so they must share order, and the class and icon
	 * arrays must be at least as long as the label array.
	 */
	private String[] navigationText = null;
	private String[] navigationClassStr = null;
	/**
	 * Recycled at the end of onCreateView, so it can only be read while initView runs.
	 */
	private TypedArray navigationImg = null;
	private String[] navigationTitle = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mainView = inflater.inflate(R.layout.activity_guidance_main_layout,
				container, false);
		navigationText = getResources().getStringArray(
				R.array.new_guidance_tab_txt_module);
		navigationClassStr = getResources().getStringArray(
				R.array.guidance_tab_class_module);
		navigationImg = getResources().obtainTypedArray(
				R.array.new_guidance_tab_img_module);
		navigationTitle = getResources().getStringArray(
				R.array.new_guidance_tab_title);

		initView();
		// Recycling must wait until initView returns, because getTabItemView reads an icon id from
		// this array for every tab.
		navigationImg.recycle();
		return mainView;
	}

	/**
	 * 初始化界面组件
	 */
	private void initView() {
		try {
			mViewPager = (ViewPager) mainView.findViewById(R.id.viewPagerId);
			mTabHost = (FragmentTabHost) mainView.findViewById(android.R.id.tabhost);
			// setup must run before any addTab call; the pager id is passed as the content
			// container.
			mTabHost.setup(getActivity(), getActivity().getSupportFragmentManager(), R.id.viewPagerId);
			mTabHost.setOnTabChangedListener(new TabChangedListener());
			for (int i = 0; i < navigationText.length; i++) {
				TabHost.TabSpec tabSpec = mTabHost.newTabSpec(navigationText[i])
						.setIndicator(getTabItemView(i));
				// The class name comes from resources; one that does not resolve throws
				// ClassNotFoundException, which skips the remaining tabs, the pager and the data
				// task, and is only logged.
				mTabHost.addTab(tabSpec, Class.forName(navigationClassStr[i]),
						null);
				mTabHost.setTag(i);
			}
			initPager();

			// load默认网格基本信息
			loadInitDataTash = new LoadInitDataTask(getActivity());
			// Starts the contact download off the main thread; onPostExecute clears this field
			// again.
			loadInitDataTash.execute((Void) null);
		} catch (ClassNotFoundException e) {
			GlobalApplication
					.getInstance()
					.writeErrorLogs(
							GlobalApplication.getInstance().fomatCrashInfo(e));
			e.printStackTrace();
		}
	}

	/**
	 * Creates a new fragment for each class name in resource order, so page i matches tab i; any
	 * reflection failure is logged and leaves the pager without an adapter.
	 */
	private void initPager() {
		try {
			List<Fragment> fragments = new ArrayList<Fragment>();
			for (int i = 0; i < navigationClassStr.length; i++) {
				Fragment curFragment = (Fragment) Class.forName(navigationClassStr[i]).newInstance();
				fragments.add(curFragment);
			}
			mViewPager.setAdapter(new MainActivityPagerAdapter(getActivity().getSupportFragmentManager(), fragments));
			mViewPager.setOnPageChangeListener(new ViewPageChangeListener());
		} catch (Fragment.InstantiationException e) {
			GlobalApplication.getInstance().writeErrorLogs(GlobalApplication.getInstance().fomatCrashInfo(e));
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			GlobalApplication.getInstance().writeErrorLogs(GlobalApplication.getInstance().fomatCrashInfo(e));
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			GlobalApplication.getInstance().writeErrorLogs(GlobalApplication.getInstance().fomatCrashInfo(e));
			e.printStackTrace();
		} catch (java.lang.InstantiationException e) {
			GlobalApplication.getInstance().writeErrorLogs(GlobalApplication.getInstance().fomatCrashInfo(e));
			e.printStackTrace();
		}
	}

	/**
	 * 底部导航栏切换监听类
	 */
	private class TabChangedListener implements TabHost.OnTabChangeListener {
		public void onTabChanged(String tabId) {
			// Reads the index from the tab host, because the tab id passed in is the label text,
			// not a position.
			int currentTabIndex = mTabHost.getCurrentTab();
			mViewPager.setCurrentItem(currentTabIndex);
		}
	}

	private View getTabItemView(int index) {
		View tabView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_tab_nagation_item_layout, null);
		ImageView iconImg = (ImageView) tabView.findViewById(R.id.nav_imageviewId);
		TextView nameTxt = (TextView) tabView.findViewById(R.id.nav_txt__nameId);

		iconImg.setImageResource(navigationImg.getResourceId(index, 0));
		nameTxt.setText(navigationText[index]);
		return tabView;
	}

	/**
	 * 屏幕滑动监听类
	 */
	private class ViewPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageSelected(int position) {
			TabWidget widget = mTabHost.getTabWidget();
			int oldFocusability = widget.getDescendantFocusability();
			// Blocking descendant focus while switching stops the tab indicator from taking focus
			// from the swiped page; the old setting is restored right after.
			widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			// This also fires onTabChanged, which asks the pager for the position it already
			// shows.
			mTabHost.setCurrentTab(position);
			widget.setDescendantFocusability(oldFocusability);
			((GuidanceByTabActivity) getActivity())
					.setTitle(navigationTitle[position]);
		}
	}

	/**
	 * Runs the contact request on a worker thread and reports true only when the response was
	 * received without error and parsed into a page.
	 */
	public class LoadInitDataTask extends AsyncTask<Void, Void, Boolean> {
		Dialog mDialog;
		String result;
		User user;
		Context mContext;

		public LoadInitDataTask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Asks for the contacts of the current grid in the logged-in user's organization;
			// CommonVariable.currentUser must already be set.
			List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();
			nameValuePairList.add(new BasicNameValuePair(
					"contacterVo.gridType", "currentGrid"));
			nameValuePairList.add(new BasicNameValuePair(
					"contacterVo.organization.id",
					CommonVariable.currentUser.getOrganization().getId()));

			// getActivity() and getString run on the worker thread, so the fragment must still be
			// attached when the task starts.
			HttpSender sender = new HttpSender(
					getActivity(),
					HttpFactory.getInstance().getHttpClient(),
					getString(R.string.action_contact_info),
					nameValuePairList, null, true, true, null, new int[] { 0 });
			String result = sender.access();
			// On error the raw response is kept in the result field, and false is returned because
			// isErrorCaught() is true here.
			if (sender.isErrorCaught()) {
				this.result = result;
				return !sender.isErrorCaught();
			} else {
				// A response that does not parse into a page gives false without touching the
				// shared contact list.
				GridPage<ContactMobileManage> gridBox = Utils.parseContactPage(result);
				if (gridBox == null) {
					return false;
				}
				Utils.requestMsgInfo(mContext);
				// The parsed rows replace the shared contact list, and the return is true because
				// no error was caught.
				CommonVariable.CONTACTLIST = gridBox.getRows();
				return !sender.isErrorCaught();
			}
		}

		@Override
		protected void onPostExecute(final Boolean isSuccess) {
			loadInitDataTash = null;
			// The failure toast is skipped once the fragment is no longer attached to an activity.
			if (!isSuccess && getActivity() != null) {
				// 加载数据失败
				Toast.makeText(getActivity(), "加载数据失败！",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onCancelled() {
			loadInitDataTash = null;
			mDialog.dismiss();
		}
	}

}
