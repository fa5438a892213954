/*
 * Adds pull-to-refresh and load-more to the HTTP list base. After the base has found the hint
 * views, onViewCreated wires the list and the QRefreshLayout. A pull-down then calls
 * requestRefresh, and a load gesture calls requestLoadMore. The success and failure hooks stop the
 * refresh indicator; on success the no-data hint becomes the list's empty view and the no-network
 * hint is hidden.
 */
package com.music.app.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.music.app.weiget.QRefreshLayout;
import com.wellavex.xueshenggongkaike.R;
import com.wellavex.xueshenggongkaike.network.Protocol;

public class BaseRefreshListFragment extends BaseHttpFragment {
	/**
	 * Paging state kept for subclasses; CollectFragment resets page on refresh and compares a
	 * reply's row count against pagesize.
	 */
	protected int page = 1;
	protected int pagesize = 10;
	protected boolean isLoadMore; // 上拉加载更多获取的数据
	protected QRefreshLayout swipeRefreshLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_common_refresh_listview,
				null);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initSwipeRefreshLayout(view);
	}

	private void initSwipeRefreshLayout(View view) {
		listView = (ListView) view.findViewById(R.id.listView);
		swipeRefreshLayout = (QRefreshLayout) view
				.findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_light,
				android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				requestRefresh();
			}
		});
		swipeRefreshLayout.setOnLoadListener(new QRefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				requestLoadMore();
			}
		});
	}

	protected void showNoDatasHint(String nodata) {
		// Finds the hint lazily while it is still null; without a view there is nothing to show,
		// so the call is dropped.
		if (noDataView == null) {
			if (getView() != null) {
				noDataView = (TextView) getView().findViewById(
						R.id.no_data_hint);
			} else {
				return;
			}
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
		swipeRefreshLayout.setLoadMore(enable);
	}

	protected void setRefreshListVisibility(int visible) {
		swipeRefreshLayout.setVisibility(visible);
	}

	protected void setNoDatasLayoutVisibility(int visible) {
		if (noDataView == null) {
			if (getView() != null) {
				noDataView = (TextView) getView().findViewById(
						R.id.no_data_hint);
			} else {
				return;
			}
		}
		noDataView.setVisibility(visible);
	}

	protected void setListSelection(int offset) {
		listView.setSelection(offset);
	}

	@Override
	protected void onHttpFailure(int statusCode, Throwable throwable) {
		super.onHttpFailure(statusCode, throwable);
		// Runs after the base has hidden progress and shown its toast, so a failed pull-down does
		// not leave the spinner turning.
		swipeRefreshLayout.setRefreshing(false);
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType protocolType, String responseBody) {
		super.onHttpSuccess(protocolType, responseBody);
		// When parsing succeeds, the Object overload below also runs from inside super, so these
		// steps run twice.
		swipeRefreshLayout.setRefreshing(false);
		// With the hint set as its empty view, the ListView shows the hint by itself whenever the
		// adapter has no rows.
		listView.setEmptyView(noDataView);
		noNetView.setVisibility(View.GONE);
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType protocolType, Object responseObj) {
		super.onHttpSuccess(protocolType, responseObj);
		swipeRefreshLayout.setRefreshing(false);
		listView.setEmptyView(noDataView);
		noNetView.setVisibility(View.GONE);
	}

}
