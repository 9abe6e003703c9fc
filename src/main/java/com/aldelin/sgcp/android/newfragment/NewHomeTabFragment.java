/*
 * Builds a bottom tab bar and a swipeable pager from four parallel resource arrays, where index i
 * of each array describes the same tab: its label, its fragment class name, its icon and the
 * activity title. Tab taps and page swipes each move the other through two listeners, so both
 * always point to the same index. After the views are set up, a background task fetches the
 * contact list for the current user's organization into CommonVariable.CONTACTLIST and shows a
 * toast if that fails. The arrays must be loaded before initView runs, because every step of it
 * reads them by index.
 */
package com.aldelin.sgcp.android.newfragment;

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

public class NewHomeTabFragment extends Fragment {
	/** 页面viewPager **/
	private ViewPager mViewPager;
	/** fragment标签 **/
	private FragmentTabHost mTabHost;
	/** Fragment页面的子View **/
	private View mainView;
	/** 加载联系人数据的任务 **/
	private LoadInitDataTask loadInitDataTash = null;
	/** 用于存储xml的垫层模块(标签)布局文本数据 **/
	private String[] navigationText = null;
	/** 用于存储xml的底层模块(Fragment)布局文本数据 **/
	private String[] navigationClassStr = null;
	/** 用于存储xml的img图片数据 **/
	private TypedArray navigationImg = null;
	/**底部tab标题**/
	private String[] navigationTitle = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the fragment framework adds the returned view
		// to the container itself.
		mainView = inflater.inflate(R.layout.activity_guidance_main_layout,
				container, false);
		// These four arrays should have equal lengths; the loops take their count from
		// navigationText and navigationClassStr, and the icon and title arrays are read with the
		// same positions.
		navigationText = getResources().getStringArray(
				R.array.new_guidance_tab_txt_module);
		navigationClassStr = getResources().getStringArray(
				R.array.new_guidance_tab_class_module);
		navigationImg = getResources().obtainTypedArray(
				R.array.new_guidance_tab_img_module);
		navigationTitle = getResources().getStringArray(R.array.new_guidance_tab_title);
		initView();
		return mainView;
	}

	private void initView() {
		try {
			mViewPager = (ViewPager) mainView.findViewById(R.id.viewPagerId);
			mTabHost = (FragmentTabHost) mainView.findViewById(android.R.id.tabhost);
			// The tab host is bound to the activity's fragment manager, with the pager's view id
			// as its content container.
			mTabHost.setup(getActivity(), getActivity()
					.getSupportFragmentManager(), R.id.viewPagerId);
			mTabHost.setOnTabChangedListener(new TabChangedListener());
			for (int i = 0; i < navigationText.length; i++) {
				TabHost.TabSpec item = mTabHost.newTabSpec(navigationText[i])
						.setIndicator(getTabItemView(i));
				// The fragment class is resolved by name at runtime; a ClassNotFoundException
				// skips the remaining tabs, the pager setup and the data task, and only gets
				// logged.
				mTabHost.addTab(item,Class.forName(navigationClassStr[i]),null);
				// The tag is overwritten on every pass, so after the loop it holds the last index,
				// for example 3 with four tabs.
				mTabHost.setTag(i);
			}
			initPager();
			loadInitDataTash = new LoadInitDataTask(getActivity());
			loadInitDataTash.execute((Void)null);
		} catch (ClassNotFoundException e) {
			GlobalApplication.getInstance().writeErrorLogs(
					GlobalApplication.getInstance().fomatCrashInfo(e));
			e.printStackTrace();
		}
	}

	private void initPager() {
		try {
			List<Fragment> fragmentArray = new ArrayList<Fragment>();
			for (int i = 0; i < navigationClassStr.length; i++) {
				// The pager gets its own instances, created through each class's no-argument
				// constructor and kept in tab order, so page i always matches tab i.
				fragmentArray
						.add((Fragment) Class.forName(navigationClassStr[i])
								.newInstance());
			}
			mViewPager.setAdapter(new MainActivityPagerAdapter(
					getActivity().getSupportFragmentManager(), fragmentArray));
			mViewPager.setOnPageChangeListener(new ViewPageChangeListener());
		} catch (Fragment.InstantiationException e) {
			GlobalApplication.getInstance().writeErrorLogs(
					GlobalApplication.getInstance().fomatCrashInfo(e));
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			GlobalApplication.getInstance().writeErrorLogs(
					GlobalApplication.getInstance().fomatCrashInfo(e));
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			GlobalApplication.getInstance().writeErrorLogs(
					GlobalApplication.getInstance().fomatCrashInfo(e));
			e.printStackTrace();
		} catch (java.lang.InstantiationException e) {
			GlobalApplication.getInstance().writeErrorLogs(
					GlobalApplication.getInstance().fomatCrashInfo(e));
			e.printStackTrace();
		}
	}

	private class ViewPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			// Descendant focus is blocked while the tab changes, so that moving the tab does not
			// pull focus into the tab widget; the previous setting is restored right after.
			TabWidget widget = mTabHost.getTabWidget();
			int oldFocusability = widget.getDescendantFocusability();
			widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			mTabHost.setCurrentTab(position);
			widget.setDescendantFocusability(oldFocusability);
			((GuidanceByTabActivity) getActivity()).setTitle(navigationTitle[position]);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	private class TabChangedListener implements TabHost.OnTabChangeListener {
		@Override
		public void onTabChanged(String tabId) {
			// A tab tap moves the pager here, and the pager listener then sets the same tab again
			// with the same position, so the two stay aligned.
			int position = mTabHost.getCurrentTab();
			mViewPager.setCurrentItem(position);
		}
	}

	private View getTabItemView(int index) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.activity_tab_nagation_item_layout, null);
		ImageView imageview = (ImageView) view
				.findViewById(R.id.nav_imageviewId);
		TextView textview = (TextView) view.findViewById(R.id.nav_txt__nameId);
		// getResourceId falls back to 0 when the icon array has no valid entry at this index.
		imageview.setImageResource(navigationImg.getResourceId(index, 0));
		textview.setText(navigationText[index]);
		return view;
	}

	/**
	 * 联系地址信息
	 * 
	 */
	public class LoadInitDataTask extends AsyncTask<Void, Void, Boolean> {
		String result;
		User user;
		Dialog mDialog;
		Context mContext;

		public LoadInitDataTask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("contacterVo.gridType",
					"currentGrid"));
			// Requests contacts of the current grid for the organization of
			// CommonVariable.currentUser, so a user must already be set before this task runs.
			params.add(new BasicNameValuePair("contacterVo.organization.id",
					CommonVariable.currentUser.getOrganization().getId()));
			HttpSender sender = new HttpSender(mContext, HttpFactory
					.getInstance().getHttpClient(),
					mContext.getString(R.string.action_contact_info), params, null,
					true, true, null, new int[] { 0 });
			String result = sender.access();

			// On a transport error, the raw response is kept in the field and the method returns
			// false.
			if (sender.isErrorCaught()) {
				this.result = result;
				return !sender.isErrorCaught();
			}
			// A response that cannot be parsed into a page also counts as a failure, and the
			// stored contact list is left as it was.
			GridPage<ContactMobileManage> page = Utils.parseContactPage(result);
			if (page == null) {
				return false;
			}
			Utils.requestMsgInfo(mContext);
			CommonVariable.CONTACTLIST = page.getRows();
			// Errors were already handled above, so the result here is true.
			return !sender.isErrorCaught();
		}

		@Override
		protected void onPostExecute(Boolean arg0) {
			// The field is cleared so the fragment no longer holds the finished task.
			loadInitDataTash = null;
			// getActivity() is null once the fragment is detached; the failure toast is then
			// skipped.
			if (!arg0 && getActivity() != null) {
				Toast.makeText(getActivity(), "加载数据失败！", Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		protected void onCancelled() {
			loadInitDataTash = null;
			mDialog.dismiss();
		}
	}
}
