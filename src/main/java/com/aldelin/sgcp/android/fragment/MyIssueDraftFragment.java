/*
 * Lists locally stored issue drafts. Each row read from the database pairs an integer id with a
 * JSON string, which is parsed into an IssueCheck that gets the id as its own. The action bar is
 * set to a plain title with no home icon. The options menu is replaced with the draft menu, whose
 * cancel item pops the back stack.
 */
package com.aldelin.sgcp.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.adapter.DraftIssueAdapter;
import com.aldelin.sgcp.bean.issue.IssueCheck;
import com.aldelin.sgcp.util.database.DatabaseOperate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MyIssueDraftFragment extends Fragment {
	private ListView listView;

	private DraftIssueAdapter draftAdapter;

	private View mContentView;
	private ActionBar mActionBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar is fetched once here and then configured in onCreateView.
		mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragment_issue_draft, null);
		listView = (ListView) mContentView.findViewById(R.id.listView);

		// With the same flags given as options and mask, this only turns home and title display
		// on. The next calls then turn the home icon off again.
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_SHOW_TITLE, ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_SHOW_TITLE);
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		mActionBar.setTitle("我的事件-草稿");
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		setHasOptionsMenu(true);
		initData();
		return mContentView;
	}

	private void initData() {
		DatabaseOperate opera = new DatabaseOperate(getActivity());
		// The keys of this map become the draft ids, and the values are the stored JSON. A HashMap
		// gives no key order, so the list is not sorted by id.
		HashMap<Integer, String> issue = opera.getIssue();
		Gson gson = new Gson();
		ArrayList<IssueCheck> issueList = new ArrayList<IssueCheck>();
		for (Iterator<Map.Entry<Integer, String>> pit = issue.entrySet().iterator(); pit
				.hasNext();) {
			Map.Entry<Integer, String> p = pit.next();
			Integer key = p.getKey();
			IssueCheck issueCheck = gson
					.fromJson(p.getValue(), IssueCheck.class);
			// The database key overwrites any id parsed from the JSON, so a row always carries its
			// storage id.
			issueCheck.setId(String.valueOf(key));
			issueList.add(issueCheck);
		}

		listView.setVisibility(View.VISIBLE);
		draftAdapter = new DraftIssueAdapter(getActivity(), issueList);
		listView.setAdapter(draftAdapter);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Menu items left by other fragments are cleared so that only the draft menu shows.
		menu.clear();
		inflater.inflate(R.menu.fragment_issue_draft_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.issuedraft_menu_cancel) {
			FragmentManager fm = getActivity().getSupportFragmentManager();
			fm.popBackStack();
		}
		return super.onOptionsItemSelected(item);
	}
}
