/*
 * Shows statistics of collected basic information for the organization selected in the side
 * drawer. An AsyncTask sends two requests in the background: the first returns the statistics JSON
 * parsed into StatisticsBaseInfoAddCountVo, the second only has to succeed. The task's result
 * reaches a Handler as a message, and the handler fills the text views or shows a failure toast.
 * The fragment keeps its own copy of the global CommonVariable.CURRENTORGLIST taken at attach
 * time; on resume it restores that copy if the global has changed and re-registers a drawer
 * listener that reloads data each time the drawer closes. The progress dialog and the task are
 * tied together: dismissing the dialog cancels the task.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.fragment.app.Fragment;

import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.bean.OrganizationList;
import com.aldelin.sgcp.bean.StatisticsBaseInfoAddCountVo;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础信息采集
 */
public class LdAreaSurveyMoudleFragment extends Fragment {

    /**
     * Message codes the task sends to ViewHandler.
     */
    private static final int LOADINFO_MESSAGE_SUC = 0;
    private static final int LOADINFO_MESSAGE_FAILE = 1;

    private View mContentView;
    /**
     * The running task, or null once it has finished or been cancelled; onDetach uses it to
     * dismiss the dialog.
     */
    private LoadDataTask mLoadDataTask;
    /**
     * Created in onCreateView on the main thread, so its messages are handled on the main thread
     * where the views may be changed.
     */
    private Handler handler;

    /**
     * Organization selection captured in onAttach, used to tell whether another screen changed the
     * global selection while this one was in the background.
     */
    private OrganizationList attachOrg;

