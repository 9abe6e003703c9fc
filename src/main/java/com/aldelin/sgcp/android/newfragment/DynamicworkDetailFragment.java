/*
 * Shows one work item read-only: a JobContent passed in the fragment arguments under "content",
 * with "moduleType" choosing the title text. onAttach must run before onCreateView, because
 * initData and the title choice read the fields it sets. onCreateView fills the input views, turns
 * the item's work files into AttachFile entries for the attachment view, and installs a custom
 * action bar layout with its buttons, spinner and icon hidden. The menu's return item pops the
 * back stack.
 */
package com.aldelin.sgcp.android.newfragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.bean.AttachFile;
import com.aldelin.sgcp.bean.JobContent;
import com.aldelin.sgcp.bean.JobContentAttachFiles;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.attachments.AttachmentView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class DynamicworkDetailFragment extends Fragment {

	private InputView mOrg;
	private InputView mTitle;
	private InputView mEditor;
	private InputView mEndTime;
	private InputView mContent;
	private InputView mEditTime;
	private AttachmentView mAttachmentView;

	private View mContentView;
	private JobContent mJobContent;
	/**
	 * Host activity; the cast throws ClassCastException unless the host is a GridActivity.
	 */
	private GridActivity mBaseContext;
	/**
	 * Shows the edit date as year-month-day.
	 */
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private TextView titleTv;
	private String moduleType;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mBaseContext = (GridActivity) activity;
		Bundle bundle = getArguments();
		// Arguments are required here: without them bundle is null and this line throws.
		mJobContent = (JobContent) bundle.get("content");
		moduleType = bundle.getString("moduleType");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragment_dynamicwork_detail, null);
		mOrg = (InputView) mContentView.findViewById(R.id.dynamicwork_org);
		mTitle = (InputView) mContentView.findViewById(R.id.dynamicwork_title);
		mEditor = (InputView) mContentView.findViewById(R.id.dynamicwork_editor);
		mEndTime = (InputView) mContentView.findViewById(R.id.dynamicwork_endtime);
		mContent = (InputView) mContentView.findViewById(R.id.dynamicwork_content);
		mEditTime = (InputView) mContentView.findViewById(R.id.dynamicwork_edittime);
		mAttachmentView = (AttachmentView) mContentView
				.findViewById(R.id.dynamicwork_attachment_view);
		
		initData();

		// setActionBarLayout returns null when the host has no support action bar, and the lookups
		// below would then throw.
		View titleView = setActionBarLayout(R.layout.activity_moodlog_actionbar);
		titleTv = (TextView) titleView.findViewById(R.id.moodlog_title);
		titleTv.setVisibility(View.VISIBLE);
		// moduleType must be non-null; any value other than these two leaves the title text as it
		// is in the layout.
		if (moduleType.equals("info_progress")) {
			titleTv.setText(getString(R.string.view_info_progress));
		} else if (moduleType.equals("dynmaic_work")) {
			titleTv.setText(getString(R.string.view_dynamic_work));
		}
		ImageButton add = (ImageButton) titleView.findViewById(R.id.moodlog_addId);
		add.setVisibility(View.GONE);
		ImageButton process = (ImageButton) titleView.findViewById(R.id.moodlog_processId);
		process.setVisibility(View.GONE);
		ImageButton search = (ImageButton) titleView.findViewById(R.id.moodlog_searchId);
		search.setImageResource(R.drawable.cancel);
		search.setVisibility(View.GONE);
		Spinner spinner = (Spinner) titleView.findViewById(R.id.moodlog_spinner);
		spinner.setVisibility(View.GONE);
		ImageView orgIcon = (ImageView) titleView.findViewById(R.id.moodlog_icon);
		orgIcon.setImageResource(R.drawable.org_normal);
		orgIcon.setVisibility(View.GONE);

		return mContentView;
	}

	public void initData() {
		mOrg.setContent(mJobContent.getOrganization().getOrgName());
		mTitle.setContent(mJobContent.getJobContentTitle());
		mContent.setContent(mJobContent.getJobContentMatter());
		mEndTime.setContent(mJobContent.getIsoverdate());
		mEditor.setContent(mJobContent.getWorkEditor());
		// getEditorDate must return a Date, because format throws on null.
		mEditTime.setContent(simpleDateFormat.format(mJobContent.getEditorDate()));
		// The file count is read once, and each entry must be a JobContentAttachFiles or the cast
		// throws. An empty list still reaches convertFileToAttachments as an empty list.
		int len = mJobContent.getWorkFiles().size();
		List<AttachFile> list = new ArrayList<AttachFile>();
		if (mJobContent.getWorkFiles().size() > 0) {
			for (int i = 0; i < len; i++) {
				AttachFile af = new AttachFile();
				// Only the file name and the actual URL are copied into each new AttachFile.
				af.setFileName(((JobContentAttachFiles) mJobContent.getWorkFiles().get(i)).getFileName());
				af.setFileActualUrl(((JobContentAttachFiles) mJobContent.getWorkFiles().get(i)).getFileActualUrl());
				list.add(af);
			}
		}
		mAttachmentView.convertFileToAttachments(list);
	}

	private View setActionBarLayout(int layoutId) {
		ActionBar actionBar = mBaseContext.getSupportActionBar();
		if (null != actionBar) {
			// An empty title and hidden home icon leave the custom view as the only action bar
			// content.
			actionBar.setTitle("");
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			View view = ((LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null);
			// A width and height of -1 equal MATCH_PARENT, so the custom view fills the action
			// bar.
			ActionBar.LayoutParams localLayoutParams = new ActionBar.LayoutParams(-1, -1);
			actionBar.setCustomView(view, localLayoutParams);
			return view;
		}
		return null;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_dispute_static, menu);
		// Uses the same menu as the statistics screen, with its second item hidden.
		menu.getItem(1).setVisible(false);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.dispute_menu_return:
			// The return item pops this fragment off the back stack and goes back to the previous
			// fragment instead of closing the activity.
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
