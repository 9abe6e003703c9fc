/*
 * Hosts a form for adding, editing or viewing one issue, with the mode taken from the "action"
 * argument in onCreate. Many fields are bound by a ViewBehavioralController configured under
 * "Issue", which takes its initial values from makeDataSrc and later yields the request
 * parameters. On top of that the fragment manages type selection, mediation details, main parties,
 * investigation people and attachments. Type picking chains two server calls: the big-type list
 * fills newIssueTypeDomain, and the small-type list fills mIssueTypes, and both feed
 * selectedTypeId. issueSubmit validates the form, renames attachments to URL-encoded names,
 * uploads everything and then restores the names, while an incomplete form can be saved as a JSON
 * draft in the local database instead.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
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
import com.aldelin.sgcp.android.activity.InvestigationPeopleActivity;
import com.aldelin.sgcp.android.activity.MapActivity;
import com.aldelin.sgcp.android.adapter.MainPartiesAdapter;
import com.aldelin.sgcp.android.beans.InvestigationPeople;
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
import com.aldelin.sgcp.util.tvf.behavior.BehaviorMultiOptional;
import com.aldelin.sgcp.util.tvf.behavior.BehaviorOptional;
import com.aldelin.sgcp.util.tvf.core.ControllerCore;
import com.aldelin.sgcp.widget.DatePickerWidget;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.SettingCheckView;
import com.aldelin.sgcp.widget.attachments.AttachmentView;
import com.aldelin.sgcp.widget.attachments.InputViewWithRecorder;
import com.aldelin.sgcp.widget.dialog.BaseDialog;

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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the click, checked-count, view-found and two attachment-delete callbacks so the
 * shared widgets can report back to it. The host must be a GridActivity, because onAttach,
 * onCreateView, onResume and the action-bar listener all cast the activity to that class, and a
 * different host would throw at the first cast.
 */
