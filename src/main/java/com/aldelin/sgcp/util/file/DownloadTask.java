/*
 * Downloads one URL into a file under the storage root on a background thread and can show a
 * horizontal progress dialog. showDialog must be called before execute so that onPreExecute can
 * show the dialog. doInBackground streams the body through FileDownload and onProgressUpdate moves
 * the bar. onPostExecute dismisses the dialog, then either shows a failure tip or passes the file
 * path to downloadFinished, which subclasses override.
 */
package com.aldelin.sgcp.util.file;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.CommonConstant;
import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 下载一个文件到存储根目录下的fileName，显示进度，完成后调用downloadFinished(文件路径)
 */
public class DownloadTask extends AsyncTask<Void, Integer, String> {
    private final String mUrl;
    private final String mFileName;
    private ProgressDialog mDialog;

    public DownloadTask(String url, String fileName) {
        mUrl = url;
        mFileName = fileName;
    }

    /** 下载时显示进度框 */
    public DownloadTask showDialog(Context context) {
        mDialog = new ProgressDialog(context);
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDialog.setMessage(context.getString(R.string.downloading));
        mDialog.setCancelable(false);
        return this;
    }

    /** 下载完成 */
    public void downloadFinished(String filePath) {
    }

    @Override
    protected void onPreExecute() {
        if (mDialog != null) {
            mDialog.show();
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        InputStream in = FileDownload.getInputStreamFromUrl(mUrl);
        if (in == null) {
            return null;
        }
        // Read right after opening the stream, because FileDownload keeps only the latest length;
        // zero or a negative value means the size is unknown and turns progress off.
        long total = FileDownload.getContentLength();
        try {
            File file = FileUtils.creatNewFileInSdcard(CommonConstant.ROOT_STORAGE_PATH + mFileName);
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        // done is a long, so done*100 cannot overflow int on large files; for
                        // example, 4096 of 8192 bytes gives 50.
                        publishProgress((int) (done * 100 / total));
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // The null returned by the failure paths makes onPostExecute show the failure tip
            // instead of calling downloadFinished.
            return file.getPath();
        } catch (Exception e) {
            Debug.Log(e);
            try {
                in.close();
            } catch (Exception ignored) {
            }
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (mDialog != null) {
            mDialog.setProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(String path) {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (path == null) {
            Utils.showTip(R.string.download_failed, false);
        } else {
            downloadFinished(path);
        }
    }
}
