package com.rallelia.app.artisan.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * GridView that asks its OnLoadMoreListener for the next page when the user scrolls to its last
 * row, and that can carry header views above the items.
 *
 * A header takes a whole row: it stands at the first cell of its row and is as wide as the grid,
 * and the other cells of that row are empty. So with n columns the first item has position
 * (header count * n), e.g. 2 for one header in a two-column grid.
 *
 * A grid that is given unlimited height (inside a ScrollView) is as tall as all its rows and
 * reports isExpanded() true.
 */
public class LoadMoreGridView extends GridView {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener mOnLoadMoreListener;
	private OnScrollListener mOnScrollListener;
	private ArrayList<View> mHeaderViews = new ArrayList<View>();
	private HeaderAdapter mHeaderAdapter;
	/**
	 * Set by setNumColumns, which GridView's own constructor already calls; it has no initializer
	 * so that value is kept.
	 */
	private int mRequestedColumns;
	private boolean mHasMore = true;
	private boolean mIsLoadingMore = false;
	private boolean mExpanded = false;
	private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;

	public LoadMoreGridView(Context context) {
		super(context);
		super.setOnScrollListener(mScrollListener);
	}

	public LoadMoreGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(mScrollListener);
	}

	public LoadMoreGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setOnScrollListener(mScrollListener);
	}

	public void addHeaderView(View view) {
		mHeaderViews.add(view);
		if (mHeaderAdapter != null) {
			mHeaderAdapter.notifyDataSetChanged();
		}
	}

	public int getHeaderViewCount() {
		return mHeaderViews.size();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mHeaderAdapter != null) {
			mHeaderAdapter.release();
		}
		mHeaderAdapter = new HeaderAdapter(adapter);
		super.setAdapter(mHeaderAdapter);
	}

	@Override
	public void setNumColumns(int numColumns) {
		mRequestedColumns = numColumns;
		super.setNumColumns(numColumns);
		if (mHeaderAdapter != null) {
			mHeaderAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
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
	}

	public boolean isExpanded() {
		return mExpanded;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mExpanded = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED;
		if (mExpanded) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// With auto_fit the number of columns is only known now.
		int columns = getNumColumns();
		if (columns > 0 && columns != mRequestedColumns) {
			mRequestedColumns = columns;
			if (mHeaderAdapter != null && mHeaderViews.size() > 0) {
				mHeaderAdapter.notifyDataSetChanged();
			}
		}
	}

	private int getColumns() {
		return mRequestedColumns > 0 ? mRequestedColumns : 1;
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
			// GridView also reports a scroll when a layout finds it empty; the listener hears only of shown rows.
			if (mOnScrollListener != null && visibleItemCount > 0) {
				mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
			if (mOnLoadMoreListener == null || !mHasMore || mIsLoadingMore) {
				return;
			}
			if (visibleItemCount == totalItemCount) {
				return;
			}
			boolean atEnd = firstVisibleItem + visibleItemCount >= totalItemCount;
			if (atEnd && mScrollState != OnScrollListener.SCROLL_STATE_IDLE) {
				mIsLoadingMore = true;
				mOnLoadMoreListener.onLoadMore();
			}
		}
	};

	/**
	 * Puts the header rows in front of the wrapped adapter's items. Header cells are not
	 * enabled, so they give no item clicks; getItem gives null for them.
	 */
	private class HeaderAdapter extends BaseAdapter {

		private ListAdapter mAdapter;
		private DataSetObserver mObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		};

		HeaderAdapter(ListAdapter adapter) {
			mAdapter = adapter;
			if (mAdapter != null) {
				mAdapter.registerDataSetObserver(mObserver);
			}
		}

		void release() {
			if (mAdapter != null) {
				mAdapter.unregisterDataSetObserver(mObserver);
			}
		}

		private int getHeaderCells() {
			return mHeaderViews.size() * getColumns();
		}

		@Override
		public int getCount() {
			return getHeaderCells() + (mAdapter == null ? 0 : mAdapter.getCount());
		}

		@Override
		public Object getItem(int position) {
			int headerCells = getHeaderCells();
			if (position < headerCells) {
				return null;
			}
			return mAdapter.getItem(position - headerCells);
		}

		@Override
		public long getItemId(int position) {
			int headerCells = getHeaderCells();
			if (position < headerCells || mAdapter == null) {
				return -1;
			}
			return mAdapter.getItemId(position - headerCells);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter != null && mAdapter.hasStableIds();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			int headerCells = getHeaderCells();
			if (position < headerCells) {
				return false;
			}
			return mAdapter.isEnabled(position - headerCells);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter == null ? 1 : mAdapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			int headerCells = getHeaderCells();
			if (position < headerCells) {
				return IGNORE_ITEM_VIEW_TYPE;
			}
			return mAdapter.getItemViewType(position - headerCells);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int headerCells = getHeaderCells();
			if (position >= headerCells) {
				return mAdapter.getView(position - headerCells, convertView, parent);
			}
			int columns = getColumns();
			View header = mHeaderViews.get(position / columns);
			if (position % columns != 0) {
				return new HeaderSpace(parent.getContext(), header);
			}
			ViewGroup oldParent = (ViewGroup) header.getParent();
			if (oldParent instanceof HeaderFrame) {
				return oldParent;
			}
			if (oldParent != null) {
				oldParent.removeView(header);
			}
			HeaderFrame frame = new HeaderFrame(parent.getContext());
			frame.addView(header);
			return frame;
		}
	}

	/**
	 * An empty cell beside a header. It is as tall as the header (measured just before it, as it
	 * comes first in the row), since the grid places the next row below the last cell of a row.
	 */
	private class HeaderSpace extends View {

		private View mHeader;

		HeaderSpace(Context context, View header) {
			super(context);
			mHeader = header;
			setVisibility(View.INVISIBLE);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			View frame = (View) mHeader.getParent();
			int height = frame == null ? 0 : frame.getMeasuredHeight();
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
		}
	}

	/**
	 * Holds a header and measures it as wide as the grid rather than one column.
	 */
	private class HeaderFrame extends FrameLayout {

		HeaderFrame(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = LoadMoreGridView.this.getMeasuredWidth()
					- LoadMoreGridView.this.getPaddingLeft() - LoadMoreGridView.this.getPaddingRight();
			if (width > 0) {
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
