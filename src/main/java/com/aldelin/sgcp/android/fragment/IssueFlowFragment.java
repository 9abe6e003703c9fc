/*
 * Shows the deal log of one issue as a list, under a custom action bar with a title and a close
 * icon. The host must be a GridActivity, because onAttach casts it to reach the support action
 * bar. The arguments must hold an "issueLogs" list, which onCreate reads and onCreateView hands to
 * IssueFlowAdapter. The close icon pops the host's fragment back stack.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.adapter.IssueFlowAdapter;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.bean.issue.IssueAttachFile;
import com.aldelin.sgcp.bean.issue.IssueLogNew;
import com.aldelin.sgcp.bean.issue.IssueLogNewAttach;

import java.util.ArrayList;
import java.util.List;

public class IssueFlowFragment extends Fragment implements View.OnClickListener {
	private View mContentView;
	private GridActivity mBaseContext;
	private List<IssueLogNew> issueDealLogs;
	private List<IssueAttachFile> loglist = new ArrayList<IssueAttachFile>();
	private List<IssueLogNewAttach> issueLogNewAttachsList;
	private String issueLogId, key;
	private ListView mFlowLise;
	private IssueFlowAdapter flowAdapter;
	private List<IssueLogNewAttach> issueLogAttachList = new ArrayList<IssueLogNewAttach>();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mBaseContext = ((GridActivity) activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments must be non-null here, and both lists are read with unchecked casts from
		// Serializable values.
		Bundle bundle = getArguments();
		issueDealLogs = (List<IssueLogNew>) bundle
				.getSerializable("issueLogs");
		issueLogAttachList = (List<IssueLogNewAttach>) bundle
				.getSerializable("issueLogAttachList");
		// setActionBarLayout returns null when the host has no support action bar, and the lookups
		// below use its result directly, so a support action bar is required.
		View customActionBar = setActionBarLayout(R.layout.activity_moodlog_actionbar);
		TextView tvTitle = (TextView) customActionBar
				.findViewById(R.id.moodlog_title);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText("事件流程");
		ImageView canCel = (ImageView) customActionBar
				.findViewById(R.id.moodlog_addId);
		canCel.setImageResource(R.drawable.cancel);
		canCel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
		ImageView iconSearch = (ImageView) customActionBar
				.findViewById(R.id.moodlog_searchId);
		// The search icon, spinner and spinner icon are hidden, leaving only the title and the
		// close icon from the shared layout.
		iconSearch.setVisibility(View.GONE);
		Spinner spinnerSearch = (Spinner) customActionBar
				.findViewById(R.id.moodlog_spinner);
		spinnerSearch.setVisibility(View.GONE);
		ImageView iconSpinner = (ImageView) customActionBar
				.findViewById(R.id.moodlog_icon);
		iconSpinner.setVisibility(View.GONE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.issue_flow_layout, container,
				false);
		mFlowLise = (ListView) mContentView.findViewById(R.id.issue_flow_list);
		flowAdapter = new IssueFlowAdapter(getActivity(), issueDealLogs);
		mFlowLise.setAdapter(flowAdapter);
		return mContentView;
	}

	// 获取actionBar添加自定义的actionbar样式
	private View setActionBarLayout(int layoutId) {
		ActionBar actionBar = mBaseContext.getSupportActionBar();
		if (null != actionBar) {
			actionBar.setTitle("");
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with a null parent, so the layout params come from the setCustomView call,
			// which stretches the view to the full action bar width and height.
			View customView = inflater.inflate(layoutId, null);
			actionBar.setCustomView(customView, new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT));
			return customView;
		}
		return null;
	}

	@Override
	public void onClick(View v) {

	}

}
