/*
 * Shows area statistics (households, population, registered and floating residents, rentals) for
 * the organization that was current when the fragment attached. onAttach takes a snapshot of the
 * global CommonVariable.CURRENTORGLIST into attachOrg. onResume puts that snapshot back as the
 * global current organization if another screen changed it, and installs a drawer listener that
 * reloads whenever the drawer closes. Each load runs in a LoadDataTask: its background step sends
 * two requests for the current org id and parses the first reply. onPostExecute then posts a
 * success or failure message to ViewHandler, which fills the text views or shows a toast.
 */
package com.aldelin.sgcp.android.activity;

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

public class LdAreaSurveyMoudleFragment extends Fragment
{
	/**
	 * Root view inflated in onCreateView; initView looks up every TextView from it, so it must be
	 * set first.
	 */
	private View mContentView;
	private TextView statisticsType;//属区域
	private TextView houseCount;//房屋户数
	private TextView peopleCount;//人口数量
	private TextView householdStaffCount;//户籍人员
	private TextView floatingPopulationCount;//流动人口
	private TextView rentalHouseCount;//出租房屋
	private TextView rentalPeopleCount;//租赁人口
	/**
	 * The running load task, or null once it has finished or been cancelled; onDetach relies on
	 * this to know whether a progress dialog is still up.
	 */
	private LoadDataTask mLoadDataTask;
	/**
	 * Organization snapshot taken in onAttach; onResume compares its current org id with the
	 * global one.
	 */
	private OrganizationList attachOrg;
	private static final int LOADINFO_MESSAGE_SUC = 0;
	private static final int LOADINFO_MESSAGE_FAILE = 1;
	/**
	 * Created in onCreateView on the main thread before the first task starts, because
	 * onPostExecute posts to it.
	 */
	private Handler handler;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the fragment framework attaches the returned view itself.
		mContentView = inflater.inflate(R.layout.ld_area_survey_moudle_layout, null);
		handler = new ViewHandler();
		initView();
		// Constructing the task already shows its progress dialog, and dismissing that dialog
		// cancels the task.
		mLoadDataTask = new LoadDataTask(getActivity());
		mLoadDataTask.execute((Void) null);
		return mContentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// TextUtils.equals treats two null ids as equal, so a change is only detected when the ids
		// really differ.
		if(!TextUtils.equals(this.attachOrg.getCurrentOrg().getId(), CommonVariable.CURRENTORGLIST.getCurrentOrg().getId())){
			CommonVariable.CURRENTORGLIST = attachOrg;
			((GridActivity)getActivity()).refresh();
		}
		((GridActivity)getActivity()).setDrawerListener(new ActionBarDrawerToggle(
				getActivity(),
				((GridActivity)getActivity()).getContentLayout(),
				null, R.string.pass, R.string.cancel) {
			@Override
			public void onDrawerClosed(View drawerView) {
				// Every drawer close starts a fresh task and overwrites the field, so only the
				// newest task's dialog is reachable from onDetach.
				mLoadDataTask = new LoadDataTask(getActivity());
				mLoadDataTask.execute((Void) null);
			}

			@Override
			public void onDrawerOpened(View drawerView) {
			}
		});
	}
	
	@Override
	public void onAttach(Activity activity) {
		// Built before super.onAttach so attachOrg already exists when onResume reads it.
		attachOrg = new OrganizationList();
		attachOrg.setChildOrgList(CommonVariable.CURRENTORGLIST.getChildOrgList());
		attachOrg.setCurrentOrg(CommonVariable.CURRENTORGLIST.getCurrentOrg());
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		if (mLoadDataTask != null) {
			// Dismissing the dialog fires its dismiss listener, which calls cancel(true), so the
			// task's result is not delivered after detach.
			mLoadDataTask.mDialog.dismiss();
		}
		super.onDetach();
	}

	/** 初始化界面参数及控件 */
	private void initView() {
		statisticsType = (TextView)mContentView.findViewById(R.id.statisticsTypeId);
		houseCount = (TextView)mContentView.findViewById(R.id.houseCountId);
		peopleCount = (TextView)mContentView.findViewById(R.id.peopleCountId);
		householdStaffCount = (TextView)mContentView.findViewById(R.id.householdStaffCountId);
		floatingPopulationCount = (TextView)mContentView.findViewById(R.id.floatingPopulationCountId);
		rentalHouseCount = (TextView)mContentView.findViewById(R.id.rentalHouseCountId);
		rentalPeopleCount = (TextView)mContentView.findViewById(R.id.rentalPeopleCountId);
	}

	/**
	 * Appending "" turns each count into a string, so setText shows the number as text.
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
	 * Loads the statistics off the main thread and reports back through the fragment's handler;
	 * the progress dialog and the task share a lifetime.
	 */
	public class LoadDataTask extends AsyncTask<Void, Void, Boolean> {
		private Dialog mDialog;
		private StatisticsBaseInfoAddCountVo statisticsBaseInfoAddCountVo;
		private String result;
		private final Context mContext;
		private final String listAction;
		private final String xiaquAction;
		
		public LoadDataTask(Context context) {
			mContext = context;
			// Both action names are read once from the context at construction.
			listAction = context.getString(R.string.action_area_survey_moudle_list);
			xiaquAction = context.getString(R.string.action_get_xiaqu_list);
			mDialog = Utils.showProgressDialog(context);
			// Any dismissal, by the user or by onDetach, cancels the task.
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					cancel(true);
				}
			});
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			List<BasicNameValuePair> basic = new ArrayList<BasicNameValuePair>();
			basic.add(new BasicNameValuePair("orgId",
					CommonVariable.CURRENTORGLIST.getCurrentOrg().getId()));
			HttpSender sender = new HttpSender(
					mContext,
					HttpFactory.getInstance().getHttpClient(),
					listAction,
					basic, null, false, false, null, 0);
			result = sender.access();
			try {
				// Parse errors are ignored, so the counts object may stay null. The task fails when
				// it does.
				statisticsBaseInfoAddCountVo = new Gson().fromJson(result, new TypeToken<StatisticsBaseInfoAddCountVo>(){}.getType());
			} catch(JsonSyntaxException je) {//解析返回结果，不影响正常使用，不做处理
			}
			
			// The list is emptied so the second request carries only the organization.id
			// parameter.
			if(!basic.isEmpty()) {
				basic.clear();
			}
			
			basic.add(new BasicNameValuePair("organization.id",
					CommonVariable.CURRENTORGLIST.getCurrentOrg().getId()));
			// Reuses the same sender for a second action. Its error state after this call, with
			// the parsed counts, decides success.
			sender.updateParams(
					xiaquAction,
					basic, false, false,
					null, 0);
			// The response body of this second call is not kept; only the sender's error flag is
			// used.
			sender.access();
			if (!sender.isErrorCaught()) {
				// Success needs the parsed counts and no error on the second call. For example,
				// counts parsed but the second request failed gives false and the failure toast.
				return statisticsBaseInfoAddCountVo != null && !sender.isErrorCaught();
			} else {
				return statisticsBaseInfoAddCountVo != null && !sender.isErrorCaught();
			}
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			super.onPostExecute(success);
			// Clearing the reference stops onDetach from touching this finished task.
			mLoadDataTask = null;
			mDialog.dismiss();
			if (success) {
				// The parsed counts travel as the message object to ViewHandler.
				handler.obtainMessage(LOADINFO_MESSAGE_SUC, statisticsBaseInfoAddCountVo).sendToTarget();
			} else {
				handler.obtainMessage(LOADINFO_MESSAGE_FAILE).sendToTarget();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mLoadDataTask = null;
			mDialog.dismiss();
		}
	}
	/**
	 * Created on the main thread, so its messages are handled there and may update views.
	 */
	class ViewHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOADINFO_MESSAGE_SUC:
				StatisticsBaseInfoAddCountVo statisticsBaseInfoAddCountVo = (StatisticsBaseInfoAddCountVo) msg.obj;
				loadData(statisticsBaseInfoAddCountVo);
				break;
			case LOADINFO_MESSAGE_FAILE:
				Toast.makeText(getActivity(), "请求服务器加载数据失败!", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}
}
