/*
 * Shows a two-tab pager of subscription lists, each page a new SubscribeFragment whose "type"
 * argument is the tab index plus one. The header's edit button flips an edit flag and shows or
 * hides a delete button. Both buttons notify every OnStateChangedListener registered through
 * addStateChangeListener. A successful delete reply from the server notifies the same listeners.
 * The time between onStart and onStop is stored as a Log record through Dao.
 */
package com.music.app.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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
import com.music.app.fragment.SubscribeFragment;
import com.music.app.utils.Constants;
import com.music.app.utils.HttpManager;
import com.music.app.utils.VolleryListener;
import com.wellavex.xueshenggongkaike.R;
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

public class SubscribeActivity extends FragmentActivity implements View.OnClickListener{

	private ScrollIndicatorView indicator;
	private IndicatorViewPager indicatorViewPager;
	/**
	 * The array length sets the page count, and the index sets both the tab label and the fragment
	 * type: index 0 gives "1", index 1 gives "2".
	 */
	private String[] titles = new String[] { "学声频道", "专题" };
	private LayoutInflater inflate;
	/**
	 * Base tab padding in pixels, from Constants.dip2px for 10; set in onCreate before the adapter
	 * that reads it is attached.
	 */
	private int padding;
	private View deleteView;
	private TextView editView;
	/**
	 * Starts false and is flipped on each edit tap; isEditMode exposes it to listeners.
	 */
	private boolean isEdit;
	/**
	 * Callbacks for the page views: onStateChanged follows each edit toggle, and onDelete follows
	 * a delete tap or a delete reply with code 1.
	 */
	public interface OnStateChangedListener{
		public void onStateChanged();
		public void onDelete();
	}
	/**
	 * Created with the field, so it is never null. Duplicates are allowed, so a listener added
	 * twice is called twice, and remove drops one occurrence.
	 */
	private List<OnStateChangedListener> listeners = new ArrayList<OnStateChangedListener>();
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);
		findViewById(R.id.collect_back).setOnClickListener(this);
		((TextView)findViewById(R.id.title_tv)).setText("我的订阅");
		deleteView = findViewById(R.id.collect_delete);
		editView = (TextView)findViewById(R.id.collect_edit);
		deleteView.setOnClickListener(this);
		editView.setOnClickListener(this);
		padding = Constants.dip2px(SubscribeActivity.this, 10);
		ViewPager viewPager = (ViewPager)findViewById(R.id.collect_pager);
		indicator = (ScrollIndicatorView)findViewById(R.id.collect_indicator);
		indicator.setScrollBar(new ColorBar(this, Color.parseColor("#609FEF"), 5));
		indicator.setSplitAuto(true);
		indicator.setOnTransitionListener(new OnTransitionTextListener().setColor(Color.parseColor("#609FEF"),Color.parseColor("#797979")));
		inflate = LayoutInflater.from(getApplicationContext());
		indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
		indicatorViewPager.setPageCanScroll(true);
		// With only two pages, a prepare count of 1 and an offscreen limit of 2 keep both
		// fragments alive while swiping.
		indicatorViewPager.setPagePrepareNumber(1);
		indicatorViewPager.setPageOffscreenLimit(2);
		// Attached last because the adapter uses inflate and padding, which are set above.
		indicatorViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.collect_back:
			finish();
			break;
		case R.id.collect_edit:
			// The label and delete-button visibility are chosen from the old state before it is
			// flipped.
			if(isEdit){
				editView.setText("编辑");
				deleteView.setVisibility(View.GONE);
			}else{
				editView.setText("完成");
				deleteView.setVisibility(View.VISIBLE);
			}
			// Flipped before the listeners run, so isEditMode inside onStateChanged already
			// returns the new mode.
			isEdit = !isEdit;
			if(listeners != null){
				for (OnStateChangedListener onStateChangedListener : listeners) {
					onStateChangedListener.onStateChanged();
				}
			}
			break;
		case R.id.collect_delete:
			if(listeners != null){
				for (OnStateChangedListener onStateChangedListener : listeners) {
					onStateChangedListener.onDelete();
				}
			}
			break;
		}
	}
	
	/**
	 * Supplies the tab views and page fragments for the indicator pager.
	 */
	private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter{
		public MyAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}
		@Override
		public int getCount() {
			return titles.length;
		}
		@Override
		public View getViewForTab(int position, View convertView,ViewGroup container) {
			// Reuses a recycled tab view if one is given. The cast below requires the root of
			// tab_top to be a TextView.
			if (convertView == null) {
				convertView = inflate.inflate(R.layout.tab_top, container, false);
			}
			TextView textView = (TextView) convertView;
			textView.setBackgroundColor(Color.WHITE);
			textView.setText(titles[position]);
			// Horizontal padding is 1.5 times the base. For example, a 30 px base gives 45 px left
			// and right and 30 px top and bottom.
			textView.setPadding((int)(padding*1.5), padding, (int)(padding*1.5), padding);
			return convertView;
		}
		@Override
		public Fragment getFragmentForPage(int position) {
			// Builds a new fragment on each call. It carries only the type argument, so the page
			// content depends on that value.
			Fragment mFragment = new SubscribeFragment();
			Bundle bundle = new Bundle();
			bundle.putString("type", String.valueOf(position+1));
			mFragment.setArguments(bundle);
			return mFragment;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
			// so it rebuilds the pages.
			return PagerAdapter.POSITION_NONE;
		}
	}
	
	/**
	 * Posts the given ids as the "fid" parameter with a 15-second timeout (1000*15 ms). It passes
	 * true for the handler's showDialog flag.
	 */
	private void deleteFavorite(String fids){
		Map<String, String> params = new HashMap<String, String>();
		params.put("fid", fids);
		HttpManager.post(SubscribeActivity.this, "http://www.appserver.example/api/favorites/delete", params, new DeleteFavoriteHandler(SubscribeActivity.this, true), 1000*15);
	}
	
	class DeleteFavoriteHandler extends VolleryListener{

		public DeleteFavoriteHandler(Context context,boolean showDialog) {
			super(context,showDialog);
		}
		
		@Override
		public void onResponse(String t) {
			// Runs the base VolleryListener handling before parsing the reply.
			super.onResponse(t);
			try {
				JSONObject jsonObject = new JSONObject(t);
				// Only code 1 counts as success. A missing code reads as 0 through optInt and
				// notifies no one.
				if(jsonObject.optInt("code") == 1){
					if(listeners != null){
						for (OnStateChangedListener onStateChangedListener : listeners) {
							onStateChangedListener.onDelete();
						}
					}
				}
				// The server message is toasted whatever the code. A missing message gives an
				// empty toast, because optString returns "".
				Toast.makeText(SubscribeActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				// A body that is not JSON is reported as a failed delete.
				Toast.makeText(SubscribeActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
		
		@Override
		public void onErrorResponse(VolleyError error) {
			// Network or server errors show the same failure toast, then the base handler runs.
			Toast.makeText(SubscribeActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
			super.onErrorResponse(error);
		}
	}
	
	public boolean isEditMode(){
		return isEdit;
	}
	
	public void addStateChangeListener(OnStateChangedListener listener){
		listeners.add(listener);
	}
	public void removeStateChangeListener(OnStateChangedListener listener){
		listeners.remove(listener);
	}
	private long enter_time;
	@Override
	protected void onStart() {
		super.onStart();
		// Start of the visible period logged in onStop.
		enter_time = System.currentTimeMillis();
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Records the constant 22 with the start and stop times of this visit; the other arguments
		// are fixed values.
		com.music.app.domain.Log log = new com.music.app.domain.Log(22, enter_time, System.currentTimeMillis(), "", "0", 0, 0);
		Dao.getInstance(this).insertOrUpdateLog(this, log);
	}
}