public class LdIssueEditFragment extends Fragment implements View.OnClickListener,
        BehaviorMultiOptional.CheckedNumberListener, ViewBehavioralController.OnViewFoundListener,
        AttachmentView.PostDeleteRequestListener,
        InputViewWithRecorder.PostRecorderDeleteRequestListener {

    /**
     * Assigned only by the ListAdapter constructor and used there to inflate rows, so it stays
     * null until the small-type checklist dialog has been built once.
     */
    private FragmentActivity mContext;
    private View mContentView;
    /**
     * mSmallType starts as the small-type field in the main layout. Each view-mode type dialog,
     * and showIssueTypeSlectDialog, replaces it with the field of a newly inflated
     * select_type_dialog, so later reads and writes go to whichever view was assigned last.
     */
    private InputView mTimeView, issueName, issuePosition, mIssueTypeInput,
            mSmallType, serialNumber,
            occurOrg;
    private InputView mBigType;
    private Button mSeletedType, mLivelihood, mInvestigationBtn, mSafe, mDispute;
    /**
     * Binds the fields declared under the "Issue" configuration. Its data source is rebuilt by
     * makeDataSrc, and getRequestParams gives the form values that issueSubmit and addToDataBase
     * start from.
     */
    private ViewBehavioralController mFactory;
    private InputViewWithRecorder mContentInputView;
    private AttachmentView mAttachmentView;
    private DatePickerWidget mDatePickerWidget1;
    private ImageButton addPerson;
    private InputView issuePerson;
    /**
     * Small types of the chosen big type, replaced by each showSmallTypeDialog response. onCreate
     * fills only a local list with the same name, so this field stays null until that fetch
     * returns, and both small-type dialogs dereference it.
     */
    private List<IssueType> mIssueTypes;
    /**
     * newIssueTypeDomain holds the latest big-type response. showIssueBigTypeDialog points
     * mIssueTypeDomains at that same list, so a position picked in the dialog indexes the list the
     * names came from. The small-type click checks mIssueTypeDomains for null before
     * showSmallTypeDialog iterates it.
     */
    private List<NewIssueTypeDomain> mIssueTypeDomains;
    private List<NewIssueTypeDomain> newIssueTypeDomain;
    private TextView titleTextView;
    private InputView peopleCount;
    private LinearLayout layout_addperson, layout_mediate,layout_mediation_organization;
    private SettingCheckView scv;
    private InputView mMediateTime, classType, mMediateDepart, mMediatePerson,
            mMediateWay, mMediateSuccess, mMediatePhone, mMediateDescription;
    private GridView mainparties;
    private MainPartiesAdapter mpAdapter;
    /**
     * Party being built in the add-party dialog. A new instance is made each time the dialog opens
     * in add form, and it is handed to the grid adapter only once every check passes.
     */
    private MainParties vo;
    /**
     * Attachments for the current upload, refilled by addAllFiles. After renaming, each slot holds
     * the renamed file, so restoreFileNames can pair slot i with oldFileNames[i].
     */
    private ArrayList<File> mFiles = new ArrayList<>();
    private GridActivity mBaseContext;
    /**
     * Id of the certificate type last picked in any add-party dialog. Only the option listener
     * assigns it, so a new party keeps the previous pick unless another type is chosen.
     */
    private String personId = "";
    /**
     * A non-empty value sets the add-mode title, and after a successful submit it triggers
     * deletion of the draft stored under mIssue's id.
     */
    private String draftTitle = null;
    /**
     * Filled only in edit mode from the issue's stored occurrence org. issueSubmit sends these in
     * place of the current org when the current org's level id is above 20.
     */
    private String occurOrgId = null, occurName = null;
    private DatePickerWidget mDatePickerWidget;
    /**
     * Read from the arguments. When arguments exist without this key, getBoolean returns false,
     * which hides the handle button and the second view-mode menu item.
     */
    boolean isShowHandleBtn = true;
    private ListAdapter adapter;
    /**
     * State shared with ListAdapter: selectedPosition lists the checked row indexes,
     * selectedSmallTypeBuffer and selectedSmallType hold their names each followed by a comma, and
     * selectedName holds the same names. Each checkbox click rebuilds all of them from status.
     */
    public List<Integer> selectedPosition;
    /**
     * Small-type ids each followed by "@", rebuilt when the checklist dialog is confirmed. The
     * last character is cut before it is appended to selectedTypeId.
     */
    private StringBuffer selectedSmallTypeId = new StringBuffer();
    public StringBuffer selectedSmallTypeBuffer;
    public List<String> selectedName;
    public String selectedSmallType;
    /**
     * Value sent as selectedTypes. After a big-type pick it is the big-type id alone; after a
     * small-type pick it is the big-type id, "@" and the small-type ids. An empty value blocks an
     * add submit.
     */
    private String selectedTypeId;
    private String selectedBigTypeId;
    /**
     * Scratch buffers used by onCreate to join the stored issue's type names and ids with commas.
     */
    private StringBuffer smallTypeNameBuffer = new StringBuffer();
    private StringBuffer smallTypeIdBuffer = new StringBuffer();
    /**
     * Stored types as bigId,smallId1,smallId2. Edit submits send it while the big-type field still
     * shows defaultIssueType. For example, big id "3" with types "7" and "9" gives "3,7,9".
     */
    private String defaultSelectedTypeId;
    private String bigTypeId;
    /**
     * Names shown in the checklist dialog, rebuilt from mIssueTypes each time showIssueSmallType
     * opens it.
     */
    private List<String> mIssueSmallTypeName;
    private String smalltypeName;
    private String defaultIssueType;
    private String bigtypeName;
    /**
     * Filled from the device position in add mode, from the stored issue in makeDataSrc, and from
     * the map pick in onActivityResult. issueSubmit sends coordinates only when both values are
     * non-null.
     */
    private Double mLatitude;// -->纬度
    private Double mLongitude;// -->经度
    /**
     * Rebuilt on each makeDataSrc call and keyed by view id. For option fields such as
     * issue_scale, the plain id holds a name string and the negated id holds the stored selection;
     * other fields hold their stored values under the plain id.
     */
    private SparseArray<Object> mDataSrc;
    private Action mAction;
    /**
     * Original names by index into mFiles. A slot stays null for an empty file, which addAllFiles
     * neither renames nor uploads.
     */
    private String[] oldFileNames;
    private String mFileNameWithoutPath;
    /**
     * Issue passed as "issueCheck". View mode reads it in onCreate, and edit submits read its
     * stored ids, so both modes need it. In add mode it may be null, or it may hold a draft whose
     * id decides between update and insert in addToDataBase.
     */
    private IssueCheck mIssue;
    /**
     * Deal logs from the arguments, passed to IssueFlowFragment and paired with per-log
     * attachments by the process button.
     */
    private List<IssueLogNew> mIssueDealLogs;
    private List<String> keyList;
    /**
     * Checkbox state per row index for the small-type checklist. ListAdapter clears it on
     * construction and fills any missing row with false while binding.
     */
    private Map<Integer, Boolean> status;
    private EditText mMobile1, mMobile2;
    /**
     * Stored mediator mobile and fixed phone, read in makeDataSrc to choose the phone label and to
     * fill the two number fields.
     */
    private String mMobile, mPhone;
    /**
     * Option value last picked for mediation_way. It is sent as the resolving-way id unless the
     * field still shows the stored way's display name.
     */
    private String mediateWayId;
    /**
     * Last checked items reported by the three multi-option groups. addToDataBase turns them into
     * issue types under domain ids "1", "2" and "3".
     */
    private ArrayList<PropertyDictSimple> mSelectedDisupte;
    private ArrayList<PropertyDictSimple> mSelectedSalf;
    private ArrayList<PropertyDictSimple> mSelectedLive;
    /**
     * Investigation people delivered by EventBus. Each one becomes an id-type-name-idcard entry in
     * the submitted mainCharacters.
     */
    private List<InvestigationPeople> mList;
    /**
     * Receives option picks from mFactory and acts only on the issue_scale, mediation_way and type
     * keys; any other key does nothing.
     */
    private BehaviorOptional.OnOptionClickListener mOnOptionClick = new BehaviorOptional.OnOptionClickListener() {
        @Override
        public void onOptionClick(String key, int position, String value,
                String name) {
            // Ticks both the important and urgency switches only when the scale key, the exact
            // name and position 2 all match. It never unticks them when another scale is chosen.
            if (key.equals("issue_scale") && "重大群体性事件".equals(name)
                    && position == 2) {
                ((SettingCheckView) mContentView
                        .findViewById(R.id.issue_important)).setChecked(true);
                ((SettingCheckView) mContentView
                        .findViewById(R.id.issue_urgency)).setChecked(true);
            }
            if (key.equals("mediation_way")) {
                mediateWayId = value;
            }
            // When the current user's org level id is not 0, choosing "即办事件" shows a tip and
            // clears the field, so the value never reaches the request.
            if (key.equals("type")) {
                if(CommonVariable.currentUser.getOrganization().getOrgLevel().getInternalId() != 0 && classType.getContent().equals("即办事件")){
                    Utils.showTip("无法选择即办事件", false);
                    classType.setContent("");
                }
            }
        }
    };

    /**
     * Reads the mode, issue, draft title, handle flag and deal logs from the arguments. In edit
     * and view mode it also precomputes the stored types: the first type's domain gives the
     * big-type name and id, and every type's name and id are joined with commas. For example,
     * types A(7) and B(9) under domain D(3) give smalltypeName "A,B", defaultSelectedTypeId
     * "3,7,9" and defaultIssueType "D".
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These collections must exist before any ListAdapter is built, because its constructor
        // clears them and its click handler fills them.
        selectedSmallTypeBuffer = new StringBuffer();
        selectedName = new ArrayList<String>();
        selectedPosition = new ArrayList<Integer>();
        status = new HashMap<Integer, Boolean>();
        keyList = new ArrayList();
        selectedSmallType = null;
        mList = new ArrayList();
        Bundle bundle = getArguments();
        if (bundle != null) {
            mAction = (Action) bundle.getSerializable("action");
            mIssue = (IssueCheck) bundle.getSerializable("issueCheck");
            // Only view mode takes the per-log attachment map, which the process button later
            // pairs with the deal logs.
            if (mAction == Action.View) {
                issueLogAttachList = mIssue.getIssueLogAttachFiles();
            }
            draftTitle = bundle.getString("draftTitle");
            isShowHandleBtn = bundle.getBoolean("isShowHandleBtn");
            mIssueDealLogs = (List<IssueLogNew>) bundle
                    .getSerializable("issueDealLogs");
            if (mAction == Action.Edit || mAction == Action.View) {
                List<IssueType> mIssueTypes = new ArrayList<IssueType>();
                mIssueTypes = mIssue.getIssueNew().getIssueTypes();
                if (smallTypeNameBuffer.length() != 0) {
                    smallTypeNameBuffer.setLength(0);
                }
                if (smallTypeIdBuffer.length() != 0) {
                    smallTypeIdBuffer.setLength(0);
                }
                // The big-type name and id come from element 0 on every pass, so only the first
                // type's domain is kept. With no stored types both stay null.
                for (int i = 0; i < mIssueTypes.size(); i++) {
                    bigtypeName = mIssueTypes.get(0).getIssueTypeDomain()
                            .getDomainName();
                    bigTypeId = mIssueTypes.get(0).getIssueTypeDomain()
                            .getId();
                    smallTypeNameBuffer.append(mIssueTypes.get(i)
                            .getIssueTypeName() + ",");
                    smallTypeIdBuffer
                            .append(mIssueTypes.get(i).getId() + ",");
                }
                // The substring drops the trailing comma. For example, "A,B," becomes "A,B".
                if (smallTypeNameBuffer.length() > 0) {
                    smalltypeName = smallTypeNameBuffer.substring(0,
                            smallTypeNameBuffer.length() - 1);
                }
                defaultSelectedTypeId = bigTypeId;
                // Without stored types, or without a big-type id, defaultSelectedTypeId stays
                // equal to bigTypeId, which may be null.
                if (smallTypeIdBuffer.length() > 0 && bigTypeId != null) {
                    defaultSelectedTypeId = bigTypeId
                            + ","
                            + smallTypeIdBuffer.substring(0,
                            smallTypeIdBuffer.length() - 1);
                }
                defaultIssueType = bigtypeName;

            }

        }
    }

    /**
     * Caches the host as GridActivity for setActionBarLayout. onAttach runs before onCreateView in
     * the fragment lifecycle, so mBaseContext is already set when the action bar is built.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        mBaseContext = (GridActivity) getActivity();
    }

    /**
     * Builds the action bar and the form, wires every click target, then applies the "Issue"
     * configuration, whose data source is makeDataSrc. The lookups before applyConfig must come
     * first, because makeDataSrc writes into scv, classType, mainparties, the phone fields and the
     * attachment widgets found here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_issue_edit, null);
        ((GridActivity) getActivity()).mTitle = getActivity().getString(
                R.string.issue_add);
        // The guard avoids a second registration if the view is recreated while the fragment is
        // still registered; onDestroyView unregisters.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        // Needs a support action bar on the host, because the returned custom view is used at once
        // and setActionBarLayout returns null without one.
        View view = setActionBarLayout(R.layout.activity_moodlog_actionbar);
        titleTextView = (TextView) view.findViewById(R.id.moodlog_title);
        titleTextView.setVisibility(View.VISIBLE);

        // All three action-bar buttons share ViewMenuClickListener, which switches on the view id,
        // so one instance per button is enough.
        ImageButton addId = (ImageButton) view.findViewById(R.id.moodlog_addId);
        addId.setOnClickListener(new ViewMenuClickListener());
        ImageButton processId = (ImageButton) view
                .findViewById(R.id.moodlog_processId);
        processId.setOnClickListener(new ViewMenuClickListener());
        ImageButton searchId = (ImageButton) view
                .findViewById(R.id.moodlog_searchId);
        searchId.setOnClickListener(new ViewMenuClickListener());
        searchId.setImageResource(R.drawable.cancel);

        // In view mode the add button becomes the handle button and is hidden when isShowHandleBtn
        // is false. In the other modes it is the submit button and always visible.
        if (mAction == Action.View) {
            processId.setVisibility(View.VISIBLE);
            addId.setImageResource(R.drawable.issue_handle);
            if (!isShowHandleBtn) {
                addId.setVisibility(View.GONE);
            } else {
                addId.setVisibility(View.VISIBLE);
            }

        } else {
            processId.setVisibility(View.GONE);
            addId.setImageResource(R.drawable.sumbit);
            addId.setVisibility(View.VISIBLE);

        }
        // The process button ends up hidden in every mode; this line overrides the view-mode
        // branch above.
        processId.setVisibility(View.GONE);

        Spinner spinner = (Spinner) view.findViewById(R.id.moodlog_spinner);
        spinner.setVisibility(View.GONE);

        ImageView mLeftIcon = (ImageView) view.findViewById(R.id.moodlog_icon);
        mLeftIcon.setImageResource(R.drawable.org_normal);
        mLeftIcon.setVisibility(View.GONE);
        mLeftIcon.setOnClickListener(new ViewMenuClickListener());

        Animation translate = AnimationUtils.loadAnimation(getActivity(),
                R.anim.alpha_enter);
        View mTypeLayout = mContentView.findViewById(R.id.issue_type_layout);
        mTypeLayout.setAnimation(translate);
        mSeletedType = (Button) mContentView.findViewById(R.id.issue_type_select);

        // In view and edit mode typeContent shows the stored big-type name; in add mode it keeps
        // the layout's text.
        typeContent = (TextView) mContentView.findViewById(R.id.tv_type_content);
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
        mContentInputView = (InputViewWithRecorder) mContentView
                .findViewById(R.id.issue_content);
        mAttachmentView = (AttachmentView) mContentView
                .findViewById(R.id.issue_attachment_view);
        mAttachmentView.setFragment(this);
        mAttachmentView.setPostDeleteRequestListener(this);
        mContentInputView.setRecorderPostDeleteRequestListener(this);
        addPerson = (ImageButton) mContentView.findViewById(R.id.add_people);
        issuePerson = (InputView) mContentView.findViewById(R.id.issue_people);
        mIssueTypeInput = (InputView) mContentView
                .findViewById(R.id.input_issueType);
        mSmallType = (InputView) mContentView
                .findViewById(R.id.issue_smallType);
        mInvestigationBtn = (Button) mContentView.findViewById(R.id.btn_investigation);
        mInvestigationBtn.setOnClickListener(this);
        mIssueTypeInput.setOnClickListener(this);
        mSmallType.setOnClickListener(this);
        layout_addperson = (LinearLayout) mContentView
                .findViewById(R.id.layout_addperson);
        issueName = (InputView) mContentView.findViewById(R.id.issue_name);
        issuePosition = (InputView) mContentView
                .findViewById(R.id.issue_position);
        peopleCount = (InputView) mContentView
                .findViewById(R.id.issue_people_count);
        // Limits the people count to six characters, which keeps the value parsed in addToDataBase
        // within int range.
        peopleCount.getEditText().setFilters(
                new InputFilter[]{
                        new InputFilter.LengthFilter(6)});

        occurOrg = (InputView) mContentView.findViewById(R.id.issue_org);

        // 增加*标记
        TextView tv_people = (TextView) mContentView
                .findViewById(R.id.tv_people);
        // Both labels get the same required-field icon, sized by requiredicon_height.
        Drawable drawablePeople = Utils.getRequiredIcon(getResources()
                .getDimensionPixelSize(R.dimen.requiredicon_height));
        tv_people.setCompoundDrawablesWithIntrinsicBounds(drawablePeople, null,
                null, null);

        serialNumber = (InputView) mContentView
                .findViewById(R.id.issue_serialNum);

        // 增加*标记
        TextView tv_type = (TextView) mContentView.findViewById(R.id.tv_type);
        Drawable drawableType = Utils.getRequiredIcon(getResources()
                .getDimensionPixelSize(R.dimen.requiredicon_height));
        tv_type.setCompoundDrawablesWithIntrinsicBounds(drawableType, null,
                null, null);

        scv = (SettingCheckView) mContentView.findViewById(R.id.is_mediate);
        mMediateTime = (InputView) mContentView.findViewById(R.id.mediate_time);
        layout_mediate = (LinearLayout) mContentView.findViewById(R.id.layout_mediate);
        // The mediation block starts visible; checkedNumber later hides or shows it as the dispute
        // group changes.
        layout_mediate.setVisibility(View.VISIBLE);
        mainparties = (GridView) mContentView.findViewById(R.id.mainparties);
        // Tapping a party opens the dialog read-only for that party. mpAdapter exists once parties
        // have come from makeDataSrc or showPerson, and the grid has no items before then.
        mainparties.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                showAddPersonDialog(mpAdapter.getMpList().get(position));
            }
        });
        classType = (InputView) mContentView.findViewById(R.id.type);// 事件办理类型
        mMediateDepart = (InputView) mContentView.findViewById(R.id.mediate_department);// 事件办理部门
        mMediatePerson = (InputView) mContentView.findViewById(R.id.mediate_person);// 事件办理人
        mMediateWay = (InputView) mContentView.findViewById(R.id.mediation_way);// 事件办理方式
        mMediateSuccess = (InputView) mContentView.findViewById(R.id.mediation_success);// 事件处理是否成功
        mMediatePhone = (InputView) mContentView.findViewById(R.id.mediator_phone);// 事件办理人电话
        mMediateDescription = (InputView) mContentView.findViewById(R.id.mediate_description);// 事件办理情况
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
        issuePosition.setOnClickListener(this);
        addPerson.setOnClickListener(this);
        mTimeView.setOnClickListener(this);
        // Only warns when focus changes. issueSubmit runs the same special-character check and
        // blocks submission.
        issueName
                .setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        boolean flag = Utils.isSpecialCharacter(issueName
                                .getContent());
                        if (flag) {
                            String specialCharacter = getString(R.string.tip_issue_name_special_character);
                            Utils.showTip(specialCharacter, false);
                        }
                    }
                });
        // mDatePickerWidget serves the mediation time and mDatePickerWidget1 the occurrence time.
        // Both write the picked date into the calling view and clear it on cancel, so the caller
        // has to be an EditText or the cast throws.
        mDatePickerWidget = new DatePickerWidget(getActivity()) {

            @Override
            public void onDatePicked(String date, View caller) {
                super.onDatePicked(date, caller);
                ((EditText) caller).setText(date);
            }

            @Override
            public void onCanceled(View caller) {
                super.onCanceled(caller);
                ((EditText) caller).setText("");
            }

        };

        mDatePickerWidget1 = new DatePickerWidget(getActivity()) {

            @Override
            public void onDatePicked(String date, View caller) {
                super.onDatePicked(date, caller);
                ((EditText) caller).setText(date);
            }

            @Override
            public void onCanceled(View caller) {
                super.onCanceled(caller);
                ((EditText) caller).setText("");
            }

        };
        // The controller takes its initial values from makeDataSrc through this override.
        mFactory = new ViewBehavioralController() {
            @Override
            protected SparseArray<Object> getConvenientDataSource() {
                return makeDataSrc();
            }
        };
        // Registered through a static call, so checkedNumber receives every multi-option change;
        // clickAble filters out view mode.
        BehaviorMultiOptional.setCheckedNumber(this);
        mFactory.setOnViewFoundListener(this);
        mFactory.setOnOptionClickListener(mOnOptionClick);
        // The listeners are set before applyConfig, so onFound can disable each configured view in
        // view mode and option picks reach mOnOptionClick.
        mFactory.applyConfig(mContentView, "Issue");


        // View mode also disables these fields directly, on top of what onFound does for
        // configured views.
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

        // Unchecking mediation hides its fields and marks four of them as not required, so the
        // controller's validation stops demanding them. Checking it shows the party grid and the
        // mediation time, and clears the free-text characters.
        scv.setOnCheckEvent(new SettingCheckView.OnCheckListener() {
            @Override
            public void onChecked(View view, Boolean aBoolean) {
                if (aBoolean) {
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

        // Only add mode seeds the location from the device; other modes take it from the stored
        // issue in makeDataSrc.
        if (mAction == Action.Add) {
            mLatitude = CommonVariable.latitude;
            mLongitude = CommonVariable.longitude;
            issuePosition.setContent(CommonVariable.address);
        }

        // defaultIssueType is null in add mode, so the big-type field starts empty there.
        mIssueTypeInput.setText(defaultIssueType);
        return mContentView;
    }

    /**
     * Inflates the menu matching the mode. In view mode the second item becomes the receive action
     * when the deal code is 61, and it is shown only when isShowHandleBtn is true.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        if (mAction == Action.View) {
            inflater.inflate(R.menu.menu_issue_handle, menu);
            if (mIssue != null && mIssue.getDealCode() == 61)
                menu.getItem(1).setTitle(getString(R.string.receive));
            menu.getItem(1).setVisible(isShowHandleBtn);
        } else if (mAction == Action.Add) {
            inflater.inflate(R.menu.menu_issue_add, menu);
        } else if (mAction == Action.Edit) {
            inflater.inflate(R.menu.menu_issue_edit, menu);
        }
    }

    /**
     * Menu items mirror the action-bar buttons. Return and cancel pop the back stack, flow opens
     * IssueFlowFragment with the deal logs, handle chooses accept or handle by deal code 61, and
     * the two submit items pass the add or edit endpoint to issueSubmit.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.issue_menu_return:
                getActivity().getSupportFragmentManager().popBackStack();

                break;
            case R.id.issue_menu_flow:
                FragmentTransaction transaction = getActivity()
                        .getSupportFragmentManager().beginTransaction();
                IssueFlowFragment issueFlowFragment = new IssueFlowFragment();
                Bundle bundle = new Bundle();
                {
                    bundle.putSerializable("issueLogs",
                            (Serializable) mIssueDealLogs);
                }
                issueFlowFragment.setArguments(bundle);
                transaction.replace(R.id.content_frame, issueFlowFragment);
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.issue_menu_handle:
                if (mIssue.getDealCode() == 61)
                    issueAccept();
                else
                    issueHandle();
                break;
            case R.id.issue_menu_sumbie: {
                issueSubmit(R.string.action_issue_add);
            }
            break;
            case R.id.issue_menu_edit: {
                issueSubmit(R.string.action_issue_edit);
            }
            break;
            case R.id.issue_menu_cancel:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // 接
    private void issueAccept() {
        // Posts deal code 61 and the issue key to the accept endpoint. The returned log prefills
        // the accept dialog with its deal user name and mobile, and supplies the org and issue ids
        // that dialog sends back.
        Map<String, String> params = new HashMap<>();
        params.put("dealCode", "61");
        params.put("keyId", mIssue.getKeyId() + "");
        HttpSender httpSender = new HttpSender(getActivity(),
                HttpFactory.getInstance().getHttpClient(),
                getString(R.string.action_issue_accept), HttpUtils.constructParameter(params), null, false,
                true, new HttpCallback() {
            @Override
            public void onReceive(String data, int... others) {
                // Dates in the response are parsed with the yyyy-MM-dd pattern.
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
                IssueLogNew issueLog = gson.fromJson(data, IssueLogNew.class);
                showAcceptDialog(issueLog);
            }

            @Override
            public void onFail(String data, int... others) {
                Utils.showTip(data, false);
            }
        }, new int[]{0});

        HttpFactory.getDialogInstance(getActivity())
                .execRequestShowProgress(httpSender);
    }

    /**
     * Asks for the accepter and the phone, both required, and posts them with the log's org and
     * issue ids to the handle endpoint under deal code 61. Only the exact reply "true" shows the
     * success tip, closes the dialog and pops this fragment; any other reply leaves both open.
     */
    public void showAcceptDialog(final IssueLogNew issueLog) {
        View dialogView = LayoutInflater.from(getActivity()).inflate(
                R.layout.dialog_layout_accept, null);
        Button positiveBtn = (Button) dialogView.findViewById(R.id.ok);
        Button negativeBtn = (Button) dialogView.findViewById(R.id.cancel);
        final BaseDialog.Builder acceptDialog = new BaseDialog.Builder(
                getActivity())
                .addCloseIcon()
                .setDialogContentView(dialogView)
                .setTitle(getActivity().getResources().getString(
                        R.string.receive));

        final InputView accepter = ((InputView) dialogView
                .findViewById(R.id.edit_accepter));
        final InputView phone = ((InputView) dialogView
                .findViewById(R.id.edit_phone));
        // The phone accepts digits only.
        phone.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        accepter.getEditText().setText(issueLog.getDealUserName());
        phone.getEditText().setText(issueLog.getMobile());
        positiveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (accepter.getEditText().getText().toString().equals("")) {
                    Utils.showTip(
                            getActivity().getResources().getString(
                                    R.string.tip_input_receiver), false);
                    return;
                }
                if (phone.getEditText().getText().toString().equals("")) {
                    Utils.showTip(
                            getActivity().getResources().getString(
                                    R.string.tip_input_mobile), false);
                    return;
                }
                Map<String, String> params = new HashMap<>();
                params.put("keyId", mIssue.getKeyId() + "");
                params.put("dealCode", "61");
                params.put("operation.dealOrg.id", issueLog.getDealOrg().getId() + "");
                params.put("operation.issue.id", issueLog.getIssue().getId() + "");
                params.put("operation.dealUserName", accepter.getEditText().getText().toString());
                params.put("operation.mobile", phone.getEditText().getText().toString());
                HttpSender httpSender = new HttpSender(getActivity(), HttpFactory
                        .getInstance().getHttpClient(), getString(R.string.action_issue_handle),
                        HttpUtils.constructParameter(params), null, false, true,
                        new HttpCallback() {

                            @Override
                            public void onReceive(String data, int... others) {
                                if (data.equals("true")) {
                                    Utils.showTip(
                                            getActivity().getResources()
                                                    .getString(
                                                            R.string.tip_receive_success),
                                            false);
                                    // A static call on the builder closes the dialog before this
                                    // fragment is popped.
                                    BaseDialog.Builder.removeDialog(true);
                                    getActivity().getSupportFragmentManager()
                                            .popBackStack();
                                }
                            }

                            @Override
                            public void onFail(String data, int... others) {
                                Utils.showTip(data, false);
                                return;
                            }
                        }, new int[]{0});

                HttpFactory.getDialogInstance(getActivity())
                        .execRequestShowProgress(httpSender);

            }
        });
        negativeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                acceptDialog.dismiss();

            }
        });
        acceptDialog.show();
    }

    // 办
    private void issueHandle() {
        // Fetches the handling data for the issue key and opens IssueHandleFragment with it on the
        // back stack. A parse or transaction failure is only printed. When that screen sets
        // IssueHandleFragment.handleFinish, onResume here pops this fragment as well.
        Map<String, String> params = new HashMap<>();
        // 请求参数
        params.put("issueStepId", mIssue.getKeyId());

        HttpFactory
                .getDialogInstance(getActivity())
                .execRequestShowProgress(
                        new HttpSender(
                                getActivity(),
                                HttpFactory.getInstance().getHttpClient(),
                                getActivity().getString(
                                        R.string.action_issue_getHandleData),
                                HttpUtils.constructParameter(params), null,
                                false, true, new HttpCallback() {
                            @Override
                            public void onReceive(String data,
                                    int... others) {
                                FragmentTransaction transaction = getActivity()
                                        .getSupportFragmentManager()
                                        .beginTransaction();
                                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd")
                                        .create();
                                try {
                                    GetIssueHandleData getIssueHandleData = gson
                                            .fromJson(
                                                    data,
                                                    GetIssueHandleData.class);
                                    IssueHandleFragment issueHandleFragment = new IssueHandleFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable(
                                            "issueHandleData",
                                            getIssueHandleData);
                                    issueHandleFragment
                                            .setArguments(bundle);
                                    transaction.replace(
                                            R.id.content_frame,
                                            issueHandleFragment);
                                    transaction.addToBackStack(null);
                                    transaction.commit();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFail(String arg0, int... arg1) {
                                Utils.showTip(arg0, false);
                            }
                        }, new int[]{0}));

    }

    /**
     * Fills mFiles with the attachment view's list (the update list in edit mode) and adds each
     * recorder's sample file straight to mResult. Each non-empty attachment is then renamed to its
     * URL-encoded name and also added to mResult; empty files are left out and keep a null old
     * name. For example, "a b.jpg" becomes "a+b.jpg". View mode adds nothing.
     */
    private void addAllFiles(List<File> mResult) {
        // Clearing first keeps entries from an earlier attempt out of this upload and out of the
        // later name restore.
        mFiles.clear();
        if (mAction == Action.Edit) {
            mFiles.addAll(mAttachmentView.getAttachmentsListForUpdate());
            for (Recorder recorder : mContentInputView
                    .getRecordersForUpdate()) {
                mResult.add(recorder.sampleFile());
            }
        } else if (mAction == Action.Add) {
            mFiles.addAll(mAttachmentView.getAttachmentsList());
            for (Recorder recorder : mContentInputView.getRecorders()) {
                mResult.add(recorder.sampleFile());
            }
        }

        // Sized from mFiles only, so its indexes match mFiles and not mResult, which also holds
        // the recordings.
        oldFileNames = new String[mFiles.size()];
        File file;
        for (int i = 0; i < mFiles.size(); i++) {
            file = mFiles.get(i);
            if (file.length() != 0) {
                oldFileNames[i] = file.getName();
                // The directory prefix is taken from each file's own path. For example,
                // "/x/y/a.jpg" minus "a.jpg" leaves "/x/y/".
                mFileNameWithoutPath = file.getPath().substring(0,
                        file.getPath().length() - file.getName().length());
                try {
                    String encodeName;
                    encodeName = URLEncoder.encode(file.getName(), "utf-8");
                    // When renameTo fails, the file is uploaded under its original name and mFiles
                    // keeps the original entry.
                    if (file.renameTo(new File(mFileNameWithoutPath
                            + encodeName))) {
                        file = new File(mFileNameWithoutPath + encodeName);
                        mFiles.set(i, file);
                    }
                } catch (UnsupportedEncodingException e) {
                    Debug.Log(e);
                }
                mResult.add(file);
            }
        }
    }

    /**
     * Delegates to FileUtils with the parallel lists. It must follow addAllFiles once an upload
     * finishes or is abandoned, since the files on disk keep their encoded names until then.
     */
    private void restoreFileNames() {
        FileUtils.restoreFileNames(mFiles, oldFileNames);
    }

    /**
     * Shows the chosen type text next to the select button; it is set in onCreateView and by
     * showIssueTypeSlectDialog.
     */
    private TextView typeContent;

    /**
     * Builds the controller's initial values and, as a side effect, fills the widgets the
     * controller does not cover: mediation fields, phones, parties, attachments, org, serial
     * number and coordinates. It uses views found in onCreateView, so it has to run after them.
     * Without mIssue only the three option-name entries are set.
     */
    public SparseArray<Object> makeDataSrc() {
        mDataSrc = new SparseArray<Object>();
        // These three entries are set in every mode, before any issue values.
        mDataSrc.put(R.id.issue_scale, "事件性质");
        mDataSrc.put(R.id.mediation_way, "化解方式");
        mDataSrc.put(R.id.type, "事件办理类型");
        if (mIssue != null) {
            mDataSrc.put(R.id.issue_name, mIssue.getIssueNew().getSubject());
            mDataSrc.put(R.id.issue_position, mIssue.getIssueNew()
                    .getOccurLocation());
            mDataSrc.put(R.id.issue_time, mIssue.getIssueNew().getOccurDate());
            mDataSrc.put(R.id.issue_people_count, mIssue.getIssueNew()
                    .getRelatePeopleCount());
            mDataSrc.put(R.id.issue_people, mIssue.getIssueNew()
                    .getMainCharacters());
            // Negated ids carry the stored selection for the option fields named above.
            mDataSrc.put(-R.id.issue_scale, mIssue.getIssueNew().getIssueKind());
            mDataSrc.put(-R.id.type, mIssue.getIssueNew().getTypeApplication());
            mDataSrc.put(R.id.issue_important, mIssue.getIssueNew()
                    .getImportant());
            mDataSrc.put(R.id.issue_urgency, mIssue.getIssueNew()
                    .getIsEmergency());
            // The deadline row appears only in view mode with deal code 61, when the first log
            // exists and has a deadline; it is then read-only.
            if (mAction == Action.View && mIssue.getDealCode() == 61
                    && mIssue.getIssueLogs() != null
                    && mIssue.getIssueLogs().size() > 0
                    && mIssue.getIssueLogs().get(0).getDealDeadline() != null) {
                mContentView.findViewById(R.id.layout_end_time).setVisibility(
                        View.VISIBLE);
                InputView endTime = (InputView) mContentView
                        .findViewById(R.id.issue_end_time);
                endTime.setContent(mIssue.getIssueLogs().get(0).getDealDeadline());
                endTime.setEnabled(false);
            }

            mLatitude = mIssue.getIssueNew().getLat();
            mLongitude = mIssue.getIssueNew().getLon();

            if (mIssue.getIssueNew() != null && mIssue.getIssueNew().getTypeApplication() != null && mIssue.getIssueNew().getTypeApplication().displayName != null) {
                classType.setContent(mIssue.getIssueNew().getTypeApplication().displayName);
            }

            scv.setChecked(mIssue.getIssueNew().getMediate());

            // Handle time is formatted as yyyy-MM-dd, so getHandleTime must be non-null whenever
            // the stored issue is marked as mediated, or format throws.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            if (scv.isChecked()) {
                layout_mediation_organization.setVisibility(View.VISIBLE);
                mDataSrc.put(-R.id.mediation_way, mIssue.getIssueNew().getResolvingWay());
                mDataSrc.put(R.id.mediate_person, mIssue.getIssueNew().getHandleOwner());
                mDataSrc.put(R.id.mediate_department, mIssue.getIssueNew().getHandleOrg());
                mDataSrc.put(R.id.mediate_description, mIssue.getIssueNew().getHandleSituation());
                mDataSrc.put(R.id.mediate_time, simpleDateFormat.format(mIssue
                        .getIssueNew().getHandleTime()));
                mMobile = mIssue.getIssueNew().getHandleOwnerMobile();
                mPhone = mIssue.getIssueNew().getHandleOwnerPhone();
                // The phone label ends as mobile, work phone or "两者兼有", with later branches
                // overriding earlier ones. When both numbers exist, mMobile1 gets the mobile and
                // mMobile2 the fixed phone.
                if (mMobile != null) {
                    mMediatePhone.setText(getString(R.string.mobile));
                    mMobile1.setText(mMobile);
                }
                if (mPhone != null) {
                    mMediatePhone.setText(getString(R.string.setting_update_workphone));
                    mMobile1.setText(mPhone);
                }
                if (mMobile != null && mPhone != null) {
                    mMediatePhone.setText("两者兼有");
                    mMobile1.setText(mMobile);
                    mMobile2.setText(mPhone);
                }
                // Only a true result fills the success field; otherwise the field stays empty.
                if (mIssue.getIssueNew().getHandleSuccessed()) {
                    mMediateSuccess.setText(getString(R.string.is_true));
                }
            }

            // Stored parties replace the free-text characters field with the party grid, and view
            // mode also disables adding and deleting parties.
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
            // The same attachment list is passed to both the recorder input and the attachment
            // view.
            if (mIssue.getIssueAttachFiles() != null
                    && mIssue.getIssueAttachFiles().size() > 0) {
                mContentInputView.convertFileToRecorder(mIssue
                        .getIssueAttachFiles());
                mAttachmentView.convertFileToAttachments(mIssue
                        .getIssueAttachFiles());
            }
            if (mAction == Action.View) {
                mAttachmentView.disableAttachmentBtns();
                mContentInputView.disableRecordBtn();
                mInvestigationBtn.setVisibility(View.GONE);
            }
            // Edit mode keeps the stored org for submits made while the current org's level id is
            // above 20.
            if (mAction == Action.Edit) {
                occurOrgId = mIssue.getIssueNew().getOccurOrg().getId() + "";
                occurName = mIssue.getIssueNew().getOccurOrg().getOrgName();
            }
            if (mIssue.getIssueNew().getOccurOrg() != null) {
                occurOrg.setText(mIssue.getIssueNew().getOccurOrg()
                        .getOrgName());
            }
            // The serial number appears read-only only when the stored issue has one.
            if (mIssue.getIssueNew() != null
                    && mIssue.getIssueNew().getSerialNumber() != null) {
                serialNumber.setContent(mIssue.getIssueNew().getSerialNumber());
                serialNumber.setVisibility(View.VISIBLE);
                serialNumber.setEnabled(false);
            }
        }

        return mDataSrc;
    }

    /**
     * Opens MapActivity at the current coordinates and address text; the chosen point comes back
     * through onActivityResult.
     */
    private void gotoMapViewActivity() {
        // Coordinates are passed as strings. Request code 33 is matched in onActivityResult.
        Intent in = new Intent(getActivity(), MapActivity.class);
        // an issue stored without a point starts the map at the device's location
        in.putExtra("lon", (mLongitude == null ? CommonVariable.longitude : mLongitude) + "");
        in.putExtra("lat", (mLatitude == null ? CommonVariable.latitude : mLatitude) + "");
        in.putExtra("address", issuePosition.getContent());
        startActivityForResult(in, 33);
    }

    /**
     * Click handler for the form's own views and for the fields of select_type_dialog. Date fields
     * are limited to today, the type buttons fetch big types in add and edit mode or show the
     * stored types read-only in view mode, and the phone and success fields open item lists.
     */
    @Override
    public void onClick(View v) {
        String maxDate;
        switch (v.getId()) {
            // Opens the left drawer to pick an org; onDrawerClosed, set up in onResume, copies the
            // chosen org into the field.
            case R.id.issue_org:
                ((GridActivity)getActivity()).switchLeftView();
                return;
            case R.id.issue_time:
                // Occurrence dates may not be later than today.
                maxDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                mDatePickerWidget1.setMaxDate(maxDate);
                mDatePickerWidget1.setPickerCaller(v).showDatePicker();
                break;
            case R.id.issue_position:
                gotoMapViewActivity();
                break;
            case R.id.add_people:
                showAddPersonDialog(null);
                break;
            // In add and edit mode this button and input_issueType behave the same: they fetch the
            // big types, store them in newIssueTypeDomain and open showIssueBigTypeDialog. In view
            // mode they show the stored big and small type names in a read-only dialog.
            case R.id.issue_type_select:
                if (mAction == Action.Add || mAction == Action.Edit) {
                    HttpFactory
                            .getDialogInstance(getActivity())
                            .execRequestShowProgress(
                                    new HttpSender(
                                            getActivity(),
                                            HttpFactory.getInstance()
                                                    .getHttpClient(),
                                            getActivity().getString(
                                                    R.string.action_get_issue_bigtype),
                                            null, null, false, true,
                                            new HttpCallback() {
                                                @Override
                                                public void onReceive(String date, int... others) {

                                                    Gson gson = new GsonBuilder()
                                                            .setDateFormat("yyyy-MM-dd").create();
                                                    newIssueTypeDomain = new ArrayList<NewIssueTypeDomain>();
                                                    newIssueTypeDomain = gson.fromJson(
                                                            date,
                                                            new TypeToken<List<NewIssueTypeDomain>>() {
                                                            }.getType());
                                                    Log.d("MVE", "size=" + newIssueTypeDomain.size());
                                                    showIssueBigTypeDialog();
                                                }

                                                @Override
                                                public void onFail(String date, int... others) {
                                                    Utils.showTip(date, false);
                                                }
                                            }, new int[]{0}));
                }
                // View mode rebinds mBigType and mSmallType to the dialog's fields, so the form's
                // mSmallType reference is replaced from here on.
                if (mAction == Action.View) {
                    View dialogView = getActivity().getLayoutInflater().inflate(
                            R.layout.select_type_dialog, null);
                    mBigType = (InputView) dialogView
                            .findViewById(R.id.issue_bigType);
                    mSmallType = (InputView) dialogView
                            .findViewById(R.id.issue_smallType);
                    mBigType.setText(bigtypeName);
                    mSmallType.setText(smalltypeName);
                    mBigType.setEnabled(false);
                    mSmallType.setEnabled(false);
                    new BaseDialog.Builder(getActivity())
                            .setDialogContentView(dialogView)
                            .addCloseIcon()
                            .setTitle(
                                    getString(R.string.select_tip))
                            .show();

                }
                break;
            case R.id.issue_bigType:
                showIssueBigTypeDialog();
                break;
            case R.id.issue_smallType:
                // Small types need a chosen big type and the big-type list from an earlier fetch;
                // otherwise a tip asks for the big type first.
                if (TextUtils.isEmpty(mIssueTypeInput.getContent()) || mIssueTypeDomains == null) {
                    Utils.showTip(getString(R.string.first_select_bigtype), false);
                    break;
                } else {
                    showSmallTypeDialog();
                }
                break;
            // The current investigation list and the mode go to InvestigationPeopleActivity. No
            // result is requested; setSelectPeople updates mList when a list is posted on
            // EventBus.
            case R.id.btn_investigation:
                Intent intent = new Intent(getActivity(), InvestigationPeopleActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("selectList", (Serializable) mList);
                bundle.putSerializable("action", mAction);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
                break;
            // The mediation time uses today as its minimum, so it cannot be earlier than today;
            // maxDate is only reused as a variable.
            case R.id.mediate_time:
                maxDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                mDatePickerWidget.setMinDate(maxDate);
                mDatePickerWidget.setPickerCaller(v).showDatePicker();
                break;
            // Same flow as issue_type_select above.
            case R.id.input_issueType:
                if (mAction == Action.Add || mAction == Action.Edit) {
                    HttpFactory
                            .getDialogInstance(getActivity())
                            .execRequestShowProgress(
                                    new HttpSender(
                                            getActivity(),
                                            HttpFactory.getInstance()
                                                    .getHttpClient(),
                                            getActivity().getString(
                                                    R.string.action_get_issue_bigtype),
                                            null, null, false, true,
                                            new HttpCallback() {
                                                @Override
                                                public void onReceive(String date, int... others) {

                                                    Gson gson = new GsonBuilder()
                                                            .setDateFormat("yyyy-MM-dd").create();
                                                    newIssueTypeDomain = new ArrayList<NewIssueTypeDomain>();
                                                    newIssueTypeDomain = gson.fromJson(
                                                            date,
                                                            new TypeToken<List<NewIssueTypeDomain>>() {
                                                            }.getType());
                                                    Log.d("MVE", "size=" + newIssueTypeDomain.size());
                                                    showIssueBigTypeDialog();
                                                }

                                                @Override
                                                public void onFail(String date, int... others) {
                                                    Utils.showTip(date, false);
                                                }
                                            }, new int[]{0}));
                }
                if (mAction == Action.View) {
                    View dialogView = getActivity().getLayoutInflater().inflate(
                            R.layout.select_type_dialog, null);
                    mBigType = (InputView) dialogView
                            .findViewById(R.id.issue_bigType);
                    mSmallType = (InputView) dialogView
                            .findViewById(R.id.issue_smallType);
                    mBigType.setText(bigtypeName);
                    mSmallType.setText(smalltypeName);
                    mBigType.setEnabled(false);
                    mSmallType.setEnabled(false);
                    new BaseDialog.Builder(getActivity())
                            .setDialogContentView(dialogView)
                            .addCloseIcon()
                            .setTitle(
                                    getString(R.string.select_tip))
                            .show();

                }
                break;
            case R.id.mediation_success:
                final String[] options_s = getActivity().getResources().getStringArray(R.array.success_or_no);
                new BaseDialog.Builder(getActivity())
                        .setTitle(getString(R.string.dialog_tip))
                        .setItems(options_s, new BaseDialog.Builder.OnDialogItemClickListener() {
                            @Override
                            public boolean onDialogItemClick(AdapterView<?> parent, View view, int which, boolean isLongClick) {
                                mMediateSuccess.setText(options_s[which]);
                                return false;
                            }
                        })
                        .show();
                break;

            case R.id.mediator_phone:
                final String[] options_m = getActivity().getResources().getStringArray(R.array.mediator_phone_type);
                new BaseDialog.Builder(getActivity()).
                        setTitle(getString(R.string.dialog_tip))
                        .setItems(options_m, new BaseDialog.Builder.OnDialogItemClickListener() {
                            @Override
                            public boolean onDialogItemClick(AdapterView<?> parent, View view, int which, boolean isLongClick) {
                                // Position 2 of mediator_phone_type shows the second number field.
                                // issueSubmit treats any label other than "手机" and "固定电话" as a
                                // request for both numbers.
                                if (which == 2) {
                                    mMobile2.setVisibility(View.VISIBLE);
                                }
                                mMediatePhone.setText(options_m[which]);
                                return false;
                            }
                        })
                        .show();
                break;
            default:
                break;
        }
    }

    /**
     * Unregisters from EventBus to match the registration in onCreateView.
     */
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * With a party, shows its details read-only and hides both buttons. With null, collects a new
     * party into vo: all five fields are required, and the "居民身份证" type also needs
     * Utils.iDCardValidate to pass. The certificate type id comes from personId, set by the option
     * listener.
     */
    private void showAddPersonDialog(final MainParties mp) {
        View addPerson = LayoutInflater.from(getActivity()).inflate(
                R.layout.dialog_layout_addperson, null);
        final InputView name = (InputView) addPerson.findViewById(R.id.name);
        final InputView papersType = (InputView) addPerson
                .findViewById(R.id.papers_type);
        final InputView papersNum = (InputView) addPerson
                .findViewById(R.id.papers_number);
        // The certificate number and contact fields accept digits only.
        papersNum.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        final InputView contacts = (InputView) addPerson
                .findViewById(R.id.contacts);
        contacts.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        final InputView address = (InputView) addPerson
                .findViewById(R.id.address);
        final Button positiveBtn = (Button) addPerson.findViewById(R.id.ok);
        final Button negativeBtn = (Button) addPerson
                .findViewById(R.id.cancel);
        final BaseDialog.Builder dialog = new BaseDialog.Builder(getActivity())
                .addCloseIcon().setDialogContentView(addPerson);
        // The dialog has its own controller under the "addPerson" config. An existing party is
        // prefilled with the same plain and negated id scheme that makeDataSrc uses.
        ViewBehavioralController addPersonFactory = new ViewBehavioralController() {
            @Override
            protected SparseArray<Object> getConvenientDataSource() {
                SparseArray<Object> mDataSrc = new SparseArray<Object>();
                mDataSrc.put(R.id.papers_type, "证件类型");
                if (mp != null) {
                    mDataSrc.put(R.id.name, mp.getPartyName());
                    mDataSrc.put(-R.id.papers_type,
                            mp.getCertifivateType());
                    mDataSrc.put(R.id.papers_number,
                            mp.getCertifivateNumber());
                    mDataSrc.put(R.id.contacts, mp.getPartyLinkPattern());
                    mDataSrc.put(R.id.address, mp.getPartyAddress());
                }
                return mDataSrc;
            }
        };
        if (mp != null) {
            name.setEnabled(false);
            papersType.setEnabled(false);
            papersNum.setEnabled(false);
            contacts.setEnabled(false);
            address.setEnabled(false);
            positiveBtn.setVisibility(View.GONE);
            negativeBtn.setVisibility(View.GONE);
        } else {
            vo = new MainParties();
            positiveBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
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
                    // A failed ID-card check returns here without a tip of its own.
                    if (papersType.getText().toString().trim().equals("居民身份证")
                            && !Utils.iDCardValidate(papersNum.getText()
                            .toString())) {

                        return;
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
                    PropertyDictSimple ii = new PropertyDictSimple();
                    ii.setId(personId);
                    vo.setCertifivateType(ii);
                    vo.setPartyAddress(address.getText().toString());
                    vo.setPartyLinkPattern(contacts.getText().toString());
                    // showPerson creates the grid adapter on first use, so the first party added
                    // also attaches the adapter to the grid.
                    showPerson(vo);
                    dialog.dismiss();
                }
            });

            negativeBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            addPersonFactory
                    .setOnOptionClickListener(new BehaviorOptional.OnOptionClickListener() {
                        @Override
                        public void onOptionClick(String key, int position,
                                                  String value, String name) {
                            personId = value;
                        }
                    });
        }
        addPersonFactory.applyConfig(addPerson, "addPerson");
        dialog.setTitle(mp != null ? "当事人详情" : "添加当事人");
        dialog.show();
    }

    /**
     * Called by BehaviorMultiOptional when a multi-option group changes, and ignored in view mode
     * through clickAble. Any checked issue_dispute item turns mediation on and shows the party
     * grid; none turns it off and clears the mediation time. Each group's current items are kept
     * for addToDataBase.
     */
    @Override
    public void checkedNumber(int checkedNumber,
                              ControllerCore.ViewAttribute optionTagNode,
                              ArrayList<PropertyDictSimple> items) {

        if (!clickAble())
            return;
        if (optionTagNode.key.equals("issue_dispute")) {
            if (checkedNumber > 0) {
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
            mSelectedDisupte = items;
        } else if (optionTagNode.key.equals("issue_safe")) {
            mSelectedSalf = items;
        } else if (optionTagNode.key.equals("issue_livelihood")) {
            mSelectedLive = items;
        }

    }

    /**
     * Appends a party to the grid, creating and attaching the adapter if none exists yet.
     */
    private void showPerson(MainParties mp) {
        if (mpAdapter == null) {
            mpAdapter = new MainPartiesAdapter(getActivity());
            mainparties.setAdapter(mpAdapter);
        }
        mpAdapter.addMainParties(mp);
    }

    /**
     * Validates the form in a fixed order and builds the request from mFactory's parameters plus
     * type, org, mediation, party, people, content and coordinate values. It then uploads these
     * with the files to the endpoint named by code. Each failed check returns, usually with a tip,
     * while an incomplete controller form offers to save a draft instead. The renamed files are
     * restored when the size check fails and when the upload ends.
     */
    private void issueSubmit(int code) {
        Map<String, String> params = mFactory.getRequestParams();
        if (TextUtils.isEmpty(occurOrg.getContent())) {
            Utils.showTip("请输入发生网格!", false);
            return;
        }

        boolean flag = Utils.isSpecialCharacter(issueName.getContent());
        if (flag) {
            Utils.showTip("事件名称不能包含特殊字符!", false);
            return;
        }

        // In add mode a type must be chosen, and the "疫情防控" big type also needs a small type.
        if (mAction == Action.Add) {
            if (TextUtils.isEmpty(selectedTypeId)) {
                Utils.showTip("请选择事件类型!", false);
                return;
            } else if (mIssueTypeInput.getContent().equals("疫情防控") && TextUtils.isEmpty(mSmallType.getContent())) {
                Utils.showTip("请选择事件小类!", false);
                return;
            }
        }

        if (mAction == Action.Edit) {
            params.put("issue.id", mIssue.getIssueNew().getId() + "");
            params.put("issue.serialNumber", mIssue.getIssueNew()
                    .getSerialNumber());
            params.put("stepId", mIssue.getIssueLogs().get(0).getIssueStep()
                    .getId()
                    + "");
            // Edit sends the stored types while the big-type field still shows the original name,
            // and the new selection otherwise.
            if (mIssueTypeInput.getText().equals(defaultIssueType)) {
                params.put("selectedTypes", defaultSelectedTypeId);

            } else {
                params.put("selectedTypes", selectedTypeId);
            }
        }
        if (mAction == Action.Add) {
            params.put("selectedTypes", selectedTypeId);
        }
        // The controller's required-field check runs after the type parameters are added. Failing
        // it offers to save a draft instead of submitting.
        if (!mFactory.validateRequestParams(params)) {
            new AlertDialog.Builder(getActivity()).setMessage("事件信息填写不完整,是否保存到草稿？")
                    .setPositiveButton("保存到草稿", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            addToDataBase();
                        }
                    }).setNegativeButton("继续填写", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).create().show();
            return;
        }
        // An org level id above 20 blocks an add and makes an edit keep the stored org; otherwise
        // the current org's id and name are sent.
        if (CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgLevel()
                .getInternalId() > 20 && mAction == Action.Add) {
            Utils.showTip("请为该事件选择一个乡镇(街道)及以下级别的发生地点所属部门!", false);
            return;
        } else if (mAction == Action.Edit
                && CommonVariable.CURRENTORGLIST.getCurrentOrg()
                .getOrgLevel().getInternalId() > 20) {
            params.put("issue.occurOrg.id", occurOrgId);
            params.put("selectOrgName", occurName);
        } else {
            params.put("issue.occurOrg.id", CommonVariable.CURRENTORGLIST
                    .getCurrentOrg().getId()
                    + "");
            params.put("selectOrgName", CommonVariable.CURRENTORGLIST
                    .getCurrentOrg().getOrgName());
        }
        // Mediation fields are checked only while the switch is on, in the order shown, and the
        // first empty one stops the submit.
        if(scv.isChecked() && mMediateDepart.getContent().equals("")){
            Utils.showTip("请选择调处部门！", false);
            return;
        }
        if(scv.isChecked() && mMediatePerson.getContent().equals("")){
            Utils.showTip("请填写调处人！", false);
            return;
        }
        if(scv.isChecked() && mMediateWay.getContent().equals("")){
            Utils.showTip("请填写调处方式！", false);
            return;
        }
        if(scv.isChecked() && mMediateDescription.getContent().equals("")){
            Utils.showTip("请填写调处情况！", false);
            return;
        }
        if(scv.isChecked() && mMediatePhone.getContent().equals("")){
            Utils.showTip("请填写调处人电话！", false);
            return;
        }
        if (scv.isChecked() && mMediateSuccess.getContent().equals("")){
            Utils.showTip("请填写调处是否成功！", false);
            return;
        }
        if(scv.isChecked() && mMediateTime.getContent().equals("")){
            Utils.showTip("请选择调处时限！", false);
            return;
        }
        if(scv.isChecked()) {
            params.put("issue.mediate", scv.isChecked() + "");
            params.put("issue.handleTime", mMediateTime.getContent());
            // Only the exact text "是" counts as success; anything else sends false.
            if (mMediateSuccess.getContent().equals("是")) {
                params.put("issue.handleSuccessed", String.valueOf(true));
            } else {
                params.put("issue.handleSuccessed", String.valueOf(false));
            }
            params.put("issue.handleOrg", mMediateDepart.getContent());
            params.put("issue.handleOwner", mMediatePerson.getContent());
            // 未改动原有化解方式时沿用其id
            if (mIssue != null && mIssue.getIssueNew().getResolvingWay() != null
                    && mMediateWay.getContent().equals(mIssue.getIssueNew().getResolvingWay().getDisplayName())) {
                params.put("issue.resolvingWay.id", mIssue.getIssueNew().getResolvingWay().getId());
            } else {
                params.put("issue.resolvingWay.id", mediateWayId);
            }
            // The phone label picks the fields. "手机" validates and sends mMobile1 as the mobile,
            // and "固定电话" sends mMobile1 as the phone. Any other label validates mMobile1 as a
            // mobile and sends mMobile2 as the phone. A failed mobile check returns here with no
            // tip of its own.
            if (mMediatePhone.getContent().equals("手机")) {
                if (!Utils.validateMobile(mMobile1.getText().toString())) {
                    return;
                }
                params.put("issue.handleOwnerMobile", mMobile1.getText().toString());
            } else if (mMediatePhone.getContent().equals("固定电话")) {
                params.put("issue.handleOwnerPhone", mMobile1.getText().toString());
            } else {
                if (!Utils.validateMobile(mMobile1.getText().toString())) {
                    return;
                }
                params.put("issue.handleOwnerMobile", mMobile1.getText().toString());
                params.put("issue.handleOwnerPhone", mMobile2.getText().toString());
            }
            params.put("issue.handleSituation", mMediateDescription.getContent());
        } else {
            params.put("issue.mediate", scv.isChecked() + "");
        }
        // A visible party grid requires at least one party.
        if (layout_addperson.getVisibility() == View.VISIBLE  && (mpAdapter == null || mpAdapter.getMpList().size() == 0)) {
            Utils.showTip("请填写主要当事人！", false);
            return;
        }
        if (mpAdapter != null) {
            if (null != mpAdapter.getMpList()) {
                // Parties are indexed from 0 in the parameter names, for example
                // mainParties[0].partyName for the first one.
                for (int i = 0; i < mpAdapter.getMpList().size(); i++) {
                    MainParties vo = mpAdapter.getMpList().get(i);
                    params.put("mainParties[" + i + "].partyName",
                            vo.getPartyName());
                    params.put("mainParties[" + i + "].certifivateType.id",
                            vo.getCertifivateType().getId() + "");
                    params.put("mainParties[" + i + "].certifivateNumber",
                            vo.getCertifivateNumber());
                    params.put("mainParties[" + i + "].partyLinkPattern",
                            vo.getPartyLinkPattern());
                    params.put("mainParties[" + i + "].partyAddress",
                            vo.getPartyAddress());
                }
            }
        }
        String issueCharacters = null;
        // Each investigation person becomes id-type-name-idcard. The entries are comma-joined and
        // appended after any typed characters; for example, typed text T and people P1 and P2 give
        // "T,P1,P2".
        if (mList != null && mList.size() > 0) {
            StringBuilder mStringBuilder = new StringBuilder();
            for (int i = 0; i < mList.size(); i++) {
                String s = mList.get(i).getId() + "-" + mList.get(i).getActualPopulationType() + "-" + mList.get(i).getName() + "-" + mList.get(i).getIdCardNo();
                mStringBuilder.append(s + ",");
            }
            if (mStringBuilder.length() > 0) {
                // Removes only the trailing comma left by the loop.
                mStringBuilder.deleteCharAt(mStringBuilder.lastIndexOf(","));
            }
            if (TextUtils.isEmpty(issuePerson.getContent())) {
                issueCharacters = mStringBuilder.toString();
            } else {
                issueCharacters = issuePerson.getContent() + "," + mStringBuilder.toString();
            }
        } else {
            issueCharacters = issuePerson.getContent();
        }

        params.put("issue.mainCharacters", issueCharacters);
        List<File> files = new ArrayList<>();
        addAllFiles(files);
        int totalSize = 0;
        if (files.size() > 0) {
            for (File file : files) {
                totalSize += file.length();
            }
        }
        // A recording with empty text gets "录音附件" as content, which also passes the description
        // check below.
        if (mContentInputView.getRecorders().size() > 0
                && mContentInputView.getText().toString().trim().length() < 1)

        {
            mContentInputView.setText("录音附件");
        }
        // The size check works in whole MiB rounded up, so anything above 8 MiB is refused.
        // For example, 8.5 MiB = 8912896 bytes gives 9, which is greater than 8.
        totalSize = (totalSize + 1024 * 1024 - 1) / 1024 / 1024;
        if (totalSize > 8) {
            Utils.showTip("附件总量不得超过8M", false);
            restoreFileNames();
            return;
        }
        // Either at least one file or non-blank text satisfies the description requirement.
        if (files.size() < 1
                && mContentInputView.getText().toString().trim().length() < 1) {
            Utils.showTip("请填写事件描述！", false);
            return;
        }
        if (mAction == Action.Edit) {
            params.put("mobileAttach", "true");
        }
        params.put("issue.issueContent",
                mContentInputView.getText().toString().trim());
        if (mLongitude != null && mLatitude != null) {
            params.put("issue.lon", String.valueOf(mLongitude));
            params.put("issue.lat", String.valueOf(mLatitude));
        }

        HttpFactory
                .getDialogInstance(getActivity())
                .execRequestShowProgress(
                        new HttpSender(getActivity(), HttpFactory.getInstance()
                                .getHttpClient(), getActivity().getString(code),
                                HttpUtils.constructParameter(params), files,
                                false, true, new HttpCallback() {
                            @Override
                            public void onReceive(final String data,
                                    int... others) {
                                // This restores each renamed attachment to its original name, on a
                                // background thread. Indices in mFiles line up with oldFileNames.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        restoreFileNames();
                                    }
                                }).start();
                                // Only the reply "true" counts as success; any other reply leaves
                                // the form open without a tip.
                                if (data != null && "true".equals(data)) {
                                    // 保存事件成功后删除对应的草稿
                                    Toast.makeText(getContext(), "提交成功！",
                                            Toast.LENGTH_SHORT).show();

                                    // Draft deletion uses mIssue's id, so mIssue must be set
                                    // whenever draftTitle is non-empty.
                                    if (draftTitle != null
                                            && !draftTitle.trim().equals("")) {
                                        DatabaseOperate databaseOperate = new DatabaseOperate(getActivity());
                                        databaseOperate
                                                .deleteIssueDraft(mIssue.getId());
                                    }
                                    checkIsJumpFromHomeWithTabFragment();
                                    getActivity().getSupportFragmentManager()
                                            .popBackStack();
                                }
                            }

                            @Override
                            public void onFail(String data, int... others) {
                                // A failure restores names on the calling thread, unlike the
                                // background restore after a reply.
                                restoreFileNames();
                                Utils.showTip(data, false);
                            }
                        }, new int[]{0}));
    }

    /**
     * Finishes the host activity when the "from" argument is "HomeWithTabFragment"; callers still
     * pop the back stack after it.
     */
    private void checkIsJumpFromHomeWithTabFragment() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            String from = bundle.getString("from");
            if (from != null && from.equals("HomeWithTabFragment")) {
                getActivity().finish();
            }
        }
    }

    /**
     * Pops this fragment when IssueHandleFragment reports a finished handle, and clears that
     * static flag so it fires once. It then installs a drawer toggle whose close copies the
     * current org into the occurrence field in add and edit mode when its level id is 0, and shows
     * a tip otherwise.
     */
    @Override
    public void onResume() {
        if (IssueHandleFragment.handleFinish) {
            IssueHandleFragment.handleFinish = false;
            getActivity().getSupportFragmentManager().popBackStack();
        }
        super.onResume();

        ((GridActivity) getActivity()).setDrawerListener(new ActionBarDrawerToggle(getActivity(),
                ((GridActivity) getActivity()).getContentLayout(), null,
                R.string.pass,
                R.string.cancel) {
            @Override
            public void onDrawerClosed(View drawerView) {
                if ((mAction == Action.Add || mAction == Action.Edit)
                        && CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgLevel().getInternalId() == 0) {
                    occurOrg.setText(CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgName());
                } else {
                    Utils.showTip("请选择到网格层级进行新增", false);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }
        });
        super.onResume();
    }

    /**
     * Copies the form into an IssueCheck, serialises it with Gson and inserts or updates a draft
     * row. It then pops the fragment whatever the database result was.
     */
    private void addToDataBase() {
        // 存数据库
        IssueCheck issueCheck = new IssueCheck();
        IssueNew issueNew = new IssueNew();
        issueNew.setSubject(issueName.getEditText().getText().toString());
        issueNew.setOccurLocation(issuePosition.getEditText().getText()
                .toString());
        issueNew.setOccurDate(mTimeView.getEditText().getText().toString());
        issueNew.setIssueContent(mContentInputView.getText());
        SettingCheckView important = ((SettingCheckView) mContentView
                .findViewById(R.id.issue_important));
        issueNew.setImportant(important.isChecked());
        SettingCheckView isEmergency = ((SettingCheckView) mContentView
                .findViewById(R.id.issue_urgency));
        issueNew.setIsEmergency(isEmergency.isChecked());
        // Types from each group get a fixed domain id: "1" for mSelectedDisupte, "2" for
        // mSelectedSalf and "3" for mSelectedLive.
        List<IssueType> issueTypes = new ArrayList<IssueType>();
        if (mSelectedDisupte != null && mSelectedDisupte.size() > 0) {
            for (PropertyDictSimple d : mSelectedDisupte) {
                IssueType type = new IssueType();
                type.setIndexId(d.getInternalId());
                type.setId(d.getId());
                type.setIssueTypeName(d.getDisplayName());
                IssueTypeDomain domain = new IssueTypeDomain();
                domain.setId("1");
                type.setIssueTypeDomain(domain);
                issueTypes.add(type);
            }
        }
        if (mSelectedSalf != null && mSelectedSalf.size() > 0) {
            for (PropertyDictSimple d : mSelectedSalf) {
                IssueType type = new IssueType();
                type.setIndexId(d.getInternalId());
                type.setId(d.getId());
                type.setIssueTypeName(d.getDisplayName());
                IssueTypeDomain domain = new IssueTypeDomain();
                domain.setId("2");
                type.setIssueTypeDomain(domain);
                issueTypes.add(type);
            }
        }
        if (mSelectedLive != null && mSelectedLive.size() > 0) {
            for (PropertyDictSimple d : mSelectedLive) {
                IssueType type = new IssueType();
                type.setIndexId(d.getInternalId());
                type.setId(d.getId());
                type.setIssueTypeName(d.getDisplayName());
                IssueTypeDomain domain = new IssueTypeDomain();
                domain.setId("3");
                type.setIssueTypeDomain(domain);
                issueTypes.add(type);
            }
        }

        issueNew.setIssueTypes(issueTypes);

        // Main characters and issue kind are read from the controller's request parameters rather
        // than from the views.
        String mainCharacter = mFactory.getRequestParams().get("issue.mainCharacters");
        if (mainCharacter != null && mainCharacter.trim().length() > 0) {
            issueNew.setMainCharacters(mainCharacter);
        }
        // A count that does not parse is caught and left unset.
        if (peopleCount.getEditText().getText().toString().trim().length() > 0) {
            try {
                issueNew.setRelatePeopleCount(Integer.valueOf(peopleCount
                        .getEditText().getText().toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String issueKind = mFactory.getRequestParams().get("issue.issueKind.id");
        if (issueKind != null && issueKind.length() > 0) {
            PropertyDict dict = new PropertyDict();
            try {
                dict.setId(issueKind);
            } catch (Exception e) {
                e.printStackTrace();
            }
            issueNew.setIssueKind(dict);
        }

        // The party list is saved only when the grid is visible and holds at least one party.
        if (layout_addperson.getVisibility() == View.VISIBLE && mpAdapter != null
                && mpAdapter.getMpList().size() > 0) {
            issueCheck.setMainPartieList(mpAdapter.getMpList());
        }
        List<AttachFile> attachFiles = mAttachmentView.getAttachFiles();

        if (attachFiles != null && attachFiles.size() > 0) {
            attachFiles.addAll(mContentInputView.getAttachFileRecorder());
            issueCheck.setIssueAttachFiles(attachFiles);
        }
        issueCheck.setIssueNew(issueNew);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(issueCheck);
        // An issue without an id, or with an empty id, inserts a new draft; one with an id updates
        // that draft in place.
        DatabaseOperate databaseOperate = new DatabaseOperate(getActivity());

        // 判断数据库是否已存在
        if (mIssue == null || mIssue.getId() == null || mIssue.getId().equals("")) {
            if (databaseOperate.addIssueDraft(jsonStr) > 0) {
                Utils.showTip("保存成功!", false);
            }
        } else if (databaseOperate.updateIssueDraft(mIssue.getId(), jsonStr) > 0) {
            Utils.showTip("修改成功!", false);
        }
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Disables each view the controller configures when the fragment is in view mode.
     */
    @Override
    public void onFound(View view, ControllerCore.ViewAttribute attr) {
        if (mAction == Action.View) {
            view.setEnabled(false);
        }
    }

    /**
     * Editing is allowed only in add and edit mode; checkedNumber uses this to ignore group
     * changes in view mode.
     */
    @Override
    public boolean clickAble() {
        if (mAction == Action.Add || mAction == Action.Edit)
            return true;
        return false;
    }

    /**
     * Sends the attachment id as a query parameter with a GET and a null callback.
     */
    @Override
    public void postDeleteRequest(String id) {
        new HttpSender(getActivity(), HttpFactory.getInstance()
                .getHttpClient(), getString(R.string.action_issue_attachment_delete)+ "?attachmentId="+ id, null, null, false, false, null, new int[]{0})
                .accessByGet();

    }

    /**
     * Shows the big and small type fields in a dialog whose taps go to onClick. Confirming with a
     * big type writes "big-small" into typeContent and the big type into the form field.
     */
    private void showIssueTypeSlectDialog() {
        View issueTypeView = getActivity().getLayoutInflater().inflate(
                R.layout.select_type_dialog, null);
        mBigType = (InputView) issueTypeView.findViewById(R.id.issue_bigType);
        mSmallType = (InputView) issueTypeView
                .findViewById(R.id.issue_smallType);

        mBigType.setOnClickListener(this);
        mSmallType.setOnClickListener(this);
        new BaseDialog.Builder(getActivity())
                .setDialogContentView(issueTypeView)
                .setTitle(getString(R.string.select_tip))
                .addPositiveButton(new BaseDialog.Builder.OnDialogButtonClickListener() {
                    @Override
                    public boolean onDialogButtonClick(View dialogView) {
                        if (TextUtils.isEmpty(mBigType.getText())
                                || TextUtils.isEmpty(mBigType.getText())) {
                            return true;
                        }
                        typeContent.setText(mBigType.getText()
                                + "-"
                                + mSmallType.getText());
                        mIssueTypeInput.setContent(mBigType.getText());
                        return false;
                    }
                }).addNegativeButton(new BaseDialog.Builder.OnDialogButtonClickListener() {
            @Override
            public boolean onDialogButtonClick(View dialogView) {
                return false;
            }
        }).show();
    }

    /**
     * Lists the names from the last big-type response. A pick stores the name, sets both
     * selectedTypeId and selectedBigTypeId to its id, and shows the small-type field, emptied,
     * only for "疫情防控". An empty response shows an empty list.
     */
    public void showIssueBigTypeDialog() {
        mIssueTypeDomains = new ArrayList<NewIssueTypeDomain>();
        int domainSize = newIssueTypeDomain.size();
        if (!mIssueTypeDomains.isEmpty()) {
            mIssueTypeDomains.clear();
        }
        if (domainSize > 0) {
            mIssueTypeDomains = newIssueTypeDomain;
        }
        final String[] bigTypeName = new String[mIssueTypeDomains.size()];
        for (int i = 0; i < mIssueTypeDomains.size(); i++) {
            bigTypeName[i] = mIssueTypeDomains.get(i).getDomainName();
        }
        new BaseDialog.Builder(getActivity())
                .setTitle(getString(R.string.select_bigtype))
                .setItems(bigTypeName,new BaseDialog.Builder.OnDialogItemClickListener() {
                    @Override
                    public boolean onDialogItemClick(AdapterView<?>parent, View view, int position, boolean isLongClick) {
                        String bigType = bigTypeName[position];
                        mIssueTypeInput.setContent(bigType);
                        selectedTypeId = mIssueTypeDomains.get(position).getId();
                        selectedBigTypeId = selectedTypeId;
                        Log.d("selectedTypeId",
                                selectedTypeId);

                        if (!bigType.equals("疫情防控")) {
                            mSmallType.setVisibility(View.GONE);
                        } else {
                            mSmallType.setText("");
                            mSmallType.setVisibility(View.VISIBLE);
                        }
                        return false;
                    }
                }).show();

    }

    /**
     * This requires mIssueTypes from showSmallTypeDialog's fetch. A pick sets selectedTypeId to the
     * chosen big-type id plus "@" and the small-type id, for example "5" becomes "5@12".
     */
    public void showIssueSmallTypeDialog() {
        // Points mIssueTypeDomains at the latest big-type response, as showIssueBigTypeDialog
        // does.
        mIssueTypeDomains = new ArrayList<NewIssueTypeDomain>();
        int domainSize = newIssueTypeDomain.size();
        if (!mIssueTypeDomains.isEmpty()) {
            mIssueTypeDomains.clear();
        }
        if (domainSize > 0) {
            mIssueTypeDomains = newIssueTypeDomain;
        }
        final String[] smallName = new String[mIssueTypes.size()];
        for (int i = 0; i < mIssueTypes.size(); i++) {
            smallName[i] = mIssueTypes.get(i).getIssueTypeName();
        }
        new BaseDialog.Builder(getActivity())
                .setTitle(getString(R.string.select_smalltype))
                .setItems(smallName,new BaseDialog.Builder.OnDialogItemClickListener() {

                    @Override
                    public boolean onDialogItemClick(AdapterView<?> parent, View view, int position, boolean isLongClick) {
                        String smallType = smallName[position];
                        mSmallType.setContent(smallType);
                        selectedTypeId = selectedBigTypeId
                                + "@" + mIssueTypes.get(position).getId();
                        Log.d("selectedTypeId",
                                selectedTypeId);
                        return false;
                    }
                }).show();

    }

    /**
     * Finds the id of the domain whose name matches the big-type field, with the last match
     * winning and null when none matches. It then fetches that domain's small types into
     * mIssueTypes and opens showIssueSmallTypeDialog.
     */
    private void showSmallTypeDialog() {
        String id = null;
        for (int i = 0; i < mIssueTypeDomains.size(); i++) {
            if (mIssueTypeInput.getText().equals(
                    mIssueTypeDomains.get(i).getDomainName())) {
                id = mIssueTypeDomains.get(i).getId();
            }
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("issueType.issueTypeDomain.id", id);
        HttpFactory
                .getDialogInstance(getActivity())
                .execRequestShowProgress(
                        new HttpSender(getActivity(), HttpFactory
                                .getInstance().getHttpClient(),
                                getActivity().getString(R.string.action_get_issue_smalltype),
                                HttpUtils.constructParameter(params), null, false, true, new HttpCallback() {
                            @Override
                            public void onReceive(String data, int... others) {

                                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
                                mIssueTypes = new ArrayList<IssueType>();
                                mIssueTypes = gson.fromJson(data, new TypeToken<List<IssueType>>() {
                                }.getType());
                                showIssueSmallTypeDialog();
                            }

                            @Override
                            public void onFail(String data, int... others) {
                                Utils.showTip(data, false);
                            }
                        }, new int[]{0}));
    }

    /**
     * Replaces the action bar's content with the given layout at full size and returns that view.
     * Returns null when mBaseContext has no support action bar.
     */
    private View setActionBarLayout(int xml) {
        ActionBar mActionBar = mBaseContext.getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setTitle("");
            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(xml, null);
            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            mActionBar.setCustomView(layout, layoutParams);
            return layout;
        }
        return null;
    }

    /**
     * Handles the custom action-bar buttons and the left icon, then hides the soft keyboard after
     * every click.
     */
    private class ViewMenuClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.moodlog_processId:

                    // Pairs each deal log with its attachments by matching the map key to the log
                    // id; logs without a key are left out. With no attachment map, every log is
                    // passed without files.
                    List<IssueLogNewAttach> issueLogAttaches = new ArrayList<>();
                    if (issueLogAttachList != null && issueLogAttachList.size() > 0) {

                        List<IssueAttachFile> issueAttachFiles = new ArrayList<>();

                        for (Map.Entry<String, List<IssueAttachFile>> item : issueLogAttachList.entrySet()) {
                            String key = item.getKey();
                            for (int i = 0; i < mIssueDealLogs.size(); i++) {
                                if (key.equals(mIssueDealLogs.get(i).getId())) {
                                    List<IssueAttachFile> issueLogAttach2 = issueLogAttachList.get(key);
                                    IssueLogNewAttach issueLogAttach = new IssueLogNewAttach();
                                    issueLogAttach.setIssueLogNew(mIssueDealLogs.get(i));
                                    issueLogAttach.setIssueAttachFiles(issueLogAttach2);
                                    issueLogAttaches.add(issueLogAttach);
                                }
                            }
                        }

                    } else {
                        for (IssueLogNew issueLogNew : mIssueDealLogs) {
                            IssueLogNewAttach issueLogAttach = new IssueLogNewAttach();
                            issueLogAttach.setIssueLogNew(issueLogNew);
                            issueLogAttaches.add(issueLogAttach);
                        }
                    }

                    FragmentTransaction transaction = getActivity()
                            .getSupportFragmentManager().beginTransaction();
                    IssueFlowFragment issueFlowFragment = new IssueFlowFragment();
                    Bundle bundle = new Bundle();
                    {
                        bundle.putSerializable("issueLogs",
                                (Serializable) mIssueDealLogs);
                        bundle.putSerializable("issueLogAttachList", (Serializable) issueLogAttaches);
                    }
                    issueFlowFragment.setArguments(bundle);
                    transaction.replace(R.id.content_frame, issueFlowFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                    break;
                case R.id.moodlog_searchId:
                    checkIsJumpFromHomeWithTabFragment();
                    getActivity().getSupportFragmentManager().popBackStack();
                    break;
                case R.id.moodlog_addId:
                    // Same routing as the options menu: submit in add and edit mode, accept or
                    // handle in view mode.
                    if (Action.Add == mAction) {
                        issueSubmit(R.string.action_issue_add);
                    } else if (Action.Edit == mAction) {
                        issueSubmit(R.string.action_issue_edit);
                    } else if (Action.View == mAction) {
                        if (mIssue.getDealCode() == 61)
                            issueAccept();
                        else
                            issueHandle();
                    }
                    break;
                case R.id.moodlog_icon:
                    // Toggles the left drawer on the host's content layout.
                    if (((GridActivity) getActivity()).mContentLayout.isDrawerOpen(Gravity.LEFT)) {
                        ((GridActivity) getActivity()).mContentLayout.closeDrawer(Gravity.LEFT);
                    } else {
                        ((GridActivity) getActivity()).mContentLayout.openDrawer(Gravity.LEFT);
                    }
                    break;
                default:
                    break;
            }
            Utils.hideSoftInput(mBaseContext, mContentInputView);

        }
    }

    /**
     * Attachments per deal-log id. onCreate replaces it with the issue's map in view mode;
     * otherwise it stays empty, so the process button falls back to plain logs.
     */
    private Map<String,List<IssueAttachFile>> issueLogAttachList = new HashMap<>();



    @Override
    public void postDeleteRecorderRequest(String id) {

    }

    // 接收排查人员列表
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setSelectPeople(List<InvestigationPeople> mainPartiesList) {
        // Runs on the main thread, so the button text can be updated directly. The posted list
        // replaces mList and its size is shown in the button.
        mList = mainPartiesList;
        mInvestigationBtn.setText("排查(" + mList.size() + ")");
    }


    // 为小类选择准备的方法和类

    public void showIssueSmallType() {
        // Multi-select version of the small-type dialog: it lists mIssueTypes with checkboxes and,
        // on confirm, writes the chosen names and builds selectedTypeId from the big-type id and
        // the small ids joined by "@". For example, domain 4 with picks 7 and 9 gives "4@7@9".
        // Needs mIssueTypes from a prior fetch.
        mIssueSmallTypeName = new ArrayList<String>();
        if (TextUtils.isEmpty(mIssueTypeInput.getText()))
            return;

        if (!mIssueSmallTypeName.isEmpty()) {
            mIssueSmallTypeName.clear();
        }
        for (int i = 0; i < mIssueTypes.size(); i++) {
            mIssueSmallTypeName.add(mIssueTypes.get(i)
                    .getIssueTypeName());
        }
        View smallTypeView = getActivity().getLayoutInflater().inflate(
                R.layout.issue_small_type_list, null);
        ListView lv = (ListView) smallTypeView
                .findViewById(R.id.small_type_list);
        adapter = new ListAdapter(getActivity(),
                mIssueSmallTypeName);
        lv.setAdapter(adapter);
        new BaseDialog.Builder(getActivity())
                .setTitle(getString(R.string.select_smalltype))
                .setDialogContentView(smallTypeView)
                .addPositiveButton(new BaseDialog.Builder.OnDialogButtonClickListener() {
                            @Override
                            public boolean onDialogButtonClick(View dialogView) {
                                // An empty selection shows a toast and returns true without
                                // applying anything.
                                if (selectedPosition.isEmpty()) {
                                    Toast.makeText(getActivity(),
                                            "请选择小类！",
                                            Toast.LENGTH_SHORT
                                    ).show();
                                    return true;
                                }
                                // Drops the trailing comma from the joined names.
                                mSmallType
                                        .setText(selectedSmallType
                                                .substring(
                                                        0,
                                                        selectedSmallType
                                                                .length() - 1)
                                        );

                                if (selectedSmallTypeId.length() != 0) {
                                    selectedSmallTypeId.setLength(0);
                                }
                                // Names are matched back to ids, and the big-type id comes from
                                // the matched types' domain, with the last match winning.
                                for (int i = 0; i < selectedName.size(); i++) {
                                    for (int j = 0; j < mIssueTypes
                                            .size(); j++) {
                                        if (selectedName.get(i).equals(
                                                mIssueTypes.get(j)
                                                        .getIssueTypeName())) {
                                            selectedSmallTypeId
                                                    .append(mIssueTypes
                                                            .get(j).getId()
                                                            + "@");
                                            selectedBigTypeId = mIssueTypes
                                                    .get(j)
                                                    .getIssueTypeDomain()
                                                    .getId();
                                        }
                                    }
                                }
                                //取大类id
                                selectedTypeId = selectedBigTypeId
                                        + "@"
                                        + selectedSmallTypeId
                                        .substring(
                                                0,
                                                selectedSmallTypeId
                                                        .length() - 1);
                                Log.d("selectedTypeId",
                                        selectedTypeId);
                                return false;
                            }
                        })
                .addNegativeButton(new BaseDialog.Builder.OnDialogButtonClickListener() {
                    @Override
                    public boolean onDialogButtonClick(View dialogView) {
                        return false;
                    }
                })

                .show();

    }

    /**
     * The constructor writes the fragment's own mContext and keyList fields, so the adapter and
     * fragment share one list. It also clears status and the selection built from it, so each
     * dialog starts with nothing ticked.
     */
    class ListAdapter extends BaseAdapter {

        public ListAdapter(FragmentActivity context, List<String> areaStrings) {
            mContext = context;
            keyList = areaStrings;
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

            return position;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        /**
         * Rows are recycled through convertView, so each bind resets the checkbox from status and
         * a reused row never shows another row's state.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {//具体实现数据绑定到组件。

            if (convertView == null) {

                convertView = LayoutInflater.from(mContext).inflate(R.layout.issue_small_type_list_item, null);

            }

            final TextView tv = (TextView) convertView.findViewById(R.id.type_name);
            final CheckBox cb = (CheckBox) convertView.findViewById(R.id.checkBox);
            for (int i = 0; i < keyList.size(); i++) {
                if (!status.containsKey(i)) {
                    status.put(i, false);//默认为false，即每一项都不选择！！
                }
            }
            cb.setChecked(status.get(position));

            if (keyList != null) {


                //将数据绑定到adapter中去
                tv.setText(keyList.get(position));
                //为复选框添加监听器，并且记录复选框的值
                cb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each click flips this row and rebuilds the whole selection from status,
                        // so the names follow the map's iteration order rather than the click
                        // order.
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

                        Iterator<Map.Entry<Integer, Boolean>> it = status.entrySet().iterator();

                        while (it.hasNext()) {

                            Map.Entry<Integer, Boolean> entry = it.next();

                            if (entry.getValue()) {
                                selectedPosition.add(entry.getKey());

                            }

                        }
                        for (int i = 0; i < selectedPosition.size(); i++) {
                            selectedSmallTypeBuffer
                                    .append(keyList.get(selectedPosition.get(i)) + ",");
                            selectedName.add(keyList.get(selectedPosition.get(i)));
                        }
                        selectedSmallType = null;
                        selectedSmallType = selectedSmallTypeBuffer.toString();
                    }
                });
            }
            return convertView;
        }


    }

    //加载图片的返回结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles three results: the map pick under code 33, accepted whenever data is present
        // regardless of result code, browsed images turned into attachments, and a camera shot
        // added by the attachment view.
        super.onActivityResult(requestCode, resultCode, data);
        // 地图选点返回的位置
        if (requestCode == 33 && data != null) {
            // The map must return latitude and longitude as numeric strings, since Double.valueOf
            // throws otherwise.
            mLatitude = Double.valueOf(data.getStringExtra("latitude"));
            mLongitude = Double.valueOf(data.getStringExtra("longitude"));
            issuePosition.setContent(data.getStringExtra("address"));
        }
        if (requestCode == AttachmentView.REQUEST_CODE_IMAGE_BROWSE) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<String> files = (ArrayList<String>) data.getStringArrayListExtra("return_image_path");
                if (files != null) {
                    List<AttachFile> attachFiles = new ArrayList<>();
                    for (String file : files) {
                        File f = new File(file);
                        AttachFile attachFile = new AttachFile();
                        attachFile.setAttachFileByFile(f);
                        attachFiles.add(attachFile);
                    }
                    mAttachmentView.convertFileToAttachments(attachFiles);
                }
            }
        }
        if (requestCode == AttachmentView.REQUEST_CODE_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                mAttachmentView.addCameraFileToAttachments();
            }
        }

    }
}
