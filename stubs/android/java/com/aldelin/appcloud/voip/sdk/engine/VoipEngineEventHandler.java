package com.aldelin.appcloud.voip.sdk.engine;

/**
 * Stand-in for the VoIP media engine SDK's callback interface (not served): the events VoipEngine
 * reports, on the main thread. talkType 0 means the user's camera is off, 1 that it is on.
 */
public interface VoipEngineEventHandler {
    void onConnectionStateChanged(VoipEngine.ConnectionState connectionState);

    void onJoinComplete(boolean bSuccess);

    void onLeaveComplete(boolean bSuccess);

    void onUserJoined(String deviceId, VoipEngine.UserType userType, long talkType);

    void onUserLeft(String deviceId);

    int onTextureFrameCaptured(int width, int height, int oesTextureId);

    void onWhiteBoardURL(String url);

    void updateUserTalkType(String deviceId, long talkType);

    void onNetworkSentLost(int lossRate);
}
