/*
 * A single process-wide manager that opens call screens and exchanges call signalling over the
 * push channel. init stores the config and context, builds a main-thread Handler, starts
 * VoipEngine and registers listeners for the "callvideo", "callResp" and "kickResp" push messages.
 * Until init has run, the connect and invite methods other than inviteConnectRoom log an error and
 * return early. Outgoing invites and incoming "callvideo" messages open the one-to-one or
 * multi-party page through an Intent, and outgoing invites also send the call through
 * MessageUtil.sendCallData. Each invite or incoming call schedules a 90-second deadline that posts
 * a DeadlineEvent on EventBus unless cancelWaitDeadLine removes it first.
 */
package com.aldelin.appcloud.voip.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.aldelin.appcloud.msgpush.sdk.MsgPushManager;
import com.aldelin.appcloud.msgpush.sdk.listener.IMsgListener;
import com.aldelin.appcloud.voip.sdk.engine.VoipEngine;
import com.aldelin.calllib.RongCallAction;
import com.aldelin.message.CallConstantExtend;
import com.aldelin.message.MessageUtil;
import com.aldelin.message.utils.DeadlineEvent;
import com.aldelin.message.utils.StringUtils;
import com.aldelin.messagecenter.api.data.CallRespData;
import com.aldelin.messagecenter.api.data.CallVideoData;
import com.aldelin.voip.CallActivity;
import com.aldelin.voip.SingleCallActivity;

