/*
 * AttachmentView with a way to toggle its button bar and a recorder list, appended after the
 * existing children on first use, for listing recordings.
 */
package com.aldelin.sgcp.widget.attachments;

import android.content.Context;
import android.util.AttributeSet;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.AttachFile;

import java.util.List;

/**
 * 查看事件办理记录附件的附件栏：图片和文件同AttachmentView，录音（.3gpp）列在其下方
 */
public class DiscoverIssueAttachmentView extends AttachmentView {
    /**
     * Created by the first covertRecordLancherFile call and reused afterwards, so it is added to
     * the view only once.
     */
    private InputViewWithRecorder mRecorders;

    public DiscoverIssueAttachmentView(Context context) {
        super(context);
    }

    public DiscoverIssueAttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 显示或隐藏添加附件的按钮栏 */
    public void setButtonLayoutVisible(int visibility) {
        findViewById(R.id.attachment_layout).setVisibility(visibility);
    }

    /** 列出files中的录音，只可播放和下载 */
    public void covertRecordLancherFile(List<AttachFile> files) {
        if (mRecorders == null) {
            mRecorders = new InputViewWithRecorder(getContext());
            // Record controls are hidden and disabled before the view is added, leaving it for
            // existing files only.
            mRecorders.hideRecordBtn();
            mRecorders.disableRecordBtn();
            addView(mRecorders);
        }
        // Each call passes the new list to the same recorder view.
        mRecorders.convertFileToRecorder(files);
    }
}
