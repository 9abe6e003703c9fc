/*
 * Base for list adapters that load pages lazily: subclasses supply getNextPage, and this class
 * runs it on an AsyncTask, appends the returned rows to mDataSource and refreshes the list. A
 * loading footer shows while a page loads; a page with no rows marks the end, and if that happens
 * on the first page a no-data footer is added instead. resetAdapterAndRefresh clears rows and
 * paging state and starts again from page 1; it and loadNextPage start tasks, which AsyncTask
 * requires on the main thread.
 */
package com.aldelin.sgcp.android.adapter;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public abstract class LoadingBaseAdapter<T> extends BaseAdapter {
	protected ListView mListView;
	protected List<T> mDataSource = new ArrayList<T>();
	private int mCurrentPage = 0;
	private boolean isNoMoreData = false;
	private View mFootView;
	private View mBottomView;
	/**
	 * Starts as a task that has not run, so the first loadNextPage sees it as idle.
	 */
	private LoadNextPage mLoadPageTask = new LoadNextPage();

	public LoadingBaseAdapter(ListView listView) {
		this.mListView = listView;
		// With a pull-to-refresh list, the footer that list owns is used as the loading footer.
		if (listView instanceof PullToRefreshListView.InternalListView) {
			mFootView = ((PullToRefreshListView.InternalListView) listView).getFooterView();
		}
	}

	/**
	 * Returns false without loading when the end was reached or a load is running; each call
	 * creates a fresh task because an AsyncTask can run only once.
	 */
	public boolean loadNextPage() {
		if (!isNoMoreData && mLoadPageTask != null
				&& !mLoadPageTask.isExecuting()) {
			mLoadPageTask = new LoadNextPage();
			mLoadPageTask.execute();
			return true;
		}
		return false;
	}

	/**
	 * Clears the task's result flag first, so its result is dropped even if cancel cannot
	 * interrupt a getNextPage already in progress.
	 */
	public boolean cancelTask() {
		mLoadPageTask.cancelTask();
		return mLoadPageTask.cancel(true);
	}

	/********************************
	 * 此方法需要在主线程中调用
	 ******************************/
	public void resetAdapterAndRefresh() {
		mCurrentPage = 0;
		clearDataCache();
		// The running task's footer is removed here, since a cancelled task does not remove it
		// itself.
		if (mLoadPageTask.isExecuting()) {
			mListView.removeFooterView(mFootView);
			cancelTask();
		}
		// Removes the previous run's end-of-data footer before loading again.
		if (isNoMoreData) {
			mListView.removeFooterView(mBottomView);
		}
		isNoMoreData = false;
		loadNextPage();
	}

	public void clearDataCache() {
		mDataSource.clear();
		this.notifyDataSetChanged();
	}

	public View getBottomView() {
		return mBottomView;
	}

	public abstract GridPage<T> getNextPage(int currentPage);

	private class LoadNextPage extends AsyncTask<Void, Integer, GridPage<T>> {
		private boolean executing = false;
		private boolean returnResult = true; // 如果取消了任务 则不更新UI和数据
		private int page;

		public boolean isExecuting() {
			return executing;
		}

		public void cancelTask() {
			if (executing) {
				this.returnResult = false;
				this.executing = false;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Inflates and adds the loading footer only when the list has no footer at all.
			if (mListView.getFooterViewsCount() == 0) {
				mFootView = LayoutInflater.from(mListView.getContext())
						.inflate(R.layout.expandablelistview_footer, null);
				mListView.addFooterView(mFootView, null, false);
			}

			// Scrolls so the newly added footer comes into view.
			mListView
					.setSelection(mListView.getLastVisiblePosition()
							+ mListView.getFooterViewsCount());

			this.executing = true;
			// Counted here on the main thread, so a reset (which restarts the count) always comes
			// before or after it, never in the middle of a task's start. The first request asks
			// for page 1.
			page = ++mCurrentPage;
		}

		@Override
		protected GridPage<T> doInBackground(Void... ret) {
			// Runs off the main thread, so getNextPage may block on network calls.
			GridPage<T> result = getNextPage(page);
			if (!returnResult) {
				return null;
			} else {
				return result;
			}
		}

		@Override
		protected void onPostExecute(GridPage<T> result) {
			executing = false;
			// A cancelled task leaves the footers alone, since the reset has already handled them.
			if (returnResult)
				mListView.removeFooterView(mFootView);
			if (result != null) {
				// An empty page ends paging, e.g. pages 1 and 2 give 20 rows each and page 3 gives
				// none: isNoMoreData turns true and later loadNextPage calls return false; an
				// empty page 1 instead adds the no-data footer and returns without notifying, as
				// nothing was appended.
				if (result.getRows().size() == 0) {
					isNoMoreData = true;
					if (mCurrentPage == 1) {
						mBottomView = LayoutInflater.from(
								mListView.getContext()).inflate(
								R.layout.common_list_no_data_tip_layout, null);
						mListView.addFooterView(mBottomView);
						return;
					}
				}
				if (result.getRows() != null) {
					mDataSource.addAll(result.getRows());
				}
				LoadingBaseAdapter.this.notifyDataSetChanged();
			}
		}
	}
}
