/*
 * Shows the user's subscriptions of one type and deletes the rows checked in edit mode. Its host
 * has to be SubscribeActivity: onStart and onStop cast the activity to it to register and remove a
 * listener. That listener copies the activity's edit mode into the adapter and sends one cancel
 * request for each checked row. A reply to a cancel request reloads the list, which builds a new
 * adapter and clears the checked rows.
 */
package com.music.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.music.app.activity.Home;
import com.music.app.activity.SubscribeActivity;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeAudioActivity;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeVideoActivity;
import com.wellavex.xueshenggongkaike.activity.WebViewActivity;
import com.wellavex.xueshenggongkaike.adapter.DingYueAdapter;
import com.wellavex.xueshenggongkaike.network.Protocol;
import com.wellavex.xueshenggongkaike.network.response.ApiDingYueEntity;
import com.wellavex.xueshenggongkaike.network.response.ApiYueKeDatasEntity;
import com.wellavex.xueshenggongkaike.network.response.BaseEntity;
import com.wellavex.xueshenggongkaike.tools.D;
import com.wellavex.xueshenggongkaike.tools.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订阅 Fragment
 */
public class SubscribeFragment extends BaseRefreshListFragment implements AdapterView.OnItemClickListener {

	/**
	 * Type "1" holds only while no argument bundle is given; a bundle without "type" turns it into
	 * null.
	 */
	public String type = "1";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if(args != null){
			type = args.getString("type");
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first load starts once the activity exists, not from onViewCreated as in the other
		// lists.
		requestHttpNetwork();
	}

	@Override
	void requestHttpNetwork() {
		super.requestHttpNetwork();
		final Map<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		// The posted page and size are fixed at 1 and 20, whatever the page counter holds.
		params.put("page", 1 + "");
		params.put("pagesize", 20 + "");
		requestHttpPost(Protocol.ProtocolType.API_SUBSCRIBE, params, ApiDingYueEntity.class);
		setProgressShown(true);
	}

	@Override
	protected void requestRefresh() {
		page = 1;
		requestHttpNetwork();
	}
	
	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj) {
		super.onHttpSuccess(urlType, responseObj);
		D.loge(responseObj.toString());
		if(Protocol.ProtocolType.API_SUBSCRIBE.equals(urlType)){
			entity = (ApiDingYueEntity) responseObj;
			// Both the null check and code 1 are needed before the list is rebuilt; any other
			// reply leaves the current rows as they are.
			if(entity != null && entity.code == 1){
				updateListView();
				// Pull-from-end is turned off when the reply holds fewer items than pagesize.
				if(entity.result.size() < pagesize){
					this.pullFromEndEnable(false);
				}
			}
		}else if(Protocol.ProtocolType.API_SUBSCRIBE_CANCEL.equals(urlType)){
			BaseEntity entity = (BaseEntity) responseObj;
			// Each successful cancel reloads the list, so deleting three checked rows can trigger
			// up to three reloads.
			if(entity != null && entity.code == 1){
				requestRefresh();
			}
		}
	}
	ApiDingYueEntity entity;
	DingYueAdapter<ApiDingYueEntity.Item> adapter;

	/**
	 * A new adapter replaces the old one on every load, and the item click listener is set again
	 * with it. The rows checked before are cleared, so a delete cancels only rows checked since.
	 */
	void updateListView(){
		if(entity != null){
			checkedCourse.clear();
			adapter = new DingYueAdapter<ApiDingYueEntity.Item>(getActivity(), entity.result);
			adapter.setFragment(this);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
		}
	}
	
	public void onListItemClicked(ApiYueKeDatasEntity.YueKeRecItem item){
		Intent intent = new Intent(getActivity(), WebViewActivity.class);
		intent.putExtra("url", item.href);
		UiUtils.startActivity(getActivity(), intent);
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
	}
	
	/**
	 * A cate of 1 opens the audio screen and records the unit and cate on Home; any other value
	 * opens the video screen with only the unit id.
	 */
	private void play(int unitId, int cate){
		Intent intent = new Intent(getActivity(), GongKaiKeVideoActivity.class);
		intent.putExtra("unit_id", unitId);
		if(cate == 1){
			Home.lastUnitId = unitId;
			Home.lastCate = cate;
			intent = new Intent(getActivity(), GongKaiKeAudioActivity.class);
			intent.putExtra("unit_id", unitId);
		}
		UiUtils.startActivity(getActivity(), intent);
	}
	
	private boolean isEdit;
	
	public void canEdit(boolean b){
		// Before the first load there is no adapter, so a mode change at that point has no effect
		// on the rows.
		if(adapter != null){
			adapter.isEdit = b;
			// The notify call makes the visible rows redraw in the new mode.
			adapter.notifyDataSetChanged();
		}
	}
	
	SubscribeActivity.OnStateChangedListener listener = new SubscribeActivity.OnStateChangedListener() {

		@Override
		public void onStateChanged() {
			// Reads the mode from the host activity each time, so the fragment keeps no copy of
			// its own.
			canEdit(((SubscribeActivity)getActivity()).isEditMode());
		}
		
		@Override
		public void onDelete() {
			// Sends one cancel request per checked row, in checked order; the reloads that follow
			// clear the list of checked rows.
			for(int i = 0; i < checkedCourse.size(); i++){
				del(checkedCourse.get(i).id);
			}
		}
	};
	
	public List<ApiDingYueEntity.Item> checkedCourse = new ArrayList<ApiDingYueEntity.Item>();
	
	@Override
	public void onStart() {
		// Registered in onStart and removed in onStop, so mode changes and deletes reach only a
		// started fragment.
		super.onStart();
		((SubscribeActivity)getActivity()).addStateChangeListener(listener);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		((SubscribeActivity)getActivity()).removeStateChangeListener(listener);
	}
	
	public void del(String id){
		final Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("type", type);
		// The cancel uses this fragment's type, so a delete matches the list that is on screen.
		requestHttpPost(Protocol.ProtocolType.API_SUBSCRIBE_CANCEL, params, ApiDingYueEntity.class);
		setProgressShown(true);
	}
	
}
