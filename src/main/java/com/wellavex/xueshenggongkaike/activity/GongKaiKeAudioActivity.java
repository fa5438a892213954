/*
 * Plays one course unit's audio through a bound MusicService while showing the unit's details,
 * related lists, critique clips, comments and a voice-note recorder. onCreate reads the unit id
 * and optional fallback url, title, name and pic from the intent, finds the views, posts the
 * details request and wires the recorder. A successful details response is stored in entity,
 * starts and binds the service, and renders the page; musicHandler then chains the button-set
 * request and, after it, the comment request. If the details request fails, an intent URL or a
 * completed download is played instead. Critique clips play in a separate MediaPlayer mp that
 * pauses the main playback while it runs.
 */
package com.wellavex.xueshenggongkaike.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;

import com.music.app.DataApplication;
import com.music.app.activity.Home;
import com.music.app.db.Dao;
import com.music.app.domain.PlayList;
import com.music.app.domain.RecordInfo;
import com.music.app.download.DownloadListener;
import com.music.app.download.DownloadManager;
import com.music.app.download.DownloadRequest;
import com.music.app.service.MusicService;
import com.music.app.service.MusicService.MusicControl;
import com.music.app.utils.Constants;
import com.music.app.utils.ShareUtils;
import com.music.app.utils.SharedUtils;
import com.music.app.weiget.RecordSaveDialog;
import com.music.app.weiget.RecordSaveDialog.RecordCallBack;
import com.music.app.weiget.SharePopup;
import com.music.app.weiget.SharePopup.OnShareItemClickListener;
import com.music.app.weiget.WiFiDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.wellavex.xueshenggongkaike.R;
import com.wellavex.xueshenggongkaike.network.Protocol;
import com.wellavex.xueshenggongkaike.network.Protocol.ProtocolType;
import com.wellavex.xueshenggongkaike.network.response.ApiAudioOperateEntity;
import com.wellavex.xueshenggongkaike.network.response.ApiOpinionEntity;
import com.wellavex.xueshenggongkaike.network.response.ApiUnitDetailsEntity;
import com.wellavex.xueshenggongkaike.network.response.ApiUnitDetailsEntity.ApiUnitAlbum;
import com.wellavex.xueshenggongkaike.network.response.ApiUnitDetailsEntity.ApiUnitDetailsResult;
import com.wellavex.xueshenggongkaike.network.response.ApiUnitDetailsEntity.ApiUnitPeople;
import com.wellavex.xueshenggongkaike.network.response.ApiVoteResultEntity;
import com.wellavex.xueshenggongkaike.network.response.BaseEntity;
import com.wellavex.xueshenggongkaike.tools.AudioDiskCacheUtil;
import com.wellavex.xueshenggongkaike.tools.D;
import com.wellavex.xueshenggongkaike.tools.UiUtils;
import com.wellavex.xueshenggongkaike.tools.Utils;
import com.wellavex.xueshenggongkaike.tools.WinToast;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Prev and next navigation works on shared state: unitId and playCourseId name the current unit,
 * and album and rel hold the lists from the last details response that decide which unit comes
 * next.
 */
public class GongKaiKeAudioActivity extends BaseHttpFragmentActivity implements OnClickListener, OnShareItemClickListener {
	/**
	 * Read in onCreate, and also put by onAlbumItemClicked when an audio item opens a new copy of
	 * this activity.
	 */
	public static final String KEY_UNIT_ID = "unit_id";
	ImageView topImg;
	/**
	 * Height of each album or recommendation tile image, computed once in onCreate and applied in
	 * updateAlbumLayout.
	 */
	int imgHeight;
	/**
	 * Current unit; prev and next reassign it, and every request sends it as the "id" parameter,
	 * so requests made after navigation target the new unit.
	 */
	int unitId;
	DisplayImageOptions imageOptions;
	TextView nameView, titleView, introductionView;
	TextView btnFavorite, btnCache, btnShare, btn_word, btn_vote, btn_whole, btnintroductionMore;
	LinearLayout layoutRecommend, layoutRecommendRoot, detailsLayoutRoot, remarksLayoutRoot, layoutRemarks;
	/**
	 * True while the introduction is collapsed to one line; the more button flips it and picks the
	 * down or up arrow to match.
	 */
	boolean introductionSignalLine = true;
	/**
	 * Last details response, null until one succeeds; the favourite, share, vote, whole-text and
	 * record-save handlers read entity.result and expect that response to have arrived.
	 */
	ApiUnitDetailsEntity entity;
	private MediaPlayer mediaPlayer;
	/**
	 * String form of unitId, passed to the service as the course key and used to build the share
	 * URL and to look up a download by its extra value.
	 */
	private String playCourseId;
	private String lastPlayCourseId;
	/**
	 * Fallback playback data from the launching intent; onHttpFailure may replace them with the
	 * fields of a completed download.
	 */
	private String playUrl, title, name, pic;
	private View contentLayout;
	private TextView currenttimeView, totaltimeView;
	private SeekBar seekbar;
	LinearLayout layoutCommentsRoot, layoutXuanjiRoot;
	/**
	 * Path of the latest voice note, set by startRecording and read by saveRecord and
	 * deleteRecordFile.
	 */
	private String mFileName;
	private TextView zimuTv;
	private ViewGroup commentLayout;
	private ShareUtils share;
	private TextView btn_record;
	private TextView play_next;
	private ImageView playView;
	private LinearLayout btnLayout;

	/**
	 * Set from the details response; courseUrl keys the download lookup and courseTitle names the
	 * downloaded file and the share text.
	 */
	String coursePic, courseUrl, courseTitle;

