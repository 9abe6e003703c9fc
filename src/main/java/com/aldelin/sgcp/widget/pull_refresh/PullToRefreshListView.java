/*
 * Supplies a ListView as the refreshable child of the pull-to-refresh layout and loads pages
 * through the list's adapter. isReadyForPull tells the base class whether the list is at its top,
 * and scrollToTop serves refresh. The inner list's scroll callback asks a LoadingBaseAdapter for
 * its next page whenever the last item is in view.
 */
package com.aldelin.sgcp.widget.pull_refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.adapter.LoadingBaseAdapter;

/**
 * 可下拉刷新的列表；列表为空或滚动到底部时，分页的LoadingBaseAdapter加载下一页
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        ListView listView = new InternalListView(context);
        // The platform list id lets other code find this list as android.R.id.list.
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    protected boolean isReadyForPull() {
        // Ready only when the first item is shown and its top is not scrolled above the list's top
        // padding; an empty list counts as ready.
        return mRefreshableView.getFirstVisiblePosition() == 0
                && (mRefreshableView.getChildCount() == 0
                || mRefreshableView.getChildAt(0).getTop() >= mRefreshableView.getListPaddingTop());
    }

    @Override
    protected void scrollToTop() {
        mRefreshableView.setSelection(0);
    }

    public static class InternalListView extends ListView implements AbsListView.OnScrollListener {
        private View mFooterView;

        public InternalListView(Context context) {
            super(context);
            // The list listens to its own scrolling, so paging needs no extra setup by callers.
            setOnScrollListener(this);
        }

        /** 加载下一页时显示在列表底部的视图 */
        public View getFooterView() {
            // Inflated once on first use and reused afterwards.
            if (mFooterView == null) {
                mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.expandablelistview_footer, null);
            }
            return mFooterView;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            ListAdapter adapter = getAdapter();
            // Adding header or footer views wraps the adapter in a HeaderViewListAdapter, so it is
            // unwrapped before the type check.
            if (adapter instanceof HeaderViewListAdapter) {
                adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            }
            // an empty list shows its end at once: its first page is loaded too
            if (firstVisibleItem + visibleItemCount >= totalItemCount && adapter instanceof LoadingBaseAdapter) {
                ((LoadingBaseAdapter<?>) adapter).loadNextPage();
            }
        }
    }
}
