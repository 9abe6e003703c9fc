/*
 * Runs a voice and video call screen. It reads the room, server and role details from the
 * launching intent and closes at once when no room ID is given; otherwise it sets up audio
 * routing, the call controls and the engine callbacks, then checks runtime permissions. Once the
 * permissions are held, startCall sets the engine's video profile, adds the local preview unless
 * the user is an observer, and fetches a token on a background thread before joining the channel
 * on the main thread. Engine events add and remove remote views, start the traffic meter and timer
 * with the first remote user, and end the call when the connection drops or the other side of a
 * one-to-one call leaves. Call responses from EventBus and the cellular call state also steer the
 * session, and disconnect and onDestroy share the isConnected flag when releasing the engine, the
 * audio manager and the meter.
 */
package com.aldelin.voip;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.aldelin.appcloud.sdk.voip.R;
import com.aldelin.appcloud.voip.sdk.VoipManager;
import com.aldelin.appcloud.voip.sdk.engine.VoipEngine;
import com.aldelin.appcloud.voip.sdk.engine.VoipEngineEventHandler;
import com.aldelin.appcloud.voip.sdk.engine.binstack.http.VoipHttpClient;
import com.aldelin.appcloud.voip.sdk.engine.binstack.util.FinLog;
import com.aldelin.appcloud.voip.sdk.engine.binstack.util.TrafficInfo;
import com.aldelin.appcloud.voip.sdk.engine.binstack.util.VoipSessionManager;
import com.aldelin.appcloud.voip.sdk.engine.view.VoipVideoView;
import com.aldelin.appcloud.voip.sdk.util.VoipCheckUtil;
import com.aldelin.calllib.RongCallAction;
import com.aldelin.message.MessageUtil;
import com.aldelin.message.RespConstantExtend;
import com.aldelin.message.utils.StringUtils;
import com.aldelin.messagecenter.api.RespConstant;
import com.aldelin.messagecenter.api.data.CallRespData;
import com.aldelin.voip.util.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CallActivity extends Activity {

  private static final String TAG = "CallActivity";
  private static final String TAG2 = "by tester";
  /**
   * Checked before a call starts on API 23 and later. Every permission not yet granted is
   * requested in one batch, and the call starts only once all of them are held.
   */
  private static final String[] MANDATORY_PERMISSIONS = {
          "android.permission.MODIFY_AUDIO_SETTINGS", "android.permission.RECORD_AUDIO",
          "android.permission.INTERNET", "android.permission.CAMERA",
          "android.permission.READ_PHONE_STATE"
  };

  /**
   * Created in onCreate and set to null after close in disconnect or onDestroy, so the null checks
   * keep it from being closed twice.
   */
  private AppRTCAudioManager audioManager = null;

  private CheckBox btnSwitchCamera;
  private CheckBox btnCloseCamera;
  private CheckBox btnMuteMic;
  private CheckBox btnMuteSpeaker;
  private CheckBox btmMore;
  private LinearLayout moreContainer;

  private VideoViewManager renderViewManager;

  private LinearLayout waitingTips;

  /**
   * Comes from the EXTRA_CAMERA extra. When true the call starts audio only, the close-camera box
   * starts checked, and the local view is added with talk type 0 instead of 1.
   */
  private boolean isVideoMute = false;

  private String serverURL;

  /**
   * Starts true and is cleared by disconnect, so onDestroy leaves the channel and releases audio
   * and the meter only when the screen closed by some other path.
   */
  private boolean isConnected = true;
  /**
   * Observers get the camera and mic controls disabled and no local video view.
   */
  private boolean isObserver = false;
  private String appKey;
  private Button buttonHangUp;
  private TextView textViewTime;
  private TextView textViewNetSpeed;
  private TextView textViewRoomNumber;
  private TextView waitingUserJoinTxt;

  /**
   * Posting memoryRunnable on this handler repeats the memory log each second until onDestroy
   * removes the callbacks.
   */
  private Handler handler = new Handler();

  private PhoneStateListener phoneStateListener;

  private WebView whiteboardView;

  /**
   * A missing or empty extra falls back to a multi-party call, and isSingleCall is true only for
   * the exact value "single".
   */
  private String callType = "multi"; //multi=多人; single=单人;
  private String targetId;

  private String sendServerUrl;
  private String clientNamespace;

  /**
   * Compared with the incoming-call action name to tell whether this device is the callee.
   */
  private String sCallAction;

  /**
   * Seconds shown on the call timer. updateTimer adds one for each traffic-meter update, and
   * initUIForWaitingStatus resets it to 0.
   */
  private int time = 0;

  public String roomId;

  private boolean isRoomCreator;

  /**
   * Logs memory figures, then reposts itself 1000 ms later, so once posted it repeats until
   * onDestroy removes it from handler.
   */
  private Runnable memoryRunnable = new Runnable() {
    @Override
    public void run() {
      getSystemMemory();
      if (handler != null) {
        handler.postDelayed(this, 1000);
      }
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Installed process-wide for any thread without its own handler, and set first so that
    // failures in the later setup reach it.
    Thread.setDefaultUncaughtExceptionHandler(new UnhandledExceptionHandler(this));

    // Must come before setContentView, because Android rejects window features requested after the
    // content is set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // These flags let the call screen appear over the lock screen, turn the display on and keep it
    // on for the length of the call.
    getWindow().addFlags(LayoutParams.FLAG_DISMISS_KEYGUARD
            | LayoutParams.FLAG_KEEP_SCREEN_ON
            | LayoutParams.FLAG_SHOW_WHEN_LOCKED
            | LayoutParams.FLAG_TURN_SCREEN_ON);

    setContentView(getLayoutResource());

    // Lets CallRespData events reach onEventMainThread. onDestroy unregisters, and it still runs
    // when the screen finishes early for a missing room ID.
    EventBus.getDefault().register(this);

    Intent intent = getIntent();

    roomId = intent.getStringExtra("tqvoip.io.ROOMID");
    serverURL = intent.getStringExtra("tqvoip.io.EXTRA_SERVER_URL");
    appKey = intent.getStringExtra("tqvoip.io.appKey");
    clientNamespace = intent.getStringExtra("tqvoip.io.clientNamespace");

    isVideoMute = intent.getBooleanExtra("tqvoip.io.EXTRA_CAMERA", false);
    isObserver = intent.getBooleanExtra("tqvoip.io.EXTRA_OBSERVER", false);
    isRoomCreator=intent.getBooleanExtra("tqvoip.io.EXTRA_ROOM_CREATOR",false);
    // VoipManager holds the creator flag for the life of the screen, and onDestroy resets it to
    // false.
    VoipManager.getInstance().setRoomCreator(isRoomCreator);
    sendServerUrl=intent.getStringExtra("tqvoip.io.EXTRA_SEND_URL");
    sCallAction=intent.getStringExtra("callAction");

    callType = intent.getStringExtra("callType");
    if (StringUtils.isEmpty(callType)) {
      callType = "multi"; //多人
    }
    targetId = intent.getStringExtra("tqvoip.io.targetid");

    // With no room ID the screen closes before audio, views, callbacks or permissions are set up.
    // onDestroy still runs afterwards, with renderViewManager and audioManager both null.
    if (roomId == null || roomId.length() == 0) {
      Log.e(TAG, "Incorrect room ID in intent!");
      setResult(RESULT_CANCELED);
      finish();
      return;
    }

    // Create audio manager.
    initAudioManager();

    // The views and renderViewManager must exist before setCallbacks and preStartCall, since the
    // engine callbacks and startCall both use them.
    initViews(intent);

    //setCallbacks
    setCallbacks();

    // check
    preStartCall();
  }

  /**
   * A subclass may override this to supply another layout, but that layout must still contain
   * every view ID that initViews looks up.
   */
  protected int getLayoutResource() {
    return R.layout.activity_call;
  }

  private void initAudioManager() {
    // Create and audio manager that will take care of audio routing,
    // audio modes, audio device enumeration etc.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    // The runnable is called on every change in the number or type of audio devices, and init must
    // run after create before the manager is used.
    audioManager = AppRTCAudioManager.create(this, new Runnable() {
      @Override
      public void run() {
        // This method will be called each time the audio state (number and
        // type of devices) has been changed.
        onAudioManagerChangedState();
      }
    });
    Log.d(TAG, "Initializing the audio manager...");
    audioManager.init();
  }

  public void initViews(Intent intent) {

    textViewRoomNumber = (TextView) findViewById(R.id.call_room_number);
    waitingUserJoinTxt = (TextView) findViewById(R.id.waiting_user_join_txt);
    textViewTime = (TextView) findViewById(R.id.call_time);
    textViewNetSpeed = (TextView) findViewById(R.id.call_net_speed);

    buttonHangUp = (Button) findViewById(R.id.call_btn_hangup);
    btmMore = (CheckBox) findViewById(R.id.call_btn_more);
    moreContainer = (LinearLayout) findViewById(R.id.call_more_container);

    btnSwitchCamera = (CheckBox) findViewById(R.id.menu_switch);
    btnSwitchCamera.setEnabled(!isObserver);
    btnCloseCamera = (CheckBox) findViewById(R.id.menu_close);
    // The close-camera box mirrors the starting audio-only choice, so checked means the camera is
    // off.
    btnCloseCamera.setChecked(isVideoMute);
    btnCloseCamera.setEnabled(!isObserver);
    btnMuteMic = (CheckBox) findViewById(R.id.menu_mute_mic);
    btnMuteMic.setEnabled(!isObserver);
    btnMuteSpeaker = (CheckBox) findViewById(R.id.menu_mute_speaker);

    waitingTips = (LinearLayout) findViewById(R.id.call_waiting_tips);
    btnWhiteBoard = (CheckBox) findViewById(R.id.menu_whiteboard);

    whiteboardView = (WebView) findViewById(R.id.call_whiteboard);
    WebSettings settings = whiteboardView.getSettings();
    // JavaScript plus a wide viewport with overview mode lets the whiteboard page run and fit the
    // view width.
    settings.setJavaScriptEnabled(true);
    settings.setUseWideViewPort(true);
    settings.setLoadWithOverviewMode(true);
    settings.setBlockNetworkImage(false);
    // The mixed-content setting exists only from API 21, so older versions skip it. Always-allow
    // lets a secure page load insecure resources.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
    }

    renderViewManager = new VideoViewManager();
    renderViewManager.setRoomId(roomId);

    // A one-to-one call shows the target ID as its title. A multi-party call shows the room-number
    // label followed by the room ID extra, which is the same value as roomId.
    if (isSingleCall()) {
      waitingUserJoinTxt.setText(R.string.waiting_user_join_single);
      textViewRoomNumber.setText(targetId);
    } else {
      waitingUserJoinTxt.setText(R.string.waiting_user_join);
      textViewRoomNumber.setText(getText(R.string.room_number)+intent.getStringExtra("tqvoip.io.ROOMID"));
    }

    buttonHangUp.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View arg0) {
        // A user hang-up passes false, so no reject response goes to the caller.
        disconnect(false);
      }
    });

    // A checked box shows the extra-controls container, and an unchecked one sets it to GONE so it
    // takes no layout space.
    btmMore.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        CheckBox c = (CheckBox) v;
        if (c.isChecked()) {
          moreContainer.setVisibility(View.VISIBLE);
        } else {
          moreContainer.setVisibility(View.GONE);
        }
      }
    });
    btnSwitchCamera.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        CheckBox c = (CheckBox) v;
        // The checked state is not read here; each tap simply switches the camera.
        onCameraSwitch();
      }
    });

    btnCloseCamera.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        CheckBox c = (CheckBox) v;
        onCameraClose(c.isChecked());
      }
    });

    btnMuteMic.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        CheckBox c = (CheckBox) v;
        onToggleMic(c.isChecked());
      }
    });

    btnMuteSpeaker.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        CheckBox c = (CheckBox) v;
        onToggleSpeaker(c.isChecked());
      }
    });

    btnWhiteBoard.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        CheckBox c = (CheckBox) v;
        toggleWhiteboard(c.isChecked());
      }
    });

    // Starts listening for cellular call state once the views exist. The listener is kept in
    // phoneStateListener so onDestroy can detach it.
    setCallIdel();
  }

  private void setCallIdel() {
    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    // Mutes the microphone while a cellular call rings or is active and unmutes it on idle. Idle
    // always unmutes, even if the user had muted with the mic button. onDestroy stops the listening.
    telephonyManager.listen(phoneStateListener = new PhoneStateListener() {
      @Override
      public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        switch (state) {
          case TelephonyManager.CALL_STATE_IDLE:
            if (VoipEngine.getInstance() != null) {
              //恢复麦克风
              VoipEngine.getInstance().muteMicrophone(false);
            }
            break;
          case TelephonyManager.CALL_STATE_OFFHOOK:
          case TelephonyManager.CALL_STATE_RINGING:
            if (VoipEngine.getInstance() != null) {
              //静音麦克风
              VoipEngine.getInstance().muteMicrophone(true);
            }
            break;
          default:
            break;
        }
      }
    }, PhoneStateListener.LISTEN_CALL_STATE);
  }

  /**
   * true shows the waiting tips, and false removes them from the layout with GONE.
   */
  public void setWaitingTipsVisiable(boolean vis) {
    if (vis) {
      waitingTips.setVisibility(View.VISIBLE);
    } else {
      waitingTips.setVisibility(View.GONE);
    }
  }

  /**
   * Capture stops in onPause and restarts in onResume, so local video is captured only while the
   * screen is in front. The channel itself stays joined.
   */
  @Override
  public void onPause() {
    super.onPause();
    VoipEngine.getInstance().stopCapture();
  }

  @Override
  public void onResume() {
    super.onResume();
    VoipEngine.getInstance().startCapture();
  }

  @Override
  protected void onDestroy() {
    EventBus.getDefault().unregister(this);
    VoipManager.getInstance().setRoomCreator(false);
    // After disconnect these steps have already run, so they repeat only when the screen closed
    // another way, such as the back key, a failed token or a rejected call. The audio manager is
    // closed here only if renderViewManager exists, that is, after initViews ran.
    if (isConnected) {
      if (VoipEngine.getInstance() != null) {
        VoipEngine.getInstance().leaveChannel();
      }
      if (renderViewManager != null) {
        if (audioManager != null) {
          audioManager.close();
          audioManager = null;
        }
      }
      if (speed != null) {
        speed.stopCalculateNetSpeed();
      }
    }
    if (handler != null) {
      handler.removeCallbacks(memoryRunnable);
    }
    // Detaches the cellular listener with LISTEN_NONE. It is still null when the screen finished
    // before initViews.
    if (phoneStateListener != null) {
      ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener,
              PhoneStateListener.LISTEN_NONE);
    }
    super.onDestroy();
  }

  /**
   * 切换摄像头
   */
  public void onCameraSwitch() {
    VoipEngine.getInstance().switchCamera();
  }

  /**
   * 打开关闭摄像头
   */
  public boolean onCameraClose(boolean isChecked) {
    VoipEngine.getInstance().closeLocalVideo(isChecked);

    if (renderViewManager != null)
      renderViewManager.updateTalkType(VoipCheckUtil.getDeviceId(), isChecked ? 0 : 1);

    return isVideoMute;
  }

  /**
   * 开启静音
   */
  public boolean onToggleMic(boolean on) {
    VoipEngine.getInstance().muteMicrophone(on);
    return on;
  }

  public boolean onToggleSpeaker(boolean on) {
    audioManager.onToggleSpeaker(on);
    return on;
  }

  /**
   * 请求白板URL
   */
  private void toggleWhiteboard(boolean visibility) {
    if (visibility) {
      VoipEngine.getInstance().requestWhiteBoardURL();
      whiteboardView.setVisibility(View.VISIBLE);
    } else {
      whiteboardView.setVisibility(View.GONE);
    }
    renderViewManager.toggleLocalView(!visibility);
  }

  //---------------启动call之前的权限检查---------------//
  private void preStartCall() {
    // API 23 is the first with runtime permissions. Earlier versions grant them at install, so the
    // call starts directly.
    if (Build.VERSION.SDK_INT >= 23) {
      checkPermissions();
    } else {
      startCall();
    }
  }

  /**
   * Filled by checkPermissions and refilled by onRequestPermissionsResult, and startCall runs when
   * it ends up empty.
   */
  List<String> unGrantedPermissions;

  /**
   * 检测权限
   */
  @TargetApi(Build.VERSION_CODES.M)
  private void checkPermissions() {
    unGrantedPermissions = new ArrayList<String>();
    // Any error thrown in the loop is swallowed, so the list then holds only the permissions found
    // missing up to that point.
    try {
      for (String perm : MANDATORY_PERMISSIONS) {
        if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
          unGrantedPermissions.add(perm);
        }
      }
    } catch (Throwable e) {

    }

    if (unGrantedPermissions.size() == 0) { // have got all permissions
      startCall();
    } else { // request the missing permissions
      String[] temp = new String[unGrantedPermissions.size()];
      // Uses request code 0. onRequestPermissionsResult does not check the code, so it treats
      // every result as an answer to this request.
      ActivityCompat.requestPermissions(this, unGrantedPermissions.toArray(temp), 0);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                         @NonNull int[] grantResults) {
    // checkPermissions created the list before asking, so it exists here and is refilled from this
    // result.
    unGrantedPermissions.clear();

    // For example, granting RECORD_AUDIO while denying CAMERA leaves only CAMERA in the list. With
    // a rationale it is requested again and startCall waits for the next result; without one the
    // toast shows and the screen finishes.
    for (int i = 0; i < permissions.length; i++) {
      if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
        unGrantedPermissions.add(permissions[i]);
      }
    }

    for (String permission : unGrantedPermissions) {
      // No rationale means the user chose not to be asked again, so the screen closes. Otherwise
      // all the denied permissions are requested once more in one request, since a second request
      // while one is pending is answered at once with empty results.
      if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
        // 不再询问的时候
        Toast.makeText(this, "权限: " + permission + " 已被禁止，请手动开启！", Toast.LENGTH_LONG).show();
        finish();
      } else {
        // 第一次询问
        ActivityCompat.requestPermissions(this, unGrantedPermissions.toArray(new String[0]), 0);
        break;
      }
    }

    if (unGrantedPermissions.size() == 0) { // have got all permissions
      startCall();
    }
  }

  //--------------start call----------------//
  private void startCall() {
    // Any exception in the setup is printed and swallowed, which leaves the screen open without a
    // join attempt.
    try {
      Map<String, Object> p = new HashMap<String, Object>();
      // Audio-only follows the camera-off choice from the intent.
      p.put("IS_AUDIO_ONLY", isVideoMute);
      String resolution = SessionManager.getInstance(this).getString("RESOLUTION");
      String fps = SessionManager.getInstance(this).getString("FPS");
      // Maps the stored RESOLUTION and FPS settings to an engine profile; for example "480x640"
      // with "24" gives 480P_24f. Any other pair, or missing settings, leaves VIDEO_PROFILE out of
      // the map.
      if ("288x352".equals(resolution)) { // 288x352
        if ("15".equals(fps)) {
          p.put("VIDEO_PROFILE",
                  VoipEngine.VoipVideoProfile.VOIP_VIDEO_PROFILE_288P_15f);
        } else if ("24".equals(fps)) {
          p.put("VIDEO_PROFILE",
                  VoipEngine.VoipVideoProfile.VOIP_VIDEO_PROFILE_288P_24f);
        } else if ("30".equals(fps)) {
          p.put("VIDEO_PROFILE",
                  VoipEngine.VoipVideoProfile.VOIP_VIDEO_PROFILE_288P_30f);
        }
      } else if ("480x640".equals(resolution)) { // 480x640
        if ("15".equals(fps)) {
          p.put("VIDEO_PROFILE",
                  VoipEngine.VoipVideoProfile.VOIP_VIDEO_PROFILE_480P_15f);
        } else if ("24".equals(fps)) {
          p.put("VIDEO_PROFILE",
                  VoipEngine.VoipVideoProfile.VOIP_VIDEO_PROFILE_480P_24f);
        } else if ("30".equals(fps)) {
          p.put("VIDEO_PROFILE",
                  VoipEngine.VoipVideoProfile.VOIP_VIDEO_PROFILE_480P_30f);
        }
      } else if ("720x1280".equals(resolution)) { // 720x1280
        if ("15".equals(fps)) {
          p.put("VIDEO_PROFILE",
                  VoipEngine.VoipVideoProfile.VOIP_VIDEO_PROFILE_720P_15f);
        } else if ("24".equals(fps)) {
          p.put("VIDEO_PROFILE",
                  VoipEngine.VoipVideoProfile.VOIP_VIDEO_PROFILE_720P_24f);
        } else if ("30".equals(fps)) {
          p.put("VIDEO_PROFILE",
                  VoipEngine.VoipVideoProfile.VOIP_VIDEO_PROFILE_720P_30f);
        }
      }

      p.put("KEY_IS_BEAUTY_FILETER_USED", false);
      VoipEngine.getInstance().setVideoParameters(p);
      VoipEngine.getInstance().enableSendLostReport(true);

      // The render manager's views are set up before the local view is added to them.
      this.renderViewManager.initViews(this, isObserver);

      if (!isObserver) {
        VoipVideoView localRenderer = VoipEngine.createVideoView(getApplicationContext());
        VoipEngine.getInstance().setLocalVideoView(localRenderer);

        // The local view is stored under this device's ID, with talk type 0 when starting audio
        // only and 1 otherwise.
        this.renderViewManager.setVideoView(VoipCheckUtil.getDeviceId(), localRenderer,
                isVideoMute ? 0 : 1);
      }

      // Called last, so the views and video parameters are ready before any join events arrive.
      logonToServer();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  //--------------joinChannel-----------------//
  private void logonToServer() {
    // The token request is a blocking network call, so it runs off the main thread. joinChannel is
    // then called on the main thread, and only while the screen is not finishing: a hang-up or
    // finish during the request has already left the channel.
    new Thread(new Runnable() {
      @Override
      public void run() {
        // The device ID comes first, with the stored voip_uuid as a fallback when it is empty.
        String uid = VoipCheckUtil.getDeviceId();
        if (TextUtils.isEmpty(uid)) {
          uid = VoipSessionManager.getInstance().getString("voip_uuid");
        }

        // Sends a form-style body with uid and appid, and the response body is taken as the token.
        String voipToken = VoipHttpClient.getInstance().doPost(serverURL, "uid=" + uid
                + "&appid=" + appKey);

        if (TextUtils.isEmpty(voipToken) || TextUtils.isEmpty(uid)) {
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              Toast.makeText(CallActivity.this, "获取token/deviceID失败，请重新尝试！", Toast.LENGTH_SHORT)
                      .show();
              finish();
            }
          });
          return;
        }

        // uid is reassigned above, so it is not effectively final; this final copy lets the inner
        // runnable capture it.
        final String joinUid = uid;
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (!isFinishing()) {
              VoipEngine.getInstance().joinChannel(joinUid, voipToken, roomId);
            }
          }
        });

      }
    }).start();
  }

  //------------------- event handlers -------------//
  @SuppressLint("HandlerLeak")
  private void startCalculateNetSpeed() {
    // The meter is built only once. initUIForWaitingStatus sets it to null, so the next first user
    // to join starts a new one.
    if (speed != null) {
      return;
    }
    // The no-argument Handler binds to the looper of the thread that calls this method, and
    // handleMessage updates the views on that thread.
    Handler mHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case 1:
            TrafficInfo.NetSpeed ns = (TrafficInfo.NetSpeed) msg.obj;
            // Speeds are multiplied by 8 to turn bytes into bits for the Kbps labels; for example,
            // rcvSpeed 12.5 shows as 100Kbps.
            textViewNetSpeed.setText(getResources().getString(R.string.network_traffic_receive)
                    + Math.round(ns.rcvSpeed * 8) + "Kbps  "
                    + getResources().getString(R.string.network_traffic_send)
                    + Math.round(ns.sendSpeed * 8) + "Kbps");
            // Each message with what equal to 1 also moves the timer on by one, so the timer
            // counts meter updates.
            updateTimer();
            break;
        }
        super.handleMessage(msg);
      }
    };

    speed = new TrafficInfo(this, mHandler);
    speed.startCalculateNetSpeed();
  }

  private void updateTimer() {
    ++time;
    textViewTime.setText(getFormatTime(time));
  }

  private String getFormatTime(int second) {
    // For example, 5 gives "00:05", 42 gives "00:42" and 125 gives 2 minutes 5 seconds, "02:05".
    // Minutes never roll into hours, so 3725 gives "62:05".
    if (second < 10) {
      return "00:0" + second;
    } else if (second < 60) {
      return "00:" + second;
    } else {
      int oddSecond = second % 60;
      if (oddSecond < 10) {
        int minute = second / 60;
        if (minute < 10) {
          return "0" + minute + ":0" + oddSecond;
        } else {
          return minute + ":0" + oddSecond;
        }
      } else {
        int minute = second / 60;
        if (minute < 10) {
          return "0" + minute + ":" + oddSecond;
        } else {
          return minute + ":" + oddSecond;
        }
      }
    }
  }

  private void setCallbacks() {
    // Sets one handler on the engine singleton. It is in place before joinChannel runs, so the
    // join result and user events reach it.
    VoipEngine.getInstance().setVoipEngineEventHandler(new VoipEngineEventHandler() {
      @Override
      public void onConnectionStateChanged(VoipEngine.ConnectionState connectionState) {
        Log.e(TAG2, "connectionState="+connectionState );
        // Any drop to DISCONNECTED goes through disconnect(), which in a one-to-one call also
        // sends a reject to the other side.
        if(VoipEngine.ConnectionState.DISCONNECTED==connectionState)
        {
          disconnect();//网络断开连接全部退出。
        }
      }

      @Override
      public void onJoinComplete(boolean bSuccess) {
        Log.e(TAG2, "onJoinComplete="+bSuccess);
        // Only the callee of a one-to-one call answers the caller: STATUS_OK once it has joined the
        // room, STATUS_REJECT when the join failed.
        if(CallActivity.this.isSingleCall() && CallActivity.this.isInComingCall())
        {
          MessageUtil.sendCallResp(CallActivity.this.clientNamespace, CallActivity.this.roomId, CallActivity.this.targetId, sendServerUrl, bSuccess ? RespConstant.STATUS_OK : RespConstant.STATUS_REJECT);
        }
      }

      @Override
      public void onLeaveComplete(boolean bSuccess) {
        Log.e(TAG2, "onLeaveComplete="+bSuccess);
      }

      @Override
      public void onUserJoined(String deviceId, VoipEngine.UserType userType, long talkType) {
        Log.e(TAG2, "onUserJoined="+deviceId);
        // Observers get no view and do not start the meter.
        if (userType == VoipEngine.UserType.Voip_User_Observer) {
          return;
        }

        // The first non-observer user starts the meter and with it the call timer.
        if (!renderViewManager.hasConnectedUser()) {
          startCalculateNetSpeed();
        }

        VoipVideoView view = VoipEngine.createVideoView(getApplicationContext());
        VoipEngine.getInstance().setRemoteVideoView(view, deviceId);

        renderViewManager.setVideoView(deviceId, view, talkType);

      }

      @Override
      public void onUserLeft(String deviceId) {
        // Once the last user has gone, a one-to-one call hangs up without sending a response, and
        // a multi-party call resets to its waiting state.
        renderViewManager.removeVideoView(deviceId);
        if (!renderViewManager.hasConnectedUser()) {
          if (isSingleCall()) {
            disconnect(false);
          } else {
            initUIForWaitingStatus();
          }
        }
      }

      @Override
      public int onTextureFrameCaptured(int width, int height, int oesTextureId) {
        return 0;
      }

      @Override
      public void onWhiteBoardURL(String url) {
        // A null URL is ignored. "&type=android" is added as one more query parameter.
        if (url == null) {
          return;
        }
        url += "&type=android";
        FinLog.i(TAG, url);
        // Renders in software while loading and switches to hardware once the page has finished.
        whiteboardView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        whiteboardView.loadUrl(url);
        whiteboardView.setWebViewClient(new WebViewClient() {
          @Override
          public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            view.loadUrl(url);
            return true;
          }

          @Override
          public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
          }
        });
      }

      @Override
      public void updateUserTalkType(String deviceId, long talkType) {
        if (renderViewManager != null)
          renderViewManager.updateTalkType(deviceId, talkType);
      }

      @Override
      public void onNetworkSentLost(int i) {
        Log.e(TAG2, "lossRate="+i);
      }
    });
  }

  private void initUIForWaitingStatus() {
    // Stops the meter and sets it to null so the next joined user restarts it, then resets the
    // timer and both labels to their idle text.
    if (speed != null) {
      speed.stopCalculateNetSpeed();
      speed = null;
    }
    time = 0;
    textViewTime.setText(getResources().getText(R.string.connection_duration));
    textViewNetSpeed.setText(getResources().getText(R.string.network_traffic));
  }

  /**
   * The engine's disconnect path uses this form, so in a one-to-one call the other side gets a
   * reject.
   */
  private void disconnect() {
    disconnect(true);
  }

  /**
   * The response is sent first. isConnected is then cleared so onDestroy does not repeat the
   * teardown, and the channel is left and audio and the meter are released before the screen
   * finishes.
   */
  private void disconnect(boolean sendResp2Caller) {
    if (isSingleCall() && sendResp2Caller) { // send a response(reject) to the caller
      MessageUtil.sendCallResp(clientNamespace, roomId, targetId, sendServerUrl, RespConstant.STATUS_REJECT);
    }

    isConnected = false;
    VoipEngine.getInstance().leaveChannel();

    if (audioManager != null) {
      audioManager.close();
      audioManager = null;
    }

    if (speed != null) {
      speed.stopCalculateNetSpeed();
    }

    finish();
  }

  private void getSystemMemory() {
    ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
    am.getMemoryInfo(mi);
    Runtime rt = Runtime.getRuntime();
    // Bytes are divided by 1024 twice to give megabytes; for example, 268435456 shows as 256. The
    // threshold uses a shift by 10 and then a divide by 1024 for the same conversion.
    FinLog.e("max Memory:" + Long.toString(rt.maxMemory() / 1024 / 1024));
    FinLog.e("free Memory:" + rt.freeMemory() / 1024 / 1024 + "m");
    FinLog.e("total Memory:" + rt.totalMemory() / 1024 / 1024 + "m");
    FinLog.e("系统是否处于低Memory运行：" + mi.lowMemory);
    FinLog.e("当系统剩余Memory低于" + ((mi.threshold >> 10) / 1024) + "m时就看成低内存运行");
  }

  private boolean isSingleCall() {
    return "single".equals(callType);
  }

  private boolean isInComingCall() {
    // A null or missing callAction gives false, so only a matching incoming-call action marks this
    // device as the callee.
    return RongCallAction.ACTION_INCOMING_CALL.getName().equals(sCallAction);
  }

  private void finishSelf() {
    finish();
  }

  TrafficInfo speed;
  private CheckBox btnWhiteBoard;

  /**
   * Delivered on the main thread. STATUS_OK and unknown statuses are ignored. A reject only
   * finishes the screen, so isConnected stays true and onDestroy leaves the channel. A kick goes
   * through disconnect(), which in a one-to-one call sends a reject back.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(final CallRespData info) {
    if (info == null) return;
    final int status = info.getStatus();
    if (RespConstant.STATUS_OK != status) {       //对方拒绝
      if (RespConstant.STATUS_REJECT == status) {
        finishSelf();
      } else if (RespConstantExtend.STATUS_KICK == status) {
        disconnect();
      }
    }
  }

  private void onAudioManagerChangedState() {
  }

  public void onCaptureFormatChange(int width, int height, int framerate) {

  }
}
