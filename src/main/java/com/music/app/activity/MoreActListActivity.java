/*
 * Shows a paged list of activity items fetched by a POST under API_TOUR and opens a tapped item in
 * a web view. onCreate sends the first request. requestRefresh and requestLoadMore set the
 * inherited page counter and then call requestHttpNetwork, which sends page and pagesize.
 * onHttpSuccess reads that same page value to decide whether to replace or extend the held entity,
 * then binds or refreshes the adapter.
 */
package com.music.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.wellavex.xueshenggongkaike.R;
import com.wellavex.xueshenggongkaike.activity.BaseRefreshListActivity;
import com.wellavex.xueshenggongkaike.activity.WebViewActivity;
import com.wellavex.xueshenggongkaike.adapter.ActListAdapter;
import com.wellavex.xueshenggongkaike.network.Protocol;
import com.wellavex.xueshenggongkaike.network.response.ApiMoreActEntity;
import com.wellavex.xueshenggongkaike.tools.D;
import com.wellavex.xueshenggongkaike.tools.UiUtils;

import java.util.HashMap;
import java.util.Map;

public class MoreActListActivity extends BaseRefreshListActivity implements
		AdapterView.OnItemClickListener{
	
	ApiMoreActEntity entity;
	ActListAdapter<ApiMoreActEntity.CateItem> adapter;
	/**
	 * Rows asked for per request, and also the end-of-data threshold: a page that returns 12 rows
	 * (12 < 20) turns off pull-from-end loading.
	 */
	int pagesize = 20;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleStr("活动专区");
		
		TextView rightBtn = (TextView) findViewById(R.id.rightBtn);
		rightBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_search, 0, 0,0);
		rightBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				startActivity(new Intent(MoreActListActivity.this, GlobleSearchActivity.class));
			}
		});
		
		requestHttpNetwork();

		listView.setOnItemClickListener(this);
		
		listView.setDividerHeight(1);
	}

	@Override
	protected void requestHttpNetwork() {
		super.requestHttpNetwork();
		
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("page", page+"");
		requestParams.put("pagesize", pagesize+"");
		requestHttpPost(Protocol.ProtocolType.API_TOUR, requestParams,
				ApiMoreActEntity.class);
		setProgressShown(true);
	}
	
	@Override
	protected void requestRefresh() {
		// Going back to page 1 makes onHttpSuccess replace the held entity instead of appending to
		// it.
		page = 1;
		requestHttpNetwork();
	}
	
	@Override
	protected void requestLoadMore() {
		super.requestLoadMore();
		// The counter is raised before the request because onHttpSuccess reads it when the reply
		// arrives, and a value above 1 selects the append branch.
		page++;
		requestHttpNetwork();
	}
	
	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType,
			Object responseObj) {
		super.onHttpSuccess(urlType, responseObj);
		D.loge(responseObj.toString());
		if (urlType.equals(Protocol.ProtocolType.API_TOUR)) {
			ApiMoreActEntity entity = (ApiMoreActEntity) responseObj;
			// Page 1, or a held entity without a list, is replaced. Later pages add their items, if
			// any, to the first page's list, so the adapter below covers every page loaded so far.
			if(page == 1 || this.entity == null || this.entity.result == null){
				this.entity = entity;
			}else if(entity.result != null){
				this.entity.result.addAll(entity.result);
			}
			if (null != entity && 1==entity.code && entity.result != null  && entity.result.size() > 0) {
				// A new list gets a new adapter; more rows of the held list keep the list where it is.
				if(adapter == null || this.entity == entity){
					adapter = new ActListAdapter<ApiMoreActEntity.CateItem>(this, this.entity.result);
					listView.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}
				// Example: page 3 returns 7 rows, 7 < 20, so loading more stops. An empty page
				// fails the check above and does not reach this line.
				if(entity.result.size() < pagesize){
					pullFromEndEnable(false);
				}
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), WebViewActivity.class);
		intent.putExtra("from", "act");
		// The item is read back from the list's adapter by position. Its href becomes the web view
		// URL, and the item itself is also passed as an extra.
		intent.putExtra("url", ((ApiMoreActEntity.CateItem)parent.getAdapter().getItem(position)).href);
		intent.putExtra("entity", ((ApiMoreActEntity.CateItem)parent.getAdapter().getItem(position)));
		UiUtils.startActivity(getActivity(), intent);
    }
}
