/*
 * Pages a contact list from the server and gives each contact controls to dial, text, or start a
 * VoIP audio or video call by mobile number. getNextPage, run by the base class's loading task off
 * the main thread, posts the current organization id, the page number and any filters from
 * addParams to an endpoint named by a string resource, then parses the reply into a GridPage. An
 * empty reply or a parse failure returns null instead of a page. getCount also toggles whether the
 * list is enabled.
 */
package com.aldelin.sgcp.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.aldelin.appcloud.voip.sdk.VoipManager;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.bean.platformmsg.ContactMobileManage;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class LdContactAdapter extends LoadingBaseAdapter<ContactMobileManage> {
    /**
     * volatile because addParams writes it from the UI while prepareParams reads it on the loading
     * thread, so the background read sees the latest map reference.
     */
    private volatile Map<String, String> mParams;

    private Activity mActivity;

    public LdContactAdapter(ListView listView, Activity activity) {
        super(listView);
        this.mActivity = activity;
    }

    /**
     * Replaces earlier filters rather than merging with them, and keeps the caller's map
     * reference.
     */
    public void addParams(HashMap<String, String> mParams) {
        this.mParams = mParams;
    }

    @Override
    public GridPage<ContactMobileManage> getNextPage(int currentPage) {
        HttpSender sender = new HttpSender(mActivity, HttpFactory.getInstance()
                .getHttpClient(),
                mActivity.getString(R.string.action_contact_info), HttpUtils
                .constructParameter(prepareParams(currentPage)), null, false, false, null,
                new int[]{0});
        String ret = sender.access();
        // A missing or empty body yields null, with no message shown.
        if (ret == null || ret.equals("")) {
            return null;
        }
        GsonBuilder gson = new GsonBuilder();
        // Date fields in the response are parsed with a year-month-day pattern.
        gson.setDateFormat("yyyy-MM-dd");
        Gson g = gson.create();
        try {
            GridPage<ContactMobileManage> result = g.fromJson(ret,
                    new TypeToken<GridPage<ContactMobileManage>>() {
                    }.getType());
            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    private HashMap<String, String> prepareParams(int currentPage) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Appending "" turns the organization id into a String whatever its type.
        params.put("contacterVo.organization.id", CommonVariable.CURRENTORGLIST.getCurrentOrg()
                .getId() + "");
        params.put("page", currentPage + "");
        // Caller filters go in last, so they can override both the organization id and the page.
        if (mParams != null) {
            params.putAll(mParams);
        }
        return params;
    }

    @Override
    public int getCount() {
        // Each count also sets the list's enabled state: disabled while there are no rows, enabled
        // otherwise.
        if (mDataSource.size() <= 0) {
            mListView.setEnabled(false);
        } else {
            mListView.setEnabled(true);
        }
        return mDataSource != null ? mDataSource.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mDataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == convertView) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.listview_contact_item, null);
            holder = new ViewHolder();
            holder.nickname = (TextView) convertView.findViewById(R.id.contacts_item_nick);
            holder.call = (ImageView) convertView.findViewById(R.id.action_call);
            holder.sms = (ImageView) convertView.findViewById(R.id.action_message);
            holder.btnAudioCall = (Button) convertView.findViewById(R.id.btn_audio_call);
            holder.btnVideoCall = (Button) convertView.findViewById(R.id.btn_video_call);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Captured as final for the listeners below; all four are replaced on every bind, so a
        // recycled row never keeps acting on a previous contact.
        final ContactMobileManage contact = mDataSource.get(position);
        holder.nickname.setText(contact.getName());

        holder.call.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // ACTION_DIAL opens the dialer with the number filled in; the user still places
                // the call.
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + contact.getMobile()));
                mActivity.startActivity(intent);
            }
        });

        holder.sms.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The smsto: URI opens a messaging app addressed to the contact's mobile number.
                intent.setAction(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("smsto:" + contact.getMobile()));
                mActivity.startActivity(intent);

            }
        });

        holder.btnVideoCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null or empty mobile number skips the call; otherwise the number is trimmed
                // and given a fixed prefix before being passed to the VoIP invite.
                String mobile = contact.getMobile() == null ? null : contact.getMobile().toString();
                if (!TextUtils.isEmpty(mobile)) {
                    VoipManager.getInstance().inviteConnectVideo("aaabbb" + mobile.trim(), false);
                }
            }
        });
        holder.btnAudioCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mobile = contact.getMobile() == null ? null : contact.getMobile().toString();
                if (!TextUtils.isEmpty(mobile)) {
                    VoipManager.getInstance().inviteConnectAudio("aaabbb" + mobile.trim(), false);
                }
            }
        });
        return convertView;
    }

    /**
     * Holds a row's child views so findViewById runs once per inflated row.
     */
    private class ViewHolder {
        private TextView tvContactsAddress;
        TextView nickname;
        ImageView call;
        ImageView sms;
        private Button btnVideoCall;
        private Button btnAudioCall;
    }

}
