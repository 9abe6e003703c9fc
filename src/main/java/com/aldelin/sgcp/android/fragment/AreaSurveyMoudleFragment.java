/*
 * Shows area statistics for the current organization and keeps the app-wide organization selection
 * pinned to what it was when the fragment attached. onAttach snapshots
 * CommonVariable.CURRENTORGLIST into attachOrg. onResume restores that snapshot if the global
 * selection changed, and it hooks a drawer listener that reloads on every drawer close. Each
 * LoadDataTask runs two HTTP requests in the background, parses the first into a
 * StatisticsBaseInfoAddCountVo, and posts success or failure to ViewHandler, which fills the seven
 * TextViews or shows a toast.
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

public class AreaSurveyMoudleFragment extends Fragment {
    private View mContentView;
    private TextView statisticsType;
    private TextView houseCount;
    private TextView peopleCount;
    private TextView householdStaffCount;
    private TextView floatingPopulationCount;
    private TextView rentalHouseCount;
    private TextView rentalPeopleCount;
    /**
     * Created in onCreateView on the main thread, so handleMessage runs there and may touch views.
     */
    private Handler handler;
    private static final int LOADINFO_MESSAGE_SUC = 0;
    private static final int LOADINFO_MESSAGE_FAILE = 1;
    private LoadDataTask mLoadDataTask;
    private OrganizationList attachOrg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.area_survey_moudle_layout, null);
        handler=new ViewHandler();
        initView();
        mLoadDataTask = new LoadDataTask(getActivity());
        mLoadDataTask.execute((Void) null);
        return mContentView;
    }

    /**
     * 组织机构变化时恢复并刷新，并在侧边栏关闭时重新加载数据
     */
    @Override
    public void onResume() {
        super.onResume();
        // TextUtils.equals treats two null ids as equal. If the ids differ, the global is set back
        // to the snapshot and the host, cast to GridActivity, is asked to refresh.
        if (!TextUtils.equals(attachOrg.getCurrentOrg().getId(), CommonVariable.CURRENTORGLIST.getCurrentOrg().getId())) {
            CommonVariable.CURRENTORGLIST = attachOrg;
            ((GridActivity) getActivity()).refresh();
        }

        ((GridActivity) getActivity()).setDrawerListener(new ActionBarDrawerToggle(getActivity(),
                ((GridActivity) getActivity()).getContentLayout(), null, R.string.pass, R.string.cancel) {
            // A new toggle is installed on each resume. Every drawer close starts a fresh
            // LoadDataTask with its own progress dialog and replaces the reference in
            // mLoadDataTask.
            @Override
            public void onDrawerClosed(View drawerView) {
                mLoadDataTask = new LoadDataTask(getActivity());
                mLoadDataTask.execute((Void) null);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }
        });
    }

    /*
     * 代理当前 Activity所在的 CURRENTORGALIST另外一个对象
     */
    @Override
    public void onAttach(Activity activity) {
        // Builds a new OrganizationList from the global's current org and child list before
        // super.onAttach, so the snapshot reflects the selection at attach time.
        attachOrg = new OrganizationList();
        attachOrg.setChildOrgList(CommonVariable.CURRENTORGLIST.getChildOrgList());
        attachOrg.setCurrentOrg(CommonVariable.CURRENTORGLIST.getCurrentOrg());
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // Dismissing the dialog fires the dismiss listener set in LoadDataTask, which calls
        // cancel(true) and interrupts the background work. The null check skips this when no load
        // is pending.
        if (mLoadDataTask != null) {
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
     * Called from ViewHandler on the main thread; each count is turned into its string form by
     * concatenation before setText.
     */
    private void loadData(StatisticsBaseInfoAddCountVo statisticsBaseInfoAddCountVo) {
        statisticsType.setText(statisticsBaseInfoAddCountVo.getStatisticsType());
        houseCount.setText(statisticsBaseInfoAddCountVo.getHouseCount()+"");
        peopleCount.setText(statisticsBaseInfoAddCountVo.getPeopleCount()+"");
        householdStaffCount.setText(statisticsBaseInfoAddCountVo.getHouseholdStaffCount()+"");
        floatingPopulationCount.setText(statisticsBaseInfoAddCountVo.getFloatingPopulationCount()+"");
        rentalHouseCount.setText(statisticsBaseInfoAddCountVo.getRentalHouseCount()+"");
        rentalPeopleCount.setText(statisticsBaseInfoAddCountVo.getRentalPeopleCount()+"");
    }
    /**
     * Receives the messages sent from LoadDataTask.onPostExecute. On success it fills the views
     * from msg.obj; on failure it shows a toast, but only if the fragment still has an activity.
     */
    class ViewHandler extends  Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case LOADINFO_MESSAGE_SUC:
                    StatisticsBaseInfoAddCountVo statisticsBaseInfoAddCountVo = (StatisticsBaseInfoAddCountVo) msg.obj;
                    loadData(statisticsBaseInfoAddCountVo);
                    break;
                case LOADINFO_MESSAGE_FAILE:
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(),"请求服务器加载数据失败!",Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Each instance performs one load. Its constructor creates the progress dialog and wires
     * dismissal to cancel(true), so closing the dialog or detaching the fragment aborts the load.
     */
    public class LoadDataTask extends AsyncTask<Void, Void, Boolean> {

        private String result;
        private Dialog mDialog;
        private StatisticsBaseInfoAddCountVo statisticsBaseInfoAddCountVo;

        public LoadDataTask(Context context) {
            mDialog = Utils.showProgressDialog(context);
            mDialog.setOnDismissListener(new Dialog.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    LoadDataTask.this.cancel(true);
                }
            });

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            List<BasicNameValuePair> paramlist = new ArrayList<BasicNameValuePair>();
            // The statistics request carries the id of the global current organization as read at
            // run time, not the id held in attachOrg.
            paramlist.add(new BasicNameValuePair("orgId",CommonVariable.CURRENTORGLIST.getCurrentOrg().getId()));
            HttpSender sender = new HttpSender(getActivity(), HttpFactory
                    .getInstance().getHttpClient(),getString(R.string.action_area_survey_moudle_list), paramlist, null,false,false,null,
                    new int[]{0});
            result = sender.access();
            // Saved now because the second access() on the same sender replaces the error state.
            boolean firstErrorCaught = sender.isErrorCaught();
            try {
                // A JsonSyntaxException is caught and ignored, leaving the field null, which makes
                // the task report failure.
                statisticsBaseInfoAddCountVo = new Gson()
                        .fromJson(result,
                                new TypeToken<StatisticsBaseInfoAddCountVo>() {
                                }.getType());
            } catch (JsonSyntaxException e) {
            }
            if(!paramlist.isEmpty()){
                paramlist.clear();
            }
            String orgInternalCode = CommonVariable.CURRENTORGLIST.getCurrentOrg()
                    .getId();
            paramlist
                    .add(new BasicNameValuePair("organization.id",
                            orgInternalCode));
            // The same sender is pointed at a second action with new parameters. The response body
            // of this access() is not kept; only its error state counts.
            sender.updateParams(getString(R.string.action_get_xiaqu_list),
                    paramlist,false,false,null,0);
            sender.access();
            // The returned value reflects the first request's error state and parse result, and
            // the error state after the last access() call.
            if (firstErrorCaught || statisticsBaseInfoAddCountVo == null) {
                return false;
            }
            // For example, if the first request succeeds and parses but the second one errors,
            // this returns false and the failure toast shows even though statistics were received.
            return !sender.isErrorCaught();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // Clearing the field marks that no load is pending, so onDetach will not touch this
            // dialog.
            mLoadDataTask = null;
            mDialog.dismiss();
            if (success == true) {
                AreaSurveyMoudleFragment.this.handler.obtainMessage(LOADINFO_MESSAGE_SUC,statisticsBaseInfoAddCountVo).sendToTarget();
            } else {
                AreaSurveyMoudleFragment.this.handler.obtainMessage(LOADINFO_MESSAGE_FAILE).sendToTarget();
            }
        }
        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute after cancellation, so it does the same cleanup; no
            // message is sent and the views keep their old values.
            super.onCancelled();
            mLoadDataTask = null;
            mDialog.dismiss();
        }
    }
}
