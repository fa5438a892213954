/*
 * FragmentActivity twin of BaseActivity. It stores the latest created instance in its own static
 * context, separate from BaseActivity's, maps the home item to back, and fades out on back.
 */
package com.wellavex.xueshenggongkaike.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

public class BaseFragmentActivity extends FragmentActivity {

	/**
	 * A separate static from BaseActivity's field of the same name; each onCreate here replaces it
	 * with the newest instance.
	 */
	protected static Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	protected Activity getActivity() {
		return this;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home item goes through onBackPressed, so it gets the same fade transition as the
			// back key.
			onBackPressed();
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
