/*
 * Exercises Mine's and 空间's list screens under Robolectric against ApiServer: favourites,
 * subscriptions, downloads, messages, the 空间 entries and search. Tab pages are found through the
 * fragment manager by their cate or type argument. page waits until a page's list has an adapter
 * before a test reads it. Deletions are confirmed through the dialog that confirm checks. Results
 * are asserted both on screen and in what the server recorded.
 */
package com.music.app.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jauker.widget.BadgeView;
import com.music.app.AppHost;
import com.music.app.download.DownloadManager;
import com.music.app.download.DownloadRequest;
import com.music.app.utils.Constants;
import com.wellavex.xueshenggongkaike.R;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeAudioActivity;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeFengCaiActivity;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeMingJiaActivity;
import com.wellavex.xueshenggongkaike.activity.GongKaiKePinDaoActivity;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeVideoActivity;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeZhuanTiActivity;
import com.wellavex.xueshenggongkaike.activity.MessageActivity;
import com.wellavex.xueshenggongkaike.tools.Utils;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import apiserver.ApiServer;

/**
 * Mine's and 空间's lists: favourites, subscriptions, downloads, messages, the 空间 tab and the
 * search of units and people, through the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineListsTest extends ScreenTest {

	/** The list of a tab's page, known by its argument (cate or type), once it has its first reply. */
	ListView page(final FragmentActivity screen, final String key, final String value) throws Exception {
		// Right after the screen opens, a fragment may have no view yet and list then returns
		// null, so the wait covers both that case and the adapter that arrives with the first
		// reply.
		until(() -> list(screen, key, value) != null && list(screen, key, value).getAdapter() != null);
		return list(screen, key, value);
	}

	static ListView list(FragmentActivity screen, String key, String value) {
		// The first fragment whose argument equals value and whose view exists wins. equals is
		// called on value, so value must not be null.
		for (Fragment page : screen.getSupportFragmentManager().getFragments()) {
			if (page.getArguments() != null && value.equals(page.getArguments().getString(key)) && page.getView() != null) {
				return (ListView) page.getView().findViewById(R.id.listView);
			}
		}
		// null means no matching page has been created yet.
		return null;
	}

	void untilTexts(final ListView list, final List<String> texts) throws Exception {
		// Requires exact equality, order included, so any extra or missing text keeps the loop
		// waiting.
		until(() -> texts.equals(texts(list)));
	}

	/** Confirms the dialog that asks whether to delete. */
	Activity confirm(String question) throws Exception {
		// Takes the most recent dialog, so confirm must be called right after the action that
		// opened it. The question is checked before the confirm button is clicked.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(question, ((TextView) dialog.findViewById(R.id.delete_title)).getText().toString());
		dialog.findViewById(R.id.delete_confirm).performClick();
		return host.run(100);
	}

	@Test
	public void favouritesListWhatTheUserFavouredAndDeleteOnlyTheRowsTickedSince() throws Exception {
		server = ApiServer.start();
		Activity home = loggedIn();
		tap(home, R.id.home);
		// Row 2's left cell opens the audio unit 古典音乐入门, unit 101.
		HomeTest.row(home, 2).findViewById(R.id.left_layout_item).performClick();
		Activity unit = untilOn(GongKaiKeAudioActivity.class);
		until(() -> unit.findViewById(R.id.btn_favorite).getVisibility() == View.VISIBLE);
		pause(unit);
		tap(unit, R.id.btn_favorite);
		untilToast("收藏成功");
		back(unit);
		// Two more favourites are added directly through the API, so the lists mix the tapped
		// favourite with ones the screen never saw being added.
		ask("favorites/add", "id=106");
		ask("favorites/add", "id=102");

		tap(home, R.id.mine);
		FragmentActivity favourites = (FragmentActivity) tap(home, R.id.mine_collect);
		// cate 1 is the audio page and cate 2 the video page, as the expected texts below show.
		ListView audio = page(favourites, "cate", "1"), video = page(favourites, "cate", "2");
		// Each favourite row shows two texts, its title and then its teacher.
		untilTexts(audio, Arrays.asList("古典音乐入门", "李老师", "钢琴基础练习", "张老师"));
		untilTexts(video, Arrays.asList("民族器乐赏析", "王老师"));
		Activity opened = tapItem(video, 0);
		assertOpens(GongKaiKeVideoActivity.class, 102, opened);
		back(opened);

		// In edit mode the button reads 完成, and tapping a row ticks it instead of opening it.
		tap(favourites, R.id.collect_edit);
		assertEquals("完成", text(favourites, R.id.collect_edit));
		tapItem(audio, 0);
		tapItem(video, 0);
		tap(favourites, R.id.collect_delete);
		untilToast("取消收藏成功");
		// Only the two ticked rows go, which leaves 106 as the one audio favourite the server
		// still holds.
		untilTexts(audio, Arrays.asList("钢琴基础练习", "张老师"));
		untilTexts(video, Arrays.<String>asList());
		assertEquals(Arrays.asList("106"), server.favourites("1"));
		// the lists come back out of edit mode, as the button still reads 完成
		tap(favourites, R.id.collect_edit);
		// The second tap re-enters edit mode with nothing ticked, so only the row ticked next is
		// deleted.
		tap(favourites, R.id.collect_edit);
		tapItem(audio, 0);
		tap(favourites, R.id.collect_delete);
		untilTexts(audio, Arrays.<String>asList());
		// One request sent fid 1,3 for the two rows and a later one sent 2. The fid values follow
		// the order in which the favourites were added (101, 106, 102), not the unit ids.
		assertEquals(Arrays.asList("1,3", "2"), sent("/api/favorites/delete", "fid"));
		assertTrue(server.favourites("1").isEmpty());
	}

	@Test
	public void subscriptionsListChannelsAndTopicsThatOpenAndAreCancelled() throws Exception {
		server = ApiServer.start();
		Activity home = loggedIn();
		// type 1 subscribes to a channel and type 2 to a topic, and the pages below are keyed by
		// the same type.
		ask("subscribe/add", "id=201&type=1");
		ask("subscribe/add", "id=202&type=1");
		ask("subscribe/add", "id=204&type=2");
		tap(home, R.id.course);
		FragmentActivity subscriptions = (FragmentActivity) tap(home, R.id.kj_dingyue);
		assertEquals("我的订阅", text(subscriptions, R.id.title_tv));
		ListView channels = page(subscriptions, "type", "1"), topics = page(subscriptions, "type", "2");
		// Each channel row yields three texts: the teacher, the channel name and the cancel
		// button's label.
		untilTexts(channels, Arrays.asList("李老师", "李老师声乐频道", "取消订阅", "王老师", "王老师器乐频道", "取消订阅"));
		untilTexts(topics, Arrays.asList("春季音乐节", "一年一度的校园春季音乐节", "取消订阅"));
		// item_root is the part of the row that opens the subscription, and it is clicked on a
		// view built from the adapter.
		channels.getAdapter().getView(0, null, channels).findViewById(R.id.item_root).performClick();
		Activity channel = host.run(100);
		assertOpens(GongKaiKePinDaoActivity.class, 201, channel);
		back(channel);
		topics.getAdapter().getView(0, null, topics).findViewById(R.id.item_root).performClick();
		Activity topic = host.run(100);
		assertTrue(topic instanceof GongKaiKeZhuanTiActivity);
		back(topic);

		// The row's own btn cancels at once, without edit mode or the delete button.
		topics.getAdapter().getView(0, null, topics).findViewById(R.id.btn).performClick();
		untilTexts(topics, Arrays.<String>asList());
		tap(subscriptions, R.id.collect_edit);
		// Ticks row 1, the 王老师 channel, which has id 202.
		channels.getAdapter().getView(1, null, channels).findViewById(R.id.item_root).performClick();
		tap(subscriptions, R.id.collect_delete);
		untilTexts(channels, Arrays.asList("李老师", "李老师声乐频道", "取消订阅"));
		// the lists come back out of edit mode, as the button still reads 完成
		tap(subscriptions, R.id.collect_edit);
		tap(subscriptions, R.id.collect_edit);
		channels.getAdapter().getView(0, null, channels).findViewById(R.id.item_root).performClick();
		tap(subscriptions, R.id.collect_delete);
		untilTexts(channels, Arrays.<String>asList());
		// Each cancel sends one id, in the order done: 204 by its button, then 202 and 201 through
		// edit mode.
		assertEquals(Arrays.asList("204", "202", "201"), sent("/api/subscribe/cancel", "id"));
	}

	@Test
	public void aCachingUnitShowsItsProgressPausesResumesAndMovesToTheCachedOnes() throws Exception {
		server = ApiServer.start();
		Activity home = home();
		HomeTest.row(home, 2).findViewById(R.id.left_layout_item).performClick();
		Activity unit = untilOn(GongKaiKeAudioActivity.class);
		until(() -> unit.findViewById(R.id.btn_cache).getVisibility() == View.VISIBLE);
		pause(unit);
		// pace(2048) is set before the cache tap and cleared with pace(0) further on. Until then
		// the download is still running while the test pauses and resumes it.
		server.pace(2048);
		tap(unit, R.id.btn_cache);
		untilToast("成功添加到下载队列");
		back(unit);
		tap(home, R.id.mine);
		Activity downloads = tap(home, R.id.mine_download);
		ListView caching = (ListView) downloads.findViewById(R.id.loading_list);
		ListView cached = (ListView) downloads.findViewById(R.id.loads_list);
		// the speed shows once the download has run for half a second
		until(() -> caching.getChildCount() == 1 && AppHost.texts(caching.getChildAt(0)).get(1).matches("[1-9]\\d*KB/s"));
		View row = caching.getChildAt(0);
		assertEquals("古典音乐入门", ((TextView) row.findViewById(R.id.loading_name)).getText().toString());
		// The size text ends with the total, 15.67KB, after the bytes received so far.
		assertTrue(((TextView) row.findViewById(R.id.loading_size)).getText().toString().endsWith("KB/15.67KB"));
		// Waiting for at least a quarter of the progress leaves bytes on disk for the resume to
		// keep.
		until(() -> progress(caching) >= 25);

		row.findViewById(R.id.loading_pause).performClick();
		host.run(1000);
		assertEquals(R.drawable.load_start, UnitPagesTest.icon(downloads, R.id.loading_pause));
		int paused = progress(caching);
		// The downloaded file is named after the unit's title with .mpd, inside Constants.DESTURI.
		File file = new File(Constants.DESTURI, "古典音乐入门.mpd");
		long kept = file.length();
		// While paused, another 1.5 seconds must change neither the progress nor the file length.
		host.run(1500);
		assertEquals(paused, progress(caching));
		assertEquals(kept, file.length());
		// the resume goes on from the bytes kept: its progress never falls back
		caching.getChildAt(0).findViewById(R.id.loading_pause).performClick();
		until(() -> {
			assertTrue(progress(caching) >= paused);
			return progress(caching) > paused;
		});
		// The loop overwrites range on every matching call, so it ends with the header of the last
		// request for 101.wav. That request must start at the kept length; for example, with N
		// bytes on disk it asks for bytes=N-.
		String range = null;
		for (ApiServer.Call call : server.calls()) {
			range = call.path.equals("/media/audio/101.wav") ? call.headers.get("range") : range;
		}
		assertEquals("bytes=" + kept + "-", range);
		// a second download is asked to be deleted, and the first lands before the answer
		DownloadManager.getInstance(downloads, 3).enqueue(new DownloadRequest("http://www.courses.example/media/audio/105.wav",
				new File(Constants.DESTURI, "练声.mpd").getPath()));
		// The second request joins the caching list as its second row.
		until(() -> caching.getAdapter().getCount() == 2);
		caching.getAdapter().getView(1, null, caching).findViewById(R.id.loading_delete).performClick();
		// The first download must already sit in the cached list while the dialog is open, so
		// confirm then acts on 练声 alone.
		until(() -> caching.getAdapter().getCount() == 1 && cached.getAdapter().getCount() == 1);
		confirm("您确定要删除练声吗");
		until(() -> caching.getAdapter().getCount() == 0);
		server.pace(0);
		until(() -> cached.getAdapter().getCount() == 1 && caching.getAdapter().getCount() == 0);
		// The cached file must match the served wav byte for byte, across the pause and the ranged
		// resume.
		assertArrayEquals(Files.readAllBytes(new File(ApiServer.DIR, "media/audio/101.wav").toPath()), Files.readAllBytes(file.toPath()));
		// Cached rows start with the title and then the teacher.
		assertEquals(Arrays.asList("古典音乐入门", "李老师"), texts(cached).subList(0, 2));

		Activity opened = tapItem(cached, 0);
		assertOpens(GongKaiKeAudioActivity.class, 101, opened);
		back(opened);
		// Deleting a cached unit goes through the same confirm dialog, named after its title.
		cached.getAdapter().getView(0, null, cached).findViewById(R.id.loading_delete).performClick();
		confirm("您确定要删除古典音乐入门吗");
		until(() -> cached.getAdapter().getCount() == 0);
	}

	static int progress(ListView caching) {
		return ((ProgressBar) caching.getChildAt(0).findViewById(R.id.loading_progress)).getProgress();
	}

	@Test
	public void messagesShowUnreadOnesATapReadsAndOpensItsUnitALongPressDeletes() throws Exception {
		server = ApiServer.start();
		Activity home = loggedIn();
		tap(home, R.id.course);
		Activity messages = tap(home, R.id.kj_xiaoxi);
		assertTrue(messages instanceof MessageActivity);
		ListView list = (ListView) messages.findViewById(R.id.listView);
		untilTexts(list, Arrays.asList("李老师的新课《古典音乐入门》上线了", "2026-12-01", "您收藏的《民族器乐赏析》有了新的讲解", "2026-12-08"));
		// Unread titles are drawn in common_blue. A title turns common_black once its message has
		// been opened and left.
		int unread = messages.getResources().getColor(R.color.common_blue);
		assertEquals(unread, titleColor(list, 0));
		assertEquals(unread, titleColor(list, 1));

		Activity unit = tapItem(list, 0);
		assertOpens(GongKaiKeAudioActivity.class, 101, unit);
		pause(unit);
		back(unit);
		until(() -> titleColor(list, 0) == messages.getResources().getColor(R.color.common_black));
		assertEquals(unread, titleColor(list, 1));

		// The long-press listener is called directly with a view built for position 1, the second
		// message.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(1, null, list), 1, 1);
		confirm("是否删除该条消息？");
		untilTexts(list, Arrays.asList("李老师的新课《古典音乐入门》上线了", "2026-12-01"));
	}

	static int titleColor(ListView list, int row) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.title)).getCurrentTextColor();
	}

	@Test
	public void theSpaceTabAsksForALoginAndItsDotShowsNewMessagesUntilTheyAreOpened() throws Exception {
		server = ApiServer.start();
		Activity home = home();
		tap(home, R.id.course);
		// Even before any login the dot shows, placed 30dp in from the left through its
		// leftMargin.
		BadgeView dot = dot(home);
		assertEquals(View.VISIBLE, dot.getVisibility());
		assertEquals(Utils.dip2px(30), ((FrameLayout.LayoutParams) dot.getLayoutParams()).leftMargin);
		// Without a login, each of these three entries must leave Home on top and show 未登录. 作品
		// opens RecordListActivity in the same state.
		for (int entry : new int[] { R.id.kj_dingyue, R.id.kj_xiaoxi, R.id.kj_huiyuanzhuanxiang }) {
			tap(home, entry);
			assertEquals(home, host.top());
			untilWindowToast("未登录");
		}
		Activity works = tap(home, R.id.kj_zuopin);
		assertTrue(works instanceof RecordListActivity);
		back(works);

		tap(home, R.id.mine);
		submitLogin(home, MOBILE, "123456");
		untilShown(home, R.id.mine_login_info, MOBILE);
		tap(home, R.id.course);
		assertTrue(tap(home, R.id.kj_dingyue) instanceof SubscribeActivity);
		back(host.top());
		assertTrue(tap(home, R.id.kj_huiyuanzhuanxiang) instanceof XSZXActivity);
		back(host.top());
		assertTrue(tap(home, R.id.kj_xiaoxi) instanceof MessageActivity);
		back(host.top());
		// Having opened 消息 after logging in, the dot must be hidden.
		assertEquals(View.GONE, dot(home).getVisibility());
	}

	/** The red dot over 消息. */
	static BadgeView dot(Activity home) {
		// The badge is the second child of the parent of the 消息 view.
		return (BadgeView) ((ViewGroup) home.findViewById(R.id.kj_xiaoxi).getParent()).getChildAt(1);
	}

	/** Types the words and searches with the keyboard's search key; waits for the list of results. */
	ListView searchFor(Activity search, String words) throws Exception {
		ListView results = (ListView) search.findViewById(R.id.listView);
		// The adapter held before the search is kept, and a different adapter object marks the
		// reply's arrival, so each search must install a new adapter.
		Object before = results.getAdapter();
		typeAndSearch(search, R.id.search_edit, words);
		until(() -> results.getAdapter() != before);
		return results;
	}

	@Test
	public void theSearchListsPeopleThenCoursesLoadsMoreAndEachResultOpensItsPage() throws Exception {
		server = ApiServer.start();
		Activity home = home();
		Activity search = tap(home, R.id.home_search);
		assertTrue(search instanceof GlobleSearchActivity);
		ListView results = searchFor(search, "李");
		// People come first, as a name and a description, followed by courses as a title and a
		// teacher.
		assertEquals(Arrays.asList("李老师", "女高音歌唱家，从事声乐教学二十年", "古典音乐入门", "李老师", "发声练习", "李老师", "艺术歌曲赏析", "李老师",
				"意大利歌剧选段", "李老师", "李老师声乐专辑", "李老师"), texts(results));
		// Each entry holds the search words, the result position, the expected screen and its unit
		// id. For 李, position 0 is the person and position 1 the first course.
		Object[][] opens = { { "李", 0, GongKaiKeMingJiaActivity.class, 201 }, { "李", 1, GongKaiKeAudioActivity.class, 101 },
				{ "校园歌手", 0, GongKaiKeFengCaiActivity.class, 203 }, { "春季", 0, GongKaiKeZhuanTiActivity.class, 204 },
				{ "民族器乐", 0, GongKaiKeVideoActivity.class, 102 } };
		for (Object[] open : opens) {
			Activity page = tapItem(searchFor(search, (String) open[0]), (Integer) open[1]);
			assertOpens((Class<?>) open[2], (Integer) open[3], page);
			if (page instanceof GongKaiKeAudioActivity) {
				pause(page);
			}
			back(page);
		}
		// 练习 fills a first page of 20, and loadMore is asked for 21 rows, one past that page.
		assertEquals(20, searchFor(search, "练习").getAdapter().getCount());
		loadMore(results, 21);
		// a new search after a pull-up starts again at its first page
		assertEquals(Arrays.asList("古典音乐入门", "李老师"), texts(searchFor(search, "古典音乐入门")));
		// The page sent with the last search must be 1 again.
		List<String> pages = sent("/api/search", "page");
		assertEquals("1", pages.get(pages.size() - 1));
	}

	@Test
	public void anEmptySearchAsksForWordsAndTypedOnesAreKeptInTheHistory() throws Exception {
		server = ApiServer.start();
		Activity home = home();
		Activity search = tap(home, R.id.home_search);
		typeAndSearch(search, R.id.search_edit, "");
		untilToast("请输入搜索内容");
		View hot = search.findViewById(R.id.search_hot);
		// The hot words come from the server, so the test waits for them.
		until(() -> AppHost.texts(hot).equals(Arrays.asList("李老师", "古典音乐入门", "春季音乐节")));
		tapText(hot, "古典音乐入门");
		untilTexts((ListView) search.findViewById(R.id.listView), Arrays.asList("古典音乐入门", "李老师"));
		// The hot-word tap is not added to history: the full list below holds only these four
		// typed searches, newest first.
		for (String words : new String[] { "李", "王", "春季", "练习" }) {
			searchFor(search, words);
		}
		back(search);

		search = tap(home, R.id.home_search);
		View history = search.findViewById(R.id.search_history);
		// Collapsed, the history shows three entries, each followed by its 删除 label, then the
		// 更多搜索历史 toggle.
		assertEquals(Arrays.asList("练习", "删除", "春季", "删除", "王", "删除", "更多搜索历史"), shown(history));
		tapText(history, "更多搜索历史");
		assertEquals(Arrays.asList("练习", "删除", "春季", "删除", "王", "删除", "李", "删除", "收起"), shown(history));
		// Children without a history_content view, such as the toggle, are skipped, and the 王
		// entry is removed by its own delete view.
		for (int i = 0; i < ((ViewGroup) history).getChildCount(); i++) {
			View entry = ((ViewGroup) history).getChildAt(i).findViewById(R.id.history_content);
			if (entry != null && ((TextView) entry).getText().toString().equals("王")) {
				((ViewGroup) history).getChildAt(i).findViewById(R.id.history_delete).performClick();
				break;
			}
		}
		// With three entries left, neither 更多搜索历史 nor 收起 is shown.
		assertEquals(Arrays.asList("练习", "删除", "春季", "删除", "李", "删除"), shown(history));
	}

	static List<String> shown(View view) {
		List<String> texts = new java.util.ArrayList<String>();
		// Collects the visible texts in view order, as rows does on Home.
		visibleTexts(view, texts);
		return texts;
	}
}
