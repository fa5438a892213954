/*
 * Stand-in for Android-PickerView's OptionsPopupWindow: two stock NumberPicker wheels, the
 * second listing the options under the first one's choice, and a confirm button that gives back
 * both indexes.
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import java.util.ArrayList;

public class OptionsPopupWindow extends PopupWindow {
	private final NumberPicker first, second;
	private ArrayList<ArrayList<String>> options2;
	private OnOptionsSelectListener listener;

	public OptionsPopupWindow(Context context) {
		super(context);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		Button confirm = new Button(context);
		confirm.setText("确定");
		root.addView(confirm);
		LinearLayout wheels = new LinearLayout(context);
		root.addView(wheels);
		first = new NumberPicker(context);
		second = new NumberPicker(context);
		wheels.addView(first, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		wheels.addView(second, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onOptionsSelect(first.getValue(), second.getValue(), 0);
				}
				dismiss();
			}
		});
		setContentView(root);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
	}

	/**
	 * linkage: the second wheel follows the first one's choice.
	 */
	public void setPicker(ArrayList<String> options1, ArrayList<ArrayList<String>> options2, boolean linkage) {
		this.options2 = options2;
		fill(first, options1);
		fill(second, options2.isEmpty() ? new ArrayList<String>() : options2.get(0));
		first.setOnValueChangedListener(!linkage ? null : new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				fill(second, OptionsPopupWindow.this.options2.get(newVal));
			}
		});
	}

	private static void fill(NumberPicker picker, ArrayList<String> items) {
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		picker.setMaxValue(Math.max(0, items.size() - 1));
		picker.setValue(0);
		picker.setDisplayedValues(items.isEmpty() ? null : items.toArray(new String[items.size()]));
	}

	public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
		this.listener = listener;
	}

	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int option2, int options3);
	}
}
