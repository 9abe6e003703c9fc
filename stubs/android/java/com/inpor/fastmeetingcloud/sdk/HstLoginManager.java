package com.inpor.fastmeetingcloud.sdk;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the video-meeting SDK (FastMeeting cloud), which is not served and not rebuilt:
 * no meeting service can be reached from here. It keeps the calls the app makes; joining a
 * meeting tells the user that the meeting service is unavailable.
 */
public class HstLoginManager {
    private static final HstLoginManager INSTANCE = new HstLoginManager();

    public static HstLoginManager getInstance() {
        return INSTANCE;
    }

    /** Nothing to set up: there is no meeting service. */
    public void initSdk(Context context) {
    }

    /** The meeting service is absent, so it needs no permission. */
    public void hstRequestPermissions(Activity activity) {
    }

    public void onHstRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                              int[] grantResults) {
    }

    public void joinMeeting(Activity activity, String serverIp, String port, String userName,
                            String roomId, String password) {
        Toast.makeText(activity, "无法连接视频会议服务（" + serverIp + ":" + port + "），房间" + roomId,
                Toast.LENGTH_LONG).show();
    }

    public void hstRelease() {
    }
}
