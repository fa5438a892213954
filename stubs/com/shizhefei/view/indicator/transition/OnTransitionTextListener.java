/*
 * Stand-in for shizhefei's OnTransitionTextListener: the text colours of the current tab and of
 * the others.
 */
package com.shizhefei.view.indicator.transition;

import android.view.View;
import android.widget.TextView;

public class OnTransitionTextListener {
	private int selectColor;
	private int unSelectColor;

	public OnTransitionTextListener setColor(int selectColor, int unSelectColor) {
		this.selectColor = selectColor;
		this.unSelectColor = unSelectColor;
		return this;
	}

	public void onTransition(View tab, boolean selected) {
		if (tab instanceof TextView) {
			((TextView) tab).setTextColor(selected ? selectColor : unSelectColor);
		}
	}
}