	private View detailLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gongkaike_aduio);

		// A missing extra yields 0, which is then sent as the id "0".
		unitId = getIntent().getIntExtra(KEY_UNIT_ID, 0);
		playCourseId = String.valueOf(unitId);

		playUrl = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		name = getIntent().getStringExtra("name");
		pic = getIntent().getStringExtra("pic");

		// Tile images show the placeholder while loading, on an empty URI and on failure; RGB_565
		// stores two bytes per pixel instead of four, and images are cached on disk only, not in
		// memory.
		imageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.scanner_default)
				.showImageOnLoading(R.drawable.scanner_default).showImageOnFail(R.drawable.scanner_default).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisk(true).cacheInMemory(false).build();

		contentLayout = findViewById(R.id.contentLayout);
		seekbar = (SeekBar) findViewById(R.id.play_seekbar);
		// The listener is a field built at construction, so it exists before this call.
		seekbar.setOnSeekBarChangeListener(seekChanged);
		currenttimeView = (TextView) findViewById(R.id.play_current_time);
		totaltimeView = (TextView) findViewById(R.id.play_total_time);
		playView = (ImageView) findViewById(R.id.play_play);
		playView.setOnClickListener(this);
		findViewById(R.id.play_pre).setOnClickListener(this);
		play_next = (TextView) findViewById(R.id.play_next);
		play_next.setOnClickListener(this);
		findViewById(R.id.web_back).setOnClickListener(this);
		findViewById(R.id.btn_share).setOnClickListener(this);
		btn_record = (TextView) findViewById(R.id.btn_record);
		btn_record.setOnClickListener(this);

		// Two tiles share one row, so the width less 15 dp is halved and set to 16:9; with a 1080
		// px screen and 45 px for 15 dp, (1080 - 45) / 2 = 517 by integer division, then 517 * 9 /
		// 16 = 290 px.
		imgHeight = (Utils.getScreenWidth(this) - Utils.dip2px(15)) / 2 * 9 / 16;

		// initViews runs before the request so the fields the response handlers touch are already
		// set, and initRecord must run before any tap on the record button.
		initViews();
		requestHttpNetwork();
		initRecord();

	}

	@Override
	protected void requestHttpNetwork() {
		super.requestHttpNetwork();
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("id", String.valueOf(unitId));
		// The reply is parsed into ApiUnitDetailsEntity and arrives in onHttpSuccess under
		// API_UNIT_DETAILS; prev and next call this again after changing unitId, which reloads the
		// whole page.
		requestHttpPost(ProtocolType.API_UNIT_DETAILS, requestParams, ApiUnitDetailsEntity.class);
		setProgressShown(true);
	}

	/**
	 * Second step of the load chain, sent by message 10000 after the details response; its reply
	 * lists which action buttons to show.
	 */
	protected void getIcon() {
		super.requestHttpNetwork();
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("id", String.valueOf(unitId));
		requestHttpPost(ProtocolType.API_UNIT_DETAILS_ICON, requestParams, ApiAudioOperateEntity.class);
		setProgressShown(true);
	}

	/**
	 * Third step, sent by message 10001 after the button-set reply; its reply fills the comment
	 * list through updateOpinion.
	 */
	void getOpinion() {
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("id", String.valueOf(unitId));
		requestHttpPost(ProtocolType.API_OPINION, requestParams, ApiOpinionEntity.class);
		setProgressShown(true);
	}

	void initViews() {
		topImg = (ImageView) findViewById(R.id.player_img);
		// The header image is made 16:9 of the full screen width, e.g. 1080 * 9 / 16 = 607 px.
		topImg.getLayoutParams().height = Utils.getScreenWidth(getActivity()) * 9 / 16;

		btnShare = (TextView) findViewById(R.id.btn_share);
		btnShare.setOnClickListener(this);

		btn_word = (TextView) findViewById(R.id.btn_word);
		btn_word.setOnClickListener(this);

		btn_vote = (TextView) findViewById(R.id.btn_vote);
		btn_vote.setOnClickListener(this);

		btn_whole = (TextView) findViewById(R.id.btn_whole);
		btn_whole.setOnClickListener(this);
		btnFavorite = (TextView) findViewById(R.id.btn_favorite);
		btnFavorite.setOnClickListener(this);
		btnCache = (TextView) findViewById(R.id.btn_cache);
		btnCache.setOnClickListener(this);
		btnintroductionMore = (TextView) findViewById(R.id.btn_introduction_more);
		btnintroductionMore.setOnClickListener(this);

		introductionView = (TextView) findViewById(R.id.introduction_view);

		detailsLayoutRoot = (LinearLayout) findViewById(R.id.details_layout_roots);
		layoutCommentsRoot = (LinearLayout) findViewById(R.id.comment_layout_roots);
		layoutXuanjiRoot = (LinearLayout) findViewById(R.id.xuanji_layout_roots);
		layoutRecommend = (LinearLayout) findViewById(R.id.layout_recommend);
		layoutRecommendRoot = (LinearLayout) findViewById(R.id.recommend_layout_roots);

		findViewById(R.id.btn_add_remark).setOnClickListener(this);
		layoutRemarks = (LinearLayout) findViewById(R.id.layout_remarks);

		titleView = (TextView) findViewById(R.id.title);
		nameView = (TextView) findViewById(R.id.sub_title);
		commentLayout = (ViewGroup) findViewById(R.id.commentLayout);
		commentLayout.findViewById(R.id.cancelBtn).setOnClickListener(this);
		commentLayout.findViewById(R.id.submitBtn).setOnClickListener(this);
		zimuTv = (TextView) findViewById(R.id.zimuTv);
		detailLayout = findViewById(R.id.detailLayout);
		btnLayout = (LinearLayout) findViewById(R.id.btnLayout);
		remarksLayoutRoot = (LinearLayout) findViewById(R.id.remarks_layout_roots);
	}

	protected void onResume() {
		super.onResume();
		// Returning to the screen restarts the current lesson unless a voice note is being
		// recorded, and hands musicHandler back to the service so its messages reach this screen
		// again; nothing happens until a details response has been stored.
		if (!isRecording && entity != null && entity.result != null) {
			int number = entity.result.lesson.number;
			playService.play(playCourseId, entity.result.lesson.url, String.valueOf(number), entity.result.title);
			playService.setHandler(musicHandler);
			Home.lastUnitId = unitId;
			Home.lastCate = entity.result.cate;
		}
	};

	public void onPause() {
		super.onPause();
		// Leaving the screen stops a playing critique clip, and message 200, sent 200 ms later,
		// resets that clip's row and releases its player.
		if (mp != null && mp.isPlaying()) {
			mp.stop();
			dianPingHandler.sendEmptyMessageDelayed(200, 200);
		}

	}

	/**
	 * Called only after a details response with a non-null result has been stored in entity; it
	 * fills the page and records what later steps need.
	 */
	private void updateViewDetails() {
		detailLayout.setVisibility(View.VISIBLE);
		ApiUnitDetailsResult result = entity.result;
		courseUrl = entity.result.lesson.url;
		courseTitle = entity.result.title;
		coursePic = entity.result.pic;
		ImageLoader.getInstance().displayImage(result.pic, topImg);
		introductionView.setText(result.introduction);
		nameView.setText(result.name);
		titleView.setText(result.title);
		// Any is_collect above zero shows the filled favourite icon.
		if (result.is_collect > 0) {
			btnFavorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_favorited, 0, 0);
		} else {
			btnFavorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_favorite, 0, 0);
		}

		// With review equal to 1 the people list feeds the critique section with playable clips
		// and the plain people section is hidden; otherwise the plain section gets the list and
		// the critique section is hidden.
		if (entity.result.review == 1) {
			updateDianPin(result.people);
			updatePeopleDetails(null);
		} else {
			updateDianPin(null);
			updatePeopleDetails(result.people);
		}

		// Type 1 fills the album section from album, type 2 fills the recommendation section from
		// rel.
		updateAlbumLayout(result.album, 1);

		updateAlbumLayout(result.rel, 2);
		// 缓存到本地
		PlayList playlist = new PlayList(unitId + "", result.pic, result.title, result.sub_title, result.introduction, "1",
				result.name);
		// Creates or updates the local play-record entry for this unit, keyed by unitId as a
		// string.
		Dao.getInstance(this).createOrUpdatePlayRecord(playlist);
		if (entity.result.lesson != null) {
			// Each '#' in the lesson subtitle becomes a line break, e.g. "line one#line two" shows
			// on two lines.
			zimuTv.setText(entity.result.lesson.subtitle.replace("#", "\n") + "");
		}

		// Only the first download whose source URL equals courseUrl is checked; when its status is
		// complete the cache button shows the downloaded icon.
		DownloadManager mDownloadManager = DownloadManager.getInstance(this, 3);
		String selection = "src_url" + "==?";
		List<DownloadRequest> requests = mDownloadManager.query(selection, new String[] { courseUrl }, null);
		if (requests != null && requests.size() > 0) {
			if (requests.get(0).getDownloadStatus().equals("status_complete")) {
				btnCache.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_download_ok, 0, 0);
			}

		}
		// Kept for the prev and next buttons, which step through album first and fall back to rel.
		rel = result.rel;
		album = result.album;

		Home.lastUnitId = unitId;
		Home.lastCate = entity.result.cate;

		// The vote button shows only when is_vote is 1, and its text is the current vote count.
		btn_vote.setVisibility(entity.result.is_vote == 1 ? View.VISIBLE : View.GONE);

		btn_vote.setOnClickListener(this);
		btn_vote.setText(entity.result.vote + "");
	}

	/**
	 * Items with cate 1 open a new audio screen and every other cate opens the video screen; both
	 * pass the unit id under the same "unit_id" key.
	 */
	private void onAlbumItemClicked(int unitId, int cate) {
		Intent intent = new Intent(getActivity(), GongKaiKeVideoActivity.class);
		intent.putExtra("unit_id", unitId);
		if (cate == 1) {
			intent = new Intent(getActivity(), GongKaiKeAudioActivity.class);
			intent.putExtra(GongKaiKeAudioActivity.KEY_UNIT_ID, unitId);
		}
		UiUtils.startActivity(getActivity(), intent);
	}

	/**
	 * Lays items out two per row, left then right; an empty or null list hides the section and
	 * returns, and a type other than 1 or 2 returns without drawing.
	 */
	private void updateAlbumLayout(List<ApiUnitAlbum> albums, int type) {
		if (albums == null || albums.size() == 0) {
			if (type == 1) {
				findViewById(R.id.layout_xuanji).setVisibility(View.GONE);
			} else {
				findViewById(R.id.layout_recommend).setVisibility(View.GONE);
			}
			return;
		}
		findViewById(type == 1 ? R.id.layout_xuanji : R.id.layout_recommend).setVisibility(View.VISIBLE);
		LinearLayout rootView;
		if (type == 1) {
			rootView = layoutXuanjiRoot;
		} else if (type == 2) {
			rootView = layoutRecommendRoot;
		} else {
			return;
		}
		rootView.removeAllViews();
		// Rows are the item count halved and rounded up, e.g. 5 items give 5 / 2 = 2 plus 1 for
		// the odd one, so 3 rows, the last with only a left tile.
		int count = albums.size() / 2;
		if (albums.size() % 2 == 1) {
			count++;
		}

		int bounds = Utils.dip2px(15);
		for (int index = 0; index < count; index++) {
			View childView = getActivity().getLayoutInflater().inflate(R.layout.list_gongkaike_item, null);
			LinearLayout leftLayout = (LinearLayout) childView.findViewById(R.id.left_layout_item);
			LinearLayout rightLayout = (LinearLayout) childView.findViewById(R.id.right_layout_item);

			ImageView topImg = (ImageView) childView.findViewById(R.id.left_item_top);
			topImg.getLayoutParams().height = imgHeight;
			TextView middleTitle = (TextView) childView.findViewById(R.id.left_item_middle);
			TextView bottomText = (TextView) childView.findViewById(R.id.left_item_bot);
			// Row index maps to item index * 2 on the left and index * 2 + 1 on the right, so row
			// 2 shows items 4 and 5.
			int postion = index * 2;
			ApiUnitAlbum item = albums.get(postion);
			ImageLoader.getInstance().displayImage(item.pic, topImg, imageOptions);
			middleTitle.setText(item.title);
			bottomText.setText(item.name);
			// 设置小图标
			Drawable drawable = getResources().getDrawable(item.cate == 2 ? R.drawable.icon_video : R.drawable.icon_audio);
			// setCompoundDrawables draws the icon at the bounds set here rather than its intrinsic
			// size, so the video or audio icon is about 15 dp square.
			drawable.setBounds(1, 1, bounds, bounds);
			bottomText.setCompoundDrawables(drawable, null, null, null);
			// Per-row final copies, so each click listener opens the item of its own tile and not
			// the loop's last value.
			final int unitId = item.id;
			final int cate = item.cate;
			leftLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onAlbumItemClicked(unitId, cate);
				}
			});
			if (postion + 1 < albums.size()) {
				item = albums.get(postion + 1);
				topImg = (ImageView) childView.findViewById(R.id.right_item_top);
				topImg.getLayoutParams().height = imgHeight;
				middleTitle = (TextView) childView.findViewById(R.id.right_item_middle);
				bottomText = (TextView) childView.findViewById(R.id.right_item_bot);
				ImageLoader.getInstance().displayImage(item.pic, topImg, imageOptions);
				middleTitle.setText(item.title);
				bottomText.setText(item.name);
				// 设置小图标
				drawable = getResources().getDrawable(item.cate == 2 ? R.drawable.icon_video : R.drawable.icon_audio);
				drawable.setBounds(1, 1, bounds, bounds);
				bottomText.setCompoundDrawables(drawable, null, null, null);
				final int uintId2 = item.id;
				final int cate2 = item.cate;
				rightLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onAlbumItemClicked(uintId2, cate2);
					}
				});
			} else {
				// INVISIBLE rather than GONE keeps the empty right tile's space in the row.
				rightLayout.setVisibility(View.INVISIBLE);
			}

			rootView.addView(childView);
		}
	}

	/**
	 * Fills the plain people section, or hides it when the list is null or empty; each row opens a
	 * page for that person chosen by item.type.
	 */
	private void updatePeopleDetails(List<ApiUnitPeople> peoples) {
		if (peoples == null || peoples.size() == 0) {
			findViewById(R.id.layout_comments).setVisibility(View.GONE);
			return;
		}

		findViewById(R.id.layout_comments).setVisibility(View.VISIBLE);
		layoutCommentsRoot.removeAllViews();

		int count = peoples.size();
		// Avatars use the default header image as placeholder and are drawn with a 360-pixel
		// corner radius.
		DisplayImageOptions headImgOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_header)
				.showImageOnLoading(R.drawable.default_header).showImageOnFail(R.drawable.default_header)
				.displayer(new RoundedBitmapDisplayer(360)).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheOnDisk(true).cacheInMemory(false).build();
		for (int index = 0; index < count; index++) {
			final ApiUnitPeople item = peoples.get(index);
			View childView = getActivity().getLayoutInflater().inflate(R.layout.list_comment_item, null);
			ImageView topImg = (ImageView) childView.findViewById(R.id.people_img);
			TextView title = (TextView) childView.findViewById(R.id.people_name);
			TextView sub = (TextView) childView.findViewById(R.id.people_sub);
			ImageLoader.getInstance().displayImage(item.head, topImg, headImgOptions);
			title.setText(item.name);
			sub.setText(item.attribute);
			layoutCommentsRoot.addView(childView);
			childView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), GongKaiKeMingJiaActivity.class);
					// Type "3" opens the FengCai page, "4" the ZhuanTi page, and any other type
					// the MingJia page, each with the person's id.
					if ("3".equals(item.type)) {
						intent = new Intent(getActivity(), GongKaiKeFengCaiActivity.class);
					} else if ("4".equals(item.type)) {
						intent = new Intent(getActivity(), GongKaiKeZhuanTiActivity.class);
					}
					intent.putExtra("unit_id", Integer.valueOf(item.id));
					UiUtils.startActivity(getActivity(), intent);
				}
			});
		}
	}

	/**
	 * Recommended units from the last details response, used by prev and next when album is empty.
	 */
	List<ApiUnitAlbum> rel;

	/**
	 * Units in the same album from the last details response, stepped through by prev and next.
	 */
	List<ApiUnitAlbum> album;
	@SuppressLint("HandlerLeak")
	public Handler musicHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MusicService.MSG_BUFFERING:
				playService.isPlaying();
				break;
			case MusicService.MSG_START:
				String totalTime = msg.getData().getString("total_time");
				totaltimeView.setText(totalTime);
				playView.setImageResource(R.drawable.play_pause);
				break;
			case MusicService.MSG_PAUSE:
				playView.setImageResource(R.drawable.play_start);
				break;
			case MusicService.MSG_UPDATE:
				// The progress value is cast to an int for the seek bar; the seek listener sends
				// the same scale back through seekTo.
				float current = msg.getData().getFloat("current");
				String current_time = msg.getData().getString("current_time");
				String total_time = msg.getData().getString("total_time");
				totaltimeView.setText(total_time);
				seekbar.setProgress((int) current);
				currenttimeView.setText(current_time);
				playView.setImageResource(R.drawable.play_pause);
				break;

			case MusicService.MSG_COMPLETE:
				// A completed course acts exactly like a tap on the next button.
				play_next.performClick();
				break;
			case MusicService.MSG_STOP:
				// A stop resets the progress display to its empty state.
				seekbar.setProgress(0);
				currenttimeView.setText("00:00:00");
				totaltimeView.setText("--:--:--");
				break;
			// Codes 10000 and 10001 are posted from onHttpSuccess, so each follow-up request is
			// sent on a later turn of the main loop after the current response has been handled.
			case 10000:
				getIcon();
				break;
			case 10001:
				getOpinion();
				break;
			}
		};
	};
	/**
	 * One connection object serves every bind this screen makes, so onServiceConnected decides
	 * what to play each time a bind connects.
	 */
	private MusicServiceConnection mConn = new MusicServiceConnection();
	private MusicService playService;
	private OnSeekBarChangeListener seekChanged = new OnMySeekBarChangeListener();
	/**
	 * The download listener posts here, so the icon change runs on the main thread that created
	 * this handler when the activity was built.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			btnCache.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_download_ok, 0, 0);

		};
	};

	@Override
	protected void onHttpSuccess(ProtocolType urlType, String responseBody) {
		super.onHttpSuccess(urlType, responseBody);
		// The raw response body of each request is logged.
		D.loge(responseBody);
	};

	@Override
	protected void onHttpSuccess(ProtocolType urlType, Object responseObj) {
		super.onHttpSuccess(urlType, responseObj);
		if (urlType == ProtocolType.API_UNIT_DETAILS) {
			// The button-set request is queued before the response is read, so it goes out even
			// when the details result is empty.
			musicHandler.sendEmptyMessage(10000);

			btnLayout.setVisibility(View.VISIBLE);
			entity = (ApiUnitDetailsEntity) responseObj;
			if (entity != null && entity.result != null) {
				// playService is set only after an earlier bind connected, as when prev or next
				// reloads; on the first load it is null and playback starts in onServiceConnected
				// instead.
				if (playService != null) {
					if (entity != null) {
						int number = entity.result.lesson.number;
						playService.play(playCourseId, entity.result.lesson.url, String.valueOf(number), entity.result.title);
					}
					if (playService.isPlaying()) {
						playView.setImageResource(R.drawable.play_pause);
					} else {
						playView.setImageResource(R.drawable.play_start);
					}
					playService.setHandler(musicHandler);
				}

				// startService keeps the service running after this screen unbinds, and
				// bindService gives this screen the control object; each successful details
				// response binds again through the same mConn.
				Intent playIntent = new Intent(this, MusicService.class);
				startService(playIntent);
				bindService(playIntent, mConn, Context.BIND_AUTO_CREATE);

				// Called after entity is assigned, since updateViewDetails reads entity.result.
				updateViewDetails();
			}
		} else if (urlType == ProtocolType.API_UNIT_DETAILS_ICON) {
			musicHandler.sendEmptyMessage(10001);

			ApiAudioOperateEntity entity = (ApiAudioOperateEntity) responseObj;

			// All buttons are hidden first and only the types listed in the reply are shown again,
			// e.g. types 1 and 3 leave just share and subtitles visible; an unknown type shows
			// nothing.
			if (entity.code == 1 && entity.result != null) {
				for (int i = 0; i < btnLayout.getChildCount(); i++) {
					btnLayout.getChildAt(i).setVisibility(View.GONE);
				}
				for (int i = 0; i < entity.result.size(); i++) {
					ApiAudioOperateEntity.M item = entity.result.get(i);
					switch (item.type) {
					case 0:
						btnFavorite.setVisibility(View.VISIBLE);
						// A "1" in more marks the unit as already favourited.
						btnFavorite.setCompoundDrawablesWithIntrinsicBounds(0, ("1".equals(item.more) ? R.drawable.icon_favorited
								: R.drawable.icon_favorite), 0, 0);
						break;
					case 1:
						btnShare.setVisibility(View.VISIBLE);
						break;
					case 2:
						btnCache.setVisibility(View.VISIBLE);
						break;
					case 3:
						btn_word.setVisibility(View.VISIBLE);
						break;
					case 4:
						btn_record.setVisibility(View.VISIBLE);
						break;
					case 5:
						btn_whole.setVisibility(View.VISIBLE);
						break;
					case 6:
						btn_vote.setVisibility(View.VISIBLE);
						break;
					}
				}
			}

		} else if (urlType == ProtocolType.API_ADD_COLLECT) {
			BaseEntity baseEntity = (BaseEntity) responseObj;
			if (baseEntity.code == 1) {
				Toast.makeText(this, baseEntity.message, Toast.LENGTH_SHORT).show();
				// The local flag is updated so the next tap on favourite sends a delete request
				// instead of an add.
				entity.result.is_collect = 1;
				btnFavorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_favorited, 0, 0);
			} else {
				String message = baseEntity.message;
				if (TextUtils.isEmpty(message)) {
					// Used only when the server sends no message of its own.
					message = "添加收藏失败";
				}
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}
		} else if (urlType == ProtocolType.API_DELETE_COLLECT) {
			BaseEntity baseEntity = (BaseEntity) responseObj;
			if (baseEntity.code == 1) {
				Toast.makeText(this, baseEntity.message, Toast.LENGTH_SHORT).show();
				entity.result.is_collect = 0;
				btnFavorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_favorite, 0, 0);
			} else {
				String message = baseEntity.message;
				if (TextUtils.isEmpty(message)) {
					message = "取消收藏失败";
				}
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}
		} else if (urlType == ProtocolType.API_OPINION_ADD) {
			// A posted comment is not added to the list; the user only sees the pending notice.
			WinToast.toast(this, "审核中");
		} else if (urlType == ProtocolType.API_OPINION) {
			ApiOpinionEntity entity = (ApiOpinionEntity) responseObj;
			if (entity != null && entity.code == 1) {
				updateOpinion(entity.result);
			}
		} else if (urlType == ProtocolType.API_VOTE) {
			ApiVoteResultEntity entity = (ApiVoteResultEntity) responseObj;
			if (entity != null) {
				if (entity.code == 1) {
					btn_vote.setText(entity.result.vote + "");
					// The saved unit id lets SharedUtils.canVote refuse a second vote for this
					// unit later.
					SharedUtils.saveVoteId(this, unitId + "");// 保存当前课程id
					new WiFiDialog(this, "投票成功").show();
				} else {
					new WiFiDialog(this, entity.message + "").show();
				}
			} else {
				BaseEntity baseEntity = (BaseEntity) responseObj;
				if (baseEntity != null) {
					new WiFiDialog(this, baseEntity.message + "").show();
				}
			}
		}
	}

	/**
	 * Rebuilds the comment list from scratch; avatar paths are prefixed with
	 * Protocol.DEFAULT_HOST, and an empty username shows a fixed anonymous label.
	 */
	private void updateOpinion(List<ApiOpinionEntity.CourseItem> peoples) {
		remarksLayoutRoot.removeAllViews();

		int count = peoples.size();
		DisplayImageOptions headImgOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_header)
				.showImageOnLoading(R.drawable.default_header).showImageOnFail(R.drawable.default_header)
				.displayer(new RoundedBitmapDisplayer(360)).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheOnDisk(true).cacheInMemory(false).build();
		for (int index = 0; index < count; index++) {
			ApiOpinionEntity.CourseItem item = peoples.get(index);
			View childView = getActivity().getLayoutInflater().inflate(R.layout.list_opinion_item, null);
			ImageView topImg = (ImageView) childView.findViewById(R.id.people_img);
			TextView title = (TextView) childView.findViewById(R.id.people_name);
			TextView sub = (TextView) childView.findViewById(R.id.people_sub);
			TextView time = (TextView) childView.findViewById(R.id.time);
			ImageLoader.getInstance().displayImage(Protocol.DEFAULT_HOST + item.avatar, topImg, headImgOptions);
			title.setText(TextUtils.isEmpty(item.username) ? "匿名用户" : item.username);
			sub.setText(item.content);
			time.setText(item.add_time);
			remarksLayoutRoot.addView(childView);
		}
	}

	@Override
	protected void onHttpFailure(ProtocolType urlType, int code, Throwable throwable) {
		super.onHttpFailure(urlType, code, throwable);
		// Only a failed details request falls back; a vote, comment or favourite leaves the unit.
		if (urlType != ProtocolType.API_UNIT_DETAILS) {
			return;
		}
		// The detail and button areas are hidden because no unit data arrived to fill them.
		detailLayout.setVisibility(View.GONE);
		btnLayout.setVisibility(View.GONE);

		// Fallback order: first a URL passed in the intent, then a completed download whose extra
		// value equals playCourseId, as set by download(); a matching download that is not
		// complete plays nothing and sends no broadcast.
		if (playUrl != null && !playUrl.equals("")) {
			playLocalMP3();
		} else {
			DownloadManager mDownloadManager = DownloadManager.getInstance(this, 3);
			String selection = "extra_value" + "==?";
			List<DownloadRequest> requests = mDownloadManager.query(selection, new String[] { playCourseId }, null);
			if (requests != null && requests.size() > 0) {
				if (requests.get(0).getDownloadStatus().equals("status_complete")) {
					// The download's saved path, title, name and picture replace the intent
					// fields, so playLocalMP3 and onServiceConnected use them.
					playUrl = requests.get(0).getDestUri();
					title = requests.get(0).getTitle();
					name = requests.get(0).getName();
					pic = requests.get(0).getPic();
					playLocalMP3();
				}

			} else {
				Intent intent = new Intent();
				// With no source at all, the stop_play_music action is broadcast to any receiver
				// registered for it.
				intent.setAction("stop_play_music");
				sendBroadcast(intent);
			}
		}

	}

	/**
	 * Binds the service, whose onServiceConnected plays playUrl because entity is still null, and
	 * shows the fallback picture, name and title.
	 */
	private void playLocalMP3() {
		Intent playIntent = new Intent(this, MusicService.class);
		startService(playIntent);
		bindService(playIntent, mConn, Context.BIND_AUTO_CREATE);

		DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.scanner_default)
				.showImageOnLoading(R.drawable.scanner_default).showImageOnFail(R.drawable.scanner_default)
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheOnDisk(true).cacheInMemory(false).build();
		ImageLoader.getInstance().displayImage(pic, topImg, imageOptions);
		nameView.setText(name + "");
		titleView.setText(title + "");

		// Only the unit id is recorded here; Home.lastCate is left as it was.
		Home.lastUnitId = unitId;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.web_back:
			finish();
			break;
		// With album [7, 8, 9] and unitId 7 the match gives -1, which wraps to the last item, 9;
		// unitId 8 gives 7.
		case R.id.play_pre:
			// 如果存在album列表
			if (album != null && album.size() > 0) {
				int currPos = 0;
				for (int i = 0; i < album.size(); i++) {
					ApiUnitAlbum item = album.get(i);
					// The loop keeps the last match, and when unitId is not in the list currPos
					// stays 0, so the first item is loaded.
					if (unitId == item.id) {
						currPos = i - 1;
					}
				}
				if (currPos < 0) {
					currPos = album.size() - 1;
				}
				unitId = album.get(currPos).id;
				playCourseId = String.valueOf(unitId);
				requestHttpNetwork();
			} else if (rel != null && rel.size() > 0) {// 如果 存在 推荐列表的话
				// With only recommendations, previous loads the last recommended unit.
				unitId = rel.get(rel.size() - 1).id;
				playCourseId = String.valueOf(unitId);
				requestHttpNetwork();
			} else {
				// With neither list, the current lesson is played again through the service.
				if (playService != null) {
					if (entity != null) {
						int number = entity.result.lesson.number;
						playService.play(playCourseId, entity.result.lesson.url, String.valueOf(number), entity.result.title);
					}
					if (playService.isPlaying()) {
						playView.setImageResource(R.drawable.play_pause);
					} else {
						playView.setImageResource(R.drawable.play_start);
					}
					playService.setHandler(musicHandler);
				}
			}

			break;
		case R.id.play_play:

			if (playService != null) {
				// The play button toggles the main player, and also pauses a playing critique clip
				// and resets that row's icon.
				playService.pauseOrContinue();
			}
			if (mp != null && mp.isPlaying()) {
				mp.pause();
				if (dianPingPlay != null) {
					dianPingPlay.setImageResource(R.drawable.load_start);
				}
			}
			break;
		// With album [7, 8, 9] and unitId 9 the match gives 3, which wraps to 0 and loads 7; a
		// unitId not in the list also loads the first item.
		case R.id.play_next:
			if (album != null && album.size() > 0) {
				int currPos = 0;
				for (int i = 0; i < album.size(); i++) {
					ApiUnitAlbum item = album.get(i);
					if (unitId == item.id) {
						currPos = i + 1;
					}
				}
				if (currPos >= album.size()) {
					currPos = 0;
				}
				unitId = album.get(currPos).id;
				playCourseId = String.valueOf(unitId);
				requestHttpNetwork();
			} else if (rel != null && rel.size() > 0) {
				// With only recommendations, next loads the first recommended unit.
				unitId = rel.get(0).id;
				playCourseId = String.valueOf(unitId);
				requestHttpNetwork();
			} else {
				if (playService != null) {
					if (entity != null) {
						int number = entity.result.lesson.number;
						playService.play(playCourseId, entity.result.lesson.url, String.valueOf(number), entity.result.title);
					}
					if (playService.isPlaying()) {
						playView.setImageResource(R.drawable.play_pause);
					} else {
						playView.setImageResource(R.drawable.play_start);
					}
					playService.setHandler(musicHandler);
				}
			}

			break;
		case R.id.btn_favorite:
			collect();

			break;
		case R.id.btn_share:
			SharePopup sp = new SharePopup(this);
			sp.setOnShareItemClickListener(this);
			share = ShareUtils.getInstance(this);
			sp.show();
			break;
		case R.id.btn_cache:
			download(courseUrl);
			break;
		case R.id.btn_word:
			// The subtitle text and the detail area take turns in the same space, and the button
			// icon shows which one is up.
			if (zimuTv.getVisibility() == View.GONE) {
				zimuTv.setVisibility(View.VISIBLE);
				detailLayout.setVisibility(View.GONE);
				btn_word.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_zimu_, 0, 0);
			} else {
				zimuTv.setVisibility(View.GONE);
				detailLayout.setVisibility(View.VISIBLE);
				btn_word.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_zimu, 0, 0);
			}
			break;
		case R.id.btn_record:
			// Opens the voice-note panel, pauses the main player, and stops a critique clip and
			// resets its row so nothing else is audible while recording.
			recordLayout.setVisibility(View.VISIBLE);
			if (playService.isPlaying()) {
				playService.pause();
			}
			if (mp != null && mp.isPlaying()) {
				mp.stop();
				mp = null;
				dianPingPlay.setImageResource(R.drawable.load_start);
				dianPingCurrTime.setText("00:00");
				dianPingSeekBar.setProgress(0);
			}
			break;
		case R.id.btn_whole:
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("from", "whole");
			// The unit's href opens in the web view screen, tagged with from=whole.
			intent.putExtra("url", entity.result.href);
			UiUtils.startActivity(getActivity(), intent);
			break;

		case R.id.btn_vote:
			if (((DataApplication) DataApplication.getAppContext()).isLogin()) {
				// A vote needs both a login and SharedUtils.canVote to agree for this unit;
				// otherwise a dialog explains which is missing.
				if (SharedUtils.canVote(this, unitId + "")) {// 登录和同一课程每天只能投一次票
					vote();
				} else {
					new WiFiDialog(this, "今天投票机会已使用，明天再来支持Ta吧！").show();
				}
			} else {
				new WiFiDialog(this, "登录才能投票哦！").show();
			}
			break;
		case R.id.btn_introduction_more:
			introductionSignalLine = !introductionSignalLine;
			// Single-line mode collapses the introduction; turning it off shows the whole text.
			introductionView.setSingleLine(introductionSignalLine);
			if (introductionSignalLine) {
				btnintroductionMore.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
			} else {
				btnintroductionMore.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up_arrow, 0);
			}
			break;
		case R.id.btn_add_remark:
			if (((DataApplication) DataApplication.getAppContext()).isLogin()) {
				commentLayout.setVisibility(View.VISIBLE);
				// Only logged-in users get the comment panel, and the keyboard opens on its text
				// field.
				Utils.showInputMethod(commentLayout.findViewById(R.id.remarkEdt));
			} else {
				new WiFiDialog(this, "登录才能评论哦！").show();
			}
			break;
		case R.id.cancelBtn:
			Utils.hideInputMethod(this);
			commentLayout.setVisibility(View.GONE);
			break;
		case R.id.submitBtn:
			EditText contentEdt = (EditText) commentLayout.findViewById(R.id.remarkEdt);
			String content = contentEdt.getText().toString();
			// Only an exactly empty string is refused; text of spaces is sent.
			if ("".equals(content)) {
				WiFiDialog dialog = new WiFiDialog(this, "请输入内容");
				dialog.show();
				return;
			}
			Utils.hideInputMethod(this);
			commentLayout.setVisibility(View.GONE);
			// The keyboard and panel close before the request, and the field is cleared after it
			// is sent.
			addComment(content);
			contentEdt.setText("");
			break;
		}
	}

	private void addComment(String content) {
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("id", String.valueOf(unitId));
		requestParams.put("content", content);
		requestHttpPost(ProtocolType.API_OPINION_ADD, requestParams, BaseEntity.class);
		setProgressShown(true);
	}

	/**
	 * An is_collect of 1 sends a delete request, any other value sends an add; the reply updates
	 * the flag and the icon.
	 */
	private void collect() {
		if (entity.result.is_collect == 1) {
			Map<String, String> requestParams = new HashMap<String, String>();
			requestParams.put("id", String.valueOf(unitId));
			requestHttpPost(ProtocolType.API_DELETE_COLLECT, requestParams, BaseEntity.class);
			setProgressShown(true);
		} else {
			Map<String, String> requestParams = new HashMap<String, String>();
			requestParams.put("id", String.valueOf(unitId));
			requestHttpPost(ProtocolType.API_ADD_COLLECT, requestParams, BaseEntity.class);
			setProgressShown(true);
		}
	}

	private void vote() {
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("id", String.valueOf(unitId));
		requestHttpPost(ProtocolType.API_VOTE, requestParams, ApiVoteResultEntity.class);
		setProgressShown(true);
	}

	/**
	 * Looks up downloads by source URL and inspects only the first: complete or queued states only
	 * show a message, any other status queues that request again, and no match creates a new one.
	 */
	private void download(String url) {
		DownloadManager mDownloadManager = DownloadManager.getInstance(this, 3);
		// 查找是否已经存在了
		String selection = "src_url" + "==?";
		List<DownloadRequest> requests = mDownloadManager.query(selection, new String[] { url }, null);
		if (requests != null && requests.size() > 0) {
			String status = requests.get(0).getDownloadStatus();
			if (status.equals("status_complete")) {
				Toast.makeText(this, "已缓存了！", Toast.LENGTH_SHORT).show();
			} else if (status.equals("status_idle") || status.equals("status_start")
					|| status.equals("status_pause")) {
				Toast.makeText(this, "已在下载队列", Toast.LENGTH_SHORT).show();
			} else {
				mDownloadManager.enqueue(requests.get(0));
			}
		} else {
			// The new file is named after the course title with an .mpd suffix under
			// Constants.DESTURI.
			DownloadRequest request = new DownloadRequest(url, Constants.DESTURI + File.separator + courseTitle + ".mpd");

			request.setTitle(courseTitle);

			// The unit id is stored as the extra value, which onHttpFailure later searches to find
			// an offline copy.
			request.setExtraValue(String.valueOf(unitId));

			request.setName(entity.result.name);
			request.setPic(entity.result.pic);
			// A listener is added to the shared manager on each new download; only completion
			// acts, switching the cache icon through mHandler.
			mDownloadManager.addDownloadListener(new DownloadListener() {

				@Override
				public void onStart(DownloadRequest request) {

				}

				@Override
				public void onProgress(DownloadRequest request) {

				}

				@Override
				public void onError(DownloadRequest request) {

				}

				@Override
				public void onComplete(DownloadRequest request) {
					mHandler.sendEmptyMessage(0);
				}
			});
			mDownloadManager.enqueue(request);
			Toast.makeText(this, "成功添加到下载队列", Toast.LENGTH_SHORT).show();
			System.out.println(request.getDestUri());
		}

	}

	/*****************************************************************
	 * 音频播放器的seekbar控制以及相关暂停播放特效
	 ***********************************************************************************************/
	class OnMySeekBarChangeListener implements OnSeekBarChangeListener {
		/**
		 * Only the release of the thumb seeks, so dragging moves the bar without changing playback
		 * until the finger lifts.
		 */
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			playService.seekTo(seekBar.getProgress());
		}
	}

	/**
	 * On each connect, plays the details lesson if entity is set, else the fallback URL with an
	 * empty number, else stops the service; then syncs the play icon and hands over musicHandler.
	 */
	class MusicServiceConnection implements ServiceConnection {
		public void onServiceConnected(ComponentName name, IBinder service) {
			playService = ((MusicControl) service).getService();
			if (entity != null) {
				int number = entity.result.lesson.number;
				playService.play(playCourseId, entity.result.lesson.url, String.valueOf(number), entity.result.title);
			} else if (playUrl != null && !playUrl.equals("")) {
				playService.play(playCourseId, playUrl, "", title);
			} else {
				playService.stop();
			}
			if (playService.isPlaying()) {
				playView.setImageResource(R.drawable.play_pause);
			} else {
				playView.setImageResource(R.drawable.play_start);
			}
			playService.setHandler(musicHandler);
		}

		/**
		 * playService keeps its last value after a disconnect.
		 */
		public void onServiceDisconnected(ComponentName name) {
		}
	}

	@Override
	public void onShareItemClick(int position) {
		String url = "http://app.example/share/" + playCourseId + ".html";
		switch (position) {
		case 0:
			View view = getWindow().getDecorView();
			share.shareSina(view, courseTitle, entity.result.name, url);
			break;
		case 1:
			share.shareQQ(QZone.NAME, courseTitle, entity.result.name, entity.result.pic, url);
			break;
		case 2:
			share.shareQQ(QQ.NAME, courseTitle, entity.result.name, entity.result.pic, url);
			break;
		case 3:
			share.shareWeChat(Wechat.NAME, courseTitle, entity.result.name, entity.result.pic, url);
			break;
		case 4:
			share.shareWechatMoments(courseTitle, entity.result.name, entity.result.pic, url);
			break;
		case 5:
			share.shareWeChat(WechatFavorite.NAME, courseTitle, entity.result.name, entity.result.pic, url);
			break;
		case 6:
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Play button of the critique row that owns the current clip, or null when none does;
	 * comparing a row's button with it tells a pause or resume from a new clip.
	 */
	ImageView dianPingPlay;

	SeekBar dianPingSeekBar;

	TextView dianPingCurrTime;

	/**
	 * Player for critique clips, separate from the main playback in the service.
	 */
	MediaPlayer mp;

	/**
	 * Message 200 clears the owning row's progress, time and icon, drops the references and
	 * releases mp; it is sent on clip completion and from onPause.
	 */
	Handler dianPingHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 200) {
				if (dianPingSeekBar != null) {
					dianPingSeekBar.setProgress(0);
					dianPingSeekBar = null;
				}
				if (dianPingCurrTime != null) {
					dianPingCurrTime.setText("00:00");
					dianPingCurrTime = null;
				}
				if (dianPingPlay != null) {
					dianPingPlay.setImageResource(R.drawable.load_start);
					// no row owns a clip now, so a tap on this one plays it anew
					dianPingPlay = null;
				}
				if (mp != null) {
					mp.release();
					mp = null;
				}
			}
		};
	};

	/**
	 * A voice note still recording is stopped, and the service is unbound. If a critique clip is
	 * still playing, it is stopped and released, and main playback resumes if it was paused.
	 */
	protected void onDestroy() {
		// unbindService is called only after a connection has set playService; the started service
		// keeps running after the unbind.
		if (isRecording) {
			stopRecording();
		}
		if (playService != null) {
			unbindService(mConn);
		}
		if (mp != null) {
			if (mp.isPlaying()) {
				mp.stop();
				mp.release();
				if (playService != null && !playService.isPlaying()) {
					playService.continuePlay();
				}
			}
			mp = null;
		}
		super.onDestroy();
	}

	/**
	 * Every 100 ms copies the clip's duration and position to the owning row, e.g. 75000 ms prints
	 * "01:15"; once mp or the seek bar reference is cleared the loop stops rescheduling itself.
	 */
	Runnable updateThread = new Runnable() {
		public void run() {
			if (mp != null && dianPingSeekBar != null) {
				dianPingSeekBar.setMax(mp.getDuration());
				dianPingSeekBar.setProgress(mp.getCurrentPosition());
				if (dianPingCurrTime != null) {
					SimpleDateFormat formatter = new SimpleDateFormat("mm:ss", Locale.getDefault());
					// The formatter works in GMT, so a Date made from elapsed milliseconds prints
					// minutes and seconds with no local-time offset.
					formatter.setTimeZone(TimeZone.getTimeZone("GMT00:00"));
					String hms = formatter.format(new Date(mp.getCurrentPosition()));
					dianPingCurrTime.setText(hms);
				}

				dianPingHandler.postDelayed(updateThread, 100);
			}
		}
	};

	/**
	 * Builds the critique list, each row with its own play button, progress bar and times; it
	 * stops any clip first, so a reload for another unit silences the old one.
	 */
	private void updateDianPin(final List<ApiUnitPeople> peoples) {
		if (mp != null) {
			mp.stop();
			mp = null;
		}
		if (peoples == null || peoples.size() == 0) {
			findViewById(R.id.layout_details).setVisibility(View.GONE);
			return;
		}

		findViewById(R.id.layout_details).setVisibility(View.VISIBLE);
		detailsLayoutRoot.removeAllViews();

		int count = peoples.size();
		DisplayImageOptions headImgOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_header)
				.showImageOnLoading(R.drawable.default_header).showImageOnFail(R.drawable.default_header)
				.displayer(new RoundedBitmapDisplayer(360)).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheOnDisk(true).cacheInMemory(false).build();
		for (int index = 0; index < count; index++) {
			final ApiUnitPeople item = peoples.get(index);
			View childView = getActivity().getLayoutInflater().inflate(R.layout.list_people_dianping_item, null);
			ImageView topImg = (ImageView) childView.findViewById(R.id.people_img);
			final ImageView play = (ImageView) childView.findViewById(R.id.play);
			TextView title = (TextView) childView.findViewById(R.id.people_name);
			final TextView play_total_time = (TextView) childView.findViewById(R.id.play_total_time);
			final TextView play_current_time = (TextView) childView.findViewById(R.id.play_current_time);
			final SeekBar play_seekbar = (SeekBar) childView.findViewById(R.id.play_seekbar1);
			// The row's seek bar only shows progress; the user cannot drag it.
			play_seekbar.setEnabled(false);
			ImageLoader.getInstance().displayImage(item.head, topImg, headImgOptions);
			title.setText(item.name);
			play_total_time.setText(Dao.getAudioTimeFromUrl(this, item.url));
			detailsLayoutRoot.addView(childView);

			// 头像跳转
			childView.findViewById(R.id.tag).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), GongKaiKeMingJiaActivity.class);
					if ("3".equals(item.type)) {
						intent = new Intent(getActivity(), GongKaiKeFengCaiActivity.class);
					} else if ("4".equals(item.type)) {
						intent = new Intent(getActivity(), GongKaiKeZhuanTiActivity.class);
					}
					intent.putExtra("unit_id", Integer.valueOf(item.id));
					UiUtils.startActivity(getActivity(), intent);
				}
			});
			play.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// A tap on the owning row toggles its clip and swaps with the main player:
					// pausing the clip resumes the service, resuming it pauses the service.
					if (play == dianPingPlay) {
						if (mp != null) {// 停止
							if (mp.isPlaying()) {
								play.setImageResource(R.drawable.load_start);
								mp.pause();
								playService.continuePlay();
							} else { // 继续
								play.setImageResource(R.drawable.load_pause);
								mp.start();
								playService.pause();
							}
						}
					} else { // 播放
						// A tap on another row releases the previous clip, resets the old row's
						// icon, and makes this row the owner before building a new player.
						play.setImageResource(R.drawable.load_pause);
						if (mp != null) {
							if (mp.isPlaying()) {
								mp.stop();
							}
							mp.release();
							if (dianPingPlay != null) {
								dianPingPlay.setImageResource(R.drawable.load_start);
							}
						}
						dianPingPlay = play;
						mp = new MediaPlayer();
						try {
							mp.setDataSource(GongKaiKeAudioActivity.this, Uri.parse(item.url));
							// set before prepare(), which reports to it
							mp.setOnPreparedListener(new OnPreparedListener() {
								@Override
								public void onPrepared(MediaPlayer mp) {
									// Once prepared, the row's bar and time become the targets of
									// updateThread, and the main player is paused.
									dianPingSeekBar = play_seekbar;
									dianPingCurrTime = play_current_time;
									dianPingPlay = play;
									dianPingHandler.post(updateThread);

									playService.pause();
								}
							});
							mp.prepare();
							mp.start();
							// When the clip ends the row's icon resets, the main player resumes,
							// and message 200 clears the row and releases mp.
							mp.setOnCompletionListener(new OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									play.setImageResource(R.drawable.load_start);

									playService.continuePlay();
									dianPingHandler.sendEmptyMessage(200);
								}
							});
							mp.setOnSeekCompleteListener(new OnSeekCompleteListener() {
								@Override
								public void onSeekComplete(MediaPlayer mp) {

								}
							});
							mp.setOnErrorListener(new OnErrorListener() {
								@Override
								public boolean onError(MediaPlayer mp, int what, int extra) {
									// Returning false lets MediaPlayer call the completion
									// listener after an error, so the same reset and resume runs.
									return false;
								}
							});

							playService.pause();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	/**
	 * Voice-note panel shown by the record button and hidden by its own submit and cancel buttons.
	 */
	View recordLayout;

	// 语音备注
	private ImageView recordBtn;
	ImageView progressIv;
	private TextView currTimeTv;
	/**
	 * True between a successful startRecording and stopRecording; onResume skips replay and
	 * onDestroy stops the recorder while it is set.
	 */
	boolean isRecording;
	private MediaRecorder recorder;
	/**
	 * Level-reading thread for the running recording; null when none runs.
	 */
	private ObtainDecibelThread thread;

	private void initRecord() {
		recordLayout = findViewById(R.id.recordLayout);
		recordBtn = (ImageView) findViewById(R.id.recordBtn);
		progressIv = (ImageView) findViewById(R.id.progressIv);
		currTimeTv = (TextView) findViewById(R.id.currTv);

		// The round button starts or stops recording and swaps its image to match.
		recordBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isRecording) {
					recordBtn.setImageResource(R.drawable.recoder_no);
					stopRecording();
				} else {
					recordBtn.setImageResource(R.drawable.recoder_y);
					startRecording();
				}
			}
		});
		// Submit acts only while recording: it stops, then asks for a title prefilled with the
		// course title; saving stores the note and resumes the main player, cancelling deletes the
		// file and leaves the player paused.
		recordLayout.findViewById(R.id.submitBtn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isRecording) {
					recordBtn.setImageResource(R.drawable.recoder_no);
					stopRecording();
					RecordSaveDialog dialog = new RecordSaveDialog(GongKaiKeAudioActivity.this, entity.result.title);
					dialog.setRecordCallBack(new RecordCallBack() {

						@Override
						public void onSave(String title, String subTitle) {
							saveRecord(title, subTitle);
							recordLayout.setVisibility(View.GONE);
							currTimeTv.setText("00:00");
							playService.continuePlay();
						}

						@Override
						public void onCancel() {
							deleteRecordFile();
							recordLayout.setVisibility(View.GONE);
							currTimeTv.setText("00:00");
						}
					});
					dialog.show();
				}
			}
		});
		// Cancel deletes the file only if recording was running; it always clears the time, hides
		// the panel and resumes the main player.
		recordLayout.findViewById(R.id.cancelBtn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isRecording) {
					stopRecording();
					deleteRecordFile();
				}
				currTimeTv.setText("00:00");
				recordLayout.setVisibility(View.GONE);
				playService.continuePlay();
			}
		});
	}

	private void saveRecord(String title, String subTitle) {
		currTimeTv.getText().toString();

		// The note's length is read from the finished file, and the save time is taken in
		// milliseconds.
		String totleTime = Dao.getAudioTime(this, mFileName);
		long time = System.currentTimeMillis();
		RecordInfo info = new RecordInfo(mFileName, title, subTitle, null, false, time, totleTime);
		Dao.getInstance(this).saveRecordInfo(info);
		WiFiDialog dialog = new WiFiDialog(this, "已保存在“空间--作品”里！");
		dialog.show();
	}

	private void deleteRecordFile() {
		// Deletes the file at the latest recording path.
		File file = new File(mFileName);
		if (file != null) {
			file.delete();
		}
	}

	/**
	 * Recording cap in milliseconds: thirty minutes, after which the timer's onFinish stops
	 * recording.
	 */
	int totleTime = 1800000;// 半小时
	private CountDownTimer timer = new CountDownTimer(totleTime, 1000) {
		DecimalFormat format = new DecimalFormat("00");

		@Override
		public void onTick(long millisUntilFinished) {
			// Elapsed time is the cap minus what remains, e.g. 1800000 - 1734000 = 66000 ms gives
			// minute 1 and second 6, shown as "01:06".
			long min = (totleTime - millisUntilFinished) / 1000 / 60;
			long sec = (totleTime - millisUntilFinished) / 1000 % 60;
			currTimeTv.setText(format.format(min) + ":" + format.format(sec));
		}

		@Override
		public void onFinish() {
			stopRecording();
		};
	};

	private void startRecording() {
		// Without external storage no recording starts and a dialog says so.
		if (Utils.ExistSDCard()) {
			// The timer starts before the recorder is prepared, so a failed prepare must cancel
			// it, as the catch below does.
			timer.start();
			String dirPath = AudioDiskCacheUtil.getAudioCacheDir(this);
			// Each note gets a new file in the audio cache folder, named by the current time in
			// milliseconds.
			String fileName = System.currentTimeMillis() + ".amr";
			mFileName = dirPath + fileName;
			Log.e("mFileName = ", mFileName);
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// Mono AMR narrowband at 4750 bits per second, the lowest AMR-NB rate, keeps voice
			// files small.
			recorder.setAudioChannels(1); // 设置为单声道
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setAudioEncodingBitRate(4750);
			recorder.setOutputFile(mFileName);
			try {
				recorder.prepare();
			} catch (IOException e) {
				e.printStackTrace();
				// The timer stops, and the recorder is released, so a later stop finds none to stop.
				timer.cancel();
				recorder.release();
				recorder = null;
				return;
			}
			recorder.start();
			thread = new ObtainDecibelThread();
			thread.start();
			// The flag is set only after the recorder has started, so a failed prepare leaves it
			// false.
			isRecording = true;
			recordLayout.setKeepScreenOn(true);
		} else {
			new WiFiDialog(this, "SD卡不存在，不能录音！").show();
		}
	}

	/**
	 * Synchronised on the activity, the same lock the level thread holds while reading the
	 * recorder, so the recorder is never released in the middle of that read.
	 */
	private synchronized void stopRecording() {
		timer.cancel();
		if (thread != null) {
			thread.exit();
			thread = null;
		}
		if (recorder != null) {
			recorder.stop();
			recorder.release();
			recorder = null;
		}
		isRecording = false;
		// The screen may turn off again once recording ends.
		recordLayout.setKeepScreenOn(false);
	}

	/**
	 * Treats msg.what as a percentage of screen width for the level bar, e.g. 60 on a 1080 px
	 * screen gives 648 px.
	 */
	private Handler volumeHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			LayoutParams lp = progressIv.getLayoutParams();
			float progress = msg.what;
			lp.width = (int) (Utils.getScreenWidth(GongKaiKeAudioActivity.this) / 100.0F * progress);
			progressIv.setLayoutParams(lp);

		};

	};

	/**
	 * Samples the recorder's peak level every 200 ms and posts it to volumeHandler until exit() or
	 * stopRecording ends it.
	 */
	private class ObtainDecibelThread extends Thread {

		/**
		 * volatile so the main thread's write in exit() is seen by the loop without waiting for
		 * the lock.
		 */
		private volatile boolean running = true;

		public void exit() {
			running = false;
		}

		@Override
		public void run() {
			while (running) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The flag and recorder are checked again after the sleep, because stopRecording()
				// may have run during the 200 ms wait; the lock keeps it from releasing the
				// recorder between that check and the read.
				int x;
				synchronized (GongKaiKeAudioActivity.this) {
					if (recorder == null || !running) {
						break;
					}
					x = recorder.getMaxAmplitude();
				}
				// A positive peak becomes 20 * log10 of it, e.g. 1000 gives 60 and the maximum
				// 32767 about 90; a zero peak stays 0, which avoids log10(0).
				if (x > 0) {
					x = (int) (20 * Math.log10(x));
				}
				volumeHandler.sendEmptyMessage(x);
			}
			// A final 0 shrinks the level bar to nothing once sampling ends.
			volumeHandler.sendEmptyMessage(0);
		}
	}
}
