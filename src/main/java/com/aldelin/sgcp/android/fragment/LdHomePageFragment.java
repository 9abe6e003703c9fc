package com.aldelin.sgcp.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;

import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.inpor.fastmeetingcloud.sdk.HstLoginManager;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.BasicDataMoudleStatisticsActivity;
import com.aldelin.sgcp.android.activity.EpidemicRelatedServicesActivity;
import com.aldelin.sgcp.android.activity.LdInfoAcquisitionActivity;
import com.aldelin.sgcp.android.activity.LdIssueActivity;
import com.aldelin.sgcp.android.adapter.LdOtherAppGridViewAdapter;
import com.aldelin.sgcp.android.newfragment.NewMoudleBaseFragment;
import com.aldelin.sgcp.android.service.LocationService;
import com.aldelin.sgcp.android.views.CustomeGridView;
import com.aldelin.sgcp.android.views.TextBanner;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.bean.MobilePictureInfo;
import com.aldelin.sgcp.bean.Moudle;
import com.aldelin.sgcp.bean.StatisticsBaseInfoAddCountVo;
import com.aldelin.sgcp.bean.issue.Issue;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;
import com.aldelin.sgcp.util.http.URLManager;
import com.aldelin.sgcp.widget.banner.CustomBanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 领导首页
 */

public class LdHomePageFragment extends NewMoudleBaseFragment implements View.OnClickListener {

