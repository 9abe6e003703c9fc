/*
 * Opens a ContactFragment in selection mode, forwarding the contacts already chosen directly and
 * those chosen through groups, plus the isFromGroup flag. The home action finishes the activity
 * with a custom exit animation.
 */
package com.aldelin.sgcp.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.ContactFragment;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.bean.platformmsg.ContactMobileManage;

import java.util.ArrayList;

public class SelectContacterActivity extends AppCompatActivity {

    /**
     * Contacts already picked directly, as passed in "hasSelectedContacts"; null when the caller
     * sent none.
     */
    private ArrayList<ContactMobileManage> mCheckedContacts = null;
    private ArrayList<ContactMobileManage> mCheckedGroupContacts = null;//记录通过选择群组选定的人员

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_issue);

        Intent intent = getIntent();
        mCheckedContacts = (ArrayList<ContactMobileManage>) intent.getSerializableExtra("hasSelectedContacts");
        mCheckedGroupContacts = (ArrayList<ContactMobileManage>) intent.getSerializableExtra("hasSelectedGroupContacts");

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Bundle args = new Bundle();
        // Each list is put into the arguments only when the caller supplied it, so otherwise the
        // fragment sees a missing key, not null.
        if(mCheckedContacts != null) {
            args.putSerializable("hasSelectedContacts", mCheckedContacts);
        }
        if(mCheckedGroupContacts != null){
            args.putSerializable("hasSelectedGroupContacts", mCheckedGroupContacts);
        }

        // Both values are always put; isFromGroup defaults to false when the extra is absent.
        args.putSerializable("action", Action.Select);
        args.putBoolean("isFromGroup", intent.getBooleanExtra("isFromGroup", false));

        ContactFragment fragment = new ContactFragment();
        fragment.setArguments(args);
        fragmentTransaction.replace(R.id.content_frame,fragment);
        // replace runs on every onCreate without a savedInstanceState check, so recreation swaps
        // in a fresh fragment built from the intent.
        fragmentTransaction.commit();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.finish_enter,R.anim.finish_exit);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // Both the platform home id and the app's own R.id.home close the screen; the item is
            // still passed to super, whose result is returned.
            case android.R.id.home:
                finish();
                break;
            case R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
