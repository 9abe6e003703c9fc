/*
 * Lets the user pick one host unit from a server-side list and hand it back to the caller.
 * onCreate shows the search and title rows, then getData posts the caller's "keyId" and "code"
 * extras, plus any search text, to the host-unit action. The response is parsed with Gson into a
 * GridPage whose rows become mCompleteData and back a new list adapter. The search label calls
 * getData again. Tapping a row returns that row's value and label and closes the screen, so row
 * positions must index into the same mCompleteData the adapter was built from.
 */
package com.aldelin.sgcp.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.adapter.SelectHostUnitAdapter;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.bean.issue.AutoCompleteData;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;

import java.util.ArrayList;
import java.util.List;

public class SelectHostUnitActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView mSearchText;
    private EditText mSearchEdit;

    private ListView mListView;

    private SelectHostUnitAdapter mAdapter;
    /**
     * Rows from the latest successful response; each response replaces the whole list rather than
     * adding to it, and onItemClick reads positions from it.
     */
    private ArrayList<AutoCompleteData> mCompleteData;
    private String mKeyId;
    private String mCode;
    private ActionBar mActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.issue_flow_layout);
        mListView = (ListView) findViewById(R.id.issue_flow_list);
        findViewById(R.id.ll_search).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_title).setVisibility(View.VISIBLE);
        findViewById(R.id.back_imgbtn).setOnClickListener(this);
        ((TextView)findViewById(R.id.title_text)).setText("主办单位");
        mSearchEdit = (EditText) findViewById(R.id.edit_search);
        mSearchText = (TextView) findViewById(R.id.text_search);
        mSearchText.setOnClickListener(this);
    // The first load runs with an empty search box, so only keyId and dealCode are sent;
    // mSearchEdit must already be found because getData reads it.
    getData();
    }

    private void getData() {
        List<BasicNameValuePair> params = new ArrayList<>();
        // getExtras() must be non-null, so the launching Intent has to carry extras; the caller's
        // "code" extra is sent under the parameter name "dealCode".
        params.add(new BasicNameValuePair("keyId",getIntent().getExtras().getString("keyId")));
        params.add(new BasicNameValuePair("dealCode",getIntent().getExtras().getString("code")));
        // Only non-empty text adds "tag": an empty box sends two parameters and typing "abc" sends
        // three, with tag=abc.
        if (!TextUtils.isEmpty(mSearchEdit.getText().toString())){
            params.add(new BasicNameValuePair("tag",mSearchEdit.getText().toString()));
        }
        HttpSender instance = new HttpSender(this, HttpFactory.getInstance().getHttpClient(), this.getString(R.string.action_issue_hostUnit), params, null, false, true,
                new HttpCallback() {
                    @Override
                    public void onFail(String obj, int... arg1) {

                    }

                    @Override
                    public void onReceive(String str, int... arg1) {
                        // A parse failure or missing rows throws here, is printed, and also leaves
                        // the previous list untouched.
                        try {
                            Gson gson = new Gson();
                            GridPage<AutoCompleteData> fromJson = gson.fromJson(str, new TypeToken<GridPage<AutoCompleteData>>() {
                            }.getType());
                            mCompleteData = (ArrayList<AutoCompleteData>) fromJson.getRows();
                            mAdapter = new SelectHostUnitAdapter(SelectHostUnitActivity.this, mCompleteData);
                            mListView.setAdapter(mAdapter);
                            // Row clicks are wired only after a response has been parsed, so
                            // onItemClick never runs before mCompleteData is set.
                            mListView.setOnItemClickListener(SelectHostUnitActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        HttpFactory.getDialogInstance(this).execRequestShowProgress(instance);
    }

    @Override
    public void onClick(View v) {
        // The two checks are independent, but the ids differ, so one click triggers at most one
        // action.
        if(v.getId() == R.id.back_imgbtn){
            finish();
        }
        if (v.getId() == R.id.text_search){
            getData();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // For a row with value "12" and label "Unit A" the caller receives orgId="12" and
        // orgName="Unit A" with RESULT_OK.
        intent.putExtra("orgId",mCompleteData.get(position).getValue());
        intent.putExtra("orgName",mCompleteData.get(position).getLabel());
        setResult(RESULT_OK,intent);
        finish();
    }
}
