/*
 * Opens the issue screen in one of three forms, chosen in onCreate from the launching intent: the
 * add-event editor, a dispute trend chart for leaders, or the issue list. For the chart,
 * GetDataTask fetches monthly statistics off the main thread and fills the activity's trendNum and
 * trendMonth arrays. onPostExecute then has the handler build DisputeStaticFragment from those
 * arrays on the main thread. onDestroy releases the task, its progress dialog and the handler's
 * queued messages, and the home arrow and the back key both go through onBack.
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
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.LdIssueEditFragment;
import com.aldelin.sgcp.android.fragment.LdIssueFragment;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.android.newfragment.DisputeStaticFragment;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.bean.issue.DisputeStatistic;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;

import java.util.ArrayList;
import java.util.List;

public class LdIssueActivity extends GridActivity {
  /**
   * Defaults to empty so that the equals checks in onCreate never see null when the extra is
   * absent.
   */
  private String issueType = "";
  private String mDateStr = "";
  private String throughType="";
  /**
   * Set on the main thread before the task starts, then read by doInBackground on the task's
   * worker thread.
   */
  private String currentOrgId;
  /**
   * Non-null only while a load is running; onPostExecute, onCancelled or onDestroy clears it.
   */
  private GetDataTask mGetDataTask;
  private int[] trendNum;
  private String[] pieName;
  private String[] pieData;
  private String[] trendMonth;
  private DisputeStaticFragment mFragment;
  private LdIssueFragment mIssueFragment;
  private String operateType="";
  /**
   * Sets jump_to to EventAdd, which onCreate detects through isJumpToEventAddDirect and answers by
   * opening the add editor ahead of any other choice.
   */
  public static void jumpToEventAdd(Context context) {
    Intent intent = new Intent(context, LdIssueActivity.class);
    intent.putExtra("jump_to", "EventAdd");
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    if (intent != null) {
     // The three extras are read together only when operateType is present; choiceDate and
     // throughType may still be null then, and they are passed on as null.
     if(intent.getStringExtra("operateType")!=null){
    	 operateType = intent.getStringExtra("operateType");
        mDateStr = intent.getStringExtra("choiceDate");
        throughType = intent.getStringExtra("throughType");
     }
      if (intent.getStringExtra("issueType") != null) {
        issueType = intent.getStringExtra("issueType");
      }
      // Checked after issueType is read, so the add editor wins over both the chart and the list;
      // it is not put on the back stack, so onBack finishes the activity.
      if (isJumpToEventAddDirect(intent)) {
        showAddEventPage();
        return;
      }
    }
    Bundle bundle = new Bundle();
    bundle.putString("issueType", issueType);
    // Only a leader with an issueType other than exam and no operateType gets the trend chart; the
    // early return skips both the list fragment and the up arrow set below.
    if (CommonVariable.currentUser.isLeader() && !issueType.equals("exam")) {
    	if(operateType == null || operateType.equals("")){
    		getSupportActionBar().setDisplayShowHomeEnabled(true);  
    		currentOrgId = CommonVariable.CURRENTORGLIST.getCurrentOrg().getId();
    		mGetDataTask = new GetDataTask(this);
    		mGetDataTask.execute();
    		return;
    	}
    }
    
    // Only issue_through forwards the date and type to the list; any other operateType shows the
    // plain list.
    if(!operateType.equals("")){
    	if(operateType.equals("issue_through")){
    		bundle.putString("choiceDate", mDateStr); 
    		bundle.putString("throughType", throughType); 
    		bundle.putString("operateType", "issue_through"); 
    	}
    }
    mIssueFragment = new LdIssueFragment();
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    // Putting this first fragment on the back stack makes the count 1, so onBack pops only
    // fragments pushed after it and otherwise finishes.
    transaction.replace(R.id.content_frame, mIssueFragment).addToBackStack(null);
    // Setting arguments after replace still works because the transaction runs only after commit,
    // before the fragment is attached.
    mIssueFragment.setArguments(bundle);
    transaction.commit();
   
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }


  private void showAddEventPage() {
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    LdIssueEditFragment myadminFragment = new LdIssueEditFragment();
    Bundle bundle = new Bundle();
    bundle.putSerializable("action", Action.Add);
    bundle.putSerializable("from", "HomeWithTabFragment");
    myadminFragment.setArguments(bundle);
    transaction.replace(R.id.content_frame, myadminFragment);
    transaction.commit();
  }

  private void showIssueEditPage() {
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    LdIssueEditFragment myadminFragment = new LdIssueEditFragment();
    Bundle bundle = new Bundle();
    bundle.putSerializable("action", Action.Edit);
    bundle.putSerializable("from", "RoutinePatrolAddFragment");
    myadminFragment.setArguments(bundle);
    transaction.replace(R.id.content_frame, myadminFragment);
    transaction.commit();
  }

  private boolean isJumpToEventAddDirect(Intent intent) {
    String targetFragment = intent.getStringExtra("jump_to");
    if (targetFragment == null) {
      return false;
    } else {
      return targetFragment.equals("EventAdd");
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBack();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Pops an inner fragment if one was pushed above the first; otherwise it leaves the activity.
   */
  private void onBack() {
    if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
      getSupportFragmentManager().popBackStackImmediate();
    } else {
      finish();
    }
  }

  @Override
  public void onBackPressed() {
    onBack();
  }

  @Override
  protected void onDestroy() {
    // Cancelling keeps onPostExecute from running after destruction; dismissing the dialog here
    // releases the window shown with this activity's context.
    if (mGetDataTask != null) {
      mGetDataTask.cancel(true);
      mGetDataTask.mDialog.dismiss();
      mGetDataTask = null;
    }
    // Drops any message already queued by onPostExecute's thread, so that handleMessage does not
    // run its transaction on a destroyed activity.
    handler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  public class GetDataTask extends AsyncTask<Void, Void, Boolean> {
    private String result;
    private Dialog mDialog;

    /**
     * The dialog appears as soon as the task is built, before execute. Dismissing it by hand
     * cancels the task, which then ends in onCancelled instead of onPostExecute.
     */
    public GetDataTask(Context context) {
      mDialog = Utils.showProgressDialog(context);
      mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
          GetDataTask.this.cancel(true);
        }
      });
    }

    @Override
    protected Boolean doInBackground(Void... params) {
      // The request sends the current org and an empty dateStr; the reply is read as a JSON list
      // of DisputeStatistic, one entry per month.
      List<BasicNameValuePair> params1 = new ArrayList<BasicNameValuePair>();
      String orgId = currentOrgId;
      params1.add(new BasicNameValuePair("orgId", orgId));
      params1.add(new BasicNameValuePair("dateStr", ""));
      HttpSender sender =
          new HttpSender(LdIssueActivity.this, HttpFactory.getInstance().getHttpClient(),
              getString(R.string.action_get_dispute_static_trend), params1, null, false, false,
              null, new int[] {0});
      result = sender.access();
      Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
      List<DisputeStatistic> disputeDealStatic = new ArrayList<DisputeStatistic>();
      // Any failure here, including a null or unparseable result, is caught. The arrays are then
      // left empty, so the fragment draws an empty trend, and the load counts as failed.
      try {
        disputeDealStatic =
            gson.fromJson(result, new TypeToken<List<DisputeStatistic>>() {}.getType());
        int m = disputeDealStatic.size();
        // Both arrays are sized from the list, so index i in each describes the same month.
        trendNum = new int[m];
        trendMonth = new String[m];
        for (int i = 0; i < disputeDealStatic.size(); i++) {
          trendMonth[i] = disputeDealStatic.get(i).getMonth();
          // The number is turned into text and parsed back, e.g. 12 -> "12" -> 12. A value that is
          // not an integer string throws, and the catch below empties both arrays.
          trendNum[i] = Integer.parseInt(disputeDealStatic.get(i).getNum() + "");
        }
      } catch (Exception e) {
        e.printStackTrace();
        trendNum = new int[0];
        trendMonth = new String[0];
        return false;
      }
      // onPostExecute shows the fragment either way, after a failure with a tip.
      return !sender.isErrorCaught();
    }

    @Override
    protected void onPostExecute(Boolean success) {
      super.onPostExecute(success);
      // Cleared first so that onDestroy does not try to cancel a task that has already finished.
      mGetDataTask = null;
      // This dismiss also fires the listener's cancel(true), which has no effect on a task that
      // has finished.
      mDialog.dismiss();
      if (!success) {
        Toast.makeText(LdIssueActivity.this, "请求服务器加载数据失败!", Toast.LENGTH_SHORT).show();
      }
      // Posted from a new thread, but handleMessage still runs on the main thread, because the
      // handler was created there along with the activity.
      new Thread(new Runnable() {
        @Override
        public void run() {
          Message message = new Message();
          message.what = 1;
          handler.sendMessage(message);
        }
      }).start();
    }

    @Override
    protected void onCancelled() {
      // A cancelled load never reaches the handler, so this task adds no chart fragment.
      super.onCancelled();
      mGetDataTask = null;
      mDialog.dismiss();
    }
  }

  /**
   * Only message 1 is handled; it shows the chart from whatever the arrays hold, which is empty
   * after a failed parse.
   */
  Handler handler = new Handler() {
    public void handleMessage(android.os.Message msg) {
      if (msg.what == 1) {
        mFragment = new DisputeStaticFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putSerializable("trendNum", trendNum);
        bundle.putSerializable("trendMonth", trendMonth);
        mFragment.setArguments(bundle);
        // Not added to the back stack, so back from the chart finishes the activity.
        transaction.replace(R.id.content_frame, mFragment);
        // The load may end after the screen was left and its state saved; the chart is shown anyway.
        transaction.commitAllowingStateLoss();
        getSupportActionBar().setHomeButtonEnabled(true);
      }
      super.handleMessage(msg);
    }
  };

}
