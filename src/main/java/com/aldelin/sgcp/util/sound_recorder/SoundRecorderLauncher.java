/*
 * Adds no behavior to DiscoverSoundRecorderLauncher and only passes the context to its
 * constructor.
 */
package com.aldelin.sgcp.util.sound_recorder;

import android.content.Context;

/**
 * 录音对话框：即DiscoverSoundRecorderLauncher（点击开始/停止录音，每段录音结束时调用onRecordingComplete）
 */
public class SoundRecorderLauncher extends DiscoverSoundRecorderLauncher {

	public SoundRecorderLauncher(Context context) {
		super(context);
	}
}
