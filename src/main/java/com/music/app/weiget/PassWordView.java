/*
 * An EditText whose isValid accepts trimmed text of at least six characters. Otherwise it focuses
 * itself and shows the password_valid error, and losing focus clears any error.
 */
package com.music.app.weiget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

import com.wellavex.xueshenggongkaike.R;

public class PassWordView extends EditText {

	public PassWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isValid() {
		String text = getText().toString().trim();
		boolean result = false;
		// The length must be above 5, so "abc12" fails and "abc123" passes.
		if (text.length() > 5) {
			result = true;
		}
		if (result) {
			setError(null);
		} else {
			requestFocus();
			setError(getResources().getString(R.string.password_valid));
		}
		return result;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		if (!focused) {
			setError(null);
		}
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}
}
