/*
 * Drives a single issue form in three modes, Add, Edit or View, chosen by the "action" argument
 * read in onCreate before any view exists. A ViewBehavioralController binds the configured "Issue"
 * views and fills them from makeDataSrc. It also reports option and multi-choice picks back
 * through mOnOptionClick and checkedNumber. Type selection runs through chained dialogs: big types
 * fetched from the server, a filtered list, then small types fetched per domain with a checkbox
 * list. These leave a "bigId,smallId,..." string in selectedTypeId. Submitting validates, builds
 * request parameters and renames attachments to URL-encoded names, then sends them and restores
 * the names; if validation fails it offers to save a JSON draft locally. In View mode the buttons
 * accept (deal code 61) or hand off to a handling screen, and open the flow screen with the deal
 * logs.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.adapter.MainPartiesAdapter;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.bean.AttachFile;
import com.aldelin.sgcp.bean.PropertyDict;
import com.aldelin.sgcp.bean.PropertyDictSimple;
import com.aldelin.sgcp.bean.issue.GetIssueHandleData;
import com.aldelin.sgcp.bean.issue.IssueAttachFile;
import com.aldelin.sgcp.bean.issue.IssueCheck;
import com.aldelin.sgcp.bean.issue.IssueLogNew;
import com.aldelin.sgcp.bean.issue.IssueLogNewAttach;
import com.aldelin.sgcp.bean.issue.IssueNew;
import com.aldelin.sgcp.bean.issue.IssueType;
import com.aldelin.sgcp.bean.issue.IssueTypeDomain;
import com.aldelin.sgcp.bean.issue.MainParties;
import com.aldelin.sgcp.bean.issue.NewIssueTypeDomain;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.database.DatabaseOperate;
import com.aldelin.sgcp.util.file.FileUtils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;
import com.aldelin.sgcp.util.sound_recorder.Recorder;
import com.aldelin.sgcp.util.tvf.ViewBehavioralController;
import com.aldelin.sgcp.util.tvf.ViewBehavioralController.OnViewFoundListener;
import com.aldelin.sgcp.util.tvf.behavior.BehaviorMultiOptional;
import com.aldelin.sgcp.util.tvf.behavior.BehaviorOptional;
import com.aldelin.sgcp.util.tvf.behavior.BehaviorOptional.OnOptionClickListener;
import com.aldelin.sgcp.util.tvf.core.ControllerCore.ViewAttribute;
import com.aldelin.sgcp.widget.DatePickerWidget;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.SettingCheckView;
import com.aldelin.sgcp.widget.SettingCheckView.OnCheckListener;
import com.aldelin.sgcp.widget.attachments.AttachmentView;
import com.aldelin.sgcp.widget.attachments.InputViewWithRecorder;
import com.aldelin.sgcp.widget.dialog.BaseDialog;
import com.aldelin.sgcp.widget.dialog.BaseDialog.Builder.OnDialogItemClickListener;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 事物信息详细
 */
