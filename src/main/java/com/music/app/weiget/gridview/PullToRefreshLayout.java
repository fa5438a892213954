package com.music.app.weiget.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A list with a header that a pull down from the top shows while it refreshes, and a footer that
 * asks for more when the list is scrolled to its end.
 */
public abstract class PullToRefreshLayout extends LinearLayout implements AbsListView.OnScrollListener {
	private final TextView header;
	private final TextView footer;
	private LoadDataListener listener;
	private boolean allowPull = true;
	private boolean loading;
	/** Whether the last load said that there is more: none is asked for before a first load ends. */
	private boolean hasMore;
	private float downY = -1;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setText("正在刷新...");
		header.setGravity(android.view.Gravity.CENTER);
		header.setPadding(padding, padding, padding, padding);
		header.setVisibility(GONE);
		addView(header, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		AbsListView list = createListView(context);
		list.setOnScrollListener(this);
		addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		footer = new TextView(context);
		footer.setGravity(android.view.Gravity.CENTER);
		footer.setPadding(padding, padding, padding, padding);
		footer.setVisibility(GONE);
		addView(footer, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	protected abstract AbsListView createListView(Context context);

	protected AbsListView list() {
		return (AbsListView) getChildAt(1);
	}

	public void setLoadDataListener(LoadDataListener listener) {
		this.listener = listener;
	}

	void setAllowPull(boolean allowPull) {
		this.allowPull = allowPull;
	}

	/**
	 * Ends a refresh (or a load of more); hasMore says whether the list can grow further.
	 */
	public void onLoadComplete(boolean isRefresh, boolean hasMore) {
		loading = false;
		this.hasMore = hasMore;
		header.setVisibility(GONE);
		footer.setText("没有更多了");
		footer.setVisibility(hasMore ? GONE : VISIBLE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		AbsListView list = list();
		boolean atTop = list.getChildCount() == 0 || (list.getFirstVisiblePosition() == 0
				&& list.getChildAt(0).getTop() >= list.getPaddingTop());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = atTop ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY >= 0 && allowPull && !loading && listener != null
					&& event.getY() - downY > header.getTextSize() * 3) {
				loading = true;
				downY = -1;
				header.setVisibility(VISIBLE);
				listener.onRefresh();
			}
			break;
		default:
			downY = -1;
		}
		return false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
				&& hasMore && !loading && listener != null) {
			loading = true;
			footer.setText("正在加载...");
			footer.setVisibility(VISIBLE);
			listener.onLoadMore();
		}
	}

	public interface LoadDataListener {
		void onRefresh();

		void onLoadMore();
	}
}
