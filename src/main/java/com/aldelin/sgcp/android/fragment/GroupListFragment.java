/*
 * Requests the user's groups each time the view is created and shows them in a list. The list
 * works in one of two modes, fixed in onCreate by the selectGroup argument. In browse mode, a row
 * tap or the bar's add icon replaces this fragment with CreateGroupFragment, using the View or Add
 * action. In select mode, taps toggle group ids in mCheckedIds. The bar's submit icon then gathers
 * the members of the checked groups, with each contact id once, returns them as the activity
 * result and finishes the activity. On the first load, groups whose members all appear in
 * hasSelectedGroupContacts start out checked.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.newfragment.BaseFragment;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.bean.platformmsg.ContactMobileManage;
import com.aldelin.sgcp.bean.platformmsg.Contacter;
import com.aldelin.sgcp.bean.platformmsg.MyGroup;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 我的群组列表。浏览时点击群组查看（可转为编辑），右上角新建群组；参数selectGroup为Select时勾选群组，
 * 提交后把所选群组的成员以checkedGroupList返回给调用者
 */
public class GroupListFragment extends BaseFragment {
	/**
	 * True only when selectGroup is Action.Select, so a missing bundle or argument gives browse
	 * mode.
	 */
	private boolean isSelect = false;
	private List<ContactMobileManage> mHasSelectedContacts;
	private List<MyGroup> mGroups = new ArrayList<MyGroup>();
	/** 被勾选的群组id */
	private Set<String> mCheckedIds = new HashSet<String>();
	/**
	 * Makes the pre-check from hasSelectedGroupContacts run once per fragment instance. A reload
	 * after the view is recreated therefore does not re-check groups the user has unchecked.
	 */
	private boolean isFirstLoad = true;
	private BaseAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			isSelect = bundle.getSerializable("selectGroup") == Action.Select;
			// The list may be null, and checkSelectedGroups then treats nothing as preselected.
			mHasSelectedContacts = (List<ContactMobileManage>) bundle.getSerializable("hasSelectedGroupContacts");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_group_list, null);
		ListView listView = (ListView) contentView.findViewById(R.id.group_list);
		mAdapter = new GroupAdapter(inflater);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Indexes mGroups directly, the same list the adapter reads, so row positions line
				// up.
				MyGroup group = mGroups.get(position);
				if (isSelect) {
					// Set.remove returns false when the id was absent, so one tap toggles: id "g1"
					// absent is added, and a second tap removes it.
					if (!mCheckedIds.remove(group.getMyGroup_id())) {
						mCheckedIds.add(group.getMyGroup_id());
					}
					// Redraws the rows because the click itself does not touch the row's CheckBox;
					// getView reads the set.
					mAdapter.notifyDataSetChanged();
				} else {
					Bundle bundle = new Bundle();
					bundle.putSerializable("action", Action.View);
					bundle.putSerializable("mygroup", group);
					openGroup(bundle);
				}
			}
		});
		requestGroups();
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The bar is set up in onResume, so it is rebuilt each time the fragment returns from the
		// back stack, with the title and icon chosen by the mode.
		View barView = setActionBarLayout(R.layout.activity_moodlog_actionbar);
		MessageListFragment.showTitle(barView, getActivity(),
				getString(isSelect ? R.string.select_group : R.string.my_group));
		ImageView addView = (ImageView) barView.findViewById(R.id.moodlog_addId);
		addView.setVisibility(View.VISIBLE);
		addView.setImageResource(isSelect ? R.drawable.sumbit : R.drawable.icon_add);
		addView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSelect) {
					returnCheckedGroups();
				} else {
					Bundle bundle = new Bundle();
					bundle.putSerializable("action", Action.Add);
					openGroup(bundle);
				}
			}
		});
	}

	private void openGroup(Bundle bundle) {
		CreateGroupFragment fragment = new CreateGroupFragment();
		fragment.setArguments(bundle);
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_container, fragment);
		// On the back stack, Back returns to this list. The replaced view is rebuilt on return,
		// and requestGroups runs again.
		transaction.addToBackStack(null);
		transaction.commit();
	}

	/**
	 * 所选群组的成员（同一人只返回一次）
	 */
	private void returnCheckedGroups() {
		ArrayList<ContactMobileManage> contacts = new ArrayList<ContactMobileManage>();
		// Holds the contact ids already added. HashSet.add returns false for a repeat, so a person
		// in two checked groups appears once, at the first group's position in mGroups order.
		Set<String> ids = new HashSet<String>();
		for (MyGroup group : mGroups) {
			// Skips unchecked groups. A checked id whose group is not in mGroups adds nothing.
			if (!mCheckedIds.contains(group.getMyGroup_id())) {
				continue;
			}
			for (Contacter contacter : group.getSingleContacters()) {
				if (ids.add(contacter.getId())) {
					// Only the id and name are copied into each result entry.
					ContactMobileManage contact = new ContactMobileManage();
					contact.setId(contacter.getId());
					contact.setName(contacter.getName());
					contacts.add(contact);
				}
			}
		}
		Intent intent = new Intent();
		intent.putExtra("checkedGroupList", contacts);
		getActivity().setResult(Activity.RESULT_OK, intent);
		// finish closes the whole host activity, not just this fragment, and the result goes to
		// whatever started that activity for a result.
		getActivity().finish();
	}

	private void requestGroups() {
		HttpFactory.getDialogInstance(getActivity()).execRequestShowProgress(new HttpSender(getActivity(),
				HttpFactory.getInstance().getHttpClient(), getString(R.string.action_mygroup_list), null, null,
				false, true, new HttpCallback() {
					@Override
					public void onReceive(String response, int... ids) {
						// Parses the response as a JSON array of MyGroup. A null result, as Gson
						// gives for empty input, becomes an empty list, so size() and the loops
						// still work.
						List<MyGroup> groups = new Gson().fromJson(response, new TypeToken<List<MyGroup>>() {
						}.getType());
						// Replaces the list as a whole, while mCheckedIds is kept, so checks carry
						// over across reloads by group id.
						mGroups = groups == null ? new ArrayList<MyGroup>() : groups;
						if (isFirstLoad) {
							isFirstLoad = false;
							// Runs after mGroups is assigned because it scans the newly loaded
							// groups.
							checkSelectedGroups();
						}
						mAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFail(String error, int... ids) {
						// On failure, mGroups stays as it was and only a tip is shown.
						Utils.showTip(error, false);
					}
				}, 0));
	}

	/**
	 * 之前选过的群组成员都在其中的群组默认勾选
	 */
	private void checkSelectedGroups() {
		if (mHasSelectedContacts == null) {
			return;
		}
		Set<String> selectedIds = new HashSet<String>();
		for (ContactMobileManage contact : mHasSelectedContacts) {
			selectedIds.add(contact.getId());
		}
		for (MyGroup group : mGroups) {
			// Starts true only for a non-empty group, and any member missing from the selection
			// makes it false. With selected {a, b}, group [a, b] is checked, while [a, c] and []
			// are not.
			boolean all = !group.getSingleContacters().isEmpty();
			for (Contacter contacter : group.getSingleContacters()) {
				all &= selectedIds.contains(contacter.getId());
			}
			if (all) {
				mCheckedIds.add(group.getMyGroup_id());
			}
		}
	}

	private class GroupAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		GroupAdapter(LayoutInflater inflater) {
			mInflater = inflater;
		}

		@Override
		public int getCount() {
			return mGroups.size();
		}

		@Override
		public Object getItem(int position) {
			return mGroups.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_my_group, null);
			}
			MyGroup group = mGroups.get(position);
			((TextView) convertView.findViewById(R.id.my_group_item_name)).setText(group.getMyGroup_name());
			((TextView) convertView.findViewById(R.id.my_group_item_count)).setText(
					getString(R.string.my_group_member_count, group.getSingleContacters().size()));
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.my_group_item_check);
			// Visibility is set on every bind because views are recycled; browse mode hides the
			// box.
			checkBox.setVisibility(isSelect ? View.VISIBLE : View.GONE);
			checkBox.setChecked(mCheckedIds.contains(group.getMyGroup_id()));
			return convertView;
		}
	}
}
