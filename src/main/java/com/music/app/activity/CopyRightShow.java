package com.music.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.music.app.db.Dao;
import com.music.app.domain.Log;
import com.wellavex.xueshenggongkaike.R;

public class CopyRightShow extends Activity {
	private long enter_time;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_copyright_show);
		
		findViewById(R.id.copyright_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Reset on every start, so each visible stretch is timed from its own start.
		enter_time = System.currentTimeMillis();
	}

	@Override
	protected void onStop() {
		super.onStop();

		Log log = new Log(24, enter_time, System.currentTimeMillis(), "", "0", 0, 0);
		Dao.getInstance(this).insertOrUpdateLog(this, log);
	}
}