    /**
     * Values of msg.what handled by ViewHandler. LOADINFO_MYDATA_SUC is sent from the worker
     * thread partway through doInBackground, so it reaches the handler before the success or
     * failure message that onPostExecute sends.
     */
    private static final int LOADINFO_MESSAGE_SUC = 0;//加载数据成功
    private static final int LOADINFO_MESSAGE_FAILE = 1;//加载数据失败
    private static final int LOADINFO_MYDATA_SUC = 2;//加载我的数据
    private View mContentView;
    private TextView toDoView;
    private TextView doneView;
    private TextView finishView;
    private TextView mTvMore;
    private CustomeGridView mGridView;
    /**
     * Holds the pending or running load. Both onPostExecute and onCancelled set it to null, and
     * onResume relies on that to build a fresh task.
     */
    private LoadDataTask mLoadDataTask;
    /**
     * Created with the no-argument Handler constructor on the main thread in onCreateView, so
     * messages sent from doInBackground are handled on the main thread.
     */
    private Handler handler;
    private LinearLayout toDoLayout;
    private LinearLayout doneLayout;
    private LinearLayout finishLayout;
    /**
     * Written on the worker thread by doInBackground and read by showStatisticsData once
     * LOADINFO_MYDATA_SUC is delivered. They stay null until a response containing "pending"
     * parses.
     */
    private String toDoData;
    private String doneData;
    private String finishData;
    private CustomBanner<String> mBanner;
    /**
     * Banner image URLs, replaced by doInBackground and read on the main thread by setBean. The
     * field is an ArrayList, so the cast in ViewHandler holds.
     */
    private final List<String> listUrl = new ArrayList<String>();
    private TextBanner mTextBanner;
    /**
     * Runs the ticker load off the main thread. Its result returns through mainHandler, which
     * onDestroy clears so a queued post is dropped.
     */
    private ExecutorService mExecutorService;
    private Handler mainHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainHandler = new Handler(Looper.getMainLooper());
        // One worker thread, so submitted ticker loads run one at a time in submission order.
        mExecutorService = Executors.newFixedThreadPool(1);    //单一线程连接池
    }

    public static Fragment newInstance() {
        return new LdHomePageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_ldhome_page, null);
        handler = new ViewHandler();

        // Guarded because onCreateView runs again whenever the view is recreated for the same
        // instance, and EventBus throws when one subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // initView must come first: initListener attaches listeners and the grid adapter to the
        // views it binds.
        initView();
        initListener();
        // The constructor already shows the progress dialog, but the task only starts in onResume.
        mLoadDataTask = new LoadDataTask(getActivity());
        loadIssueslistAndShowTextBanner();

        // Runs on every view creation. Starting a service that is already running only delivers
        // another start command to it.
        Intent intent = new Intent();
        intent.setClass(getActivity(), LocationService.class);
        getActivity().startService(intent);
        return mContentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // An AsyncTask can execute once. A PENDING task is the one built in onCreateView and is
        // started here. A RUNNING task is left alone. Once a task finishes, the field is null, so
        // a later resume builds and runs a new load.
        if (mLoadDataTask != null) {
            if (mLoadDataTask.getStatus() == AsyncTask.Status.PENDING) {
                mLoadDataTask.execute((Void) null);
            }
        } else {
            mLoadDataTask = new LoadDataTask(getActivity());
            mLoadDataTask.execute((Void) null);
        }

    }

    private void initListener() {
        toDoLayout.setOnClickListener(this);
        doneLayout.setOnClickListener(this);
        finishLayout.setOnClickListener(this);
        mTvMore.setOnClickListener(this);
        // Grid items come from the base class's prepareData, read from the raw module resource.
        List<Moudle> datas = prepareData(R.raw.moudle_items,"home_page_grid");
        LdOtherAppGridViewAdapter adapter = new LdOtherAppGridViewAdapter(datas,getContext());
        adapter.setItemClickListener(new LdOtherAppGridViewAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, Moudle moudle) {
                // This name check is separate from the position chain below, so a module with this
                // name at positions 0 to 4 also triggers that position's navigation.
                if (moudle.getName().equals("视频联动")) {
                    showVideoDialog();
                }
                // Positions 0 and 3 open the statistics screen through jumpToTargetActivity, 1
                // opens info acquisition, 2 opens event entry and 4 opens the epidemic services
                // screen. Other positions do nothing here.
                if (position == 0) {
                    jumpToTargetActivity(moudle);
                }else if (position == 1) {
                    LdInfoAcquisitionActivity.jumpToInfoAcquisitionActivity(getContext());
                }else if (position == 2) {
                    LdIssueActivity.jumpToEventAdd(getContext());
                }else if (position == 3) {
                    jumpToTargetActivity(moudle);
                }else if (position == 4) {
                    EpidemicRelatedServicesActivity.gotoEpidemicRelatedServicesActivity(getContext());
                }
            }
        });
        mGridView.setAdapter(adapter);
    }

    /**
     * Asks for confirmation before joining. Only the positive button calls gotoVideo; the negative
     * button just closes the dialog.
     */
    private void showVideoDialog() {
        new AlertDialog.Builder(getActivity())
                .setMessage("是否加入会议？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gotoVideo();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create().show();
    }

    private void gotoVideo() {
        HstLoginManager videoLoginManager = HstLoginManager.getInstance();
        // Joins with fixed meeting arguments and uses the current user's name as the display name,
        // so CommonVariable.currentUser must already be set.
        videoLoginManager.joinMeeting(getActivity(), "203.0.113.10", "1089",
                CommonVariable.currentUser.getName(), "10004", "MEETING_PASSWORD");
    }



    /**
     * Rebuilds the carousel pages from the given URLs. Each page is an ImageView stretched to fill
     * the banner.
     */
    private void setBean(ArrayList<String> listUrl) {
        mBanner.setPages(new CustomBanner.ViewCreator<String>() {
            @Override
            public View createView(Context context, int position) {
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                return imageView;
            }

            @Override
            public void updateUI(Context context, View view, int position, String data) {
                // Glide loads each page's URL asynchronously into its view.
                Glide.with(context).load(data).into((ImageView) view);
            }
        }, listUrl).setIndicatorInterval(20).startTurning(5000);
        mBanner.setOnPageClickListener(new CustomBanner.OnPageClickListener() {
            @Override
            public void onPageClick(int position, Object data) {
            }
        });
    }

    /**
     * Fetches page 1 of the jurisdiction's completed issues on the executor thread, reduces the
     * result to at most five issue texts and starts the ticker with them on the main thread.
     */
    private void loadIssueslistAndShowTextBanner(){
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = prepareParams();
                HttpSender httpSender = new HttpSender(getActivity(),
                        HttpFactory.getInstance().getHttpClient(), getString(R.string.action_issue_JurisdictionsCompletedIssueslist),
                        HttpUtils.constructParameter(params),
                        null, false, false, null, new int[]{0});
                String access = httpSender.access();
                final List<String> dealRes = parseJson(access);
                // TextBanner is a view, so it is updated on the main looper rather than on the
                // executor thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mTextBanner.setData((List) dealRes).start();
                    }
                });
            }

            // Returns null for a null or empty response. On any parse failure it returns the texts
            // collected so far, which is usually an empty list. If the page has no rows, it also
            // returns an empty list.
            private List<String> parseJson(String json) {
                if (json != null && !json.equals("")) {
                    List<String> content = new ArrayList<String>(5);
                    int count = 5;
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
                    try {
                        GridPage<Issue> gridPage = gson.fromJson(json, new TypeToken<GridPage<Issue>>() {
                        }.getType());
                        List<Issue> issues = gridPage.getRows();
                        if (issues != null) {
                            // Caps the list at five. For example, 8 rows yield the first 5 and 3
                            // rows yield all 3. With the descending sort, these are the highest
                            // issue ids on page 1.
                            if (issues.size() > 5) {
                                for (int i = 0; i < count; i++) {
                                    content.add(issues.get(i).getIssueContent());
                                }
                            } else {
                                for (Issue issue : issues) {
                                    content.add(issue.getIssueContent());
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Throwable throwable) {
                    }
                    return content;
                } else {
                    return null;
                }
            }

            // Requests page 1 sorted by issueId descending, with peopleOrSystem set to 1.
            private HashMap<String, String> prepareParams() {
                HashMap<String, String> hashMap = new HashMap<String, String>();

                // Requires a current organization to be set before the fragment's view is created.
                hashMap.put("orgId", CommonVariable.CURRENTORGLIST.getCurrentOrg().getId() + "");

                hashMap.put("page",  "1");
                hashMap.put("sidx", "issueId");
                hashMap.put("sord", "desc");
                hashMap.put("searchIssueVo.peopleOrSystem", "1");
                return hashMap;
            }
        });



    }

    /**
     * Binds every view from mContentView. It must run before any handler message or ticker post
     * touches these fields.
     */
    private void initView() {
        toDoView = (TextView) mContentView.findViewById(R.id.tv_todo);
        doneView = (TextView) mContentView.findViewById(R.id.tv_done);
        finishView = (TextView) mContentView.findViewById(R.id.tv_finish);
        mGridView = (CustomeGridView) mContentView.findViewById(R.id.home_page_gv);
        //点击事件
        toDoLayout = (LinearLayout) mContentView.findViewById(R.id.layout_todo);
        doneLayout = (LinearLayout) mContentView.findViewById(R.id.layout_done);
        finishLayout = (LinearLayout) mContentView.findViewById(R.id.layout_finish);
        mBanner = (CustomBanner) mContentView.findViewById(R.id.banner);
        mTvMore = (TextView) mContentView.findViewById(R.id.home_tv_more);
        mTextBanner = (TextBanner) mContentView.findViewById(R.id.text_banner);
        // Each text view the TextBanner switches between is built here with a 15 text size and the
        // color string from resources.
        mTextBanner.setFactory(new ViewSwitcher.ViewFactory() {
            public View makeView() {
                TextView tv = new TextView(getActivity());
                tv.setTextSize(15);
                tv.setTextColor(Color.parseColor(getString(R.string.text_banner_tv_color)));
                return tv;
            }

        });
    }


    /**
     * Runs on the main thread and turns task results into UI updates. Unknown message codes are
     * ignored.
     */
    class ViewHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOADINFO_MESSAGE_FAILE:
                    Toast.makeText(getActivity(), "请求服务器加载数据失败!", Toast.LENGTH_SHORT).show();
                    break;
                case LOADINFO_MESSAGE_SUC:
                    //展示轮播图
                    setBean((ArrayList<String>) listUrl);
                    break;
                case LOADINFO_MYDATA_SUC:
                    showStatisticsData();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * description: 展示待办工单、已办工单、已结工单的数量
     */
    private void showStatisticsData() {
        //设置待办 已办 已结 的数量
        //下划线
        toDoView.setText(toDoData);
        doneView.setText(doneData);
        finishView.setText(finishData);
        // The underlined counts sit inside the layouts whose clicks open the matching issue lists.
        toDoView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        doneView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        finishView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);


    }




    /**
     * Runs on resume and makes three requests in order with one HttpSender: module statistics,
     * then the user's counts, then the banner pictures.
     */
    public class LoadDataTask extends AsyncTask<Void, Void, Boolean> {

        private final Dialog mDialog;
        private StatisticsBaseInfoAddCountVo statisticsBaseInfoAddCountVo;
        private String result;

        /**
         * Shows the progress dialog as soon as the task is built. Dismissing that dialog cancels
         * the task.
         */
        public LoadDataTask(Context context) {
            mDialog = Utils.showProgressDialog(context);
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    cancel(true);
                }
            });
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            List<BasicNameValuePair> requestParams = new ArrayList<>();
            // All three requests reuse this orgId parameter list.
            requestParams.add(new BasicNameValuePair("orgId", CommonVariable.CURRENTORGLIST.getCurrentOrg().getId()));

            HttpSender model = new HttpSender(getActivity(),
                    HttpFactory.getInstance().getHttpClient(),
                    getString(R.string.action_area_survey_moudle_list),
                    requestParams,
                    null,
                    false,
                    false,
                    null,
                    new int[]{0});
            result = model.access();
            try {
                Gson gson = new Gson();
                // A malformed statistics response is ignored and the field stays null.
                statisticsBaseInfoAddCountVo = gson.fromJson(result,
                        new TypeToken<StatisticsBaseInfoAddCountVo>() {
                        }.getType());
            } catch (JsonSyntaxException e) {
            }
            //我的数据加载
            model.updateParams(getString(R.string.action_my_static_data), requestParams, false, true, null, -1);
            // The same sender is reconfigured by updateParams and reused for the next request.
            String myData = model.access();
            // Only responses containing "pending" are parsed. If any of the three keys is missing,
            // the JSONException is caught and no LOADINFO_MYDATA_SUC message is sent.
            if(myData!=null&&myData.indexOf("pending")>=0){
                try {
                    JSONObject jsonObject  = new JSONObject(myData);
                    toDoData =  jsonObject.getString("pending");
                    doneData =  jsonObject.getString("processing");
                    finishData =  jsonObject.getString("concluded");
                    Message message  = handler.obtainMessage(LOADINFO_MYDATA_SUC);
                    message.sendToTarget();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            //banner图加载
            model.updateParams(getString(R.string.action_image_download_action), requestParams, false, true, null, 0);
            // Third request: the list of banner pictures.
            String moduleListBanner = model.access();
            if(moduleListBanner!=null){
                Gson gson = new Gson();
                List<MobilePictureInfo> mobilePictures = null;
                try {
                    mobilePictures=gson.fromJson(moduleListBanner, new TypeToken<List<MobilePictureInfo>>() {
                    }.getType());
                } catch (JsonParseException e) {
                }
                if (mobilePictures != null) {
                    // The old URLs are cleared only once a new picture list has parsed, so a
                    // failed banner load keeps the previous carousel.
                    if (!listUrl.isEmpty()) {
                        listUrl.clear();
                    }
                    for (MobilePictureInfo mobilePictureInfo : mobilePictures) {
                        String path = mobilePictureInfo.getLargeResolutionPower();
                        // Each picture's large-resolution path is turned into a full URL by
                        // URLManager.
                        listUrl.add(URLManager.getRealUrl(path));
                    }
                }
            }
            // Success comes from the sender's error flag after all three requests, not from
            // whether any response parsed.
            return !model.isErrorCaught();
        }

        @Override
        protected void onPostExecute(Boolean succ) {
            super.onPostExecute(succ);
            // Clearing the field lets the next onResume start a new load.
            mLoadDataTask = null;
            mDialog.dismiss();
            if (succ) {
                // Success builds the carousel, while failure shows a toast. The counts are shown
                // separately by their own message.
                handler.obtainMessage(LOADINFO_MESSAGE_SUC, statisticsBaseInfoAddCountVo).sendToTarget();
            } else {
                handler.obtainMessage(LOADINFO_MESSAGE_FAILE).sendToTarget();

            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Clears the same state as onPostExecute, so a cancelled load is also retried on the
            // next resume.
            mLoadDataTask = null;
            mDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_todo:
                Intent toDoIntent = new Intent();
                toDoIntent.setClass(getActivity(), LdIssueActivity.class);
                toDoIntent.putExtra("issueType", "todo");
                getActivity().startActivity(toDoIntent);
                break;
            case R.id.layout_done:
                Intent DoneIntent = new Intent();
                DoneIntent.setClass(getActivity(), LdIssueActivity.class);
                DoneIntent.putExtra("issueType", "done");
                getActivity().startActivity(DoneIntent);
                break;
            case R.id.layout_finish:
                Intent FinishIntent = new Intent();
                FinishIntent.setClass(getActivity(), LdIssueActivity.class);
                FinishIntent.putExtra("issueType", "finish");
                getActivity().startActivity(FinishIntent);
                break;
            case R.id.home_tv_more:
                jumpToIssueActivity();
                break;
        }
    }
    /**
     * description: 跳转到已结事件列表界面
     */
    private void jumpToIssueActivity() {
        String issueType = "issue_jurisdiction_finish";//已结
        Intent intent = new Intent(getActivity(), LdIssueActivity.class);
        intent.putExtra("issueType", issueType);
        startActivity(intent);
    }

    /**
     * description: 跳转到模块统计界面
     */

    private void jumpToTargetActivity(Moudle moudle) {
        // A null module is ignored. Only a used value of exactly "true" opens the statistics
        // screen; anything else shows the hint tip.
        if(moudle!=null){
            String used = moudle.getUsed();
            if(used!=null&&!used.equals("")&&used.equals("true")){
                Intent intent=new Intent(getContext(),BasicDataMoudleStatisticsActivity.class);
                intent.putExtra("moudle",moudle);
                getActivity().startActivity(intent);
            }else {
                Utils.showTip(R.string.hint,false);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases resources in order. First the load task and its dialog, then the ticker, then
        // pending main-thread posts, then the executor, then the EventBus registration.
        if (mLoadDataTask != null) {
            // Cancelled here: the dialog's dismiss listener runs only after the fragment is detached.
            mLoadDataTask.cancel(true);
            mLoadDataTask.mDialog.dismiss();
        }
        // TextBanner was bound in initView, so this assumes onCreateView ran.
        mTextBanner.destroy();
        mainHandler.removeCallbacksAndMessages(null);
        // shutdown stops new submissions but lets a running ticker request finish.
        if(!mExecutorService.isShutdown()){
            mExecutorService.shutdown();
        }
        mExecutorService = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * EventBus matches events by type, so any String posted on the bus opens the meeting dialog on
     * the main thread, whatever its value.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void video(String isTrue) {
        showVideoDialog();
    }

}
