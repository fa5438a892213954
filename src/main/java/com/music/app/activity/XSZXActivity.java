/*
 * Shows a titled screen with a back button and hosts one MoreGKKFragment, whose arguments carry
 * the flag xszx set to true.
 */
package com.music.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.music.app.fragment.MoreGKKFragment;
import com.wellavex.xueshenggongkaike.R;
import com.wellavex.xueshenggongkaike.activity.BaseFragmentActivity;

/**
 * 会员专享: the members' list, which MoreGKKFragment loads when its "xszx" flag is set.
 */
public class XSZXActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xszx);
		((TextView) findViewById(R.id.titleTv)).setText("会员专享");
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Only on a fresh start: after recreation the fragment manager restores the fragment it
		// already added, and adding another would stack a second copy in the container.
		if (savedInstanceState == null) {
			MoreGKKFragment fragment = new MoreGKKFragment();
			Bundle bundle = new Bundle();
			bundle.putBoolean("xszx", true);
			fragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().add(R.id.xszx_container, fragment).commit();
		}
	}
}
