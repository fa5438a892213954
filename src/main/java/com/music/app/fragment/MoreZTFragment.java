/*
 * Lists topic items for a type and c_id, opens a topic screen when a row is tapped, and sends
 * subscribe or cancel requests with type "2". Each list reply is kept in the entity field.
 * updateListView then builds a fresh adapter from that reply, so the list always shows only the
 * rows of the latest page. A successful subscribe or cancel calls requestRefresh, which reloads
 * page 1.
 */
package com.music.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.wellavex.xueshenggongkaike.activity.GongKaiKeZhuanTiActivity;
import com.wellavex.xueshenggongkaike.activity.WebViewActivity;
import com.wellavex.xueshenggongkaike.adapter.MoreZTAdapter;
import com.wellavex.xueshenggongkaike.network.Protocol;
import com.wellavex.xueshenggongkaike.network.response.ApiMoreEntity;
import com.wellavex.xueshenggongkaike.network.response.ApiYueKeDatasEntity;
import com.wellavex.xueshenggongkaike.network.response.BaseEntity;
import com.wellavex.xueshenggongkaike.tools.FileUtils;
import com.wellavex.xueshenggongkaike.tools.UiUtils;
import com.wellavex.xueshenggongkaike.tools.Utils;
import com.wellavex.xueshenggongkaike.tools.WinToast;

import java.util.HashMap;
import java.util.Map;

/**
 * 更多 Fragment
 */
public class MoreZTFragment extends BaseRefreshListFragment implements AdapterView.OnItemClickListener {

	String type = "";
	String c_id = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if(args != null){
			type = args.getString("type");
			c_id = args.getString("c_id");
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// No adapter is set here; the list stays empty until the first reply reaches
		// updateListView.
		listView.setOnItemClickListener(this);
		listView.setDividerHeight(Utils.dip2px(0.5f));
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
	
	public void dingYUe(String id){
		final Map<String, String> params = new HashMap<String, String>();
		// Type "2" is what sets these requests apart from the subscriptions sent by the other
		// "more" list.
		params.put("type", "2");
		params.put("id", id);
		requestHttpPost(Protocol.ProtocolType.API_SUBSCRIBE_ADD, params, BaseEntity.class);
		setProgressShown(true);
	}
	
	public void cancelDingYUe(String id){
		final Map<String, String> params = new HashMap<String, String>();
		params.put("type", "2");
		params.put("id", id);
		requestHttpPost(Protocol.ProtocolType.API_SUBSCRIBE_CANCEL, params, BaseEntity.class);
		setProgressShown(true);
	}

	@Override
	protected void requestRefresh() {
		// Only the counter is reset; the visible rows are not touched, because the next reply
		// swaps in a new adapter anyway.
		page = 1;
		requestHttpNetwork();
	}
	
	void updateListView(){
		if(entity != null){
			// A new adapter wraps entity.result.course on every call and is handed this fragment.
			// Rows from earlier pages are therefore replaced, not kept.
			MoreZTAdapter<ApiMoreEntity.CourseItem> adapter = new MoreZTAdapter<ApiMoreEntity.CourseItem>(getActivity(), entity.result.course, this);
			listView.setAdapter(adapter);
		}
	}
	
	public void onListItemClicked(ApiYueKeDatasEntity.YueKeRecItem item){
		Intent intent = new Intent(getActivity(), WebViewActivity.class);
		intent.putExtra("url", item.href);
		UiUtils.startActivity(getActivity(), intent);
	}
	
	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, String responseObj) {
		super.onHttpSuccess(urlType, responseObj);
		// Writes the raw reply text to the same cache file name that the other "more" list writes
		// to.
		final String path = FileUtils.getFileCachePath(getActivity()) + "/2.log";
		FileUtils.stringToFile(path, responseObj);
	}
	
	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj) {
		super.onHttpSuccess(urlType, responseObj);
		if(Protocol.ProtocolType.API_MORE.equals(urlType)){
			// The reply is saved in the entity field before the code check, because updateListView
			// reads that field and not a parameter.
			entity = (ApiMoreEntity) responseObj;
			if(entity.code == 1){
				updateListView();
				// A reply with fewer items than pagesize, e.g. 5 of 20, turns pull-from-end off;
				// no branch here turns it back on.
				if(entity.result.course.size() < pagesize){
					this.pullFromEndEnable(false);
				}
			}else{
				// When the list request fails, the server's message is shown and the current
				// adapter is kept.
				WinToast.toast(getActivity(), entity.message);
			}
		}else if(Protocol.ProtocolType.API_SUBSCRIBE_ADD.equals(urlType)){
			BaseEntity entity = (BaseEntity) responseObj;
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

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// The row's id goes into the intent as a String under "unit_id", so the opened screen has
		// to read it as a String extra.
		String id = ((ApiMoreEntity.CourseItem) ((Adapter) adapterView.getAdapter()).getItem(i)).id;
		Intent intent = new Intent(getActivity(), GongKaiKeZhuanTiActivity.class);
		intent.putExtra("unit_id", id);
		UiUtils.startActivity(getActivity(), intent);
	}
	
}
