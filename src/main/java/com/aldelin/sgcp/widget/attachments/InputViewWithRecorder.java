/*
 * Implements a form field that pairs a text input with a list of voice recordings. The user
 * records through a launcher dialog, and recordings can also be loaded from existing attachments
 * and downloaded on demand. mRecorders and mAttachFiles are parallel lists that this class always
 * adds to and removes from together, so the adapter, the row dialog and the download task can find
 * one item by the same position in both. Each change is followed by posting refreshList, which
 * updates the count label and redraws the list, and clear() cancels running downloads before
 * emptying the lists.
 */
package com.aldelin.sgcp.widget.attachments;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.AttachFile;
import com.aldelin.sgcp.util.CommonConstant;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.file.FileDownload;
import com.aldelin.sgcp.util.sound_recorder.Recorder;
import com.aldelin.sgcp.util.sound_recorder.SoundRecorderLauncher;
import com.aldelin.sgcp.widget.dialog.BaseDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class InputViewWithRecorder extends LinearLayout {
	private final String nameSpace = "http://schemas.android.com/apk/res/android";
	private final String recorderPath = CommonConstant.RECORDING_CACHE_PATH;
	private String mHint;
	private int mRequiredIconHeight = 45;
	private String mTitle;
	private boolean mRequire;
	private int mMaxLen;
	private EditText mInputText;
	private TextView mInputTitle;
	private ImageButton mRecorderIcon;
	private ListViewInScrollView mRecordedList;
	private LayoutInflater mInflater;
	private Context mContext;
	private RecorderAdapter mRecorderAdapter;
	private TextView mRecorderNum;
	private SoundRecorderLauncher mLauncher;
	/**
	 * Backing rows of the list. Each sample file is either a finished local recording or the cache
	 * path where an attachment's download will be written, which may not exist yet.
	 */
	private List<Recorder> mRecorders = new ArrayList<Recorder>();
	/**
	 * Attachment metadata for the row at the same index; the remove and download handlers read the
	 * id, URL and name from here by position.
	 */
	private List<AttachFile> mAttachFiles = new ArrayList<AttachFile>();
	//已从AttachFile列表转入Recorder列表的文件名，用于去重
	private List<String> mNameListForCheck = new ArrayList<String>();
	//正在进行的下载任务，清空时停止
	private List<LoadingRecorders> currentLoadingList = new ArrayList<LoadingRecorders>();
	private Handler mHandler = new Handler();
	/**
	 * Posted through mHandler rather than run directly, so it runs on the thread that built the
	 * view even when a list change comes from a recording or download callback.
	 */
	private Runnable refreshList = new Runnable() {

		@Override
		public void run() {
			setRecorderNums(mRecorders.size());
			mRecorderAdapter.notifyDataSetChanged();
		}
	};
	/**
	 * Opens the recorder dialog; a finished recording comes back through onRecordingComplete in
	 * init.
	 */
	private OnClickListener onClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			mLauncher.showRecordDialog();
		}
	};
	private PostRecorderDeleteRequestListener postRecorderDeleteRequestListener;
	/**
	 * Set by disableRecordBtn and read by bindDialog each time the dialog opens, to grey out and
	 * disable the remove action.
	 */
	private boolean isViewMode = false;

	public InputViewWithRecorder(Context context) {
		super(context);
		init(context, null);
	}

	public InputViewWithRecorder(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public InputViewWithRecorder(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 * @param attrs
	 */
	private void init(Context context, AttributeSet attrs) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		View inputView = mInflater.inflate(R.layout.inputview_with_recorder, null);
		addView(inputView);
		mInputText = (EditText) inputView.findViewById(R.id.inputrecorder_edittext);
		mInputTitle = (TextView) inputView.findViewById(R.id.inputrecorder_title);
		mRecorderIcon = (ImageButton) inputView
				.findViewById(R.id.inputrecorder_icon_btn);
		mRecordedList = (ListViewInScrollView) inputView.findViewById(R.id.inputrecorder_list);
		mRecorderNum = (TextView) inputView.findViewById(R.id.inputrecoder_num);
		mRequiredIconHeight = context.getResources().getDimensionPixelSize(R.dimen.requiredicon_height);
		// Without attributes (code construction) hint, title, required flag and length limit stay
		// unset until the setters are called. The hint is read from the android namespace with
		// use_recorder as the fallback string, and a max length of 0 means no length filter.
		if (attrs != null) {
			mHint = context.getString(attrs.getAttributeResourceValue(
					nameSpace,
					"hint", R.string.use_recorder));
			TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.InputViewWithRecorder);
			mRequire = typeArray.getBoolean(2, false);
			mMaxLen = typeArray.getInt(1, 0);
			mTitle = typeArray.getString(3);
			typeArray.recycle();
			setInputHint(mHint);
			setRequiredIcon();
			mInputTitle.setText(mTitle);
			if (mMaxLen != 0) {
				setMaxInputLength(mMaxLen);
			}
			currentLoadingList = new ArrayList<LoadingRecorders>();
		}
		mLauncher = new SoundRecorderLauncher(context) {

			@Override
			public void onRecordingComplete(Recorder recorder) {
				// A recording with no sample file is dropped before touching either list, which
				// keeps the lists paired and keeps getView from reading a null file.
				if (recorder.sampleFile() == null) {
					return;
				}
				mRecorders.add(recorder);
				AttachFile attachFile = new AttachFile();
				attachFile.setAttachFileByFile(recorder.sampleFile());
				mAttachFiles.add(attachFile);
				mHandler.post(refreshList);
			}
		};
		mRecorderAdapter = new RecorderAdapter();
		mRecorderIcon.setOnClickListener(onClick);
		mRecordedList.setAdapter(mRecorderAdapter);
	}

	/**
	 * 设置输入框可输入的最大值
	 * 
	 * @param length
	 */
	public void setMaxInputLength(int length) {
		mMaxLen = length;
		// setFilters replaces every filter already on the EditText, so calling this twice leaves
		// only the latest limit.
		mInputText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				mMaxLen) });
	}

	public void setInputHint(String hint) {
		mHint = hint;
		mInputText.setHint(hint);
	}

	public void setRequiredIcon() {
		mInputTitle.setCompoundDrawablesWithIntrinsicBounds(
				Utils.getRequiredIcon(mRequiredIconHeight, mRequire), null, null, null);
	}

	public void disableRequiredIcon() {
		mRequire = false;
		setRequiredIcon();
	}

	public void enableRequiredIcon() {
		mRequire = true;
		setRequiredIcon();
	}

	public void setText(CharSequence text) {
		mInputText.setText(text);
	}

	public void setText(String text) {
		mInputText.setText(text);
	}

	public void setTitle(String title) {
		mInputTitle.setText(title);
	}

	public void setTitle(int resId) {
		mInputTitle.setText(mContext.getString(resId));
	}

	public String getText() {
		return mInputText.getText().toString();
	}

	private void setRecorderNums(int nums) {
		// A count of zero shows an empty label instead of "0".
		mRecorderNum.setText(nums == 0 ? "" : nums + "");
	}

	/**
	 * 将attachFile列表中的录音文件放入RecorderList
	 * 
	 * @param attachFileList
	 */
	public void convertFileToRecorder(List<AttachFile> attachFileList) {
		// Only names ending in ".3gpp" are taken. A name already in mNameListForCheck is skipped,
		// so calling this again with the same list adds no duplicate rows. Each new recorder
		// points at the local cache path, so the row offers download until that file exists.
		for (AttachFile attachFile : attachFileList) {
			if (attachFile.getFileName().endsWith(".3gpp")) {
				if (mNameListForCheck.contains(attachFile.getFileName())) {
					continue;
				}
				Recorder recorderForDownload = new Recorder();
				recorderForDownload.setSampleFile(new File(localRecorderPath(attachFile.getFileName())));
				mAttachFiles.add(attachFile);
				mNameListForCheck.add(attachFile.getFileName());
				mRecorders.add(recorderForDownload);

			}
		}

		mHandler.post(refreshList);
	}

	/**
	 * Only the last path segment is kept and appended directly to the cache directory, e.g.
	 * "x/y/a.3gpp" becomes recorderPath + "a.3gpp"; it names a file inside that directory only if
	 * the constant ends with a separator.
	 */
	private String localRecorderPath(String fileName) {
		return recorderPath + new File(String.valueOf(fileName)).getName();
	}

	public void clear() {
		// Downloads are cancelled first so a running task cannot write a file for a row that no
		// longer exists; cancel(true) also interrupts the background thread.
		for (LoadingRecorders loadingRecorders : currentLoadingList) {
			if (!loadingRecorders.isCancelled()) {
				loadingRecorders.cancel(true);
			}
		}
		currentLoadingList.clear();
		mNameListForCheck.clear();
		mAttachFiles.clear();
		mRecorders.clear();
		mHandler.post(refreshList);
	}

	public List<AttachFile> getAttachFileRecorder() {
		List<AttachFile> attachFileList = new ArrayList<AttachFile>();
		// Builds new AttachFile objects from each recorder's sample file rather than returning the
		// stored mAttachFiles entries.
		for (Recorder recorder : mRecorders) {
			AttachFile file = new AttachFile();
			file.setAttachFileByFile(recorder.sampleFile());
			attachFileList.add(file);
		}
		return attachFileList;
	}

	public List<Recorder> getRecordersForUpdate() {
		List<Recorder> recorderList = new ArrayList<Recorder>();
		for (Recorder recorder : mRecorders) {
			// Recorders whose file name came from convertFileToRecorder are skipped, so the result
			// holds only recordings made in this view. Recordings from onRecordingComplete are
			// never added to mNameListForCheck.
			if (mNameListForCheck.contains(recorder.sampleFile().getName())) {
				continue;
			}
			recorderList.add(recorder);
		}
		return recorderList;
	}

	public List<Recorder> getRecorders() {
		// Returns the live list, not a copy; changing it without the matching change to
		// mAttachFiles breaks the index pairing that removal and download rely on.
		return mRecorders;
	}

	/**
	 * 只读模式：禁止输入、录音和删除
	 */
	public void disableRecordBtn() {
		mInputText.setEnabled(false);
		mRecorderIcon.setEnabled(false);
		isViewMode = true;
		mRecorderAdapter.notifyDataSetChanged();
	}

	/**
	 * 隐藏录音按钮
	 */
	public void hideRecordBtn() {
		mRecorderIcon.setVisibility(View.GONE);
	}

	private class RecorderAdapter extends BaseAdapter {
		/**
		 * These fields are shared by all rows and overwritten on each getView call, so they hold
		 * only the last row drawn.
		 */
		private ViewHolder viewHolder = null;
		String unit = "";
		long len = 0;
		Recorder recorder;
		View dialogView = null;
		BaseDialog.Builder dialog;

		public RecorderAdapter() {
			// One dialog view and builder are made once and reused for every row; bindDialog
			// rewires them each time a row's button is pressed.
			dialogView = mInflater.inflate(R.layout.recorder_play_dialog_layout, null);
			dialog = new BaseDialog.Builder(mContext)
					.addCloseIcon().setTitle(R.string.operation)
					.setDialogContentView(dialogView);
		}

		private int playCount;

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			recorder = mRecorders.get(position);
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.sound_recorder_list_item_layout,
						null);
				viewHolder = new ViewHolder();
				viewHolder.recorderNameView = (TextView) convertView
						.findViewById(R.id.audio_name);
				viewHolder.recorderSizeView = (TextView) convertView
						.findViewById(R.id.audio_size);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// 下载进度条
			final ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.audio_download_progressbar);
			viewHolder.audioMoreBtn = (ImageButton) convertView
					.findViewById(R.id.audio_more_icon);
			viewHolder.audioMoreBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The shared dialog is set up for this row each time it opens.
					bindDialog(position, progressBar);
					dialog.show();
				}
			});

			viewHolder.recorderNameView.setText(recorder.sampleFile().getName());

			// Sizes use integer division, e.g. 1536 bytes gives 1536/1024 = "1KB" and 5,000,000
			// bytes gives 5000000/1048576 = "4MB".
			len = recorder.sampleFile().length();
			if (len < 1024) {
				unit = len + "B";
			} else if (len < 1048576) {
				unit = (len / 1024) + "KB";
			} else if (len < 1024 * 1024 * 1024) {
				unit = (len / (1024 * 1024)) + "MB";
			}

			viewHolder.recorderSizeView.setText(unit);
			return convertView;
		}

		private void bindDialog(final int position, final ProgressBar progressBar) {
			// The row is fetched again by position here rather than taken from the adapter's
			// recorder field, which holds whichever row was drawn last.
			final Recorder recorder = mRecorders.get(position);
			final ViewHolder viewHolder = new ViewHolder();
			// Reset on every open, so the play button always starts in its "play" state even if
			// the previous dialog was closed during playback.
			playCount = 0;
			viewHolder.dialogNameView = (TextView) dialogView
					.findViewById(R.id.recorder_name);
			viewHolder.dialogRemoveView = (TextView) dialogView
					.findViewById(R.id.recorder_remove);
			if (isViewMode) {
				viewHolder.dialogRemoveView.setEnabled(false);
				viewHolder.dialogRemoveView.setTextColor(mContext.getResources().getColor(R.color.sgcp_gray));
			} else {
				viewHolder.dialogRemoveView.setEnabled(true);
				viewHolder.dialogRemoveView.setTextColor(mContext.getResources().getColor(R.color.Black));
				viewHolder.dialogRemoveView
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// The server delete runs only for attachments that have a
								// server URL and only when a listener is set. It runs on its
								// own thread so the listener may do network work. It receives
								// the attachment id at the same position as the recorder.
								if (mAttachFiles.get(position).getFileActualUrl() != null
										&& postRecorderDeleteRequestListener != null) {
									final String attachId = mAttachFiles.get(position).getId();
									new Thread(new Runnable() {

										@Override
										public void run() {
											postRecorderDeleteRequestListener.postDeleteRequest(attachId);

										}
									}).start();

								}
								// The row is removed unless its local file exists and can't be
								// deleted (an uploaded recording not downloaded has none); then it
								// stays and a tip is shown.
								if (!mRecorders.get(position).sampleFile().exists()
										|| mRecorders.get(position).sampleFile().delete()) {
									mRecorders.remove(position);
									mAttachFiles.remove(position);
								} else {
									Utils.showTip("移除失败", false);
								}
								mHandler.post(refreshList);
								dialog.dismiss();

							}
						});
			}

			viewHolder.dialogRestoreView = (TextView) dialogView
					.findViewById(R.id.recorder_show_path);
			viewHolder.dialogPlayView = (TextView) dialogView
					.findViewById(R.id.recorder_play);

			// The file's presence decides the mode: a local file can be played and its path shown,
			// while a missing one (an attachment not yet fetched) offers a download instead.
			if (recorder.sampleFile().exists()) {
				viewHolder.dialogPlayView.setText(R.string.play);
				viewHolder.dialogPlayView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// playCount works as a toggle: 0 starts playback and becomes 1, and the
						// next press stops it and returns to 0.
						if (playCount <= 0) {
							dialog.setmRecorder(recorder);
							recorder.startPlayback();
							viewHolder.dialogPlayView.setText("停止");
							playCount++;
						} else {
							recorder.stopPlayback();
							playCount = 0;
							viewHolder.dialogPlayView.setText("播放");
						}

					}
				});

				viewHolder.dialogRestoreView.setText(recorder.sampleFile().getPath());
			} else {
				viewHolder.dialogPlayView.setText(R.string.download);
				viewHolder.dialogPlayView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// A new task is created for each press and recorded in currentLoadingList
						// so clear() can cancel it.
						LoadingRecorders loadingRecorders = new LoadingRecorders(progressBar);
						loadingRecorders.attachFile = mAttachFiles.get(position);
						loadingRecorders.execute(position);
						currentLoadingList.add(loadingRecorders);
					}
				});

				viewHolder.dialogRestoreView.setText(R.string.recorder_store_path);
			}
			viewHolder.dialogNameView.setText(recorder.sampleFile().getName());
		}

		class ViewHolder {
			TextView dialogNameView;
			TextView dialogRemoveView;
			TextView dialogPlayView;
			TextView dialogRestoreView;
			TextView recorderNameView;
			TextView recorderSizeView;
			ImageButton audioMoreBtn;
		}

		@Override
		public Object getItem(int position) {
			return mRecorders.get(position);
		}

		@Override
		public int getCount() {
			return mRecorders.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}

	public void setRecorderPostDeleteRequestListener(PostRecorderDeleteRequestListener postRecorderDeleteRequestListener) {
		this.postRecorderDeleteRequestListener = postRecorderDeleteRequestListener;
	}

	private class LoadingRecorders extends AsyncTask<Integer, Integer, File> {
		ProgressBar progressBar;
		AttachFile attachFile;

		public LoadingRecorders(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected File doInBackground(Integer... params) {
			// With no attachment list there is nothing to download; returning null still lets
			// onPostExecute refresh and hide the bar.
			if (mAttachFiles == null) {
				return null;
			}
			// The attachment was taken from mAttachFiles at the row's position when the task
			// started, which relies on mAttachFiles and mRecorders holding the same item at each
			// index, as every add path in this class does.
			InputStream inputStream = FileDownload.getInputStreamFromUrl(attachFile.getFileActualUrl(), null);
			// Uses the same path convertFileToRecorder gave the row's recorder, so once the write
			// succeeds that recorder's file exists and the next bindDialog offers play instead of
			// download.
			String path = localRecorderPath(attachFile.getFileName());

			File file = new File(path);
			// mkdirs creates the cache directory on first use; a FileOutputStream to a missing
			// directory would fail.
			file.getParentFile().mkdirs();
			FileOutputStream fileOutputStream = null;
			boolean done = false;
			try {
				fileOutputStream = new FileOutputStream(file);
				byte buff[] = new byte[1024];
				int length = 0;
				// Copies in 1024-byte chunks until read returns -1. A null stream throws here and
				// is caught by the generic handler, leaving done false.
				while (true) {
					length = inputStream.read(buff);
					if (length != -1) {
						fileOutputStream.write(buff, 0, length);
					} else {
						break;
					}
				}
				done = true;

			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (Exception e) {
				// 其他异常忽略，仅关闭流
			} finally {
				try {
					if (inputStream != null) {
						inputStream.close();
					}
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}

			}
			// A failed or partial copy removes the file, so the row still shows download and
			// cannot play a truncated recording.
			if (!done) {
				file.delete();
				return null;
			}
			// The attachment records where its file now lives locally.
			attachFile.setFilePath(path);

			return file;
		}

		@Override
		protected void onPostExecute(File result) {
			// 更新RecorderList
			mHandler.post(refreshList);

			// 完成进度条
			progressBar.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Callback for server-side removal; the remove handler in bindDialog passes the attachment's
	 * id to postDeleteRequest on a background thread.
	 */
	public static interface PostRecorderDeleteRequestListener {
		public void postDeleteRequest(String url);

		public void postDeleteRecorderRequest(String absolutePath);
	}

}
