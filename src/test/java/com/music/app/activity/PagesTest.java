/*
 * Checks the detail pages reached from Home's sections, together with the web pages, shares, 约课
 * tab and members' list they lead to, under Robolectric with a local ApiServer. fromSection finds
 * a section by its title row in Home's feed and taps a cell in a row below it. shown waits for a
 * page's container to fill and returns its visible texts, and loaded reads a WebView's last URL
 * through its Robolectric shadow. shareRows counts share rows in the app's own log table, so the
 * share checks compare that count before and after each share. Tests that open Home start the
 * server first; the test that opens pages straight from intents starts none.
 */
package com.music.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.music.app.db.DBHelper;
import com.wellavex.xueshenggongkaike.R;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeAudioActivity;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeFengCaiActivity;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeMingJiaActivity;
import com.wellavex.xueshenggongkaike.activity.GongKaiKePinDaoActivity;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeVideoActivity;
import com.wellavex.xueshenggongkaike.activity.WebViewActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

/**
 * The pages of a person, a channel, a showcase and a topic, the web pages they open with their
 * share, the 约课 tab and the members' list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PagesTest extends ScreenTest {

	/** Taps a cell of one of Home's sections: the row below the section's title, and its cell. */
	private Activity fromSection(Activity home, String section, int row, int cell) throws Exception {
		// Row 0 is skipped and the scan stops at the feed's count. A section's title row is the
		// one whose visible texts are exactly its title and 更多, and section row 0 is the row right
		// after it, so a title at row 4 with row 1 taps row 6. If no row matches, the method
		// throws an AssertionError.
		for (int i = 1; i < HomeTest.feed(home).getCount(); i++) {
			List<String> texts = new ArrayList<String>();
			visibleTexts(HomeTest.row(home, i), texts);
			if (texts.equals(Arrays.asList(section, "更多"))) {
				HomeTest.row(home, i + 1 + row).findViewById(cell).performClick();
				return host.run(100);
			}
		}
		throw new AssertionError("no section " + section);
	}

	/** Waits for the page's detail reply to fill the view group, and gives its texts. */
	private List<String> shown(final Activity page, final int id) throws Exception {
		// The wait ends once the group has any child, so the texts read right after hold whatever
		// has arrived by then.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return ((ViewGroup) page.findViewById(id)).getChildCount() > 0;
			}
		});
		List<String> texts = new ArrayList<String>();
		visibleTexts(page.findViewById(id), texts);
		return texts;
	}

	/**
	 * Robolectric's ShadowWebView records the last URL passed to loadUrl; the cast fails if the id
	 * is not a WebView.
	 */
	private static String loaded(Activity page, int webView) {
		return shadowOf((WebView) page.findViewById(webView)).getLastLoadedUrl();
	}

	@Test
	public void aPersonsFoldersOpenTheirCoursesAndItsButtonsTheirPagesOrSayWhatIsMissing() throws Exception {
		server = ApiServer.start();
		Activity home = home();
		final Activity person = fromSection(home, "名家库", 0, R.id.left_layout_item);
		// Each folder header shows its name with the count of its courses.
		assertEquals(Arrays.asList("声乐基础(2)", "歌曲赏析(3)"), shown(person, R.id.xuanji_layout_roots));
		assertEquals("李老师", text(person, R.id.user_name));
		assertEquals("女高音歌唱家，从事声乐教学二十年", text(person, R.id.details_view));
		final ViewGroup folders = (ViewGroup) person.findViewById(R.id.xuanji_layout_roots);
		// Opening the first folder adds its two courses under it: 2 headers + 2 courses = 4
		// children.
		folders.getChildAt(0).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return folders.getChildCount() == 4;
			}
		});
		assertEquals(Arrays.asList("声乐基础(2)", "古典音乐入门", "发声练习", "歌曲赏析(3)"), shown(person, R.id.xuanji_layout_roots));
		// Tapping the second header, now at index 3, closes the first folder and opens this one: 2
		// headers + 3 courses = 5 children.
		folders.getChildAt(3).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return folders.getChildCount() == 5;
			}
		});
		assertEquals(Arrays.asList("声乐基础(2)", "歌曲赏析(3)", "艺术歌曲赏析", "意大利歌剧选段", "合唱指挥基础"),
				shown(person, R.id.xuanji_layout_roots));
		// Index 3 is now 意大利歌剧选段, the second course of the open folder.
		folders.getChildAt(3).performClick();
		Activity video = host.run(100);
		assertOpens(GongKaiKeVideoActivity.class, 107, video);
		back(video);

		// Each pair is a button's id name and the end of the URL its page loads. The id is
		// resolved by name through getIdentifier, and only the btn_yueke page hides its share
		// button.
		String[][] pages = { { "btn_details_more", "/famous/201.html" }, { "btn_dynamic", "/media/page/dynamic-201.html" },
				{ "btn_yueke", "/media/page/pay-201.html" } };
		for (String[] page : pages) {
			Activity web = tap(person, person.getResources().getIdentifier(page[0], "id", person.getPackageName()));
			assertTrue(web instanceof WebActivity);
			assertTrue(loaded(web, R.id.web), loaded(web, R.id.web).endsWith(page[1]));
			assertEquals(page[0].equals("btn_yueke") ? View.GONE : View.VISIBLE, web.findViewById(R.id.web_share).getVisibility());
			back(web);
		}
		Activity channel = tap(person, R.id.btn_pindao);
		assertOpens(GongKaiKePinDaoActivity.class, 201, channel);
		back(channel);
		back(person);

		// Row 1 of the section is a student with no dynamic, 约课 or channel. Each button shows a
		// dialog instead, and the person page stays on top.
		Activity student = fromSection(home, "名家库", 1, R.id.left_layout_item);
		shown(student, R.id.mingjia_roots_layout);
		assertEquals("小刚", text(student, R.id.user_name));
		tap(student, R.id.btn_dynamic);
		assertEquals("抱歉,该名家暂时还没有新动态哦！", dialogText());
		tap(student, R.id.btn_yueke);
		assertEquals("抱歉，该名家尚未开通辅导服务", dialogText());
		tap(student, R.id.btn_pindao);
		assertEquals("抱歉，该名家尚未开通频道", dialogText());
		assertEquals(student, host.top());
	}

	@Test
	public void aChannelListsItsUnitsAndItsHeaderOpensItsOwner() throws Exception {
		server = ApiServer.start();
		Activity home = home();
		// Row 1's left cell in 学声频道 opens the channel 校园歌手; its units list by title, and tapping
		// unit 1 is expected to open audio 123.
		Activity channel = fromSection(home, "学声频道", 1, R.id.left_layout_item);
		assertEquals(Arrays.asList("《茉莉花》独唱", "《送别》独唱"), shown(channel, R.id.xuanji_layout_roots));
		assertEquals("校园歌手", text(channel, R.id.title));
		assertEquals("校园十佳歌手的演唱", text(channel, R.id.user_name));
		((ViewGroup) channel.findViewById(R.id.xuanji_layout_roots)).getChildAt(1).performClick();
		Activity audio = host.run(100);
		assertOpens(GongKaiKeAudioActivity.class, 123, audio);
		back(audio);
		// The owner block in the header is expected to lead to showcase 203.
		Activity owner = tap(channel, R.id.pindao_user_layout);
		assertOpens(GongKaiKeFengCaiActivity.class, 203, owner);
	}

	@Test
	public void aShowcaseOrPersonNotLoadedYetSharesNothing() throws Exception {
		// No ApiServer is started here, so both pages open from intents that carry only their
		// unit_id. Share target 6 then sends nothing: each page stays on top and host.outside
		// stays empty.
		Activity showcase = host.open(new Intent(RuntimeEnvironment.getApplication(), GongKaiKeFengCaiActivity.class).putExtra("unit_id", 203));
		share(showcase, R.id.web_share, 6);
		assertEquals(showcase, host.top());
		Activity person = host.open(new Intent(showcase, GongKaiKeMingJiaActivity.class).putExtra("unit_id", 201));
		share(person, R.id.btn_share, 6);
		assertEquals(person, host.top());
		assertTrue(host.outside.isEmpty());
	}

	@Test
	public void aShowcaseAndATopicShowTheirWorksBannerAndNews() throws Exception {
		server = ApiServer.start();
		Activity home = home();
		// Row 0's right cell of 风采展示 is a showcase whose works list as title and owner pairs.
		Activity showcase = fromSection(home, "风采展示", 0, R.id.right_layout_item);
		assertEquals(Arrays.asList("民乐合奏《春江花月夜》", "青少年乐团", "弦乐四重奏", "青少年乐团"),
				shown(showcase, R.id.xuanji_layout_roots));
		assertEquals("市青少年民族乐团", text(showcase, R.id.details_view));
		Activity details = tap(showcase, R.id.btn_details_more);
		assertTrue(loaded(details, R.id.web).endsWith("/famous/215.html"));
		back(details);
		back(showcase);

		// The topic's news lists as title and date pairs, and its works as title and topic pairs.
		Activity topic = fromSection(home, "专题", 0, R.id.left_layout_item);
		assertEquals(Arrays.asList("音乐节节目单公布", "2026-04-01", "校园音乐会第1期回顾", "2026-03-20"),
				shown(topic, R.id.dynamic_layout_roots));
		assertEquals(Arrays.asList("《茉莉花》独唱", "春季音乐节", "民乐合奏《春江花月夜》", "春季音乐节"), shown(topic, R.id.xuanji_layout_roots));
		assertEquals(View.VISIBLE, topic.findViewById(R.id.web_share).getVisibility());
		// The banner item is picked by its name, and the page it opens carries that name in its
		// intent.
		Activity banner = tapBanner((ConvenientBanner<?>) topic.findViewById(R.id.convenientBanner), "合唱团招募");
		assertTrue(loaded(banner, R.id.web).endsWith("/media/page/choir.html"));
		assertEquals("合唱团招募", banner.getIntent().getStringExtra("name"));
		back(banner);
		((ViewGroup) topic.findViewById(R.id.dynamic_layout_roots)).getChildAt(1).findViewById(R.id.people_item).performClick();
		// News item 1's people_item opens its page with from set to 2.
		Activity news = host.run(100);
		assertTrue(loaded(news, R.id.web).endsWith("/media/page/concert.html"));
		assertEquals(2, news.getIntent().getIntExtra("from", 0));
		back(news);
		Activity more = tap(topic, R.id.btn_dynamic_more);
		assertTrue(loaded(more, R.id.web).endsWith("/media/page/festival.html"));
	}

	/** The usage rows of shares that the app holds. */
	static int shareRows() {
		// count(*) always yields one row, so moveToFirst succeeds even when no shares exist; the
		// rows counted are those with mainnterface 30.
		Cursor rows = new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.rawQuery("select count(*) from log where mainnterface = 30", null);
		rows.moveToFirst();
		int count = rows.getInt(0);
		rows.close();
		return count;
	}

	@Test
	public void webPagesLoadTheirAddressAndShareReportsItsOutcome() throws Exception {
		server = ApiServer.start();
		Activity home = home();
		Activity person = fromSection(home, "名家库", 0, R.id.left_layout_item);
		shown(person, R.id.xuanji_layout_roots);
		Activity details = tap(person, R.id.btn_details_more);
		String address = loaded(details, R.id.web);
		// Targets 0 to 5 each log one share and show 分享成功. Resetting the shadow toasts before each
		// share lets untilToast match only the new toast.
		for (int target = 0; target < 6; target++) {
			int before = shareRows();
			ShadowToast.reset();
			share(details, R.id.web_share, target);
			untilToast("分享成功");
			assertEquals(before + 1, shareRows());
		}
		// Target 6 sends an ACTION_VIEW intent out of the app with the page's own address, so it
		// is the last entry in host.outside.
		share(details, R.id.web_share, 6);
		Intent browser = host.outside.get(host.outside.size() - 1);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(address, browser.getDataString());
		back(details);
		back(person);

		// Home's second-to-last feed row is an activity that opens festival.html in
		// WebViewActivity, whose web view id is webview rather than web.
		HomeTest.row(home, HomeTest.feed(home).getCount() - 2).performClick();
		Activity activity = host.run(100);
		assertTrue(activity instanceof WebViewActivity);
		assertTrue(loaded(activity, R.id.webview).endsWith("/media/page/festival.html"));
		int before = shareRows();
		ShadowToast.reset();
		share(activity, R.id.web_share, 3);
		untilToast("分享成功");
		assertEquals(before + 1, shareRows());
		share(activity, R.id.web_share, 6);
		assertEquals(loaded(activity, R.id.webview), host.outside.get(host.outside.size() - 1).getDataString());
	}

	@Test
	public void theYueKeTabShowsTheBannerAndRecommendationsThatOpenTheirPages() throws Exception {
		server = ApiServer.start();
		Activity home = home();
		// The works tab shows the 约课 list. Its list has three rows, and its last four texts are
		// the recommendations.
		tap(home, R.id.works);
		final ListView list = (ListView) home.findViewById(R.id.listView);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 3;
			}
		});
		assertEquals(Arrays.asList("李老师 声乐一对一", "王老师 二胡小班", "赵老师 乐理课", "周老师 合唱排练"), texts(list).subList(
				texts(list).size() - 4, texts(list).size()));
		Activity banner = tapBanner((ConvenientBanner<?>) home.findViewById(R.id.convenientBanner), "春季音乐节");
		// The banner's intent carries from "yueke", while a recommendation's intent carries
		// "yueke2".
		assertEquals("yueke", banner.getIntent().getStringExtra("from"));
		assertTrue(loaded(banner, R.id.webview).endsWith("/media/page/festival.html"));
		back(banner);
		// Row 1's right cell opens person 202's page.
		list.getAdapter().getView(1, null, list).findViewById(R.id.right_layout_item).performClick();
		Activity rec = host.run(100);
		assertEquals("yueke2", rec.getIntent().getStringExtra("from"));
		assertTrue(loaded(rec, R.id.webview).endsWith("/famous/202.html"));
		assertEquals(View.VISIBLE, rec.findViewById(R.id.web_share).getVisibility());
	}

	@Test
	public void membersSeeTheirCoursesPageByPage() throws Exception {
		server = ApiServer.start();
		Activity home = loggedIn();
		tap(home, R.id.course);
		Activity members = tap(home, R.id.kj_huiyuanzhuanxiang);
		assertTrue(members instanceof XSZXActivity);
		final ListView list = (ListView) members.findViewById(R.id.listView);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 5;
			}
		});
		assertEquals(Arrays.asList("民族器乐赏析", "王老师", "发声练习", "李老师"), texts(list).subList(0, 4));
		// Selecting row 4, the last of the five, brings the next page and makes 6 rows. At four
		// texts per row, row 5's texts start at 5 × 4 = 20.
		list.setSelection(4);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 6;
			}
		});
		assertEquals(Arrays.asList("合唱指挥基础", "周老师"), texts(list).subList(20, 22));
	}
}
