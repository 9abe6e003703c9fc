/*
 * Manages one sample file and at most one MediaRecorder or MediaPlayer at a time. startRecording
 * and startPlayback both call stop first, so starting either one ends whatever was active. On
 * success each reports RECORDING_STATE or PLAYING_STATE through OnStateChangedListener. Stopping
 * an active recorder or player reports IDLE_STATE, and a setup failure releases the object and
 * reports an error code instead. A main-looper handler runs the mic level poll only between
 * startRecording and stopRecording, and playback ends itself through onCompletion.
 */
package com.aldelin.sgcp.util.sound_recorder;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.aldelin.sgcp.util.CommonConstant;
import com.aldelin.sgcp.util.Debug;

import java.io.File;
import java.io.IOException;

/**
 * 一段录音：录制（麦克风，AMR_NB）到录音目录下新建的文件，播放，删除。
 * 录音时每200毫秒把音量（0..16）告诉OnMicStatusChangeListener
 */
public class Recorder implements MediaPlayer.OnCompletionListener {
	public static final int IDLE_STATE = 0;
	public static final int RECORDING_STATE = 1;
	public static final int PLAYING_STATE = 2;

	public static final int SDCARD_ACCESS_ERROR = 1;
	public static final int INTERNAL_ERROR = 2;

	private static final int MIC_LEVELS = 16;
	private static final int MIC_INTERVAL = 200;

	public interface OnStateChangedListener {
		void onStateChanged(int state);

		/** 1：存储不可用；2、3：内部错误 */
		void onError(int error);
	}

	public interface OnMicStatusChangeListener {
		void onMicStatusChange(int level);
	}

	private File mSampleFile;
	private MediaRecorder mRecorder;
	private MediaPlayer mPlayer;
	private OnStateChangedListener mOnStateChangedListener;
	private OnMicStatusChangeListener mOnMicStatusChangeListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mUpdateMicStatus = new Runnable() {
		@Override
		public void run() {
			if (mRecorder == null) {
				return;
			}
			try {
				if (mOnMicStatusChangeListener != null) {
					// getMaxAmplitude gives the peak since the last call, in 0..32767, and integer
					// division scales it to 0..16. For example, 16384 gives 16384*16/32767 = 8.
					mOnMicStatusChangeListener.onMicStatusChange(mRecorder.getMaxAmplitude() * MIC_LEVELS / 32767);
				}
			} catch (RuntimeException e) {
				Debug.Log(e);
			}
			// The poll reschedules itself every 200 ms. The null check above ends the loop once
			// the recorder is gone, and stopRecording also removes it.
			mHandler.postDelayed(this, MIC_INTERVAL);
		}
	};

	public File sampleFile() {
		return mSampleFile;
	}

	/** 指向一个已有的录音（如下载到缓存中的附件） */
	public void setSampleFile(File file) {
		mSampleFile = file;
	}

	public void setOnStateChangedListener(OnStateChangedListener listener) {
		mOnStateChangedListener = listener;
	}

	public void setOnMicStatusChangeListener(OnMicStatusChangeListener listener) {
		mOnMicStatusChangeListener = listener;
	}

	/**
	 * 开始录音，文件名唯一、以extension结尾
	 *
	 * @param outputFormat MediaRecorder.OutputFormat中的值
	 */
	public void startRecording(int outputFormat, String extension, Context context) {
		// Stopping first may report IDLE_STATE before the new state is reported.
		stop();
		File dir = new File(CommonConstant.RECORDING_PATH);
		try {
			dir.mkdirs();
			// createTempFile inserts a unique part between "recording" and extension. Failing
			// here, for example because the directory could not be created, reports
			// SDCARD_ACCESS_ERROR before any recorder exists.
			mSampleFile = File.createTempFile("recording", extension, dir);
		} catch (IOException e) {
			setError(SDCARD_ACCESS_ERROR);
			return;
		}
		mRecorder = new MediaRecorder();
		try {
			// MediaRecorder needs the source, format, encoder and output set in this order before
			// prepare and start. Any failure releases the recorder, reports INTERNAL_ERROR and
			// leaves the temp file on disk.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(outputFormat);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mSampleFile.getAbsolutePath());
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			Debug.Log(e);
			mRecorder.release();
			mRecorder = null;
			setError(INTERNAL_ERROR);
			return;
		}
		setState(RECORDING_STATE);
		mHandler.post(mUpdateMicStatus);
	}

	public void stopRecording() {
		if (mRecorder == null) {
			return;
		}
		// The poll is removed before the recorder is stopped and released.
		mHandler.removeCallbacks(mUpdateMicStatus);
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// 录音时间过短时stop失败，文件保留
			Debug.Log(e);
		}
		mRecorder.release();
		mRecorder = null;
		setState(IDLE_STATE);
	}

	public void startPlayback() {
		stop();
		mPlayer = new MediaPlayer();
		try {
			// mSampleFile must already be set, either by a recording or by setSampleFile. A null
			// file throws here and is reported as INTERNAL_ERROR.
			mPlayer.setDataSource(mSampleFile.getAbsolutePath());
			mPlayer.setOnCompletionListener(this);
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			Debug.Log(e);
			mPlayer.release();
			mPlayer = null;
			setError(INTERNAL_ERROR);
			return;
		}
		setState(PLAYING_STATE);
	}

	public void stopPlayback() {
		if (mPlayer == null) {
			return;
		}
		mPlayer.stop();
		mPlayer.release();
		mPlayer = null;
		setState(IDLE_STATE);
	}

	/** 停止录音或播放 */
	public void stop() {
		stopRecording();
		stopPlayback();
	}

	/** 停止并删除录音文件 */
	public void delete() {
		// Stopping comes first so the recorder or player has let go of the file before it is
		// deleted. The result of delete is not checked.
		stop();
		if (mSampleFile != null) {
			mSampleFile.delete();
		}
		mSampleFile = null;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The player calls this at the end of the file; it releases the player and reports
		// IDLE_STATE.
		stopPlayback();
	}

	private void setState(int state) {
		if (mOnStateChangedListener != null) {
			mOnStateChangedListener.onStateChanged(state);
		}
	}

	private void setError(int error) {
		if (mOnStateChangedListener != null) {
			mOnStateChangedListener.onError(error);
		}
	}
}
