/*
 * Shows mood logs in a pull-to-refresh list that can show one of three lists: the user's own logs,
 * the user's comments, or subordinates' logs. A list is chosen from a spinner in a custom action
 * bar view or through the navigation callback. Each switch gives the adapter a new action URL and
 * request parameters through getActionUrl, reloads the list, and shows the add button only for the
 * user's own logs. Opening, editing or adding a log replaces the content frame with
 * MoodLogEditFragment on the back stack. onResume switches back to the list named by
 * onActivityResult and restores the organization captured in onAttach. getActionUrl clears the
 * adapter parameters, so it must run before any search parameters are added.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.adapter.MoodLogAdapter;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.bean.OrganizationList;
import com.aldelin.sgcp.bean.moodlog.PeopleLog;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.widget.DatePickerWidget;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.dialog.BaseDialog;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshBase;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

/**
 * 心情日志fragment
 * 
 * 
 */
public class MoodLogFragment extends Fragment implements ActionBar.OnNavigationListener,
        MoodLogAdapter.MoodLogOnClickListener {
    private View mContentView = null;
    private PullToRefreshListView mRefreshView = null;
    private GridActivity mBaseContext;
    private MoodLogAdapter mMoodLogAdapter;
    private Spinner spinner;
    private View mMenu;// 操作栏的添加日志按钮
    /**
     * The three tags only need to be distinct. getActionUrl and setAddMenuVisibility compare mTag
     * against them, and the adapter receives the current one through setmTag.
     */
    private static final int TAG_MYLOG = 0x53;
    private static final int TAG_MYCOMMENT = 0x929;
    private static final int TAG_SUBLOG = 0x4d2;
    private int mTag = TAG_MYLOG;// 当前列表：我的日志、我的评论或我下级的日志
    /**
     * Holds the most recently opened edit fragment; it is replaced on each open.
     */
    private MoodLogEditFragment mEditFragment;
    /**
     * A snapshot of the global organization taken at attach time; onResume puts it back when the
     * global current organization has changed in the meantime.
     */
    private OrganizationList attachOrg;
    // 当前列表的标识，传给编辑页面
    private String select_action = "myLoglist";
    /**
     * While true, onNavigationItemSelected skips the reload for position 0. Choosing list 1 or 2
     * sets it to false, and opening the edit screen sets it back to true.
     */
    private boolean isFirstTime = true;// 显示日志列表判断

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a GridActivity, because the action bar, drawer layout and refresh calls
        // all go through it; any other host fails this cast.
        mBaseContext = (GridActivity) activity;
        // A separate holder object is filled from the global's current organization and child
        // list. Reassigning CommonVariable.CURRENTORGLIST later therefore does not change what
        // attachOrg refers to.
        attachOrg = new OrganizationList();
        attachOrg.setChildOrgList(CommonVariable.CURRENTORGLIST.getChildOrgList());
        attachOrg.setCurrentOrg(CommonVariable.CURRENTORGLIST.getCurrentOrg());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Replaces the action bar's title and home icon with the inflated layout, stretched to fill
     * the bar. It returns that view, or null when the activity has no support action bar.
     */
    private View setActionBarLayout(int layoutId) {
        ActionBar actionBar = mBaseContext.getSupportActionBar();

        if (null != actionBar) {// 获得ActionBar后进行其他设置

            actionBar.setTitle("");
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            LayoutInflater inflator = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View v = inflator.inflate(layoutId, null);

            actionBar.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT));
            return v;
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mContentView = inflater.inflate(R.layout.fragment_moodlog, container, false);
        mRefreshView = (PullToRefreshListView)mContentView.findViewById(R.id.moodlog_list);
        // A pull reloads the adapter from its first page and then ends the refresh indicator at
        // once, without waiting for the reload to finish.
        mRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh(boolean headerOrFooter) {
                mMoodLogAdapter.resetAdapterAndRefresh();
                mRefreshView.onRefreshComplete();
            }
        });
        mMoodLogAdapter = new MoodLogAdapter(
                (PullToRefreshListView.InternalListView) mRefreshView.getRefreshableView());
        mMoodLogAdapter.setMoodLogOnClickListener(this);
        mMoodLogAdapter.setmTag(mTag);
        mMoodLogAdapter.setAction(getActionUrl(mTag));
        mRefreshView.getRefreshableView().setAdapter(mMoodLogAdapter);
        // The action bar is built only after the adapter is set, because the spinner's selection
        // listener reloads through mMoodLogAdapter and mRefreshView.
        getactionBarView();
        return mContentView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void getactionBarView() {
        // The spinner entries come from the moodlog_title array; positions 0, 1 and 2 map to the
        // own-log, comment and subordinate-log lists in onItemSelected.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1,
                android.R.id.text1,
                getActivity().getResources().getStringArray(R.array.moodlog_title));
        View view = setActionBarLayout(R.layout.activity_moodlog_actionbar);
        view.findViewById(R.id.moodlog_title).setVisibility(View.GONE);
        mMenu = view.findViewById(R.id.moodlog_addId);
        view.findViewById(R.id.moodlog_addId).setVisibility(View.VISIBLE);
        ImageView imageView = (ImageView) view.findViewById(R.id.moodlog_icon);
        imageView.setImageResource(R.drawable.org_normal);
        imageView.setOnClickListener(new ViewMenuClickListener());
        view.findViewById(R.id.moodlog_addId).setOnClickListener(new ViewMenuClickListener());
        view.findViewById(R.id.moodlog_searchId).setOnClickListener(new ViewMenuClickListener());
        spinner = (android.widget.Spinner) view.findViewById(R.id.moodlog_spinner);
        spinner.setVisibility(View.VISIBLE);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Uses the same position-to-list mapping as onNavigationItemSelected, but without
                // the isFirstTime check for position 0. A position outside 0 to 2 keeps the
                // previous list and still reloads it.
                switch (position) {
                    case 0:
                        select_action = "myLoglist";
                        mTag = TAG_MYLOG;
                        break;
                    case 1:
                        select_action = "myCommentlist";
                        mTag = TAG_MYCOMMENT;
                        isFirstTime = false;
                        break;
                    case 2:
                        select_action = "mySubLoglist";
                        mTag = TAG_SUBLOG;
                        isFirstTime = false;
                        break;
                    default:
                        break;
                }
                mMoodLogAdapter.setAction(getActionUrl(mTag));
                mMoodLogAdapter.setmTag(mTag);
                mRefreshView.scrollHeaderAndRefresh();
                // 控制添加日志按钮的显示
                setAddMenuVisibility(mTag);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // 控制在fragment切换时正常切换列表
        if (getSelectAction() != null) {
            if (getSelectAction().equals("myLoglist")) {
                spinner.setSelection(0);
                mTag = TAG_MYLOG;
                mMoodLogAdapter.setAction(getActionUrl(TAG_MYLOG));
                mMoodLogAdapter.setmTag(mTag);
                mRefreshView.scrollHeaderAndRefresh();
                setAddMenuVisibility(mTag);
            } else if (getSelectAction().equals("myCommentlist")) {
                spinner.setSelection(1);
                mTag = TAG_MYCOMMENT;
                mMoodLogAdapter.setAction(getActionUrl(TAG_MYCOMMENT));
                mMoodLogAdapter.setmTag(mTag);
                mRefreshView.scrollHeaderAndRefresh();
                setAddMenuVisibility(mTag);
            } else if (getSelectAction().equals("mySubLoglist")) {
                spinner.setSelection(2);
                mTag = TAG_SUBLOG;
                mMoodLogAdapter.setAction(getActionUrl(TAG_SUBLOG));
                mMoodLogAdapter.setmTag(mTag);
                mRefreshView.scrollHeaderAndRefresh();
                setAddMenuVisibility(mTag);
            }
        } else {
            mMoodLogAdapter.setAction(getActionUrl(mTag));
            mMoodLogAdapter.setmTag(mTag);
            mRefreshView.scrollHeaderAndRefresh();
            setAddMenuVisibility(mTag);
        }
        // TextUtils.equals treats two null ids as equal. When the ids differ, the snapshot from
        // onAttach becomes the global organization again and the activity refreshes.
        if (!TextUtils.equals(attachOrg.getCurrentOrg().getId(),
                CommonVariable.CURRENTORGLIST.getCurrentOrg().getId())) {
            CommonVariable.CURRENTORGLIST = attachOrg;
            ((GridActivity) getActivity()).refresh();
        }
        ((GridActivity) getActivity()).setDrawerListener(new ActionBarDrawerToggle(
                getActivity(), ((GridActivity) getActivity()).getContentLayout(), null,
                R.string.pass, R.string.cancel)
        {
            @Override
            public void onDrawerClosed(View drawerView) {
                mMoodLogAdapter.setAction(getActionUrl(mTag));
                mRefreshView.scrollHeaderAndRefresh();
            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }
        });
    }

    /**
     * The action is the full view URL including the log id. actionTitle goes both to the edit
     * screen as its title and to HttpSender. selectedAction is null for view-only and the update
     * action for editing.
     */
    private void postViewRequest(String action, final int actionTitle,
            final String selectedAction) {
        HttpSender request = new HttpSender(getActivity(), HttpFactory.getInstance()
                .getHttpClient(), action, null, null, false, false, new HttpCallback() {
            @Override
            public void onReceive(String result, int... tip) {
                // Dates in the response are parsed with the yyyy-MM-dd pattern. If the JSON is
                // malformed, a tip is shown, the raw text is logged, and moodLog stays null but is
                // still passed on to goToNextPage.
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
                PeopleLog moodLog = null;
                try {
                    moodLog = gson.fromJson(result, new TypeToken<PeopleLog>() {
                    }.getType());
                } catch (JsonSyntaxException e) {
                    Utils.showTip(R.string.error_response_data_invalid, false);
                    Debug.Log(result);
                }
                goToNextPage(moodLog, selectedAction, actionTitle);
            }

            @Override
            public void onFail(String result, int... tip) {
                // On failure only a tip is shown and the edit screen is not opened.
                Utils.showTip(R.string.error_msg_invalid, false);
            }
        }, actionTitle);
        HttpFactory.getDialogInstance(getActivity()).execRequestShowProgress(request);
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // While isFirstTime is true, position 0 records the own-log list but returns before
        // reloading it. Positions 1 and 2 always reload. The method returns false on every path.
        switch (itemPosition) {
            case 0:
                select_action = "myLoglist";
                mTag = TAG_MYLOG;
                if (isFirstTime) {
                    return false;
                }
                break;
            case 1:
                select_action = "myCommentlist";
                mTag = TAG_MYCOMMENT;
                isFirstTime = false;
                break;
            case 2:
                select_action = "mySubLoglist";
                mTag = TAG_SUBLOG;
                isFirstTime = false;
                break;
            default:
                break;

        }
        mMoodLogAdapter.setAction(getActionUrl(mTag));
        mMoodLogAdapter.setmTag(mTag);
        mRefreshView.scrollHeaderAndRefresh();
        // 控制添加可显示的菜单项
        setAddMenuVisibility(mTag);
        return false;
    }

    @Override
    public void dataDeleted() {
        // After a delete the list scrolls to the header and reloads with its current action and
        // parameters.
        mRefreshView.scrollHeaderAndRefresh();
    }

    @Override
    public void dataEdit(String id) {
        // Opening an edit first fetches the log through the view action. The update action is
        // handed to the edit screen as the action it will submit to.
        String action = getString(R.string.action_moodlog_update);
        postViewRequest(getString(R.string.action_moodlog_view) + "?peopleLog.id=" + id,
                R.string.moodlog_edit, action);
    }

    private void goToNextPage(PeopleLog moodLog, String selectedAction, int title) {
        // Resets the flag so that the next position-0 navigation callback, on return to this
        // screen, does not trigger an extra reload.
        isFirstTime = true;// 重置参数
        mEditFragment = new MoodLogEditFragment(selectedAction, moodLog, title);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        // Passes the current list name to the edit screen under "select_action", the same key
        // onActivityResult reads back.
        bundle.putString("select_action", select_action);
        mEditFragment.setArguments(bundle);
        // Registering this fragment as the target, with request code 0, lets the edit screen reach
        // back to it; onActivityResult is what reads the returned list name.
        mEditFragment.setTargetFragment(this, 0);
        transaction.replace(R.id.content_frame, mEditFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    // 根据mTag的值切换返回不同的Action
    private String getActionUrl(int mtag) {
        // Parameters are cleared on every call, so earlier search fields or an earlier orgId never
        // carry over. For the subordinate list the result is exactly two parameters: orgId, taken
        // from the current global organization, and isPeer set to "true". Any other tag gets no
        // parameters and a null URL.
        mMoodLogAdapter.mParams.clear();
        switch (mtag) {
            case TAG_MYLOG:
                return getString(R.string.action_moodlog_list);
            case TAG_MYCOMMENT:
                return getString(R.string.action_commentlog_list);
            case TAG_SUBLOG:
                mMoodLogAdapter.mParams.put("orgId", "" +
                        CommonVariable.CURRENTORGLIST.getCurrentOrg().getId());
                mMoodLogAdapter.mParams.put("searchPeopleLogVo.isPeer", "true");
                return getString(R.string.action_sublog_list);
            default:
                return null;
        }
    }

    // 设置增加菜单的显示
    private void setAddMenuVisibility(int mTag) {
        // Does nothing until mMenu is set. The add-log button shows only for my own logs.
        if (mMenu == null) {return;}
        if (mTag == TAG_MYLOG) {
            mMenu.setVisibility(View.VISIBLE);
        } else {
            mMenu.setVisibility(View.GONE);
        }
    }

    /**
     * One listener class serves the add button, the drawer icon and the search button, telling
     * them apart by view id.
     */
    private class ViewMenuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A transaction is started on every click, but only the add branch commits it.
            FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                    .beginTransaction();
            switch (v.getId()) {
                case R.id.moodlog_addId:
                    // 添加心情日志
                    String action = getString(R.string.action_moodlog_add);
                    isFirstTime = true;
                    // A new log is opened with no PeopleLog, the add action and the add title, and
                    // no arguments, so the edit screen gets no "select_action".
                    mEditFragment = new MoodLogEditFragment(action, null, R.string.moodlog_add);
                    transaction.replace(R.id.content_frame, mEditFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                    break;
                case R.id.moodlog_icon:
                    // Toggles the left drawer; the drawer listener set in onResume reloads the
                    // list when it closes.
                    if (((GridActivity) getActivity()).mContentLayout.isDrawerOpen(Gravity.LEFT)) {
                        ((GridActivity) getActivity()).mContentLayout.closeDrawer(Gravity.LEFT);
                    } else {
                        ((GridActivity) getActivity()).mContentLayout.openDrawer(Gravity.LEFT);
                    }
                    break;
                case R.id.moodlog_searchId:
                    // Builds a search dialog with title, publish-date, address and belonger
                    // fields. On OK the field values become search parameters on top of the
                    // current list's parameters.
                    View dialogView = LayoutInflater.from(getActivity()).inflate(
                            R.layout.dialog_layout_moodlog_search, null);
                    final DatePickerWidget datePicker = new DatePickerWidget(getActivity()) {
                        @Override
                        public void onDatePicked(String date, View context) {
                            ((EditText) context).setText(date);
                        }

                        @Override
                        public void onCanceled(View context) {
                            ((EditText) context).setText("");
                        }
                    };
                    final InputView dialogTitle = (InputView) dialogView
                            .findViewById(R.id.dialog_moodlog_title);
                    final InputView dialogPublishDate = (InputView) dialogView
                            .findViewById(R.id.dialog_moodlog_publishDate);
                    final InputView dialogAddress = (InputView) dialogView
                            .findViewById(R.id.dialog_moodlog_address);
                    final InputView dialogBelonger = (InputView) dialogView
                            .findViewById(R.id.dialog_moodlog_belonger);
                    final BaseDialog.Builder dialog = new BaseDialog.Builder(getActivity())
                            .addCloseIcon().setDialogContentView(dialogView).setTitle(R.string.search);
                    Button oKButton = (Button) dialogView.findViewById(R.id.ok);
                    Button cancelButton = (Button) dialogView.findViewById(R.id.cancel);
                    oKButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View click) {
                            // getActionUrl is called first because it clears mParams. The search
                            // fields are then added after the list's own parameters, such as orgId
                            // and isPeer for the subordinate list, so the search keeps them.
                            String action = getActionUrl(mTag);
                            mMoodLogAdapter.mParams.put("searchPeopleLogVo.title",
                                    dialogTitle.getText());
                            mMoodLogAdapter.mParams.put("searchPeopleLogVo.endDate",
                                    dialogPublishDate.getText());
                            mMoodLogAdapter.mParams.put("searchPeopleLogVo.address",
                                    dialogAddress.getText());
                            mMoodLogAdapter.mParams.put("searchPeopleLogVo.belonger",
                                    dialogBelonger.getText());
                            mMoodLogAdapter.setAction(action);
                            mMoodLogAdapter.setmTag(mTag);
                            mMoodLogAdapter.resetAdapterAndRefresh();
                            dialog.dismiss();
                        }
                    });
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    // Tapping the publish-date field opens the picker. A picked date is written
                    // into the field and cancelling empties it, and that text becomes
                    // searchPeopleLogVo.endDate.
                    dialogView.findViewById(R.id.dialog_moodlog_publishDate).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    datePicker.setPickerCaller(v).showDatePicker();
                                }
                            });
                default:
                    break;
            }
        }
    }

    /*--------------------------MoodLogOnclickListener-----Start------------------------*/
    @Override
    public void dataView(String id) {
        // Viewing passes a null selectedAction and the view title to the same fetch-then-open path
        // that editing uses.
        postViewRequest(getString(R.string.action_moodlog_view) + "?peopleLog.id=" + id,
                R.string.moodlog_view, null);
    }

    /*--------------------------MoodLogOnclickListener-----End------------------------*/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK counts. The list name in the "select_action" extra is stored, and
        // onResume switches to that list.
        if (resultCode != Activity.RESULT_OK) { return; }
        selectAction = data.getStringExtra("select_action");
        setSelectAction(selectAction);
    }

    private String selectAction;

    public String getSelectAction() {
        return selectAction;
    }

    public void setSelectAction(String selectFragment) {
        this.selectAction = selectFragment;
    }
}
