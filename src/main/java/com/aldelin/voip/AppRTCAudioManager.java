/*
 * Switches the device into communication mode with the speaker on for a call, and afterwards puts
 * back the saved mode and speaker state. init and close are guarded by a flag, so repeated calls
 * do nothing and close acts only after init. The callback given to create runs after init and
 * after each speaker toggle, but not after close.
 */
package com.aldelin.voip;

import android.content.Context;
import android.media.AudioManager;

/**
 * 通话期间的音频路由：进入通话模式并默认外放，结束时恢复原来的模式和扬声器状态。
 * 每次路由改变后调用创建时传入的回调。
 */
public class AppRTCAudioManager {
    private final AudioManager audioManager;
    private final Runnable onStateChangeListener;
    private boolean initialized = false;
    private int savedAudioMode;
    private boolean savedIsSpeakerPhoneOn;

    private AppRTCAudioManager(Context context, Runnable deviceStateChangeListener) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        onStateChangeListener = deviceStateChangeListener;
    }

    public static AppRTCAudioManager create(Context context, Runnable deviceStateChangeListener) {
        return new AppRTCAudioManager(context, deviceStateChangeListener);
    }

    public void init() {
        if (initialized) {
            return;
        }
        // The previous state is saved before it is changed, so close can restore it.
        savedAudioMode = audioManager.getMode();
        savedIsSpeakerPhoneOn = audioManager.isSpeakerphoneOn();
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(true);
        initialized = true;
        onStateChangeListener.run();
    }

    public void close() {
        if (!initialized) {
            return;
        }
        // Restores the speaker first and then the mode, the reverse of the order init used.
        audioManager.setSpeakerphoneOn(savedIsSpeakerPhoneOn);
        audioManager.setMode(savedAudioMode);
        initialized = false;
    }

    /**
     * 勾选“关闭扬声器”时改用听筒，取消勾选时恢复外放。
     */
    public void onToggleSpeaker(boolean mute) {
        // mute true sends audio to the earpiece; false turns the speaker back on.
        audioManager.setSpeakerphoneOn(!mute);
        onStateChangeListener.run();
    }
}
