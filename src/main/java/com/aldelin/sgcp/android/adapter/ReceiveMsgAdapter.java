/*
 * Lists platform messages page by page. getNextPage fetches a JSON page with a GET request built
 * from action and params, and getView binds each message's title, content, short send date,
 * sender, attachment icon and unread dot. Tapping a row opens MessageDetailFragment with the whole
 * loaded list and the tapped position. setSender switches the list into sent mode, which hides the
 * unread dot and is passed on to the detail fragment as listType.
 */
package com.aldelin.sgcp.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.MessageDetailFragment;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.bean.platformmsg.PlatformMessage;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class ReceiveMsgAdapter extends LoadingBaseAdapter<PlatformMessage> {

	private Context mContext;
	/**
	 * One holder field is shared by all rows; getView reassigns it from the row's tag before each
	 * bind.
	 */
	private ViewHolder viewHolder = null;
	/**
	 * action is the request path that getNextPage appends its query to. When params is set, it is
	 * sent as messageTypes.
	 */
	private String action = "", params = null;
	private boolean isSender;

	public ReceiveMsgAdapter(ListView listView) {
		super(listView);
		mContext = listView.getContext();
	}

	@Override
	public int getCount() {
		return mDataSource == null ? 0 : mDataSource.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.fragment_receive_message_item, null);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.msg_title);
			viewHolder.time = (TextView) convertView.findViewById(R.id.msg_time);
			viewHolder.sender = (TextView) convertView.findViewById(R.id.msg_sender);
			viewHolder.detail = (TextView) convertView.findViewById(R.id.msg_detail);
			viewHolder.dot = (ImageView) convertView.findViewById(R.id.img_dot);
			viewHolder.attachment = (ImageView) convertView.findViewById(R.id.img_attachment);
			viewHolder.star = (ImageView) convertView.findViewById(R.id.img_star);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.title.setText(mDataSource.get(position).getTitle());
		viewHolder.detail.setText(mDataSource.get(position).getContent());
		viewHolder.time.setText("");
		// With a missing or blank send date, the time view is left empty.
		if (mDataSource.get(position).getSendDate() != null
				&& mDataSource.get(position).getSendDate().trim().length() > 0) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				dateFormat.parse(mDataSource.get(position).getSendDate());

				// parse leaves the parsed fields in the formatter's own calendar, which is read
				// here. MONTH is zero-based, so a March value of 2 is shown as 3.
				Calendar calendar = dateFormat.getCalendar();
				viewHolder.time.setText((calendar.get(Calendar.MONTH) + 1) + "月"
						+ calendar.get(Calendar.DATE) + "日");
			} catch (ParseException e) {
				// An unparseable date is only logged, and the time text stays empty.
				e.printStackTrace();
			}
		}
		viewHolder.sender.setText(mDataSource.get(position).getSenderName());
		if (mDataSource.get(position).getHasAttachFiles()) {
			viewHolder.attachment.setVisibility(View.VISIBLE);
		} else {
			viewHolder.attachment.setVisibility(View.GONE);
		}
		// A read state of 0 shows the unread dot. Any other value hides it with INVISIBLE, which
		// keeps its space in the row.
		if (mDataSource.get(position).getReadState() == 0) {
			viewHolder.dot.setVisibility(View.VISIBLE);
		} else {
			viewHolder.dot.setVisibility(View.INVISIBLE);
		}
		// In sent mode the dot is removed entirely, overriding the read-state choice above.
		if (isSender) {
			viewHolder.dot.setVisibility(View.GONE);
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The list view's context is cast to FragmentActivity here, so it must be one.
				FragmentTransaction fragmentTransaction = (((FragmentActivity) mContext))
						.getSupportFragmentManager().beginTransaction();
				MessageDetailFragment fragment = new MessageDetailFragment();
				Bundle bundle = new Bundle();
				// The data source must be an ArrayList for this cast. The detail fragment gets
				// every loaded message plus the tapped index.
				bundle.putSerializable("platformMessages", (ArrayList<PlatformMessage>) mDataSource);
				bundle.putInt("currentPosition", position);
				bundle.putBoolean("listType", isSender);
				fragment.setArguments(bundle);
				fragmentTransaction.replace(R.id.content_frame, fragment);
				// Adding the transaction to the back stack lets Back return to this list.
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();

			}
		});
		return convertView;
	}

	private class ViewHolder {
		private TextView title;
		private TextView time;
		private TextView sender;
		private TextView detail;
		private ImageView dot;
		private ImageView attachment;
		private ImageView star;
	}

	@Override
	public GridPage<PlatformMessage> getNextPage(int page) {
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
		String param = this.params == null ? "" : "&messageTypes=" + this.params;
		// For example, action msg/list, page 2 and params 1 give
		// msg/list?page=2&messageTypes=1&sidx=senddate&sord=desc, newest first.
		String url = action + "?page=" + page + param + "&sidx=senddate&sord=desc";
		// The context is cast to Activity for the sender, so it must be one.
		HttpSender sender = new HttpSender((Activity) mContext,
				HttpFactory.getInstance().getHttpClient(), url, null, null, false, false, null,
				new int[] { 0 });
		String response = sender.accessByGet();
		GridPage<PlatformMessage> result;
		try {
			result = gson.fromJson(response, new TypeToken<GridPage<PlatformMessage>>() {
			}.getType());
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setSender(boolean isSender) {
		this.isSender = isSender;
	}

}
