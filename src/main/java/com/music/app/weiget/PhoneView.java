/*
 * Narrows the inherited field to phone input. It overrides isValid with an eleven-digit pattern on
 * the trimmed text, focusing itself and showing phone_valid on failure.
 */
package com.music.app.weiget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import com.wellavex.xueshenggongkaike.R;

import java.util.regex.Pattern;

public class PhoneView extends UserNameView {

	public PhoneView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInputType(InputType.TYPE_CLASS_PHONE);
	}

	@Override
	public boolean isValid() {
		String text = getText().toString().trim();
		// A three-digit prefix is followed by eight digits, so 13812345678 passes, while
		// 14612345678 fails because 14 allows only 5 or 7 next.
		String regex = "^(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$";
		Pattern pattern = Pattern.compile(regex);
		boolean result = pattern.matcher(text).matches();
		if (!result) {
			requestFocus();
			setError(getResources().getString(R.string.phone_valid));
		} else {
			setError(null);
		}
		return result;
	}
}
