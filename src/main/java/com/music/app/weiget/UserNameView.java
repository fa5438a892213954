/*
 * An EditText whose isValid reports whether the trimmed text is non-empty, clearing its error if
 * so, and otherwise taking focus and showing the username_valid string as the error.
 */
package com.music.app.weiget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.wellavex.xueshenggongkaike.R;

public class UserNameView extends EditText {

	public UserNameView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isValid() {
		// Valid means a non-empty name after trimming.
		boolean result = getText().toString().trim().length() > 0;
		if (result) {
			setError(null);
		} else {
			requestFocus();
			setError(getResources().getString(R.string.username_valid));
		}
		return result;
	}
}
