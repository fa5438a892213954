/*
 * An input field that uses the email keyboard type and checks its trimmed text against an address
 * pattern, taking focus and showing an error when the check fails.
 */
package com.music.app.weiget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import com.wellavex.xueshenggongkaike.R;

import java.util.regex.Pattern;

public class EmailView extends UserNameView {

	public EmailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
	}

	@Override
	public boolean isValid() {
		String text = getText().toString().trim();
		// A name, an @, and a domain with at least one dot: a.b@mail.example passes.
		String regex = "^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$";
		boolean result = Pattern.compile(regex).matcher(text).matches();
		// Focus moves to the field so the error shows where the user must type; a match clears any
		// earlier error.
		if (!result) {
			requestFocus();
			setError(getResources().getString(R.string.email_valid));
		} else {
			setError(null);
		}
		return result;
	}
}
