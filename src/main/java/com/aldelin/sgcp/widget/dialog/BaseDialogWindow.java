/*
 * Dialog whose constructor removes the title bar before any content is set.
 */
package com.aldelin.sgcp.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * BaseDialog.Builder创建的对话框窗口
 */
public class BaseDialogWindow extends Dialog {

    public BaseDialogWindow(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
