/*
 * Base list screen with pull-to-refresh and load-more on a QRefreshLayout inside a fixed layout
 * with a back button and title. A pull-down calls requestRefresh, which goes to
 * requestHttpNetwork; reaching the end calls requestLoadMore, empty here. Every HTTP success or
 * failure hook stops the refresh spinner after the parent's handling.
 */
package com.wellavex.xueshenggongkaike.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.music.app.weiget.QRefreshLayout;
import com.wellavex.xueshenggongkaike.R;
import com.wellavex.xueshenggongkaike.network.Protocol;

/**
 * 最基础的Refresh Listview Activity
 */
public class BaseRefreshListActivity extends BaseHttpFragmentActivity {

	protected ListView listView;
	/**
	 * Separate from the parent's noDataView of the same name; this one is filled lazily by
	 * showNoDatasHint and setNoDatasLayoutVisibility.
	 */
	protected TextView noDataView;
	protected QRefreshLayout swipeRefreshLayout;
	protected int page = 1;
	protected boolean isLoadMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initSwipeRefreshLayout, which finds its views in it; the
		// parent's onStart later finds the hint views in it too.
		setContentView(R.layout.activity_common_refresh_listview);

		initSwipeRefreshLayout();
		findViewById(R.id.backBtn).setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	public void setTitleStr(String title) {
		TextView textView = (TextView) findViewById(R.id.titleTv);
		textView.setText(title);
	}

	/**
	 * 初始化SwipeRefreshLayout
	 */
	private void initSwipeRefreshLayout() {
		listView = (ListView) findViewById(R.id.listView);
		swipeRefreshLayout = (QRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		// The spinner cycles through these four colours while refreshing.
		swipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_light,
				android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						requestRefresh();
					}
				});

		swipeRefreshLayout.setOnLoadListener(new QRefreshLayout.OnLoadListener() {
			
			@Override
			public void onLoad() {
				// Load-more goes to requestLoadMore, which subclasses override to fetch the next
				// page.
				requestLoadMore();
			}
		});
	}

	protected void showNoDatasHint(String nodata) {
		if (noDataView == null) {
			noDataView = (TextView) findViewById(R.id.no_data_hint);
		}
		noDataView.setText(nodata);
		noDataView.setVisibility(View.VISIBLE);
	}

	/** A pull-down; screens that page start again at page 1. */
	protected void requestRefresh() {
		requestHttpNetwork();
	}

	protected void requestLoadMore() {
		
	}
	
	protected void pullFromEndEnable(boolean enable) { 
		// Passed straight to the layout's setLoadMore, so the caller decides when load-more is
		// offered.
		swipeRefreshLayout.setLoadMore(enable);
	}

	protected void setRefreshListVisibility(int visibility) {
		swipeRefreshLayout.setVisibility(visibility);
	}

	protected void setNoDatasLayoutVisibility(int visibility) {
		if (noDataView == null) {
			noDataView = (TextView) findViewById(R.id.no_data_hint);
		}
		noDataView.setVisibility(visibility);
	}

	protected void setListSelection(int position) {
		listView.setSelection(position);
	}

	@Override
	protected void onHttpFailure(int statusCode, Throwable throwable) {
		super.onHttpFailure(statusCode, throwable);
		// Runs after the parent has hidden the progress and, for status 0, shown the no-network
		// hint.
		swipeRefreshLayout.setRefreshing(false);
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType protocolType, Object responseObj) {
		super.onHttpSuccess(protocolType, responseObj);
		// A parsed reply passes through both overloads, since the String one calls this one, so
		// refreshing is stopped twice; stopping it again is harmless.
		swipeRefreshLayout.setRefreshing(false);
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType protocolType, String responseObj) {
		super.onHttpSuccess(protocolType, responseObj);
		// Stops the spinner even when parsing fails and the object hook is skipped.
		swipeRefreshLayout.setRefreshing(false);
	}
}
