/*
 * Exercises the course player, a person's column, play history, the course and people filters,
 * search and the start-up picture of the running app against ApiServer. Local helpers work
 * alongside the ScreenTest ones. search opens GlobleSearch and waits for hot words, and pick types
 * a query and taps a result. untilPicture idles the main looper until the image loader has
 * finished, playing reads a row's title colour, and shownList finds the visible category page's
 * list. Outcomes are checked on screen, in the server's favourites and in the local Dao's play
 * list and records.
 */
package com.music.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import com.android.volley.RequestQueue;

import com.music.app.AppHost;
import com.music.app.db.Dao;
import com.music.app.utils.Constants;
import com.music.app.utils.HttpManager;
import com.music.app.weiget.WiFiDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellavex.xueshenggongkaike.R;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeAudioActivity;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeVideoActivity;
import com.wellavex.xueshenggongkaike.activity.UserAdvImgActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

/**
 * The course player with its play list, a person's column, play history, the course and people
 * filters, the search of courses and people and the start-up picture, through the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoursePlayerTest extends ScreenTest {

	/** Opens the search of courses and people and waits for its hot words. */
	Activity search() throws Exception {
		// host.open starts the activity directly from this intent rather than through Home.
		final Activity search = host.open(new Intent(RuntimeEnvironment.getApplication(), GlobleSearch.class));
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Hot words come from the server, so the group stays empty until the reply is
				// handled.
				return ((ViewGroup) search.findViewById(R.id.search_hot)).getChildCount() > 0;
			}
		});
		return search;
	}

	/** Types the words and searches, then taps the result that shows the text. */
	Activity pick(Activity search, String words, String result) throws Exception {
		final View results = search.findViewById(R.id.search_result);
		typeAndSearch(search, R.id.search_edit, words);
		// Waiting for both the typed words and the result text keeps a result from an earlier
		// search from being tapped.
		until(() -> text(search, R.id.search_edit).equals(words) && AppHost.texts(results).contains(result));
		// tapText clicks the view that shows the text and returns the activity then on top.
		return tapText(results, result);
	}

	/**
	 * Waits, while the app's clock stands still, until a screen's picture is the one that the
	 * image loader fetched.
	 */
	void untilPicture(final ImageView view, final int placeholder) throws Exception {
		// Shown means no load pending for the view, a drawable set, and that drawable not built
		// from the placeholder resource.
		Callable<Boolean> shown = () -> ImageLoader.getInstance().getLoadingUriForView(view) == null && view.getDrawable() != null
				&& shadowOf(view.getDrawable()).getCreatedFromResId() != placeholder;
		// At most 200 rounds of idling the main looper and sleeping 50 ms, about 10 s of wall
		// time; the clock is never advanced, so only queued work and the loader's own threads move
		// on.
		for (int i = 0; i < 200 && !shown.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// Fails if all 200 rounds ran out before the picture was shown.
		assertTrue(shown.call());
	}

	@Test
	public void aPersonFoundBySearchShowsTheirColumnWithItsFolders() throws Exception {
		server = ApiServer.start();
		loggedIn();
		Activity search = search();
		pick(search, "李", "李老师");
		final Activity column = untilOn(PeopleColumn.class);
		assertEquals("李老师", text(column, R.id.column_name));
		assertEquals("女高音歌唱家，从事声乐教学二十年", text(column, R.id.column_attribute));
		untilPicture((ImageView) column.findViewById(R.id.column_img), R.drawable.default_header);
		ExpandableListView folders = (ExpandableListView) column.findViewById(R.id.column_list);
		// With every group collapsed, the list's texts are the folder labels with their course
		// counts in brackets.
		assertEquals(Arrays.asList("声乐基础(2)", "歌曲赏析(3)"), texts(folders));

		// a folder opens with its courses, one of which goes to the play list
		folders.performItemClick(null, 0, 0);
		// The group click is followed by a pump and a wait, because the expansion shows only after
		// the app handles it.
		host.run(100);
		until(() -> folders.isGroupExpanded(0));
		// Once expanded, each child title is followed by its 加入列表 button text.
		assertEquals(Arrays.asList("声乐基础(2)", "古典音乐入门", "加入列表", "发声练习", "加入列表", "歌曲赏析(3)"), texts(folders));
		// Child 1 of group 0 is built afresh from the adapter, and its save button adds 发声练习 to
		// the Dao's play list.
		folders.getExpandableListAdapter().getChildView(0, 1, false, null, folders).findViewById(R.id.child_save).performClick();
		untilWindowToast("已加入播放列表");
		assertEquals("发声练习", Dao.getInstance(column).getPlayList().get(0).getTitle());

		tap(column, R.id.column_collect);
		untilToast("收藏成功");
		assertTrue(column.findViewById(R.id.column_collect).isSelected());
		// Collecting the person stores id 201 as a favourite of user 1, and the second tap removes
		// it.
		assertEquals(Arrays.asList("201"), server.favourites("1"));
		tap(column, R.id.column_collect);
		untilToast("取消收藏成功");
		assertFalse(column.findViewById(R.id.column_collect).isSelected());
		assertTrue(server.favourites("1").isEmpty());

		Activity tutoring = tap(column, R.id.column_guidance);
		tutoring = untilOn(WebActivity.class);
		// Tutoring opens a WebActivity whose url extra ends with this person's pay-201 page.
		assertTrue(tutoring.getIntent().getStringExtra("url").endsWith("/media/page/pay-201.html"));
		back(tutoring);
		Activity dynamic = tap(column, R.id.column_dynami);
		assertTrue(dynamic instanceof WebActivity);
		assertTrue(dynamic.getIntent().getStringExtra("url").endsWith("/media/page/dynamic-201.html"));
		back(dynamic);

		// Flat position 1 is the first child of the expanded first group, 古典音乐入门, and it opens the
		// player.
		folders.performItemClick(null, 1, 0);
		Activity player = untilOn(PlayActivity.class);
		untilShown(player, R.id.play_title, "古典音乐入门");
		back(player);
		back(column);

		// a person who gives no tutoring says so
		pick(search, "王", "王老师");
		Activity other = untilOn(PeopleColumn.class);
		assertEquals("王老师", text(other, R.id.column_name));
		tap(other, R.id.column_guidance);
		untilDialog(WiFiDialog.class);
		// dialogText reads the message of the dialog just shown.
		assertEquals("该名家暂未开通辅导", dialogText());
	}

	@Test
	public void aLoginForTutoringReloadsTheColumnWithItsFoldersOnce() throws Exception {
		server = ApiServer.start();
		pick(search(), "李", "李老师");
		Activity column = untilOn(PeopleColumn.class);
		// HttpManager keeps its Volley queue in the static mQueue, which is read by reflection so
		// finished requests can be watched.
		Field queue = HttpManager.class.getDeclaredField("mQueue");
		queue.setAccessible(true);
		// The flag turns true once a request to /api/famous finishes; compareAndSet from false
		// never turns it back.
		AtomicBoolean reloaded = new AtomicBoolean();
		((RequestQueue) queue.get(null)).addRequestFinishedListener(
				(RequestQueue.RequestFinishedListener<Object>) request -> reloaded.compareAndSet(false, request.getUrl().endsWith("/api/famous")));
		// Tutoring while logged out leads to Login, where submitLogin signs in and the column
		// reloads.
		tap(column, R.id.column_guidance);
		submitLogin(column, MOBILE, "123456");
		until(() -> reloaded.get());
		// After the reload the column still holds just the two folders, each listed once.
		assertEquals(Arrays.asList("声乐基础(2)", "歌曲赏析(3)"), texts((ExpandableListView) column.findViewById(R.id.column_list)));
	}

	@Test
	public void aCourseNotLoadedYetIsNeitherCollectedNorShared() throws Exception {
		// No server is started, so the course never loads; collect and share must then leave the
		// screen as it is.
		Activity player = host.open(new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class).putExtra("courseId", "101"));
		tap(player, R.id.play_collect);
		share(player, R.id.play_share, 0);
		assertEquals(player, host.top());
		assertFalse(player.findViewById(R.id.play_collect).isSelected());
	}

	@Test
	public void aCourseOfNoKnownPersonShowsWithoutAuthors() throws Exception {
		// startWith gets the course's JSON text with the name and the same text with an empty
		// name.
		server = startWith("\"title\": \"合唱指挥基础\", \"name\": \"周老师\"", "\"title\": \"合唱指挥基础\", \"name\": \"\"");
		Activity player = host.open(new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class).putExtra("courseId", "112"));
		untilShown(player, R.id.play_title, "合唱指挥基础");
		assertTrue(AppHost.texts(player.findViewById(R.id.relevant_author)).isEmpty());
	}

	/** Whether a row of a list shows its title as the playing course. */
	static boolean playing(ListView list, int row) {
		// The row is built fresh from the adapter, and only the playing row's title is drawn in
		// #6EA5E2.
		View view = list.getAdapter().getView(row, null, list);
		return ((TextView) view.findViewById(R.id.play_item_title)).getCurrentTextColor() == Color.parseColor("#6EA5E2");
	}

	@Test
	public void theCoursePlayerPlaysACourseAndMovesThroughThePlayList() throws Exception {
		server = ApiServer.start();
		loggedIn();
		// Searching 李老师 lists their courses, and picking 古典音乐入门 opens the player.
		final Activity player = pick(search(), "李老师", "古典音乐入门");
		assertTrue(player instanceof PlayActivity);
		untilShown(player, R.id.play_title, "古典音乐入门");
		assertEquals("讲师", text(player, R.id.relevant_type));
		assertEquals(Arrays.asList("李老师"), AppHost.texts(player.findViewById(R.id.relevant_author)));
		final ListView related = (ListView) player.findViewById(R.id.relevant_course);
		// Four related courses, each a title and an author, make eight texts.
		until(() -> related.getAdapter().getCount() == 4);
		assertEquals(Arrays.asList("发声练习", "李老师", "艺术歌曲赏析", "李老师", "意大利歌剧选段", "李老师", "合唱指挥基础", "周老师"),
				texts(related));
		assertEquals("-李老师-", text(player, R.id.control_author));
		assertEquals("同学们好\n今天我们走进古典音乐\n先听一段巴赫", text(player, R.id.control_subtitle));
		assertEquals("从巴洛克到浪漫主义，听懂古典音乐的第一课。", text(player, R.id.introducation));

		// the bar, the time and the icon follow the service
		untilShown(player, R.id.play_total_time, "00:00:04");
		// The course lasts 4 s, and the current time must reach 1 s while it plays.
		untilShown(player, R.id.play_current_time, "00:00:01");
		assertTrue(((SeekBar) player.findViewById(R.id.play_seekbar)).getProgress() > 0);
		// The button shows the pause icon while playing, and a tap turns it into the play icon.
		assertEquals(R.drawable.icon_pause, UnitPagesTest.icon(player, R.id.play_play));
		tap(player, R.id.play_play);
		until(() -> UnitPagesTest.icon(player, R.id.play_play) == R.drawable.icon_play);
		String paused = text(player, R.id.play_current_time);
		// 1.5 s of pumping while paused must leave the time unchanged.
		host.run(1500);
		assertEquals(paused, text(player, R.id.play_current_time));

		tap(player, R.id.play_collect);
		untilToast("收藏成功");
		assertTrue(player.findViewById(R.id.play_collect).isSelected());
		// Collecting the course puts id 101 among user 1's favourites.
		assertEquals(Arrays.asList("101"), server.favourites("1"));
		tap(player, R.id.play_down);
		untilToast("成功添加到下载队列");
		// The download is saved under the title with .mpd and counts as done once its size equals
		// the server's 101.wav.
		final File file = new File(Constants.DESTURI, "古典音乐入门.mpd");
		until(() -> file.length() == new File(ApiServer.DIR, "media/audio/101.wav").length());
		// Earlier toasts are cleared so that untilToast cannot match an old 收藏成功 or download
		// toast.
		ShadowToast.reset();
		// Share entry 2 reports success by toast; entry 6 leaves the app with the share page of
		// course 101 as its data.
		share(player, R.id.play_share, 2);
		untilToast("分享成功");
		share(player, R.id.play_share, 6);
		assertEquals("http://app.courses-app.example/share/101.html", host.outside.get(host.outside.size() - 1).getDataString());

		// a related course joins the play list; next and previous go through it
		tapItem(related, 0);
		// The related course opens a new player, and until returns it once it is on top.
		final Activity second = until(() -> host.top() != player);
		untilShown(second, R.id.play_title, "发声练习");
		untilShown(second, R.id.play_total_time, "00:00:05");
		// next moves to the other play-list entry, and pre comes back to 发声练习.
		tap(second, R.id.play_next);
		untilShown(second, R.id.play_title, "古典音乐入门");
		tap(second, R.id.play_pre);
		untilShown(second, R.id.play_title, "发声练习");
		untilShown(second, R.id.play_total_time, "00:00:05");
		SeekBar bar = (SeekBar) second.findViewById(R.id.play_seekbar);
		bar.setProgress(50);
		// The seek is triggered by calling the listener's stop-tracking callback, as at the end of
		// a drag, and the time then shows 2 s of the 5-second course.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		untilShown(second, R.id.play_current_time, "00:00:02");
		tap(second, R.id.play_play);

		tap(second, R.id.play_list);
		// The play list opens as a popup, found as the application's latest one.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View root = popup.getContentView();
		ListView list = (ListView) root.findViewById(R.id.play_list_view);
		// The play list holds both courses, with the one playing first.
		assertEquals(Arrays.asList("发声练习", "李老师", "古典音乐入门", "李老师"), texts(list));
		assertTrue(playing(list, 0));
		assertFalse(playing(list, 1));
		tapItem(list, 1);
		untilShown(second, R.id.play_title, "古典音乐入门");
		assertTrue(playing(list, 1));
		// In edit mode a row tap selects it, and delete removes 发声练习 from the list and from the
		// Dao.
		root.findViewById(R.id.play_list_edit).performClick();
		assertEquals("完成", ((TextView) root.findViewById(R.id.play_list_edit)).getText().toString());
		tapItem(list, 0);
		root.findViewById(R.id.play_list_delete).performClick();
		assertEquals(Arrays.asList("古典音乐入门", "李老师"), texts(list));
		root.findViewById(R.id.play_list_edit).performClick();
		assertEquals("编辑", ((TextView) root.findViewById(R.id.play_list_edit)).getText().toString());
		assertEquals(1, Dao.getInstance(second).getPlayList().size());
	}

	@Test
	public void playHistoryListsTheUnitsPlayedNewestFirstAndReopensThem() throws Exception {
		server = ApiServer.start();
		Activity home = home();
		// HomeTest.row(home, 2) is Home's third row; its left item opens an audio unit and its
		// right item a video unit.
		HomeTest.row(home, 2).findViewById(R.id.left_layout_item).performClick();
		Activity audio = untilOn(GongKaiKeAudioActivity.class);
		untilShown(audio, R.id.title, "古典音乐入门");
		pause(audio);
		back(audio);
		HomeTest.row(home, 2).findViewById(R.id.right_layout_item).performClick();
		Activity video = untilOn(GongKaiKeVideoActivity.class);
		untilShown(video, R.id.title, "民族器乐赏析");
		back(video);
		tap(home, R.id.mine);
		Activity records = tap(home, R.id.mine_play_records);
		ListView list = (ListView) records.findViewById(R.id.play_record_view);
		// The video, played last, is listed first.
		assertEquals(Arrays.asList("民族器乐赏析", "王老师", "古典音乐入门", "李老师"), texts(list));

		Activity again = tapItem(list, 1);
		// assertOpens checks that the reopened screen is the audio activity for unit 101.
		assertOpens(GongKaiKeAudioActivity.class, 101, again);
		back(again);
		tap(records, R.id.play_record_edit);
		assertEquals("完成", text(records, R.id.play_record_edit));
		tapItem(list, 0);
		tap(records, R.id.play_record_delete);
		assertEquals(Arrays.asList("古典音乐入门", "李老师"), texts(list));
		assertEquals(1, Dao.getInstance(records).getPlayRecords().size());
	}
	/** The list of the category page on screen. */
	static ListView shownList(FragmentActivity filter) {
		// Returns the visible page's paging list, unwrapped to the inner ListView that texts and
		// tapItem work on.
		for (Fragment page : filter.getSupportFragmentManager().getFragments()) {
			if (page.getUserVisibleHint() && page.getView() != null && page.getView().findViewById(R.id.paging_list_view) != null) {
				return ((com.music.app.weiget.gridview.ListView) page.getView().findViewById(R.id.paging_list_view)).getListView();
			}
		}
		// Null while no page is ready, which callers poll through.
		return null;
	}

	@Test
	public void theCourseFilterPagesEachCategoryAndOpensACourse() throws Exception {
		server = ApiServer.start();
		// The reply of ask("classify", "type=1") is handed to the filter as its json extra.
		final FragmentActivity filter = (FragmentActivity) host.open(new Intent(RuntimeEnvironment.getApplication(), CourseFilter.class)
				.putExtra("json", ask("classify", "type=1")).putExtra("from", 1));
		assertEquals(Arrays.asList("全部", "声乐", "器乐", "乐理"), AppHost.texts(filter.findViewById(R.id.moretab_indicator)));
		// the pages of 8 load one after another as the list's end shows
		until(() -> {
			// the user scrolls to the end of the list
			ListView list = shownList(filter);
			if (list != null) {
				list.setSelection(list.getCount() - 1);
			}
			// Scrolling continues until the toast 没有更多数据了 says the last page has loaded.
			return "没有更多数据了".equals(ShadowToast.getTextOfLatestToast());
		});
		// 12 rows: a full page of 8 and then 4 more.
		assertEquals(12, shownList(filter).getCount());
		// Each row shows the title and then the person's name twice.
		assertEquals(Arrays.asList("古典音乐入门", "李老师", "李老师"), texts(shownList(filter)).subList(0, 3));

		tap(filter, R.id.category_all);
		PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		GridView grid = (GridView) more.getContentView().findViewById(R.id.top_more_grid);
		// Picking grid position 2 switches to a category of 4 courses.
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
		until(() -> shownList(filter) != null && shownList(filter).getAdapter().getCount() == 4);
		// The category popup closes once a choice is made.
		assertFalse(more.isShowing());
		assertEquals(Arrays.asList("民族器乐赏析", "王老师", "王老师", "二胡入门", "王老师", "王老师"), texts(shownList(filter)).subList(0, 6));
		// Row 1 of the new list is 二胡入门, and it opens the player.
		Activity player = tapItem(shownList(filter), 1);
		assertTrue(player instanceof PlayActivity);
		untilShown(player, R.id.play_title, "二胡入门");
	}

	@Test
	public void thePeopleFilterNarrowsTheListByNameAndOpensAColumn() throws Exception {
		server = ApiServer.start();
		Activity filter = host.open(new Intent(RuntimeEnvironment.getApplication(), PeopleFilter.class)
				.putExtra("json", ask("lecturer", "type=1")).putExtra("from", 1));
		assertEquals("名家筛选", text(filter, R.id.people_filter_title));
		ListView list = (ListView) filter.findViewById(R.id.people_filter_list);
		List<String> all = Arrays.asList("李老师", "孙老师", "周老师", "张老师", "陈老师", "杨老师");
		// All six people are listed before any filter.
		assertEquals(all, texts(list));
		// 李 narrows the list to one person; a word that matches no one toasts and leaves the full
		// list.
		typeAndSearch(filter, R.id.people_filter_edit, "李");
		assertEquals(Arrays.asList("李老师"), texts(list));
		typeAndSearch(filter, R.id.people_filter_edit, "钢琴");
		untilToast("没有找到结果");
		assertEquals(all, texts(list));

		tapItem(list, 0);
		Activity column = untilOn(PeopleColumn.class);
		assertEquals("李老师", text(column, R.id.column_name));
		// The column's back label names the screen it came from.
		assertEquals("名家筛选", text(column, R.id.people_column_back));
	}

	@Test
	public void theSearchsHotWordsOpenTheirScreensAndAnEmptyOrVainSearchSaysSo() throws Exception {
		server = ApiServer.start();
		Activity search = search();
		View hot = search.findViewById(R.id.search_hot);
		// The hot words are a person, a course and a page, and each opens its own screen.
		assertEquals(Arrays.asList("李老师", "古典音乐入门", "春季音乐节"), AppHost.texts(hot));
		Activity player = tapText(hot, "古典音乐入门");
		untilShown(player, R.id.play_title, "古典音乐入门");
		back(player);
		Activity page = tapText(hot, "春季音乐节");
		assertTrue(page.getIntent().getStringExtra("url").endsWith("/media/page/festival.html"));
		back(page);
		tapText(hot, "李老师");
		assertEquals("李老师", text(untilOn(PeopleColumn.class), R.id.column_name));
		back(host.top());

		// An empty query and a query with no match are each answered by their own toast.
		typeAndSearch(search, R.id.search_edit, "");
		untilToast("请输入搜索内容");
		typeAndSearch(search, R.id.search_edit, "钢琴家");
		untilToast("没找到您所搜索的内容!");
	}

	@Test
	public void theStartUpPictureShowsBeforeHome() throws Exception {
		server = ApiServer.start();
		Activity start = host.open(new Intent(RuntimeEnvironment.getApplication(), UserAdvImgActivity.class));
		// The start-up picture must replace its placeholder before Home opens.
		untilPicture((ImageView) start.findViewById(R.id.user_adv_img), R.drawable.scanner_default);
		untilOn(Home.class);
	}
}
