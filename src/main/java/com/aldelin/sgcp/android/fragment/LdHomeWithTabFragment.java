/*
 * Shows a two-page home screen with a home page and a convenience query page. The pages can be
 * changed by swiping or by two radio buttons, and an image opens another activity. showHome and
 * showConvenient are the shared step for both paths: each marks one button selected and sets the
 * hosting activity's title. onCreateView finds the views first, then builds the pages and starts
 * the contact download, then wires the listeners, and finally shows the home state.
 * LoadInitDataTask fetches the current grid's contact list into a shared static list and shows a
 * toast on failure.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.aldelin.sgcp.GlobalApplication;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.LdGuidanceByTabActivity;
import com.aldelin.sgcp.android.activity.LdOtherAppActivity;
import com.aldelin.sgcp.android.newadapter.MainActivityPagerAdapter;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.bean.platformmsg.ContactMobileManage;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LdHomeWithTabFragment extends Fragment {
    private View mainView;
    private ViewPager mViewPager;

    private RadioButton mRadioButtonHome;
    private RadioButton mRadioButtonConvenient;
    private ImageView mIvEventAdd;//添加事件

    /**
     * These indexes must match the order in which initData adds the page fragments.
     */
    private static final int PAGE_HOME = 0;
    private static final int PAGE_CONVENIENT = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run first, because initData and initListener use the views it looks up.
        mainView = inflater.inflate(R.layout.fragment_ldhome_with_tab, container, false);
        initView();
        initData();
        initListener();
        // Starts in the home state so the buttons and title match the pager's first page.
        showHome();
        return mainView;
    }

    private void initView() {
        mViewPager = (ViewPager) mainView.findViewById(R.id.viewPagerId);

        mRadioButtonHome = (RadioButton) mainView.findViewById(R.id.rb_tab_home);
        mRadioButtonConvenient = (RadioButton) mainView.findViewById(R.id.rb_tab_convenient);
        mIvEventAdd = (ImageView) mainView.findViewById(R.id.iv_tab_event_add);
    }

    private void initData() {
        // Page 0 is the home page and page 1 the convenience page, matching PAGE_HOME and
        // PAGE_CONVENIENT.
        List<Fragment> fragments = new ArrayList<>();

        //创建首页和便民查询
        fragments.add(LdHomePageFragment.newInstance());
        fragments.add(LdConvenientFragment.newInstance());


        mViewPager.setAdapter(new MainActivityPagerAdapter(getActivity().getSupportFragmentManager(), fragments));

        // Any exception while creating or starting the task is logged, so view creation still
        // completes.
        try {
            //加载默认网格基本信息
            LoadInitDataTask loadInitDataTash = new LoadInitDataTask(getActivity());
            loadInitDataTash.execute((Void) null);
        } catch (Exception ex) {
            GlobalApplication.getInstance().writeErrorLogs(GlobalApplication.getInstance().fomatCrashInfo(ex));
        }
    }

    private void initListener() {
        // Keeps the buttons and title in step with swipes; any position other than the two pages
        // is ignored.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // 设置标题
                switch (position) {
                    case PAGE_HOME:
                        showHome();
                        break;
                    case PAGE_CONVENIENT:
                        showConvenient();
                        break;
                }
            }
        });

        mRadioButtonHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click on the already selected button does nothing; otherwise the state is set
                // first, and moving the pager then calls showHome again through onPageSelected
                // with the same result.
                if (!mRadioButtonHome.isSelected()) {
                    showHome();
                    mViewPager.setCurrentItem(PAGE_HOME);
                }
            }
        });
        mRadioButtonConvenient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mRadioButtonConvenient.isSelected()) {
                    showConvenient();
                    mViewPager.setCurrentItem(PAGE_CONVENIENT);
                }
            }
        });

        //事件添加
        mIvEventAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the other-app screen through that activity's static helper, using this
                // fragment's context.
                LdOtherAppActivity.jumpToOtherAppActivity(getContext());
            }
        });
    }

    /**
     * Exactly one button ends up selected; the hosting activity must be an
     * LdGuidanceByTabActivity, or the cast throws.
     */
    private void showConvenient() {
        mRadioButtonConvenient.setSelected(true);
        mRadioButtonHome.setSelected(false);
        ((LdGuidanceByTabActivity) getActivity()).setTitle(getString(R.string.convenient_actionbar_title));
    }

    private void showHome() {
        mRadioButtonConvenient.setSelected(false);
        mRadioButtonHome.setSelected(true);
        ((LdGuidanceByTabActivity) getActivity()).setTitle(getString(R.string.home_actionbar_title));

    }


    /**
     * Static and holding the activity only through a weak reference, so a running download does
     * not stop the activity from being garbage collected.
     */
    public static class LoadInitDataTask extends AsyncTask<Void, Void, Boolean> {

        Dialog mDialog;
        String result;
        private WeakReference<FragmentActivity> activityWeakReference;

        public LoadInitDataTask(FragmentActivity fragmentActivity) {
            activityWeakReference = new WeakReference<>(fragmentActivity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The reference is read once here and the same activity is used throughout.
            FragmentActivity activity = activityWeakReference.get();
            // If the activity has already been collected, no request is sent and the task reports
            // failure.
            if (activity != null) {
                List<BasicNameValuePair> nameValuePairList = new ArrayList<>();
                nameValuePairList.add(new BasicNameValuePair(
                        "contacterVo.gridType", "currentGrid"));
                // Sends the logged-in user's organization id; CommonVariable.currentUser must
                // already be set.
                nameValuePairList.add(new BasicNameValuePair(
                        "contacterVo.organization.id",
                        CommonVariable.currentUser.getOrganization().getId()));

                HttpSender sender = new HttpSender(
                        activity,
                        HttpFactory.getInstance().getHttpClient(),
                        activity.getString(R.string.action_contact_info),
                        nameValuePairList, null, true, true, null, new int[]{0});
                String result = sender.access();
                // On error the raw response is kept in the result field, and false is returned
                // because isErrorCaught() is true here.
                if (sender.isErrorCaught()) {
                    this.result = result;
                    return !sender.isErrorCaught();
                } else {
                    GridPage<ContactMobileManage> gridBox = Utils.parseContactPage(result);
                    // An unparseable response gives false and leaves the shared contact list
                    // unchanged.
                    if (gridBox == null) {
                        return false;
                    }
                    Utils.requestMsgInfo(activity);

                    // Replaces the shared contact list with the rows of the parsed page.
                    CommonVariable.CONTACTLIST = gridBox.getRows();

                }

                // Reached only after a successful parse, so this yields true.
                return !sender.isErrorCaught();

            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean isSuccess) {
            if (!isSuccess) {
                //加载数据失败
                FragmentActivity fragmentActivity = activityWeakReference.get();
                if (fragmentActivity != null) {
                    Toast.makeText(fragmentActivity, "加载数据失败！", Toast.LENGTH_SHORT).show();
                }

            }

        }

        @Override
        protected void onCancelled() {
            mDialog.dismiss();
        }
    }

}
