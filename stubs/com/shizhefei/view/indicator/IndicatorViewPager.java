/*
 * Stand-in for shizhefei's IndicatorViewPager: keeps a ScrollIndicatorView and a stock ViewPager
 * in step both ways; tab views and pages come from its adapter.
 */
package com.shizhefei.view.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class IndicatorViewPager {
	private final ScrollIndicatorView indicator;
	private final ViewPager viewPager;

	public IndicatorViewPager(ScrollIndicatorView indicator, ViewPager viewPager) {
		this.indicator = indicator;
		this.viewPager = viewPager;
		// Only the settled page is passed to the tabs, so the bar jumps when a page is selected.
		// The library's pager also passes the scroll offset, so the bar slides along during a
		// swipe.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				IndicatorViewPager.this.indicator.setCurrentItem(position);
			}
		});
	}

	/**
	 * Off: the pages do not follow a swipe, only the tabs and setCurrentItem change them.
	 */
	public void setPageCanScroll(boolean canScroll) {
		viewPager.setOnTouchListener(canScroll ? null : new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	/**
	 * Pages kept around the current one.
	 */
	public void setPagePrepareNumber(int number) {
		viewPager.setOffscreenPageLimit(number);
	}

	public void setPageOffscreenLimit(int limit) {
		viewPager.setOffscreenPageLimit(limit);
	}

	public void setAdapter(final IndicatorFragmentPagerAdapter adapter) {
		indicator.tabs.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			View tab = adapter.getViewForTab(i, null, indicator.tabs);
			final int position = i;
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentItem(position, true);
				}
			});
			indicator.tabs.addView(tab, indicator.tabParams());
		}
		viewPager.setAdapter(adapter.pagerAdapter);
		indicator.setCurrentItem(viewPager.getCurrentItem());
	}

	public void setCurrentItem(int item, boolean anim) {
		viewPager.setCurrentItem(item, anim);
		indicator.setCurrentItem(item);
	}

	public static abstract class IndicatorFragmentPagerAdapter {
		final FragmentPagerAdapter pagerAdapter;

		public IndicatorFragmentPagerAdapter(FragmentManager fragmentManager) {
			pagerAdapter = new FragmentPagerAdapter(fragmentManager) {
				@Override
				public Fragment getItem(int position) {
					return getFragmentForPage(position);
				}

				@Override
				public int getCount() {
					return IndicatorFragmentPagerAdapter.this.getCount();
				}

				@Override
				public int getItemPosition(Object object) {
					return IndicatorFragmentPagerAdapter.this.getItemPosition(object);
				}
			};
		}

		public abstract int getCount();

		public abstract View getViewForTab(int position, View convertView, ViewGroup container);

		public abstract Fragment getFragmentForPage(int position);

		public int getItemPosition(Object object) {
			return FragmentPagerAdapter.POSITION_UNCHANGED;
		}
	}
}
