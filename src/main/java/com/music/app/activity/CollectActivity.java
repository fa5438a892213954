/*
 * Favorites screen with two swipeable tabs, each a CollectFragment told its category through a
 * "cate" argument. The edit button toggles edit mode, shows or hides the delete button and
 * notifies every registered state listener. Fragments read isEditMode and register through
 * addStateChangeListener. Deleting joins the checked ids of both fragments and posts them to the
 * server; on success every listener gets onDelete. Time on screen is logged between onStart and
 * onStop.
 */
package com.music.app.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.music.app.db.Dao;
import com.music.app.domain.Log;
import com.music.app.fragment.CollectFragment;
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

public class CollectActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Page order: index 0 is cFragment and index 1 is wFragment, matching the order of titles.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private String[] titles = { "音频", "视频" };

	private LayoutInflater inflate;
	private int padding;

	private ScrollIndicatorView indicator;
	private IndicatorViewPager indicatorViewPager;

	private View deleteView;
	private TextView editView;
	private boolean isEdit;
	private long enter_time;
	
	private CollectFragment wFragment;
	private CollectFragment cFragment;
	
	/**
	 * Adds nothing to the SubscribeActivity interface; listeners are stored and called through
	 * that parent type.
	 */
	public interface OnStateChangedListener extends SubscribeActivity.OnStateChangedListener {
	}

	private List<SubscribeActivity.OnStateChangedListener> listeners = new ArrayList<SubscribeActivity.OnStateChangedListener>();
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);

		findViewById(R.id.collect_back).setOnClickListener(this);
		deleteView = findViewById(R.id.collect_delete);
		editView = (TextView) findViewById(R.id.collect_edit);
		deleteView.setOnClickListener(this);
		editView.setOnClickListener(this);
		// Tabs use this dip2px result for 10 vertically and 1.5 times it horizontally.
		padding = Constants.dip2px(this, 10);
		Bundle bundle1 = new Bundle();
		// Category "1" goes to the first tab and "2" to the second.
		bundle1.putString("cate", "1");	
		cFragment = new CollectFragment();
		cFragment.setArguments(bundle1);
	
		wFragment = new CollectFragment();
	
		Bundle bundle2 = new Bundle();
		bundle2.putString("cate", "2");
		wFragment.setArguments(bundle2);
		fragments.add(cFragment);
		fragments.add(wFragment);
		ViewPager viewpager = (ViewPager) findViewById(R.id.collect_pager);
		indicator = (ScrollIndicatorView) findViewById(R.id.collect_indicator);
		indicator.setScrollBar(new ColorBar(this, Color.parseColor("#609FEF"),
				5));
		indicator.setSplitAuto(true);
		indicator.setOnTransitionListener(new OnTransitionTextListener()
				.setColor(Color.parseColor("#609FEF"),
						Color.parseColor("#797979")));
		inflate = LayoutInflater.from(getApplicationContext());
		indicatorViewPager = new IndicatorViewPager(indicator, viewpager);
		indicatorViewPager.setPageCanScroll(true);
		// With an off-screen limit of 2, both pages stay attached while the user switches tabs.
		indicatorViewPager.setPagePrepareNumber(1);
		indicatorViewPager.setPageOffscreenLimit(2);
		indicatorViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.collect_back:
			finish();
			break;
		case R.id.collect_edit:
			// Text and visibility are set for the new mode before the flag flips: entering edit
			// mode shows delete, and leaving it hides delete.
			if (isEdit) {
				editView.setText("编辑");
				deleteView.setVisibility(View.GONE);
			} else {
				editView.setText("完成");
				deleteView.setVisibility(View.VISIBLE);
			}
			isEdit = !isEdit ? true : false;
			// Listeners run after the flag has changed, so isEditMode already returns the new mode
			// inside onStateChanged.
			if(listeners != null){
				for (SubscribeActivity.OnStateChangedListener stateChangedListener : listeners) {
					stateChangedListener.onStateChanged();
				}
			}
			break;
		case R.id.collect_delete:
			String wmIds = wFragment.getCheckedFids();
			String cIds = cFragment.getCheckedFids();
			// The first tab's ids come first. Everything from the last comma on is then removed,
			// so "3,5," plus "8," becomes "3,5,8"; nothing is sent when both are empty.
			String fids = cIds + wmIds;
			if(!TextUtils.isEmpty(fids) ){
				 // drop the trailing separator
				 fids = fids.substring(0, fids.lastIndexOf(","));
				 deleteFavorite(fids);
			}
			break;
		}
	}

	/**
	 * Sends the ids as the single "fid" parameter with a 15 second timeout; DeleteFavoriteHandler,
	 * built with a progress flag of true, handles the reply.
	 */
	private void deleteFavorite(String fids) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("fid", fids);
    	HttpManager.post(this, "http://www.courses.example/api/favorites/delete",params, new DeleteFavoriteHandler(this, true),15000);
	}
	
	 /**
	  * Inner class so it can reach the activity's listeners and show toasts on it.
	  */
	 class DeleteFavoriteHandler extends VolleryListener {

		 public DeleteFavoriteHandler(Context context, boolean isShowProgress) {
			 super(context, isShowProgress);
		 }
		 
		 @Override
		 public void onResponse(String response) {
			 super.onResponse(response);
			 try {
				JSONObject obj = new JSONObject(response);
				int code = obj.optInt("code");
				// Only code 1 makes listeners drop the deleted items; the server message is shown
				// whatever the code.
				if(code==1){
					if (listeners != null) {
						for (SubscribeActivity.OnStateChangedListener stateChangedListener : listeners) {
							stateChangedListener.onDelete();
						}
					}
				}
				Toast.makeText(CollectActivity.this, obj.optString("message"), Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				Toast.makeText(CollectActivity.this,"删除失败", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		 }
		 
		 @Override
		public void onErrorResponse(VolleyError error) {
			 Toast.makeText(CollectActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
			super.onErrorResponse(error);
		}
	}

	private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

		public MyAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public View getViewForTab(int position, View convertView,
				ViewGroup container) {
			// Reuses the tab view when one is given; the tab_top root must be a TextView for the
			// cast below.
			if (convertView == null) {
				convertView = inflate.inflate(R.layout.tab_top, container,
						false);
			}
			TextView textView = (TextView) convertView;
			textView.setBackgroundColor(Color.WHITE);
			textView.setText(titles[position]);
			textView.setPadding((int) (padding * 1.5), padding,
					(int) (padding * 1.5), padding);
			return convertView;
		}

		@Override
		public Fragment getFragmentForPage(int position) {
			return fragments.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// Every page is reported as changed, so the pager rebuilds its pages whenever the
			// adapter is notified.
			return FragmentPagerAdapter.POSITION_NONE;
		}
	}

	public boolean isEditMode() {

		return isEdit;
	}

	public void addStateChangeListener(SubscribeActivity.OnStateChangedListener onStateChangedListener) {
		listeners.add(onStateChangedListener);
	}

	public void removeStateChangeListener(
			SubscribeActivity.OnStateChangedListener onStateChangedListener) {
		listeners.remove(onStateChangedListener);
	}

	@Override
	protected void onStart() {
		super.onStart();
		enter_time = System.currentTimeMillis();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Stores the enter and leave times in milliseconds with 22 as the first argument; the
		// other fields are fixed values.
		Log log = new Log(22, enter_time, System.currentTimeMillis(), "", "0",
				0, 0);
		Dao.getInstance(this).insertOrUpdateLog(this, log);
	}
}
