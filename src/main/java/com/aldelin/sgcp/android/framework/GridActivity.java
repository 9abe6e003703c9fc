/*
 * Hosts one selected module fragment in a content frame, plus a left drawer for browsing an
 * organization tree. The drawer lists the children of the shared static CURRENTORGLIST sorted by
 * initial, offers a letter bar to jump within them, and shows a breadcrumb column kept in the
 * static UnSerialVariable.ORGLINEARLAYOUT. Tapping a child makes it current and starts a refresh,
 * whose listener reloads data on a background thread. It then posts mRunnable to the main thread
 * to redraw the list and breadcrumbs. The static flags mNoAddOrgView and mOnCreate coordinate
 * these steps across instances.
 */
package com.aldelin.sgcp.android.framework;

import static com.aldelin.sgcp.util.CommonVariable.CURRENTORGLIST;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.Moudle;
import com.aldelin.sgcp.bean.Organization;
import com.aldelin.sgcp.bean.OrganizationList;
import com.aldelin.sgcp.util.UnSerialVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.database.DatabaseOperate;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.widget.AdanceDrawerLayout;
import com.aldelin.sgcp.widget.LetterBar;
import com.aldelin.sgcp.widget.left_view.IndexListAdapter;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshBase;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class GridActivity extends BaseActivity implements LetterBar.OnLetterTouchListener {

    /**
     * When true, mRunnable adds no breadcrumb for the new current organization; set by header
     * refreshes, breadcrumb taps and refresh(), cleared by a list item tap.
     */
    private static boolean mNoAddOrgView;
    /**
     * Static so the static breadcrumb click handler can start a refresh; each setContentViewLayout
     * call points it at the list of the current layout.
     */
    protected static PullToRefreshListView mPullToRefreshListView;
    /**
     * Created with the activity on the main thread, so the refresh thread uses it to hand view
     * updates back to that thread.
     */
    protected Handler mHandler = new Handler();
    private ActionBarDrawerToggle mLeftViewToggle;
    protected LinearLayout mLeftSelectedOrgView;
    public AdanceDrawerLayout mContentLayout;
    protected RelativeLayout mLeftViewLayout;
    private IndexListAdapter mIndexListAdapter;
    private Runnable mRunnable;
    private TextView mCurrentOrgView;
    private LetterBar mLettersBar;
    private TextView mLetterView;
    public String mTitle;
    public List<Organization> mSelectOrgList;
    /**
     * Saved under "isFromLoginKey" and used on re-creation to choose the module to show.
     */
    protected int mMoudleLocation;
    /**
     * True from onCreate until the first onPause, so onResume does not rebuild the layout that
     * onCreate has just built.
     */
    private static boolean mOnCreate = true;
    /**
     * Empty unless setMoudles is called; selectMoudle ignores indexes outside it.
     */
    private List<Moudle> mMoudles = new ArrayList<Moudle>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOnCreate = true;
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // 初始化navigate tool bar
        if (getSupportActionBar() != null)
            getSupportActionBar().setHomeButtonEnabled(true);
        setContentView(R.layout.activity_base);

        // On close the title stored by selectMoudle is restored; both callbacks rebuild the
        // options menu so onPrepareOptionsMenu sees the new drawer state, and both hide the letter
        // overlay.
        mLeftViewToggle = new ActionBarDrawerToggle(this, mContentLayout, null, R.string.pass,
                R.string.cancel) {

            @Override
            public void onDrawerClosed(View drawerView) {
                if (getSupportActionBar() != null)
                    getSupportActionBar().setTitle(mTitle);
                supportInvalidateOptionsMenu();
                mLetterView.setVisibility(View.GONE);
            }

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                supportInvalidateOptionsMenu();
                mLetterView.setVisibility(View.GONE);
            }
        };
        // 当savedInstanceState为null时，创建MoudleFragment 为null 加载第一个Moudle，
        // 否则根据保存的选择状态（第几个moudle）来加载
        if (savedInstanceState == null) {
            selectMoudle(0);
        } else if (savedInstanceState.containsKey("isFromLoginKey")){
            selectMoudle(savedInstanceState.getInt("isFromLoginKey"));
        }

        // Runs on the main thread after the refresh thread has replaced CURRENTORGLIST. It updates
        // the header and rebinds the adapter to the new children, and adds a breadcrumb for the
        // new current organization unless mNoAddOrgView is set. Finally it ends the refresh and
        // re-enables the list that onItemClick disabled.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                mCurrentOrgView.setText(Html.fromHtml(String.format(getText(R.string.select_current_org).toString(),
                        CURRENTORGLIST.getCurrentOrg().getOrgName())));
                mIndexListAdapter.prepareDate(CURRENTORGLIST.getChildOrgList());
                // 刷新list
                mPullToRefreshListView.getRefreshableView().setAdapter(mIndexListAdapter);
                if (!mNoAddOrgView) {
                    addLeftSelectView(CURRENTORGLIST.getCurrentOrg());
                }
                mPullToRefreshListView.onRefreshComplete();
                mPullToRefreshListView.getRefreshableView().setEnabled(true);
            }
        };
        // Adds breadcrumbs for organizations a caller put in mSelectOrgList; onPause clears that
        // list, so each is added once.
        if (mSelectOrgList != null && mSelectOrgList.size() > 0) {
            for (int i = 0; i < mSelectOrgList.size(); i++) {
                addLeftSelectView(mSelectOrgList.get(i));
            }
        }
        setContentViewLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a pause the drawer's breadcrumb host was emptied, so views are looked up and wired
        // again.
        if (!mOnCreate) {
            setContentViewLayout();
        }
    }

    public void setDrawerListener(ActionBarDrawerToggle toggle) {
        mContentLayout.setDrawerListener(toggle);
    }

    /**
     * 向左边组织机构树上添加当前点击的组织机构
     */
    private static void addLeftSelectView(Organization org) {
        // Static, like the layout it adds to: a breadcrumb outlives this activity, so it holds none.
        View view = LayoutInflater.from(UnSerialVariable.ORGLINEARLAYOUT.getContext()).inflate(R.layout.activity_base_left_org, null);
        // The row view holds its organization and the text view holds the row, so the click
        // handler can reach both from the tapped text.
        view.setTag(org);
        UnSerialVariable.ORGLINEARLAYOUT.addView(view);
        view.setAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.in_from_left));
        TextView textView = (TextView) view.findViewById(R.id.select_current_org_line);
        textView.setTag(view);
        textView.setText(org.getOrgName());
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Set so the refresh started here adds no breadcrumb; the tapped entry and those
                // after it are removed instead.
                mNoAddOrgView = true;
                View view = (View) v.getTag();
                Organization result = (Organization) view.getTag();
                DatabaseOperate base = new DatabaseOperate(v.getContext());
                // The current organization becomes what getParentOrgId returns for the tapped one,
                // and the refresh then reloads its children.
                CURRENTORGLIST.setCurrentOrg(base.getParentOrgId(result));
                removeViews(view);
                mPullToRefreshListView.scrollHeaderAndRefresh();
            }

            // Finds the last child index equal to view; if the view is absent the index stays 0
            // and every breadcrumb is removed. With children A, B, C and B tapped, index 1 is
            // found and indexes 2 then 1 are removed, leaving A. Removing from the end keeps lower
            // indexes valid during the loop.
            private void removeViews(View view) {
                // 先找到要操作view在父布局里面的位置
                int viewLocation = 0;
                for (int i = 0; i < UnSerialVariable.ORGLINEARLAYOUT.getChildCount(); i++) {
                    if (UnSerialVariable.ORGLINEARLAYOUT.getChildAt(i) == view) {
                        viewLocation = i;
                    }
                }
                // 移除该位置及之后的所有子view
                for (int i = UnSerialVariable.ORGLINEARLAYOUT.getChildCount() - 1; i > -1; i--) {
                    if (i >= viewLocation) {
                        UnSerialVariable.ORGLINEARLAYOUT.removeViewAt(i);
                    }
                }
            }
        });

    }

    public List<Organization> getmSelectOrgList() {
        return mSelectOrgList;
    }

    public void setmSelectOrgList(List<Organization> mSelectOrgList) {
        this.mSelectOrgList = mSelectOrgList;
    }

    // 初始化布局和View的相关数据
    private void setContentViewLayout() {
        mLeftSelectedOrgView = (LinearLayout) findViewById(R.id.left_left_selected_layout);
        // Created once with the application context and held statically, so the same breadcrumb
        // column is reused by each new layout.
        if (UnSerialVariable.ORGLINEARLAYOUT == null) {
            UnSerialVariable.ORGLINEARLAYOUT = new LinearLayout(getApplicationContext());
            UnSerialVariable.ORGLINEARLAYOUT.setOrientation(LinearLayout.VERTICAL);
            LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            UnSerialVariable.ORGLINEARLAYOUT.setLayoutParams(params);
        }
        // addView throws when the view already has a parent, which is why onPause empties
        // mLeftSelectedOrgView before the next call here.
        mLeftSelectedOrgView.addView(UnSerialVariable.ORGLINEARLAYOUT);
        mContentLayout = (AdanceDrawerLayout) findViewById(R.id.base_layout);
        mContentLayout.setDrawerShadow(R.drawable.left_layout_shadow, Gravity.START);
        mContentLayout.setDrawerListener(mLeftViewToggle);
        mLeftViewLayout = (RelativeLayout) findViewById(R.id.left_org_layout);
        DrawerLayout.LayoutParams lp = (DrawerLayout.LayoutParams) mLeftViewLayout.getLayoutParams();
        // BaseActivity.onCreate records the screen width first; integer division runs before the
        // multiply, so a 1080 pixel width gives 1080 / 3 = 360, times 2 = 720. A width of 0 keeps
        // the width from the layout file.
        int leftViewWidth = Utils.getScreenInfo()[0] / 3 * 2;
        lp.width = leftViewWidth == 0 ? lp.width : leftViewWidth;
        mLeftViewLayout.setLayoutParams(lp);
        mLettersBar = (LetterBar) findViewById(R.id.left_letter_list);
        String[] array = getResources().getStringArray(R.array.letters);
        mLettersBar.setShowString(array);
        mLettersBar.setOnLetterTouchListener(this);
        mLetterView = (TextView) findViewById(R.id.left_letter_text);

        mCurrentOrgView = (TextView) findViewById(R.id.left_select_current_org);

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.left_list);
        if (CURRENTORGLIST.getChildOrgList() != null) {
            mIndexListAdapter = new IndexListAdapter((CURRENTORGLIST.getChildOrgList()), this);
        }
        // organizationLst refers to CURRENTORGLIST's own child list, so orderByInitial sorts that
        // shared list in place; with no children the adapter gets an empty list.
        List<Organization> organizationLst = new ArrayList<Organization>();
        if (CURRENTORGLIST.getChildOrgList() != null) {
            organizationLst = CURRENTORGLIST.getChildOrgList();
            orderByInitial(organizationLst);
        }
        mIndexListAdapter = new IndexListAdapter(organizationLst, this);
        // The header shows the current organization's name through a formatted HTML string
        // resource.
        mCurrentOrgView.setText(Html.fromHtml(String.format(getText(R.string.select_current_org).toString(),
                CURRENTORGLIST.getCurrentOrg().getOrgName())));

        mIndexListAdapter.setOnItemOrgClickListener(new IndexListAdapter.onItemOrgClickListener() {

            @Override
            public void onItemOrgClick(int position) {
                onItemClick(position);
            }

        });
        mPullToRefreshListView.getRefreshableView().setAdapter(mIndexListAdapter);

        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh(boolean headerOrFoot) {

                // When headerOrFoot is true the flag is set, so mRunnable adds no breadcrumb for
                // this refresh.
                if (headerOrFoot) {
                    mNoAddOrgView = true;
                }
                // Network and database work run off the main thread; every view change is posted
                // through mHandler.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        DatabaseOperate baseOperator = new DatabaseOperate(GridActivity.this);
                        OrganizationList orgBean = null;
                        // 如果获取到的orgLevle对象为null或者id=0则不发起访问
                        if (CURRENTORGLIST.getCurrentOrg().getOrgLevel() != null
                                && CURRENTORGLIST.getCurrentOrg().getOrgLevel().getInternalId() != 0) {
                            // The current organization is requested from the server by orgId only
                            // when judgerRepeat returns null or an empty string for it.
                            if (baseOperator.judgerRepeat(null, CURRENTORGLIST.getCurrentOrg()) == null
                                    || baseOperator.judgerRepeat(null, CURRENTORGLIST.getCurrentOrg()).equals("")) {
                                List<BasicNameValuePair> qvalues = new ArrayList<BasicNameValuePair>();
                                qvalues.add(new BasicNameValuePair("orgId", CURRENTORGLIST.getCurrentOrg().getId()));
                                final HttpSender orgSender = new HttpSender(GridActivity.this,
                                        HttpFactory.getInstance().getHttpClient(), getString(R.string.action_org_info),
                                        qvalues, null, false, false, null, new int[]{0});
                                String orgJson = orgSender.access();
                                // On a request error the thread ends here without posting
                                // mRunnable, so only the refresh is ended and the list enabled.
                                if (orgSender.isErrorCaught()) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mPullToRefreshListView.onRefreshComplete();
                                            mPullToRefreshListView.getRefreshableView().setEnabled(true);
                                        }
                                    });
                                    return;
                                }
                                // The response is parsed as an OrganizationList, and its child
                                // list and current organization are stored through
                                // addCommodityData before the read below.
                                orgBean = new Gson().fromJson((String) orgJson,
                                        new TypeToken<OrganizationList>() {
                                        }.getType());
                                DatabaseOperate baseOperator2 = new DatabaseOperate(GridActivity.this);
                                baseOperator2.addCommodityData(orgBean.getChildOrgList(), orgBean.getCurrentOrg());
                            }
                        }
                        if (orgBean == null) {
                            DatabaseOperate baseOperator3 = new DatabaseOperate(GridActivity.this);
                            baseOperator3.getOrgsByParentId(CURRENTORGLIST.getCurrentOrg().getId());
                        }
                        // Whether or not a request was made, the shared CURRENTORGLIST is replaced
                        // by what getOrgsByParentId returns for the current organization's id, and
                        // mRunnable then draws it.
                        CURRENTORGLIST = new DatabaseOperate(GridActivity.this).getOrgsByParentId(CURRENTORGLIST
                                .getCurrentOrg().getId());
                        mHandler.post(mRunnable);
                        baseOperator.Close();
                    }
                }).start();
            }
        });
    }

    protected void setMoudles(List<Moudle> mMoudles) {
        this.mMoudles = mMoudles;
    }

    /**
     * 返回模块列表
     */
    protected List<Moudle> getMoudles() {
        return mMoudles;
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Utils.hideUP(this);
    }

    /**
     * Shows the module at location in the content frame; an index at or past the list size is
     * ignored, so with an empty list nothing loads. putBundleData lets subclasses fill the
     * fragment's arguments first, and the module name is kept in mTitle for the drawer-close
     * callback.
     */
    protected void selectMoudle(int location) {
        if (mMoudles.size() <= location) {
            return;
        }
        Moudle moudle = mMoudles.get(location);
        Bundle args = new Bundle();
        putBundleData(location, args);
        Fragment fragment = moudle.getMoudle();
        fragment.setArguments(args);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, fragment).commit();
        // update title
        setTitle(mTitle = moudle.getName());
    }

    /**
     * Hook for subclasses; the base version leaves args empty.
     */
    protected void putBundleData(int location, Bundle args) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("isFromLoginKey",mMoudleLocation);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Passes whether the drawer is open to the subclass hook before the menu is shown; the
        // drawer callbacks trigger this through supportInvalidateOptionsMenu.
        boolean t = mContentLayout.isDrawerOpen(mLeftViewLayout);
        setOptionsMenuState(t, menu);
        return super.onPrepareOptionsMenu(menu);
    }

    protected void setOptionsMenuState(boolean b, Menu menu) {

    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button, enabled in onCreate, opens or closes the drawer.
        if (item.getItemId() == android.R.id.home) {
            switchLeftView();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void switchLeftView() {
        if (mContentLayout.isDrawerOpen(Gravity.LEFT))
            mContentLayout.closeDrawer(Gravity.LEFT);
        else
            mContentLayout.openDrawer(Gravity.LEFT);
    }

    @Override
    public void onLetterTouch(String letter, int position) {
        mLetterView.setText(letter);
        mLetterView.bringToFront();
        mLetterView.setVisibility(View.VISIBLE);
        // getPositionForInitial gives -1 when no item starts with the letter, and the list then
        // stays where it is.
        int firstPosition = mIndexListAdapter.getPositionForInitial(letter);
        if (firstPosition > -1) {
            mPullToRefreshListView.getRefreshableView().setSelection(firstPosition);// 把ListView定位到首字母具有该字符的item
        }
    }

    @Override
    public void onActionUp() {
        // The letter overlay is shown only while the finger is on the letter bar.
        mLetterView.setVisibility(View.GONE);
    }

    /**
     * ListView的点击事件
     */
    private synchronized void onItemClick(int position) {
        // Clears mNoAddOrgView left set by a breadcrumb tap or refresh(), and disables the list
        // until mRunnable or the error path re-enables it.
        mNoAddOrgView = false;
        mPullToRefreshListView.getRefreshableView().setEnabled(false);
        Organization result = (Organization) mIndexListAdapter.getItem(position);
        CURRENTORGLIST.setCurrentOrg(result);
        mPullToRefreshListView.scrollHeaderAndRefresh();
    }

    public void refresh() {
        // Reloads the current organization's children without adding a breadcrumb, then empties
        // the breadcrumb column.
        mNoAddOrgView = true;
        mPullToRefreshListView.scrollHeaderAndRefresh();
        UnSerialVariable.ORGLINEARLAYOUT.removeAllViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks that later resumes must rebuild, and detaches the shared breadcrumb column so the
        // next setContentViewLayout can add it again. It also empties mSelectOrgList so its
        // entries are not added twice.
        mOnCreate = false;
        mLeftSelectedOrgView.removeAllViews();
        if (mSelectOrgList != null) {
            mSelectOrgList.clear();
        }
    }

    public DrawerLayout getContentLayout() {
        return mContentLayout;
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 根据拼音重新排序list集合
     */
    public void orderByInitial(List<Organization> list) {
        // Sorts the list in place by getInitial using an English Collator, so initials compare by
        // that locale's collation rules rather than raw character codes.
        Collections.sort(list, new Comparator<Organization>() {
            @Override
            public int compare(Organization s1, Organization s2) {
                String initial_1 = s1.getInitial();
                String initial_2 = s2.getInitial();
                return Collator.getInstance(Locale.ENGLISH).
                        compare(initial_1, initial_2);
            }
        });
    }
}
