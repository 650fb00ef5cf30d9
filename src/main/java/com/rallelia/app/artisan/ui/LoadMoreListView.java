/*
 * A private scroll listener is installed on the ListView itself, and the public
 * setOnScrollListener only stores the caller's listener, so the load check and the caller both see
 * every event. The scroll state recorded by onScrollStateChanged gates loading in onScroll.
 * mIsLoadingMore is raised when a page is asked for and lowered only by onLoadMoreComplete, so
 * callers must call that after every load, whether it succeeds or fails, or no further page is
 * ever asked for.
 */
package com.rallelia.app.artisan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.rallelia.app.artisan.R;

/**
 * ListView that asks its OnLoadMoreListener for the next page when the user scrolls to its last
 * row. A footer shows "加载中..." until onLoadMoreComplete(). Nothing is asked while a load runs,
 * after setHasMore(false), or when every row already fits on screen.
 */
public class LoadMoreListView extends ListView {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener mOnLoadMoreListener;
	/**
	 * The listener set from outside (e.g. PauseOnScrollListener); it gets every scroll event too.
	 */
	private OnScrollListener mOnScrollListener;
	private View mFooterContent;
	private boolean mHasMore = true;
	private boolean mIsLoadingMore = false;
	private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;

	public LoadMoreListView(Context context) {
		super(context);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// The list is passed as parent only so the footer layout's params apply; the view is not
		// attached here.
		View footer = LayoutInflater.from(context).inflate(R.layout.load_more_footer, this, false);
		mFooterContent = footer.findViewById(R.id.load_more_footer);
		// Only the inner content is hidden. The footer row itself stays in the list and counts in
		// totalItemCount.
		mFooterContent.setVisibility(View.GONE);
		// The false flag makes the footer row unselectable.
		addFooterView(footer, null, false);
		// Calls super directly, because this class's own override would only store the listener.
		super.setOnScrollListener(mScrollListener);
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		// The listener is stored rather than installed; mScrollListener forwards every event to
		// it.
		mOnScrollListener = listener;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mOnLoadMoreListener = listener;
	}

	public void setHasMore(boolean hasMore) {
		mHasMore = hasMore;
	}

	public void onLoadMoreComplete() {
		mIsLoadingMore = false;
		mFooterContent.setVisibility(View.GONE);
	}

	private OnScrollListener mScrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			mScrollState = scrollState;
			if (mOnScrollListener != null) {
				mOnScrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (mOnScrollListener != null) {
				mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
			if (mOnLoadMoreListener == null || !mHasMore || mIsLoadingMore) {
				return;
			}
			if (visibleItemCount == totalItemCount) {
				// When all rows fit on screen, no further page is asked for.
				return;
			}
			// For example, with first 10, visible 6 and total 16, the last row, which is the
			// footer, is on screen.
			boolean atEnd = firstVisibleItem + visibleItemCount >= totalItemCount;
			// Loads only during a touch scroll or fling, not on layout passes while idle, such as
			// right after the adapter is set.
			if (atEnd && mScrollState != OnScrollListener.SCROLL_STATE_IDLE) {
				mIsLoadingMore = true;
				mFooterContent.setVisibility(View.VISIBLE);
				mOnLoadMoreListener.onLoadMore();
			}
		}
	};
}
