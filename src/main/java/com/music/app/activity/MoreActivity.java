/*
 * Hosts a tabbed pager of list fragments for one content category, chosen by the "type" extra.
 * onCreate sets the title from type, adds a fixed "全部" tab with c_id "0", and requests that type's
 * sub-categories under API_CLASSIFY1. The pager is built only after a reply with code 1 arrives.
 * That reply appends one tab per sub-category and preselects the tab whose c_id matches the
 * launching extra. Edit-mode and delete events reach fragments through registered
 * OnStateChangedListener objects. onStart and onStop time each visible period and store it as a
 * log row.
 */
package com.music.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.music.app.db.Dao;
import com.music.app.domain.Log;
import com.music.app.fragment.BaseRefreshListFragment;
import com.music.app.fragment.MoreFCFragment;
import com.music.app.fragment.MoreGKKFragment;
import com.music.app.fragment.MoreXSFragment;
import com.music.app.fragment.MoreZTFragment;
import com.music.app.fragment.SubscribeFragment;
import com.music.app.utils.Constants;
import com.music.app.utils.HttpManager;
import com.music.app.utils.VolleryListener;
import com.wellavex.xueshenggongkaike.R;
import com.wellavex.xueshenggongkaike.activity.BaseHttpFragmentActivity;
import com.wellavex.xueshenggongkaike.network.Protocol;
import com.wellavex.xueshenggongkaike.network.response.ApiMoreCateEntity;
import com.wellavex.xueshenggongkaike.tools.D;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreActivity extends BaseHttpFragmentActivity implements
				View.OnClickListener {
	private ScrollIndicatorView indicator;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private List<String> titles = new ArrayList<String>();
	private List<String> c_ids = new ArrayList<String>();
	String type = "1";
	/**
	 * Both defaults are overwritten in onCreate by intent extras, which are null when absent. A
	 * null c_id never matches a sub-category, so the first tab stays selected.
	 */
	String c_id = "0";
	private SubscribeFragment cFragment;
	private SubscribeFragment wFragment;
	private IndicatorViewPager indicatorViewPager;
	private LayoutInflater inflate;
	/**
	 * Ten dp converted to pixels; tabs use it vertically and 1.5 times it horizontally.
	 */
	private int padding;
	private boolean isEdit;
	/**
	 * Tab opened first. Example: if the matching sub-category is result index 2, this becomes 3,
	 * because tab 0 is "全部".
	 */
	int setPos = 0;
	private TextView editView;
	private View deleteView;
	private List<OnStateChangedListener> listeners = new ArrayList<OnStateChangedListener>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		String title = "";
		type = this.getIntent().getStringExtra("type");
		c_id = this.getIntent().getStringExtra("c_id");
		
		// A type outside 1 to 6 leaves the title empty.
		if("1".equals(type)){
			title = "公开课";
		}else if("2".equals(type)){
			title = "作品库";
		}else if("3".equals(type)){
			title = "学声频道";
		}else if("4".equals(type)){
			title = "风采展示";
		}else if("5".equals(type)){
			title = "专题";
		}else if("6".equals(type)){
			title = "专辑";
		}
		
		((TextView) findViewById(R.id.title_tv)).setText(title+"");
		findViewById(R.id.collect_back).setOnClickListener(this);
		deleteView = findViewById(R.id.collect_delete);
		deleteView.setOnClickListener(this);
		findViewById(R.id.searchBtn).setOnClickListener(this);
		findViewById(R.id.moreBtn).setOnClickListener(this);
		padding = Constants.dip2px(MoreActivity.this, 10);
		cFragment = new SubscribeFragment();
		wFragment = new SubscribeFragment();
		fragments.add(cFragment);
		fragments.add(wFragment);
		titles.add("全部");
		// titles and c_ids grow in step, so the same index gives a tab's label and its c_id.
		c_ids.add("0");
		requestHttpNetwork();
		
	}

	/**
	 * Must run after titles and c_ids are filled, because the adapter's count and pages come from
	 * them. One page is prepared ahead, and up to two are kept offscreen.
	 */
	private void initViewPager() {
		ViewPager viewpager = (ViewPager) findViewById(R.id.collect_pager);
		indicator = (ScrollIndicatorView) findViewById(R.id.collect_indicator);
		indicator.setScrollBar(new ColorBar(this, Color.parseColor("#609FEF"), 5));
		indicator.setSplitAuto(true);
		indicator.setOnTransitionListener(new OnTransitionTextListener()
				.setColor(Color.parseColor("#609FEF"), Color.parseColor("#797979")));
		inflate = LayoutInflater.from(getApplicationContext());
		indicatorViewPager = new IndicatorViewPager(indicator, viewpager);
		indicatorViewPager.setPageCanScroll(true);
		indicatorViewPager.setPagePrepareNumber(1);
		indicatorViewPager.setPageOffscreenLimit(2);
		indicatorViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
		indicatorViewPager.setCurrentItem(setPos, true);
	}
	
	@Override
	protected void requestHttpNetwork() {
		super.requestHttpNetwork();
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("type", type);
		requestHttpPost(Protocol.ProtocolType.API_CLASSIFY1, requestParams,
				ApiMoreCateEntity.class);
		setProgressShown(true);
	}
	
	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType,
			Object responseObj) {
		super.onHttpSuccess(urlType, responseObj);
		D.loge(responseObj.toString());
		
		if (urlType.equals(Protocol.ProtocolType.API_CLASSIFY1)) {
			ApiMoreCateEntity entity = (ApiMoreCateEntity) responseObj;
			// Any code other than 1 leaves the screen without a pager. Code 1 with an empty result
			// still builds a pager, with only the "全部" tab.
			if ( null != entity && 1==entity.code) {
				if(entity.result != null  && entity.result.size() > 0){
					for(int j=0;j<entity.result.size();j++){
						titles.add(entity.result.get(j).title);
						String _id = entity.result.get(j).c_id;
						c_ids.add(_id);
						// The loop index is shifted by one to account for the leading "全部" tab.
						if(_id.equals(c_id)){
							setPos = j+1;
						}
					}
				}
			    initViewPager();
			}
		}
	}
	
	private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
		public MyAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getCount() {
			return titles.size();
		}

		@Override
		public View getViewForTab(int position, View convertView,
				ViewGroup container) {
			// A recycled tab view is reused, so the tab_top root must be a TextView for the cast
			// below.
			if (convertView == null) {
				convertView = inflate.inflate(R.layout.tab_top, container, false);
			}
			TextView textView = (TextView) convertView;
			textView.setBackgroundColor(Color.WHITE);
			textView.setText(titles.get(position));
			textView.setPadding((int) (padding * 1.5), padding, (int) (padding * 1.5), padding);
			return convertView;
		}

		@Override
		public Fragment getFragmentForPage(int position) {
			BaseRefreshListFragment fragment;
			// Type 5, 4 and 3 each get their own fragment class; every other type, including 1, 2
			// and 6, uses MoreGKKFragment. Each fragment receives type and the c_id of its tab.
			if("5".equals(type)){
				fragment = new MoreZTFragment();
				Bundle bundle = new Bundle();
				bundle.putString("type", type);
				bundle.putString("c_id", c_ids.get(position));
				fragment.setArguments(bundle);
			}else if("4".equals(type)){
				fragment = new MoreFCFragment();
				Bundle bundle = new Bundle();
				bundle.putString("type", type);
				bundle.putString("c_id", c_ids.get(position));
				fragment.setArguments(bundle);
			}else if("3".equals(type)){
				fragment = new MoreXSFragment();
				Bundle bundle = new Bundle();
				bundle.putString("type", type);
				bundle.putString("c_id", c_ids.get(position));
				fragment.setArguments(bundle);
			}else{
			    fragment = new MoreGKKFragment();
				Bundle bundle = new Bundle();
				bundle.putString("type", type);
				bundle.putString("c_id", c_ids.get(position));
				fragment.setArguments(bundle);
			}
			return fragment;
		}

		@Override
		public int getItemPosition(Object object) {
			// Reporting every page as changed makes the pager rebuild its pages whenever the
			// adapter is notified.
			return PagerAdapter.POSITION_NONE;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.collect_back :
				finish();
				break;
			// The button label and delete view show the state being entered, and the flag is
			// flipped afterwards. Listeners run after the flip, so isEditMode returns the new
			// state to them.
			case R.id.collect_edit :
				if (isEdit) {
					editView.setText("编辑");
					deleteView.setVisibility(View.GONE);
 				} else {
					editView.setText("完成");
					deleteView.setVisibility(View.VISIBLE);
				}
				isEdit = !isEdit ? true : false;
				if(listeners != null){
					for(OnStateChangedListener listener : listeners){
						listener.onStateChanged();
					}
				}
				break;
			case R.id.searchBtn:
				startActivity(new Intent(MoreActivity.this, GlobleSearchActivity.class));
			break;
		}
	}

	private void deleteFavorite(String fids) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("fid", fids);
		HttpManager.post(this, "http://www.app-host.example/api/favorites/delete", params, new DeleteFavoriteHandler(this, true), 15000);
	}

	/**
	 * Lets listening fragments query the current mode when they receive onStateChanged.
	 */
	public boolean isEditMode() {
		return isEdit;
	}
	
	public void addStateChangeListener(OnStateChangedListener listener){
		this.listeners.add(listener);
	}
	
	public void removeStateChangeListener(OnStateChangedListener listener){
		this.listeners.remove(listener);
	}

	/**
	 * onStateChanged fires on each edit toggle, and onDelete fires after a delete succeeds.
	 */
	public interface OnStateChangedListener {
		void onStateChanged();
		void onDelete();
	}

	/**
	 * Handles the reply to a favorite-delete request made with a progress dialog.
	 */
	class DeleteFavoriteHandler extends VolleryListener {

		public DeleteFavoriteHandler(Context context, boolean showDialog) {
			super(context, showDialog);
		}

		@Override
		public void onResponse(String response) {
			super.onResponse(response);
			try {
				JSONObject obj = new JSONObject(response);
				// Only code 1 notifies listeners. The server's message is shown whatever the code,
				// and a reply that is not JSON shows the failure text instead.
				if(obj.optInt("code") == 1){
					if(listeners != null){
						for(OnStateChangedListener listener : listeners){
							listener.onDelete();
						}
						
					}
				}
				Toast.makeText(MoreActivity.this, obj.optString("message"), Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				Toast.makeText(MoreActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// A network error shows the same failure text as an unparsable reply.
			Toast.makeText(MoreActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
			super.onErrorResponse(error);
		}
	}
	
	//用户栏目访问时间
	private long enter_time;
	@Override
	protected void onStart() {
		super.onStart();
		// Marks the start of the visible period that onStop records.
		enter_time = System.currentTimeMillis();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Each start-stop pair produces one entry spanning enter_time to now, written through the
		// shared Dao instance.
		Log log = new Log(22, enter_time, System.currentTimeMillis(), "", "0", 0, 0);
		Dao.getInstance(this).insertOrUpdateLog(this, log);
	}

}
