/*
 * Lists course items page by page from one of two endpoints, chosen by the xszx argument:
 * API_ENJOY with paging only, or API_MORE with type and c_id as well. requestRefresh and
 * requestLoadMore set page before calling requestHttpNetwork. onHttpSuccess empties the shared
 * adapter on page 1 and appends each reply, so pages build up. The raw response body is also
 * written to a cache file.
 */
package com.music.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.wellavex.xueshenggongkaike.activity.WebViewActivity;
import com.wellavex.xueshenggongkaike.adapter.MoreGKKAdapter;
import com.wellavex.xueshenggongkaike.network.Protocol;
import com.wellavex.xueshenggongkaike.network.response.ApiMoreEntity;
import com.wellavex.xueshenggongkaike.network.response.ApiXSZXEntity;
import com.wellavex.xueshenggongkaike.network.response.ApiYueKeDatasEntity;
import com.wellavex.xueshenggongkaike.tools.FileUtils;
import com.wellavex.xueshenggongkaike.tools.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreGKKFragment extends BaseRefreshListFragment {
	
	/**
	 * Kept in a field so a recreated view reattaches the same list instead of starting empty.
	 */
	MoreGKKAdapter<ApiMoreEntity.CourseItem> adapter;
	ApiMoreEntity entity;
	String type="",c_id="";
	/**
	 * 为 true 时请求 API_ENJOY 列表，否则请求 API_MORE
	 */
	boolean isXSZX;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle=getArguments();
		if(null!=bundle){
			type = bundle.getString("type");
			c_id = bundle.getString("c_id");
			// getBoolean returns false when the key is absent, which selects API_MORE.
			isXSZX=bundle.getBoolean("xszx");
		}
		
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (null==adapter) {
			adapter = new MoreGKKAdapter<ApiMoreEntity.CourseItem>(getActivity(), null);
		}
		listView.setAdapter(adapter);
		listView.setDividerHeight(0);
		requestHttpNetwork();
	}

	
	@Override
	void requestHttpNetwork() {
		super.requestHttpNetwork();
		if (isXSZX) {
			Map<String, String> requestParams = new HashMap<String, String>();
			requestParams.put("page", String.valueOf(page));
			requestParams.put("pagesize", String.valueOf(pagesize));
			requestHttpPost(Protocol.ProtocolType.API_ENJOY, requestParams, ApiXSZXEntity.class);
		}else{
			Map<String, String> requestParams = new HashMap<String, String>();
			requestParams.put("type", type);
			requestParams.put("c_id", c_id);
			requestParams.put("page", String.valueOf(page));
			requestParams.put("pagesize", String.valueOf(pagesize));
			requestHttpPost(Protocol.ProtocolType.API_MORE, requestParams, ApiMoreEntity.class);
		
		}
		setProgressShown(true);
		
	}
	@Override
	protected void requestRefresh() {
		this.page=1;
		requestHttpNetwork();
	}

	@Override
	protected void requestLoadMore() {
		super.requestLoadMore();
		// page is raised before the request, so the reply for page n is appended after the items
		// from pages 1 to n-1.
		this.page++;
		requestHttpNetwork();
	}

	/**
	 * Opens item.href in the web view; it takes a different item type from the CourseItem entries
	 * this list holds.
	 */
	public void onListItemClicked(ApiYueKeDatasEntity.YueKeRecItem item) {
		Intent intent=new Intent(getActivity(), WebViewActivity.class);
		intent.putExtra("url", item.href);
		UiUtils.startActivity(getActivity(), intent);
	}
	@Override
	protected void onHttpSuccess(Protocol.ProtocolType protocolType, String responseBody) {
		super.onHttpSuccess(protocolType, responseBody);
		// Each reply overwrites 2.log in the cache path with the latest raw body.
		String path=FileUtils.getFileCachePath(getActivity())+"/2.log";
		FileUtils.stringToFile(path, responseBody);
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType protocolType, Object responseObj) {
		super.onHttpSuccess(protocolType, responseObj);
		
		// code starts at 0, so a reply of any other protocol type leaves the list unchanged.
		int code=0;
		boolean flag=true;
		List<ApiMoreEntity.CourseItem> course = new ArrayList<ApiMoreEntity.CourseItem>();

		if(protocolType.equals(Protocol.ProtocolType.API_MORE)){
			ApiMoreEntity entity = (ApiMoreEntity) responseObj;
			code=entity.code;
			// Both entities expose their items as CourseItem lists, so one adapter serves both
			// endpoints.
			course = entity.result.course;
		}else if(protocolType.equals(Protocol.ProtocolType.API_ENJOY)){
			ApiXSZXEntity entity = (ApiXSZXEntity) responseObj;
			code = entity.code;
			course = entity.result;
		}
		
		if (code == 1) {
			
			// Page 1 (the first load or a refresh) replaces the list; later pages append.
			if (page==1) {
				adapter.clearList();
			}	
			adapter.addList(course);
			
			if (null==listView.getAdapter()) {
				listView.setAdapter(adapter);
			}
			// 不足一页时关闭上拉加载
			if (	course.size()<pagesize) {
				flag=false;
			}
			pullFromEndEnable(flag);
		}
	}

}
