/*
 * Lets a logged-in user change their password and then sends them back to login. When the fragment
 * attaches, it recovers the stored password by Base64-decoding and AES-decrypting a
 * shared-preferences entry. On confirm, the three fields are checked in a fixed order against that
 * value and the length rules. Only if every check passes is a request sent through
 * HttpSender/HttpFactory. On success the callback re-encrypts the new password into the same
 * preference key and opens LdLoginActivity. A custom action-bar view is installed in onCreate, and
 * its title and back icon pop the back stack.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.LdLoginActivity;
import com.aldelin.sgcp.util.AESEncryptor;
import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class LdPwdUpdateFragment extends Fragment {
    private EditText mCurrentEdit;
    private EditText mNewEdit;
    private EditText mConfirmEdit;
    private View mContentView;
    private SharedPreferences mSharedPreferences;
    /**
     * Plain-text password recovered in onAttach; the click handler compares the typed current
     * password against it before any request is sent.
     */
    private String mCurrentPwd;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept because onCreate, the request and the success callback all need an
        // AppCompatActivity; the cast fails if the host activity is not one.
        mActionBarActivity = (AppCompatActivity) activity;
        mSharedPreferences = activity.getSharedPreferences("LoginActivity", Context.MODE_PRIVATE);
        // Defaults to an empty string when nothing is stored, which then fails decoding or
        // decrypts to nothing and lands in the catch below.
        String pwd_enc = mSharedPreferences.getString("pwd_encoded", "");
        try {
            // Reverses the storage format used in onReceive: Base64 text is decoded to bytes,
            // turned into a String, then AES-decrypted with the shared seed.
            mCurrentPwd = AESEncryptor.decrypt(AESEncryptor.SEED, new String(Base64.decode(pwd_enc.getBytes("utf-8"),Base64.DEFAULT)));
        } catch (Exception e) {
            // Falls back to an empty string so that mCurrentPwd is never null when the click
            // handler calls equals on it.
            mCurrentPwd = "";
            Debug.Log(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on onAttach having set mActionBarActivity, which the fragment lifecycle
        // guarantees by running onAttach before onCreate.
        View view = setActionBarLayout(R.layout.activity_moodlog_actionbar);

        TextView moodlog_title = (TextView) view.findViewById(R.id.moodlog_title);
        moodlog_title.setVisibility(View.VISIBLE);
        moodlog_title.setText(R.string.saft_text_password);
        // One listener serves both the title and the back icon, and both pop the fragment back
        // stack.
        ViewMenuClickListener vmcl = new ViewMenuClickListener();
        moodlog_title.setOnClickListener(vmcl);


        ImageView imageView3 = (ImageView) view.findViewById(R.id.moodlog_addId);
        imageView3.setImageResource(R.drawable.cancel);
        imageView3.setVisibility(View.GONE);
        ImageView imageView_search = (ImageView) view.findViewById(R.id.moodlog_searchId);
        imageView_search.setVisibility(View.GONE);
        Spinner spinner = (Spinner) view.findViewById(R.id.moodlog_spinner);
        spinner.setVisibility(View.GONE);
        ImageView imageView2 = (ImageView) view.findViewById(R.id.moodlog_icon);
        imageView2.setImageResource(R.drawable.icon_back);
        imageView2.setOnClickListener(vmcl);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When restoring with saved state and a view already built, the existing view is reused,
        // so the fields and their listener are not recreated.
        if (savedInstanceState != null && mContentView != null){
            return mContentView;
        }
        mContentView = inflater.inflate(R.layout.fragment_update_pwd_layout, container, false);
        mCurrentEdit= (EditText) mContentView.findViewById(R.id.update_pwd_current);
        mNewEdit= (EditText) mContentView.findViewById(R.id.update_pwd_new);
        mConfirmEdit= (EditText) mContentView.findViewById(R.id.update_pwd_confirm);
        View confirm = mContentView.findViewById(R.id.update_confirm);
        confirm.setOnClickListener(onClick);
        return mContentView;
    }

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checks run in this order: empty current, empty new, empty confirm, wrong current,
            // length, confirm mismatch, same as current. The first failure stops the handler, so
            // only one error is shown per tap.
            String currentPwd = mCurrentEdit.getText().toString();
            if (!Utils.validateString(currentPwd)){
                mCurrentEdit.requestFocus();
                mCurrentEdit.setError("请输入当前密码");
            }else{
                final String newPwd = mNewEdit.getText().toString();
                if (!Utils.validateString(newPwd)){
                    mNewEdit.setError("请输入新密码");
                    mNewEdit.requestFocus();
                }else{
                    String confirmPwd = mConfirmEdit.getText().toString();
                    if (!Utils.validateString(confirmPwd)){
                        mConfirmEdit.setError("请输入确认密码");
                        mConfirmEdit.requestFocus();
                    }else{
                        Log.d("MVE","checking current password");
                        // Compares the typed value against the decrypted stored password, not
                        // against the server; if decryption fell back to an empty string, a
                        // non-empty entry never matches.
                        if (!mCurrentPwd.equals(currentPwd)){
                            Utils.showTip("当前密码不正确",false);
                            mCurrentEdit.requestFocus();
                        }else{
                            // Accepts lengths 6 to 16 inclusive: "abc12" (5) is rejected, a
                            // 16-character password passes, and 17 characters is rejected.
                            if (newPwd.length() < 6 || newPwd.length() > 16) {
                                Utils.showTip(R.string.error_invalid_password, false);
                                mNewEdit.requestFocus();
                            } else if (!newPwd.equals(confirmPwd)) {
                                Utils.showTip("新密码和确认密码不一致",false);
                            } else if(newPwd.equals(currentPwd)){
                                Utils.showTip("新密码不得和当前密码相同",false);
                            }else{
                                // Server field names do not match the local names: oldPassword
                                // carries the typed current password, currentPassword the new one,
                                // and validatePassword the confirmation.
                                Map<String,String> param = new HashMap<>();
                                param.put("oldPassword", currentPwd);
                                param.put("currentPassword", newPwd);
                                param.put("validatePassword", confirmPwd);
                                HttpSender httpSender = new HttpSender(mActionBarActivity, HttpFactory.getInstance().getHttpClient(),
                                        mActionBarActivity.getString(R.string.action_login_pwd), HttpUtils.constructParameter(param), false, null, false, true, new HttpCallback() {
                                    @Override
                                    public void onReceive(String data, int... statusCode) {
                                        Utils.showTip("密码修改成功,请重新登录",false);
                                        SharedPreferences.Editor edit = mSharedPreferences.edit();
                                        try{
                                            // Stores the new password in the same format onAttach
                                            // reads (AES with the shared seed, then Base64 of the
                                            // UTF-8 bytes), so the next visit compares against the
                                            // new value.
                                            edit.putString("pwd_encoded", Base64.encodeToString(AESEncryptor.encrypt(AESEncryptor.SEED, newPwd).getBytes("utf-8"),Base64.DEFAULT));
                                            // commit writes synchronously, so the preference is
                                            // saved before the login activity is started below.
                                            edit.commit();
                                        }catch (UnsupportedEncodingException e){
                                            Debug.Log(e);
                                        } catch (Exception e) {
                                            Debug.Log(e);
                                        }

                                        Intent intent = new Intent(mActionBarActivity, LdLoginActivity.class);
                                        // FLAG_ACTIVITY_CLEAR_TOP brings an existing
                                        // LdLoginActivity in this task to the front and finishes
                                        // the activities above it.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onFail(String errorMsg, int... statusCode) {
                                        // On failure the message is only logged; no tip is shown
                                        // and the fields keep their contents.
                                        Debug.Log(errorMsg);
                                    }
                                }, null);
                                HttpFactory.getInstance().execRequest(httpSender);
                            }
                        }
                    }
                }
            }
        }
    };

    private class ViewMenuClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {

            // Both the back icon and the title return to the previous fragment.
            switch (v.getId()) {
                case R.id.moodlog_icon:
                case R.id.moodlog_title:
                    mActionBarActivity.getSupportFragmentManager().popBackStack();
                    break;
            }

        }
    }

    private AppCompatActivity mActionBarActivity;

    private View setActionBarLayout(int layoutId) {

        // Returns the inflated custom view, or null when the activity has no support action bar.
        ActionBar actionBar = mActionBarActivity.getSupportActionBar();

        if (null != actionBar) {
            actionBar.setTitle("");
            actionBar.setDisplayShowHomeEnabled(false);
            // Hides the home icon and enables custom display so the inflated layout fills the
            // whole action bar.
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflator = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflator.inflate(layoutId, null);

            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
            //just set as actionbar custom view
            actionBar.setCustomView(v, layoutParams);
            return v;
        }
        return null;
    }


}
