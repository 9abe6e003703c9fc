/*
 * Drives one screen for creating, viewing and editing a contact group: a name, a description and a
 * grid of chosen members. Arguments read in onAttach choose the mode and, for viewing, preload the
 * group's members; onCreateView binds the form widgets; onStart builds the action bar and applies
 * the mode. The member list in mContacters is shared by the grid adapter, the contact picker
 * launch, the picker result and the submit handler. Submitting checks the form, joins member ids
 * with commas and posts either a create or an edit request, then pops the back stack on success.
 */
package com.aldelin.sgcp.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.SelectContacterActivity;
import com.aldelin.sgcp.android.newfragment.BaseFragment;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.bean.platformmsg.ContactMobileManage;
import com.aldelin.sgcp.bean.platformmsg.Contacter;
import com.aldelin.sgcp.bean.platformmsg.MyGroup;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateGroupFragment extends BaseFragment implements
		OnItemClickListener, OnItemLongClickListener {

	/**
	 * Sent with the picker launch and matched in onActivityResult, so only results from that
	 * picker change the member list.
	 */
	private static final int REQUEST_CODE_SELECT_CONTACTER = 0x99;
	/**
	 * Members shown in the grid and sent on submit; the picker result can replace this reference
	 * with a different list object.
	 */
	private List<ContactMobileManage> mContacters = new ArrayList<ContactMobileManage>();
	private EditText mEditName;
	private EditText mEditDescription;
	private EditText mEditMember;
	private GridView mContacterGrid;
	private Context mContext;
	private TextView mGroupName, mGroupDescription, mMemberTitle;
	private View mContentView, mAddMemberView;
	private MyGroup mMyGroup;
	private Action mAction;
	private TextView titleView;
	/**
	 * Stays null until the first picker result, so the delete handler checks for null before
	 * removing from it.
	 */
	private List<String> mIdListForCheck = null;
	private StringBuilder mIdSb = null;
	private boolean isViewMode = false;
	private TextView nameView=null;
	private ImageView deleteView=null;

	/**
	 * Delete mode for the grid: a long press turns it on, and a plain click or a new picker result
	 * turns it off, each followed by a redraw.
	 */
	private boolean showDelBtn = false;

	/**
	 * Runs before onCreateView, so in View mode the grid's data is ready before the adapter is
	 * attached in onStart; mMyGroup is set only on this path.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		actionBarActivity=(AppCompatActivity) activity;
		Bundle bundle = getArguments();
		if (bundle != null) {
			mAction = (Action) bundle.get("action");
			if(mAction==Action.View){
				mMyGroup = (MyGroup) bundle.get("mygroup");
				// Copies only id and name of each group contacter into the item type the adapter
				// and picker use.
				List<Contacter> lst=mMyGroup.getSingleContacters();
				for (Contacter c : lst) {
					ContactMobileManage cmm=new ContactMobileManage();
					cmm.setId(c.getId());
					cmm.setName(c.getName());
					mContacters.add(cmm);
				}
			}
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragment_create_group, null);
		// One size is used for both required-field markers, so the name and member titles draw
		// icons of the same height.
		final int iconSize = getResources().getDimensionPixelSize(
				R.dimen.requiredicon_height);
		mGroupName = (TextView) mContentView
				.findViewById(R.id.my_group_create_name_textview);
		mGroupDescription = (TextView) mContentView
				.findViewById(R.id.my_group_create_description_textview);
		mGroupName.setCompoundDrawablesWithIntrinsicBounds(
				Utils.getRequiredIcon(iconSize), null, null, null);
		mMemberTitle = (TextView) mContentView
				.findViewById(R.id.my_group_create_add_member_textview);
		mMemberTitle.setCompoundDrawablesWithIntrinsicBounds(
				Utils.getRequiredIcon(iconSize), null, null, null);

		mContacterGrid = (GridView) mContentView
				.findViewById(R.id.my_group_create_gridview);
		mAddMemberView = mContentView
				.findViewById(R.id.my_group_create_add_member);
		mEditName = (EditText) mContentView
				.findViewById(R.id.my_group_create_name_edittext);
		mEditDescription = (EditText) mContentView
				.findViewById(R.id.my_group_create_description_edittext);
		mEditMember = (EditText) mContentView
				.findViewById(R.id.my_group_create_add_member_edittext);
		return mContentView;
	}

	/**
	 * Runs on every start, so the action bar and mode setup are rebuilt each time, including fresh
	 * click listeners.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// ActionBarView使用自定义的ActionBar样式
		View barView=setActionBarLayout(R.layout.activity_moodlog_actionbar);
		titleView= (TextView) barView.findViewById(R.id.moodlog_title);
		titleView.setVisibility(View.VISIBLE);
		ImageView addView=(ImageView) barView.findViewById(R.id.moodlog_addId);
		addView.setImageResource(R.drawable.sumbit);
		addView.setOnClickListener(new ViewClickListener());

		ImageView searchView=(ImageView) barView.findViewById(R.id.moodlog_searchId);
		searchView.setImageResource(R.drawable.issue_edit);
		searchView.setOnClickListener(new ViewClickListener());

		Spinner dialogSpinner=(Spinner) barView.findViewById(R.id.moodlog_spinner);
		dialogSpinner.setVisibility(View.GONE);

		ImageView logoView=(ImageView) barView.findViewById(R.id.moodlog_icon);
		logoView.setImageResource(R.drawable.icon_back);
		logoView.setOnClickListener(new ViewClickListener());
		mContacterGrid.setAdapter(mContacterAdapter);
		// View mode leaves the grid without item listeners and the add-member row without a click
		// handler, so members can't be removed or picked until the edit icon is tapped.
		if (mAction == Action.View) {
			isViewMode = false;
			titleView.setText(R.string.my_group_view_title);
			mMemberTitle.setText(R.string.my_group_view_member);
			mEditName.setEnabled(false);
			mEditDescription.setEnabled(false);
			mEditName.setEnabled(false);
			mAddMemberView.setEnabled(false);
			mEditName.setText(mMyGroup.getMyGroup_name());
			mEditDescription.setText(mMyGroup.getMyGroup_remark());
			mEditMember.setHint("");

			searchView.setVisibility(View.VISIBLE);
			addView.setVisibility(View.VISIBLE);
		}
		// Add mode wires the grid and add-member row at once and hides the edit icon, since there
		// is no saved group to switch into editing.
		if (mAction == Action.Add) {
			titleView.setText(R.string.my_group_create);
			mMemberTitle.setText(R.string.my_group_add_member);
			mEditName.setEnabled(true);
			mEditDescription.setEnabled(true);
			mEditName.setEnabled(true);
			mAddMemberView.setEnabled(true);

			mContacterGrid.setOnItemClickListener(this);
			mContacterGrid.setOnItemLongClickListener(this);
			mAddMemberView.setOnClickListener(onClick);
			searchView.setVisibility(View.GONE);
			addView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Posts the create request built from params; success leaves the screen and failure shows the
	 * error text as a tip.
	 */
	public void increaceNewGroup(Map<String,String> params){
		HttpSender sender = new HttpSender(getActivity(), HttpFactory
				.getInstance().getHttpClient(),
				getString(R.string.action_add_mygroup),
				HttpUtils.constructParameter(params),null, false,true,
				new HttpCallback() {
					@Override
					public void onReceive(String message, int... id) {
						// The reply can arrive after the fragment is detached, and without this
						// check getActivity() would return null.
						if (getActivity() == null) return;
						getActivity().getSupportFragmentManager().popBackStack();
					}

					@Override
					public void onFail(String error, int... id) {
						Utils.showTip(error, false);
					}
				}, -1);
		HttpFactory.getInstance().execRequest(sender);
	}

	/**
	 * Same flow as increaceNewGroup with the edit action; params must already hold the group id.
	 */
	public void updateGroup(Map<String,String> params){
		HttpSender sender = new HttpSender(getActivity(), HttpFactory
				.getInstance().getHttpClient(), getString(R.string.action_edit_group),
				HttpUtils.constructParameter(params), null,false,true,new HttpCallback() {
					@Override
					public void onReceive(String message, int... id) {
						if (getActivity() == null) return;
						getActivity().getSupportFragmentManager().popBackStack();
					}

					@Override
					public void onFail(String error, int... id) {
						Utils.showTip(error, false);
					}
				}, -1);
		HttpFactory.getInstance().execRequest(sender);
	}

	/**
	 * Reused on every submit, so it is emptied first to avoid carrying ids from an earlier
	 * attempt.
	 */
	private StringBuffer editMemberId=new StringBuffer();
	private class ViewClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.moodlog_icon:
				case R.id.moodlog_title:
					getFragmentManager().popBackStack();
					break;
				// Checks run in order and each shows its own tip and stops: a missing name, a
				// trimmed name shorter than 2, then an empty member list.
				case R.id.moodlog_addId:
					Map<String,String> params = new HashMap<String,String>();
					String name = mEditName.getText().toString();
					String description = mEditDescription.getText().toString();
					if (!Utils.validateString(name)) {
						Utils.showTip(getString(R.string.select_group_name), false);
						return;
					}
					// For example " a " trims to "a", length 1, and is rejected.
					if (name.trim().length() < 2) {
						Utils.showTip(getString(R.string.group_name_length), false);
						return;
					}
					// This guarantees at least one id and trailing comma are appended below, so
					// the substring that drops the last comma never gets a negative end.
					if (mContacters.isEmpty()) {
						Utils.showTip(getString(R.string.select_group_contacter), false);
						return;
					}
					params.put("myGroup.name",name);
					params.put("myGroup.remark",description);

					if(editMemberId.length()!=0){
						editMemberId.setLength(0);
					}
					for(int i = 0;i < mContacters.size();i++){
						editMemberId.append(mContacters.get(i).getId() + ",");
					}
					// For member ids "7" and "9" the buffer holds "7,9," and the substring gives
					// "7,9".
					String temp = editMemberId.substring(0, editMemberId.length() -1);
					if(temp == null || temp.equals("")){
						Utils.showTip(getString(R.string.select_group_contacter), false);
						return;
					}
					params.put("contacterIdss", temp);
					if (mAction == Action.Add) {
						increaceNewGroup(params);
					}
					if (mAction == Action.Edit) {
						// Edit is reached only through the edit icon, which is shown only in View
						// mode, where onAttach set mMyGroup.
						params.put("myGroup.id",mMyGroup.getMyGroup_id().toString());
						updateGroup(params);
					}
					break;
				// Switches from viewing to editing in place and wires the same listeners that Add
				// mode sets in onStart.
				case R.id.moodlog_searchId:
					mAction = Action.Edit;
					titleView.setText(R.string.my_group_update_title);
					mMemberTitle.setText(R.string.my_group_add_member);
					mEditName.setEnabled(true);
					mEditDescription.setEnabled(true);
					mEditName.setEnabled(true);
					mAddMemberView.setEnabled(true);
					mContacterGrid.setOnItemClickListener(CreateGroupFragment.this);
					mContacterGrid.setOnItemLongClickListener(CreateGroupFragment.this);
					mAddMemberView.setOnClickListener(onClick);
					break;
			}
		}
	}


	/**
	 * Opens the contact picker with the current members, so it can start with them already
	 * checked.
	 */
	private OnClickListener onClick = new OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(mContext, SelectContacterActivity.class);
			intent.putExtra("isFromGroup", true);
			intent.putExtra("hasSelectedContacts", (ArrayList<ContactMobileManage>)mContacters);
			// With this flag the picker activity does not stay in the history stack once it is
			// left.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivityForResult(intent, REQUEST_CODE_SELECT_CONTACTER);
		}
	};

	/**
	 * The picker's "checkedList" is the full new selection, not a delta, so it replaces the
	 * current members instead of adding to them.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_SELECT_CONTACTER
				&& resultCode == Activity.RESULT_OK) {
			List<ContactMobileManage> selectedContacts = (List<ContactMobileManage>) data
					.getSerializableExtra("checkedList");
			mIdSb = new StringBuilder();
			mIdSb.setLength(0);
			mIdListForCheck = new ArrayList<String>();

			if (selectedContacts != null) {

				// The grid now shows the returned list object itself, and later deletions change
				// that list.
				mContacters = selectedContacts;
				for (ContactMobileManage contact : selectedContacts) {
					mIdListForCheck.add(contact.getId());
					mIdSb.append(contact.getId() + ",");
				}
			} else {
				// A result with no list clears every member, so the submit check will then ask for
				// contacters.
				mContacters.clear();
				mIdListForCheck.clear();
				mIdSb = new StringBuilder();
			}
			// Any open delete mode is closed because positions in the new list no longer match the
			// old delete icons.
			showDelBtn = false;
			mContacterAdapter.notifyDataSetChanged();
			if (mContacters.size() > 0) {
				// The hint says whether the user is adding the first member or more.
				mEditMember.setHint(R.string.continue_to_add);
			} else {
				mEditMember.setHint(R.string.click_to_add);
			}
		}

	}

	/**
	 * Binds each member's name into a grid cell and shows a delete icon on every cell while delete
	 * mode is on.
	 */
	private BaseAdapter mContacterAdapter = new BaseAdapter() {

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater
						.from(mContext)
						.inflate(
								R.layout.fragment_my_group_create_item_layout,
								null);
				nameView=(TextView) convertView.findViewById(R.id.my_group_create_item_name);
				// Only the name view is cached in the tag; the delete icon is found again on every
				// bind.
				convertView.setTag(nameView);
			}else{
				nameView=(TextView) convertView.getTag();
			}
			deleteView = (ImageView) convertView.findViewById(R.id.my_group_create_item_delete);
			if (showDelBtn) {
				deleteView.setVisibility(View.VISIBLE);
				// The listener keeps the position from this bind; after the removal,
				// notifyDataSetChanged redraws every cell and gives each a listener with its new
				// position.
				deleteView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mIdListForCheck != null) {
							// Removes by id value (remove(Object)), dropping the first matching id
							// string.
							mIdListForCheck.remove(((ContactMobileManage) getItem(position)).getId());
						}
						mContacters.remove(position);
						notifyDataSetChanged();
					}
				});
			} else {
				deleteView.setVisibility(View.INVISIBLE);
			}
			ContactMobileManage contact = (ContactMobileManage) getItem(position);

			nameView.setText(contact.getName());
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return mContacters.size();
		}

		@Override
		public Object getItem(int position) {
			return mContacters.get(position);
		}

		@Override
		public int getCount() {
			return mContacters.size();
		}
	};

	/**
	 * Returning true consumes the long press, so onItemClick does not also fire and switch delete
	 * mode straight back off.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!showDelBtn) {
			showDelBtn = true;
			mContacterAdapter.notifyDataSetChanged();
		}
		return true;
	}

	/**
	 * A plain tap only leaves delete mode; it does not open or select the member.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (showDelBtn) {
			showDelBtn = false;
			mContacterAdapter.notifyDataSetChanged();
		}

	}
}
