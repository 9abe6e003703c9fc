/*
 * Shows a full-screen grid of image paths from the "data" extra and returns the ones the user
 * picks. Paths listed in "SelectedFile" are pre-marked through the adapter. ImageChildAdapter
 * tracks selected positions and calls selected(n) so the confirm button shows the count. Confirm
 * maps those positions back to paths in list and returns them as "return_image_path".
 */
package com.aldelin.sgcp.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.adapter.ImageChildAdapter;

import java.util.ArrayList;
import java.util.List;

public class ShowImageActivity extends Activity implements ImageChildAdapter.OnButtonNotifyListener {

	private List<String> list;
	private ImageChildAdapter adapter;
	private GridView mGridView;
	private Button mConfirmBtn;
	private ArrayList<String> mSelectedFiles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.image_album_layout);
		mSelectedFiles = getIntent().getStringArrayListExtra("SelectedFile");
		init();

	}

	private void init() {
		mGridView = (GridView) findViewById(R.id.image_scan_gridview);
		mConfirmBtn = (Button) findViewById(R.id.image_scan_confirm_btn);
		mConfirmBtn.setVisibility(View.VISIBLE);
		list = getIntent().getStringArrayListExtra("data");
		adapter = new ImageChildAdapter(this, list,mGridView);
		// The "SelectedFile" extra is optional; without it the grid starts with nothing marked.
		if(mSelectedFiles != null){
			adapter.checkForSelectedFiles(mSelectedFiles);
		}
		mGridView.setAdapter(adapter);
		mConfirmBtn.setOnClickListener(onClick);
		adapter.setOnButtonNotifyListener(this);

	}

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ArrayList<String> resultList = new ArrayList<String>();
			// Selected items are positions in list: picking 0 and 2 from [a, b, c] returns [a, c].
			for (Integer i : adapter.getSelectItems()) {
				resultList.add(list.get(i));
			}
			Intent data = new Intent();
			data.putExtra("return_image_path", resultList);
			ShowImageActivity.this.setResult(RESULT_OK, data);
			finish();

		}

	};

	/**
	 * Public with a single View parameter, the signature a layout's android:onClick attribute
	 * needs.
	 */
	public void close(View v) {
		finish();
	}

	@Override
	public void selected(int n) {
		// With no selection the button shows the plain label; with three it shows the label
		// followed by "(3)".
		if (n == 0) {
			mConfirmBtn.setText("完成");
		} else {
			mConfirmBtn.setText("完成" + "(" + n + ")");
		}

	}
}
