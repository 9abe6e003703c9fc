/*
 * Shows a multi-select file picker over external storage inside a BaseDialog, starting at the
 * storage root. showDirectory refills the same ListView for each folder and is called again from
 * its own click listener, while mSelectedFiles keeps the selection across folders. Unchecking a
 * file reports it to NotifyFileDeleted, and dismissing the dialog hands a copy of the selection to
 * onDismiss, which subclasses override.
 */
package com.aldelin.sgcp.util.file_browse;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.widget.dialog.BaseDialog;
import com.aldelin.sgcp.widget.dialog.BaseDialogWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 浏览外部存储选择文件的对话框：点击文件夹进入（第一行“..”返回上一级），点击文件勾选或取消；
 * 取消勾选时通知NotifyFileDeleted，关闭对话框时以所选文件调用onDismiss
 */
public class FileBrowseLauncher {
    /**
     * Selection shared by all folder views; files are matched with File.equals, so the same path
     * counts only once.
     */
    public ArrayList<File> mSelectedFiles = new ArrayList<File>();
    private final Context mContext;
    private NotifyFileDeleted mNotifyFileDeleted;

    public interface NotifyFileDeleted {
        void deleted(File selectedFile);
    }

    public FileBrowseLauncher(Context context) {
        mContext = context;
    }

    public void setNotifyFileDeleted(NotifyFileDeleted notifyFileDeleted) {
        mNotifyFileDeleted = notifyFileDeleted;
    }

    /** 对话框关闭时调用 */
    public void onDismiss(ArrayList<File> selectFile) {
    }

    public void showFileBrowseDialog() {
        ListView listView = new ListView(mContext);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        BaseDialogWindow dialog = new BaseDialog.Builder(mContext).setTitle(R.string.select_file).addCloseIcon()
                .setDialogContentView(listView).addPositiveButton(new BaseDialog.Builder.OnDialogButtonClickListener() {
                    @Override
                    public boolean onDialogButtonClick(View view) {
                        return false;
                    }
                }).create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // A copy is passed so that later changes to mSelectedFiles do not reach the
                // receiver.
                FileBrowseLauncher.this.onDismiss(new ArrayList<File>(mSelectedFiles));
            }
        });
        showDirectory(listView, Environment.getExternalStorageDirectory());
        dialog.show();
    }

    private void showDirectory(final ListView listView, final File dir) {
        final List<File> files = new ArrayList<File>();
        File[] children = dir.listFiles();
        if (children != null) {
            files.addAll(Arrays.asList(children));
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Folders come before files, then names in case-sensitive order, so B.txt sorts
                // before a.txt.
                return a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1) : a.getName().compareTo(b.getName());
            }
        });
        // The .. row is added only below the storage root, so the user cannot browse above it.
        final boolean hasParent = !dir.equals(Environment.getExternalStorageDirectory());
        if (hasParent) {
            // Inserted after sorting so the parent always sits at row 0 and each label lines up
            // with files by index.
            files.add(0, dir.getParentFile());
        }
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < files.size(); i++) {
            names.add(hasParent && i == 0 ? ".." : files.get(i).getName() + (files.get(i).isDirectory() ? "/" : ""));
        }
        listView.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < files.size(); i++) {
            // Restores the check marks of files selected on an earlier visit, since the new
            // adapter starts with nothing checked.
            listView.setItemChecked(i, mSelectedFiles.contains(files.get(i)));
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = files.get(position);
                // Folders, including the .. row, navigate instead of toggling, so they are never
                // added to the selection.
                if (file.isDirectory()) {
                    showDirectory(listView, file);
                } else if (mSelectedFiles.remove(file)) {
                    listView.setItemChecked(position, false);
                    if (mNotifyFileDeleted != null) {
                        mNotifyFileDeleted.deleted(file);
                    }
                } else {
                    mSelectedFiles.add(file);
                    listView.setItemChecked(position, true);
                }
            }
        });
    }
}
