/*
 * Stand-in for shizhefei's ScrollIndicatorView: a row of tabs that scrolls sideways, the current
 * one marked by the ColorBar under it and by the transition colours.
 */
package com.shizhefei.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

/**
 * The tabs are whatever views sit in the inner row. setCurrentItem is package-private here; it
 * marks the chosen tab selected, recolours text tabs and smooth-scrolls to centre it. The bar is
 * drawn as a plain rectangle under that tab.
 */
public class ScrollIndicatorView extends HorizontalScrollView {
	final LinearLayout tabs;
	private ColorBar bar;
	private OnTransitionTextListener transition;
	private boolean splitAuto;
	private int current;
	private final Paint paint = new Paint();

	public ScrollIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabs = new LinearLayout(context);
		addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setScrollBar(ColorBar bar) {
		this.bar = bar;
		invalidate();
	}

	/**
	 * On: the tabs share the width equally; off: each tab is as wide as it needs.
	 */
	public void setSplitAuto(boolean splitAuto) {
		this.splitAuto = splitAuto;
		setFillViewport(splitAuto);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			tabs.getChildAt(i).setLayoutParams(tabParams());
		}
	}

	public void setOnTransitionListener(OnTransitionTextListener transition) {
		this.transition = transition;
		setCurrentItem(current);
	}

	public int getCurrentItem() {
		return current;
	}

	LinearLayout.LayoutParams tabParams() {
		return splitAuto ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
				: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}

	void setCurrentItem(int position) {
		current = position;
		for (int i = 0; i < tabs.getChildCount(); i++) {
			View tab = tabs.getChildAt(i);
			tab.setSelected(i == position);
			if (transition != null) {
				transition.onTransition(tab, i == position);
			}
		}
		View tab = tabs.getChildAt(position);
		if (tab != null) {
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View tab = tabs.getChildAt(current);
		if (bar != null && tab != null) {
			paint.setColor(bar.getColor());
			canvas.drawRect(tab.getLeft(), getHeight() - bar.getHeight(), tab.getRight(), getHeight(), paint);
		}
	}
}
