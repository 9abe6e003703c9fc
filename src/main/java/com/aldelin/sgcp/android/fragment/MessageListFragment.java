/*
 * Shows a pull-to-refresh list of messages, either sent or received depending on the listType
 * argument, and puts a custom title bar over it using the name argument. onCreate reads both
 * arguments. onCreateView wires an adapter to the list and starts the first load through
 * scrollHeaderAndRefresh. onResume reinstalls the title bar each time the fragment comes back to
 * the foreground.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.adapter.ReceiveMsgAdapter;
import com.aldelin.sgcp.android.newfragment.BaseFragment;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshBase;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

/**
 * 收件箱或发件箱（参数listType为true时是发件箱）：分页列表，最新的在前；点击打开消息详情，返回时重新加载
 */
public class MessageListFragment extends BaseFragment {
	private boolean isSender;
	private String mName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must not be null here, so the fragment has to be created with a Bundle. A
		// missing listType key reads as false, which selects the received list.
		isSender = getArguments().getBoolean("listType");
		mName = getArguments().getString("name");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_message_list, null);
		final PullToRefreshListView pullToRefreshListView = (PullToRefreshListView) contentView
				.findViewById(R.id.message_list);
		final ReceiveMsgAdapter adapter = new ReceiveMsgAdapter(pullToRefreshListView.getRefreshableView());
		// The action string chooses which server list the adapter requests. setSender then passes
		// the same flag on to the adapter.
		adapter.setAction(getString(isSender ? R.string.action_outmsg_list : R.string.action_inmsg_list));
		adapter.setSender(isSender);
		pullToRefreshListView.getRefreshableView().setAdapter(adapter);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh(boolean fromStart) {
				// Every pull reloads from the start, whatever fromStart says. The header is closed
				// as soon as resetAdapterAndRefresh returns.
				adapter.resetAdapterAndRefresh();
				pullToRefreshListView.onRefreshComplete();
			}
		});
		pullToRefreshListView.scrollHeaderAndRefresh();
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The host activity must have a support action bar. Without one, setActionBarLayout
		// returns null and that null is passed straight to showTitle, which dereferences it.
		showTitle(setActionBarLayout(R.layout.activity_moodlog_actionbar), getActivity(), mName);
	}

	/**
	 * 标题栏（activity_moodlog_actionbar）：显示标题，左侧返回图标关闭界面，右侧的图标隐藏
	 */
	static void showTitle(View barView, final Activity activity, CharSequence title) {
		TextView titleView = (TextView) barView.findViewById(R.id.moodlog_title);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(title);
		barView.findViewById(R.id.moodlog_addId).setVisibility(View.GONE);
		barView.findViewById(R.id.moodlog_searchId).setVisibility(View.GONE);
		ImageView backView = (ImageView) barView.findViewById(R.id.moodlog_icon);
		backView.setImageResource(R.drawable.icon_back);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes the whole host activity, not just this fragment.
				activity.finish();
			}
		});
	}
}
