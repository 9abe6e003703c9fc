/*
 * Shows either a dispute list or a chart of dispute counts by month. Non-leaders, the "exam"
 * issueType and any passed operateType get IssueFragment. Other users start GetDataTask, which
 * fetches the trend for the current organisation, fills trendMonth and trendNum and posts message
 * 1. The handler then shows DisputeStaticFragment with those arrays. onDestroy cancels a running
 * task and drops pending messages.
 */
package com.aldelin.sgcp.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.IssueFragment;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.android.newfragment.DisputeStaticFragment;
import com.aldelin.sgcp.bean.issue.DisputeStatistic;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;

import java.util.ArrayList;
import java.util.List;

/**
 * 纠纷统计页面
 *
 */
public class IssueActivity extends GridActivity {
    // 显示类
    private DisputeStaticFragment mFragment;
    /**
     * The list fragment, used when the chart path is not taken.
     */
    private IssueFragment mIssueFragment;
    // 纠纷趋势
    private String trendMonth[];
    // 纠纷趋势数据
    private int trendNum[];
    // 数据处
    private String pieName[];
    private String pieData[];

    /**
     * Read on the main thread before the task starts, then used as the request's orgId.
     */
    private String currentOrgId;

    private GetDataTask mGetDataTask;

    //组织进入 还是当前进入这个界面的操作类型
    private String issueType = "";
    /**
     * Empty defaults mean none was passed; operateType stays non-null because it is only replaced
     * by a non-null extra.
     */
    private String mDateStr = "";
    private String throughType = "";
    private String operateType = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent mIntent = getIntent();
        if (mIntent != null) {
            // The date and through type are read only when operateType is present and may still be
            // null.
            if (mIntent.getStringExtra("operateType") != null) {
                operateType = mIntent.getStringExtra("operateType");
                mDateStr = mIntent.getStringExtra("choiceDate");
                throughType = mIntent.getStringExtra("throughType");
            }
            if (mIntent.getStringExtra("issueType") != null) {
                issueType = mIntent.getStringExtra("issueType");
            }
        }

        Bundle bundle = new Bundle();
        bundle.putString("issueType", issueType);
        if (!CommonVariable.currentUser.isLeader() || issueType.equals("exam") || (operateType != null && !operateType.equals(""))) {
            // Only "issue_through" forwards the date and through type; any other operateType still
            // takes the list path with just issueType.
            if (!operateType.equals("") && operateType.equals("issue_through")) {
                bundle.putString("choiceDate", mDateStr);
                bundle.putString("throughType", throughType);
                bundle.putString("operateType", "issue_through");
            }
            mIssueFragment = new IssueFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, mIssueFragment);
            // Arguments are set before commit, so the fragment has them when it is attached.
            mIssueFragment.setArguments(bundle);
            fragmentTransaction.commit();
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // Leaders without an operateType get the chart; the current organisation is captured
            // here for the background request.
            currentOrgId = CommonVariable.CURRENTORGLIST.getCurrentOrg().getId();
            mGetDataTask = new GetDataTask(this);
            mGetDataTask.execute((Void) null);
        }
    }

    /**
     * Runs on the main thread; message 1 replaces the content with the chart built from the arrays
     * GetDataTask filled.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // 设置条形图
            if (msg.what == 1) {
                mFragment = new DisputeStaticFragment();
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                Bundle bundle = new Bundle();
                bundle.putSerializable("trendNum", trendNum);
                bundle.putSerializable("trendMonth", trendMonth);
                mFragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.content_frame, mFragment);
                // The load may end after the screen was left and its state saved; the chart is
                // shown anyway.
                fragmentTransaction.commitAllowingStateLoss();
                getSupportActionBar().setHomeButtonEnabled(true);
            }
            super.handleMessage(msg);
        }
    };

    // 获取趋势的数据
    public class GetDataTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Progress dialog shown when the task is built; dismissing it cancels the task, so backing
         * out of the dialog stops the load.
         */
        private Dialog mDialog;
        private String result;

        public GetDataTask(Context context) {
            mDialog = Utils.showProgressDialog(context);
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    cancel(true);
                }
            });
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            // Sends the organisation id and an empty dateStr.
            List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
            String orgId = currentOrgId;
            list.add(new BasicNameValuePair("orgId", orgId));
            list.add(new BasicNameValuePair("dateStr", ""));
            int[] codes = new int[1];
            codes[0] = 0;
            HttpSender mHttpSender = new HttpSender(IssueActivity.this, HttpFactory
                    .getInstance().getHttpClient(), getString(R.string.action_get_dispute_static_trend),
                    list, null, false, false, null, codes);

            // Blocking network call, allowed here because doInBackground runs off the main thread.
            result = mHttpSender.access();

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
            List<DisputeStatistic> statisticList = new ArrayList<DisputeStatistic>();

            // Arrays are sized from the reply, e.g. 3 months gives length 3. A reply that cannot be
            // parsed (none, an error text, a count that is not an integer) leaves them empty and
            // counts as a failure.
            try {
                statisticList = (List<DisputeStatistic>) gson.fromJson(
                        result, new TypeToken<List<DisputeStatistic>>() {
                        }.getType());
                int jsonLength = statisticList.size();
                trendNum = new int[jsonLength];
                trendMonth = new String[jsonLength];
                for (int i = 0; i < jsonLength; i++) {
                    trendMonth[i] = statisticList.get(i).getMonth();
                    // The count is turned into text and parsed, e.g. 5 gives "5" and then 5; a
                    // null count gives "null", which throws and lands in the catch.
                    trendNum[i] = Integer.parseInt("" + statisticList.get(i).getNum());
                }
            } catch (Exception e) {
                e.printStackTrace();
                trendNum = new int[0];
                trendMonth = new String[0];
                return false;
            }
            // A reply that parsed can still be a failure if HttpSender caught an error.
            return !mHttpSender.isErrorCaught();
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            // Cleared so onDestroy does not cancel a finished task; the dismiss below fires the
            // listener's cancel, which has no effect once the task is done.
            mGetDataTask = null;
            mDialog.dismiss();
            // After a failure the tip is shown and the chart is built with the empty arrays.
            if (!success) {
                Toast.makeText(IssueActivity.this, "请求服务器加载数据失败!", Toast.LENGTH_SHORT).show();
            }
            // A short thread only posts message 1; the handler then builds the fragment on the
            // main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message message = new Message();

                    message.what = 1;
                    handler.sendMessage(message);
                }
            }

            ).start();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A cancelled load only closes the dialog; no chart is shown.
            mGetDataTask = null;
            mDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels a load still running and closes its dialog before the screen goes away.
        if (mGetDataTask != null) {
            mGetDataTask.cancel(true);
            mGetDataTask.mDialog.dismiss();
            mGetDataTask = null;
        }
        // Drops a pending message 1 so no chart transaction runs after destroy.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Pops a fragment back-stack entry if one exists, otherwise closes the screen.
     */
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            this.finish();
        }
    }
}
