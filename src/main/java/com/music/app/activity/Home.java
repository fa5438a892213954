/*
 * Hosts the main screen: a bottom bar of four tabs that swap fragments in one container, a search
 * button, and a play-list icon that reopens the last course. It binds MusicService in onCreate;
 * once connected, and on every resume, it schedules a handler check that animates the icon while
 * the service is playing. A broadcast with action "action_stop" resets the icon to its still
 * image. The service binding and the receiver are both released in onDestroy.
 */
package com.music.app.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.music.app.fragment.MineFragment;
import com.music.app.fragment.TabFragmentHome;
import com.music.app.fragment.TabFragmentKongJian;
import com.music.app.fragment.TabFragmentYueKe;
import com.music.app.service.MusicService;
import com.music.app.weiget.ImageText;
import com.wellavex.xueshenggongkaike.R;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeAudioActivity;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeVideoActivity;
import com.wellavex.xueshenggongkaike.tools.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class Home extends FragmentActivity implements ImageText.BottomClickListener, View.OnClickListener {

	/**
	 * Registered in onCreate and unregistered in onDestroy, so its lifetime matches the
	 * activity's.
	 */
	private StopReceiver receiver;
	private LinearLayout bottomView;
	private FragmentManager fragmentManager;
	private TabFragmentHome homeFragment;
	private TabFragmentKongJian kongJianFragment;
	private TabFragmentYueKe yuekeFragment;
	private MineFragment mineFragment;
	
	/**
	 * Header icon whose background changes between the animated play-list drawable and the still
	 * play_1 image.
	 */
	private ImageView playlistView;
	/**
	 * Static, so the last audio course survives this activity and is shared with every instance;
	 * -1 means nothing has been played yet, and playLast then does nothing.
	 */
	public static int lastUnitId = -1;
	public static int lastCate;
	/**
	 * Set only when the handler finds the service playing; it stays null until then, so every stop
	 * call checks it first.
	 */
	private AnimationDrawable animationDrawable;
	
	/**
	 * Tab fragments in bottom-bar order (home, kongJian, yueke, mine), so an index from
	 * setCurrentFragment(int) picks the same tab as setBottomSelected.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		bottomView = (LinearLayout) findViewById(R.id.home_bottom);
		ImageText homeView = (ImageText) findViewById(R.id.home);
		ImageText courseView = (ImageText) findViewById(R.id.course);
		ImageText worksView = (ImageText) findViewById(R.id.works);
		ImageText mineView = (ImageText) findViewById(R.id.mine);
		
		homeView.setOnBottomClickListener(this);
		courseView.setOnBottomClickListener(this);
		worksView.setOnBottomClickListener(this);
		mineView.setOnBottomClickListener(this);
		// Marks the first tab as selected before any fragment exists; initFragment then shows the
		// matching home fragment.
		setBottomSelected(0);
		
		initFragment();
		
		findViewById(R.id.home_search).setOnClickListener(this);
		playlistView = (ImageView) findViewById(R.id.home_play_list);
		// Binding is asynchronous, so playService stays null until
		// MusicServiceConnection.onServiceConnected runs.
		bindService(new Intent(this, MusicService.class), mConn, Context.BIND_AUTO_CREATE);
		receiver = new StopReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_stop");
		registerReceiver(receiver, filter);
		showHeaderIcon(true);
		
	}
	
	/**
	 * Builds the four tab fragments once and reuses the same instances on every tab switch.
	 */
	private void initFragment() {
		fragmentManager = getSupportFragmentManager();
		homeFragment = new TabFragmentHome();
		kongJianFragment = new TabFragmentKongJian();
		yuekeFragment = new TabFragmentYueKe();
		mineFragment = new MineFragment();
		
		
		fragments.add(homeFragment);
		fragments.add(kongJianFragment);
		fragments.add(yuekeFragment);
		fragments.add(mineFragment);
		
		setCurrentFragment(homeFragment);
	}
	
	/**
	 * Each switch replaces the container content and is added to the back stack, so the stack
	 * grows by one entry per tab change; the back key does not pop it because onKeyDown finishes
	 * the activity.
	 */
	private void setCurrentFragment(Fragment fragment) {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.home_container, fragment);
		ft.addToBackStack(null);
		ft.commit();
	}
	
	/**
	 * Positions at or beyond the list size are ignored, so a call with index 4 does nothing.
	 */
	public void setCurrentFragment(int pos){
		if(fragments.size()>pos){
			Fragment fragment = fragments.get(pos);
			if(fragment!=null){
				setCurrentFragment(fragment);
			}
		}
	}
	
	@Override
	public void onBottomClicked(int viewId) {
		switch (viewId) {
		case R.id.home:
			showHeaderIcon(true);
			setBottomSelected(0);
			setCurrentFragment(homeFragment);
			break;
		case R.id.course:
			showHeaderIcon(true);
			setBottomSelected(1);
			setCurrentFragment(kongJianFragment);
			break;
		case R.id.works:
			showHeaderIcon(true);
			setBottomSelected(2);
			setCurrentFragment(yuekeFragment);
			break;
		case R.id.mine:
			// The mine tab hides the search and play-list header icons; all other tabs show them
			// again.
			showHeaderIcon(false);
			setBottomSelected(3);
			setCurrentFragment(mineFragment);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * pos is matched against the child's index in bottomView, not against a count of ImageText
	 * views, so the layout's child order must match tab positions 0 to 3.
	 */
	public void setBottomSelected(int pos) {
		for (int i = 0; i < bottomView.getChildCount(); i++) {
			View view = bottomView.getChildAt(i);
			if (view instanceof ImageText) {
				ImageText imageText = (ImageText) view;
				if (i == pos) {
					imageText.setSelected(true);
				} else {
					imageText.setSelected(false);
				}
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consume = false;
		// Back closes the whole activity at once instead of popping the fragment back stack.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			this.finish();
			consume = true;
		} else {
			consume = super.onKeyDown(keyCode, event);
		}
		return consume;
	}

	/**
	 * Set from the binder in onServiceConnected and read by animHandler; it stays null before the
	 * connection, in which case the handler leaves the icon unchanged.
	 */
	public MusicService playService;

	class MusicServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			MusicService.MusicControl musicControl = (MusicService.MusicControl) service;
			playService = musicControl.getService();
			controlAnim();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	}

	private MusicServiceConnection mConn = new MusicServiceConnection();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_search:
			startActivity(new Intent(this, GlobleSearchActivity.class));
			break;
		case R.id.home_play_list: // 播放公开课音/视频
			playLast();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Opens the video player by default; only when cate is 1 does it switch to the audio player
	 * and record the unit as the one playLast reopens. A call with cate 2 therefore opens video
	 * and leaves lastUnitId as it was.
	 */
	private void play(int unitid, int cate) {
		Intent intent = new Intent(this, GongKaiKeVideoActivity.class);
		intent.putExtra("unit_id", unitid);
		if (cate == 1) {
			lastUnitId = unitid;
			lastCate = cate;
			intent = new Intent(this, GongKaiKeAudioActivity.class);
			intent.putExtra("unit_id", unitid);
		}
		UiUtils.startActivity(this, intent);
	}

	public void playLast() {
		if(lastUnitId != -1){
			play(lastUnitId, lastCate);
		}
	}
	
	private void showHeaderIcon(boolean show) {
		if(show){
			findViewById(R.id.home_search).setVisibility(View.VISIBLE);
			findViewById(R.id.home_play_list).setVisibility(View.VISIBLE);
			// Listeners are set again each time the icons are shown.
			findViewById(R.id.home_search).setOnClickListener(this);
			findViewById(R.id.home_play_list).setOnClickListener(this);
		}else{
			findViewById(R.id.home_search).setVisibility(View.INVISIBLE);
			findViewById(R.id.home_play_list).setVisibility(View.INVISIBLE);
		}
	}

	class StopReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// animationDrawable is null if playback was never seen, so the still image is set
			// either way.
			if (animationDrawable != null) {
				animationDrawable.stop();
			}
			playlistView.setBackgroundResource(R.drawable.play_1);
		}
	}

	@Override
	protected void onDestroy() {
		unbindService(mConn);
		unregisterReceiver(receiver);
		super.onDestroy();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("HandlerLeak")
	Handler animHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message code sent only by controlAnim.
			case 291:
				if(playService!=null){
					if (playService.isPlaying()) {
						// Setting the animation resource first means getBackground returns it as
						// an AnimationDrawable, which is then started only if it is not already
						// running.
						playlistView.setBackgroundResource(R.anim.icon_play_list);
						animationDrawable = (AnimationDrawable) playlistView.getBackground();
						if (!animationDrawable.isRunning()) {
							animationDrawable.start();
						}
					} else {
						if (animationDrawable != null) {
							animationDrawable.stop();
						}
						playlistView.setBackgroundResource(R.drawable.play_1);
					}				
				}
				break;
			}
		}
	};

	/**
	 * The 500 ms delay gives the service time to update its playing state before the icon is
	 * checked; each call triggers one check and does not repeat.
	 */
	private void controlAnim() {
		animHandler.sendEmptyMessageDelayed(291, 500);
	}

	@Override
	protected void onResume() {
		// Runs on every return to the screen, so the icon reflects playback that started or
		// stopped in another activity.
		controlAnim();
		super.onResume();
	}
	
	
}
