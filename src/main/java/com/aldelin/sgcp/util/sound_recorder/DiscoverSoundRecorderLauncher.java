/*
 * Runs a recording dialog in which one button steps through a state machine (idle, recording,
 * complete). While recording, a Timer counts elapsed seconds and hands the text to a Handler that
 * updates the label. Each finished take is appended to mLauncherRecorders and, through an
 * AttachFile, to mAttachSoundFiles; both lists grow together in listTake and are removed at the
 * same position. RecorderAdapter lists the takes, and each row opens a dialog to play, download
 * (through LoadingRecorders) or remove a take. showRecordDialog must run before onClick or
 * updateView, because it sets mVUMeter and mIndicatorView.
 */
package com.aldelin.sgcp.util.sound_recorder;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.res.Resources;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.AttachFile;
import com.aldelin.sgcp.util.CommonConstant;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.file.FileDownload;
import com.aldelin.sgcp.util.sound_recorder.Recorder.OnMicStatusChangeListener;
import com.aldelin.sgcp.util.sound_recorder.Recorder.OnStateChangedListener;
import com.aldelin.sgcp.widget.IndicatorView;
import com.aldelin.sgcp.widget.attachments.InputViewWithRecorder;
import com.aldelin.sgcp.widget.attachments.ListViewInScrollView;
import com.aldelin.sgcp.widget.dialog.BaseDialog;
import com.aldelin.sgcp.widget.dialog.BaseDialogWindow;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class DiscoverSoundRecorderLauncher implements OnClickListener,
		OnStateChangedListener {

	// 10表示停留在未开始状态，11表示正在录音，12表示录音完毕，13表示正在播放
	public static final int STATE_BEFORE_RECORD = 10;
	public static final int STATE_RECORDING = 11;
	public static final int STATE_COMPLETE = 12;
	public static final int STATE_PLAYING = 13;

	/**
	 * Downloaded files are written to this directory; the path is built by plain string
	 * concatenation with the bare file name, so no separator is added here.
	 */
	private final String recorderPath = CommonConstant.RECORDING_CACHE_PATH;
	private TimerTask mTimerTask;
	private TextView mTimingTextView;
	Recorder mRecorder;
	private List<Recorder> mLauncherRecorders;
	private long mStartTimeMillis = 0;
	/**
	 * One Date object is reused and moved forward by the timer task, so the label always shows the
	 * last elapsed value, including when the dialog reopens.
	 */
	private Date mStartDate = new Date(mStartTimeMillis);
	/**
	 * This formatter is called from the Timer thread in initTimeTask and from the UI thread in
	 * showRecordDialog.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
	private Timer mTimer;
	private Context mContext;
	ImageButton mVUMeter;
	IndicatorView mIndicatorView;
	private View mDialogContentView;
	public RecorderAdapter mRecorderAdapter;
	private List<AttachFile> mAttachSoundFiles = new ArrayList<AttachFile>();
	private boolean isView = false;
	private boolean isDelete = false;
	private ListViewInScrollView listInScrollView;
	private InputViewWithRecorder mInputViewWithRecorder;

	int state = STATE_BEFORE_RECORD;

	/**
	 * Download tasks started from row dialogs are added here once execute has been called.
	 */
	private List<LoadingRecorders> currentLoadingList = new ArrayList<LoadingRecorders>();

	/**
	 * A Handler built with no arguments binds to the looper of the thread that runs the
	 * constructor, so timer text and list refreshes are applied on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// timer tick: show the elapsed recording time
			if (msg.what == 291) {
				mTimingTextView.setText((String) msg.obj);
			}
		}
	};

	private boolean isViewMode = false;

	/**
	 * Posted through mHandler so that notifyDataSetChanged runs on the handler's thread, including
	 * after background work or removal.
	 */
	public Runnable refreshList = new Runnable() {

		@Override
		public void run() {
			mRecorderAdapter.notifyDataSetChanged();
		}
	};

	private PostRecorderDeleteRequestListener postRecorderDeleteRequestListener;

	public DiscoverSoundRecorderLauncher(Context context) {
		mContext = context;
		mLauncherRecorders = new ArrayList<Recorder>();
		// init mRecorder
		mRecorder = new Recorder() {
			public void stop() {
				super.stop();
				state = STATE_COMPLETE;
			}
		};
		// Without GMT, the device's time zone offset would be added to the elapsed milliseconds.
		// With GMT, 65000 ms formats as 00:01:05.
		format.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		mRecorderAdapter = new RecorderAdapter();
		
	}

	/**
	 * A new Timer is created every time, because a java.util.Timer cannot schedule tasks after
	 * cancel has been called. Each tick adds 1000 ms. With a zero delay, the first tick runs at
	 * once, so the label shows 00:00:01 right away.
	 */
	private void initTimeTask() {
		mStartTimeMillis = 0;
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				mStartTimeMillis += 1000;
				mStartDate.setTime(mStartTimeMillis);

				Message msg = new Message();
				msg.what = 291;
				msg.obj = format.format(mStartDate);
				mHandler.sendMessage(msg);
			}
		};
	}

	/**
	 * Removes the current recorder's sample and returns the button to its idle meaning.
	 */
	public void delete() {
		mRecorder.delete();
		state = STATE_BEFORE_RECORD;
	}

	public File getRecordingFile() {
		return mRecorder.sampleFile();
	}

	/**
	 * Recorder state callbacks are ignored; the launcher tracks state itself in onClick,
	 * startRecord and the stop override.
	 */
	@Override
	public void onStateChanged(int state) {

	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Inflates a new content view on each call. The timing label starts from the last elapsed
	 * value. When isView is true, the record button is disabled.
	 */
	public void showRecordDialog() {

		mDialogContentView = LayoutInflater.from(mContext).inflate(
				R.layout.sound_record_layout, null);
		mVUMeter = (ImageButton) mDialogContentView.findViewById(R.id.uvMeter);
		ListViewInScrollView listView = (ListViewInScrollView) mDialogContentView.findViewById(R.id.discoverrecorder_list);
		
		if (isView) {
			mVUMeter.setEnabled(false);
			mVUMeter.setClickable(false);
		} else {
			mVUMeter.setEnabled(true);
			mVUMeter.setClickable(true);
		}
		mVUMeter.setOnClickListener(this);
		listView.setAdapter(mRecorderAdapter);
		mTimingTextView = (TextView) mDialogContentView.findViewById(R.id.sound_timing_text);
		mTimingTextView.setText(format.format(mStartDate));
		mIndicatorView = (IndicatorView) mDialogContentView.findViewById(R.id.sound_indicator);
		// Sets the level indicator's range to 0..16 before any mic level values arrive.
		mIndicatorView.setScale(0, 16);
		mRecorder.setOnMicStatusChangeListener(new OnMicStatusChangeListener() {
			public void onMicStatusChange(int length) {
				mIndicatorView.setCurrentScal(length);
			}

		});
		updateView(state);
		BaseDialogWindow dialog = new BaseDialog.Builder(mContext)
				.addCloseIcon()
				.setDialogContentView(mDialogContentView)
				.setContentPadding(
						(int) mContext.getResources().getDimension(
								R.dimen.widget_medium))
				.setTitle(mContext.getString(R.string.record)).setCancelable(false)
				.create();
		dialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Read before stop, because the stop override changes state to STATE_COMPLETE.
				// Closing during a recording still stores that take through listTake.
				boolean wasRecording = state == STATE_RECORDING;
				mRecorder.stop();
				if (mTimer != null) {
					mTimer.cancel();
				}
				if (wasRecording) {
					listTake();
				}
				DiscoverSoundRecorderLauncher.this.onDismiss(mLauncherRecorders);
			}

		});
		dialog.show();

	}

	/**
	 * This is an overridable hook that only logs here; it receives the live recorder list when the
	 * dialog closes.
	 */
	public void onDismiss(List<Recorder> mRecorders) {
		Log.d("test", "onDismiss");
	}

	public void onRecordingComplete(Recorder recorder) {
		Log.d("test", "onRecordingComplete");
	}

	/**
	 * Called before the lists are changed, so the index still points at the take being removed.
	 */
	public void onRecordingRemove(int index) {
		Log.d("test", "onRecordingRemove");
	}

	/**
	 * Downloads one attachment into the cache directory. The Integer argument is the row position
	 * in mAttachSoundFiles.
	 */
	private class LoadingRecorders extends AsyncTask<Integer, Integer, File> {
		ProgressBar progressBar;

		public LoadingRecorders(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected File doInBackground(Integer... args) {

			if (mAttachSoundFiles == null)
				return null;

			FileOutputStream fos = null;
			// If this stream is null, the read call throws, the generic catch absorbs it, and the
			// task takes the failure path below.
			InputStream input = FileDownload.getInputStreamFromUrl(
					mAttachSoundFiles.get(args[0]).getFileActualUrl(), null);

			String path = recorderPath
					+ localFileName(mAttachSoundFiles.get(args[0]).getFileName());

			File file = new File(path);
			boolean ok = false;
			try {

				fos = new FileOutputStream(file);
				// Copies the stream in 1 KB chunks until read returns -1.
				byte[] bytes = new byte[1024];
				int len = -1;

				while ((len = input.read(bytes)) != -1) {
					fos.write(bytes, 0, len);
				}
				// Set only after the whole copy finishes, so any exception leaves ok false.
				ok = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
			} finally {
				try {

					if (input != null)
						input.close();
					if (fos != null)
						fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// On failure, a partly written file is deleted and null is returned; the attachment's
			// path stays unchanged.
			if (!ok) {
				file.delete();
				return null;
			}

			// On success, the attachment now points at its local copy.
			mAttachSoundFiles.get(args[0]).setFilePath(path);
			return file;
		}

		@Override
		protected void onPostExecute(File file) {
			// The list refreshes and the bar hides whether the download succeeded or failed.
			mHandler.post(refreshList);
			progressBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Lists mLauncherRecorders. Row positions are also used to index mAttachSoundFiles.
	 */
	public class RecorderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mLauncherRecorders.size();
		}

		@Override
		public Object getItem(int position) {
			return mLauncherRecorders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * These fields are shared across getView calls and overwritten for each row that is bound.
		 */
		Recorder recorder;
		String unit = "";
		long len = 0;

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			recorder = (Recorder) getItem(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.sound_recorder_list_item_layout, null);
				holder = new ViewHolder();
				holder.recorderNameView = (TextView) convertView
						.findViewById(R.id.audio_name);
				holder.recorderSizeView = (TextView) convertView
						.findViewById(R.id.audio_size);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The progress bar is looked up again on every bind and captured, so a download
			// started from this row reports on this row's bar.
			final ProgressBar progressBar = (ProgressBar) convertView
					.findViewById(R.id.audio_download_progressbar);
			holder.audioMoreBtn = (ImageButton) convertView
					.findViewById(R.id.audio_more_icon);
			holder.audioMoreBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					final View view = LayoutInflater.from(mContext).inflate(
							R.layout.recorder_play_dialog_layout, null);
					final BaseDialog.Builder builder = new BaseDialog.Builder(
							mContext)
							.addCloseIcon()
							.setTitle(R.string.operation)
							.setDialogContentView(view);
					holder.dialogNameView = (TextView) view
							.findViewById(R.id.recorder_name);
					holder.dialogRemoveView = (TextView) view
							.findViewById(R.id.recorder_remove);
					
					// Remove is active only when view mode is off and deleting is allowed;
					// otherwise it is greyed out and gets no listener.
					if (!isViewMode() && isDelete) {
						holder.dialogRemoveView.setEnabled(true);
						holder.dialogRemoveView.setTextColor(mContext
								.getResources().getColor(R.color.Black));
						holder.dialogRemoveView
								.setOnClickListener(new OnClickListener() {
			
									@Override
									public void onClick(View v) {
										// Only attachments with a remote URL trigger a delete
										// request. The request goes to the listener on a new
										// thread, so the listener does not run on the UI thread.
										if (mAttachSoundFiles.size() > 0) {
											if (mAttachSoundFiles
													.get(position)
													.getFileActualUrl() != null) {
												if (postRecorderDeleteRequestListener != null) {
													final String removeId = mAttachSoundFiles
															.get(position).getId();
													new Thread(new Runnable() {
			
														@Override
														public void run() {
															postRecorderDeleteRequestListener
																	.postDeleteRecorderRequest(removeId);
			
														}
													}).start();
												}
			
											}
			
										}
										
										onRecordingRemove(position);

										// The recorder is removed from the list whether or not its
										// file could be deleted.
										if (mLauncherRecorders.get(position)
												.sampleFile().delete()) {
											mLauncherRecorders.remove(position);
										} else {
											mLauncherRecorders.remove(position);
										}
										// The bounds check keeps removal from failing when the
										// attachment list is shorter than the recorder list.
										if (position < mAttachSoundFiles.size()) {
											mAttachSoundFiles.remove(position);
										}
										mHandler.post(refreshList);
										builder.dismiss();
									}
								});
					} else {
						holder.dialogRemoveView.setEnabled(false);
						holder.dialogRemoveView.setTextColor(mContext.getResources().getColor(R.color.sgcp_gray));
					}
					
					holder.dialogPlayView = (TextView) view.findViewById(R.id.recorder_play);
					holder.dialogRestoreView = (TextView) view
							.findViewById(R.id.recorder_show_path);

					// A sample that exists locally can be played and its path is shown. Otherwise
					// the same button starts a download for this position.
					if (((Recorder) getItem(position)).sampleFile().exists()) {
						holder.dialogPlayView.setText(R.string.play);
						holder.dialogPlayView
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										((Recorder) getItem(position)).startPlayback();
									}
								});
						holder.dialogRestoreView.setText(((Recorder) getItem(position))
								.sampleFile().getPath());
					} else {
						holder.dialogPlayView.setText(R.string.download);
						holder.dialogPlayView
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View arg0) {
										LoadingRecorders loadingrecoder = new LoadingRecorders(
												progressBar);
										// The position goes to doInBackground as args[0], and the
										// operation dialog closes while the download runs.
										loadingrecoder.execute(position);
										currentLoadingList.add(loadingrecoder);
										builder.dismiss();
									}
								});
						holder.dialogRestoreView
								.setText(R.string.recorder_store_path);
					}
					holder.dialogNameView.setText(((Recorder) getItem(position))
							.sampleFile().getName());
					builder.show();
				}
			});
			holder.recorderNameView.setText(recorder.sampleFile().getName());
			len = recorder.sampleFile().length();
			// Sizes use integer division. For example, 5000 bytes gives 4KB and 2500000 bytes
			// gives 2MB. The branches cover sizes below 1024^3 bytes.
			if (len < 1024) {
				unit = len + "B";
			} else if (len < 1048576) {
				unit = len / 1024 + "KB";
			} else if (len < 1073741824) {
				unit = len / 1048576 + "MB";
			}
			holder.recorderSizeView.setText(unit);
			return convertView;
		}

		class ViewHolder {
			TextView recorderNameView;
			TextView recorderSizeView;
			ImageButton audioMoreBtn;
			TextView dialogNameView;
			TextView dialogRemoveView;
			TextView dialogPlayView;
			TextView dialogRestoreView;

		}

	}

	/**
	 * STATE_COMPLETE shows the same start icon as idle, because pressing it starts a new take.
	 * STATE_PLAYING leaves the background as it is.
	 */
	public void updateView(int state) {
		switch (state) {
		case STATE_BEFORE_RECORD:
			mVUMeter.setBackgroundResource(R.drawable.start_recording_audio);
			break;
		case STATE_RECORDING:
			mVUMeter.setBackgroundResource(R.drawable.stop_recording_audio);
			break;
		case STATE_COMPLETE:
			mVUMeter.setBackgroundResource(R.drawable.start_recording_audio);
			break;
		}

	}

	@Override
	public void onError(int error) {
		Resources res = mContext.getResources();
		String message = null;
		// Code 1 maps to a storage-access tip and codes 2 and 3 to an internal-error tip. Any
		// other code shows nothing.
		switch (error) {
		case 1:
			message = res.getString(R.string.error_sdcard_access);
			break;
		case 2:
		case 3:
			message = res.getString(R.string.error_app_internal);
			break;
		}
		if (message != null) {
			Utils.showTip(message, false);
		}
	};

	@Override
	public void onClick(View v) {
		switch (state) {
		case STATE_BEFORE_RECORD:
			// start recording
			startRecord();
			// Reset ahead of initTimeTask, which also resets it.
			mStartTimeMillis = 0;
			initTimeTask();
			// Ticks begin at once and then repeat every second until the stop branch or the
			// dismiss listener cancels the timer.
			mTimer.schedule(mTimerTask, 0, 1000);
			break;
		case STATE_RECORDING:
			// The stop order matters: the take is appended while mRecorder still refers to it, and
			// then the indicator and timer are stopped.
			mRecorder.stopRecording();
			state = STATE_COMPLETE;
			listTake();
			mIndicatorView.clearCounts();
			mTimer.cancel();
			break;
		case STATE_COMPLETE:
			// A new Recorder replaces the old one, so the finished take already in
			// mLauncherRecorders is not overwritten. The stop override is repeated so dismissal
			// still sets STATE_COMPLETE.
			mRecorder = new Recorder() {
				public void stop() {
					super.stop();
					state = STATE_COMPLETE;
				}
			};
			initTimeTask();
			mTimer.schedule(mTimerTask, 0, 1000);
			startRecord();
			break;
		case STATE_PLAYING:
			startRecord();
			break;
		}
		// Runs after every branch so the button icon matches the new state.
		updateView(state);
	}

	/**
	 * Appends the current recorder and an AttachFile built from its sample, keeping both lists the
	 * same length and in the same order, then calls the completion hook.
	 */
	private void listTake() {
		mLauncherRecorders.add(mRecorder);
		AttachFile attachFile = new AttachFile();
		attachFile.setAttachFileByFile(mRecorder.sampleFile());
		mAttachSoundFiles.add(attachFile);
		onRecordingComplete(mRecorder);
	}

	/**
	 * Registers this launcher for recorder errors and state events, records in 3GPP format with a
	 * .3gpp extension, and sends mic levels to the indicator. The state is set last.
	 */
	void startRecord() {
		mRecorder.setOnStateChangedListener(this);
		mRecorder.startRecording(MediaRecorder.OutputFormat.THREE_GPP,
				".3gpp", mContext);
		mRecorder.setOnMicStatusChangeListener(new OnMicStatusChangeListener() {
			@Override
			public void onMicStatusChange(int length) {
				mIndicatorView.setCurrentScal(length);
			}
		});
		state = STATE_RECORDING;
	}

	/**
	 * Keeps only the last path element; for example "a/b/c.3gpp" becomes "c.3gpp". A null name
	 * stays null.
	 */
	private static String localFileName(String name) {
		return name == null ? null : new File(name).getName();
	}

	/**
	 * Deletes the direct entries of the cache directory. File.delete does not remove
	 * subdirectories that still contain files.
	 */
	public static void clearCache() {
		File file = new File(CommonConstant.RECORDING_CACHE_PATH);
		if (file.exists()) {
			File[] files = file.listFiles();
			for (File f : files) {
				f.delete();
			}
		}
	}

	public boolean isViewMode() {
		return isViewMode;
	}

	public void setViewMode(boolean isViewMode) {
		this.isViewMode = isViewMode;
	}

	public boolean isDelete() {
		return isDelete;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	public void setRecorderPostDeleteRequestListener(
			PostRecorderDeleteRequestListener postRecorderDeleteRequestListener) {
		this.postRecorderDeleteRequestListener = postRecorderDeleteRequestListener;
	}

	public interface PostRecorderDeleteRequestListener {
		public void postDeleteRecorderRequest(String id);
	}

	/**
	 * Returns the list the adapter reads, not a copy.
	 */
	public List<Recorder> getmRecorders() {
		return mLauncherRecorders;
	}

	/**
	 * After replacing this list, refresh the adapter. mAttachSoundFiles should also be kept
	 * aligned with it by position.
	 */
	public void setmRecorders(List<Recorder> mRecorders) {
		this.mLauncherRecorders = mRecorders;
	}

	

	public boolean isView() {
		return isView;
	}

	/**
	 * Read only when showRecordDialog runs, so it takes effect the next time the dialog opens.
	 */
	public void setView(boolean isView) {
		this.isView = isView;
	}

	public List<AttachFile> getmAttachSoundFiles() {
		return mAttachSoundFiles;
	}

	/**
	 * Row dialogs and downloads index this list by the same positions used for the recorder list.
	 */
	public void setmAttachSoundFiles(List<AttachFile> mAttachSoundFiles) {
		this.mAttachSoundFiles = mAttachSoundFiles;
	}

}
