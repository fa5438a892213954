/*
 * Stand-in for shizhefei's ColorBar: the coloured bar drawn under the current tab.
 */
package com.shizhefei.view.indicator.slidebar;

import android.content.Context;

public class ColorBar {
	final int color;
	final int height;

	public ColorBar(Context context, int color, int height) {
		this.color = color;
		this.height = height;
	}

	public int getColor() {
		return color;
	}

	public int getHeight() {
		return height;
	}
}
