/*
 * Stand-in for the ConvenientBanner library: a banner over a stock ViewPager that shows one page
 * per item through the holders its creator makes, loops round, turns by itself at the given
 * interval, and marks the current page with a row of indicator dots.
 */
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;

import java.util.ArrayList;
import java.util.List;

public class ConvenientBanner<T> extends RelativeLayout {
	public enum PageIndicatorAlign {
		ALIGN_PARENT_RIGHT
	}

	/** Pages on either side of the first, so that the banner loops both ways. */
	private static final int LOOPS = 1000;

	private final ViewPager viewPager;
	private final LinearLayout dots;
	private List<T> datas = new ArrayList<T>();
	private int[] indicatorIds;
	private long interval;
	private boolean turning;

	private final Runnable turn = new Runnable() {
		@Override
		public void run() {
			if (turning && datas.size() > 1) {
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
				postDelayed(this, interval);
			}
		}
	};

	public ConvenientBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		dots = new LinearLayout(context);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_BOTTOM);
		params.addRule(CENTER_HORIZONTAL);
		int margin = (int) (10 * getResources().getDisplayMetrics().density);
		params.setMargins(margin, margin, margin, margin);
		addView(dots, params);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				markDots();
			}
		});
	}

	public ConvenientBanner<T> setPages(final CBViewHolderCreator creator, final List<T> datas) {
		this.datas = datas;
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return datas.size() > 1 ? datas.size() * LOOPS * 2 : datas.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			@SuppressWarnings("unchecked")
			public Object instantiateItem(ViewGroup container, int position) {
				Holder<T> holder = (Holder<T>) creator.createHolder();
				View view = holder.createView(container.getContext());
				int index = position % datas.size();
				holder.UpdateUI(container.getContext(), index, datas.get(index));
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		viewPager.setCurrentItem(datas.size() > 1 ? datas.size() * LOOPS : 0, false);
		if (indicatorIds != null) {
			setPageIndicator(indicatorIds);
		}
		return this;
	}

	/**
	 * ids[0] marks the other pages, ids[1] the current one.
	 */
	public ConvenientBanner<T> setPageIndicator(int[] ids) {
		indicatorIds = ids;
		dots.removeAllViews();
		for (int i = 0; datas.size() > 1 && i < datas.size(); i++) {
			ImageView dot = new ImageView(getContext());
			dot.setPadding(5, 0, 5, 0);
			dots.addView(dot);
		}
		markDots();
		return this;
	}

	private void markDots() {
		for (int i = 0; i < dots.getChildCount(); i++) {
			int current = viewPager.getCurrentItem() % datas.size();
			((ImageView) dots.getChildAt(i)).setImageResource(indicatorIds[i == current ? 1 : 0]);
		}
	}

	/**
	 * The align argument is not read, so the dots always move to the right edge. The library
	 * places them by the value given.
	 */
	public ConvenientBanner<T> setPageIndicatorAlign(PageIndicatorAlign align) {
		LayoutParams params = (LayoutParams) dots.getLayoutParams();
		params.addRule(CENTER_HORIZONTAL, 0);
		params.addRule(ALIGN_PARENT_RIGHT);
		dots.setLayoutParams(params);
		return this;
	}

	/**
	 * Turning goes on while the user touches the pager. The library's banner stops turning on a
	 * touch down and starts it again when the touch ends.
	 */
	public void startTurning(long interval) {
		stopTurning();
		this.interval = interval;
		turning = true;
		postDelayed(turn, interval);
	}

	public void stopTurning() {
		turning = false;
		removeCallbacks(turn);
	}
}
