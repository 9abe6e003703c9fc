/*
 * Shows the signed-in user's profile in a form that starts read-only, which the user can unlock
 * and submit. onCreateView inflates the form and hides the ID-card field unless the current user's
 * organization level has internal id 0. It then calls getUserInfo, whose callback replaces
 * CommonVariable.currentUser with the server copy and fills every field. onResume installs a
 * custom action bar and disables all inputs, so the form is read-only again after each resume; its
 * edit icon unlocks them, and its title and back icon pop the back stack. The confirm listener
 * validates the fields, builds a parameter map and posts it, popping the fragment on success.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.User;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;
import com.aldelin.sgcp.widget.InputView;

import java.util.HashMap;
import java.util.Map;

public class UpdateUserInfoFragment extends Fragment {
    /**
     * Host activity cached in onAttach. The cast means the fragment must be hosted by an
     * AppCompatActivity, and the action bar and back-stack calls go through it.
     */
    private AppCompatActivity mBaseContext;
    private Button confirm;
    /**
     * Inflated form kept across onCreateView calls so that a restored fragment reuses it instead
     * of inflating it again.
     */
    private View mContentView;
    /**
     * Form fields are assigned in onCreateView and read in onResume, so onCreateView must run
     * first.
     */
    private InputView mUserName, mName, mMobilePhone, mWorkPhone, mFamilyPhone, mWorkCompany, mIdCard;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mBaseContext = (AppCompatActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Replaces the action bar contents on every resume; setActionBarLayout returns null when
        // the activity has no support action bar.
        View contentView = setActionBarLayout(R.layout.activity_moodlog_actionbar);
        TextView tv = (TextView) contentView.findViewById(R.id.moodlog_title);
        tv.setVisibility(View.VISIBLE);
        tv.setText(R.string.update_userinfo);
        // Tapping the title acts like the back icon, because ViewMenuClickListener pops the back
        // stack for both ids.
        tv.setOnClickListener(new ViewMenuClickListener());
        ImageView addIcon = (ImageView) contentView.findViewById(R.id.moodlog_addId);
        addIcon.setImageResource(R.drawable.cancel);
        // The add icon is given an image but stays hidden.
        addIcon.setVisibility(View.GONE);
        ImageView mImageViewSearchId = (ImageView) contentView.findViewById(R.id.moodlog_searchId);
        // This icon serves as the edit button: its click enables the fields through
        // ViewMenuClickListener.
        mImageViewSearchId.setImageResource(R.drawable.issue_edit);
        mImageViewSearchId.setOnClickListener(new ViewMenuClickListener());
        mImageViewSearchId.setVisibility(View.VISIBLE);
        Spinner spinner = ((Spinner) contentView.findViewById(R.id.moodlog_spinner));
        spinner.setVisibility(View.GONE);
        ImageView mImageViewBack = (ImageView) contentView.findViewById(R.id.moodlog_icon);
        mImageViewBack.setImageResource(R.drawable.icon_back);
        mImageViewBack.setOnClickListener(new ViewMenuClickListener());
        // Every resume locks all inputs, including ones unlocked before the fragment was paused,
        // so editing needs another tap on the edit icon; the confirm button is not touched here.
        mUserName.setEnabled(false);
        mName.setEnabled(false);
        mMobilePhone.setEnabled(false);
        mWorkPhone.setEnabled(false);
        mFamilyPhone.setEnabled(false);
        mWorkCompany.setEnabled(false);
        mIdCard.setEnabled(false);
    }

    /**
     * Clears the title, turns on custom-view display and installs the inflated layout as a custom
     * view filling the bar. The inflated root is returned so that callers can find its children.
     */
    private View setActionBarLayout(int layoutId) {
        ActionBar actionBar = mBaseContext.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(mBaseContext.LAYOUT_INFLATER_SERVICE);
            View contentView = inflater.inflate(layoutId, null);
            actionBar.setCustomView(contentView, new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT));
            return contentView;
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reuses the earlier view only when a saved state exists and this instance already
        // inflated one; otherwise a fresh form is inflated and the user is fetched again.
        if (savedInstanceState != null && mContentView != null)
            return mContentView;
        mContentView = inflater.inflate(R.layout.fragment_update_userinfo_layout, container, false);
        mUserName = (InputView) mContentView.findViewById(R.id.update_username);
        mName = (InputView) mContentView.findViewById(R.id.update_name);
        mMobilePhone = (InputView) mContentView.findViewById(R.id.update_mobilephone);
        mWorkPhone = (InputView) mContentView.findViewById(R.id.update_workphone);
        mFamilyPhone = (InputView) mContentView.findViewById(R.id.update_familyphone);
        mWorkCompany = (InputView) mContentView.findViewById(R.id.update_workcompany);
        mIdCard = (InputView) mContentView.findViewById(R.id.update_idCard);
        // Same check as in the confirm listener: the ID card is shown, and later required and
        // sent, only at internal id 0. For example, with 2 the field is gone and user.idCard is
        // left out of the request.
        if (CommonVariable.currentUser.getOrganization().getOrgLevel().getInternalId() == 0) {
            mIdCard.setVisibility(View.VISIBLE);
        } else {
            mIdCard.setVisibility(View.GONE);
        }
        confirm = (Button) mContentView.findViewById(R.id.update_confirm);
        confirm.setOnClickListener(onClick);
        // Fields are filled asynchronously, when the response arrives.
        getUserInfo();
        return mContentView;
    }

    private void getUserInfo() {
        // Sends the get-user-info action with no parameters through the factory's dialog instance
        // using execRequestShowProgress.
        HttpFactory.getDialogInstance(getActivity()).execRequestShowProgress(new HttpSender(getActivity(), HttpFactory.getInstance()
                .getHttpClient(), getActivity().getString(R.string.action_get_user_info),
                null, null, false, true, new HttpCallback() {
            @Override
            public void onReceive(String response, int... code) {
                // Replaces the global current user, so later org-level checks and the user.id sent
                // on submit use the server copy.
                CommonVariable.currentUser = new Gson().fromJson(response, new TypeToken<User>() {
                }.getType());
                User user = CommonVariable.currentUser;
                mUserName.setText(user.getUserName());
                mName.setText(user.getName());
                mMobilePhone.setText(user.getMobile());
                mWorkPhone.setText(user.getWorkPhone());
                mFamilyPhone.setText(user.getHomePhone());
                mWorkCompany.setText(user.getWorkCompany());
                mIdCard.setText(user.getIdCard());
            }

            @Override
            public void onFail(String result, int... code) {
                // The server message is shown as a tip, and the fields keep whatever they held.
                Utils.showTip(result, false);
            }
        }, new int[]{0}));
    }

    /**
     * Handles action-bar clicks by view id; onResume creates a separate instance for each view.
     */
    private class ViewMenuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.moodlog_title || id == R.id.moodlog_icon) {
                mBaseContext.getSupportFragmentManager().popBackStack();
            } else if (id == R.id.moodlog_searchId) {
                // The user name field is not enabled here, so it stays read-only and submits the
                // loaded value.
                mName.setEnabled(true);
                mMobilePhone.setEnabled(true);
                mWorkPhone.setEnabled(true);
                mFamilyPhone.setEnabled(true);
                mWorkCompany.setEnabled(true);
                confirm.setEnabled(true);
                mIdCard.setEnabled(true);
            }
        }
    }

    /**
     * Checks fields in order and stops at the first empty one among user name, name, mobile and
     * work phone, setting a hint on that field and focusing it.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String username = mUserName.getText().toString();
            if (!Utils.validateString(username)) {
                mUserName.requestFocus();
                mUserName.setHint("请输入用户名");
                return;
            }
            String name = mName.getText().toString();
            if (!Utils.validateString(name)) {
                mName.setHint("请输入用户姓名");
                mName.requestFocus();
                return;
            }
            String mobilephone = mMobilePhone.getText().toString();
            if (!Utils.validateString(mobilephone)) {
                mMobilePhone.setHint("请输入联系电话");
                mMobilePhone.requestFocus();
                return;
            }
            String workphone = mWorkPhone.getText().toString();
            if (!Utils.validateString(workphone)) {
                mWorkPhone.setHint("请输入工作电话");
                mWorkPhone.requestFocus();
                return;
            }
            String familyphone = mFamilyPhone.getText().toString();
            if (!Utils.validateString(familyphone)) {
                mFamilyPhone.setHint("请输入家庭电话");
                mFamilyPhone.requestFocus();
            }
            String workcompany = mWorkCompany.getText().toString();
            if (!Utils.validateString(workcompany)) {
                mWorkCompany.setHint("请输入工作单位");
                mWorkCompany.requestFocus();
            }
            Map<String, String> paramMap = new HashMap<>();
            // At org internal id 0, the ID card must be non-empty and pass Utils.iDCardValidate;
            // otherwise submission stops with a hint.
            if (CommonVariable.currentUser.getOrganization().getOrgLevel().getInternalId() == 0) {
                String idCard = mIdCard.getText().toString();
                if (TextUtils.isEmpty(idCard) || !Utils.iDCardValidate(idCard)) {
                    mIdCard.setHint("请输入正确的身份证号码");
                    return;
                }
                paramMap.put("user.idCard", idCard);
            }
            // The id comes from CommonVariable.currentUser, which getUserInfo refreshes.
            paramMap.put("user.id", CommonVariable.currentUser.getId());
            paramMap.put("user.userName", username);
            paramMap.put("user.name", name);
            paramMap.put("user.mobile", mobilephone);
            paramMap.put("user.workPhone", workphone);
            paramMap.put("user.homePhone", familyphone);
            paramMap.put("user.workCompany", workcompany);
            // Parameters are encoded with HttpUtils.constructParameter and sent with the update
            // action. Unlike getUserInfo, this goes through execRequest on the plain factory
            // instance.
            HttpSender httpSender = new HttpSender(getActivity(), HttpFactory.getInstance().getHttpClient(),
                    getActivity().getString(R.string.action_update_userinfo), HttpUtils.constructParameter(paramMap),
                    false, null, false, true, new HttpCallback() {
                @Override
                public void onReceive(String response, int... code) {
                    Utils.showTip("用户信息修改成功！", false);
                    // This pops through getActivity(), so it is skipped when the fragment has been
                    // detached before the response arrives.
                    if (getActivity() != null)
                        getActivity().getSupportFragmentManager().popBackStack();
                }

                @Override
                public void onFail(String response, int... error) {
                    // The raw response is logged and a generic failure tip is shown; the form
                    // stays open for another attempt.
                    Debug.Log(response);
                    Utils.showTip("用户信息修改失败，请确认信息填写完整！", false);
                }
            }, null);
            HttpFactory.getInstance().execRequest(httpSender);
        }
    };
}
