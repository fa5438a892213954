/*
 * Drives the Home tab under Robolectric against ApiServer, reading the feed through the list's
 * adapter rather than through its laid-out children. feed unwraps the header adapter, and row
 * builds a position's view on demand. rows, icon, icons and rowWith all work from those built
 * views, with row 0 taken as the shortcut grid. Each test starts its own ApiServer before opening
 * Home, because the feed, the shortcut order and the cached copy all come from the server's
 * replies.
 */
package com.music.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.google.gson.JsonObject;
import com.wellavex.xueshenggongkaike.R;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeAudioActivity;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeFengCaiActivity;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeMingJiaActivity;
import com.wellavex.xueshenggongkaike.activity.GongKaiKePinDaoActivity;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeVideoActivity;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeZhuanTiActivity;
import com.wellavex.xueshenggongkaike.activity.WebViewActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import apiserver.ApiServer;

/**
 * The Home tab: the feed from api/home1 and api/icon, and where each of its parts leads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest extends ScreenTest {

	/**
	 * The list carries header views, and the banner is one of them, read as child 0 in the first
	 * test. Its adapter is therefore a HeaderViewListAdapter. Unwrapping it gives positions
	 * counted from the first feed row, which is how row, rows and rowWith index.
	 */
	static ListAdapter feed(Activity home) {
		return ((HeaderViewListAdapter) ((ListView) home.findViewById(R.id.listView)).getAdapter()).getWrappedAdapter();
	}

	/**
	 * Passing no convertView builds a new view for the position each time, whether or not it is on
	 * screen. The tests read and tap these built views rather than the list's children.
	 */
	static View row(Activity home, int position) {
		return feed(home).getView(position, null, (ListView) home.findViewById(R.id.listView));
	}

	/** The texts of Home's rows, as the user scrolls through them. */
	static List<String> rows(Activity home) {
		// Texts are gathered row after row, so a later section's texts always follow an earlier
		// one's. The first test relies on this to check the order of sections.
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < feed(home).getCount(); i++) {
			visibleTexts(row(home, i), texts);
		}
		return texts;
	}

	/** The shortcut row's cell with the title. */
	static View icon(Activity home, String title) {
		// Row 0 is the shortcut row, and each child cell holds its title in R.id.tv. An unknown
		// title fails the test instead of returning null.
		ViewGroup icons = (ViewGroup) row(home, 0);
		for (int i = 0; i < icons.getChildCount(); i++) {
			if (title.equals(((TextView) icons.getChildAt(i).findViewById(R.id.tv)).getText().toString())) {
				return icons.getChildAt(i);
			}
		}
		throw new AssertionError("no icon " + title);
	}

	/**
	 * Same walk as icon, but it collects every cell title in child order, so a test can compare
	 * the whole shortcut order at once.
	 */
	private static List<String> icons(Activity home) {
		List<String> titles = new ArrayList<String>();
		ViewGroup icons = (ViewGroup) row(home, 0);
		for (int i = 0; i < icons.getChildCount(); i++) {
			titles.add(((TextView) icons.getChildAt(i).findViewById(R.id.tv)).getText().toString());
		}
		return titles;
	}

	@Test
	public void theFeedShowsEverySectionAndEachBannerPageOpensItsTarget() throws Exception {
		server = ApiServer.start();
		Activity home = home();
		// Texts are read once, and each expected text must then be found at or after the place
		// where the previous one matched.
		List<String> texts = rows(home);
		assertEquals(Arrays.asList("作品库", "学声频道", "风采展示", "专题", "专辑", "名家库", "活动", "更多"), icons(home));
		String[] expected = { "公开课", "古典音乐入门", "李老师", "民族器乐赏析", "王老师", "作品库", "《茉莉花》独唱", "学声频道", "李老师声乐频道",
				"校园歌手频道", "名家库", "李老师", "王老师", "小刚", "风采展示", "校园歌手", "青少年乐团", "专题", "春季音乐节", "校园歌唱比赛", "活动",
				"春季音乐节", "报名截止到四月底", "合唱团招募" };
		// at only moves forward, so a text that appears twice in expected (李老师, 春季音乐节) must be
		// found again at or after the earlier hit. On a miss, indexOf returns -1 and at becomes
		// the last position minus one, so the equals check is what fails the assertion.
		int at = 0;
		for (String text : expected) {
			at = texts.subList(at, texts.size()).indexOf(text) + at;
			assertTrue(text + " in " + texts, at >= 0 && texts.get(at).equals(text));
		}

		// one banner page of each type, and where it leads
		Object[][] banners = { { "古典音乐入门", GongKaiKeAudioActivity.class, "unit_id", 101 },
				{ "李老师声乐频道", GongKaiKePinDaoActivity.class, "unit_id", 201 },
				{ "春季音乐节", WebViewActivity.class, "from", "act" },
				{ "名家李老师", GongKaiKeMingJiaActivity.class, "unit_id", 201 },
				{ "器乐公开课", MoreActivity.class, "c_id", "2" }, { "声乐名家", MingJiaActivity.class, "c_id", "1" },
				{ "名师频道", MoreActivity.class, "type", "3" }, { "音乐节专题", MoreActivity.class, "type", "5" },
				{ "校园歌手风采", MoreActivity.class, "type", "4" }, { "校园歌手", GongKaiKeFengCaiActivity.class, "unit_id", 203 },
				{ "春季音乐节专题", GongKaiKeZhuanTiActivity.class, "unit_id", 204 },
				{ "合唱团招募", WebViewActivity.class, "url", null } };
		// Each entry holds a banner title, the screen it should open, an extra key and that
		// extra's value. assertEquals compares the value with its type, so unit_id must be an
		// Integer while c_id and type must be Strings.
		for (Object[] banner : banners) {
			// The banner is re-read as the list's first child on every pass, because each pass
			// returns to Home before the next tap.
			Activity opened = tapBanner((ConvenientBanner<?>) ((ListView) home.findViewById(R.id.listView)).getChildAt(0), (String) banner[0]);
			assertTrue(banner[0] + " opened " + opened, ((Class<?>) banner[1]).isInstance(opened));
			Object extra = opened.getIntent().getExtras().get((String) banner[2]);
			// The 合唱团招募 page carries a URL, so only its ending is checked. The WebView must also
			// have loaded exactly that URL.
			if (banner[0].equals("合唱团招募")) {
				assertTrue(String.valueOf(extra), String.valueOf(extra).endsWith("/media/page/choir.html"));
				assertEquals(extra, shadowOf((WebView) opened.findViewById(R.id.webview)).getLastLoadedUrl());
			} else {
				assertEquals(banner[0].toString(), banner[3], extra);
			}
			// Going back must land on the same Home instance, so the next pass reads the list of
			// the activity held in home.
			assertEquals(home, back(opened));
		}
	}

	/** The position of the first row below the shortcuts that shows the text. */
	private static int rowWith(Activity home, String text) {
		// Starts at 1 to skip the shortcut row, whose titles such as 名家库 also appear in feed rows.
		// Texts are gathered per row, so a match is found within one row.
		for (int i = 1; i < feed(home).getCount(); i++) {
			List<String> texts = new ArrayList<String>();
			visibleTexts(row(home, i), texts);
			if (texts.contains(text)) {
				return i;
			}
		}
		throw new AssertionError("no row with " + text);
	}

	/**
	 * Clicks the view with this id inside the first feed row showing the text. The screen host.run
	 * returns is what the callers check as the opened one.
	 */
	private Activity tapIn(Activity home, String text, int id) throws Exception {
		row(home, rowWith(home, text)).findViewById(id).performClick();
		return host.run(100);
	}

	@Test
	public void shortcutsSectionsAndCellsOpenTheirScreens() throws Exception {
		server = ApiServer.start();
		Activity home = home();
		icon(home, "学声频道").performClick();
		Activity more = host.run(100);
		// 学声频道 leads to the list screen with type 3, the same value the 名师频道 banner sends.
		assertEquals("3", more.getIntent().getStringExtra("type"));
		assertEquals("学声频道", text(more, R.id.title_tv));
		assertEquals(home, back(more));
		icon(home, "活动").performClick();
		// Only the class of the 活动 screen is checked before returning to Home.
		assertTrue(host.run(100) instanceof MoreActListActivity);
		back(host.top());

		Activity famous = tapIn(home, "名家库", R.id.moreBtn);
		assertEquals("名家库", text(famous, R.id.title_tv));
		assertEquals(home, back(famous));

		Object[][] cells = { { "古典音乐入门", R.id.left_layout_item, GongKaiKeAudioActivity.class, 101 },
				{ "民族器乐赏析", R.id.right_layout_item, GongKaiKeVideoActivity.class, 102 },
				{ "李老师声乐频道", R.id.left_layout_item, GongKaiKePinDaoActivity.class, 201 },
				{ "校园歌手", R.id.left_layout_item, GongKaiKeFengCaiActivity.class, 203 },
				{ "校园歌唱比赛", R.id.right_layout_item, GongKaiKeZhuanTiActivity.class, 216 },
				{ "小刚", R.id.left_layout_item, GongKaiKeMingJiaActivity.class, 213 } };
		// Each cell gives the row text, which half of the row to tap (left or right item), the
		// expected screen and its unit id.
		for (Object[] cell : cells) {
			Activity opened = tapIn(home, (String) cell[0], (Integer) cell[1]);
			assertOpens((Class<?>) cell[2], (Integer) cell[3], opened);
			assertEquals(home, back(opened));
		}
		// After all six taps, Home.lastUnitId is expected to still hold 101, the unit of the first
		// cell, so the later taps must leave it unchanged.
		assertEquals(101, Home.lastUnitId);
		// Tapping the whole activity row, rather than a child view, must open the web page with
		// from=act, the same extra the 春季音乐节 banner sends.
		row(home, rowWith(home, "报名截止到四月底")).performClick();
		Activity activity = host.run(100);
		assertTrue(activity instanceof WebViewActivity);
		assertEquals("act", activity.getIntent().getStringExtra("from"));
	}

	@Test
	public void aPullDownShowsTheServersNewFeedAndTheCachedFeedShowsWhenTheServerIsDown() throws Exception {
		server = ApiServer.start();
		final Activity home = home();
		// Loads the server's data.json, drops the first home unit and serves the edited copy from
		// a temporary file, so the next fetch differs from what Home already shows.
		JsonObject data = com.google.gson.JsonParser.parseString(new String(
				java.nio.file.Files.readAllBytes(new java.io.File(ApiServer.DIR, "data.json").toPath()), "UTF-8")).getAsJsonObject();
		data.getAsJsonObject("home").getAsJsonArray("unit").remove(0);
		java.io.File changed = java.io.File.createTempFile("data", ".json");
		java.nio.file.Files.write(changed.toPath(), data.toString().getBytes("UTF-8"));
		server = ApiServer.start(changed);
		// The pull-down reloads in the background, so the test polls until 古典音乐入门 is gone instead
		// of checking at once.
		pullDown(home.findViewById(R.id.swipe_container));
		until(new Callable<Boolean>() {
			public Boolean call() {
				return !rows(home).contains("古典音乐入门");
			}
		});
		List<String> fresh = rows(home);
		assertTrue(fresh.contains("民族器乐赏析"));

		server.stop();
		server = null;
		// With no server running, the relaunched Home must show the refreshed feed, not the first
		// one.
		host.launch();
		final Activity offline = untilOn(Home.class);
		// A count above 1 means that rows beyond the shortcut row have been filled in.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return feed(offline).getCount() > 1;
			}
		});
		List<String> cached = rows(offline);
		// Comparing from 公开课 onward leaves out the shortcut texts that come before it.
		assertEquals(fresh.subList(fresh.indexOf("公开课"), fresh.size()), cached.subList(cached.indexOf("公开课"), cached.size()));
		// When a cached feed is shown, the no-network hint must stay hidden even though the server
		// is down.
		assertEquals(View.GONE, offline.findViewById(R.id.no_net_hint).getVisibility());
	}

	@Test
	public void draggedShortcutsKeepTheirNewOrderOnTheServerAndOnHome() throws Exception {
		server = ApiServer.start();
		Activity home = loggedIn();
		tap(home, R.id.home);
		// Home's shortcut cells arrive after the tab switch, so the test waits for at least one
		// cell in row 0 before tapping 更多.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return feed(host.top()).getCount() > 0 && ((ViewGroup) row(host.top(), 0)).getChildCount() > 0;
			}
		});
		icon(home, "更多").performClick();
		final Activity editor = untilOn(ShortCutActivity.class);
		final GridView grid = (GridView) editor.findViewById(R.id.dynamic_grid);
		// The editor's grid fills asynchronously and must reach eleven cells, more than the eight
		// that Home shows.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getChildCount() == 11;
			}
		});
		assertEquals("分类", text(editor, R.id.titleTv));
		// Cell 7 is 录音, which is not among Home's eight shortcuts. A long press on it enters edit
		// mode, shown by the exit button becoming visible.
		View recording = grid.getChildAt(7);
		assertEquals("录音", ((TextView) recording.findViewById(R.id.tv)).getText().toString());
		grid.getOnItemLongClickListener().onItemLongClick(grid, recording, 7, 7);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.exitBtn).getVisibility());
		// Dropping cell 7 onto cell 0 moves 录音 to the front, and the other cells keep their
		// sequence behind it.
		drag(grid, recording, grid.getChildAt(0));
		tap(editor, R.id.exitBtn);
		untilWindowToast("排序成功");
		// The server's most recent call must carry the new order, with 8 first and the remaining
		// ids in sequence.
		assertEquals("8,1,2,3,4,5,6,7,9,10,11", server.calls().get(server.calls().size() - 1).params.get("order"));

		back(editor);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return icons(host.top()).get(0).equals("录音");
			}
		});
		// With 录音 first, Home still shows eight cells, so 活动, formerly seventh, drops off and 更多
		// stays last.
		assertEquals(Arrays.asList("录音", "作品库", "学声频道", "风采展示", "专题", "专辑", "名家库", "更多"), icons(home));
	}
}
