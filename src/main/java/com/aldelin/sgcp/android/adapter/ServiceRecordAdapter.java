/*
 * Shows service records in a paged ListView and lets the user view, edit, delete or add each one
 * to a mood log. getNextPage loads each page from the server action set by setAction, filtered to
 * the current organisation, and parses the JSON into a GridPage. getView fills a row and attaches
 * its listeners. Tapping the row fetches the record's detail and opens ServiceRecordEditFragment
 * in view mode. The edit and add-log buttons pass the record on to the OnDeleteFinishListener, and
 * the delete button asks for confirmation, posts the deletion and then drops the row locally.
 */
package com.aldelin.sgcp.android.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.ServiceRecordEditFragment;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.bean.ServiceRecord;
import com.aldelin.sgcp.bean.moodlog.ServiceRecordVo;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class ServiceRecordAdapter extends
		LoadingBaseAdapter<ServiceRecord> {
	/**
	 * Request action that getNextPage sends to HttpSender; it stays null until setAction is
	 * called, so setAction must come before the first page load.
	 */
	private String action;
	/**
	 * Extra query parameters merged into every page request; may be null, in which case only the
	 * defaults are sent.
	 */
	private HashMap<String, String> params;
	private Context mContext;
	public ServiceRecordAdapter(ListView listView) {
		super(listView);
		// This context inflates rows, resolves strings and builds dialogs; the row click casts it
		// to FragmentActivity, so the list must live inside one.
		mContext = listView.getContext();
	}


	@Override
	public int getCount() {
		// Disabling the list when it has no rows keeps clicks from reaching a row that does not
		// exist.
		if(mDataSource.size() <= 0){
			mListView.setEnabled(false);
		}else{
			mListView.setEnabled(true);
		}
		return mDataSource.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever a row above is deleted.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new view gets this fresh holder and its child views are looked up once; a recycled
		// view replaces it with the holder stored in its tag.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.fragment_service_record_item, null);
			holder.title = (TextView) convertView
					.findViewById(R.id.service_record_title);
			holder.time = (TextView) convertView
					.findViewById(R.id.service_record_time);
			holder.content = (TextView) convertView
					.findViewById(R.id.service_record_content);
			holder.org = (TextView) convertView.findViewById(R.id.service_record_org);
			holder.delete = (TextView) convertView.findViewById(R.id.service_record_delete);
			holder.edit = (TextView) convertView.findViewById(R.id.service_record_edit);
			holder.addLog = (TextView)convertView.findViewById(R.id.service_record_add_log);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Setting the tag on both paths is harmless, and it stores the holder the first time a
		// view is inflated.
		convertView.setTag(holder);
		holder.title.setText(mDataSource.get(position).getServiceObjects());
		holder.content.setText(mDataSource.get(position).getServiceContent());
		// String concatenation turns the date into its toString text; a null date shows as the
		// word null.
		holder.time.setText(mDataSource.get(position).getOccurDate() + "");
		holder.org.setText(mDataSource.get(position).getServiceMembers());
		
		// Each recycled view gets new listeners holding the current position, so a click always
		// acts on the row now shown.
		holder.delete.setOnClickListener(new itemSelectorListener(position));
		holder.edit.setOnClickListener(new itemSelectorListener(position));
		holder.addLog.setOnClickListener(new itemSelectorListener(position));
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HashMap<String, String> params = new HashMap<String, String>();
				// The detail request sends the record id under the key serviceRecord.id, with a
				// case key of 0.
				params.put("serviceRecord.id", mDataSource.get(position).getId()+"");
				HttpFactory.getDialogInstance(mContext).execRequestShowProgress(
						new HttpSender(mContext,
								HttpFactory.getInstance().getHttpClient(),
								mContext.getString(R.string.action_service_record_detail),
								HttpUtils.constructParameter(params), null,
								false, true, new HttpCallback() {
									@Override
									public void onReceive(String response,
											int... caseKey) {
										// This cast throws ClassCastException if the adapter was
										// built from a context that is not a FragmentActivity.
										FragmentActivity activity = (FragmentActivity) mContext;
										FragmentTransaction transaction = activity
												.getSupportFragmentManager()
												.beginTransaction();
										// Dates are parsed as yyyy-MM-dd; a response in any other
										// format throws, is caught below, and the fragment is not
										// opened.
										Gson gson = new GsonBuilder()
												.setDateFormat("yyyy-MM-dd")
												.create();
										ServiceRecordVo from;
										try{
											from = gson.fromJson(response,
													ServiceRecordVo.class);
											ServiceRecordEditFragment fragment = new ServiceRecordEditFragment();
											Bundle obj = new Bundle();
											obj.putSerializable("serviceRecord", from);
											// The fragment receives the parsed record together
											// with Action.View, under the keys serviceRecord and
											// action.
											obj.putSerializable("action", Action.View);
											fragment.setArguments(obj);
											transaction.replace(R.id.content_frame,
													fragment);
											// Adding to the back stack lets Back return to this
											// list instead of leaving the screen.
											transaction.addToBackStack(null);
											transaction.commit();	
										}catch(Exception e){
											// A malformed response is only logged; the user sees
											// no tip and stays on the list.
											e.printStackTrace();
										}
										
									}

									@Override
									public void onFail(String errorInfo,
											int... caseKey) {
										Utils.showTip(errorInfo, false);
									}

								}, new int[] { 0 }));
			}
		});
		return convertView;
	}
	
	/**
	 * Sends a single record id as recordIds. A successful response is ignored, and only a failure
	 * shows a tip. It reads the id from mDataSource, so it must run before the row is removed.
	 */
	private void postDelete(int position){
		Map<String,String> params = new HashMap<String,String>();
		params.put("recordIds", mDataSource.get(position).getId()+"");
		HttpFactory.getDialogInstance(mContext).execRequest(new HttpSender(mContext,HttpFactory.getInstance().getHttpClient(),mContext.getString(R.string.action_service_record_delete),HttpUtils.constructParameter(params),null,false,true,new HttpCallback() {
			
			@Override
			public void onReceive(String response, int... caseKey) {
			}
			
			@Override
			public void onFail(String errorInfo, int... caseKey) {
				Utils.showTip(errorInfo, false);
			}
		},new int[]{0}));
	}
	/**
	 * Receives the edit and add-to-log events; it may be null, and every caller checks before
	 * using it.
	 */
	private OnDeleteFinishListener mOnDeleteFinishListener;
	public OnDeleteFinishListener getOnfinish() {
		return mOnDeleteFinishListener;
	}

	public void setOnDeleteFinishListener(
			OnDeleteFinishListener mOnDeleteFinishListener) {
		this.mOnDeleteFinishListener = mOnDeleteFinishListener;
	}
	public interface OnDeleteFinishListener{
		public void onEditClickListener(String serviceRecordId);
		public void onAddToMoodLogListener(ServiceRecord serviceRecord);
		public void onDeleteFinish();
	}
	private class ViewHolder{
		TextView title;
		TextView time;
		TextView content;
		TextView org;
		TextView delete;
		TextView edit;
		TextView addLog;

	}

	@Override
	public GridPage<ServiceRecord> getNextPage(int page) {
		HashMap<String, String> params1 = new HashMap<String, String>();
		// Every page is limited to the current organisation and sorted by id, newest first;
		// because params is merged afterwards, a caller's map can override any of these keys,
		// including page.
		params1.put("serviceRecordVo.organization.id", CommonVariable.CURRENTORGLIST.getCurrentOrg().getId()+"");
		params1.put("page", "" + page);
		params1.put("sidx", "id");
		params1.put("sord", "desc");
		if (params != null) {
			params1.putAll(params);
		}
		Gson gson = new GsonBuilder()
		.setDateFormat("yyyy-MM-dd").create();
		// access() runs the request on the calling thread and returns the raw response body.
		String json = new HttpSender(mContext,
				HttpFactory.getInstance().getHttpClient(), action,
				HttpUtils.constructParameter(params1), null, false, false,
				null, new int[] { 0 }).access();
		GridPage<ServiceRecord> page1 = null;
		try{
			page1 = gson.fromJson(
					json, new TypeToken<GridPage<ServiceRecord>>() {
						}.getType());
		}catch(Exception e ){
		e.printStackTrace();
		}
		// The result is null when parsing throws, and may also be null when Gson returns nothing
		// for an empty body.
		return page1;
	}

	public String getAction() {
		return action;
	}

	/**
	 * The map is stored by reference, so later changes to it affect the following page loads.
	 */
	public void setAction(String action, HashMap<String, String> params) {
		this.action = action;
		this.params = params;
	}
	
	
	private class itemSelectorListener implements View.OnClickListener{
		private int position = -1;
		public itemSelectorListener(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.service_record_delete:

				new AlertDialog.Builder(mContext)
				        .setMessage(mContext.getString(R.string.if_delete))
						.setPositiveButton(mContext.getString(R.string.confirm), 
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The id is posted before the row is removed, because
										// removal shifts every later row down one index;
										// notifyDataSetChanged then rebinds the rows so their
										// listeners get the new positions.
										postDelete(position);
										mDataSource.remove(position);
										notifyDataSetChanged();
									}
								}).setNegativeButton(mContext.getString(R.string.cancel)
								, new DialogInterface.OnClickListener() {
									
									// Cancel only closes the dialog; the row is not touched.
									@Override
									public void onClick(DialogInterface dialog, int which) {
										
									}
								}).create().show();
				break;
			case R.id.service_record_edit:
				if(mOnDeleteFinishListener!=null){
					// Only the id is passed for editing, while add-to-log below receives the whole
					// ServiceRecord.
					mOnDeleteFinishListener.onEditClickListener(mDataSource.get(position).getId());
				}
				break;
				//外事记录添加到心情日志
			case R.id.service_record_add_log:
				if(mOnDeleteFinishListener!=null){
					mOnDeleteFinishListener.onAddToMoodLogListener(mDataSource.get(position));
				}
				break ;
			}
		}
		
	}

}
