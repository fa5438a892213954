package com.music.app.weiget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.AbsListView;

/**
 * A SwipeRefreshLayout that also asks its OnLoadListener for more when the list inside it is
 * scrolled to its end, while load-more is on: from the start, as the screens only turn it off.
 */
public class QRefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {
	private OnLoadListener onLoadListener;
	private boolean loadMore = true;
	private boolean atEnd;
	private AbsListView list;

	public QRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (list == null && getChildCount() > 0 && getChildAt(0) instanceof AbsListView) {
			list = (AbsListView) getChildAt(0);
			list.setOnScrollListener(this);
		}
	}

	public void setOnLoadListener(OnLoadListener listener) {
		this.onLoadListener = listener;
	}

	public void setLoadMore(boolean loadMore) {
		this.loadMore = loadMore;
	}

	/**
	 * support-v4 19.1.0 takes the four colours themselves.
	 */
	public void setColorSchemeResources(int... colorResIds) {
		setColorScheme(colorResIds[0], colorResIds[1], colorResIds[2], colorResIds[3]);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		boolean end = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
		// Asks once each time the end comes into view.
		if (end && !atEnd && loadMore && onLoadListener != null) {
			onLoadListener.onLoad();
		}
		atEnd = end;
	}

	public interface OnLoadListener {
		void onLoad();
	}
}
