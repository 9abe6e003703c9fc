/*
 * Lists the processing log of an issue, one row per log entry, showing who handled it, when and
 * what was done, plus any message left with it. getView builds the header from the entry's
 * creator, handling time and description, and fills the message line with a fixed prefix, or a
 * placeholder when the content is empty. showAttachFileDialog shows a given list of attachments in
 * a read-only modal dialog built with the app's BaseDialog builder.
 */
package com.aldelin.sgcp.android.adapter;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.AttachFile;
import com.aldelin.sgcp.bean.issue.IssueLogNew;
import com.aldelin.sgcp.widget.attachments.DiscoverIssueAttachmentView;
import com.aldelin.sgcp.widget.dialog.BaseDialog;

import java.util.List;

public class IssueFlowAdapter extends BaseAdapter {
    private List<IssueLogNew> list;
    private Context mContext;

    public IssueFlowAdapter(Context context, List<IssueLogNew> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // The list must be non-null; the adapter keeps the caller's reference, so changes to it
        // show after notifyDataSetChanged.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the log entry; callers that need the entry must
        // index the list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.issue_flow_layout_item, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.message = (TextView) convertView.findViewById(R.id.message);
            holder.annex = (TextView) convertView.findViewById(R.id.annex);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The header joins creator, a space and the "于" marker, then the time and description with
        // no separator between them.
        String message = list.get(position).getCreateUser() + " " + "于"
                + list.get(position).getDealTime() + list.get(position).getDealDescription();
        holder.title.setText(message);
        String content = list.get(position).getContent();
        // Null and empty content both take the placeholder branch.
        if (content == null || content.equals("")) {
            holder.message.setText("留言 ：无");
        } else {
            holder.message.setText("留言 ：" + content);
        }
        // Lets a long message scroll inside its TextView; set on every bind, whether the row was
        // recycled or not.
        holder.message.setMovementMethod(ScrollingMovementMethod.getInstance());
        return convertView;
    }

    /**
     * 显示附件详细信息
     */
    private void showAttachFileDialog(List<AttachFile> attachFile) {
        View contentView = LayoutInflater.from(mContext).inflate(
                R.layout.issue_flow_dialog_layout, null);
        DiscoverIssueAttachmentView issueAttachmentView = (DiscoverIssueAttachmentView) contentView
                .findViewById(R.id.discover_issue_flow_dialog_attachment_viewId);
        // The attachment buttons are disabled and their layout hidden, so the dialog only displays
        // the files.
        issueAttachmentView.disableAttachmentBtns();
        issueAttachmentView.setButtonLayoutVisible(View.GONE);
        issueAttachmentView.convertFileToAttachments(attachFile);
        issueAttachmentView.covertRecordLancherFile(attachFile);
        BaseDialog.Builder builder = new BaseDialog.Builder(mContext);
        // With setCancelable(false), the back key and outside taps do not close the dialog,
        // leaving the added close icon to dismiss it.
        builder.setDialogContentView(contentView)
                .setContentPadding(
                        (int) mContext.getResources().getDimension(R.dimen.widget_medium))
                .addCloseIcon().setTitle(mContext.getString(R.string.attachment))
                .setCancelable(false).create();
        builder.show();
    }

    class ViewHolder {
        public TextView title;    //留言处理日志头
        public TextView message;   //留言信息
        public TextView annex;    //附件信息
    }

}
