/*
 * Loads course items for the id passed in the arguments one page at a time, and opens a detail
 * screen when a row is tapped. The first request starts once the view exists. Each reply either
 * replaces the rows (page 1) or is appended to them, and then load-more is switched on or off.
 */
package com.music.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.wellavex.xueshenggongkaike.activity.GongKaiKeMingJiaActivity;
import com.wellavex.xueshenggongkaike.adapter.MoreMJAdapter;
import com.wellavex.xueshenggongkaike.network.Protocol;
import com.wellavex.xueshenggongkaike.network.response.ApiMoreMJEntity;
import com.wellavex.xueshenggongkaike.tools.UiUtils;
import com.wellavex.xueshenggongkaike.tools.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 更多 Fragment
 */
public class MoreMJFragment extends BaseRefreshListFragment implements AdapterView.OnItemClickListener {

	String type = "";
	String id = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if(args != null){
			// A missing key makes getString return null and replace the empty default; for id,
			// that null is the value requestHttpNetwork posts.
			type = args.getString("type");
			id = args.getString("id");
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if(adapter == null){
			adapter = new MoreMJAdapter<ApiMoreMJEntity.CourseItem>(getActivity(), null);
		}
		this.listView.setAdapter(adapter);
		this.listView.setOnItemClickListener(this);
		this.listView.setDividerHeight(Utils.dip2px(0.5f));
		requestHttpNetwork();
	}

	@Override
	void requestHttpNetwork() {
		super.requestHttpNetwork();
		final Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("page", page + "");
		params.put("pagesize", pagesize + "");
		requestHttpPost(Protocol.ProtocolType.API_LABELPEO, params, ApiMoreMJEntity.class);
		setProgressShown(true);
	}
	
	ApiMoreMJEntity entity;
	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj) {
		super.onHttpSuccess(urlType, responseObj);
		ApiMoreMJEntity entity = (ApiMoreMJEntity) responseObj;
		if(entity.code == 1){
			// Page 1 comes from the first load or requestRefresh, so the old rows are dropped;
			// later pages append.
			if(page == 1)
				adapter.clearList();
			adapter.addList(entity.result);
			// A short page marks the end: with pagesize 20, a reply of 7 items turns pull-from-end
			// off, while exactly 20 leaves it on.
			if(entity.result.size() < pagesize){
				this.pullFromEndEnable(false);
			}else{
				this.pullFromEndEnable(true);
			}
		}
	}

	@Override
	protected void requestRefresh() {
		page = 1;
		requestHttpNetwork();
	}
	
	@Override
	protected void requestLoadMore() {
		super.requestLoadMore();
		// The counter is raised before the request, so the posted "page" is the next one, e.g. 2
		// becomes 3.
		page++;
		requestHttpNetwork();
	}
	
	MoreMJAdapter<ApiMoreMJEntity.CourseItem> adapter;

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		ApiMoreMJEntity.CourseItem item = (ApiMoreMJEntity.CourseItem) ((Adapter) adapterView.getAdapter()).getItem(i);
		Intent intent = new Intent(getActivity(), GongKaiKeMingJiaActivity.class);
		// The id is sent as a boxed Integer extra, so the opened screen has to read "unit_id" as
		// an int.
		intent.putExtra("unit_id", Integer.valueOf(item.id));
		UiUtils.startActivity(getActivity(), intent);
	}
	
}
