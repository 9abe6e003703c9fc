/*
 * Scans the device's images on a background task, groups them by folder and shows one grid cell
 * per group. When the scan ends, the adapter is built and handed to the grid through a handler
 * message. Tapping a cell opens ShowImageActivity with that folder's image paths. A picked result
 * from it is passed straight back to this screen's caller.
 */
package com.aldelin.sgcp.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.adapter.ImageGroupAdapter;
import com.aldelin.sgcp.bean.ImageBean;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.imagescan.ImageScanner;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc:image list.
 *
 */

public class ImageScanActivity extends Activity {

    private GridView mGridView;
    private ImageScanner mImageScanner;
    private ImageGroupAdapter mAdapter;
    /**
     * Handler message code that tells the handler the adapter is ready to attach.
     */
    private static final int SCAN_OK = 0x11;
    private Handler mHandler = new Handler () {
        @Override
        public void handleMessage(Message message) {
            // The grid has no adapter until this message arrives, so no cell can be tapped before
            // the scan has created mImageScanner.
            if (message.what == SCAN_OK) {
                mGridView.setAdapter(mAdapter);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.image_album_layout);
        mGridView = (GridView) findViewById(R.id.image_scan_gridview);
        new LoadingImageInSDCard().execute();
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped position indexes the scanner's group list, and that group's folder
                // name is the key for its image paths in mGroupMap.
                List<String> children = mImageScanner.mGroupMap.get(mImageScanner.list.get(i).getFolderName());
                Intent intent = new Intent(ImageScanActivity.this, ShowImageActivity.class);
                intent.putExtra("data", (ArrayList<String>) children);
                // Passes the caller's current selection through unchanged, null if the caller sent
                // none.
                intent.putStringArrayListExtra("SelectedFile",
                        getIntent().getStringArrayListExtra("SelectedFile"));
                // Request code 1092 must match the check in onActivityResult.
                startActivityForResult(intent, 1092);
            }
        });
    }

    public void close(View view) {
        finish();
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for request 1092 is forwarded with its data and closes this screen; a
		// cancelled pick leaves the folder grid open.
		if(requestCode == 1092){
			if(resultCode == Activity.RESULT_OK){
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

    private class LoadingImageInSDCard extends AsyncTask<Void, Integer, List<ImageBean>> {
        @Override
        protected List<ImageBean> doInBackground(Void... voids) {
            // Created lazily on the worker thread; the click listener reads the same field later.
            if (mImageScanner == null) {
                mImageScanner = new ImageScanner(ImageScanActivity.this);
            }
            return mImageScanner.subGroupOfImage(mImageScanner.getImages());
        }

        @Override
        protected void onPostExecute(List<ImageBean> list) {
            // A null group list shows the no_more_picture tip and leaves the grid empty.
            if (list != null) {
                mAdapter = new ImageGroupAdapter(ImageScanActivity.this,
                        list, mGridView);
                mHandler.sendEmptyMessage(SCAN_OK);
            } else {
                Utils.showTip(R.string.no_more_picture, false);
            }
        }
    }


}