import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class VoipManager implements IVoipManager {
    /**
     * Created lazily in getInstance, so every caller shares one manager together with its flags
     * and handler.
     */
    private static VoipManager instance;
    private Context context;
    private Handler handler;
    private VoipConfig voipConfig;
    /**
     * Taken once from the push SDK when the manager is constructed; listener registration, login
     * checks and close all go through it.
     */
    private MsgPushManager msgPushManager = MsgPushManager.getInstance();
    /**
     * Set by init and cleared by close. While it is false, the next init runs in full again and
     * registers the listeners once more.
     */
    private boolean isInited = false;
    /**
     * Read by the three-argument connectManyPeopleRoom and put in the room-creator extra. The list
     * overload sets it to true, and an incoming room invite sets it to false.
     */
    private boolean isRoomCreator = false;
    /**
     * Ring timeouts in milliseconds: 90000 ms is 90 seconds, for outgoing invites and incoming
     * calls alike.
     */
    private long inviteConnectDeadline = 90000;
    private long answerConnectDeadline = 90000;
    /**
     * One runnable instance is reused for every deadline. If it is posted twice it is queued
     * twice, and each queued copy posts its own DeadlineEvent unless removed.
     */
    private Runnable closeWaitRunnable = new Runnable() {
        @Override
        public void run() {
            EventBus.getDefault().post(new DeadlineEvent());
        }
    };

    private VoipManager() {
    }

    /**
     * The outer test skips locking once the instance exists. The inner test stops two threads that
     * both passed the outer test from each creating a manager.
     */
    public static VoipManager getInstance() {
        if (instance == null) {
            synchronized (VoipManager.class) {
                if (instance == null) {
                    instance = new VoipManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(Context context, VoipConfig voipConfig) throws Exception {
        // A second init is ignored, even with a different context or config, until close clears
        // the flag.
        if (isInited) return;
        if (!voipConfig.isReady()) {
            throw new Exception("初始化参数不全：必须设置appKey,cmpServer,snifferServer");
        }
        isInited = true;
        this.context = context;
        this.voipConfig = voipConfig;
        // The handler uses the main looper, so deadline runnables run on the UI thread whichever
        // thread posts them.
        this.handler = new Handler(context.getMainLooper());
        VoipEngine.init(context, voipConfig.cmpServer, voipConfig.snifferServer);
        // Listeners are registered only after context, voipConfig and handler are stored, because
        // their callbacks use all three.
        onCallVideoListener();
        onCallResp();
        onKickResp();

    }

    @Override
    public boolean isConnect() {
        if (msgPushManager != null)
            return msgPushManager.isConnect();

        return false;
    }

    @Override
    public boolean isLogined() {
        // Logged in means the push manager holds a non-empty user name; connection state plays no
        // part.
        if (msgPushManager != null)
            return !StringUtils.isEmpty(msgPushManager.getUserName());

        return false;
    }

    /**
     * 收callvideo消息
     */
    private void onCallVideoListener() {
        msgPushManager.regListener("callvideo", new IMsgListener() {
            @Override
            public void call(Object... args) {
                try {
                    // The payload is parsed as CallVideoData, and its status picks what happens.
                    // Video and audio open the one-to-one page as the called side, and a room
                    // status joins the multi-party room as a non-creator.
                    CallVideoData callVideoData = new Gson().fromJson(MessageUtil.getMessage(args), CallVideoData.class);
                    if (callVideoData.getStatus() == CallConstantExtend.STATUS_VIDEO) {
                        Intent intent = getSinglePageIntent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra(VoipConstant.EXTRA_ROOMID, callVideoData.getConvId());
                        // Incoming calls carry the caller's id as the target and add no
                        // call-action extra, unlike the invite methods, which add the outgoing
                        // action name.
                        intent.putExtra(VoipConstant.EXTRA_TARGETID, callVideoData.getSourceId());
                        intent.putExtra(VoipConstant.EXTRA_SERVER_URL, voipConfig.tokenServerURL);
                        intent.putExtra(VoipConstant.EXTRA_SEND_URL, voipConfig.sendUrl);
                        intent.putExtra(VoipConstant.EXTRA_AppKey, voipConfig.appKey);
                        intent.putExtra(VoipConstant.EXTRA_ClientNamespace, voipConfig.clientNameSpace);
                        intent.putExtra(VoipConstant.EXTRA_conversationType, CallConstantExtend.STATUS_VIDEO);
                        // Video puts false in the camera extra and audio puts true, the same
                        // pairing inviteConnectVideo and inviteConnectAudio use.
                        intent.putExtra(VoipConstant.EXTRA_CAMERA, false);
                        intent.putExtra(VoipConstant.EXTRA_OBSERVER, false);
                        context.startActivity(intent);
                    } else if (callVideoData.getStatus() == CallConstantExtend.STATUS_AUDIO) {
                        Intent intent = getSinglePageIntent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra(VoipConstant.EXTRA_ROOMID, callVideoData.getConvId());
                        intent.putExtra(VoipConstant.EXTRA_TARGETID, callVideoData.getSourceId());
                        intent.putExtra(VoipConstant.EXTRA_SERVER_URL, voipConfig.tokenServerURL);
                        intent.putExtra(VoipConstant.EXTRA_SEND_URL, voipConfig.sendUrl);
                        intent.putExtra(VoipConstant.EXTRA_AppKey, voipConfig.appKey);
                        intent.putExtra(VoipConstant.EXTRA_ClientNamespace, voipConfig.clientNameSpace);
                        intent.putExtra(VoipConstant.EXTRA_conversationType, CallConstantExtend.STATUS_AUDIO);
                        intent.putExtra(VoipConstant.EXTRA_CAMERA, true);
                        intent.putExtra(VoipConstant.EXTRA_OBSERVER, false);
                        context.startActivity(intent);
                    } else if (callVideoData.getStatus() == CallConstantExtend.STATUS_ROOM) {
                        // The creator flag is cleared first because connectManyPeopleRoom reads it
                        // for the room-creator extra.
                        setRoomCreator(false);
                        connectManyPeopleRoom(callVideoData.getConvId(), false, false);
                    }
                    // This step is reached for every parsed message, including room invites and
                    // unknown statuses, so a deadline is always queued there. If parsing or
                    // starting the page throws, the catch skips this step and nothing is logged.
                    handler.postDelayed(closeWaitRunnable, answerConnectDeadline);//九十秒响铃

                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * callResp通知
     */
    private void onCallResp() {
        msgPushManager.regListener("callResp", new IMsgListener() {
            @Override
            public void call(Object... args) {
                try {
                    // Both response listeners post the same CallRespData type, so EventBus
                    // subscribers receive call and kick responses alike and cannot tell them apart
                    // by type. A message that fails to parse is dropped.
                    CallRespData callRespData = new Gson().fromJson(MessageUtil.getMessage(args), CallRespData.class);
                    EventBus.getDefault().post(callRespData);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * kickResp通知
     */
    private void onKickResp() {
        msgPushManager.regListener("kickResp", new IMsgListener() {
            @Override
            public void call(Object... args) {
                try {
                    CallRespData callRespData = new Gson().fromJson(MessageUtil.getMessage(args), CallRespData.class);
                    EventBus.getDefault().post(callRespData);
                } catch (Exception e) {
                }
            }
        });
    }


    @Override
    public void connectManyPeopleRoom(String roomid, boolean autoCamera, boolean autoMic) {
        // Joins an existing room without sending any invites; the room-creator extra carries
        // whatever value the flag last held.
        if (!isInited) {
            Log.e("VoipManager", "未初始化");
            return;
        }
        Intent intent = getManyPeopleIntent();
        intent.putExtra(VoipConstant.EXTRA_ROOMID, roomid);
        intent.putExtra(VoipConstant.EXTRA_SERVER_URL, voipConfig.tokenServerURL);
        intent.putExtra(VoipConstant.EXTRA_CAMERA, autoCamera);
        // autoMic is carried under the observer extra key, and no target id is added for rooms.
        intent.putExtra(VoipConstant.EXTRA_OBSERVER, autoMic);
        intent.putExtra(VoipConstant.EXTRA_ROOM_CREATOR, isRoomCreator());
        intent.putExtra(VoipConstant.EXTRA_SEND_URL, voipConfig.sendUrl);
        intent.putExtra(VoipConstant.EXTRA_AppKey, voipConfig.appKey);
        intent.putExtra(VoipConstant.EXTRA_ClientNamespace, voipConfig.clientNameSpace);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void connectManyPeopleRoom(String roomid, List<String> targetUserIds, boolean autoCamera, boolean autoMic) {
        if (!isInited) {
            Log.e("VoipManager", "未初始化");
            return;
        }
        // Marks this side as creator before the extra is read below. The flag stays true for later
        // three-argument joins until an incoming room invite resets it.
        setRoomCreator(true);
        Intent intent = getManyPeopleIntent();
        intent.putExtra(VoipConstant.EXTRA_ROOMID, roomid);
        intent.putExtra(VoipConstant.EXTRA_SERVER_URL, voipConfig.tokenServerURL);
        intent.putExtra(VoipConstant.EXTRA_CAMERA, autoCamera);
        intent.putExtra(VoipConstant.EXTRA_OBSERVER, autoMic);
        intent.putExtra(VoipConstant.EXTRA_ROOM_CREATOR, isRoomCreator());
        intent.putExtra(VoipConstant.EXTRA_SEND_URL, voipConfig.sendUrl);
        intent.putExtra(VoipConstant.EXTRA_AppKey, voipConfig.appKey);
        intent.putExtra(VoipConstant.EXTRA_ClientNamespace, voipConfig.clientNameSpace);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        // Invites go out only after the page has been started, one STATUS_ROOM message per target
        // in list order. An empty list sends none, and a null list throws after the page is
        // already open.
        for (String targetId : targetUserIds) {
            MessageUtil.sendCallData(voipConfig.clientNameSpace, voipConfig.appKey,
                    roomid, targetId, CallConstantExtend.STATUS_ROOM, voipConfig.callServerUrl);
        }
    }

    @Override
    public void inviteConnectRoom(String roomId, List<String> targetUserIds, boolean autoCamera, boolean autoMic) {
        // Sends STATUS_ROOM invites only: it opens no page and leaves the creator flag unchanged.
        // It reads voipConfig without the isInited check, so init must have run first.
        for (String targetId : targetUserIds) {
            MessageUtil.sendCallData(voipConfig.clientNameSpace, voipConfig.appKey,
                    roomId, targetId, CallConstantExtend.STATUS_ROOM, voipConfig.callServerUrl);
        }
    }

    @Override
    public void inviteConnectAudio(String targetUserId, boolean manyPeopleAudio) {
        if (!isInited) {
            Log.e("VoipManager", "未初始化");
            return;
        }
        if (!isLogined()) {
            Log.e("VoipManager", "未登录");
            return;
        }
        Intent intent = getSinglePageIntent();
        // Each call gets a fresh room id. A random UUID such as
        // 123e4567-e89b-12d3-a456-426614174000 loses its four dashes, leaving 32 hex characters.
        String callRoomId = UUID.randomUUID().toString().replaceAll("-", "");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(VoipConstant.EXTRA_ROOMID, callRoomId);
        intent.putExtra(VoipConstant.EXTRA_TARGETID, targetUserId);
        intent.putExtra(VoipConstant.EXTRA_SERVER_URL, voipConfig.tokenServerURL);
        intent.putExtra(VoipConstant.EXTRA_SEND_URL, voipConfig.sendUrl);
        intent.putExtra(VoipConstant.EXTRA_AppKey, voipConfig.appKey);
        intent.putExtra(VoipConstant.EXTRA_ClientNamespace, voipConfig.clientNameSpace);
        intent.putExtra(VoipConstant.EXTRA_CAMERA, true);
        // manyPeopleAudio is carried under the observer extra, and the camera extra is true for
        // audio, as it is for an incoming audio call.
        intent.putExtra(VoipConstant.EXTRA_OBSERVER, manyPeopleAudio);
        intent.putExtra(VoipConstant.EXTRA_callAction, RongCallAction.ACTION_OUTGOING_CALL.getName());

        context.startActivity(intent);

        // The page is started before the call message is sent, and both use the same callRoomId.
        MessageUtil.sendCallData(voipConfig.clientNameSpace, voipConfig.appKey,
                callRoomId, targetUserId, CallConstantExtend.STATUS_AUDIO, voipConfig.callServerUrl);

        // Every invite queues another pending deadline, and an earlier one that was not cancelled
        // still fires.
        handler.postDelayed(closeWaitRunnable, inviteConnectDeadline);//九十秒后关闭等待
    }

    @Override
    public void inviteConnectVideo(String targetUserId, boolean manyPeopleVideo) {
        if (!isInited) {
            Log.e("VoipManager", "未初始化");
            return;
        }
        if (!isLogined()) {
            Log.e("VoipManager", "未登录");
            return;
        }
        Intent intent = getSinglePageIntent();
        String callRoomId = UUID.randomUUID().toString().replaceAll("-", "");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(VoipConstant.EXTRA_ROOMID, callRoomId);
        intent.putExtra(VoipConstant.EXTRA_TARGETID, targetUserId);
        intent.putExtra(VoipConstant.EXTRA_SERVER_URL, voipConfig.tokenServerURL);
        intent.putExtra(VoipConstant.EXTRA_SEND_URL, voipConfig.sendUrl);
        intent.putExtra(VoipConstant.EXTRA_AppKey, voipConfig.appKey);
        intent.putExtra(VoipConstant.EXTRA_ClientNamespace, voipConfig.clientNameSpace);
        // This follows the same flow as inviteConnectAudio, except that the camera extra is false
        // and the message status is STATUS_VIDEO.
        intent.putExtra(VoipConstant.EXTRA_CAMERA, false);
        intent.putExtra(VoipConstant.EXTRA_OBSERVER, manyPeopleVideo);
        intent.putExtra(VoipConstant.EXTRA_callAction, RongCallAction.ACTION_OUTGOING_CALL.getName());

        context.startActivity(intent);

        MessageUtil.sendCallData(voipConfig.clientNameSpace, voipConfig.appKey,
                callRoomId, targetUserId, CallConstantExtend.STATUS_VIDEO, voipConfig.callServerUrl);

        handler.postDelayed(closeWaitRunnable, inviteConnectDeadline);//九十秒后关闭等待
    }


    /**
     * Pending deadline runnables stay on the handler here; cancelWaitDeadLine is what drops them.
     */
    @Override
    public void close() {
        // The listeners go with the push socket, which the caller drops (MsgPushUtils.onDestory)
        // even when no user logged in here, so the next init must register them again.
        isInited = false;
        // Without a logged-in user name the push connection is left to the caller.
        if (!isLogined()) {
            Log.e("VoipManager", "未登录");
            return;
        }
        this.msgPushManager.logout();
        this.msgPushManager.onDestroy();
    }

    @Override
    public String getUserName() {
        return this.msgPushManager.getUserName();
    }

    public VoipConfig getVoipConfig() {
        return voipConfig;
    }

    public boolean isRoomCreator() {
        return isRoomCreator;
    }

    public void setRoomCreator(boolean roomCreator) {
        isRoomCreator = roomCreator;
    }


    /**
     * Uses the configured singlePage class when set and SingleCallActivity otherwise. It reads
     * voipConfig and context, so it needs init to have run.
     */
    private Intent getSinglePageIntent() {
        Intent callIntent = new Intent();
        if (this.voipConfig.singlePage == null) {
            callIntent.setClass(context, SingleCallActivity.class);
        } else {
            callIntent.setClass(context, voipConfig.singlePage);
        }
        return callIntent;
    }

    /**
     * Applies the same fallback for multi-party rooms, with CallActivity as the default.
     */
    private Intent getManyPeopleIntent() {
        Intent callIntent = new Intent();
        if (this.voipConfig.manypeoplePage == null) {
            callIntent.setClass(context, CallActivity.class);
        } else {
            callIntent.setClass(context, voipConfig.manypeoplePage);
        }
        return callIntent;

    }

    /**
     * Passing null removes every pending callback and message on the handler, so all queued
     * deadlines are dropped together. Before init there is no handler, and nothing happens.
     */
    public void cancelWaitDeadLine() {
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
        }
    }
}