    private TextView statisticsType; //统计类型
    private TextView houseCount; //已采集的户数
    private TextView peopleCount; //已采集人数
    private TextView householdStaffCount; //户籍人员总数
    private TextView floatingPopulationCount; //流动人口数量
    private TextView rentalHouseCount; //出租房
    private TextView rentalPeopleCount; //承租人


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.ld_area_survey_moudle_layout, null);
        // The handler must exist before the task starts, because onPostExecute posts to it.
        handler = new ViewHandler();
        initView();
        mLoadDataTask = new LoadDataTask(getActivity());
        mLoadDataTask.execute();
        return mContentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        //如果侧滑以后没有改变CURRENTORGLIST，那么只会执行里面的事件监听，不会再去加载数据了
        if (!TextUtils.equals(attachOrg.getCurrentOrg().getId(), CommonVariable.CURRENTORGLIST.getCurrentOrg().getId())) {
            // Puts this fragment's own selection back into the global before asking the activity
            // to refresh.
            CommonVariable.CURRENTORGLIST = attachOrg;
            ((GridActivity) getActivity()).refresh();
        }

        //这里必须重新设置事件监听！
        ((GridActivity) getActivity()).setDrawerListener(new ActionBarDrawerToggle(
                getActivity(),
                ((GridActivity) getActivity()).getContentLayout(),
                null,
                R.string.pass,
                R.string.cancel
        ) {
            // Each drawer close starts a new task, which opens its own progress dialog and reads
            // the organization currently in the global.
            @Override
            public void onDrawerClosed(View view) {
                //抽屉关闭时
                mLoadDataTask = new LoadDataTask(getActivity());
                mLoadDataTask.execute();
            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        //在第一次打开Fragment的时候拷贝一份OrganizationList
        attachOrg = new OrganizationList();
        // The new object holds the same child list and current-org references as the global at
        // this moment, so a later assignment of a different OrganizationList to the global does
        // not change it.
        attachOrg.setChildOrgList(CommonVariable.CURRENTORGLIST.getChildOrgList());
        attachOrg.setCurrentOrg(CommonVariable.CURRENTORGLIST.getCurrentOrg());
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        if (mLoadDataTask != null) {
            // Dismissing the dialog runs its dismiss listener, which cancels the task; the null
            // check matters because the field is cleared when the task finishes.
            mLoadDataTask.mDialog.dismiss();
        }
        super.onDetach();
    }

    private void initView() {
        statisticsType = (TextView) mContentView.findViewById(R.id.statisticsTypeId);
        houseCount = (TextView) mContentView.findViewById(R.id.houseCountId);
        peopleCount = (TextView) mContentView.findViewById(R.id.peopleCountId);
        householdStaffCount = (TextView) mContentView.findViewById(R.id.householdStaffCountId);
        floatingPopulationCount = (TextView) mContentView.findViewById(R.id.floatingPopulationCountId);
        rentalHouseCount = (TextView) mContentView.findViewById(R.id.rentalHouseCountId);
        rentalPeopleCount = (TextView) mContentView.findViewById(R.id.rentalPeopleCountId);
    }


    /**
     * Writes each count into its view; numeric values are turned into strings by concatenating
     * with "".
     */
    private void loadData(StatisticsBaseInfoAddCountVo statisticsBaseInfoAddCountVo) {
        StatisticsBaseInfoAddCountVo statists = statisticsBaseInfoAddCountVo;
        statisticsType.setText(statists.getStatisticsType());
        houseCount.setText(statists.getHouseCount() + "");
        peopleCount.setText(statists.getPeopleCount() + "");
        householdStaffCount.setText(statists.getHouseholdStaffCount() + "");
        floatingPopulationCount.setText(statists.getFloatingPopulationCount() + "");
        rentalHouseCount.setText(statists.getRentalHouseCount() + "");
        rentalPeopleCount.setText(statists.getRentalPeopleCount() + "");
    }

    class ViewHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Unknown message codes are ignored; only success and failure are handled.
            super.handleMessage(msg);
            switch (msg.what) {
                case LOADINFO_MESSAGE_SUC:
                    StatisticsBaseInfoAddCountVo statisticsBaseInfoAddCountVo = (StatisticsBaseInfoAddCountVo) msg.obj;
                    loadData(statisticsBaseInfoAddCountVo);
                    break;
                case LOADINFO_MESSAGE_FAILE:
                    Toast.makeText(getActivity(), "请求服务器加载数据失败!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public class LoadDataTask extends AsyncTask<Void, Void, Boolean> {
        private String result;
        private Dialog mDialog;
        private StatisticsBaseInfoAddCountVo statisticsBaseInfoAddCountVo;

        public LoadDataTask(Context context) {
            // The dialog is shown when the task is built, before execute, so it covers the whole
            // time the task runs.
            mDialog = Utils.showProgressDialog(context);
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Cancelling from the dismiss listener lets the user stop loading by closing
                    // the dialog; onCancelled then clears the task field.
                    cancel(true);
                }
            });
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
            // The organization id is read from the global at the moment the background work runs,
            // not when the task was created.
            postParams.add(new BasicNameValuePair("orgId", CommonVariable.CURRENTORGLIST.getCurrentOrg().getId()));
            HttpSender sender = new HttpSender(getActivity(), HttpFactory.getInstance().getHttpClient(),
                    getString(R.string.action_area_survey_moudle_list), postParams, null, false, false, null, 0);
            result = sender.access();

            try {
                // A response that is not valid JSON is caught here and leaves the statistics null,
                // which makes the task report failure below.
                statisticsBaseInfoAddCountVo = (new Gson()).fromJson(result,
                        new TypeToken<StatisticsBaseInfoAddCountVo>() {
                        }.getType());
            } catch (JsonSyntaxException e) {

            }

            //获取所有的小区信息
            if (!postParams.isEmpty()) {
                // The list is emptied so the second request carries only the "organization.id"
                // parameter.
                postParams.clear();
            }
            postParams.add(new BasicNameValuePair("organization.id", CommonVariable.CURRENTORGLIST.getCurrentOrg().getId()));
            String url = getString(R.string.action_get_xiaqu_list);
            // The second request reuses the same sender. Its response is discarded; its error
            // flag decides the task result together with the parsed statistics.
            sender.updateParams(url, postParams, false, false, null, 0);
            sender.access();

            // The result is true only when the statistics were read and the second request raised no error.
            if (statisticsBaseInfoAddCountVo == null) {
                return false;
            }

            return !sender.isErrorCaught();
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            // Cleared first so onDetach no longer reaches this finished task; the dismiss that
            // follows still fires the dialog's listener.
            mLoadDataTask = null;
            mDialog.dismiss();
            if (success) {
                // The parsed statistics travel in msg.obj and are cast back in ViewHandler.
                handler.obtainMessage(LOADINFO_MESSAGE_SUC, statisticsBaseInfoAddCountVo).sendToTarget();
            } else {
                handler.obtainMessage(LOADINFO_MESSAGE_FAILE).sendToTarget();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A cancelled task posts no message, so the views keep their previous values.
            mLoadDataTask = null;
            mDialog.dismiss();
        }
    }
}
