/*
 * Fills the PullToRefreshLayout list slot with a plain android.widget.ListView, which getListView
 * returns by casting the layout's second child back.
 */
package com.music.app.weiget.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

/**
 * A paging list: a stock ListView in a PullToRefreshLayout.
 */
public class ListView extends PullToRefreshLayout {

	public ListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected AbsListView createListView(Context context) {
		return new android.widget.ListView(context);
	}

	public android.widget.ListView getListView() {
		return (android.widget.ListView) list();
	}
}
