/*
 * Contract for a call SDK entry point, set up through init with a Context and a VoipConfig (init
 * may throw). Its methods start one-to-one audio or video calls, open multi-party rooms or invite
 * users to them, report login state, connection state and user name, and close.
 */
package com.aldelin.appcloud.voip.sdk;

import android.content.Context;

import java.util.List;

public interface IVoipManager {


    void inviteConnectRoom(String roomId, List<String> targetUserIds, boolean autoCamera, boolean autoMic);

    void inviteConnectAudio(String targetUserId, boolean manyPeopleAudio);

    void inviteConnectVideo(String targetUserId, boolean manyPeopleVideo);

    void connectManyPeopleRoom(String roomid, List<String> targetUserIds,
                               boolean autoCamera, boolean autoMic);

    void connectManyPeopleRoom(String roomid, boolean autoCamera, boolean autoMic);

    void close();

    String getUserName();

    boolean isConnect();

    boolean isLogined();

    void init(Context context, VoipConfig voipConfig) throws Exception;
}
