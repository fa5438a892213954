/*
 * Plays a course's audio and shows its player, introduction and related pages in a three-page
 * ViewPager. Course details come from the local DAO, or else from an HTTP post whose JSON reply is
 * parsed, stored and then shown. notifyDataSetChanged fills the fragments, records the course in
 * the play history and starts its first lesson on the bound MusicService. The service reports
 * progress back through musicHandler, while the buttons, seek bar, playlist popup and share popup
 * drive the service and the DAO. The shared state is detail, playCourseId and playService;
 * playService stays null until the asynchronous bind connects.
 */
package com.music.app.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.VolleyError;
import com.music.app.db.Dao;
import com.music.app.domain.CourseDetail;
import com.music.app.domain.Lesson;
import com.music.app.domain.People;
import com.music.app.domain.PlayList;
import com.music.app.download.DownloadManager;
import com.music.app.download.DownloadRequest;
import com.music.app.fragment.PlayControl;
import com.music.app.fragment.PlayIntroduction;
import com.music.app.fragment.PlayRelevant;
import com.music.app.service.MusicService;
import com.music.app.utils.CheckNetState;
import com.music.app.utils.Constants;
import com.music.app.utils.HttpManager;
import com.music.app.utils.ShareUtils;
import com.music.app.utils.SharedUtils;
import com.music.app.utils.VolleryListener;
import com.music.app.weiget.PlayListPopup;
import com.music.app.weiget.SharePopup;
import com.wellavex.xueshenggongkaike.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener,
		PlayListPopup.CourseClickListener,
		SharePopup.OnShareItemClickListener {

	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	private ViewPager pager;

	/**
	 * Indicator ids in the same order as the fragments in fragmentList, so one index selects both
	 * a page and its indicator; index 1 is PlayControl.
	 */
	private int[] indicators = { R.id.play_page_one, R.id.play_page_two,
			R.id.play_page_three };

	private PlayRelevant playRelevant;
	private PlayControl playControl;
	private PlayIntroduction playIntroduction;

	private ImageView playView;
	private ImageView waitView;
	/**
	 * Static, so it holds the rotate animation last loaded by any instance.
	 */
	static Animation animation;
	private ImageView collectView;

	private ShareUtils share;

	private TextView totaltimeView;
	private TextView currenttimeView;
	private SeekBar seekbar;
	private SeekBar.OnSeekBarChangeListener seekChanged = new OnMySeekBarChangeListener();

	private MusicService playService;
	private MusicServiceConnection mConn = new MusicServiceConnection();
	private TextView titleView;
	private String playCourseId;
	/**
	 * True from onCreate or onNewIntent until the next onStart; it keeps that onStart from
	 * replacing playCourseId with the stored playing id.
	 */
	private boolean isCreate;

	/**
	 * Details of the course on screen; null until the DAO or the network reply supplies them, and
	 * every action that reads it checks this first.
	 */
	private CourseDetail detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play);
		isCreate = true;
		// The service is both started and bound, so it keeps running after onDestroy unbinds it.
		Intent playIntent = new Intent(this, MusicService.class);
		startService(playIntent);
		bindService(playIntent, mConn, Context.BIND_AUTO_CREATE);
		animation = AnimationUtils.loadAnimation(this, R.anim.play_roatate);
		playCourseId = getIntent().getStringExtra("courseId");
		System.out.println("onNewIntent...courseId=" + playCourseId);
		// Default index 1 opens on the PlayControl page.
		int defaultIndex = getIntent().getIntExtra("defaultIndex", 1);
		boolean updateDB = getIntent().getBooleanExtra("update_db", true);

		findViewById(R.id.play_back).setOnClickListener(this);
		findViewById(R.id.play_down).setOnClickListener(this);
		findViewById(R.id.play_list).setOnClickListener(this);
		findViewById(R.id.play_share).setOnClickListener(this);
		collectView = (ImageView) findViewById(R.id.play_collect);
		collectView.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.play_title);
		initViewPager(defaultIndex);

		// 初始化控件
		seekbar = (SeekBar) findViewById(R.id.play_seekbar);
		seekbar.setOnSeekBarChangeListener(seekChanged);
		currenttimeView = (TextView) findViewById(R.id.play_current_time);
		totaltimeView = (TextView) findViewById(R.id.play_total_time);
		playView = (ImageView) findViewById(R.id.play_play);
		waitView = (ImageView) findViewById(R.id.play_wait);
		waitView.startAnimation(animation);
		playView.setOnClickListener(this);
		findViewById(R.id.play_pre).setOnClickListener(this);
		findViewById(R.id.play_next).setOnClickListener(this);
		// 拉取播发的音乐详情
		loadCourseDetail(updateDB, true);
	}

	/**
	 * When the DAO has the course, the UI is updated at once; otherwise a post is sent and
	 * CourseDetailHander updates the UI when the reply arrives. In onCreate the cached path runs
	 * before the service connects, so playback for it starts in onServiceConnected instead.
	 */
	private void loadCourseDetail(boolean updateDB, boolean showProgress) {
		detail = Dao.getInstance(this).getCourseDetail(this, playCourseId);
		if (detail == null) {
			// When the network check returns 3 no request is sent, and only a toast is shown.
			if (CheckNetState.getNetState(this) == 3) {
				Toast.makeText(this, "网络原因,本次请求失败!", Toast.LENGTH_SHORT).show();
			} else {
				Map<String, String> params = new HashMap<String, String>();
				params.put("id", playCourseId);
				HttpManager
						.post(this,
								"http://www.courses-app.example/api/getList",
								params, new CourseDetailHander(this,
										showProgress, updateDB), 10000);
			}
		} else {
			notifyDataSetChanged(updateDB);
		}
	}

	/**
	 * The indicator is marked by hand because setting the first item here need not call
	 * onPageSelected; the listener is attached only after the current item is set.
	 */
	private void initViewPager(int defaultIndex) {
		int id = indicators[defaultIndex];
		findViewById(id).setSelected(true);
		pager = (ViewPager) findViewById(R.id.play_pager);
		playRelevant = new PlayRelevant();
		playControl = new PlayControl();
		playIntroduction = new PlayIntroduction();
		fragmentList.add(playRelevant);
		fragmentList.add(playControl);
		fragmentList.add(playIntroduction);
		PlayAdapter adapter = new PlayAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		pager.setCurrentItem(defaultIndex);
		pager.setOnPageChangeListener(this);
	}

	/**
	 * Always returns to page 1 (PlayControl) whatever page was open.
	 */
	private void notifyDataSetChanged(boolean updateDB) {
		pager.setCurrentItem(1);
		titleView.setText(detail.getTitle());
		if (detail.getIs_collect() == 1) {
			collectView.setSelected(true);
		} else {
			collectView.setSelected(false);
		}
		// Progress is restored from shared preferences only while the service is playing: element
		// 0 is the progress, 2 the current time and 3 the total time.
		if (playService != null && playService.isPlaying()) {
			Object[] playInfo = SharedUtils.getPlayingProgress(this);
			float progress = Float.parseFloat(playInfo[0].toString());
			String currentTime = (String) playInfo[2];
			String totalTime = (String) playInfo[3];
			currenttimeView.setText(currentTime);
			totaltimeView.setText(totalTime);
			seekbar.setProgress((int) progress);
		}
		playControl.showData(detail);
		playIntroduction.showData(detail);
		playRelevant.showData(detail);
		
		PlayList playlist = new PlayList(playCourseId, detail.getPic(),
				detail.getTitle(), detail.getSub_title(),
				detail.getIntroduction(), detail.getPeopleHead(),
				detail.getPeopleName());
		// The course is saved to the DAO only when updateDB is true; the playlist popup and
		// previous/next pass false because those courses come from the DAO already. The play
		// record is written in either case.
		if(updateDB){
			Dao.getInstance(this).saveCourse(playlist);
		}
		Dao.getInstance(this).createOrUpdatePlayRecord(playlist);
		// Starts the first lesson only once the service is bound; before that onServiceConnected
		// starts it instead.
		if (playService != null) {
			int number = detail.getLessonList().get(0).getNumber();
			playService.play(playCourseId, detail.getLessonList().get(0)
					.getUrl(), String.valueOf(number), detail.getTitle());
		}
	}

	public CourseDetail getCourseDetail() {
		return detail;
	}

	/**
	 * Parses the course detail reply; a code of 1 means success, and any other code shows the
	 * server's message as a toast.
	 */
	class CourseDetailHander extends VolleryListener {
		boolean updateDB;

		public CourseDetailHander(Context context, boolean showDialog,
				boolean updateDB) {
			super(context, showDialog);
			this.updateDB = updateDB;
		}

		@Override
		public void onResponse(String response) {
			super.onResponse(response);
			try {
				JSONObject obj = new JSONObject(response);
				int code = obj.optInt("code");
				if (1 == code) {
					JSONObject resultObj = obj.optJSONObject("result");
					String id = resultObj.optString("id");
					String title = resultObj.optString("title");
					int c_id = resultObj.optInt("c_id");
					String pic = resultObj.optString("pic");
					String introduction = resultObj.optString("introduction");
					String sub_title = resultObj.optString("sub_title");
					int type = resultObj.optInt("type");
					int is_expense = resultObj.optInt("is_expense");
					String c_title = resultObj.optString("c_title");
					int is_collect = resultObj.optInt("is_collect");

					// A missing people or lesson array leaves an empty list rather than null.
					JSONArray peopleArr = resultObj.optJSONArray("people");
					List<People> peopleList = new ArrayList<People>();
					if (peopleArr != null) {
						for (int i = 0; i < peopleArr.length(); i++) {
							JSONObject peopleObj = peopleArr.optJSONObject(i);
							String pId = peopleObj.optString("id");
							String pHead = peopleObj.optString("head");
							int pType = peopleObj.optInt("type");
							String pName = peopleObj.optString("name");
							// The last argument is fixed at -1 for every person parsed here.
							People people = new People(pId, pName, pHead,
									pType, -1);
							peopleList.add(people);
						}
					}

					JSONArray lessonArr = resultObj.optJSONArray("lesson");
					List<Lesson> lessonList = new ArrayList<Lesson>();
					if (lessonArr != null) {
						for (int i = 0; i < lessonArr.length(); i++) {
							JSONObject lessonObj = lessonArr.optJSONObject(i);
							int number = lessonObj.optInt("number");
							String url = lessonObj.optString("url");
							int is_toll = lessonObj.optInt("is_toll");
							double expense = lessonObj.optDouble("expense");
							String subtitle = lessonObj.optString("subtitle");
							String alt = lessonObj.optString("alt");
							int align = lessonObj.optInt("align");
							Lesson lesson = new Lesson(number, url, is_toll,
									expense, subtitle, alt, align);
							lessonList.add(lesson);
						}
					}

					detail = new CourseDetail(id, title, c_id, pic,
							introduction, sub_title, type, is_expense,
							c_title, is_collect, peopleList, lessonList);
					// Storing the detail lets later loads of the same id take the local DAO path
					// and skip the request.
					Dao.getInstance(PlayActivity.this).createCourseDetail(
							detail);
					notifyDataSetChanged(updateDB);
				} else {
					Toast.makeText(PlayActivity.this, obj.optString("message"),
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				// A malformed reply is only printed, so detail and the UI stay as they were.
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes the getIntent calls below read the new extras, not those from the first
		// launch.
		setIntent(intent);
		// Set so the following onStart keeps this intent's course id instead of the stored playing
		// id.
		isCreate = true;
		playCourseId = getIntent().getStringExtra("courseId");
		System.out.println("onNewIntent...courseId=" + playCourseId);
		int defaultIndex = getIntent().getIntExtra("defaultIndex", 1);
		boolean smoothScroll = getIntent().getBooleanExtra("smoothScroll", true);
		boolean updateDB = getIntent().getBooleanExtra("update_db", true);
		pager.setCurrentItem(defaultIndex, smoothScroll);
		loadCourseDetail(updateDB, true);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Selects only the indicator of the chosen page and clears the other two.
	 */
	@Override
	public void onPageSelected(int position) {
		int selectedId = indicators[position];
		for (int id : indicators) {
			findViewById(id).setSelected(id == selectedId);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play_list:
			Rect rect = new Rect();
			// The visible window height is passed so the popup can size itself to the area not
			// covered by system bars.
			getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
			int visibleHeight = rect.height();
			PlayListPopup playPopup = new PlayListPopup(PlayActivity.this,visibleHeight);
			playPopup.show(v);
			playPopup.setOnItemClickListener(this);
			break;
		case R.id.play_back:
			finish();
			break;
		case R.id.play_down:
			download();
			break;
		case R.id.play_collect:
			collect();
			break;
		case R.id.play_pre:
			previous();
			break;
		case R.id.play_play:
			// Pause or resume acts only when the course on screen is the one the service stored as
			// playing; otherwise the tap does nothing.
			if (detail != null
					&& detail.getId().equals(
							SharedUtils.getPlayingCourseId(PlayActivity.this))) {
				playService.pauseOrContinue();
			}
			break;
		case R.id.play_next:
			next();
			break;
		case R.id.play_share:
			SharePopup sp = new SharePopup(this);
			sp.setOnShareItemClickListener(this);
			// share must be set here because onShareItemClick uses it once an item is picked.
			share = ShareUtils.getInstance(this);
			sp.show();
			break;
		}
	}

	/**
	 * Only the first lesson's URL is downloaded. An existing request for that URL is re-queued
	 * unless its status is complete, idle, start or pause, in which case only a toast is shown.
	 */
	private void download() {
		if (detail != null) {
			String url = detail.getLessonList().get(0).getUrl();
			DownloadManager mDownloadManager = DownloadManager.getInstance(
					this, 3);
			// Doubling each single quote keeps a quote in the URL from ending the quoted value in
			// the selection.
			String selection = "src_url" + "==" + "'"
					+ String.valueOf(url).replace("'", "''") + "'";
			List<DownloadRequest> requests = mDownloadManager.query(selection,
					null, null);
			if (requests != null && requests.size() > 0) {
				String status = requests.get(0).getDownloadStatus();
				if (status.equals("status_complete")
						|| status.equals("status_idle")
						|| status.equals("status_start")
						|| status.equals("status_pause")) {
					Toast.makeText(this, "已在下载队列", Toast.LENGTH_SHORT).show();
				} else {
					mDownloadManager.enqueue(requests.get(0));
				}
			} else {
				// The file goes under Constants.DESTURI and is named after the course title, and
				// the course id is stored as the extra value.
				DownloadRequest request = new DownloadRequest(url, Constants.DESTURI
						+ File.separator + detail.getTitle() + ".mpd");
				request.setTitle(detail.getTitle());
				request.setExtraValue(detail.getId());
				mDownloadManager.enqueue(request);
				Toast.makeText(this, "成功添加到下载队列", Toast.LENGTH_SHORT).show();
				System.out.println(request.getDestUri());
			}
		}
	}

	@Override
	public void onItemClickListener(String id) {
		// Picking the course already on screen does nothing.
		if (!playCourseId.equals(id)) {
			playCourseId = id;
			loadCourseDetail(false, false);
		}
	}

	/**
	 * An empty id from the DAO stops playback, broadcasts "action_stop" and closes the screen. If
	 * the DAO returns the current id, the first lesson is replayed without reloading. Any other id
	 * is loaded without saving to the DAO and without a progress dialog.
	 */
	private void next() {
		String id = Dao.getInstance(this).getNextCourseId(playCourseId);
		if (TextUtils.isEmpty(id)) {
			playService.stop();
			sendBroadcast(new Intent("action_stop"));
			finish();
		} else {
			if (playCourseId.equals(id)) {
				int number = detail.getLessonList().get(0).getNumber();
				playService.rePlay(id, detail.getLessonList().get(0).getUrl(),
						String.valueOf(number), detail.getTitle());
			} else {
				playCourseId = id;
				loadCourseDetail(false, false);
			}
		}
	}

	/**
	 * Same three cases as next(), but for the previous course id.
	 */
	private void previous() {
		String id = Dao.getInstance(this).getPreviousCourseId(playCourseId);
		if (TextUtils.isEmpty(id)) {
			playService.stop();
			sendBroadcast(new Intent("action_stop"));
			finish();
		} else {
			if (playCourseId.equals(id)) {
				int number = detail.getLessonList().get(0).getNumber();
				playService.rePlay(id, detail.getLessonList().get(0).getUrl(),
						String.valueOf(number), detail.getTitle());
			} else {
				playCourseId = id;
				loadCourseDetail(false, false);
			}
		}
	}

	@Override
	protected void onDestroy() {
		unbindService(mConn);
		super.onDestroy();
	}

	/**
	 * Serves the three prebuilt fragments from fragmentList instead of creating new ones per
	 * position.
	 */
	class PlayAdapter extends FragmentPagerAdapter {

		public PlayAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

	}

	/**
	 * On connect, plays the loaded course's first lesson, or stops the service if no detail has
	 * been loaded yet. Attaching musicHandler routes every later service message back to this
	 * screen.
	 */
	class MusicServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			PlayActivity.this.playService = ((MusicService.MusicControl) service)
					.getService();
			if (detail != null) {
				int number = detail.getLessonList().get(0).getNumber();
				playService.play(detail.getId(), detail.getLessonList().get(0)
						.getUrl(), String.valueOf(number), detail.getTitle());
			} else {
				playService.stop();
			}
			// The icon shows pause while playing and play otherwise, matching the state right
			// after the call above.
			if (playService.isPlaying()) {
				playView.setImageResource(R.drawable.icon_pause);
			} else {
				playView.setImageResource(R.drawable.icon_play);
			}
			playService.setHandler(musicHandler);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	}

	@SuppressLint("HandlerLeak")
	public Handler musicHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A finished course moves on through next(), so playback continues down the DAO's
			// order until it returns an empty id.
			case MusicService.MSG_COMPLETE: // 播放完成
				next();
				break;
			case MusicService.MSG_START: // 开始播放
				String totalTime = msg.getData().getString("total_time");
				totaltimeView.setText(totalTime);
				playView.setImageResource(R.drawable.icon_pause);
				waitView.clearAnimation();
				waitView.setVisibility(View.GONE);
				break;
			case MusicService.MSG_BUFFERING: // 缓冲中
				// The wait spinner comes back during buffering only while the service reports it
				// is playing.
				if (playService.isPlaying()) {
					waitView.setVisibility(View.VISIBLE);
					waitView.startAnimation(animation);
				}
				break;
			case MusicService.MSG_STOP: // 重置
				seekbar.setProgress(0);
				currenttimeView.setText("00:00:00");
				totaltimeView.setText("--:--:--");
				break;
			case MusicService.MSG_PAUSE: // 暂停
				playView.setImageResource(R.drawable.icon_play);
				waitView.clearAnimation();
				waitView.setVisibility(View.GONE);
				break;
			// The float progress is cut to an int for the seek bar, so 42.9 shows as 42. Each
			// update also clears the wait spinner and shows the pause icon.
			case MusicService.MSG_UPDATE: // 播放进度
				float current = msg.getData().getFloat("current");
				String current_time = msg.getData().getString("current_time");
				String total_time = msg.getData().getString("total_time");
				totaltimeView.setText(total_time);
				seekbar.setProgress((int) current);
				currenttimeView.setText(current_time);
				playView.setImageResource(R.drawable.icon_pause);
				waitView.clearAnimation();
				waitView.setVisibility(View.GONE);
				break;
			}
		}
	};

	class OnMySeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Seeks only when the finger is lifted, so dragging sends no seeks; progress is passed
			// in the seek bar's own units.
			playService.seekTo(seekBar.getProgress());
		}
	}

	private void collect() {
		// A course not loaded yet, or an already collected one with a toast, sends no request.
		if (detail == null) {
			return;
		} else if (detail.getIs_collect() == 1) {
			Toast.makeText(this, "已经被收藏!", Toast.LENGTH_SHORT).show();
		} else {
			// The request carries the course id and a type string from convertType.
			Map<String, String> params = new HashMap<String, String>();
			params.put("id", playCourseId);
			params.put("type", convertType());
			HttpManager.post(this,
					"http://www.courses-app.example/api/favorites/add",
					params, new AddCollectHandler(this, true), 15000);
		}
	}

	/**
	 * Maps the course type to the type code the post sends: TYPE_COURSE gives "1", TYPE_WORKS
	 * gives "3", and any other type gives an empty string.
	 */
	private String convertType() {
		String type = "";
		if (detail.getType() == Constants.TYPE_COURSE) {
			type = "1";
		} else if (detail.getType() == Constants.TYPE_WORKS) {
			type = "3";
		}
		return type;
	}

	@Override
	public void onShareItemClick(int position) {
		if (detail == null) {
			return;
		}
		// Every target shares the same page URL built from the course id.
		String url = "http://app.courses-app.example/share/" + playCourseId
				+ ".html";
		switch (position) {
		// Positions 0 to 6 are, in order: Sina, QZone, QQ, WeChat, WeChat Moments, WeChat
		// favorites, and opening the page in a browser through ACTION_VIEW.
		case 0:
			View view = getWindow().getDecorView();
			share.shareSina(view, detail.getTitle(), detail.getPeopleName(),
					url);
			break;
		case 1:
			share.shareQQ(QZone.NAME, detail.getTitle(),
					detail.getPeopleName(), detail.getPic(), url);
			break;
		case 2:
			share.shareQQ(QQ.NAME, detail.getTitle(), detail.getPeopleName(),
					detail.getPic(), url);
			break;
		case 3:
			share.shareWeChat(Wechat.NAME, detail.getTitle(),
					detail.getPeopleName(), detail.getPic(), url);
			break;
		case 4:
			share.shareWechatMoments(detail.getTitle(), detail.getPeopleName(),
					detail.getPic(), url);
			break;
		case 5:
			share.shareWeChat(WechatFavorite.NAME, detail.getTitle(),
					detail.getPeopleName(), detail.getPic(), url);
			break;
		case 6:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			break;
		}
	}

	/**
	 * Shows the server's message for any reply. On code 1 it marks the button and updates the DAO,
	 * so later loads show the course as collected and collect() sends no further request.
	 */
	class AddCollectHandler extends VolleryListener {

		public AddCollectHandler(Context context, boolean showDialog) {
			super(context, showDialog);
		}

		@Override
		public void onResponse(String response) {
			super.onResponse(response);
			try {
				JSONObject obj = new JSONObject(response);
				Toast.makeText(PlayActivity.this, obj.optString("message"),
						Toast.LENGTH_SHORT).show();
				if (1 == obj.optInt("code")) {
					collectView.setSelected(true);
					if (detail != null) {
						Dao.getInstance(PlayActivity.this).updateCollect(
								detail.getId(), 1);
					}
				}
			} catch (JSONException e) {
				// A reply that is not JSON shows the same failure toast as a network error.
				e.printStackTrace();
				Toast.makeText(PlayActivity.this, "添加收藏失败", Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			Toast.makeText(PlayActivity.this, "添加收藏失败", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * On the first onStart the bind has not connected yet, so playService is null and nothing is
	 * reloaded. On a later return to the screen, with isCreate false, the course is switched to
	 * the one the service stored as playing and reloaded from the DAO without a dialog.
	 */
	@Override
	protected void onStart() {
		if (playService != null) {
			String playingId = SharedUtils.getPlayingCourseId(this);
			System.out.println("onStart...courseId=" + playingId + ",isCreate="
					+ isCreate);
			if (!isCreate) {
				playCourseId = playingId;
			}
			loadCourseDetail(false, false);
		}
		// Cleared on every onStart, so only the onStart right after onCreate or onNewIntent keeps
		// the intent's course id.
		isCreate = false;
		super.onStart();
	}
}
