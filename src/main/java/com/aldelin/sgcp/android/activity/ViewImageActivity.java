/*
 * Shows one image full screen from file paths passed in the launching intent, and closes when the
 * image is tapped. With only "view_image_data" set, that file is decoded and shown centered. With
 * "cachePath" and "view_image_url" set, the cached file is shown cropped while DownloadingImage
 * streams the URL into the file at `path`, drives the progress bar, and on success reloads that
 * file centered. Every decode goes through NativeImageLoader with mPoint as the target size, and a
 * download that fails mid-read is started once more.
 */
package com.aldelin.sgcp.android.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.file.FileDownload;
import com.aldelin.sgcp.util.imagescan.NativeImageLoader;
import com.aldelin.sgcp.widget.attachments.MyImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ViewImageActivity extends Activity{
	private MyImageView mImageView;
	private ProgressBar mProgressBar;
	private String path = "";
	private String mActualUrl = "";
	/**
	 * Default decode size until the view is measured: full screen width and half of the height
	 * less 50 pixels, so a 1080x1920 screen gives (1080, 935).
	 */
	private Point mPoint = new Point(Utils.getScreenInfo()[0], (Utils.getScreenInfo()[1] - 50) / 2);
	private String cachePath = "";
	private DownloadingImage mDownloadingImage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_image);
		mImageView = (MyImageView) findViewById(R.id.imageview);
		mProgressBar = (ProgressBar) findViewById(R.id.image_progressBar);
		mImageView.setOnMeasureListener(new MyImageView.OnMeasureListener() {
			public void onMeasureSize(int width, int height) {
				// Replaces the default so later loads decode to the view's real measured size.
				mPoint.set(width, height);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		path = getIntent().getStringExtra("view_image_data");
		mActualUrl = getIntent().getStringExtra("view_image_url");
		cachePath = getIntent().getStringExtra("cachePath");
		// The two branches exclude each other through the URL check; with neither a path nor a
		// cache path, nothing is loaded.
		if(path != null && mActualUrl == null) {
			mImageView.setScaleType(ImageView.ScaleType.CENTER);
			loadImage(path);
		}
		if(cachePath != null && mActualUrl != null) {
			mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			loadImage(cachePath);
			mDownloadingImage = new DownloadingImage(mProgressBar);
			String[] params = new String[1];
			params[0] = mActualUrl;
			mDownloadingImage.execute(params);
		}
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void loadImage(String url) {
		// A bitmap may come back at once or later through the callback, and both paths set it; a
		// null from either leaves the current image in place.
		Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(url, mPoint, new NativeImageLoader.NativeImageCallBack() {
			public void onImageLoader(Bitmap bitmap, String path) {
				if (bitmap != null) {
					mImageView.setImageBitmap(bitmap);
				}
			}
		});
		if (bitmap != null) {
			mImageView.setImageBitmap(bitmap);
		}
	}
	
	private class DownloadingImage extends AsyncTask<String, Integer, File> {
		ProgressBar progressBar;
		/**
		 * Expected size in KB, set at the start of doInBackground and used as the denominator in
		 * onProgressUpdate.
		 */
		double len;
		/**
		 * Set only when reading the stream throws, which is the one case onPostExecute restarts.
		 */
		boolean readFailed;
		/**
		 * Marks the second attempt so that a further failure does not start a third.
		 */
		boolean isRetry;
		
		public DownloadingImage(ProgressBar view) {
			this.progressBar = view;
		}

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(0);
		}

		@Override
		protected File doInBackground(String... urls) {
			String url = urls[0];
			// A null stream shows a tip and returns null without setting readFailed, so no retry
			// follows.
			InputStream inputStream = FileDownload.getInputStreamFromUrl(url, null);
			if(inputStream == null){
				Utils.showTip("图片加载失败", false);
				return null;
			}
			// The download overwrites the file named by the intent's "view_image_data" extra.
			File file = new File(path);
			FileOutputStream os = null;
			byte[] buffer = new byte[1024];
			int c = 0;
			int rc = 0;
			try {
				// Content length in KB, matching the kilobytes published from rc.
				len = (FileDownload.getContentLength() / (double)1024);
				os = new FileOutputStream(file);
				while ((c = inputStream.read(buffer)) != -1) {
					os.write(buffer, 0, c);
					// Publishes the number of whole kilobytes written so far. For example, after
					// 100 KB of a 200 KB download, onProgressUpdate shows 50 percent.
					rc += c;
					publishProgress(rc / 1024);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				// retry the download from the start once this task has finished
				readFailed = true;
				return null;
			} finally {
				// Runs on every exit, including the early returns in the catch blocks, so both
				// streams are closed.
				try {
					if (inputStream != null) {
						inputStream.close();
					}
					if (os != null) {
						os.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return file;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Turns kilobytes into a percentage, e.g. 50 KB of a 200 KB file gives 50 / 200.0 *
			// 100 = 25.
			progressBar.setProgress((int) (values[0].intValue()/len*100));
		}

		@Override
		protected void onPostExecute(File file) {
			progressBar.setVisibility(View.INVISIBLE);
			if (file == null) {
				if (readFailed && !isRetry) {
					// An AsyncTask instance runs only once, so a new task is created and marked as
					// the retry.
					mDownloadingImage = new DownloadingImage(progressBar);
					mDownloadingImage.isRetry = true;
					mDownloadingImage.execute(mActualUrl);
				}
				return;
			}
			// Switches from the cropped cache preview to the downloaded file, shown centered.
			mImageView.setScaleType(ImageView.ScaleType.CENTER);
			loadImage(path);
		}
	}
}
