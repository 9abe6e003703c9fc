/*
 * Shows the contacts of one of three organisation levels (superior, current, lower), lets the user
 * jump by first letter, filter by name or spelling, and call or text a contact, and in Select mode
 * lets the user tick contacts and hands them back to the calling activity. requestContactInfo
 * loads a level from the server into oldContactList and the adapter; filterData builds the shown
 * list from oldContactList; ContactsAdapater binds rows, loading avatars from local files or
 * fetching them with HeaderViewDownload. selectCount is shared state that tells getView and the
 * checkbox handlers which level's list and map to use. The submit icon gathers the ticked contacts
 * through getCheckedContact and returns them in the activity result.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;

import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.MyGroupActivity;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.android.newfragment.BaseFragment;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.bean.platformmsg.ContactMobileManage;
import com.aldelin.sgcp.util.CommonConstant;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.file.FileDownload;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.imagescan.NativeImageLoader;
import com.aldelin.sgcp.widget.CharacterParser;
import com.aldelin.sgcp.widget.ClearEditText;
import com.aldelin.sgcp.widget.LetterBar;
import com.aldelin.sgcp.widget.PinyinComparator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactFragment extends BaseFragment implements LetterBar.OnLetterTouchListener {
	private static final String PROFILE_PATH = CommonConstant.IMAGE_PATH;
	private LetterBar mLetterBar;
	private TextView mLetterView;
	private ListView mContansList;
	private ClearEditText mClearEditText;
	private View mContantView;
	private ContactsAdapater mContactsAdapater;
	/**
	 * Rows currently bound by the adapter; replaced by updateListView, so after filtering it holds
	 * only the matching contacts.
	 */
	private List<ContactMobileManage> mContactList;
	/**
	 * Last full list loaded for the active level; filterData searches this list, not mContactList,
	 * so clearing the filter restores every row.
	 */
	private List<ContactMobileManage> oldContactList;
	private EditText mSearchEdit;
	private TextView mSelectGroup;

	private Action mAction = null;
	/**
	 * Created only in Select mode from the contacts passed in; entries leave it as their rows
	 * first bind in getView.
	 */
	private List<ContactMobileManage> checkedContactList = null;// 被选中联系人集合
	/**
	 * 汉字转拼音
	 */
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	/**
	 * One ticked-contact list per level, each paired with the state map below whose keys are row
	 * positions on that level.
	 */
	private List<ContactMobileManage> superiorCheckContactList = new ArrayList<ContactMobileManage>();
	private List<ContactMobileManage> currentCheckContactList = new ArrayList<ContactMobileManage>();
	private List<ContactMobileManage> lowerlevelCheckContactList = new ArrayList<ContactMobileManage>();
	private List<ContactMobileManage> hasSelectedContactList;
	private Map<Integer, Boolean> superiorStateMap = new HashMap<Integer, Boolean>();
	private Map<Integer, Boolean> currentStateMap = new HashMap<Integer, Boolean>();
	private Map<Integer, Boolean> lowerLevelStateMap = new HashMap<Integer, Boolean>();

	/**
	 * Group contacts passed in or returned by MyGroupActivity; sent back as "checkedGroup" on
	 * submit.
	 */
	private List<ContactMobileManage> hasSelectedGroupContactList;
	private boolean isFromGroup = false;

	private Button curComunictionBut = null;
	private Button nextComunicationBut = null;
	private Button preCommunicationBut = null;

	/**
	 * 0, 1 or 2 for the superior, current and lower level; starts at 1 to match the current-level
	 * button highlighted in onCreateView.
	 */
	private int selectCount = 1;
	/**
	 * Set only in Select mode; when false, onResume installs the drawer listener on the host
	 * activity.
	 */
	private boolean isSelectGroup = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Reads the mode and any earlier choices; all fields stay at their defaults when no
			// arguments were given.
			mAction = (Action) bundle.getSerializable("action");
			hasSelectedContactList = (List<ContactMobileManage>) bundle.getSerializable("hasSelectedContacts");
			hasSelectedGroupContactList = (ArrayList<ContactMobileManage>) bundle
					.getSerializable("hasSelectedGroupContacts");
			this.isFromGroup = bundle.getBoolean("isFromGroup");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Both fields point at the shared CONTACTLIST until the first server response, and they
		// are set before the adapter is built because its constructor indexes mContactList.
		mContactList = CommonVariable.CONTACTLIST;
		oldContactList = CommonVariable.CONTACTLIST;
		mContactsAdapater = new ContactsAdapater(getActivity());
		mContantView = inflater.inflate(R.layout.fragment_contact, null);

		preCommunicationBut = (Button) mContantView.findViewById(R.id.pre_commId);
		nextComunicationBut = (Button) mContantView.findViewById(R.id.next_commId);
		curComunictionBut = (Button) mContantView.findViewById(R.id.cur_commId);
		preCommunicationBut.setOnClickListener(new ViewOnClickListener());
		nextComunicationBut.setOnClickListener(new ViewOnClickListener());
		curComunictionBut.setOnClickListener(new ViewOnClickListener());
		// An org level id of 0 disables the lower-level button and 60 disables the superior-level
		// button; a disabled button keeps the "unUse" look and is skipped by later restyling in
		// ViewOnClickListener.
		if (CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgLevel().getInternalId() == 0) {
			nextComunicationBut.setEnabled(false);
			nextComunicationBut.setClickable(false);
			setButtonRes(nextComunicationBut, "unUse");
		}
		if (CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgLevel().getInternalId() == 60) {
			preCommunicationBut.setEnabled(false);
			preCommunicationBut.setClickable(false);
			setButtonRes(preCommunicationBut, "unUse");
		}
		setButtonRes(curComunictionBut, "selected");
		// 联系人默认请求本人网格数据
		requestContactInfo("currentGrid", CommonVariable.currentUser.getOrganization().getId());
		if (mAction == Action.Select) {
			isSelectGroup = true;
			LinearLayout selectLayout = (LinearLayout) mContantView.findViewById(R.id.layout_select);
			selectLayout.setVisibility(View.VISIBLE);
			mSearchEdit = (EditText) mContantView.findViewById(R.id.edit_search);
			mSearchEdit.setVisibility(View.GONE);
			mSelectGroup = (TextView) mContantView.findViewById(R.id.tv_select);
			// Opened from a group, the group picker is hidden; otherwise tapping it opens
			// MyGroupActivity with any group contacts already chosen.
			if ( isFromGroup) {// 来自组群
				mSelectGroup.setVisibility(View.GONE);
			} else {
				mSelectGroup.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putSerializable("selectGroup", Action.Select);
						if (hasSelectedGroupContactList != null) {
							bundle.putSerializable("hasSelectedGroupContacts",
									(Serializable) hasSelectedGroupContactList);
						}
						intent.putExtras(bundle);
						intent.setClass(getActivity(),
								MyGroupActivity.class);
						// Request code 101 is matched in onActivityResult to store the returned
						// group contacts.
						startActivityForResult(intent, 101);
					}
				});

			}
			Utils.setBothSidePadding(selectLayout);
			// Contacts chosen earlier wait here until their row shows (see getView).
			checkedContactList = hasSelectedContactList == null ? new ArrayList<ContactMobileManage>()
					: new ArrayList<ContactMobileManage>(hasSelectedContactList);
		}

		mContansList = (ListView) mContantView.findViewById(R.id.contacts_list);
		mContansList.setAdapter(mContactsAdapater);
		mLetterBar = (LetterBar) mContantView.findViewById(R.id.letter_list);
		// The letters shown on the bar are expected to match getFirstZm values, since
		// onLetterTouch looks them up in the adapter's letter index.
		mLetterBar.setShowString(getResources().getStringArray(R.array.letters));
		mLetterBar.setOnLetterTouchListener(this);
		mLetterView = (TextView) mContantView.findViewById(R.id.letter_text);
		mClearEditText = (ClearEditText) mContantView.findViewById(R.id.filter_edit);
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every edit re-filters at once, including the clear done by ViewOnClickListener
				// before switching level.
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		return mContantView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The action bar is rebuilt on every resume; the title and back icon both finish the
		// activity.
		View actionBarLayout = setActionBarLayout(R.layout.activity_moodlog_actionbar);
		TextView titleTv = (TextView) actionBarLayout.findViewById(R.id.moodlog_title);
		titleTv.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.contact);
		titleTv.setOnClickListener(new ViewOnClickListener());
		ImageView addId = (ImageView) actionBarLayout.findViewById(R.id.moodlog_addId);
		addId.setImageResource(R.drawable.sumbit);
		addId.setOnClickListener(new ViewOnClickListener());
		addId.setVisibility(View.GONE);

		ImageView searchIcon = (ImageView) actionBarLayout.findViewById(R.id.moodlog_searchId);
		searchIcon.setImageResource(R.drawable.issue_edit);
		searchIcon.setOnClickListener(new ViewOnClickListener());
		searchIcon.setVisibility(View.GONE);

		Spinner spinner = (Spinner) actionBarLayout.findViewById(R.id.moodlog_spinner);
		spinner.setVisibility(View.GONE);
		ImageView issue = (ImageView) actionBarLayout.findViewById(R.id.moodlog_icon);
		issue.setImageResource(R.drawable.icon_back);
		issue.setOnClickListener(new ViewOnClickListener());
		// The submit icon is shown only in Select mode, so getCheckedContact is reached only when
		// checkedContactList exists.
		if (mAction == Action.Select) {
			addId.setVisibility(View.VISIBLE);
			titleTv.setText(R.string.checked_contacts);
		}
		// Outside Select mode the host activity must be a GridActivity, or these casts throw.
		if (!isSelectGroup) {
			((GridActivity) getActivity()).setDrawerListener(new ActionBarDrawerToggle(getActivity(),
					((GridActivity) getActivity()).getContentLayout(), null, R.string.pass, R.string.cancel) {
				@Override
				public void onDrawerClosed(View view) {
					// Reloads the lower level when the drawer closes while that level is active
					// and its button is enabled.
					if (nextComunicationBut.isEnabled() && selectCount == 2) {
						requestContactInfo("nextGrid", CommonVariable.CURRENTORGLIST.getCurrentOrg().getId());
					}
				}

				@Override
				public void onDrawerOpened(View drawerView) {
				}
			});
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Returns the level to the current one so a rebuilt fragment starts consistent with the
		// highlighted button.
		selectCount = 1;

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		actionBarActivity = ((AppCompatActivity) activity);
	}

	// 过滤的方法
	private void filterData(String filterStr) {
		List<ContactMobileManage> filterDateList = new ArrayList<ContactMobileManage>();

		// An empty filter reuses oldContactList itself, so the sort below reorders that list in
		// place.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = oldContactList;
		} else {
			filterDateList.clear();
			for (ContactMobileManage contact : oldContactList) {
				String name = contact.getName();
				// A contact matches when its name contains the filter anywhere or the string
				// getSelling returns for the name starts with it.
				if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
					filterDateList.add(contact);
				}
			}
		}
		// A sort that throws leaves the list in the order it already had and it is still shown.
		try {
			// 根据a-z进行排序
			Collections.sort(filterDateList, pinyinComparator);
		} catch (Exception e) {
		}
		mContactsAdapater.updateListView(filterDateList);
	}

	@Override
	public void onLetterTouch(String v, int action) {
		mLetterView.setText(v);
		mLetterView.bringToFront();
		mLetterView.setVisibility(View.VISIBLE);
		// Returns -1 when no contact has that first letter; the value goes straight to
		// setSelection.
		int position = mContactsAdapater.getPosition(v);
		mContansList.setSelection(position);
	}

	@Override
	public void onActionUp() {
		mLetterView.setVisibility(View.GONE);
	}

	private class ContactsAdapater extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;
		private Map<String, Object> letterPosition = new HashMap<String, Object>();
		private Map<Integer, Boolean> stateMap;

		/**
		 * Builds the letter index from whatever mContactList holds at construction.
		 */
		public ContactsAdapater(Context context) {
			mInflater = LayoutInflater.from(context);
			if (mAction == Action.Select) {
				stateMap = new HashMap<Integer, Boolean>();
			}
			initLetter();
		}

		/**
		 * Clears the index before rebuilding it so letters missing from the new list no longer map
		 * to stale positions.
		 */
		public void updateListView(List<ContactMobileManage> mList) {
			mContactList = mList;
			letterPosition.clear();
			initLetter();
			notifyDataSetChanged();
		}

		/**
		 * Records the first index of each first letter in the list shown.
		 */
		private void initLetter() {
			if (mContactList == null) {
				return;
			}
			// Keeps only the first index per letter: for first letters A, A, B the map holds A→0
			// and B→2.
			for (int i = 0; i < mContactList.size(); i++) {
				String firstZm = mContactList.get(i).getFirstZm();
				if (!letterPosition.containsKey(firstZm)) {
					letterPosition.put(firstZm, i);
				}
			}
		}

		public int getPosition(String s) {
			if (letterPosition.containsKey(s)) {
				return (Integer) letterPosition.get(s);
			}
			return -1;
		}

		@Override
		public int getCount() {
			return mContactList.size();
		}

		@Override
		public Object getItem(int position) {
			return mContactList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, final ViewGroup parent) {
			final ViewHolder holder;
			final ContactMobileManage contact = mContactList.get(position);
			// Inflates only when the ListView has no recycled row; a recycled row reuses the
			// holder stored in its tag.
			if (view == null) {
				view = mInflater.inflate(R.layout.fragment_contact_item, null);
				// Pads each side by 5% of Utils.getScreenInfo()[0], rounded: 1080 gives 0.05 ×
				// 1080 + 0.5 = 54.5, cast to 54.
				view.setPadding((int) (0.05f * Utils.getScreenInfo()[0] + 0.5f), 0,
						(int) (0.05f * Utils.getScreenInfo()[0] + 0.5f), 0);
				holder = new ViewHolder();
				holder.profilePicture = (ImageView) view.findViewById(R.id.contants_profile_picture);
				holder.nickname = (TextView) view.findViewById(R.id.contacts_item_nick);
				holder.catalog = (TextView) view.findViewById(R.id.contacts_item_catalog);
				holder.catalogLine = view.findViewById(R.id.contacts_item_catalog_line);
				holder.mCheckBox = (CheckBox) view.findViewById(R.id.contacts_check);
				holder.call = (ImageView) view.findViewById(R.id.action_call);
				holder.sms = (ImageView) view.findViewById(R.id.action_message);
				if (mAction == Action.Select) {
					holder.mCheckBox.setVisibility(View.VISIBLE);
					holder.call.setVisibility(View.GONE);
					holder.sms.setVisibility(View.GONE);
				}
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// Clears the path tag from a recycled row so a late image callback for its previous
			// contact cannot find this row.
			holder.profilePicture.setTag(null);
			if (contact.getImgName() != null) {
				String path = PROFILE_PATH + contact.getImgName();
				// A null file means the name resolves outside PROFILE_PATH, so only the
				// placeholder is shown and nothing is loaded or downloaded.
				File file = getProfileFile(contact.getImgName());
				if (file == null) {
					holder.profilePicture.setImageResource(R.drawable.contacts_profile_picture);
				} else if (file.exists()) {
					holder.profilePicture.setTag(path);
					// A non-null return is shown at once; otherwise the placeholder stays until
					// the callback finds the row by its path tag.
					Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(path, null,
							new NativeImageLoader.NativeImageCallBack() {
								@Override
								public void onImageLoader(Bitmap bitmap, String path) {
									// Looks up the view by path rather than using holder, because
									// the holder may have been rebound to another position before
									// the image arrives; no row shows it when the list moved on.
									ImageView mImageView = (ImageView) parent.findViewWithTag(path);
									if (bitmap != null && mImageView != null) {
										mImageView.setImageBitmap(bitmap);
									}
								}
							});
					if (bitmap != null) {
						holder.profilePicture.setImageBitmap(bitmap);
					} else {
						holder.profilePicture.setImageResource(R.drawable.contacts_profile_picture);
					}
				} else {
					// Only starts a download when imgName resolves inside PROFILE_PATH but no file
					// exists yet. The task is given the contact whose header URL to fetch.
					holder.profilePicture.setImageResource(R.drawable.contacts_profile_picture);
					// The position argument is only checked for null in doInBackground; the
					// contact carries the data to fetch.
					new HeaderViewDownload(contact).execute(position);
				}

			} else {
				holder.profilePicture.setImageResource(R.drawable.contacts_profile_picture);
			}

			/**
			 * 判断是否之前存在选中项，存在则默认选中，不存在默认不选中
			 */
			if (mAction == Action.Select) {
				// A contact passed in as already selected is checked on the level where its row
				// first shows: it moves from checkedContactList into that level's list and map.
				Map<Integer, Boolean> levelStateMap = selectCount == 0 ? superiorStateMap
						: selectCount == 1 ? currentStateMap : lowerLevelStateMap;
				List<ContactMobileManage> levelCheckList = selectCount == 0 ? superiorCheckContactList
						: selectCount == 1 ? currentCheckContactList : lowerlevelCheckContactList;
				for (int i = 0; i < checkedContactList.size(); i++) {
					if (checkedContactList.get(i).getId().equals(contact.getId())
							&& !levelStateMap.containsKey(position)) {
						checkedContactList.remove(i);
						levelStateMap.put(position, true);
						levelCheckList.add(contact);
						break;
					}
				}

				// selectCount: 0 上级, 1 本级, 2 下级
				if (selectCount == 0) {
					// The checkbox state comes from the active level's map, not from the recycled
					// view, so a reused row never shows another row's tick.
					holder.mCheckBox.setChecked(superiorStateMap.containsKey(position));
				} else if (selectCount == 1) {
					holder.mCheckBox.setChecked(currentStateMap.containsKey(position));
				} else if (selectCount == 2) {
					holder.mCheckBox.setChecked(lowerLevelStateMap.containsKey(position));
				}

				final ViewHolder holder2 = holder;
				// The listener is replaced on each bind so it captures this row's position and
				// holder.
				holder.mCheckBox.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (holder2.mCheckBox.isChecked()) {
							if (selectCount == 0) {
								// The containsKey checks keep a contact from being added twice to
								// a level list when the same row is ticked again.
								if (!superiorStateMap.containsKey(position)) {
									superiorCheckContactList.add(mContactList.get(position));
									superiorStateMap.put(position, true);
								}
							} else if (selectCount == 1) {
								if (!currentStateMap.containsKey(position)) {
									currentCheckContactList.add(mContactList.get(position));
									currentStateMap.put(position, true);
								}
							} else if (selectCount == 2) {
								if (!lowerLevelStateMap.containsKey(position)) {
									lowerlevelCheckContactList.add(mContactList.get(position));
									lowerLevelStateMap.put(position, true);
								}
							}
						} else {
							if (selectCount == 0) {
								if (superiorStateMap.containsKey(position)) {
									// Unticking removes the contact from the level list and its
									// position from the map, keeping the pair in step.
									superiorCheckContactList.remove(mContactList.get(position));
									superiorStateMap.remove(position);
								}
							} else if (selectCount == 1) {
								if (currentStateMap.containsKey(position)) {
									currentCheckContactList.remove(mContactList.get(position));
									currentStateMap.remove(position);
								}
							} else if (selectCount == 2) {
								if (lowerLevelStateMap.containsKey(position)) {
									lowerlevelCheckContactList.remove(mContactList.get(position));
									lowerLevelStateMap.remove(position);
								}
							}
						}
					}
				});
			}
			holder.nickname.setText(contact.getName());
			String catalog = contact.getFirstZm();
			// The letter header shows on the first row and wherever the first letter differs from
			// the row above; for A, A, B it shows on rows 0 and 2 only.
			if (position == 0) {
				holder.catalogLine.setVisibility(View.VISIBLE);
				holder.catalog.setVisibility(View.VISIBLE);
				holder.catalog.setText(catalog);
			} else if (catalog.equals(mContactList.get(position - 1).getFirstZm())) {
				holder.catalogLine.setVisibility(View.GONE);
				holder.catalog.setVisibility(View.GONE);
			} else {
				holder.catalogLine.setVisibility(View.VISIBLE);
				holder.catalog.setVisibility(View.VISIBLE);
				holder.catalog.setText(catalog);
			}

			// Call and SMS open the dialer or messaging app with the contact's mobile number; in
			// Select mode these icons are hidden.
			holder.call.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:" + contact.getMobile()));
					getActivity().startActivity(intent);
				}
			});

			holder.sms.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_SENDTO);
					intent.setData(Uri.parse("smsto:" + contact.getMobile()));
					getActivity().startActivity(intent);
				}
			});

			return view;
		}

		private class ViewHolder {
			ImageView profilePicture;
			TextView nickname;
			TextView catalog;
			View catalogLine;
			CheckBox mCheckBox;
			ImageView call;
			ImageView sms;
			LinearLayout profile;
		}
	}

	private class HeaderViewDownload extends AsyncTask<Integer, Void, File> {
		private final ContactMobileManage contact;

		HeaderViewDownload(ContactMobileManage contact) {
			this.contact = contact;
		}

		@Override
		protected File doInBackground(Integer... params) {

			// The position passed to execute is non-null here, so this check does not stop the
			// download.
			if (params[0] == null || params[0].equals("")) {
				return null;
			}
			// The target path is resolved again through getProfileFile so the file is written only
			// inside PROFILE_PATH.
			File dir = getProfileFile(contact.getImgName());
			if (dir == null)
				return null;
			InputStream input = FileDownload.getInputStreamFromUrl(contact.getHeaderUrl());
			if (input == null)
				return null;
			FileOutputStream fos = null;
			try {
				// Creates the image directory before the first write; opening the stream fails
				// without it.
				dir.getParentFile().mkdirs();
				fos = new FileOutputStream(dir);
				int c;
				byte[] buf = new byte[1024];
				// Copies the response in 1024-byte chunks until read returns -1 at end of stream.
				while ((c = input.read(buf)) != -1) {
					fos.write(buf, 0, c);
				}
				fos.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				dir.delete();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				dir.delete();
				return null;
			} finally {
				try {
					if (input != null)
						input.close();
					if (fos != null)
						fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// A failed write removes the partial file and returns null. onPostExecute checks
			// existence before refreshing.
			return dir;
		}

		@Override
		protected void onPostExecute(File result) {
			if (result != null && result.exists()) {
				// Refreshes the whole list so getView rebinds and finds the new file on disk.
				mContactsAdapater.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 根据上面发送过去的请求码来区别
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Only the group picker's result is handled; the returned group list replaces any
			// earlier one.
			case 101:
				if (resultCode == Activity.RESULT_OK) {
					Bundle b = new Bundle();
					hasSelectedGroupContactList = (ArrayList<ContactMobileManage>) data.getExtras().getSerializable("checkedGroupList");
				}
				break;
			default:
		}
	}

	/**
	 * Resolves an image name to a file and returns it only if its canonical path lies inside the
	 * directory of PROFILE_PATH; otherwise, or on IOException, returns null.
	 */
	private static File getProfileFile(String imgName) {
		File file = new File(PROFILE_PATH + imgName);
		try {
			// Appending a dummy name and taking the parent gives the directory that PROFILE_PATH
			// names files in.
			File baseDir = new File(PROFILE_PATH + "x").getAbsoluteFile().getParentFile();
			if (baseDir == null) {
				return null;
			}
			String base = baseDir.getCanonicalPath();
			String target = file.getCanonicalPath();
			// The trailing separator stops a sibling folder from passing: with base /img, the
			// target /img2/a.png starts with "/img" but not "/img/".
			if (target.startsWith(base.endsWith(File.separator) ? base : base + File.separator)) {
				return file;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Applies one of three looks by state name; any other string leaves the button as it is.
	 */
	private void setButtonRes(View view, String state) {
		if (state.equals("selected")) {
			Button button = (Button) view;
			button.setTextColor(getResources().getColor(R.color.Red));
			button.setBackgroundResource(R.drawable.contact_drawable_button_selected);
		} else if (state.equals("unSelect")) {
			Button button = (Button) view;
			button.setTextColor(getResources().getColor(R.color.Unselect_contact));
			button.setBackgroundResource(R.drawable.contact_drawable_button_default);
		} else if (state.equals("unUse")) {
			Button button = (Button) view;
			button.setTextColor(getResources().getColor(R.color.Ray_contact));
			button.setBackgroundResource(R.drawable.contact_drawable_button_unuse);
		}
	}

	private void requestContactInfo(String queryType, String orgId) {
		final List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// The grid type picks the level and the organisation id anchors it; both go to the
		// contact-info action as form parameters.
		params.add(new BasicNameValuePair("contacterVo.gridType", queryType));
		params.add(new BasicNameValuePair("contacterVo.organization.id", orgId));
		HttpFactory
				.getDialogInstance(getActivity())
				.execRequestShowProgress(
						new HttpSender(
								getActivity(),
								HttpFactory.getInstance().getHttpClient(),
								getString(R.string.action_contact_info),
								params,
								null,
								false,
								true,
								new HttpCallback() {
									@Override
									public void onReceive(String response, int... objects) {
										List<ContactMobileManage> results = new ArrayList<ContactMobileManage>();
										// An empty or "{}" response yields an empty list, clearing
										// the shown contacts rather than keeping the previous
										// level's.
										if (response == null || response.equals("") || response.equals("{}")) {
										} else {
											GridPage<ContactMobileManage> result = new Gson().fromJson(
													response,
													new TypeToken<GridPage<ContactMobileManage>>() {
													}
															.getType());
											Utils.requestMsgInfo(getActivity());
											results = result.getRows();
										}
										// Stores the new level as the filter source, then rebinds
										// and re-indexes letters through updateListView.
										oldContactList = results;
										mContactsAdapater.updateListView(oldContactList);// 获取数据后更新
										mContactsAdapater.notifyDataSetChanged();
									}

									@Override
									public void onFail(String msg, int... objects) {
										Toast.makeText(getActivity(), "请求失败!原因：" + msg, Toast.LENGTH_SHORT).show();
									}
								},
								0));
	}

	class ViewOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Clears the filter first so the shown list tracks oldContactList when the level
			// changes.
			mClearEditText.setText("");
			switch (v.getId()) {
				case R.id.pre_commId:// 向上
					// Each level case sets selectCount so getView and checkbox clicks use that
					// level's map and list, then restyles only enabled buttons.
					selectCount = 0;
					requestContactInfo("previousGrid", CommonVariable.currentUser.getOrganization().getId());
					if (preCommunicationBut.isEnabled()) {
						setButtonRes(preCommunicationBut, "selected");
					}
					if (nextComunicationBut.isEnabled()) {
						setButtonRes(nextComunicationBut, "unSelect");
					}
					setButtonRes(curComunictionBut, "unSelect");
					break;
				case R.id.cur_commId:// 本单位
					selectCount = 1;
					requestContactInfo("currentGrid", CommonVariable.currentUser.getOrganization().getId());
					if (preCommunicationBut.isEnabled()) {
						setButtonRes(preCommunicationBut, "unSelect");
					}
					if (nextComunicationBut.isEnabled()) {
						setButtonRes(nextComunicationBut, "unSelect");
					}
					setButtonRes(curComunictionBut, "selected");
					break;
				case R.id.next_commId:// 向下
					requestContactInfo("nextGrid", CommonVariable.currentUser.getOrganization().getId());
					selectCount = 2;
					if (preCommunicationBut.isEnabled()) {
						setButtonRes(preCommunicationBut, "unSelect");
					}
					if (nextComunicationBut.isEnabled()) {
						setButtonRes(nextComunicationBut, "selected");
					}
					setButtonRes(curComunictionBut, "unSelect");
					break;
				case R.id.moodlog_title:
					getActivity().finish();
					break;
				// Submit returns the group contacts when there are any, plus the ticked contacts,
				// then closes the activity.
				case R.id.moodlog_addId:
					Intent intent = new Intent();
					Bundle result = new Bundle();
					if (hasSelectedGroupContactList != null
							&& hasSelectedGroupContactList.size() > 0) {
						result.putSerializable("checkedGroup",
								(Serializable) hasSelectedGroupContactList);// 返回的值，还是使用Intent对象保存

					}
					List<ContactMobileManage> checkedList = new ArrayList<ContactMobileManage>();
					result.putSerializable("checkedList", (Serializable) getCheckedContact());// 返回的值，还是使用Intent对象保存
					intent.putExtras(result);
					getActivity().setResult(Activity.RESULT_OK, intent);
					getActivity().finish();
					break;
				case R.id.moodlog_icon:
					getActivity().finish();
					break;
			}
		}
	}

	/**
	 * 获取联系人列表中被选中联系人列表
	 *
	 * @return
	 */
	public List<ContactMobileManage> getCheckedContact() {
		// Joins the non-empty level lists in superior, current, lower order, then adds contacts
		// passed in whose rows never bound.
		List<ContactMobileManage> checkedContactList1 = new ArrayList<ContactMobileManage>();
		// The returned list is one of the level lists with the others appended to it, or a new
		// empty list when none has entries; with sizes 2, 0 and 3, the superior list grows to 5.
		if (superiorCheckContactList.size() > 0 && currentCheckContactList.size() > 0
				&& lowerlevelCheckContactList.size() > 0) {
			superiorCheckContactList.addAll(currentCheckContactList);
			superiorCheckContactList.addAll(lowerlevelCheckContactList);
			checkedContactList1 = superiorCheckContactList;
		}
		if (superiorCheckContactList.size() > 0 && currentCheckContactList.size() == 0
				&& lowerlevelCheckContactList.size() == 0) {
			checkedContactList1 = superiorCheckContactList;
		}
		if (superiorCheckContactList.size() == 0 && currentCheckContactList.size() > 0
				&& lowerlevelCheckContactList.size() == 0) {
			checkedContactList1 = currentCheckContactList;
		}
		if (superiorCheckContactList.size() == 0 && currentCheckContactList.size() == 0
				&& lowerlevelCheckContactList.size() > 0) {
			checkedContactList1 = lowerlevelCheckContactList;
		}
		if (superiorCheckContactList.size() > 0 && currentCheckContactList.size() > 0
				&& lowerlevelCheckContactList.size() == 0) {
			superiorCheckContactList.addAll(currentCheckContactList);
			checkedContactList1 = superiorCheckContactList;
		}
		if (superiorCheckContactList.size() > 0 && currentCheckContactList.size() == 0
				&& lowerlevelCheckContactList.size() > 0) {
			superiorCheckContactList.addAll(lowerlevelCheckContactList);
			checkedContactList1 = superiorCheckContactList;
		}
		if (superiorCheckContactList.size() == 0 && currentCheckContactList.size() > 0
				&& lowerlevelCheckContactList.size() > 0) {
			currentCheckContactList.addAll(lowerlevelCheckContactList);
			checkedContactList1 = currentCheckContactList;
		}
		// Contacts chosen earlier whose rows never showed stay chosen.
		checkedContactList1.addAll(checkedContactList);
		return checkedContactList1;
	}

}
