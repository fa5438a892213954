/*
 * Covers recording over a background track and the 作品 list of local and uploaded works, under
 * Robolectric with a local ApiServer. recorder reaches RecordAddActivity through 更多's shortcut
 * grid; record and save make a titled recording and return to Home; works opens the list and waits
 * for an exact row count. Local works are checked through Dao and the audio cache folder, uploaded
 * works through the server's JSON account for MOBILE, and playback through the MediaPlayers that
 * the ShadowMediaPlayer create listener collects. In the data these tests use, every work has its
 * own header row, so works sit at odd positions. localAndUploadedWorks records before logging in,
 * so the local work lists ahead of the first uploaded page.
 */
package com.music.app.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.music.app.db.Dao;
import com.music.app.domain.RecordSection;
import com.music.app.weiget.FlowLayout;
import com.music.app.weiget.RecordDialog;
import com.music.app.weiget.SharePopup;
import com.music.app.weiget.gridview.RecordListView;
import com.wellavex.xueshenggongkaike.R;
import com.wellavex.xueshenggongkaike.tools.AudioDiskCacheUtil;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import apiserver.ApiServer;

/** Recording over a background track, and the works list: play, rename, upload, share, review, release, delete. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest extends ScreenTest {

	/** Opens the recorder through 更多's shortcut 录音. */
	Activity recorder(Activity home) throws Exception {
		// The grid must hold all 11 shortcuts before item 7, 录音, is tapped.
		HomeTest.icon(home, "更多").performClick();
		GridView grid = (GridView) untilOn(ShortCutActivity.class).findViewById(R.id.dynamic_grid);
		until(() -> grid.getChildCount() == 11);
		tapItem(grid, 7);
		return untilOn(RecordAddActivity.class);
	}

	/** Records for two seconds and saves the recording under the title. */
	void record(Activity home, String title) throws Exception {
		Activity record = recorder(home);
		// Records for two seconds; submit then opens the save dialog.
		tap(record, R.id.recordBtn);
		host.run(2000);
		tap(record, R.id.submitBtn);
		save(title);
		// Dismisses the dialog shown after saving. The two backs close the recorder and the
		// shortcut screen.
		ShadowDialog.getLatestDialog().dismiss();
		back(record);
		back(host.top());
	}

	/** Gives the recording a title in the save dialog and saves it. */
	void save(String title) throws Exception {
		// The latest dialog is the one that submit opened; the title replaces its default text
		// before save is tapped.
		Dialog save = ShadowDialog.getLatestDialog();
		((EditText) save.findViewById(R.id.dialog_record_title)).setText(title);
		save.findViewById(R.id.dialog_record_save).performClick();
		host.run(100);
	}

	/** Opens 空间 → 作品 and waits for its list to show the rows. */
	ListView works(Activity home, int rows) throws Exception {
		tap(home, R.id.course);
		Activity works = tap(home, R.id.kj_zuopin);
		// The list sits inside RecordListView. The wait needs the exact count, so it never ends if
		// more rows arrive first.
		ListView list = ((RecordListView) works.findViewById(R.id.record_list)).getListView();
		until(() -> list.getAdapter().getCount() == rows);
		return list;
	}

	/** The row at a position of the list, as it shows on screen. */
	View row(ListView list, int position) throws Exception {
		// setSelection brings the position on screen and host.run(0) lets layout happen. The child
		// index is the position minus the first visible position, so position 5 with row 3 first
		// visible gives child 2. Unlike an adapter getView, this is the live row, whose state
		// changes when it is tapped.
		list.setSelection(position);
		host.run(0);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	Activity tapRow(ListView list, int position, int button) throws Exception {
		row(list, position).findViewById(button).performClick();
		return host.run(100);
	}

	/**
	 * Local recordings are the files in the app's audio cache folder.
	 */
	static File[] recordings() {
		return new File(AudioDiskCacheUtil.getAudioCacheDir(RuntimeEnvironment.getApplication())).listFiles();
	}

	@Test
	public void aRecordingOverABackgroundTrackIsSavedAndListedUnderItsTime() throws Exception {
		server = ApiServer.start();
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every MediaPlayer created from here on is collected in order, so the background track is
		// players.get(0).
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		Activity home = home();
		Activity record = recorder(home);
		FlowLayout tracks = (FlowLayout) record.findViewById(R.id.flowLayout);
		assertEquals(11, tracks.getChildCount());
		// Child 1 of the 11 tracks plays the raw resource music_langman, and its image shows
		// music_1_.
		tracks.getChildAt(1).performClick();
		host.run(100);
		MediaPlayer track = players.get(0);
		assertTrue(track.isPlaying());
		assertEquals(DataSource.toDataSource("android.resource://" + record.getPackageName() + "/" + R.raw.music_langman),
				shadowOf(track).getDataSource());
		assertEquals(R.drawable.music_1_, shadowOf(((ImageView) tracks.getChildAt(1)).getDrawable()).getCreatedFromResId());

		tap(record, R.id.recordBtn);
		// recoder_y is the record button's icon while recording; the counter then reaches 00:03.
		assertEquals(R.drawable.recoder_y, UnitPagesTest.icon(record, R.id.recordBtn));
		untilShown(record, R.id.currTv, "00:03");
		tap(record, R.id.submitBtn);
		// Submitting stops the background track and offers 说点啥呢 as the default title.
		assertFalse(track.isPlaying());
		assertEquals("说点啥呢", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_record_title)).getText().toString());
		save("我的第一首歌");
		assertEquals("已保存在“空间--作品”里！", dialogText());
		// Saving stores one section whose work keeps the 00:03 length and the default subtitle 简介.
		List<RecordSection> saved = Dao.getInstance(record).getRecordSection();
		assertEquals(1, saved.size());
		assertEquals("00:03", saved.get(0).getInfos().get(0).getTotalTime());
		assertEquals("简介", saved.get(0).getInfos().get(0).getSubTitle());

		// One recording is cancelled with cancelBtn and another is discarded from the save dialog.
		// Neither leaves a file or a database entry, so there is still one of each.
		tap(record, R.id.recordBtn);
		host.run(1000);
		tap(record, R.id.cancelBtn);
		tap(record, R.id.recordBtn);
		host.run(1000);
		tap(record, R.id.submitBtn);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_record_cancel).performClick();
		host.run(100);
		assertEquals(1, recordings().length);
		assertEquals(1, Dao.getInstance(record).getRecordSection().size());

		back(record);
		back(host.top());
		// One header row and one work row make 2. The header is the save time in yyyy-MM-dd
		// HH:mm:ss, followed by the title, subtitle, current and total time, and the four buttons.
		ListView list = works(home, 2);
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(saved.get(0).getTime()));
		assertEquals(Arrays.asList(time, "我的第一首歌", "简介", "00:00", "00:03", "分享", "发布", "点评", "删除"), texts(list));
	}

	/** The titles of the works, row after row. */
	static List<String> titles(ListView list) {
		// Header rows have no record_item_title, so only works add a title.
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView title = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.record_item_title);
			if (title != null) {
				titles.add(title.getText().toString());
			}
		}
		return titles;
	}

	/**
	 * Local headers show black and uploaded headers show #0F7FFA.
	 */
	static int headerColor(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.record_header_time)).getCurrentTextColor();
	}

	/** A work of the user as the server holds it, or null. */
	JsonObject work(String id) {
		// Matches on the id as a string, and returns null when the account holds no work with that
		// id.
		for (JsonElement work : server.account(MOBILE).getAsJsonArray("works")) {
			if (work.getAsJsonObject().get("id").getAsString().equals(id)) {
				return work.getAsJsonObject();
			}
		}
		return null;
	}

	/** A local work 练习曲, a login, and 作品 with it and the first page of the works uploaded. */
	ListView localAndUploadedWorks() throws Exception {
		// 12 rows: the local header and work, then five uploaded works with a header each.
		server = ApiServer.start();
		Activity home = home();
		record(home, "练习曲");
		logIn(home);
		return works(home, 12);
	}

	@Test
	public void theWorksListShowsTheLocalWorksThenTheUploadedOnesAPageAtATime() throws Exception {
		ListView list = localAndUploadedWorks();
		assertEquals(Arrays.asList("练习曲", "茉莉花", "小星星", "送别", "茉莉花", "音阶"), titles(list));
		assertEquals(Color.BLACK, headerColor(list, 0));
		assertEquals(Color.parseColor("#0F7FFA"), headerColor(list, 2));
		// Of the rows checked, release is enabled only on row 3, the uploaded 茉莉花.
		assertFalse(row(list, 1).findViewById(R.id.record_item_release).isEnabled());
		assertTrue(row(list, 3).findViewById(R.id.record_item_release).isEnabled());
		assertFalse(row(list, 5).findViewById(R.id.record_item_release).isEnabled());

		// Loading to 16 rows adds two works with their headers, which become titles 6 and 7.
		loadMore(list, 16);
		assertEquals(Arrays.asList("茉莉花", "音阶"), titles(list).subList(6, 8));
		// Selecting the last row asks for another page; the server has none, so 没有更多数据了 shows and
		// the count stays 16.
		list.setSelection(15);
		untilToast("没有更多数据了");
		assertEquals(16, list.getAdapter().getCount());
	}

	static int progress(View row) {
		return ((ProgressBar) row.findViewById(R.id.record_item_bar)).getProgress();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void aLocalAndAnUploadedWorkPlayAndPauseWhileEditAndDeleteWait() throws Exception {
		ListView list = localAndUploadedWorks();
		// Row 1 is the local two-second work; while it plays, edit and delete are each refused
		// with a toast.
		Activity works = tapRow(list, 1, R.id.record_item_play);
		until(() -> progress(row(list, 1)) > 0);
		View local = row(list, 1);
		assertEquals(R.drawable.icon_pause, UnitPagesTest.icon(works, local, R.id.record_item_play));
		assertEquals("00:02", text(local, R.id.record_item_total));
		tapRow(list, 1, R.id.record_item_edit);
		untilToast("有作品正在播放,不可编辑");
		tapRow(list, 1, R.id.record_item_delete);
		untilToast("有作品正在播放,不可删除");
		tapRow(list, 1, R.id.record_item_play);
		until(() -> UnitPagesTest.icon(works, row(list, 1), R.id.record_item_play) == R.drawable.icon_play);
		// After the pause, the progress stays where it is through a further second.
		int paused = progress(row(list, 1));
		host.run(1000);
		assertEquals(paused, progress(row(list, 1)));

		// Playing row 3 leaves row 1 on its play icon. When row 3 ends on its own, its time and
		// progress return to zero.
		tapRow(list, 3, R.id.record_item_play);
		until(() -> "00:01".equals(text(row(list, 3), R.id.record_item_current)));
		assertEquals("00:05", text(row(list, 3), R.id.record_item_total));
		assertEquals(R.drawable.icon_pause, UnitPagesTest.icon(works, row(list, 3), R.id.record_item_play));
		assertEquals(R.drawable.icon_play, UnitPagesTest.icon(works, row(list, 1), R.id.record_item_play));
		until(() -> UnitPagesTest.icon(works, row(list, 3), R.id.record_item_play) == R.drawable.icon_play);
		assertEquals("00:00", text(row(list, 3), R.id.record_item_current));
		assertEquals(0, progress(row(list, 3)));
	}

	@Test
	public void aLocalWorkIsRenamedInTheDatabaseAndAnUploadedOneOnTheServer() throws Exception {
		ListView list = localAndUploadedWorks();
		// Row 1 is local and row 3 uploaded. Each is put into edit mode, retitled "新歌" plus its
		// position, given the subtitle 新的简介, and confirmed with done.
		for (int position : new int[] { 1, 3 }) {
			tapRow(list, position, R.id.record_item_edit);
			View row = row(list, position);
			EditText title = (EditText) row.findViewById(R.id.record_item_title);
			// the user taps into the title to type
			shadowOf(host.top()).setCurrentFocus(title);
			title.setText("新歌" + position);
			((EditText) row.findViewById(R.id.record_item_subtitle)).setText("新的简介");
			row.findViewById(R.id.record_item_done).performClick();
			host.run(100);
		}
		// The local title changes in the database, while the uploaded work 7 gets its new title
		// and notes on the server and its row shows the new title.
		assertEquals("新歌1", Dao.getInstance(list.getContext()).getRecordSection().get(0).getInfos().get(0).getTitle());
		until(() -> "新歌3".equals(work("7").get("title").getAsString()));
		assertEquals("新的简介", work("7").get("notes").getAsString());
		assertEquals("新歌3", text(row(list, 3), R.id.record_item_title));
	}

	/** Waits for the share popup and opens the work in the browser; returns the address opened. */
	String shareInTheBrowser() throws Exception {
		// Grid item 6 is the browser target; its ACTION_VIEW intent is the last one sent out of
		// the app.
		untilDialog(SharePopup.class);
		tapItem((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.share_popup_grid), 6);
		Intent browser = host.outside.get(host.outside.size() - 1);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		return browser.getDataString();
	}

	@Test
	public void sharingALocalWorkLogsInUploadsItAndSharesItThenUploadedOnesAreSharedReviewedAndReleased() throws Exception {
		server = ApiServer.start();
		Activity home = home();
		record(home, "第一遍");
		record(home, "第二遍");
		// The first section's first work is the file of 第二遍. It is read now because uploading it
		// deletes the file.
		File second = new File(Dao.getInstance(home).getRecordSection().get(0).getInfos().get(0).getFilePath());
		byte[] recording = Files.readAllBytes(second.toPath());
		// 4 rows: two local works with a header each.
		ListView list = works(home, 4);
		// Sharing while logged out opens Login; after login, the work is uploaded as 8 and then
		// shared.
		tapRow(list, 1, R.id.record_item_share);
		submitLogin(untilOn(Login.class), MOBILE, "123456");
		assertEquals("http://www.course-app.example/works/8.html", shareInTheBrowser());
		JsonObject uploaded = work("8");
		assertEquals("第二遍", uploaded.get("title").getAsString());
		// The expected time comes from the file size in integer arithmetic: a 266-byte file gives
		// (266 - 6) / 13 * 20 = 400.
		assertEquals(String.valueOf((recording.length - 6) / 13 * 20), uploaded.get("time").getAsString());
		// The upload holds the same bytes and the local file is gone, and 第二遍 now lists among the
		// uploaded works.
		assertArrayEquals(recording, server.upload(uploaded.get("mp3_url").getAsString()));
		assertFalse(second.exists());
		until(() -> titles(list).equals(Arrays.asList("第一遍", "第二遍", "茉莉花", "小星星", "送别", "茉莉花")));

		// Row 5 is uploaded work 7. Review and release each update it on the server and then show
		// a RecordDialog, and confirming the release dialog opens WebActivity on the site's root.
		tapRow(list, 5, R.id.record_item_share);
		assertEquals("http://www.course-app.example/works/7.html", shareInTheBrowser());
		tapRow(list, 5, R.id.record_item_review);
		until(() -> work("7").has("review"));
		untilDialog(RecordDialog.class);
		assertEquals("提交成功，是否到网站查看？", dialogText());
		tapRow(list, 5, R.id.record_item_release);
		until(() -> work("7").has("released"));
		untilDialog(RecordDialog.class);
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_confirm).performClick();
		assertEquals("http://www.course-app.example", untilOn(WebActivity.class).getIntent().getStringExtra("url"));
	}

	@Test
	public void aLocalWorkIsDeletedWithItsFileAndAnUploadedOneOnTheServer() throws Exception {
		ListView list = localAndUploadedWorks();
		// the local work is paused when it is deleted: the row that takes its place then plays its own work
		Activity works = tapRow(list, 1, R.id.record_item_play);
		until(() -> progress(row(list, 1)) > 0);
		tapRow(list, 1, R.id.record_item_play);
		until(() -> UnitPagesTest.icon(works, row(list, 1), R.id.record_item_play) == R.drawable.icon_play);
		// Deleting the local work takes no confirmation: its header goes with it, taking the list
		// from 12 rows to 10, and its file and database section go too.
		tapRow(list, 1, R.id.record_item_delete);
		assertEquals(10, list.getAdapter().getCount());
		assertEquals(0, recordings().length);
		assertEquals(0, Dao.getInstance(list.getContext()).getRecordSection().size());
		// Row 1 now holds uploaded work 7. It plays and is paused, and its delete ends in 删除成功
		// with the server no longer holding it.
		tapRow(list, 1, R.id.record_item_play);
		until(() -> "00:03".equals(text(row(list, 1), R.id.record_item_current)));
		tapRow(list, 1, R.id.record_item_play);
		until(() -> UnitPagesTest.icon(works, row(list, 1), R.id.record_item_play) == R.drawable.icon_play);
		tapRow(list, 1, R.id.record_item_delete);
		untilToast("删除成功");
		assertEquals(null, work("7"));
		// Four titles remain from the first uploaded page.
		assertEquals(Arrays.asList("小星星", "送别", "茉莉花", "音阶"), titles(list));
	}
}
