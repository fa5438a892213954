/*
 * Stand-in for Android-PickerView's TimePopupWindow: a pop-up of stock NumberPicker wheels (year
 * and month) and a confirm button that gives back the chosen date.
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

import java.util.Calendar;
import java.util.Date;

/**
 * The Type argument is ignored: the pop-up always shows a year wheel (1900 to 2100 until setRange)
 * and a month wheel. Confirm gives the first day of the chosen month at midnight.
 */
public class TimePopupWindow extends PopupWindow {
	public enum Type {
		YEAR_MONTH
	}

	private final NumberPicker year, month;
	private OnTimeSelectListener listener;

	public TimePopupWindow(Context context, Type type) {
		super(context);
		LinearLayout wheels = frame(this, context, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					Calendar calendar = Calendar.getInstance();
					calendar.clear();
					calendar.set(year.getValue(), month.getValue() - 1, 1);
					listener.onTimeSelect(calendar.getTime());
				}
				dismiss();
			}
		});
		year = wheel(wheels, 1900, 2100);
		month = wheel(wheels, 1, 12);
	}

	/**
	 * The pop-up's content: a confirm button over a row for the wheels, which it returns.
	 */
	static LinearLayout frame(PopupWindow window, Context context, View.OnClickListener onConfirm) {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		Button confirm = new Button(context);
		confirm.setText("确定");
		confirm.setOnClickListener(onConfirm);
		root.addView(confirm);
		LinearLayout wheels = new LinearLayout(context);
		root.addView(wheels);
		window.setContentView(root);
		window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		return wheels;
	}

	static NumberPicker wheel(LinearLayout parent, int min, int max) {
		NumberPicker picker = new NumberPicker(parent.getContext());
		picker.setMinValue(min);
		picker.setMaxValue(max);
		parent.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return picker;
	}

	public void setRange(int startYear, int endYear) {
		year.setMinValue(startYear);
		year.setMaxValue(endYear);
	}

	public void showAtLocation(View parent, int gravity, int x, int y, Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		year.setValue(calendar.get(Calendar.YEAR));
		month.setValue(calendar.get(Calendar.MONTH) + 1);
		showAtLocation(parent, gravity, x, y);
	}

	public void setOnTimeSelectListener(OnTimeSelectListener listener) {
		this.listener = listener;
	}

	public interface OnTimeSelectListener {
		void onTimeSelect(Date date);
	}
}
