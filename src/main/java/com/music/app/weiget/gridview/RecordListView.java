/*
 * Puts a PinnedHeaderListView in the PullToRefreshLayout list slot; getListView casts it back, and
 * setIsAllowPull opens the package-level pull switch to callers outside this package.
 */
package com.music.app.weiget.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

/**
 * The recordings list: a PinnedHeaderListView in a PullToRefreshLayout.
 */
public class RecordListView extends PullToRefreshLayout {

	public RecordListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected AbsListView createListView(Context context) {
		return new PinnedHeaderListView(context, null);
	}

	public android.widget.ListView getListView() {
		return (android.widget.ListView) list();
	}

	public void setIsAllowPull(boolean allowPull) {
		setAllowPull(allowPull);
	}
}
