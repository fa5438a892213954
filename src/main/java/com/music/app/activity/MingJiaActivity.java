/*
 * Shows a library screen of category tabs over a view pager, titled by the "type" extra ("1" or
 * "2"). onCreate adds a fixed first tab with id "0" and requests the category list; the pager is
 * built only after a successful response appends the server categories. Each page is a fresh
 * MoreMJFragment that receives its category id. An edit flag and a list of listeners let pages
 * react to mode changes and to a confirmed deletion. Start and stop times of each visit are
 * written as a log entry.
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
import com.music.app.fragment.MoreMJFragment;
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

public class MingJiaActivity extends BaseHttpFragmentActivity implements View.OnClickListener {
	private IndicatorViewPager indicatorViewPager;
	private ScrollIndicatorView indicator;
	private LayoutInflater inflate;
	private int padding;
	private View deleteView;
	private TextView editView;
	private SubscribeFragment cFragment;
	private SubscribeFragment wFragment;
	private long enter_time;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		String title = null;
		// Both extras override the field defaults; a missing extra yields null, which does not
		// equal "1" or "2".
		type = getIntent().getStringExtra("type");
		c_id = getIntent().getStringExtra("c_id");
		if ("1".equals(type)) {
			title = "名家库";
		} else if ("2".equals(type)) {
			title = "作品库";
		}
		((TextView) findViewById(R.id.title_tv)).setText(title + "");
		findViewById(R.id.collect_back).setOnClickListener(this);
		deleteView = findViewById(R.id.collect_delete);
		deleteView.setOnClickListener(this);
		
		findViewById(R.id.searchBtn).setOnClickListener(this);
		findViewById(R.id.moreBtn).setOnClickListener(this);

		// 10 dp converted to pixels; tab text uses it vertically and 1.5 times it horizontally.
		padding = Constants.dip2px(this, 10);
		cFragment = new SubscribeFragment();
		wFragment = new SubscribeFragment();
		
		fragments.add(cFragment);
		fragments.add(wFragment);
		titles.add("全部");
		// The fixed first tab keeps index 0, so each server category at index j ends up at tab j +
		// 1.
		ids.add("0");
		requestHttpNetwork();
	}
	
	@SuppressWarnings("deprecation")
	private void initViewPager() {
		ViewPager viewPager = (ViewPager) findViewById(R.id.collect_pager);
		indicator = (ScrollIndicatorView) findViewById(R.id.collect_indicator);
		indicator.setScrollBar(new ColorBar(this, Color.parseColor("#609FEF"), 5));
		indicator.setSplitAuto(true);
		indicator.setOnTransitionListener(new OnTransitionTextListener().setColor(Color.parseColor("#609FEF"), Color.parseColor("#797979")));
		inflate = LayoutInflater.from(getApplicationContext());
		indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
		indicatorViewPager.setPageCanScroll(true);
		// 设置预加载页面数目，优化滑动体验
		indicatorViewPager.setPagePrepareNumber(1);
		// 防止fragment被回收
		indicatorViewPager.setPageOffscreenLimit(2);

		indicatorViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
		// setPos is 0 unless a server category id matched c_id.
		indicatorViewPager.setCurrentItem(setPos, true);
	}

	/**
	 * titles and ids are parallel lists: the same index gives a tab's label and the id its page is
	 * given.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private List<String> titles = new ArrayList<String>();
	private List<String> ids = new ArrayList<String>();
	String type = "1";//1名家库 2作品库
	String c_id = "0";//全部0
	int setPos = 0;
	@Override
	protected void requestHttpNetwork() {
		super.requestHttpNetwork();
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("type", type);//1名家库 2作品库
		requestHttpPost(Protocol.ProtocolType.API_CATEGORY, requestParams, ApiMoreCateEntity.class);
		// The progress indicator is shown once the request is sent.
		setProgressShown(true);
	}
	
	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj) {
		super.onHttpSuccess(urlType, responseObj);
		D.loge(responseObj.toString());
		if (urlType.equals(Protocol.ProtocolType.API_CATEGORY)) {
			ApiMoreCateEntity entity = (ApiMoreCateEntity) responseObj;
			if (entity != null) {
				if (entity.code == 1) {
					// An empty or missing list still builds the pager with only the first tab.
					if (entity.result != null && entity.result.size() > 0) {
						for (int j = 0; j < entity.result.size(); j++) {
							titles.add(entity.result.get(j).title);
							String _id = entity.result.get(j).id;
							ids.add(_id);
							if (_id.equals(c_id)) {
								// Example: with c_id "7" and server ids "3", "5", "7", the match
								// is at j = 2, so the pager opens on tab 3, after the fixed tab
								// and the first two categories.
								setPos = j + 1;
							}
						}
					}
					// Runs only when the code is 1; any other code leaves the screen without a
					// pager.
					initViewPager();
				}
			}
			
		}
	}
	
	private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
		public MyAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getCount() {
			// Tab count follows titles, which is one more than the number of server categories.
			return titles.size();
		}

		@Override
		public View getViewForTab(int position, View convertView, ViewGroup container) {
			if (convertView == null) {
				convertView = inflate.inflate(R.layout.tab_top, container, false);
			}
			TextView textView = (TextView) convertView;
			textView.setBackgroundColor(Color.WHITE);
			textView.setText(titles.get(position));
			// Example: a padding of 20 px gives 30 px left and right and 20 px top and bottom.
			textView.setPadding((int) (padding * 1.5), padding, (int) (padding * 1.5), padding);
			return convertView;
		}

		@Override
		public Fragment getFragmentForPage(int position) {
			// A new fragment is built per request, carrying only its category id from the ids
			// list.
			MoreMJFragment fragment = new MoreMJFragment();
			Bundle bundle = new Bundle();
			bundle.putString("id",ids.get(position));
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public int getItemPosition(Object object) {
			// 所有页面在刷新时都重新创建
			return PagerAdapter.POSITION_NONE;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.collect_back:
			finish();
			break;
		case R.id.collect_edit:
			if (isEdit) {
				editView.setText("编辑");
				deleteView.setVisibility(View.GONE);
			} else {
				editView.setText("完成");
				deleteView.setVisibility(View.VISIBLE);
			}
			// The flag is flipped after the labels change and before listeners run, so isEditMode
			// already returns the new state inside onStateChanged.
			isEdit = !isEdit;
			if (listeners != null) {
				for (OnStateChangedListener listener : listeners) {
					listener.onStateChanged();
				}
			}
			break;
		case R.id.searchBtn:
			startActivity(new Intent(this, GlobleSearchActivity.class));
			break;
		default:
			break;
		}
	}
	
	private void deleteFavorite(String fids){
		Map<String, String> params = new HashMap<String, String>();
		params.put("fid", fids);
		HttpManager.post(this, "https://www.open-lessons.example/api/favorites/delete", params, new DeleteFavoriteHandler(this, true),15*1000);
	}
	
	/**
	 * Starts false; pages read it through isEditMode.
	 */
	private boolean isEdit;
	/**
	 * Listeners are kept until removed; each is called in insertion order.
	 */
	private List<OnStateChangedListener> listeners = new ArrayList<OnStateChangedListener>();

	public boolean isEditMode() {
		return isEdit;
	}

	public void addStateChangeListener(OnStateChangedListener listener) {
		listeners.add(listener);
	}

	public void removeStateChangeListener(OnStateChangedListener listener) {
		listeners.remove(listener);
	}

	/**
	 * onStateChanged fires when the edit flag flips; onDelete fires only after the server confirms
	 * a deletion.
	 */
	public interface OnStateChangedListener {
		void onStateChanged();

		void onDelete();
	}


	
	class DeleteFavoriteHandler extends VolleryListener {

		public DeleteFavoriteHandler(Context mContext, boolean showDialog) {
			super(mContext, showDialog);
		}

		@Override
		public void onResponse(String response) {
			super.onResponse(response);
			try {
				JSONObject obj = new JSONObject(response);
				int code = obj.optInt("code");
				// Listeners are told only on code 1, but the server message is shown for any code.
				if(1 == code){
					if (listeners != null) {
						for (OnStateChangedListener listener : listeners) {
							listener.onDelete();
						}
					}
				}
				Toast.makeText(MingJiaActivity.this, obj.optString("message"), Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				Toast.makeText(MingJiaActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			Toast.makeText(MingJiaActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
			super.onErrorResponse(error);
		}
	}
	

	
	@Override
	protected void onStart() {
		super.onStart();
		enter_time = System.currentTimeMillis();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Log log = new Log(
				22,
				enter_time,
				System.currentTimeMillis(),
				"", "0", 0, 0);
		Dao.getInstance(this).insertOrUpdateLog(this, log);
	}
}
