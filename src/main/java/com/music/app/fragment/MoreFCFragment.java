/*
 * Shows course items fetched from API_MORE, filtered by the type and c_id arguments, and opens a
 * detail screen for a tapped item. The inherited BaseRefreshListFragment supplies listView, page,
 * pagesize and the request calls; requestHttpNetwork posts the query, and onHttpSuccess rebuilds
 * the adapter from the parsed ApiMoreEntity.
 */
package com.music.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.wellavex.xueshenggongkaike.activity.GongKaiKeFengCaiActivity;
import com.wellavex.xueshenggongkaike.adapter.MoreFCAdapter;
import com.wellavex.xueshenggongkaike.network.Protocol;
import com.wellavex.xueshenggongkaike.network.response.ApiMoreEntity;
import com.wellavex.xueshenggongkaike.tools.UiUtils;
import com.wellavex.xueshenggongkaike.tools.Utils;
import com.wellavex.xueshenggongkaike.tools.WinToast;

import java.util.HashMap;
import java.util.Map;

public class MoreFCFragment extends BaseRefreshListFragment implements AdapterView.OnItemClickListener {

	ApiMoreEntity entity;
	String type="",c_id="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle=getArguments();
		if(null!=bundle){
			// If arguments exist but lack a key, getString returns null, which replaces the empty
			// default and is sent in the request.
			type = bundle.getString("type");
			c_id = bundle.getString("c_id");
		}
		
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView.setOnItemClickListener(this);
		listView.setDividerHeight(Utils.dip2px(0.5f));
		requestHttpNetwork();
	}

	
	@Override
	void requestHttpNetwork() {
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("type", type);
		requestParams.put("c_id", c_id);
		requestParams.put("page", String.valueOf(page));
		requestParams.put("pagesize", String.valueOf(pagesize));
		requestHttpPost(Protocol.ProtocolType.API_MORE, requestParams, ApiMoreEntity.class);
		setProgressShown(true);
		
	}
	@Override
	protected void requestRefresh() {
		// A refresh always goes back to page 1.
		this.page=1;
		requestHttpNetwork();
	}

	void updateListView() {
		if (null != entity) {
			// A new adapter is built for every reply, so the list shows only the latest page
			// instead of appending to earlier ones.
			MoreFCAdapter<ApiMoreEntity.CourseItem>	adapter = new MoreFCAdapter<ApiMoreEntity.CourseItem>(getActivity(), entity.result.course);
			listView.setAdapter(adapter);
		}
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType protocolType, Object responseObj) {
		super.onHttpSuccess(protocolType, responseObj);
		entity = (ApiMoreEntity) responseObj;
		if (entity.code == 1) {
			updateListView();		
			// Fewer items than pagesize marks the last page: with pagesize 10 and 7 items,
			// pull-from-end is switched off.
			if (entity.result.course.size()<pagesize) {
				 pullFromEndEnable(false);
			}
		} else {
			WinToast.toast(getActivity(), entity.message);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		ApiMoreEntity.CourseItem item=(ApiMoreEntity.CourseItem) parent.getAdapter().getItem(position);
		Intent intent=new Intent(getActivity(), GongKaiKeFengCaiActivity.class);
		// item.id passes through Integer.valueOf and is sent as an Integer extra under unit_id.
		intent.putExtra("unit_id", Integer.valueOf(item.id));
		UiUtils.startActivity(getActivity(), intent);
		
	}
	

}
