/*
 * Shows the text passed in the "agree" intent extra in a TextView, and closes when the back view
 * is tapped.
 */
package com.music.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wellavex.xueshenggongkaike.R;

public class UserProtocol extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protocol);
		TextView textView = (TextView) findViewById(R.id.protocol_content);
		String s = getIntent().getStringExtra("agree");
		textView.setText(s);
		findViewById(R.id.protocol_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
