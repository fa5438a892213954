/*
 * Horizontal strip of plain text tabs with no scrollbar, held in one inner LinearLayout that both
 * constructors build. Each addTab call appends a black 18 sp label, and the array form adds its
 * entries in order. No click handling is attached to the tabs here.
 */
package com.music.app.weiget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.music.app.utils.Constants;

/**
 * 水平方向的滚动条
 */
public class ScrollTabs extends HorizontalScrollView {
	private LinearLayout containerView;
	private int padding;

	public ScrollTabs(Context context) {
		super(context);
		init();
	}

	public ScrollTabs(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setHorizontalScrollBarEnabled(false);
		containerView = new LinearLayout(getContext());
		containerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		containerView.setOrientation(LinearLayout.HORIZONTAL);
		// The 10 dp value is stored so that tab padding can be derived from it: labels get twice
		// this value horizontally and once vertically.
		padding = Constants.dip2px(getContext(), 10.0F);
		containerView.setPadding(padding, 0, padding, 0);
		addView(containerView);
	}

	public void addTab(String tabName) {
		TextView textView = new TextView(getContext());
		textView.setText(tabName);
		textView.setPadding(padding * 2, padding, padding * 2, padding);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		textView.setTextColor(Color.parseColor("#000000"));
		containerView.addView(textView);
	}

	public void addTab(String[] tabs) {
		// A null array throws, and an empty one adds nothing.
		for (String str : tabs) {
			addTab(str);
		}
	}
}
