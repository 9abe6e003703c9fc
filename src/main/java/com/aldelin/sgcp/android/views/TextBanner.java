/*
 * Cycles a list of strings through a TextSwitcher on a timer, driven by a main-looper Handler.
 * Data goes in through addDataItem or setData and the period through setDelayMillis. Then start
 * either shows a single item at once, or schedules a Task that shows the next item and reposts
 * itself every mDelayMillis. destroy removes the pending Task and drops the handler and the list,
 * and it is the call that stops the rotation.
 */
package com.aldelin.sgcp.android.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextSwitcher;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个简陋的跑马灯实现，推荐根据自己的业务需求来重写。
 * 此控件几乎是最简化的：
 * 1. 只能播放文本
 */

@SuppressLint({"Recycle", "DrawAllocation"})
public class TextBanner extends TextSwitcher {

        private List<String> mData;
        // Grows by one on each tick; the modulo in Task.run maps it to a list position.
        private int mIndex = 0;

        private Long mDelayMillis = 3000L;

        private Handler mMainHandler;

        private Runnable mTask;

        public TextBanner(Context context) {
            super(context);
            init();
        }

        public TextBanner(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        private void init() {
            mData = new ArrayList<>(5);
        }

        public TextBanner addDataItem(String s) {
            mData.add(s);
            return this;
        }

        public TextBanner setData(List<String> data) {
            mData.clear();
            mData.addAll(data);
            return this;
        }

        public TextBanner setDelayMillis(long delayMillis) {
            // A negative value falls back to 2000 ms, not the 3000 ms default, while zero is kept
            // as given.
            mDelayMillis = delayMillis < 0 ? 2000L : delayMillis;
            return this;
        }


        @SuppressLint("HandlerLeak")
        private void begin() {
            if (mMainHandler == null) {
                mMainHandler = new Handler(Looper.getMainLooper());

            }
            if (mTask == null) {
                mTask = new Task();
            }

        }

        public void start() {
            // With zero or one item there is nothing to rotate, so the single text is set directly
            // and no Task is scheduled.
            if (checkDataIsEmptyOrOne()) {
                setText(mData.get(0));
            } else {
                begin();
                // The first text appears only after one full delay, not at once.
                mMainHandler.postDelayed(mTask, mDelayMillis);
            }
        }

        private boolean checkDataIsEmptyOrOne() {
            if (mData.size() == 0) {
                // An empty list gets this placeholder entry, so its size becomes 1 and the caller
                // then shows the placeholder.
                mData.add("暂时没有更多数据！");
                return true;
            }
            return mData.size() == 1;
        }

        public void destroy() {
            if (mMainHandler != null) {
                if (mTask != null) {
                    mMainHandler.removeCallbacks(mTask);
                    mTask = null;
                }
                mMainHandler = null;
            }
            if (mData != null) {
                if (mData.size() > 0) {
                    mData.clear();
                    mData = null;
                }
            }
        }

        private class Task implements Runnable {
            @Override
            public void run() {
                // With three items, mIndex 0, 1, 2, 3 gives positions 0, 1, 2, 0, so the text
                // wraps back to the start.
                setText(mData.get(mIndex++ % mData.size()));
                mMainHandler.postDelayed(mTask, mDelayMillis);
            }
        }

    }
