/*
 * A FrameLayout that takes the containerLayout held by a VideoViewManager.RenderHolder and adds it
 * at the width and height the caller passes.
 */
package com.aldelin.voip;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 全屏视频的容器：放入一个视频位（RenderHolder）的布局，大小由调用方给定。
 */
public class ContainerLayout extends FrameLayout {

    public ContainerLayout(Context context) {
        super(context);
    }

    public ContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addView(VideoViewManager.RenderHolder holder, int width, int height) {
        addView(holder.containerLayout, new LayoutParams(width, height));
    }
}
