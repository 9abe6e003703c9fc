/*
 * Shows the ringing screen for a one-to-one call, either placing it or receiving it, depending on
 * the call action in the starting intent. Answering, or the peer's OK on an outgoing call, leads
 * to startCall, which forwards the same intent to CallActivity. Hanging up or the wait timing out
 * leads to hangUp, which sends a reject to the peer. EventBus delivers the peer's response and the
 * timeout on the main thread, so the activity registers in onCreate and unregisters in onDestroy.
 */
package com.aldelin.voip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.aldelin.appcloud.sdk.voip.R;
import com.aldelin.appcloud.voip.sdk.VoipConstant;
import com.aldelin.appcloud.voip.sdk.VoipManager;
import com.aldelin.calllib.RongCallAction;
import com.aldelin.message.MessageUtil;
import com.aldelin.message.utils.DeadlineEvent;
import com.aldelin.messagecenter.api.RespConstant;
import com.aldelin.messagecenter.api.data.CallRespData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 单人通话的呼叫/来电页面。呼出时等待对方应答：对方接听（callResp OK）后进入通话页面 CallActivity，
 * 拒绝则关闭；来电时由用户接听（进入 CallActivity，加入房间后向对方发 OK）或挂断（向对方发拒绝）。
 * 九十秒无人接听（DeadlineEvent）时挂断。进入 CallActivity 时带上单人通话和呼叫方向的参数。
 */
public class SingleCallActivity extends Activity {

    private boolean isOutgoing;
    private boolean isAudio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the screen on, and lets the call screen show over the lock screen and wake the
        // display.
        getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON
                | LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.rc_voip_activity_single_call);
        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        // Any action other than the outgoing one, including a missing extra, is treated as
        // incoming.
        isOutgoing = RongCallAction.ACTION_OUTGOING_CALL.getName()
                .equals(intent.getStringExtra(VoipConstant.EXTRA_callAction));
        // 语音通话时 EXTRA_CAMERA 为 true（关闭摄像头）
        isAudio = intent.getBooleanExtra(VoipConstant.EXTRA_CAMERA, false);

        ((TextView) findViewById(R.id.rc_voip_user_name)).setText(intent.getStringExtra(VoipConstant.EXTRA_TARGETID));
        TextView remindInfo = (TextView) findViewById(R.id.rc_voip_call_remind_info);
        View answer = findViewById(R.id.rc_voip_call_answer_btn);
        if (isOutgoing) {
            remindInfo.setText(isAudio ? R.string.rc_voip_audio_call_inviting : R.string.rc_voip_video_call_inviting);
            // The person placing the call has nothing to answer, so only the hang-up button is
            // left.
            answer.setVisibility(View.GONE);
        } else {
            remindInfo.setText(R.string.rc_voip_call_waiting);
            answer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startCall();
                }
            });
        }
        findViewById(R.id.rc_voip_call_hang_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hangUp();
            }
        });
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 接通：取消九十秒等待，进入通话页面。
     */
    private void startCall() {
        VoipManager.getInstance().cancelWaitDeadLine();
        // Copies the starting intent so CallActivity gets the same extras, such as target and
        // room, and then overrides the type and action.
        Intent callIntent = new Intent(getIntent());
        callIntent.setClass(this, CallActivity.class);
        callIntent.putExtra(VoipConstant.EXTRA_callType, VoipConstant.callType_SINGLE);
        callIntent.putExtra(VoipConstant.EXTRA_callAction, isOutgoing
                ? RongCallAction.ACTION_OUTGOING_CALL.getName() : RongCallAction.ACTION_INCOMING_CALL.getName());
        startActivity(callIntent);
        // finish removes the ringing screen, so going back does not return to it.
        finish();
    }

    /**
     * 挂断或拒接：通知对方，取消九十秒等待。
     */
    private void hangUp() {
        Intent intent = getIntent();
        // Sends the reject status with the namespace, room, target and send URL read from the
        // starting intent; the same reject goes out whether the call was unanswered, refused or
        // cancelled.
        MessageUtil.sendCallResp(intent.getStringExtra(VoipConstant.EXTRA_ClientNamespace),
                intent.getStringExtra(VoipConstant.EXTRA_ROOMID), intent.getStringExtra(VoipConstant.EXTRA_TARGETID),
                intent.getStringExtra(VoipConstant.EXTRA_SEND_URL), RespConstant.STATUS_REJECT);
        VoipManager.getInstance().cancelWaitDeadLine();
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CallRespData info) {
        // An OK is acted on only for outgoing calls; an incoming call starts only from the answer
        // button.
        if (info.getStatus() == RespConstant.STATUS_OK && isOutgoing) {
            startCall();
        } else if (info.getStatus() == RespConstant.STATUS_REJECT) {
            // A reject closes the screen in either direction without sending one back.
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeadlineEvent event) {
        // Only the side placing the call sees the no-response toast; both sides then hang up,
        // which sends a reject.
        if (isOutgoing) {
            Toast.makeText(this, isAudio ? R.string.rc_voip_audio_no_response : R.string.rc_voip_video_no_response,
                    Toast.LENGTH_SHORT).show();
        }
        hangUp();
    }
}
