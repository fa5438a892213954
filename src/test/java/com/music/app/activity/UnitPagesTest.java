/*
 * Exercises the audio and video unit pages end to end through the ApiServer. Most tests open unit
 * 101 from the first course row of Home, then play, pause, seek, skip through the album,
 * favourite, vote, comment, record, cache, share or switch to the video page. They assert on
 * views, toasts, dialogs and the server's recorded calls. The page fills in from the server's
 * replies after it opens, so helpers wait for its title or its seven buttons before a test taps
 * anything. step runs the main looper one task at a time so a test can act between two replies,
 * and open starts the page directly from an intent carrying a unit id.
 */
package com.music.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.webkit.WebView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.music.app.db.DBHelper;
import com.music.app.utils.Constants;
import com.wellavex.xueshenggongkaike.R;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeAudioActivity;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeVideoActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

/**
 * The audio unit page with MusicService, and the video unit page, from Home's course cells
 * through the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnitPagesTest extends ScreenTest {

	/** Opens a unit from a course cell of Home's 公开课 section and waits for its details. */
	Activity unit(Activity home, int row, int cell) throws Exception {
		// Course cells start at Home's feed row 2, so row 0 of the section is feed row 2. The new
		// page counts as loaded once its title view shows any text.
		HomeTest.row(home, 2 + row).findViewById(cell).performClick();
		final Activity page = host.run(100);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return text(page, R.id.title).length() > 0;
			}
		});
		return page;
	}

	/**
	 * The resource id the ImageView's drawable was created from; tests compare it with play_pause
	 * and play_start to tell whether audio plays.
	 */
	static int icon(Activity page, int id) {
		return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Waits for the server's buttons of an audio unit, all seven. */
	void untilButtons(final Activity page) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Exactly seven, the full row of server buttons; fewer means the reply is not
				// shown yet.
				return buttons(page).size() == 7;
			}
		});
	}

	/** The action buttons that the page shows. */
	static List<String> buttons(Activity page) {
		List<String> shown = new ArrayList<String>();
		// Only non-empty texts of visible views under btnLayout are collected, so hidden buttons
		// do not count.
		visibleTexts(page.findViewById(R.id.btnLayout), shown);
		return shown;
	}

	@Test
	public void theAudioPageShowsTheUnitAndTheServicePlaysIt() throws Exception {
		server = ApiServer.start();
		Activity home = home();
		final Activity page = unit(home, 0, R.id.left_layout_item);
		assertTrue(page instanceof GongKaiKeAudioActivity);
		assertEquals("古典音乐入门", text(page, R.id.title));
		assertEquals("李老师", text(page, R.id.sub_title));
		assertEquals("从巴洛克到浪漫主义，听懂古典音乐的第一课。", text(page, R.id.introduction_view));
		untilButtons(page);
		// The lesson is 4 s long, and the pause icon on the play button means the service is
		// playing.
		untilShown(page, R.id.play_total_time, "00:00:04");
		assertEquals(R.drawable.play_pause, icon(page, R.id.play_play));
		untilShown(page, R.id.play_current_time, "00:00:01");
		final SeekBar bar = (SeekBar) page.findViewById(R.id.play_seekbar);
		assertTrue(bar.getProgress() > 0);
		assertEquals(1, server.hits("101"));

		// Pausing swaps the icon to play_start and freezes the current time across 1.5 s of app
		// time.
		tap(page, R.id.play_play);
		assertEquals(R.drawable.play_start, icon(page, R.id.play_play));
		String paused = text(page, R.id.play_current_time);
		host.run(1500);
		assertEquals(paused, text(page, R.id.play_current_time));
		tap(page, R.id.play_play);
		// setProgress alone does not seek; calling onStopTrackingTouch delivers the release the
		// page reacts to. The wait for 00:00:03 of the 4 s lesson fits a position three quarters
		// in.
		bar.setProgress(75);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		untilShown(page, R.id.play_current_time, "00:00:03");
		assertTrue(bar.getProgress() >= 75);
	}

	@Test
	public void previousNextAndTheEndOfATrackMoveThroughTheAlbum() throws Exception {
		server = ApiServer.start();
		Activity page = unit(home(), 0, R.id.left_layout_item);
		// play_next moves to the album's next unit, a 5 s lesson, and play_pre returns. The first
		// lesson is then left to run to its end, which advances on its own.
		tap(page, R.id.play_next);
		untilShown(page, R.id.title, "发声练习");
		untilShown(page, R.id.play_total_time, "00:00:05");
		tap(page, R.id.play_pre);
		untilShown(page, R.id.title, "古典音乐入门");
		untilShown(page, R.id.play_total_time, "00:00:04");
		// the 4 s lesson ends and the next of the album plays
		untilShown(page, R.id.title, "发声练习");
		// Two hits on 103 match the two times the second unit was reached, by the button and by
		// the lesson's end.
		assertEquals(2, server.hits("103"));
	}

	/** The top drawable of a button, as its resource. */
	static int topIcon(Activity page, int id) {
		// getCompoundDrawables returns left, top, right and bottom, so index 1 is the top icon
		// that marks the button's state.
		return shadowOf(((TextView) page.findViewById(id)).getCompoundDrawables()[1]).getCreatedFromResId();
	}

	@Test
	public void favouriteVoteAndCommentNeedALoginAndReachTheServer() throws Exception {
		server = ApiServer.start();
		Activity home = home();
		Activity page = unit(home, 0, R.id.left_layout_item);
		// paused, so that the short lesson does not end and move on to the next unit meanwhile
		pause(page);
		List<String> comments = new ArrayList<String>();
		// The comments appear in the server's order, each as author, text and time, and the first
		// has an anonymous author.
		visibleTexts(page.findViewById(R.id.remarks_layout_roots), comments);
		assertEquals(Arrays.asList("匿名用户", "巴赫那段太好听了。", "2026-12-05 20:15", "小红", "讲得很清楚，谢谢老师！", "2026-12-02 09:30"),
				comments);
		// Logged out, remark and vote open dialogs that dialogText reads and then dismisses, while
		// favourite answers with a toast instead.
		tap(page, R.id.btn_add_remark);
		assertEquals("登录才能评论哦！", dialogText());
		tap(page, R.id.btn_vote);
		assertEquals("登录才能投票哦！", dialogText());
		tap(page, R.id.btn_favorite);
		untilToast("请先登录");
		back(page);

		// Logs in on the Mine tab, then returns to the home tab to reopen the unit as a logged-in
		// user.
		tap(home, R.id.mine);
		submitLogin(home, MOBILE, "123456");
		untilShown(home, R.id.mine_login_info, MOBILE);
		tap(home, R.id.home);
		page = unit(home, 0, R.id.left_layout_item);
		untilButtons(page);
		// A first tap favourites, turning the top icon to icon_favorited and storing 101 for user
		// "1"; a second tap undoes both.
		tap(page, R.id.btn_favorite);
		untilToast("收藏成功");
		assertEquals(R.drawable.icon_favorited, topIcon(page, R.id.btn_favorite));
		assertEquals(Arrays.asList("101"), server.favourites("1"));
		tap(page, R.id.btn_favorite);
		untilToast("取消收藏成功");
		assertEquals(R.drawable.icon_favorite, topIcon(page, R.id.btn_favorite));
		assertTrue(server.favourites("1").isEmpty());

		// A vote raises the button's count to 1 and confirms in a dialog; a second vote on the
		// same day is refused in another dialog.
		tap(page, R.id.btn_vote);
		final Activity voting = page;
		until(new Callable<Boolean>() {
			public Boolean call() {
				return text(voting, R.id.btn_vote).equals("1");
			}
		});
		assertEquals("投票成功", dialogText());
		tap(page, R.id.btn_vote);
		assertEquals("今天投票机会已使用，明天再来支持Ta吧！", dialogText());

		// The remark form opens inside the page. On submit, the confirmation shows in the app's
		// own window toast rather than a Toast, and the server stores the unit and the text.
		tap(page, R.id.btn_add_remark);
		ViewGroup form = (ViewGroup) page.findViewById(R.id.commentLayout);
		assertEquals(View.VISIBLE, form.getVisibility());
		((TextView) form.findViewById(R.id.remarkEdt)).setText("老师讲得真好");
		form.findViewById(R.id.submitBtn).performClick();
		untilWindowToast("审核中");
		assertEquals("101", server.opinions().get(0).get("unit").getAsString());
		assertEquals("老师讲得真好", server.opinions().get(0).get("content").getAsString());
	}

	/** Runs the app's tasks one at a time until the condition holds, so that no later reply is read. */
	static void step(Callable<Boolean> condition) throws Exception {
		// until runs 100 ms of app time per turn, which can run several posted tasks at once. This
		// runs a single main-looper task per turn, sleeps 5 ms while the looper is idle so
		// background replies can arrive, and gives up after 10 s of wall time.
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.call() && System.currentTimeMillis() < deadline) {
			if (main.isIdle()) {
				Thread.sleep(5);
			} else {
				main.runOneTask();
			}
		}
		assertTrue("waited in vain", condition.call());
	}

	@Test
	public void aFavouriteTappedBeforeTheCommentsReplyIsReadLeavesEachReplyItsOwnType() throws Exception {
		server = ApiServer.start();
		Activity home = loggedIn();
		tap(home, R.id.home);
		Activity page = unit(home, 0, R.id.left_layout_item);
		// the lesson ends and the next of the album plays; 上一首 goes back
		untilShown(page, R.id.title, "发声练习");
		pause(page);
		host.run(500);
		// The number of button requests so far, so the next wait can tell when play_pre has asked
		// again.
		int asked = sent("/api/getList1/icon", "id").size();
		page.findViewById(R.id.play_pre).performClick();
		// the buttons' reply is read, then the comments are asked for; their reply waits unread
		View progress = page.findViewById(R.id.progress_container);
		// The first wait ends once the new buttons request is recorded and the progress view is
		// gone, so that reply has been handled. The second ends as soon as progress shows for the
		// comments request, before its reply is read.
		step(() -> sent("/api/getList1/icon", "id").size() > asked && progress.getVisibility() == View.GONE);
		step(() -> progress.getVisibility() == View.VISIBLE);
		// Favourite is tapped while the comments reply is still pending. The asserts then check
		// that the comment list holds comment text and the favourite reached the server, so
		// neither reply was read as the other's.
		page.findViewById(R.id.btn_favorite).performClick();
		untilToast("收藏成功");
		pause(page);
		List<String> comments = new ArrayList<String>();
		visibleTexts(page.findViewById(R.id.remarks_layout_roots), comments);
		// The second text collected is the first comment's body, as in the logged-out list.
		assertEquals("巴赫那段太好听了。", comments.get(1));
		assertEquals(Arrays.asList("101"), server.favourites("1"));
	}

	@Test
	public void aCachedLessonLandsInItsFileAndPlaysWithTheServerDown() throws Exception {
		server = ApiServer.start();
		Activity home = home();
		final Activity page = unit(home, 0, R.id.left_layout_item);
		untilButtons(page);
		tap(page, R.id.btn_cache);
		untilToast("成功添加到下载队列");
		// Caching writes the unit's audio to DESTURI under its title with the .mpd ending. The
		// wait needs the file to equal the server's 101.wav byte for byte and the cache icon to
		// show done.
		final File file = new File(Constants.DESTURI, "古典音乐入门.mpd");
		final byte[] lesson = Files.readAllBytes(new File(ApiServer.DIR, "media/audio/101.wav").toPath());
		until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return file.isFile() && Arrays.equals(lesson, Files.readAllBytes(file.toPath()))
						&& topIcon(page, R.id.btn_cache) == R.drawable.icon_download_ok;
			}
		});
		tap(page, R.id.play_next);
		untilShown(page, R.id.title, "发声练习");
		untilButtons(page);

		// Clearing the field after stopping keeps tearDown from stopping the server a second time.
		server.stop();
		server = null;
		// a favourite that fails leaves the unit shown and playing
		tap(page, R.id.btn_favorite);
		host.run(1000);
		assertEquals(View.VISIBLE, page.findViewById(R.id.detailLayout).getVisibility());
		assertEquals(R.drawable.play_pause, icon(page, R.id.play_play));
		// With the server stopped, the first unit must still open with its title, teacher and 4 s
		// lesson, and play.
		back(page);
		Activity offline = unit(home, 0, R.id.left_layout_item);
		assertEquals("古典音乐入门", text(offline, R.id.title));
		assertEquals("李老师", text(offline, R.id.sub_title));
		untilShown(offline, R.id.play_total_time, "00:00:04");
		untilShown(offline, R.id.play_current_time, "00:00:01");
		assertEquals(R.drawable.play_pause, icon(offline, R.id.play_play));
	}

	@Test
	public void subtitlesAVoiceNoteSavedAsAWorkAndTheWholeCourse() throws Exception {
		server = ApiServer.start();
		final Activity page = unit(home(), 0, R.id.left_layout_item);
		untilButtons(page);
		// btn_word shows the subtitles in zimuTv, one line per line break, and hides the details;
		// a second tap hides them again.
		tap(page, R.id.btn_word);
		assertEquals("同学们好\n今天我们走进古典音乐\n先听一段巴赫", text(page, R.id.zimuTv));
		assertEquals(View.GONE, page.findViewById(R.id.detailLayout).getVisibility());
		tap(page, R.id.btn_word);
		assertEquals(View.GONE, page.findViewById(R.id.zimuTv).getVisibility());

		// Recording pauses the lesson, so the icon is back to play_start, and 2 s of app time
		// gives 00:02 on the recording's clock.
		tap(page, R.id.btn_record);
		View recording = page.findViewById(R.id.recordLayout);
		assertEquals(View.VISIBLE, recording.getVisibility());
		assertEquals(R.drawable.play_start, icon(page, R.id.play_play));
		tap(page, R.id.recordBtn);
		host.run(2000);
		assertEquals("00:02", text(page, R.id.currTv));
		// Submit opens a save dialog. The title typed there and the 00:02 length go into
		// record_info with a file path, and that file must exceed 100 bytes.
		recording.findViewById(R.id.submitBtn).performClick();
		host.run(100);
		Dialog save = ShadowDialog.getLatestDialog();
		((TextView) save.findViewById(R.id.dialog_record_title)).setText("我的跟唱");
		save.findViewById(R.id.dialog_record_save).performClick();
		host.run(100);
		assertEquals("已保存在“空间--作品”里！", dialogText());
		Cursor row = new DBHelper(page).getReadableDatabase().rawQuery("select title, totle_time, file_path from record_info", null);
		assertTrue(row.moveToFirst());
		assertEquals("我的跟唱", row.getString(0));
		assertEquals("00:02", row.getString(1));
		assertTrue(new File(row.getString(2)).length() > 100);
		row.close();
		// Saving hides the recording panel.
		assertEquals(View.GONE, recording.getVisibility());

		// btn_whole opens a web screen marked as from "whole" that loads the course page under
		// /media/page/.
		Activity whole = tap(page, R.id.btn_whole);
		assertEquals("whole", whole.getIntent().getStringExtra("from"));
		assertTrue(shadowOf((WebView) whole.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/media/page/whole.html"));
	}

	@Test
	public void aCritiqueClipPlaysWithItsBarAndTimeWhileTheLessonWaits() throws Exception {
		server = ApiServer.start();
		final Activity page = unit(home(), 0, R.id.left_layout_item);
		tap(page, R.id.play_next);
		untilShown(page, R.id.title, "发声练习");
		// The next unit of the album has two critique rows, each showing a teacher, the clip's
		// current time 00:00 and its length.
		final ViewGroup critiques = (ViewGroup) page.findViewById(R.id.details_layout_roots);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return critiques.getChildCount() == 2;
			}
		});
		List<String> texts = new ArrayList<String>();
		visibleTexts(critiques, texts);
		assertEquals(Arrays.asList("李老师", "00:00", "00:03", "赵老师", "00:00", "00:02"), texts);
		final View first = critiques.getChildAt(0);
		// Playing a clip sets its row icon to load_pause and pauses the lesson, while the clip's
		// own time and seekbar move.
		first.findViewById(R.id.play).performClick();
		host.run(100);
		assertEquals(R.drawable.load_pause, icon(page, first, R.id.play));
		until(new Callable<Boolean>() {
			public Boolean call() {
				return icon(page, R.id.play_play) == R.drawable.play_start
						&& ((TextView) first.findViewById(R.id.play_current_time)).getText().toString().equals("00:01");
			}
		});
		assertTrue(((SeekBar) first.findViewById(R.id.play_seekbar1)).getProgress() > 0);
		// When the clip ends, its icon returns to load_start and the lesson plays again.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return icon(page, first, R.id.play) == R.drawable.load_start && icon(page, R.id.play_play) == R.drawable.play_pause;
			}
		});
		// the finished clip plays again from its row
		first.findViewById(R.id.play).performClick();
		// After 1.1 s the replay shows 00:01, so it restarted from 00:00 rather than from its end.
		host.run(1100);
		assertEquals(R.drawable.load_pause, icon(page, first, R.id.play));
		assertEquals("00:01", ((TextView) first.findViewById(R.id.play_current_time)).getText().toString());
	}

	/**
	 * Like icon, but searched within one row, because the rows reuse ids such as play_current_time
	 * that the page uses too.
	 */
	static int icon(Activity page, View row, int id) {
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Opens the audio page straight from an intent with the unit id, skipping Home.
	 */
	Activity open(int unit) throws Exception {
		return host.open(new Intent(RuntimeEnvironment.getApplication(), GongKaiKeAudioActivity.class)
				.putExtra(GongKaiKeAudioActivity.KEY_UNIT_ID, unit));
	}

	@Test
	public void pagesThatCouldNotLoadIgnorePlay() throws Exception {
		// No server runs in this test, so the load fails and the details stay hidden. Play must
		// then leave the page on top, and the video page must keep its cover.
		final Activity page = open(101);
		until(() -> page.findViewById(R.id.detailLayout).getVisibility() == View.GONE);
		tap(page, R.id.play_play);
		assertEquals(page, host.top());
		Activity video = host.open(new Intent(page, GongKaiKeVideoActivity.class).putExtra("unit_id", 102));
		tap(video, R.id.playIv);
		assertEquals(View.VISIBLE, video.findViewById(R.id.fengmianIv).getVisibility());
	}

	@Test
	public void aUnitTheServerRefusesIsShownAgainAfterAnotherScreen() throws Exception {
		server = ApiServer.start();
		final Activity page = open(999);
		final View progress = page.findViewById(R.id.progress_container);
		// The server refuses 999. Once the single details request is recorded and the progress
		// view hides, a trip to FeedBack and back must leave the same page on top.
		until(() -> sent("/api/getList1", "id").size() == 1 && progress.getVisibility() == View.GONE);
		back(host.open(new Intent(page, FeedBack.class)));
		assertEquals(page, host.top());
	}

	@Test
	public void aUnitWithoutAnAlbumMovesToOneWithItsAlbumShown() throws Exception {
		server = ApiServer.start();
		// Unit 112 has no album, so the album row stays hidden; play_next moves to the first
		// course unit, whose album row shows.
		Activity page = open(112);
		untilShown(page, R.id.title, "合唱指挥基础");
		assertEquals(View.GONE, page.findViewById(R.id.layout_xuanji).getVisibility());
		tap(page, R.id.play_next);
		untilShown(page, R.id.title, "古典音乐入门");
		assertEquals(View.VISIBLE, page.findViewById(R.id.layout_xuanji).getVisibility());
	}

	@Test
	public void aPageLeftWhileRecordingStopsTheNoteAndLetsGoOfTheService() throws Exception {
		server = ApiServer.start();
		Activity home = home();
		// The bound connections are counted before the page opens. After leaving while recording,
		// the count is back to that number and the recording clock no longer advances.
		int bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size();
		Activity page = unit(home, 0, R.id.left_layout_item);
		untilButtons(page);
		tap(page, R.id.btn_record);
		tap(page, R.id.recordBtn);
		host.run(1000);
		back(page);
		String shown = text(page, R.id.currTv);
		host.run(2000);
		assertEquals(shown, text(page, R.id.currTv));
		assertEquals(bound, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
	}

	@Test
	public void playbackGoesOnAfterThePageAndHomesIconReopensTheUnit() throws Exception {
		server = ApiServer.start();
		Activity home = home();
		Activity page = unit(home, 0, R.id.left_layout_item);
		// Leaving the page keeps the service playing: Home's play-list icon animates, and tapping
		// it opens the page for unit 101 again.
		untilShown(page, R.id.play_current_time, "00:00:01");
		back(page);
		host.run(600);
		assertTrue(((Home) home).playService.isPlaying());
		assertTrue(((AnimationDrawable) home.findViewById(R.id.home_play_list).getBackground()).isRunning());
		Activity again = tap(home, R.id.home_play_list);
		assertOpens(GongKaiKeAudioActivity.class, 101, again);
	}

	@Test
	public void shareReportsEachTargetAndTheBrowserGetsTheUnitsPage() throws Exception {
		server = ApiServer.start();
		final Activity page = unit(home(), 0, R.id.left_layout_item);
		untilButtons(page);
		untilShown(page, R.id.play_total_time, "00:00:04");
		// Pauses the lesson before sharing.
		tap(page, R.id.play_play);
		// Targets 0 to 5 each report success and add one row that PagesTest.shareRows counts.
		// ShadowToast.reset stops an earlier success toast from satisfying the wait.
		for (int target = 0; target < 6; target++) {
			ShadowToast.reset();
			int before = PagesTest.shareRows();
			share(page, R.id.btn_share, target);
			untilToast("分享成功");
			assertEquals(before + 1, PagesTest.shareRows());
		}
		// Target 6 hands the unit's share page to the browser as the last intent sent outside the
		// app.
		share(page, R.id.btn_share, 6);
		assertEquals("http://app.example/share/101.html", host.outside.get(host.outside.size() - 1).getDataString());
	}

	@Test
	public void theVideoPageStopsTheAudioPlaysInItsPlayerTurnsAndReloadsAnotherEpisode() throws Exception {
		server = ApiServer.start();
		Activity home = home();
		Activity audio = unit(home, 0, R.id.left_layout_item);
		untilShown(audio, R.id.play_current_time, "00:00:01");
		back(audio);
		// The right cell of the first row opens the video page, which stops the audio service; its
		// cover shows until playIv is tapped.
		Activity video = unit(home, 0, R.id.right_layout_item);
		assertTrue(video instanceof GongKaiKeVideoActivity);
		assertEquals("民族器乐赏析", text(video, R.id.title));
		assertFalse(((Home) home).playService.isPlaying());
		assertEquals(View.VISIBLE, video.findViewById(R.id.fengmianIv).getVisibility());
		tap(video, R.id.playIv);
		assertEquals(View.GONE, video.findViewById(R.id.fengmianIv).getVisibility());
		final ViewGroup player = (ViewGroup) video.findViewById(R.id.player);
		// The player's first child is its time label, so 0:02 shows that playback advanced.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) player.getChildAt(0)).getText().toString().equals("0:02");
			}
		});

		// The player's full-screen control switches to landscape, and a second tap switches back
		// to portrait.
		tapText(player, "全屏");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());
		tapText(player, "全屏");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, video.getRequestedOrientation());

		tap(video, R.id.btn_add_remark);
		assertEquals("登录才能评论哦！", dialogText());
		tap(video, R.id.btn_favorite);
		untilToast("请先登录");

		// title_icon_3 opens the episode popup. Tapping an episode opens a new video page for unit
		// 104 that starts without its cover.
		tap(video, R.id.title_icon_3);
		PopupWindow episodes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		tapText(episodes.getContentView(), "二胡入门");
		final Activity first = video;
		Activity next = until(new Callable<Boolean>() {
			public Boolean call() {
				return host.top() instanceof GongKaiKeVideoActivity && host.top() != first;
			}
		});
		assertEquals(104, next.getIntent().getIntExtra("unit_id", 0));
		assertEquals("二胡入门", text(next, R.id.title));
		assertEquals(View.GONE, next.findViewById(R.id.fengmianIv).getVisibility());
		// the episode's page asks for its own buttons, as the page that opened it did
		until(() -> Collections.frequency(sent("/api/getList1/icon", "id"), "104") == 2);
	}
}
