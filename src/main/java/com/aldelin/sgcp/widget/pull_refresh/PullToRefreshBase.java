/*
 * Stacks a text header of zero height above a scrollable child made by the subclass, and lets the
 * user pull the header open when the child is at its top. onInterceptTouchEvent decides whether a
 * downward move becomes a pull. onTouchEvent then sizes the header and, on release, calls refresh,
 * which shows the refreshing text and notifies the listener. mRefreshing blocks new pulls until
 * onRefreshComplete is called, which also collapses the header.
 */
package com.aldelin.sgcp.widget.pull_refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.DensityUtil;

/**
 * 下拉刷新：内容视图在顶部时向下拖动出现头部，拖过头部高度后松开即刷新
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener {
        /**
         * @param headerOrFoot true为用户下拉头部触发，false为scrollHeaderAndRefresh触发
         */
        void onRefresh(boolean headerOrFoot);
    }

    private final TextView mHeader;
    /**
     * The header height at which a release triggers refresh: 48dp converted to pixels.
     */
    private final int mHeaderHeight;
    /**
     * The minimum downward move, in pixels, before a gesture counts as a pull.
     */
    private final int mTouchSlop;
    protected final T mRefreshableView;
    private OnRefreshListener mOnRefreshListener;
    private boolean mRefreshing;
    private boolean mDragging;
    private float mDownY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mHeaderHeight = DensityUtil.dip2px(context, 48);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setText(R.string.pull_to_refresh_pull);
        // Starts with height 0, so the header stays hidden until it is pulled or a refresh runs.
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mRefreshableView = createRefreshableView(context);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context);

    /** 内容视图已在顶部，可以下拉 */
    protected abstract boolean isReadyForPull();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    /** 回到顶部，显示正在刷新并通知监听者 */
    public void scrollHeaderAndRefresh() {
        refresh(false);
    }

    /**
     * Must be called after each refresh; until then mRefreshing stays true and no pull is
     * intercepted.
     */
    public void onRefreshComplete() {
        mRefreshing = false;
        mHeader.setText(R.string.pull_to_refresh_pull);
        setHeaderHeight(0);
    }

    private void refresh(boolean fromHeader) {
        mRefreshing = true;
        mHeader.setText(R.string.pull_to_refresh_refreshing);
        setHeaderHeight(mHeaderHeight);
        // Scrolling the child to its top keeps the opened header next to the first item.
        scrollToTop();
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(fromHeader);
        }
    }

    protected abstract void scrollToTop();

    private void setHeaderHeight(int height) {
        LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
        lp.height = height;
        mHeader.setLayoutParams(lp);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mDragging = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && !mRefreshing && isReadyForPull()
                && ev.getY() - mDownY > mTouchSlop) {
            // Intercepts only a move made while not refreshing, with the child at its top, and
            // more than the touch slop below the down point; the rest of the gesture then goes to
            // onTouchEvent.
            mDragging = true;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            return super.onTouchEvent(ev);
        }
        // The header opens by half the finger's travel and never below zero, so with a 96 pixel
        // header the finger must move 192 pixels down.
        int pulled = Math.max(0, (int) (ev.getY() - mDownY) / 2);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                setHeaderHeight(pulled);
                mHeader.setText(pulled >= mHeaderHeight ? R.string.pull_to_refresh_release
                        : R.string.pull_to_refresh_pull);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // A cancel never refreshes, and a release short of the header height just
                // collapses the header.
                if (pulled >= mHeaderHeight && ev.getAction() == MotionEvent.ACTION_UP) {
                    refresh(true);
                } else {
                    setHeaderHeight(0);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
