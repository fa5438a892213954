/*
 * Download management screen with two swipeable tabs: finished downloads in a DownloadsFragment
 * first, and downloads in progress in a DownloadingFragment second. A tab indicator with a blue
 * bar and blue or grey tab text is linked to the ViewPager through IndicatorViewPager. Time on
 * screen is logged between onStart and onStop.
 */
package com.music.app.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.music.app.db.Dao;
import com.music.app.domain.Log;
import com.music.app.fragment.DownloadingFragment;
import com.music.app.fragment.DownloadsFragment;
import com.music.app.utils.Constants;
import com.wellavex.xueshenggongkaike.R;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;
import java.util.List;

public class DownloadManagerActivity extends FragmentActivity {

	private List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Indexed by page position, so titles and fragments must keep the same order and length.
	 */
	private String[] titles = { "已缓存", "缓存中" };

	private LayoutInflater inflate;
	private int padding;

	private ScrollIndicatorView indicator;
	private IndicatorViewPager indicatorViewPager;
	private long enter_time;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);

		findViewById(R.id.download_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		padding = Constants.dip2px(this, 10);
		DownloadsFragment loadsFragment = new DownloadsFragment();
		DownloadingFragment loadingFragment = new DownloadingFragment();
		// The order of adding here is the page order.
		fragments.add(loadsFragment);
		fragments.add(loadingFragment);
		ViewPager viewpager = (ViewPager) findViewById(R.id.download_pager);
		indicator = (ScrollIndicatorView) findViewById(R.id.moretab_indicator);
		indicator.setScrollBar(new ColorBar(this, Color.parseColor("#609FEF"),
				5));
		indicator.setSplitAuto(true);
		indicator.setOnTransitionListener(new OnTransitionTextListener()
				.setColor(Color.parseColor("#609FEF"),
						Color.parseColor("#797979")));
		inflate = LayoutInflater.from(getApplicationContext());
		indicatorViewPager = new IndicatorViewPager(indicator, viewpager);
		indicatorViewPager.setPageCanScroll(true);
		indicatorViewPager.setPagePrepareNumber(1);
		// An off-screen limit of 1 keeps the neighbour of the current page alive; with only two
		// pages, both stay.
		indicatorViewPager.setPageOffscreenLimit(1);
		indicatorViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
		
	}

	private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

		public MyAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getCount() {
			// Fixed at 2 rather than fragments.size(), so adding a page needs a change here as
			// well as in fragments and titles.
			return 2;
		}

		@Override
		public View getViewForTab(int position, View convertView,
				ViewGroup container) {
			// Reuses the tab view when one is given; its root must be a TextView. Padding of the
			// dip2px result for 10 gives 1.5 times that on the sides and once that at top and
			// bottom.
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

	@Override
	protected void onStart() {
		super.onStart();
		enter_time = System.currentTimeMillis();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Stores the enter and leave times in milliseconds with 23 as the first argument; onStart
		// resets enter_time, so each visit is timed from its own start.
		Log log = new Log(23, enter_time, System.currentTimeMillis(), "", "0",
				0, 0);
		Dao.getInstance(this).insertOrUpdateLog(this, log);
	}
}