public class IssueEditFragment extends Fragment implements OnClickListener,
    BehaviorMultiOptional.CheckedNumberListener,
    OnViewFoundListener,
    AttachmentView.PostDeleteRequestListener,
    InputViewWithRecorder.PostRecorderDeleteRequestListener {

  /**
   * Host activity, set in onAttach; setActionBarLayout and the soft-keyboard hiding in
   * ViewMenuClickListener read it, so onAttach must run first.
   */
  private GridActivity mBaseContext;
  /**
   * Assigned only by the ListAdapter constructor, which then uses it to inflate each small-type
   * row.
   */
  private FragmentActivity mContext;
  private View mContentView;
  /**
   * Rebuilt from scratch on every makeDataSrc call. Keys are view ids; the negated id of an option
   * field holds its stored value, while the positive id holds a fixed label string.
   */
  private SparseArray<Object> mDataSrc;
  private InputView issueName; // 事件名称
  private InputView issuePosition;// 发生地点
  private InputViewWithRecorder mContentInputView;
  private AttachmentView mAttachmentView;
  private InputView peopleCount; // 涉及人数
  private TextView titleTextView;
  private InputView mTimeView;
  private InputView occurOrg;
  /**
   * These three lists are the latest selections that checkedNumber reports for the keys
   * issue_dispute, issue_safe and issue_livelihood. addToDataBase tags them with domain ids "1",
   * "2" and "3" respectively.
   */
  private ArrayList<PropertyDictSimple> mSelectedDisupte;
  private ArrayList<PropertyDictSimple> mSelectedSalf;
  private ArrayList<PropertyDictSimple> mSelectedLive;
  private TextView typeContent;
  /**
   * Issue passed in the arguments. It is read in Edit and View, and in Add when a draft is
   * reopened; it stays null when no "issueCheck" argument exists.
   */
  private IssueCheck mIssue;
  private List<IssueLogNew> mIssueDealLogs;
  private Action mAction;
  private ViewBehavioralController mFactory;
  private InputView serialNumber; // 转办单编号
  private List<NewIssueTypeDomain> newIssueTypeDomain;
  private Button mSeletedType;
  private InputView mBigType;
  private InputView mSmallType;
  private ListAdapter adapter;
  private List<IssueType> mIssueTypes;
  private List<NewIssueTypeDomain> mIssueTypeDomains;
  private Button mDispute;
  private Button mLivelihood;
  private Button mSafe;
  /**
   * Holds "bigId,smallId1,smallId2,…" built in onCreate. Edit submission sends it when the type
   * summary text still equals defaultIssueType, meaning the user did not pick new types.
   */
  private String defaultSelectedTypeId;
  private String defaultIssueType = null;
  /**
   * Attachment files renamed by addAllFiles. Each index lines up with oldFileNames, so
   * FileUtils.restoreFileNames can put the original names back.
   */
  private ArrayList<File> mFiles = new ArrayList<File>();
  private String mFileNameWithoutPath;
  private String[] oldFileNames;
  private SettingCheckView scv;
  private InputView mMediateWay;
  private InputView mMediatePerson;
  private InputView mMediateDepart;
  private InputView mMediateSuccess;
  private InputView mMediateTime;
  private InputView mMediateDescription;
  private LinearLayout layout_mediate;
  private LinearLayout layout_addperson;
  private LinearLayout layout_mediation_organization;
  private InputView issuePerson;
  private ImageButton addPerson;
  private GridView mainparties;
  private MainPartiesAdapter mpAdapter;
  private MainParties vo;
  /**
   * Label of the last certificate type chosen in the add-person dialog's option listener. It is a
   * field, so it keeps its value from one dialog to the next until a new option is picked.
   */
  private String personId = "";
  private DatePickerWidget mDatePickerWidget;
  private DatePickerWidget mDatePickerWidget1;
  private String draftTitle = null;// 草稿名称
  /**
   * occurOrgId and occurName are captured in Edit mode from the stored issue. issueSubmit sends
   * them instead of the current organisation when that organisation's level internalId exceeds 20.
   */
  private String occurOrgId = null;
  private String occurName = null;
  private EditText mMobile1;
  private EditText mMobile2;
  private InputView mMediatePhone;
  private String bigTypeId;
  private String bigtypeName;
  private String smalltypeName;
  /**
   * Whenever arguments exist, onCreate overwrites this with Bundle.getBoolean, which returns false
   * when the key is absent.
   */
  boolean isShowHandleBtn = true;

  @Override
  @SuppressWarnings({ "unchecked" })
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without arguments every mode field stays null, so none of the Add/Edit/View branches below
    // or in onCreateView run.
    Bundle args = getArguments();
    if (args != null) {
      mAction = (Action) args.getSerializable("action");
      mIssue = (IssueCheck) args.getSerializable("issueCheck");
      // The map of log attachments is kept only in View mode, where the process button pairs it
      // with mIssueDealLogs.
      if (mAction == Action.View) {// 当查看状态时直接编辑状态下相关附件
        issueLogAttachList = mIssue.getIssueLogAttachFiles();
      }
      draftTitle = args.getString("draftTitle");
      isShowHandleBtn = args.getBoolean("isShowHandleBtn");
      mIssueDealLogs = (List<IssueLogNew>) args.getSerializable("issueDealLogs");
      // Rebuilds the stored type selection as display text and id strings so the type summary can
      // show it, and so Edit can resubmit it unchanged.
      if (mAction == Action.Edit || mAction == Action.View) {
        List<IssueType> mIssueType = new ArrayList<IssueType>();
        mIssueType = mIssue.getIssueNew().getIssueTypes();

        // The buffers are instance fields initialised at construction, so they already exist here;
        // clearing them keeps a repeated onCreate from appending onto old text.
        if (smallTypeNameBuffer.length() != 0) {
          smallTypeNameBuffer.setLength(0);
        }
        if (smallTypeIdBuffer.length() != 0) {
          smallTypeIdBuffer.setLength(0);
        }

        // The big type always comes from the first entry, while each entry adds its name and id.
        // For example, types A (id 5) and B (id 7) in domain D (id 2) give smalltypeName "A,B",
        // defaultSelectedTypeId "2,5,7" and defaultIssueType "D-A,B".
        for (int i = 0; i < mIssueType.size(); i++) {
          bigtypeName = mIssueType.get(0).getIssueTypeDomain().getDomainName();
          bigTypeId = mIssueType.get(0).getIssueTypeDomain().getId();
          smallTypeNameBuffer.append(mIssueType.get(i).getIssueTypeName() + ",");
          smallTypeIdBuffer.append(mIssueType.get(i).getId() + ",");
        }
        // Drops the trailing comma that the loop leaves after the last name.
        if (smallTypeNameBuffer.length() > 0) {
          smalltypeName = smallTypeNameBuffer.substring(0, smallTypeNameBuffer.length() - 1);
        }
        if (smallTypeIdBuffer.length() > 0 && bigTypeId != null) {
          defaultSelectedTypeId =
              bigTypeId + "," + smallTypeIdBuffer
                  .substring(0, smallTypeIdBuffer.length() - 1);
        }
        // With an empty type list both parts are still null, and string concatenation produces
        // "null-null".
        defaultIssueType = bigtypeName + "-" + smalltypeName;
      }
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The cast requires the host to be a GridActivity; any other activity throws
    // ClassCastException here.
    mBaseContext = (GridActivity) activity;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mContentView = inflater.inflate(R.layout.fragment_issue_edit, null);

    ((GridActivity) getActivity()).mTitle = getActivity().getString(R.string.issue_add);
    // Installs the custom action bar view and uses it directly below to find the title and three
    // buttons.
    View v = setActionBarLayout(R.layout.activity_moodlog_actionbar);

    titleTextView = (TextView) v.findViewById(R.id.moodlog_title);
    titleTextView.setVisibility(View.VISIBLE);

    // All three action-bar buttons share ViewMenuClickListener, which routes by view id. The
    // search slot is reused as a cancel button.
    ImageButton addButton = (ImageButton) v.findViewById(R.id.moodlog_addId);
    addButton.setOnClickListener(new ViewMenuClickListener());

    ImageButton processButton = (ImageButton) v.findViewById(R.id.moodlog_processId);
    processButton.setOnClickListener(new ViewMenuClickListener());

    ImageButton cancelButton = (ImageButton) v.findViewById(R.id.moodlog_searchId);
    cancelButton.setOnClickListener(new ViewMenuClickListener());
    cancelButton.setImageResource(R.drawable.cancel);

    // In View mode the add slot becomes the handle button, shown only when isShowHandleBtn is
    // true, and the process button opens the flow screen; in Add and Edit it is a submit button.
    if (mAction == Action.View) {
      processButton.setVisibility(View.VISIBLE);
      addButton.setImageResource(R.drawable.issue_handle);
      if (!isShowHandleBtn) {
        addButton.setVisibility(View.GONE);
      } else {
        addButton.setVisibility(View.VISIBLE);
      }

    } else {
      processButton.setVisibility(View.GONE);
      addButton.setImageResource(R.drawable.sumbit);
    }
    Spinner mSpinner = (Spinner) v.findViewById(R.id.moodlog_spinner);
    mSpinner.setVisibility(View.GONE);
    ImageView mimg = (ImageView) v.findViewById(R.id.moodlog_icon);
    mimg.setImageResource(R.drawable.org_normal);
    mimg.setVisibility(View.GONE);
    mimg.setOnClickListener(new ViewMenuClickListener());

    mContentView.findViewById(R.id.issue_type_layout).setAnimation(
        AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_enter));

    mSeletedType = (Button) mContentView.findViewById(R.id.issue_type_select);
    typeContent = (TextView) mContentView.findViewById(R.id.tv_type_content);

    // A reopened draft shows its draft title in Add mode. View and Edit show the type summary
    // computed in onCreate.
    if (mAction == Action.Add) {
      if (draftTitle != null && !draftTitle.trim().equals("")) {
        titleTextView.setText(draftTitle);
      } else {
        titleTextView.setText(R.string.issue_add);
      }
      mSeletedType.setText(getString(R.string.select_issue_type));
    } else if (mAction == Action.View) {
      titleTextView.setText(R.string.issue_check);
      mSeletedType.setText(getString(R.string.view_issue_type));
      typeContent.setText(defaultIssueType);
    } else if (mAction == Action.Edit) {
      titleTextView.setText(R.string.issue_edit);
      mSeletedType.setText(getString(R.string.select_issue_type));
      typeContent.setText(defaultIssueType);
    }

    mTimeView = (InputView) mContentView.findViewById(R.id.issue_time);

    mContentInputView =
        (InputViewWithRecorder) mContentView.findViewById(R.id.issue_content);

    mAttachmentView =
        (AttachmentView) mContentView.findViewById(R.id.issue_attachment_view);

    // The attachment view needs the fragment so its results come back through this fragment's
    // onActivityResult.
    mAttachmentView.setFragment(this);

    mAttachmentView.setPostDeleteRequestListener(this);
    mContentInputView.setRecorderPostDeleteRequestListener(this);

    addPerson = (ImageButton) mContentView.findViewById(R.id.add_people);
    issuePerson = (InputView) mContentView.findViewById(R.id.issue_people);
    layout_addperson = (LinearLayout) mContentView.findViewById(R.id.layout_addperson);
    issueName = (InputView) mContentView.findViewById(R.id.issue_name);
    issuePosition = (InputView) mContentView.findViewById(R.id.issue_position);
    peopleCount = (InputView) mContentView.findViewById(R.id.issue_people_count);
    // Limits the people count to six characters, so the Integer.valueOf call in addToDataBase
    // stays far below the int limit (at most 999999 for digits).
    peopleCount.getEditText().setFilters(new InputFilter[] { new LengthFilter(6) });
    occurOrg = (InputView) mContentView.findViewById(R.id.issue_org);

    TextView tvPeople = (TextView) mContentView.findViewById(R.id.tv_people);
    tvPeople.setCompoundDrawablesWithIntrinsicBounds(
        Utils.getRequiredIcon(getResources().getDimensionPixelSize(R.dimen.requiredicon_height)),
        null, null, null);

    serialNumber = (InputView) mContentView.findViewById(R.id.issue_serialNum);

    TextView mType = (TextView) mContentView.findViewById(R.id.tv_type);
    mType.setCompoundDrawablesWithIntrinsicBounds(
        Utils.getRequiredIcon(getResources().getDimensionPixelSize(R.dimen.requiredicon_height)),
        null, null, null);

    scv = (SettingCheckView) mContentView.findViewById(R.id.is_mediate);
    mMediateTime = (InputView) mContentView.findViewById(R.id.mediate_time);
    layout_mediate = (LinearLayout) mContentView.findViewById(R.id.layout_mediate);
    layout_mediate.setVisibility(View.VISIBLE);
    mainparties = (GridView) mContentView.findViewById(R.id.mainparties);
    // Tapping an existing party opens the same dialog used for adding, but read-only because a
    // non-null party is passed.
    mainparties.setOnItemClickListener(new OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        showAddPersonDialog(mpAdapter.getMpList().get(arg2));
      }

    });
    mMediateDepart = (InputView) mContentView.findViewById(R.id.mediate_department);
    mMediatePerson = (InputView) mContentView.findViewById(R.id.mediate_person);
    mMediateWay = (InputView) mContentView.findViewById(R.id.mediation_way);
    mMediateSuccess = (InputView) mContentView.findViewById(R.id.mediation_success);
    mMediatePhone = (InputView) mContentView.findViewById(R.id.mediator_phone);
    mMediateDescription = (InputView) mContentView.findViewById(R.id.mediate_description);
    mMobile1 = (EditText) mContentView.findViewById(R.id.mobile1);
    mMobile2 = (EditText) mContentView.findViewById(R.id.mobile2);
    layout_mediation_organization = (LinearLayout) mContentView.findViewById(R.id.mediation_organization_layout);
    
    mMobile1.setInputType(InputType.TYPE_CLASS_PHONE);
    mMobile2.setInputType(InputType.TYPE_CLASS_PHONE);
    
    mMediatePhone.setOnClickListener(this);
    mMediateWay.setOnClickListener(this);
    mMediateSuccess.setOnClickListener(this);
    mSeletedType.setOnClickListener(this);
    mMediateTime.setOnClickListener(this);
    occurOrg.setOnClickListener(this);
    addPerson.setOnClickListener(this);
    mTimeView.setOnClickListener(this);

    // Fires on both gaining and losing focus and only warns; issueSubmit is what actually blocks
    // special characters.
    issueName.setOnFocusChangeListener(new OnFocusChangeListener() {

      @Override
      public void onFocusChange(View arg0, boolean arg1) {
        if (Utils.isSpecialCharacter(issueName.getContent())) {
          Utils.showTip(getString(R.string.tip_issue_name_special_character), false);
        }
      }
    });
    // Used for the mediation deadline, where onClick sets today as the minimum. The picked date is
    // written into the calling view, which therefore must be an EditText, and cancelling clears
    // it.
    mDatePickerWidget = new DatePickerWidget(getActivity()) {
      @Override
      public void onDatePicked(String date, View view) {
        super.onDatePicked(date, view);
        ((EditText) view).setText(date);
      }

      @Override
      public void onCanceled(View view) {
        super.onCanceled(view);
        ((EditText) view).setText("");
      }

    };
    // Used for the occurrence date, where onClick sets today as the maximum; otherwise it behaves
    // like the first picker.
    mDatePickerWidget1 = new DatePickerWidget(getActivity()) {
      @Override
      public void onDatePicked(String date, View view) {
        super.onDatePicked(date, view);
        ((EditText) view).setText(date);

      }

      @Override
      public void onCanceled(View view) {
        super.onCanceled(view);
        ((EditText) view).setText("");
      }

    };
    // The controller pulls its initial values from makeDataSrc, so that method runs during
    // applyConfig and needs every field view above already found.
    mFactory = new ViewBehavioralController() {

      @Override
      protected SparseArray<Object> getConvenientDataSource() {
        return makeDataSrc();
      }
    };
    mFactory.setOnOptionClickListener(mOnOptionClick);
    // A static setter, so the checked-count callback is registered for BehaviorMultiOptional as a
    // whole rather than for this controller instance.
    BehaviorMultiOptional.setCheckedNumber(this);
    mFactory.setOnViewFoundListener(this);
    mFactory.applyConfig(mContentView, "Issue");

    // Fields outside the configured set are disabled by hand; configured views are disabled in
    // onFound.
    if (mAction == Action.View) {
      occurOrg.setEnabled(false);
      scv.setEnabled(false);
      mMediateDepart.setEnabled(false);
      mMediateTime.setEnabled(false);
      mMediatePerson.setEnabled(false);
      mMediateDepart.setEnabled(false);
      mMediateSuccess.setEnabled(false);
      mMediatePhone.setEnabled(false);
      mMobile1.setEnabled(false);
      mMobile2.setEnabled(false);
    }
    // Turning mediation on swaps the free-text party field for the party grid and clears the text.
    // Turning it off hides the mediation section and marks four mediation fields as not required,
    // so validateRequestParams does not demand them. Nothing in this listener marks them required
    // again.
    scv.setOnCheckEvent(new OnCheckListener() {

      @Override
      public void onChecked(View v, Boolean checkValue) {
        if (checkValue) {
          layout_addperson.setVisibility(View.VISIBLE);
          issuePerson.setVisibility(View.GONE);
          issuePerson.getEditText().getText().clear();
          mMediateTime.setVisibility(View.VISIBLE);
          layout_mediation_organization.setVisibility(View.VISIBLE);
        } else {
          layout_addperson.setVisibility(View.GONE);
          issuePerson.setVisibility(View.VISIBLE);
          mMediateTime.setVisibility(View.GONE);
          layout_mediation_organization.setVisibility(View.GONE);          
          mFactory.ignoreRequired(R.id.mediate_department);
          mFactory.ignoreRequired(R.id.mediation_way);
          mFactory.ignoreRequired(R.id.mediate_description);
          mFactory.ignoreRequired(R.id.mediate_person);
        }
      }
    });
    return mContentView;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
    // Clears the menu first so items from an earlier screen do not stay when this mode's menu is
    // inflated.
    menu.clear();
    if (mAction == Action.View) {
      menuInflater.inflate(R.menu.menu_issue_handle, menu);
      // Deal code 61 means the step is waiting to be received. Item index 1, the handle entry, is
      // relabelled and then shown or hidden by isShowHandleBtn, so the View menu must hold at
      // least two items.
      if (mIssue != null && mIssue.getDealCode() == 61) {
        menu.getItem(1).setTitle(getString(R.string.receive));
      }
      menu.getItem(1).setVisible(isShowHandleBtn);
    } else if (mAction == Action.Add) {
      menuInflater.inflate(R.menu.menu_issue_add, menu);
    } else if (mAction == Action.Edit) {
      menuInflater.inflate(R.menu.menu_issue_edit, menu);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.issue_menu_handle:
        // Same branch as the action-bar add button in View mode: code 61 receives the issue, any
        // other code opens the handling screen.
        if (mIssue.getDealCode() == 61) {
          issueAccept();
        } else {
          issueHandle();
        }
        break;
      case R.id.issue_menu_sumbie:
        issueSubmit(R.string.action_issue_add);
        break;
      case R.id.issue_menu_edit:
        issueSubmit(R.string.action_issue_edit);
        break;
      case R.id.issue_menu_return:
        getActivity().getSupportFragmentManager().popBackStack();
        break;
      case R.id.issue_menu_flow:
        // This route passes only the logs; the action-bar process button also passes the per-log
        // attachments.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // 创建新的Fragment实例
        
        IssueFlowFragment issueFlowFragment = new IssueFlowFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("issueLogs", (Serializable) mIssueDealLogs);
        issueFlowFragment.setArguments(bundle);
        transaction.replace(R.id.content_frame, issueFlowFragment);
        // 添加Fragment改变的历史记录,方便按返回键时能够返回改变之前的内容
        transaction.addToBackStack(null);
        // 提交修改
        transaction.commit();
        break;
      case R.id.issue_menu_cancel:
        getActivity().getSupportFragmentManager().popBackStack();
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  private void issueAccept() {
    // Only asks the server for the receiving record. The actual receipt is posted from
    // showAcceptDialog once the user confirms name and phone.
    Map<String, String> params = new HashMap<String, String>();
    params.put("dealCode", "61");
    params.put("keyId", "" + mIssue.getKeyId());
    HttpSender sender =
        new HttpSender(getActivity(),
            HttpFactory.getInstance().getHttpClient(),
            getString(R.string.action_issue_accept),
            HttpUtils.constructParameter(params),
            null,
            false,
            true,
            new HttpCallback() {
              @Override
              public void onReceive(String result, int... what) {
                // Dates in the reply are parsed as yyyy-MM-dd, and the resulting log pre-fills the
                // receive dialog.
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
                IssueLogNew iln = gson.fromJson(result, IssueLogNew.class);
                showAcceptDialog(iln);
              }

              @Override
              public void onFail(String message, int... what) {
                Utils.showTip(message, false);
              }
            },
            0);
    HttpFactory.getDialogInstance(getActivity()).execRequestShowProgress(sender);
  }

  public void showAcceptDialog(final IssueLogNew iln) {
    View view =
        LayoutInflater.from(getActivity()).inflate(R.layout.dialog_layout_accept, null);
    final Button ok = (Button) view.findViewById(R.id.ok);
    final Button cancel = (Button) view.findViewById(R.id.cancel);
    final InputView accepter = (InputView) view.findViewById(R.id.edit_accepter);
    final InputView phone = (InputView) view.findViewById(R.id.edit_phone);
    // The phone field takes digits only.
    phone.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
    final BaseDialog.Builder builder =
        new BaseDialog.Builder(getActivity()).addCloseIcon()
            .setDialogContentView(view).setTitle(getActivity().getResources().getString(R.string.receive));
    accepter.getEditText().setText(iln.getDealUserName());
    phone.getEditText().setText(iln.getMobile());
    ok.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View arg0) {
        // Both fields must be non-empty before the request is built; otherwise a tip is shown and
        // the dialog stays open.
        if (accepter.getEditText().getText().toString().equals("")) {
          Utils.showTip(getActivity().getResources().getString(R.string.tip_input_receiver), false);
          return;
        }
        if (phone.getEditText().getText().toString().equals("")) {
          Utils.showTip(getActivity().getResources().getString(R.string.tip_input_mobile), false);
          return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("keyId", "" + mIssue.getKeyId());
        params.put("dealCode", "61");
        // The organisation and issue ids come from the log returned by issueAccept, so that call
        // must have succeeded first.
        params.put("operation.dealOrg.id", "" + iln.getDealOrg().getId());
        params.put("operation.issue.id", "" + iln.getIssue().getId());
        params.put("operation.dealUserName", accepter.getEditText().getText()
            .toString());
        params.put("operation.mobile", phone.getEditText().getText().toString());

        HttpSender sender =
            new HttpSender(getActivity(),
                HttpFactory.getInstance().getHttpClient(),
                getString(R.string.action_issue_handle),
                HttpUtils.constructParameter(params),
                null,
                false,
                true,
                new HttpCallback() {
                  @Override
                  public void onReceive(String result, int... what) {
                    // Only an exact "true" body closes the dialog and leaves this screen; any
                    // other body does nothing, and the dialog stays.
                    if (result.equals("true")) {
                      Utils.showTip(getActivity().getResources()
                          .getString(R.string.tip_receive_success), false);
                      BaseDialog.Builder.removeDialog(true);
                      getActivity().getSupportFragmentManager().popBackStack();
                    }
                  }

                  @Override
                  public void onFail(String message, int... what) {
                    Utils.showTip(message, false);
                  }

                },
                0);
        HttpFactory.getDialogInstance(getActivity())
            .execRequestShowProgress(sender);
      }
    });
    cancel.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View arg0) {
        builder.dismiss();
      }
    });
    builder.show();
  }

  private void issueHandle() {
    Map<String, String> params = new HashMap<String, String>();
    // The key id of the checked issue is sent as the step id for the handling data.
    params.put("issueStepId", "" + mIssue.getKeyId());
    HttpSender sender =
        new HttpSender(getActivity(),
            HttpFactory.getInstance().getHttpClient(),
            (getActivity().getString(R.string.action_issue_getHandleData)),
            HttpUtils.constructParameter(params),
            null,
            false,
            true,
            new HttpCallback() {
              @Override
              public void onReceive(String result, int... what) {
                FragmentTransaction transaction =
                    getActivity().getSupportFragmentManager()
                        .beginTransaction();
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
                GetIssueHandleData d = null;
                // A parse failure is caught and printed, so no handling screen opens and no tip is
                // shown.
                try {
                  d = gson.fromJson(result, GetIssueHandleData.class);
                  // 创建新的Fragment实例
                  IssueHandleFragment issueFlowFragment =
                      new IssueHandleFragment();
                  Bundle bundle = new Bundle();
                  bundle.putSerializable("issueHandleData", d);
                  issueFlowFragment.setArguments(bundle);
                  transaction.replace(R.id.content_frame,
                      issueFlowFragment);
                  // 添加Fragment改变的历史记录,方便按返回键时能够返回改变之前的内容
                  transaction.addToBackStack(null);
                  // 提交修改
                  transaction.commit();
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }

              @Override
              public void onFail(String message, int... what) {
                Utils.showTip(message, false);
              }
            },
            0);
    HttpFactory.getDialogInstance(getActivity()).execRequestShowProgress(sender);
  }

  /**
   * Collects files to upload: the update list in Edit, the full list in Add, and nothing in View.
   * Recorder files go straight into attachFiles without renaming.
   */
  private void addAllFiles(List<File> attachFiles) {
    mFiles.clear();
    if (mAction == Action.Edit) {
      mFiles.addAll(mAttachmentView.getAttachmentsListForUpdate());
      List<Recorder> recorders = mContentInputView.getRecordersForUpdate();
      for (Recorder r : recorders) {
        attachFiles.add(r.sampleFile());
      }
    } else if (mAction == Action.Add) {
      mFiles.addAll(mAttachmentView.getAttachmentsList());

      List<Recorder> recorders = mContentInputView.getRecorders();
      for (Recorder r : recorders) {
        attachFiles.add(r.sampleFile());
      }
    }

    // Sized to mFiles so indices match. Zero-length files are skipped and leave a null slot in
    // oldFileNames.
    oldFileNames = new String[mFiles.size()];
    for (int i = 0; i < mFiles.size(); i++) {
      File f = mFiles.get(i);
      if (f.length() != 0) {
        oldFileNames[i] = f.getName();
        // The directory comes from each file's own path.
        mFileNameWithoutPath = f.getPath().substring(0, f.getPath().length() - f.getName().length());
        // Renames each file in place to its URL-encoded name; for example "/sd/a b.jpg" becomes
        // "/sd/a+b.jpg", because URLEncoder encodes a space as '+'. When the rename fails, the
        // file is sent under its old name and mFiles keeps the old File.
        try {
          File temp = new File(mFileNameWithoutPath + URLEncoder.encode(f.getName(), "utf-8"));
          if (f.renameTo(temp)) {
            f = temp;
            mFiles.set(i, f);
          }
        } catch (UnsupportedEncodingException e1) {
          Debug.Log(e1);
        }
        attachFiles.add(f);
      }
    }
  }

  private void restoreFileNames() {
    // Works only after addAllFiles, since it relies on mFiles and oldFileNames sharing indices.
    FileUtils.restoreFileNames(mFiles, oldFileNames);
  }

  public SparseArray<Object> makeDataSrc() {
    mDataSrc = new SparseArray<Object>();
    // The two option fields get a fixed label string under their positive id; the stored value
    // goes under the negative id when an issue exists.
    mDataSrc.put(R.id.issue_scale,"事件性质");
    mDataSrc.put(R.id.mediation_way,"化解方式");
    if (mIssue != null) {
      mDataSrc.put(R.id.issue_name, mIssue.getIssueNew().getSubject());
      mDataSrc.put(R.id.issue_position, mIssue.getIssueNew().getOccurLocation());

      mDataSrc.put(R.id.issue_time, mIssue.getIssueNew().getOccurDate());
      mDataSrc.put(R.id.issue_people_count, mIssue.getIssueNew().getRelatePeopleCount());
      mDataSrc.put(R.id.issue_people, mIssue.getIssueNew().getMainCharacters());
      mDataSrc.put(-R.id.issue_scale, mIssue.getIssueNew().getIssueKind());

      mDataSrc.put(R.id.issue_important, mIssue.getIssueNew().getImportant());
      mDataSrc.put(R.id.issue_urgency, mIssue.getIssueNew().getIsEmergency());
      // The deadline row appears only when viewing an issue waiting to be received (code 61) whose
      // first log has a deadline.
      if (mAction == Action.View && mIssue.getDealCode() == 61 && mIssue.getIssueLogs() != null
        && mIssue.getIssueLogs().size() > 0 && mIssue.getIssueLogs().get(0).getDealDeadline() != null) {
        mContentView.findViewById(R.id.layout_end_time).setVisibility(View.VISIBLE);
        InputView issue_end_time = (InputView) mContentView.findViewById(R.id.issue_end_time);
        issue_end_time.setContent(mIssue.getIssueLogs().get(0).getDealDeadline());
        issue_end_time.setEnabled(false);
      }
      // The switch is set from the stored issue before reading it back, so the mediation values
      // below are loaded only for issues that were mediated.
      scv.setChecked(mIssue.getIssueNew().getMediate());
      SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
      if (scv.isChecked()) {
        layout_mediation_organization.setVisibility(View.VISIBLE);
        mDataSrc.put(-R.id.mediation_way, mIssue.getIssueNew().getResolvingWay());
        mDataSrc.put(R.id.mediate_person, mIssue.getIssueNew().getHandleOwner());
        mDataSrc.put(R.id.mediate_department, mIssue.getIssueNew().getHandleOrg());
        mDataSrc.put(R.id.mediate_description, mIssue.getIssueNew().getHandleSituation());
        mDataSrc.put(R.id.mediate_time, s.format(mIssue.getIssueNew().getHandleTime()));
        // Chooses the phone-kind label from which numbers exist. A mobile alone uses the mobile
        // label; a landline alone uses the work-phone label, and its number goes into mMobile1.
        // When both exist the last branch wins, setting the combined label and putting the
        // landline in mMobile2.
        mMobile = mIssue.getIssueNew().getHandleOwnerMobile();
        mPhone = mIssue.getIssueNew().getHandleOwnerPhone();
        if (mMobile != null) {
          mMediatePhone.setText(getString(R.string.mobile));
          mMobile1.setText(mMobile);
        }
        if (mPhone != null) {
          mMediatePhone.setText(getString(R.string.setting_update_workphone));
          mMobile1.setText(mPhone);
        }
        if(mMobile!=null && mPhone!=null){
          mMediatePhone.setText("两者兼有");
          mMobile1.setText(mMobile);
          mMobile2.setText(mPhone);
        }
        if (mIssue.getIssueNew().getHandleSuccessed()) {
          mMediateSuccess.setText(getString(R.string.is_true));
        }
      }
      // A stored list of parties fills the grid, which is read-only in View; otherwise the
      // free-text party string goes into issuePerson.
      if (mIssue.getMainPartieList() != null && mIssue.getMainPartieList().size() > 0) {
        layout_addperson.setVisibility(View.VISIBLE);
        issuePerson.setVisibility(View.GONE);
        mpAdapter = new MainPartiesAdapter(getActivity());
        if (mAction == Action.View) {
          addPerson.setEnabled(false);
          mpAdapter.setCanDelete(false);
        }
        mpAdapter.setMpList(mIssue.getMainPartieList());
        mainparties.setAdapter(mpAdapter);
      } else {
        issuePerson.getEditText().setText(mIssue.getIssueNew().getMainCharacters());
      }
      mContentInputView.setText(mIssue.getIssueNew().getIssueContent());
      // The same attachment list is handed to both the recorder view and the attachment view.
      if (mIssue.getIssueAttachFiles() != null && mIssue.getIssueAttachFiles().size() > 0) {
        mContentInputView.convertFileToRecorder(mIssue.getIssueAttachFiles());
        mAttachmentView.convertFileToAttachments(mIssue.getIssueAttachFiles());
      }
      if (mAction == Action.View) {
        mAttachmentView.disableAttachmentBtns();
        mContentInputView.disableRecordBtn();
      }
      // Edit keeps the original occurrence organisation for issueSubmit's fallback when the
      // current organisation's level is above 20.
      if (mAction == Action.Edit) {
        occurOrgId = "" + mIssue.getIssueNew().getOccurOrg().getId();
        occurName = mIssue.getIssueNew().getOccurOrg().getOrgName();
      }
      if (mIssue.getIssueNew().getOccurOrg() != null) {
        occurOrg.setText(mIssue.getIssueNew().getOccurOrg().getOrgName());
      }
      if (mIssue.getIssueNew() != null && mIssue.getIssueNew().getSerialNumber() != null) {
        serialNumber.setContent(mIssue.getIssueNew().getSerialNumber());
        serialNumber.setVisibility(View.VISIBLE);
        serialNumber.setEnabled(false);
      }
    }
    return mDataSrc;
  }

  @Override
  public void postDeleteRecorderRequest(String recorderPath) {
  }

  @Override
  public void onClick(final View v) {
    switch (v.getId()) {
      case R.id.issue_type_select:
        // Add and Edit fetch the big-type domains fresh each time and then open the selection
        // dialog. View shows the names computed in onCreate in disabled fields.
        if (mAction == Action.Add || mAction == Action.Edit) {
          HttpSender sender =
              new HttpSender(getActivity(),
                  HttpFactory.getInstance().getHttpClient(),
                  getActivity().getString(R.string.action_get_issue_bigtype),
                  null,
                  null,
                  false,
                  true,
                  new HttpCallback() {
                    @Override
                    public void onReceive(String result, int... what) {
                      Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
                      newIssueTypeDomain = new ArrayList<NewIssueTypeDomain>();
                      newIssueTypeDomain = gson.fromJson(result, new TypeToken<List<NewIssueTypeDomain>>() {
                      }.getType());
                      showIssueTypeSlectDialog();

                    }

                    @Override
                    public void onFail(String message, int... what) {
                      Utils.showTip(message, false);
                    }
                  },
                  0);
          HttpFactory.getDialogInstance(getActivity())
              .execRequestShowProgress(sender);
        }
        if (mAction == Action.View) {
          View view = getActivity().getLayoutInflater().inflate(R.layout.select_type_dialog, null);
          mBigType = (InputView) view.findViewById(R.id.issue_bigType);
          mSmallType = (InputView) view.findViewById(R.id.issue_smallType);
          mBigType.setText(bigtypeName);
          mSmallType.setText(smalltypeName);
          mBigType.setEnabled(false);
          mSmallType.setEnabled(false);
          new BaseDialog.Builder(getActivity())
              .setDialogContentView(view).addCloseIcon()
              .setTitle(getString(R.string.select_tip)).show();
        }
        break;
      case R.id.add_people:
        showAddPersonDialog(null);
        break;
      case R.id.issue_time:
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        String date1 = sdf1.format(new Date());
        // The occurrence date cannot be later than today.
        mDatePickerWidget1.setMaxDate(date1);
        mDatePickerWidget1.setPickerCaller(v).showDatePicker();
        break;
      case R.id.issue_org:
        ((GridActivity) getActivity()).switchLeftView();
        break;
      // These two ids belong to views inside the type dialog, which register this fragment as
      // their click listener.
      case R.id.issue_bigType:
        showIssueBigTypeDialog();
        break;
      case R.id.issue_smallType:
        // A small type needs a big type, because showSmallTypeDialog looks up the domain id by the
        // big type's name.
        if (mBigType.getContent().equals("")) {
          Utils.showTip(getString(R.string.first_select_bigtype), false);
          return;
        }
        showSmallTypeDialog();
        break;
      case R.id.mediate_time:
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(new Date());
        // The mediation deadline cannot be earlier than today.
        mDatePickerWidget.setMinDate(date);
        mDatePickerWidget.setPickerCaller(v).showDatePicker();
        break;
      case R.id.mediation_success:
        final String[] options = getActivity().getResources().getStringArray(R.array.success_or_no);
        new BaseDialog.Builder(getActivity()).setTitle(getString(R.string.dialog_tip))
            .setItems(options, new OnDialogItemClickListener() {
              @Override
              public boolean onDialogItemClick(AdapterView<?> av, View view, int position,
                  boolean isChecked) {
                mMediateSuccess.setText(options[position]);
                return false;
              }
            }).show();
        break;
      case R.id.mediator_phone:
        final String[] phoneTypes = getActivity().getResources().getStringArray(R.array.mediator_phone_type);
        new BaseDialog.Builder(getActivity()).setTitle(getString(R.string.dialog_tip))
            .setItems(phoneTypes, new OnDialogItemClickListener() {
              @Override
              public boolean onDialogItemClick(AdapterView<?> av, View view, int position, boolean isChecked) {
                // Position 2 reveals the second number field. The chosen label text is what
                // issueSubmit compares to decide which numbers to validate and send.
                if(position==2){
                  mMobile2.setVisibility(View.VISIBLE);
                }
                mMediatePhone.setText(phoneTypes[position]);
                return false;
              }
            }).show();
        break;
      default:
        break;
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }

  /**
   * A null party opens an editable add dialog; a non-null party opens a read-only detail view
   * without buttons.
   */
  private void showAddPersonDialog(final MainParties mp) {
    View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_layout_addperson, null);
    final InputView name = (InputView) view.findViewById(R.id.name);
    final InputView papersType = (InputView) view.findViewById(R.id.papers_type);
    final InputView papersNum = (InputView) view.findViewById(R.id.papers_number);
    papersNum.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
    final InputView contacts = (InputView) view.findViewById(R.id.contacts);
    contacts.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
    final InputView address = (InputView) view.findViewById(R.id.address);
    final Button ok = (Button) view.findViewById(R.id.ok);
    final Button cancel = (Button) view.findViewById(R.id.cancel);
    final BaseDialog.Builder dialog =
        new BaseDialog.Builder(getActivity()).addCloseIcon().setDialogContentView(view);
    // The "addPerson" config binds the dialog fields, and this source pre-fills them from the
    // tapped party.
    ViewBehavioralController controller = new ViewBehavioralController() {
      @Override
      protected SparseArray<Object> getConvenientDataSource() {
        SparseArray<Object> dataSouce = new SparseArray<Object>();
        dataSouce.put(R.id.papers_type, "证件类型");
        if (mp != null) {
          dataSouce.put(R.id.name, mp.getPartyName());
          dataSouce.put(-R.id.papers_type, mp.getCertifivateType());
          dataSouce.put(R.id.papers_number, mp.getCertifivateNumber());
          dataSouce.put(R.id.contacts, mp.getPartyLinkPattern());
          dataSouce.put(R.id.address, mp.getPartyAddress());
        }
        return dataSouce;
      }
    };
    String title = null;
    if (mp != null) {
      name.setEnabled(false);
      papersType.setEnabled(false);
      papersNum.setEnabled(false);
      contacts.setEnabled(false);
      address.setEnabled(false);
      ok.setVisibility(View.GONE);
      cancel.setVisibility(View.GONE);
      title = "当事人详情";
    } else {
      // A fresh object is created each time the add dialog opens, so confirming never changes a
      // party already in the grid.
      vo = new MainParties();
      ok.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          // Checks run in order and stop at the first empty field. A certificate type equal to the
          // resident ID card label must also pass Utils.iDCardValidate; this method shows no tip
          // of its own when that check fails.
          if (name.getText().toString().trim().equals("")) {
            Utils.showTip("请填写姓名！", false);
            return;
          }
          if (papersType.getText().toString().trim().equals("")) {
            Utils.showTip("请选择证件类型！", false);
            return;
          }
          if (papersNum.getText().toString().trim().equals("")) {
            Utils.showTip("请填写证件号码！", false);
            return;
          }
          if (papersType.getText().toString().trim().equals("居民身份证")) {
            if (!Utils.iDCardValidate(papersNum.getText().toString())) {
              return;
            }
          }
          if (contacts.getText().toString().trim().equals("")) {
            Utils.showTip("请填写联系方式！", false);
            return;
          }

          if (address.getText().toString().trim().equals("")) {
            Utils.showTip("请填写居住详址！", false);
            return;
          }
          vo.setPartyName(name.getText().toString());
          vo.setCertifivateNumber(papersNum.getText().toString());
          PropertyDictSimple t = new PropertyDictSimple();
          // Only the certificate type id is stored, taken from the option listener's label.
          t.setId(personId);
          vo.setCertifivateType(t);
          vo.setPartyAddress(address.getText().toString());
          vo.setPartyLinkPattern(contacts.getText().toString());

          showPerson(vo);

          dialog.dismiss();
        }
      });
      cancel.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog.dismiss();
        }
      });
      controller.setOnOptionClickListener(new OnOptionClickListener() {
        @Override
        public void onOptionClick(String key, int value, String label, String displayName) {
          personId = label;
        }
      });
      title = "添加当事人";
    }
    controller.applyConfig(view, "addPerson");
    dialog.setTitle(title);
    dialog.show();
  }

  @SuppressWarnings("unchecked")
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The image browser returns picked image paths under "return_image_path". The camera adds the
    // camera file that AttachmentView tracks.
    if (requestCode == AttachmentView.REQUEST_CODE_IMAGE_BROWSE &&
        resultCode == Activity.RESULT_OK) {
      // Each returned path is wrapped in an AttachFile and handed to the attachment view as one
      // batch.
      ArrayList<String> imagePaths = data.getStringArrayListExtra("return_image_path");
      if (imagePaths != null) {
        File f;
        AttachFile a;
        ArrayList<AttachFile> attachFiles = new ArrayList<AttachFile>();
        for (String path : imagePaths) {
          f = new File(path);
          a = new AttachFile();
          a.setAttachFileByFile(f);
          attachFiles.add(a);
        }
        mAttachmentView.convertFileToAttachments(attachFiles);
      }
    }
    if (requestCode == AttachmentView.REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
      mAttachmentView.addCameraFileToAttachments();
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onResume() {
    // A static flag set elsewhere; it is reset before popping so the return happens only once.
    if (IssueHandleFragment.handleFinish) {
      IssueHandleFragment.handleFinish = false;
      getActivity().getSupportFragmentManager().popBackStack();
    }
    super.onResume();
    ((GridActivity) getActivity()).setDrawerListener(new ActionBarDrawerToggle(
        getActivity(),
        ((GridActivity) getActivity()).getContentLayout(),
        null, R.string.pass, R.string.cancel) {

      @Override
      public void onDrawerClosed(View drawerView) {
        // Only organisations whose level internalId is 20 or less are copied into the field,
        // matching the rule in issueSubmit that rejects Add above level 20.
        if (mAction == Action.Add || mAction == Action.Edit) {
          if (CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgLevel().getInternalId() <= 20) {
            occurOrg.setText(CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgName());
          }
        }
      }

      @Override
      public void onDrawerOpened(View drawerView) {
      }
    });
    super.onResume();
  }

  private List<String> mIssueSmallTypeName;
  /**
   * Small-type names currently shown; the ListAdapter constructor replaces this reference with its
   * own list.
   */
  private List<String> keyList = new ArrayList<String>();
  /**
   * Maps list position to checked state. It is filled lazily with false in getView and cleared
   * when a new adapter is built.
   */
  private Map<Integer, Boolean> status = new HashMap<Integer, Boolean>();
  /**
   * selectedPosition, selectedSmallTypeBuffer, selectedName and selectedSmallType are rebuilt from
   * status on every checkbox click and read by the small-type dialog's OK button.
   */
  public List<Integer> selectedPosition = new ArrayList<Integer>();
  public StringBuffer selectedSmallTypeBuffer = new StringBuffer();
  public List<String> selectedName = new ArrayList<String>();
  public String selectedSmallType = null;
  /**
   * Keyed by log id; replaced in onCreate in View mode and read by the process button.
   */
  private Map<String, List<IssueAttachFile>> issueLogAttachList = new HashMap<String, List<IssueAttachFile>>();

  /**
   * Called only from the draft prompt after validation fails. It snapshots the current form into
   * an IssueCheck, serialises it with plain Gson, then leaves the screen.
   */
  private void addToDataBase() {
    IssueCheck mIssueCheck = new IssueCheck();
    IssueNew mIssueNew = new IssueNew();
    mIssueNew.setSubject(issueName.getEditText().getText().toString());
    mIssueNew.setOccurLocation(issuePosition.getEditText().getText().toString());
    mIssueNew.setOccurDate(mTimeView.getEditText().getText().toString());
    mIssueNew.setIssueContent(mContentInputView.getText());
    mIssueNew.setImportant(((SettingCheckView) mContentView.findViewById(R.id.issue_important))
        .isChecked());
    mIssueNew.setIsEmergency(((SettingCheckView) mContentView.findViewById(R.id.issue_urgency))
        .isChecked());
    List<IssueType> mIssueType = new ArrayList<IssueType>();
    // Each of the three category lists becomes IssueType entries tagged with its own domain id, so
    // the draft keeps which group a choice came from.
    if (mSelectedDisupte != null && mSelectedDisupte.size() > 0) {
      for (PropertyDictSimple sd : mSelectedDisupte) {
        IssueType type = new IssueType();
        type.setIndexId(sd.getInternalId());
        type.setId(sd.getId());
        type.setIssueTypeName(sd.getDisplayName());
        IssueTypeDomain domain = new IssueTypeDomain();
        domain.setId("1");
        type.setIssueTypeDomain(domain);
        mIssueType.add(type);
      }
    }
    if (mSelectedSalf != null && mSelectedSalf.size() > 0) {
      for (PropertyDictSimple sd : mSelectedSalf) {
        IssueType type = new IssueType();
        type.setIndexId(sd.getInternalId());
        type.setId(sd.getId());
        type.setIssueTypeName(sd.getDisplayName());
        IssueTypeDomain domain = new IssueTypeDomain();
        domain.setId("2");
        type.setIssueTypeDomain(domain);
        mIssueType.add(type);
      }
    }
    if (mSelectedLive != null && mSelectedLive.size() > 0) {
      for (PropertyDictSimple sd : mSelectedLive) {
        IssueType type = new IssueType();
        type.setIndexId(sd.getInternalId());
        type.setId(sd.getId());
        type.setIssueTypeName(sd.getDisplayName());
        IssueTypeDomain domain = new IssueTypeDomain();
        domain.setId("3");
        type.setIssueTypeDomain(domain);
        mIssueType.add(type);
      }
    }
    mIssueNew.setIssueTypes(mIssueType);
    // Reads the party text and issue kind from the controller's collected parameters instead of
    // from the views.
    String mainCharacters = (String) mFactory.getRequestParams().get("issue.mainCharacters");
    if (mainCharacters != null && mainCharacters.trim().length() > 0) {
      mIssueNew.setMainCharacters(mainCharacters);
    }
    if (peopleCount.getEditText().getText().toString().trim().length() > 0)
      try {
        // A non-numeric count is caught and printed, and the count is left unset.
        mIssueNew.setRelatePeopleCount(Integer.valueOf(peopleCount.getEditText().getText().toString()));
      } catch (Exception e) {
        e.printStackTrace();
      }
    String issueKindId = (String) mFactory.getRequestParams().get("issue.issueKind.id");
    if (issueKindId != null && issueKindId.length() > 0) {
      PropertyDict pd = new PropertyDict();
      try {
        pd.setId(issueKindId);
      } catch (Exception e) {
        e.printStackTrace();
      }
      mIssueNew.setIssueKind(pd);
    }
    // Parties are saved only when the grid section is visible and holds at least one entry.
    if (layout_addperson.getVisibility() == View.VISIBLE && mpAdapter != null
        && mpAdapter.getMpList().size() > 0) {
      mIssueCheck.setMainPartieList(mpAdapter.getMpList());
    }
    List<AttachFile> attachFiles = mAttachmentView.getAttachFiles();
    if (attachFiles != null && attachFiles.size() > 0) {
      // Recordings are appended only when the attachment view already has at least one file.
      attachFiles.addAll(mContentInputView.getAttachFileRecorder());
      mIssueCheck.setIssueAttachFiles(attachFiles);
    }
    mIssueCheck.setIssueNew(mIssueNew);
    Gson gson = new Gson();
    String issueJson = gson.toJson(mIssueCheck);
    DatabaseOperate mDatabaseOper = new DatabaseOperate(getActivity());
    // A draft with a non-empty id is updated in place; otherwise a new row is inserted. A success
    // tip is shown only for a positive row id or count.
    if (mIssue != null && mIssue.getId() != null && !mIssue.getId().equals("")) {
      int id = mDatabaseOper.updateIssueDraft(mIssue.getId(), issueJson);
      if (id > 0) {
        Utils.showTip("修改成功!", false);
      }
    } else {
      long id = mDatabaseOper.addIssueDraft(issueJson);
      if (id > 0) {
        Utils.showTip("保存成功!", false);
      }
    }
    getActivity().getSupportFragmentManager().popBackStack();
  }

  /**
   * The constructor overwrites the fragment's mContext and keyList, so the adapter and the
   * fragment share one name list. It also clears status and the selection built from it, so each
   * dialog starts with nothing ticked.
   */
  class ListAdapter extends BaseAdapter {

    /**
     * keyList is the caller's list, so the adapter and later lookups by position see the same
     * names.
     */
    public ListAdapter(FragmentActivity context, List<String> keyList) {
      mContext = context;
      IssueEditFragment.this.keyList = keyList;
      status.clear();
      selectedPosition.clear();
      selectedName.clear();
    }

    @Override
    public int getCount() {
      return keyList.size();
    }

    @Override
    public Object getItem(int position) {
      // getItem and getItemId both return the position, since rows are addressed only by index.
      return position;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      View view = convertView;
      if (view == null) {
        view = LayoutInflater.from(mContext).inflate(R.layout.issue_small_type_list_item, null);
      }
      TextView name = (TextView) view.findViewById(R.id.type_name);
      CheckBox mCheckBox1 = (CheckBox) view.findViewById(R.id.checkBox);
      // Every index gets a false entry before use, so status.get(position) below never returns
      // null.
      for (int i = 0; i < keyList.size(); i++) {
        if (!status.containsKey(i)) {
          status.put(i, false);
        }
      }
      // Recycled rows get their checkbox state from status and a new listener bound to this
      // position, so a reused view does not keep an earlier row's state.
      mCheckBox1.setChecked(status.get(position));
      if (keyList != null) {
        name.setText(keyList.get(position));
        mCheckBox1.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View arg0) {
            // After toggling, the selection is rebuilt from scratch in the map's iteration order.
            // For example, ticking only the second of [A,B,C] gives selectedPosition [1],
            // selectedName [B] and selectedSmallType "B,".
            status.put(position, !status.get(position));

            if (!selectedPosition.isEmpty()) {
              selectedPosition.clear();
            }
            if (selectedSmallTypeBuffer.length() != 0) {
              selectedSmallTypeBuffer.setLength(0);

            }
            if (!selectedName.isEmpty()) {
              selectedName.clear();
            }
            for (Iterator<Map.Entry<Integer, Boolean>> it = status.entrySet().iterator(); it.hasNext();) {
              final Map.Entry<Integer, Boolean> item = it.next();
              if (item.getValue()) {
                selectedPosition.add(item.getKey());
              }
            }
            for (int i = 0; i < selectedPosition.size(); i++) {
              selectedSmallTypeBuffer.append(keyList.get(selectedPosition.get(i)) + ",");
              selectedName.add(keyList.get(selectedPosition.get(i)));
            }
            selectedSmallType = selectedSmallTypeBuffer.toString();
          }
        });
      }
      return view;
    }
  }

  private String mediateWayId;

  private BehaviorOptional.OnOptionClickListener mOnOptionClick = new BehaviorOptional.OnOptionClickListener() {

    @Override
    public void onOptionClick(String key, int value, String label, String displayName) {
      // Choosing the issue kind whose display name and value match here also ticks the important
      // and urgent switches; other kinds leave them unchanged.
      if (key.equals("issue_scale") && "重大群体性事件".equals(displayName) && value == 2) {
        SettingCheckView issueImportant = (SettingCheckView) mContentView.findViewById(R.id.issue_important);
        issueImportant.setChecked(true);
        SettingCheckView issueUrgency = (SettingCheckView) mContentView.findViewById(R.id.issue_urgency);
        issueUrgency.setChecked(true);
      }
      if (key.equals("mediation_way")) {
        // Kept for issueSubmit, which sends it when the mediation-way text differs from the stored
        // issue's way.
        mediateWayId = label;
      }
    }
  };
  private String mPhone=null;
  private String mMobile=null;
  @Override
  public void checkedNumber(int numberNow, ViewAttribute key,
      ArrayList<PropertyDictSimple> selectedPropertyDicts) {
    // Picks are ignored in View mode.
    if (clickAble()) {
      if (key.key.equals("issue_dispute")) {
        // Any dispute category turns mediation on and shows the party grid. Clearing every dispute
        // category turns mediation off, hides the mediation section and clears its deadline.
        if (numberNow > 0) {
          layout_mediate.setVisibility(View.VISIBLE);
          scv.setChecked(true);
          layout_addperson.setVisibility(View.VISIBLE);
          issuePerson.setVisibility(View.GONE);
          issuePerson.getEditText().getText().clear();
          mMediateTime.setVisibility(View.VISIBLE);
        } else {
          scv.setChecked(false);
          layout_mediate.setVisibility(View.GONE);
          mMediateTime.getEditText().getText().clear();
          mMediateTime.setVisibility(View.GONE);
          layout_addperson.setVisibility(View.GONE);
          issuePerson.setVisibility(View.VISIBLE);
        }
        mSelectedDisupte = selectedPropertyDicts;
      }
      if (key.key.equals("issue_safe")) {
        mSelectedSalf = selectedPropertyDicts;
      }
      if (key.key.equals("issue_livelihood")) {
        mSelectedLive = selectedPropertyDicts;
      }
    }
  }

  private void showPerson(MainParties person) {
    // The adapter is created on first use when no stored parties built it in makeDataSrc.
    if (mpAdapter == null) {
      mpAdapter = new MainPartiesAdapter(getActivity());
      mainparties.setAdapter(mpAdapter);
    }
    mpAdapter.addMainParties(person);
  }

  private void issueSubmit(int action) {
    // The controller's collected values are used as the request map and extended in place below.
    Map<String, String> params = mFactory.getRequestParams();
    if (Utils.isSpecialCharacter(issueName.getContent())) {
      Utils.showTip("事件名称不能包含特殊字符!", false);
      return;
    }
    if (mAction == Action.Edit) {
      // Edit resubmits the existing id and serial number, and the step id of the first log.
      params.put("issue.id", "" + mIssue.getIssueNew().getId());
      params.put("issue.serialNumber", mIssue.getIssueNew().getSerialNumber());
      params.put("stepId", "" + mIssue.getIssueLogs().get(0).getIssueStep().getId());
      // The summary text still equal to its initial value means no new pick, so the ids from
      // onCreate are sent. Otherwise selectedTypeId is sent, which choosing a big type sets to ""
      // until small types are confirmed.
      if (typeContent.getText().toString().equals(defaultIssueType)) {
        params.put("selectedTypes", defaultSelectedTypeId);
      } else {
        params.put("selectedTypes", selectedTypeId);
      }
    }
    if (mAction == Action.Add) {
      params.put("selectedTypes", selectedTypeId);
    }
    // When required fields are missing, the else branch offers to save a draft instead of sending.
    if (mFactory.validateRequestParams(params)) {
      // Adding is refused while the current organisation's level internalId is above 20. Edit at
      // that level keeps the original occurrence organisation; every other case sends the current
      // one.
      if (CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgLevel().getInternalId() > 20
          && mAction == Action.Add) {
        Utils.showTip("请为该事件选择一个乡镇(街道)及以下级别的发生地点所属部门!", false);
        return;
      }
      if (mAction == Action.Edit && CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgLevel().getInternalId() > 20) {
        params.put("issue.occurOrg.id", occurOrgId);
        params.put("selectOrgName", occurName);
      } else {
        params.put("issue.occurOrg.id", ""
            + CommonVariable.CURRENTORGLIST.getCurrentOrg().getId());
        params.put("selectOrgName",
          CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgName());
      }
      // With mediation on, each mediation field is checked in order, and the first empty one stops
      // submission with its own tip.
      if (scv.isChecked() && mMediateDepart.getContent().equals("")) {
        Utils.showTip("请选择调处部门！", false);
        return;
      }
      if (scv.isChecked() && mMediatePerson.getContent().equals("")) {
        Utils.showTip("请填写调处人！", false);
        return;
      }
      if (scv.isChecked() && mMediateWay.getContent().equals("")) {
        Utils.showTip("请填写调处方式！", false);
        return;
      }
      if (scv.isChecked() && mMediateDescription.getContent().equals("")) {
        Utils.showTip("请填写调处情况！", false);
        return;
      }
      if (scv.isChecked() && mMediatePhone.getContent().equals("")) {
        Utils.showTip("请填写调处人电话！", false);
        return;
      }
      if (scv.isChecked() && mMediateSuccess.getContent().equals("")) {
        Utils.showTip("请填写调处是否成功！", false);
        return;
      }
      if (scv.isChecked() && mMediateTime.getContent().equals("")) {
        Utils.showTip("请选择调处时限！", false);
        return;
      }
      if (scv.isChecked()) {
        params.put("issue.mediate", "" + scv.isChecked());
        params.put("issue.handleTime", mMediateTime.getContent());
        // Success is true only for this exact text; any other choice sends false.
        if (mMediateSuccess.getContent().equals("是")) {
          params.put("issue.handleSuccessed", String.valueOf(true));
        } else {
          params.put("issue.handleSuccessed", String.valueOf(false));
        }
        params.put("issue.handleOrg", mMediateDepart.getContent());
        params.put("issue.handleOwner", mMediatePerson.getContent());
        // 新增事件或原事件无化解方式时，使用当前选择的化解方式
        if(mIssue != null && mIssue.getIssueNew().getResolvingWay() != null
            && mMediateWay.getContent().equals(mIssue.getIssueNew().getResolvingWay().getDisplayName())){
          params.put("issue.resolvingWay.id", mIssue.getIssueNew().getResolvingWay().getId());
        }else{
          params.put("issue.resolvingWay.id", mediateWayId);
        }
        // The phone-kind label decides what is sent. A mobile is checked with
        // Utils.validateMobile, a landline is sent unchecked, and any other label validates
        // mMobile1 as a mobile and sends both fields.
        if(mMediatePhone.getContent().equals("手机")){
          if (!Utils.validateMobile(mMobile1.getText().toString())) {
            return;
          }
          params.put("issue.handleOwnerMobile", mMobile1.getText().toString());
        }else if(mMediatePhone.getContent().equals("固定电话")){
          params.put("issue.handleOwnerPhone", mMobile1.getText().toString());
        }else{
          if (!Utils.validateMobile(mMobile1.getText().toString())) {
            return;
          }
          params.put("issue.handleOwnerMobile", mMobile1.getText().toString());
          params.put("issue.handleOwnerPhone", mMobile2.getText().toString());
        }
        params.put("issue.handleSituation", mMediateDescription.getContent());
      } else {
        params.put("issue.mediate", "" + scv.isChecked());
      }
      // When the party grid is shown, at least one party is required.
      if (layout_addperson.getVisibility() == View.VISIBLE
          && (mpAdapter == null || mpAdapter.getMpList().size() == 0)) {
        Utils.showTip("请填写主要当事人！", false);
        return;
      }
      if (mpAdapter != null && mpAdapter.getMpList() != null) {
        // Each party becomes indexed parameters, for example "mainParties[0].partyName" for the
        // first.
        for (int i = 0; i < mpAdapter.getMpList().size(); i++) {
          MainParties mainParty = mpAdapter.getMpList().get(i);
          params.put("mainParties[" + i + "].partyName",
            mainParty.getPartyName());
          params.put("mainParties[" + i + "].certifivateType.id", ""
              + mainParty.getCertifivateType().getId());
          params.put("mainParties[" + i + "].certifivateNumber",
            mainParty.getCertifivateNumber());
          params.put("mainParties[" + i + "].partyLinkPattern",
            mainParty.getPartyLinkPattern());
          params.put("mainParties[" + i + "].partyAddress",
            mainParty.getPartyAddress());
        }
      }
      List<File> attachFiles = new ArrayList<File>();
      // From here renamed files exist on disk, so the size-rejection path and both callbacks
      // restore their names.
      addAllFiles(attachFiles);
      // Sum of attachment sizes in bytes. For example, 5 MiB plus 3 MiB+1 byte gives 8388609,
      // which the check below rounds to 9 and rejects; exactly 8388608 rounds to 8 and passes.
      int fSize = 0;
      if (attachFiles.size() > 0) {
        for (File f : attachFiles) {
          fSize += f.length();
        }
      }
      // A recording with no typed text gets a fixed description, so the content parameter is not
      // empty.
      if (mContentInputView.getRecorders().size() > 0) {
        if (mContentInputView.getText().toString().trim().length() < 1) {
          mContentInputView.setText("录音附件");
        }
      }
      // The total is rounded up to whole MiB, so any total above 8 MiB gives at least 9 and is
      // rejected. fSize is an int, and += narrows each long file length.
      if ((fSize + 1024 * 1024 - 1) / 1024 / 1024 > 8) {
        Utils.showTip("附件总量不得超过8M", false);
        restoreFileNames();
        return;
      }
      // An empty attachment list means no file was renamed, because every renamed file is added to
      // attachFiles, so nothing needs restoring before this return.
      if (attachFiles.size() < 1) {
        if (mContentInputView.getText().toString().trim()
            .length() < 1) {
          Utils.showTip("请填写事件描述！", false);
          return;
        }
      }
      if (mAction == Action.Edit) {
        // Only Edit marks the upload as coming from the mobile client.
        params.put("mobileAttach", "true");
      }
      params.put("issue.issueContent", mContentInputView.getText().toString()
          .trim());
      HttpSender sender =
          new HttpSender(getActivity(),
              HttpFactory.getInstance().getHttpClient(),
              (getActivity().getString(action)),
              HttpUtils.constructParameter(params),
              attachFiles,
              false,
              true,
              new HttpCallback() {
                @Override
                public void onReceive(String result, int... what) {
                  // Restores the original file names after any response, successful or not, by
                  // pairing mFiles with oldFileNames by index.
                  new Thread(new Runnable() {
                    @Override
                    public void run() {
                      // 此处为提交完附件后，将文件名修改为原始名称
                      restoreFileNames();
                    }
                  }).start();
                  // Only an exact "true" counts as success. A reopened draft is then deleted from
                  // the local database before leaving the screen.
                  if (result != null && result.equals("true")) {
                    if (draftTitle != null && !draftTitle.trim().equals("")) {
                      DatabaseOperate mDatabaseOper = new DatabaseOperate(getActivity());
                      mDatabaseOper.deleteIssueDraft(mIssue.getId());
                    }

                    getActivity().getSupportFragmentManager().popBackStack();
                  }
                }

                @Override
                public void onFail(String message, int... what) {
                  // Failure restores names on the calling thread, unlike the background thread
                  // used after a response.
                  restoreFileNames();
                  Utils.showTip(message, false);
                }
              },
              0);
      HttpFactory.getDialogInstance(getActivity())
          .execRequestShowProgress(sender);
    } else {
      // Saving calls addToDataBase, which stores whatever is filled in and leaves the screen; the
      // other button closes the prompt and keeps the form.
      new AlertDialog.Builder(getActivity())
          .setMessage("事件信息填写不完整,是否保存到草稿？")
          .setPositiveButton("保存到草稿",
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                addToDataBase();
              }
            })
          .setNegativeButton("继续填写",
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
              }
            }).create().show();
    }
  }

  @Override
  public void onFound(View view, ViewAttribute attribute) {
    // In View mode, every view the controller binds from its config is disabled as it is found.
    if (mAction == Action.View) {
      view.setEnabled(false);
    }
  }

  @Override
  public boolean clickAble() {
    // Add and Edit allow interaction; View, or a missing mode, does not.
    return (mAction == Action.Add || mAction == Action.Edit) ? true : false;
  }

  @Override
  public void postDeleteRequest(final String attachmentId) {
    // The attachment id goes into the URL as a query parameter. No callback is passed, so the
    // result of the delete is not observed.
    HttpSender sender =
        new HttpSender(getActivity(),
            HttpFactory.getInstance().getHttpClient(),
            getString(R.string.action_issue_attachment_delete) +
            "?attachmentId="
            + attachmentId,
            null,
            null,
            false,
            false,
            null,
            0);
    sender.accessByGet();
  }

  private void showIssueTypeSlectDialog() {
    View view = getActivity().getLayoutInflater().inflate(R.layout.select_type_dialog, null);
    // Fresh field views replace the old references, so the bigType and smallType clicks in onClick
    // act on this dialog's fields.
    mBigType = (InputView) view.findViewById(R.id.issue_bigType);
    mSmallType = (InputView) view.findViewById(R.id.issue_smallType);

    mBigType.setOnClickListener(this);
    mSmallType.setOnClickListener(this);

    new BaseDialog.Builder(getActivity())
        .setDialogContentView(view)
        .setTitle(getString(R.string.select_tip))
        .addPositiveButton(new BaseDialog.Builder.OnDialogButtonClickListener() {
          @Override
          public boolean onDialogButtonClick(View view) {
            // Returns true while either field is empty. Once both are set it writes
            // "Big-Small1,Small2", which issueSubmit compares against defaultIssueType.
            if (TextUtils.isEmpty(mBigType.getText())
              || TextUtils.isEmpty(mSmallType.getText())) {
              return true;
            }
            typeContent.setText(mBigType.getText() + "-" + mSmallType.getText());
            return false;
          }
        })
        .addNegativeButton(new BaseDialog.Builder.OnDialogButtonClickListener() {
          @Override
          public boolean onDialogButtonClick(View view) {
            return false;
          }
        })
        .show();
  }

  public void showIssueBigTypeDialog() {
    final String[] bigTypeName;
    mIssueTypeDomains = new ArrayList<NewIssueTypeDomain>();
    // Requires newIssueTypeDomain from the fetch in onClick. Only domains whose names are on this
    // fixed list of eight are offered, in server order.
    int length = newIssueTypeDomain.size();
    if (!mIssueTypeDomains.isEmpty()) {
      mIssueTypeDomains.clear();
    }
    for (int i = 0; i < length; i++) {
      String domainName = newIssueTypeDomain.get(i).getDomainName();
      if (domainName.equals("婚恋家庭纠纷") || domainName.equals("邻里纠纷") || domainName.equals("人格权纠纷") ||
        domainName.equals("物权相关纠纷") || domainName.equals("侵权相关纠纷") || domainName.equals("合同及相关纠纷") ||
        domainName.equals("劳动人事相关纠纷") || domainName.equals("金融借贷纠纷")) {
        mIssueTypeDomains.add(newIssueTypeDomain.get(i));
      }
    }
    bigTypeName = new String[mIssueTypeDomains.size()];
    for (int i = 0; i < mIssueTypeDomains.size(); i++) {
      bigTypeName[i] = mIssueTypeDomains.get(i).getDomainName();
    }
    new BaseDialog.Builder(getActivity())
        .setTitle(getString(R.string.select_bigtype))
        .setItems(bigTypeName, new OnDialogItemClickListener() {
          @Override
          public boolean onDialogItemClick(AdapterView<?> av, View view, int position, boolean isChecked) {
            String typeName = bigTypeName[position];
            mBigType.setText(typeName);
            // A new big type clears the small-type text and sets selectedTypeId to "", so types
            // from an earlier domain cannot be submitted.
            mSmallType.setText("");
            selectedTypeId = "";
            return false;
          }
        })
        .show();
  }

  private void showSmallTypeDialog() {
    String bigTypeId = null;
    // Finds the domain id by comparing names; if two domains share a name, the later one wins.
    for (int i = 0; i < mIssueTypeDomains.size(); i++) {
      if (mBigType.getText().equals(mIssueTypeDomains.get(i).getDomainName())) {
        bigTypeId = mIssueTypeDomains.get(i).getId();
      }
    }

    Map<String, String> params = new HashMap<String, String>();
    params.put("issueType.issueTypeDomain.id", bigTypeId);
    HttpSender sender =
        new HttpSender(getActivity(),
            HttpFactory.getInstance().getHttpClient(),
            getActivity().getString(R.string.action_get_issue_smalltype),
            HttpUtils.constructParameter(params),
            null,
            false,
            true,
            new HttpCallback() {
              @Override
              public void onReceive(String result, int... what) {
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
                mIssueTypes = new ArrayList<IssueType>();
                // The reply replaces mIssueTypes, which the small-type dialog later uses to turn
                // chosen names back into ids.
                mIssueTypes = gson.fromJson(result, new TypeToken<List<IssueType>>() {
                }
                    .getType());
                showIssueSmallType();
              }

              @Override
              public void onFail(String message, int... what) {
                Utils.showTip(message, false);
              }
            },
            0);
    HttpFactory.getDialogInstance(getActivity()).execRequestShowProgress(sender);
  }

  private View setActionBarLayout(int layoutId) {
    // Hides the standard title and home icon and installs the given layout as a full-size custom
    // view. Returns null when the activity has no action bar.
    ActionBar actionBar = mBaseContext.getSupportActionBar();
    if (null != actionBar) {
      actionBar.setTitle("");
      actionBar.setDisplayShowHomeEnabled(false);
      actionBar.setDisplayShowCustomEnabled(true);
      LayoutInflater inflater =
          (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View v = inflater.inflate(layoutId, null);
      actionBar.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
          ActionBar.LayoutParams.MATCH_PARENT));
      return v;
    }
    return null;
  }

  /**
   * smallTypeNameBuffer and smallTypeIdBuffer are filled in onCreate; selectedSmallTypeId is
   * filled when the small-type dialog is confirmed. Each is reset before reuse.
   */
  private StringBuffer smallTypeNameBuffer = new StringBuffer();
  private StringBuffer smallTypeIdBuffer = new StringBuffer();
  private StringBuffer selectedSmallTypeId = new StringBuffer();
  private String selectedBigTypeId = null;
  private String selectedTypeId = null;
  public void showIssueSmallType() {
    mIssueSmallTypeName = new ArrayList<String>();

    if (TextUtils.isEmpty(mBigType.getText())) {
      return;
    }
    if (!mIssueSmallTypeName.isEmpty()) {
      mIssueSmallTypeName.clear();
    }
    for (int i = 0; i < mIssueTypes.size(); i++) {
      mIssueSmallTypeName.add(mIssueTypes.get(i).getIssueTypeName());
    }
    View view = getActivity().getLayoutInflater().inflate(R.layout.issue_small_type_list, null);
    ListView mList = (ListView) view.findViewById(R.id.small_type_list);

    // Building a new adapter clears the previous selection, so the list always opens with nothing
    // ticked.
    adapter = new ListAdapter(getActivity(), mIssueSmallTypeName);
    mList.setAdapter(adapter);

    new BaseDialog.Builder(getActivity())
        .setTitle(getString(R.string.select_smalltype))
        .setDialogContentView(view)
        .addPositiveButton(new BaseDialog.Builder.OnDialogButtonClickListener() {
          @Override
          public boolean onDialogButtonClick(View view) {
            // Returns true when nothing is ticked, after a toast asking for a choice.
            if (selectedPosition.isEmpty()) {
              Toast.makeText(getActivity(), "请选择小类！", Toast.LENGTH_SHORT).show();
              return true;
            }
            // Strips the trailing comma that the checkbox listener leaves on the joined names.
            mSmallType.setText(selectedSmallType.substring(0, selectedSmallType.length() - 1));
            if (selectedSmallTypeId.length() != 0) {
              selectedSmallTypeId.setLength(0);
            }

            // Turns each ticked name into the id of every type with that name, and takes the
            // big-type id from the matched type's domain. For example, ticking A (id 5) and B (id
            // 7) in domain 2 gives "2,5,7", the same layout as defaultSelectedTypeId.
            for (int i = 0; i < selectedName.size(); i++) {
              for (int j = 0; j < mIssueTypes.size(); j++) {
                if (selectedName.get(i).equals(mIssueTypes.get(j).getIssueTypeName())) {
                  selectedSmallTypeId.append(mIssueTypes.get(j).getId() + ",");
                  selectedBigTypeId = mIssueTypes.get(j).getIssueTypeDomain().getId();
                }
              }
            }
            selectedTypeId =
                selectedBigTypeId
                    + ","
                    + selectedSmallTypeId.substring(0,
                      selectedSmallTypeId.length() - 1);
            return false;
          }
        })
        .addNegativeButton(new BaseDialog.Builder.OnDialogButtonClickListener() {

          @Override
          public boolean onDialogButtonClick(View view) {
            return false;
          }
        })
        .show();
  }

  private class ViewMenuClickListener implements OnClickListener {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.moodlog_searchId:
          getActivity().getSupportFragmentManager().popBackStack();
          break;

        case R.id.moodlog_addId:
          // The same button submits in Add and Edit. In View it receives the issue when the code
          // is 61 and otherwise opens the handling screen.
          if (Action.Add == mAction) {
            issueSubmit(R.string.action_issue_add);
          } else if (Action.Edit == mAction) {
            issueSubmit(R.string.action_issue_edit);
          } else if (Action.View == mAction) {
            if (mIssue.getDealCode() == 61) {
              issueAccept();
            } else {
              issueHandle();
            }
          }
          break;
        case R.id.moodlog_icon:
          // 3 is the value of Gravity.LEFT, so this toggles the left drawer.
          if (((GridActivity) getActivity()).mContentLayout.isDrawerOpen(3)) {
            ((GridActivity) getActivity()).mContentLayout.closeDrawer(3);
          } else {
            ((GridActivity) getActivity()).mContentLayout.openDrawer(3);
          }
          break;
        case R.id.moodlog_processId:

          List<IssueLogNewAttach> issueLogNewAttachs = new ArrayList<IssueLogNewAttach>();
          // With attachments present, a log is included only when its id is a key in the map,
          // paired with that key's files. With no attachments, every log is included without
          // files.
          if (issueLogAttachList != null && issueLogAttachList.size() > 0) {
            List<IssueAttachFile> files = new ArrayList<IssueAttachFile>();
            Iterator iter = issueLogAttachList.entrySet().iterator();
            while (iter.hasNext()) {
              Map.Entry entry = (Map.Entry) iter.next();
              String getKey = (String) entry.getKey();
              for (int i = 0; i < mIssueDealLogs.size(); i++) {
                if (getKey.equals(mIssueDealLogs.get(i).getId())) {
                  files = issueLogAttachList.get(getKey);
                  IssueLogNewAttach ila = new IssueLogNewAttach();
                  ila.setIssueLogNew(mIssueDealLogs.get(i));
                  ila.setIssueAttachFiles(files);
                  issueLogNewAttachs.add(ila);
                }
              }
            }

          } else {
            for (IssueLogNew issueLog : mIssueDealLogs) {
              IssueLogNewAttach ila = new IssueLogNewAttach();
              ila.setIssueLogNew(issueLog);
              issueLogNewAttachs.add(ila);
            }
          }

          FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
          // 创建新的Fragment实例
          IssueFlowFragment issueFlowFragment = new IssueFlowFragment();
          Bundle bundle = new Bundle();
          bundle.putSerializable("issueLogs", (Serializable) mIssueDealLogs);
          bundle.putSerializable("issueLogAttachList", (Serializable) issueLogNewAttachs);
          issueFlowFragment.setArguments(bundle);
          transaction.replace(R.id.content_frame, issueFlowFragment);
          // 添加Fragment改变的历史记录,方便按返回键时能够返回改变之前的内容
          transaction.addToBackStack(null);
          // 提交修改
          transaction.commit();
          break;
        default:
          break;
      }
      // Runs after every button in this listener, including the ones that leave the screen.
      Utils.hideSoftInput(mBaseContext, mContentInputView);
    }
  }
}
