/*
 * Shows a course or works catalogue split into category pages. The caller passes the category
 * JSON, a "from" type and a preselected id as intent extras, and parseJson turns them into
 * categoryList with an "all" entry at index 0. That one list drives the tab strip adapter, which
 * builds a CourseFilterFragment per entry. It also drives the TopMore popup opened from the
 * category_all view, and a pick there moves the pager through onSelected. onStart and onStop
 * bracket each visible stretch and write it as a Log row whose code depends on "from".
 */
package com.music.app.activity;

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
import android.widget.PopupWindow;
import android.widget.TextView;

import com.music.app.DataApplication;
import com.music.app.db.Dao;
import com.music.app.domain.Category;
import com.music.app.domain.Log;
import com.music.app.fragment.CourseFilterFragment;
import com.music.app.utils.Constants;
import com.music.app.weiget.TopMore;
import com.wellavex.xueshenggongkaike.R;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseFilter extends FragmentActivity implements View.OnClickListener, TopMore.OnSelectedListener,
		PopupWindow.OnDismissListener {

	/**
	 * Bundle key under which each page fragment receives its position in categoryList.
	 */
	public static final String INTENT_INT_INDEX = "intent_int_index";

	/**
	 * Filled once by parseJson before the adapter is set; getCount, tab titles, page fragments and
	 * the TopMore popup all index into this same list, so their positions agree.
	 */
	private List<Category> categoryList = new ArrayList<Category>();

	private IndicatorViewPager indicatorViewPager;
	private ScrollIndicatorView indicator;

	private LayoutInflater inflate;

	private TopMore moreView;
	private View backView;

	/**
	 * The category_all view, kept so onDismiss can run the same rotateAnim on it that onClick ran
	 * when opening the popup.
	 */
	private View anchor;

	/**
	 * Start of the current visible stretch, set in onCreate and again in each onStart, read in
	 * onStop.
	 */
	private long enter_time;
	
	/**
	 * Type from the "from" extra, -1 when absent; it becomes the type of the "all" entry and picks
	 * the log code in onStop.
	 */
	private int from;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_filter);
		
		enter_time = System.currentTimeMillis();

		backView = findViewById(R.id.course_filter_back);
		backView.setOnClickListener(this);

		
		String json = getIntent().getStringExtra("json");
		// Must be read before parseJson runs, because the "all" entry is built with it.
		from = getIntent().getIntExtra("from", -1);
		// 0 when absent; compared with each category id to set selectedIndex.
		int selected_id = getIntent().getIntExtra("selected_id", 0);
		parseJson(json,selected_id);
		
		anchor = findViewById(R.id.category_all);
		anchor.setOnClickListener(this);
		
		ViewPager viewPager = (ViewPager) findViewById(R.id.moretab_viewPager);
		indicator = (ScrollIndicatorView) findViewById(R.id.moretab_indicator);
		
		indicator.setScrollBar(new ColorBar(this, Color.parseColor("#5A86D5"), 10));
		indicator.setSplitAuto(false);
		
		indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
		indicatorViewPager.setPageCanScroll(false);
		indicatorViewPager.setPagePrepareNumber(1);
		// The offscreen limit equals the number of categories, so pages already created stay alive
		// instead of being dropped when far from the current one.
		indicatorViewPager.setPageOffscreenLimit(categoryList.size());
		inflate = LayoutInflater.from(getApplicationContext());
		indicatorViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
		// Opens on the page that parseJson matched, without animation.
		indicatorViewPager.setCurrentItem(selectedIndex, false);
	}
	
	
	/**
	 * Stays 0, the "all" page, when selected_id matches no category.
	 */
	int selectedIndex = 0;
	private void parseJson(String json, int selected_id) {
		try {
			// Malformed JSON throws here, before the "all" entry is added, so categoryList stays
			// empty.
			JSONArray resultArr = new JSONArray(json);
			categoryList.add(new Category("", "全部",from));
			for (int i = 0; i < resultArr.length(); i++) {
				JSONObject obj = resultArr.optJSONObject(i);
				// Each id must be a decimal integer string, since it is compared through
				// Integer.valueOf below.
				String id = obj.optString("id");
				String title = obj.optString("title");
				// optInt gives 0 when "type" is absent.
				int type = obj.optInt("type");
				Category category = new Category(id, title,type);
				categoryList.add(category);
				// index 0 is the "all" entry, so categories are shifted by one
				if(selected_id == Integer.valueOf(id)){
					// Example: selected_id 7 matching the third array element (i = 2) gives
					// selectedIndex 3.
					selectedIndex = (i + 1);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.course_filter_back:
			finish();

			break;
		case R.id.category_all:
			DataApplication app = (DataApplication) getApplicationContext();
			app.rotateAnim(v);
			// Tapping the anchor toggles the popup: a showing one is dismissed and onDismiss
			// restores the tab strip; otherwise a new TopMore is built around the current tab.
			if(moreView != null && moreView.isShow()){
				moreView.dismiss();
			}else{
				// While the popup is open, select_category takes the tab strip's place; onDismiss
				// swaps them back.
				findViewById(R.id.select_category).setVisibility(View.VISIBLE);
				indicator.setVisibility(View.INVISIBLE);
				moreView = new TopMore(this, indicator.getCurrentItem(), categoryList);
				moreView.show(v, backView);
				moreView.setOnSelectedListener(this);
				moreView.setOnPopupDismissListener(this);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onSelected(int selectedPosition) {
			indicatorViewPager.setCurrentItem(selectedPosition, true);
	}

	@Override
	public void onDismiss() {
		findViewById(R.id.select_category).setVisibility(View.INVISIBLE);
		indicator.setVisibility(View.VISIBLE);
		DataApplication app = (DataApplication) getApplicationContext();
		app.rotateAnim(anchor);
	}

	/**
	 * Supplies one tab and one fragment per categoryList entry, in list order.
	 */
	private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

		public MyAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getCount() {
			return categoryList.size();
		}

		@Override
		public View getViewForTab(int position, View convertView, ViewGroup container) {
			if (convertView == null) {
				convertView = inflate.inflate(R.layout.tab_top, container, false);
			}
			TextView textView = (TextView) convertView;
			String title = categoryList.get(position % categoryList.size()).getTitle();
			
			textView.setText(title);
			textView.setPadding(20, 0, 20, 0);
			return convertView;
		}

		@Override
		public Fragment getFragmentForPage(int position) {
			Category category = categoryList.get(position);
			CourseFilterFragment fragment = new CourseFilterFragment();
			Bundle bundle = new Bundle();
			// Each fragment gets its position and its Category; putSerializable requires Category
			// to be Serializable.
			bundle.putInt(INTENT_INT_INDEX, position);
			bundle.putSerializable("category", category);
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as gone on notifyDataSetChanged, so
			// pages are rebuilt rather than reused.
			return PagerAdapter.POSITION_NONE;
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each visit's log starts when the screen shows again, as onStop ends it.
		enter_time = System.currentTimeMillis();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Log code is 11 when opened from courses, 13 from works, and -1 for any other or missing
		// "from".
		int mainnterface = -1;
		if(from == Constants.TYPE_COURSE){
			mainnterface = 11;
		}else if(from == Constants.TYPE_WORKS){
			mainnterface = 13;
		}
		// The row spans from the last onStart, or onCreate, up to this stop.
		Log log = new Log(mainnterface, enter_time, System.currentTimeMillis(), "", "0", 0, 0);
		Dao.getInstance(this).insertOrUpdateLog(this, log);
	}

}
