/*
 * Form for recording an epidemic-related service. The user picks service objects and service
 * people on ServicePeopleActivity, the service date defaults to today, and the content is typed
 * in. Both pickers use request code 122, and the returned "moduleType" extra decides which field
 * the returned ids and names fill. The ok image in the custom action bar validates the form and
 * posts it, and a non-empty response closes the screen.
 */
package com.aldelin.sgcp.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.attachments.InputViewWithRecorder;

import java.util.HashMap;
import java.util.Map;

public class EpidemicRelatedServicesActivity extends AppCompatActivity implements View.OnClickListener {

    private InputView mServiceObjectInput;
    private InputView mServicePeopleInput;
    private InputView mServiceTimeInput;
    private InputViewWithRecorder mContentInputView;

    /**
     * Ids returned by the picker and posted as infectionCheckRecordIds and serverIds; the matching
     * names are only displayed in the inputs.
     */
    private String mServiceObjectId;
    private String mServicePeopleId;

    public static void gotoEpidemicRelatedServicesActivity(Context context) {
        Intent intent = new Intent(context, EpidemicRelatedServicesActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initActionBar();
        setContentView(R.layout.activity_epidemic_related_services);

        mServiceObjectInput = (InputView) findViewById(R.id.service_object);
        mServicePeopleInput = (InputView) findViewById(R.id.service_people);
        mServiceTimeInput = (InputView) findViewById(R.id.service_time);
        mContentInputView = (InputViewWithRecorder) findViewById(R.id.service_content);

        // The recording button is hidden, so the content can only be typed.
        mContentInputView.hideRecordBtn();

        mServiceObjectInput.setOnClickListener(this);
        mServicePeopleInput.setOnClickListener(this);
        // Pre-filled with today's date; no click listener is set, so the date cannot be changed
        // here.
        mServiceTimeInput.setContent(Utils.getCurrentDate());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.service_object:
                gotoServicePeopleActivity("serviceObject");
                break;
            case R.id.service_people:
                gotoServicePeopleActivity("servicePeople");
                break;
            case R.id.imageview_ok:
                submitData();
                break;
            case R.id.imageview_back:
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * The picker gets objectType as "moduleType", and onActivityResult reads "moduleType" back
     * from the result to decide which field to fill.
     */
    private void gotoServicePeopleActivity(String objectType) {
        Intent intent = new Intent(this, ServicePeopleActivity.class);
        intent.putExtra("moduleType", objectType);
        startActivityForResult(intent, 122);
    }

    /**
     * Checks run in order and stop at the first failure with a tip. The object and people checks
     * look at the displayed names, not the stored ids. The length limit counts characters, so 60
     * characters pass and 61 are rejected.
     */
    private void submitData() {
        if (TextUtils.isEmpty(mServiceObjectInput.getContent())) {
            Utils.showTip("请选择服务对象", false);
            return;
        }
        if (TextUtils.isEmpty(mServicePeopleInput.getContent())) {
            Utils.showTip("请选择服务人员", false);
            return;
        }
        if (TextUtils.isEmpty(mContentInputView.getText())) {
            Utils.showTip("请输入服务内容", false);
            return;
        }
        if (mContentInputView.getText().length() > 60) {
            Utils.showTip("服务内容只能输入60个字符", false);
            return;
        }
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("infectionCheckRecordIds", mServiceObjectId);
        postParams.put("serverIds", mServicePeopleId);
        postParams.put("serviceDate", mServiceTimeInput.getContent());
        postParams.put("content", mContentInputView.getText());
        HttpSender httpSender = new HttpSender(this,
                HttpFactory.getInstance().getHttpClient(),
                "/epidemicsControl/epidemicsControlManage/addServiceRecords.json",
                HttpUtils.constructParameter(postParams),
                null, false, true, new HttpCallback() {
            @Override
            public void onReceive(String jsonData, int... statusCode) {
                // Success closes the screen without a tip; an empty response leaves the form open
                // with its input.
                if (!TextUtils.isEmpty(jsonData)) {
                    finish();
                }
            }

            @Override
            public void onFail(String errorInfo, int... statusCode) {
                Utils.showTip(errorInfo, false);
            }
        }, new int[] {0});

        HttpFactory.getDialogInstance(this).execRequestShowProgress(httpSender);
    }

    public void initActionBar() {
        View view = setActionBarView(R.layout.activity_action_bar);
        view.findViewById(R.id.tv_left_return).setVisibility(View.GONE);
        TextView textView = (TextView) view.findViewById(R.id.tv_title);
        view.findViewById(R.id.imageview_ok).setOnClickListener(this);
        view.findViewById(R.id.imageview_cancel).setVisibility(View.GONE);
        view.findViewById(R.id.imageview_back).setOnClickListener(this);
        textView.setText("涉疫服务");
    }

    public View setActionBarView(int i) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            View view = LayoutInflater.from(this).inflate(i, null);
            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(view, layoutParams);
            ((Toolbar) view.getParent()).setContentInsetsAbsolute(0, 0);
            return view;
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode){
            case 122:
                if(resultCode == RESULT_OK){
                    String ids = data.getStringExtra("ids");
                    String names = data.getStringExtra("names");
                    String moduleType = data.getStringExtra("moduleType");
                    Log.d("ids", ids);
                    // Any moduleType other than "serviceObject" fills the service-people field.
                    if(moduleType.equals("serviceObject")){
                        mServiceObjectId = ids;
                        mServiceObjectInput.setContent(names);
                    }else{
                        mServicePeopleId = ids;
                        mServicePeopleInput.setContent(names);
                    }
                }
                break;
        }
    }
}
