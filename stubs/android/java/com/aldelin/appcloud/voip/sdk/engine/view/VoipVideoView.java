package com.aldelin.appcloud.voip.sdk.engine.view;

import android.content.Context;
import android.graphics.Color;
import android.view.SurfaceView;

/**
 * Stand-in for the VoIP media engine SDK's video view (not served; a renderer): a plain dark
 * surface, no video.
 */
public class VoipVideoView extends SurfaceView {

    public VoipVideoView(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
    }
}
