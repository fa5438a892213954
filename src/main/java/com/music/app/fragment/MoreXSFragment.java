/*
 * Lists course items for a type and c_id one page at a time, and lets rows subscribe or cancel a
 * subscription through this fragment. All three requests go through requestHttpPost and come back
 * to the Object form of onHttpSuccess, which branches on the protocol type. A list reply fills the
 * one shared adapter. A successful subscribe or cancel reloads from page 1, so the changed state
 * is shown again.
 */
package com.music.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.wellavex.xueshenggongkaike.activity.WebViewActivity;
import com.wellavex.xueshenggongkaike.adapter.MoreXSPDAdapter;
import com.wellavex.xueshenggongkaike.network.Protocol;
import com.wellavex.xueshenggongkaike.network.response.ApiMoreEntity;
import com.wellavex.xueshenggongkaike.network.response.ApiYueKeDatasEntity;
import com.wellavex.xueshenggongkaike.network.response.BaseEntity;
import com.wellavex.xueshenggongkaike.tools.FileUtils;
import com.wellavex.xueshenggongkaike.tools.UiUtils;
import com.wellavex.xueshenggongkaike.tools.WinToast;

import java.util.HashMap;
import java.util.Map;

/**
 * 更多 Fragment
 */
public class MoreXSFragment extends BaseRefreshListFragment {

	String type = "";
	String c_id = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if(args != null){
			// getString returns null for a missing key, and that null replaces the empty default
			// and is posted as-is.
			type = args.getString("type");
			c_id = args.getString("c_id");
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if(adapter == null){
			adapter = new MoreXSPDAdapter<ApiMoreEntity.CourseItem>(getActivity(), null);
			// Gives the adapter a reference to this fragment; it is set only once, when the
			// adapter is first built.
			adapter.setParentFragment(this);
		}
		this.listView.setAdapter(adapter);
		this.listView.setDividerHeight(0);
		requestHttpNetwork();
	}

	@Override
	void requestHttpNetwork() {
		super.requestHttpNetwork();
		final Map<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		params.put("c_id", c_id);
		params.put("page", page + "");
		params.put("pagesize", pagesize + "");
		requestHttpPost(Protocol.ProtocolType.API_MORE, params, ApiMoreEntity.class);
		setProgressShown(true);
	}
	
	ApiMoreEntity entity;
	MoreXSPDAdapter<ApiMoreEntity.CourseItem> adapter;
	
	public void dingYUe(String id){
		final Map<String, String> params = new HashMap<String, String>();
		// Subscriptions from this list always post type "1"; the same endpoints are used elsewhere
		// with other type values.
		params.put("type", "1");
		params.put("id", id);
		requestHttpPost(Protocol.ProtocolType.API_SUBSCRIBE_ADD, params, BaseEntity.class);
		setProgressShown(true);
	}
	
	public void cancelDingYUe(String id){
		final Map<String, String> params = new HashMap<String, String>();
		params.put("type", "1");
		params.put("id", id);
		requestHttpPost(Protocol.ProtocolType.API_SUBSCRIBE_CANCEL, params, BaseEntity.class);
		setProgressShown(true);
	}

	@Override
	protected void requestRefresh() {
		// Resetting to 1 makes the success handler clear the adapter instead of appending to it.
		page = 1;
		requestHttpNetwork();
	}
	
	@Override
	protected void requestLoadMore() {
		super.requestLoadMore();
		// The counter is raised before posting, so the request asks for the next page, e.g. page 1
		// then page 2.
		page++;
		requestHttpNetwork();
	}
	
	public void onListItemClicked(ApiYueKeDatasEntity.YueKeRecItem item){
		Intent intent = new Intent(getActivity(), WebViewActivity.class);
		intent.putExtra("url", item.href);
		UiUtils.startActivity(getActivity(), intent);
	}
	
	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, String responseObj) {
		super.onHttpSuccess(urlType, responseObj);
		// Stores the raw reply text in the app's file cache under a fixed name, the same path the
		// other "more" list uses.
		final String path = FileUtils.getFileCachePath(getActivity()) + "/2.log";
		FileUtils.stringToFile(path, responseObj);
	}
	
	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj) {
		super.onHttpSuccess(urlType, responseObj);
		if(Protocol.ProtocolType.API_MORE.equals(urlType)){
			ApiMoreEntity entity = (ApiMoreEntity) responseObj;
			if(entity.code == 1){
				if(page == 1){
					adapter.clearList();
				}
				adapter.addList(entity.result.course);
				// Attaches the adapter again only when the list view has none.
				if(listView.getAdapter() == null){
					listView.setAdapter(adapter);
				}
				
				// With pagesize 20, a page of 20 keeps pull-from-end on for another load, while 19
				// or fewer turns it off.
				if(entity.result.course.size() < pagesize){
					this.pullFromEndEnable(false);
				}else{
					this.pullFromEndEnable(true);
				}
			}
		}else if(Protocol.ProtocolType.API_SUBSCRIBE_ADD.equals(urlType)){
			BaseEntity entity = (BaseEntity) responseObj;
			// On success the list reloads from page 1; otherwise the server's message is shown as
			// a toast.
			if(entity.code == 1){
				requestRefresh();
			}else{
				WinToast.toast(getActivity(), entity.message);
			}
		}else if(Protocol.ProtocolType.API_SUBSCRIBE_CANCEL.equals(urlType)){
			BaseEntity entity = (BaseEntity) responseObj;
			if(entity.code == 1){
				requestRefresh();
			}else{
				WinToast.toast(getActivity(), entity.message);
			}
		}
	}
	
}
