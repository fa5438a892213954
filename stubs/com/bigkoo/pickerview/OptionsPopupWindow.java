/*
 * Stand-in for Android-PickerView's OptionsPopupWindow: two stock NumberPicker wheels, the
 * second listing the options under the first one's choice, and a confirm button that gives back
 * both indexes.
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import java.util.ArrayList;

/**
 * Confirm reports the two wheels' indexes and then closes, with the third index always 0 because
 * this stub has only two stock NumberPicker wheels; the second wheel is refilled when the first
 * one changes only if linkage is on.
 */
public class OptionsPopupWindow extends PopupWindow {
	private final NumberPicker first, second;
	private ArrayList<ArrayList<String>> options2;
	private OnOptionsSelectListener listener;

	public OptionsPopupWindow(Context context) {
		super(context);
		LinearLayout wheels = TimePopupWindow.frame(this, context, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onOptionsSelect(first.getValue(), second.getValue(), 0);
				}
				dismiss();
			}
		});
		first = TimePopupWindow.wheel(wheels, 0, 0);
		second = TimePopupWindow.wheel(wheels, 0, 0);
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
