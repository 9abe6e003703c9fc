/*
 * List adapter over local issue drafts, one row per draft showing its subject. Tapping a row opens
 * an edit fragment in content_frame with the draft attached. The delete button removes the draft
 * first from the database and then from the shared list, and refreshes the list.
 */
package com.aldelin.sgcp.android.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.LdIssueActivity;
import com.aldelin.sgcp.android.fragment.IssueEditFragment;
import com.aldelin.sgcp.android.fragment.LdIssueEditFragment;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.bean.issue.IssueCheck;
import com.aldelin.sgcp.util.database.DatabaseOperate;

import java.util.ArrayList;

/**
 * 本地事件草稿列表：点击打开事件表单继续填写（新增方式，带上草稿），删除从数据库中删去该草稿
 */
public class DraftIssueAdapter extends BaseAdapter {
    private FragmentActivity mActivity;
    /**
     * The caller's list is kept by reference, so deletions here change it as well.
     */
    private ArrayList<IssueCheck> mDrafts;

    public DraftIssueAdapter(FragmentActivity activity, ArrayList<IssueCheck> drafts) {
        mActivity = activity;
        mDrafts = drafts;
    }

    @Override
    public int getCount() {
        return mDrafts.size();
    }

    @Override
    public Object getItem(int position) {
        return mDrafts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused without a holder. Both listeners are set again on every bind,
        // so a reused row always acts on its current draft.
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_issue_draft, parent, false);
        }
        final IssueCheck draft = mDrafts.get(position);
        // A draft with no IssueNew shows an empty subject.
        final String subject = draft.getIssueNew() == null ? "" : draft.getIssueNew().getSubject();
        ((TextView) convertView.findViewById(R.id.draft_subject)).setText(subject);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDraft(draft, subject);
            }
        });
        convertView.findViewById(R.id.draft_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleted by id in the database first, then removed from the list by object rather
                // than by position.
                new DatabaseOperate(mActivity).deleteIssueDraft(draft.getId());
                mDrafts.remove(draft);
                // Without this the ListView would keep showing the removed row.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /** 在当前页面的位置打开草稿所属的事件表单 */
    private void openDraft(IssueCheck draft, String subject) {
        // Inside an LdIssueActivity the Ld editor is used, and any other host gets
        // IssueEditFragment.
        Fragment editor = mActivity instanceof LdIssueActivity ? new LdIssueEditFragment()
                : new IssueEditFragment();
        Bundle args = new Bundle();
        // The draft opens in Add mode. These argument keys must match the ones the edit fragments
        // read.
        args.putSerializable("action", Action.Add);
        args.putSerializable("issueCheck", draft);
        args.putString("draftTitle", subject);
        editor.setArguments(args);
        // The host layout must contain content_frame. The back stack entry lets Back return to the
        // draft list.
        mActivity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, editor).addToBackStack(null).commit();
    }
}
