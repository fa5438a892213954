/*
 * Drives the app's category list screens under Robolectric against a local ApiServer, reaching
 * each screen from Home and checking what its pages show, load and open. A screen's tab titles are
 * read from the first child group of its collect_indicator. A tab's list is found through the
 * fragment that the collect_pager's adapter tagged for that position, once that list holds rows.
 * The tests share the server and host fields with ScreenTest; every test starts the server before
 * opening Home, so server.calls() holds every call made since then.
 */
package com.music.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.wellavex.xueshenggongkaike.R;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeAudioActivity;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeFengCaiActivity;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeMingJiaActivity;
import com.wellavex.xueshenggongkaike.activity.GongKaiKePinDaoActivity;
import com.wellavex.xueshenggongkaike.activity.GongKaiKeZhuanTiActivity;
import com.wellavex.xueshenggongkaike.activity.WebViewActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import apiserver.ApiServer;

/**
 * The "more" screens: category tabs over paged lists, subscriptions, 名家库 and the activities.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoreListsTest extends ScreenTest {

	/** Opens a "more" screen from Home's shortcut row. */
	private Activity fromShortcut(Activity home, String title) throws Exception {
		// The click only starts the screen; host.run(100) lets it run and returns the activity
		// that the tests then treat as the screen opened.
		HomeTest.icon(home, title).performClick();
		return host.run(100);
	}

	/** The list of the tab's page, once its first reply is shown. */
	private ListView page(final Activity screen, final int tab) throws Exception {
		((ViewGroup) ((ViewGroup) screen.findViewById(R.id.collect_indicator)).getChildAt(0)).getChildAt(tab).performClick();
		// Tapping the tab view selects its pager page; the wait then holds until that page's
		// fragment has a view whose list adapter has at least one row. The tag follows
		// FragmentPagerAdapter's "android:switcher:<pager id>:<item id>" form, so tab 2 is looked
		// up as "android:switcher:" + collect_pager + ":2", which matches only while item ids
		// equal positions.
		until(new Callable<Boolean>() {
			public Boolean call() {
				Fragment page = ((FragmentActivity) screen).getSupportFragmentManager()
						.findFragmentByTag("android:switcher:" + R.id.collect_pager + ":" + tab);
				// The null checks come first so that the && chain stops before findViewById or
				// getAdapter runs on a page that is not attached yet.
				return page != null && page.getView() != null
						&& ((ListView) page.getView().findViewById(R.id.listView)).getAdapter() != null
						&& ((ListView) page.getView().findViewById(R.id.listView)).getAdapter().getCount() > 0;
			}
		});
		// The fragment is looked up again here because the one found inside the callable is local
		// to it.
		return (ListView) ((FragmentActivity) screen).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.collect_pager + ":" + tab).getView().findViewById(R.id.listView);
	}

	/**
	 * Waits for the strip to hold at least one tab view before reading it. Each tab is cast to
	 * TextView, so a tab of another view type would throw ClassCastException.
	 */
	private List<String> tabs(Activity screen) throws Exception {
		final ViewGroup tabs = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.collect_indicator)).getChildAt(0);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return tabs.getChildCount() > 0;
			}
		});
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < tabs.getChildCount(); i++) {
			titles.add(((TextView) tabs.getChildAt(i)).getText().toString());
		}
		return titles;
	}

	/** Scrolls to the end of the list and waits for it to grow to the count of rows. */
	private void untilRows(final ListView list, final int rows) throws Exception {
		// The count must equal rows exactly, so a list that grows past rows never satisfies the
		// wait.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == rows;
			}
		});
	}

	/** Scrolls back to the top of the list and pulls it down. */
	private void pullDownFromTop(ListView list) throws Exception {
		// The selection is reset and the host runs for 100 ms first, so the pull starts from the
		// list's top; pullDown gets the list's parent, the view that holds the list.
		list.setSelection(0);
		host.run(100);
		pullDown((View) list.getParent());
	}

	/**
	 * getView builds a fresh row for the adapter position instead of reading an on-screen child,
	 * so a row that is not scrolled into view can still be tapped. The click reaches whatever
	 * listener the adapter set on the view with that id.
	 */
	private Activity tapRow(ListView list, int position, int id) throws Exception {
		list.getAdapter().getView(position, null, list).findViewById(id).performClick();
		return host.run(100);
	}

	@Test
	public void coursesPageByCategoryAndAPullDownStartsAgainWithoutRepeatingRows() throws Exception {
		server = ApiServer.start();
		Activity home = home();
		HomeTest.row(home, 1).findViewById(R.id.moreBtn).performClick();
		Activity more = host.run(100);
		assertEquals("公开课", text(more, R.id.title_tv));
		assertEquals(Arrays.asList("全部", "声乐", "器乐", "乐理"), tabs(more));
		ListView all = page(more, 0);
		// The first page has 5 rows. Each row shows two courses with a title and a teacher, so one
		// row gives four texts.
		assertEquals(5, all.getAdapter().getCount());
		assertEquals(Arrays.asList("古典音乐入门", "李老师", "民族器乐赏析", "王老师"), texts(all).subList(0, 4));
		// Loading a sixth row keeps the earlier rows and appends after them: rows 0 to 4 give
		// texts 0 to 19, so the new row's texts start at index 20.
		loadMore(all, 6);
		assertEquals(Arrays.asList("古典音乐入门", "李老师", "民族器乐赏析", "王老师"), texts(all).subList(0, 4));
		assertEquals(Arrays.asList("古筝演奏技巧", "孙老师", "合唱指挥基础", "周老师"), texts(all).subList(20, 24));

		pullDownFromTop(all);
		untilRows(all, 5);
		// After the count is back to 5, another second lets any late page reply land, so a
		// duplicated append would show in the checks that follow.
		host.run(1000);
		List<String> titles = texts(all);
		// 5 rows × 2 courses × 2 texts = 20. 五线谱识读 is on the first page, while 古筝演奏技巧 came only
		// with the loaded row, so the refresh replaced the rows rather than adding to them.
		assertEquals(20, titles.size());
		assertEquals("古典音乐入门", titles.get(0));
		assertTrue(titles.contains("五线谱识读") && !titles.contains("古筝演奏技巧"));

		// Tab 2, 器乐, holds four courses in two rows; row 1's left cell is 钢琴基础练习, the course
		// tapped below.
		ListView instruments = page(more, 2);
		assertEquals(Arrays.asList("民族器乐赏析", "王老师", "二胡入门", "王老师", "钢琴基础练习", "张老师", "古筝演奏技巧", "孙老师"),
				texts(instruments));
		Activity player = tapRow(instruments, 1, R.id.left_layout_item);
		assertOpens(GongKaiKeAudioActivity.class, 106, player);
	}

	@Test
	public void channelsAndTopicsAreSubscribedByALoggedInUserOnly() throws Exception {
		server = ApiServer.start();
		Activity home = home();
		Activity channels = fromShortcut(home, "学声频道");
		assertEquals(Arrays.asList("全部", "名师频道", "校园频道"), tabs(channels));
		ListView list = page(channels, 0);
		// A channel row's texts are its name followed by its subscribe button's label.
		assertEquals(Arrays.asList("李老师声乐频道", "订阅", "王老师器乐频道", "订阅"), texts(list).subList(0, 4));
		tapRow(list, 0, R.id.left_item_bot);
		// Before login, tapping the label gives the 请先登录 toast, while the row's right part still
		// opens the channel page.
		untilWindowToast("请先登录");
		Activity channel = tapRow(list, 0, R.id.right_layout_item);
		assertOpens(GongKaiKePinDaoActivity.class, 202, channel);
		back(channel);
		loadMore(list, 6);
		back(channels);

		// Logs in from Home's mine tab and waits for the number to show, then returns to the home
		// tab and reopens 学声频道.
		tap(home, R.id.mine);
		submitLogin(home, MOBILE, "123456");
		untilShown(home, R.id.mine_login_info, MOBILE);
		tap(home, R.id.home);
		channels = fromShortcut(home, "学声频道");
		final ListView subscribed = page(channels, 1);
		tapRow(subscribed, 0, R.id.left_item_bot);
		// The label turns to 已订阅 after the add; tapping the same row again turns it back to 订阅.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return texts(subscribed).get(1).equals("已订阅");
			}
		});
		tapRow(subscribed, 0, R.id.left_item_bot);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return texts(subscribed).get(1).equals("订阅");
			}
		});
		// Three subscribe calls reach the server: the tap made before login, then the add and the
		// cancel. So the logged-out tap also sends an add.
		assertEquals(Arrays.asList("/api/subscribe/add", "/api/subscribe/add", "/api/subscribe/cancel"), paths("/api/subscribe/"));
		back(channels);

		Activity topics = fromShortcut(home, "专题");
		assertEquals(Arrays.asList("全部", "音乐节", "比赛"), tabs(topics));
		final ListView topicList = page(topics, 0);
		// A topic row shows its title, its description and the subscribe label.
		assertEquals(Arrays.asList("春季音乐节", "一年一度的校园春季音乐节", "订阅"), texts(topicList).subList(0, 3));
		tapRow(topicList, 0, R.id.button);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return texts(topicList).get(2).equals("已订阅");
			}
		});
		// paths("") keeps every call in server.calls() order, so the index of the last add there
		// is also that call's index in server.calls(); its type parameter is "2" for a topic.
		assertEquals("2", server.calls().get(paths("").lastIndexOf("/api/subscribe/add")).params.get("type"));
		Activity topic = tapRow(topicList, 0, R.id.rootView);
		assertOpens(GongKaiKeZhuanTiActivity.class, 204, topic);
	}

	/** The paths of the calls so far that start with the prefix. */
	private List<String> paths(String prefix) {
		List<String> paths = new ArrayList<String>();
		for (ApiServer.Call call : server.calls()) {
			if (call.path.startsWith(prefix)) {
				paths.add(call.path);
			}
		}
		return paths;
	}

	@Test
	public void showcasesAndFamousPeopleListTheirRowsAndOpenTheirPages() throws Exception {
		server = ApiServer.start();
		Activity home = home();
		Activity showcases = fromShortcut(home, "风采展示");
		assertEquals(Arrays.asList("全部", "校园歌手", "乐团"), tabs(showcases));
		// Tab 2 is 乐团; its one row shows a name and a description, and tapping it is expected to
		// open GongKaiKeFengCaiActivity for 215.
		ListView bands = page(showcases, 2);
		assertEquals(Arrays.asList("青少年乐团", "市青少年民族乐团"), texts(bands));
		Activity showcase = tapItem(bands, 0);
		assertOpens(GongKaiKeFengCaiActivity.class, 215, showcase);
		back(showcase);
		back(showcases);

		Activity famous = fromShortcut(home, "名家库");
		assertEquals("名家库", text(famous, R.id.title_tv));
		assertEquals(Arrays.asList("全部", "声乐名家", "器乐名家"), tabs(famous));
		ListView everyone = page(famous, 0);
		// The first 名家库 page has 10 rows of two texts each. After the twelfth row loads, row 11's
		// name and description sit at indexes 22 and 23.
		assertEquals(10, everyone.getAdapter().getCount());
		loadMore(everyone, 12);
		assertEquals(Arrays.asList("小红", "学生，第二中学"), texts(everyone).subList(22, 24));
		ListView singers = page(famous, 1);
		assertEquals(Arrays.asList("李老师", "赵老师", "周老师", "陈老师", "杨老师"), names(singers));
		Activity person = tapItem(singers, 2);
		assertOpens(GongKaiKeMingJiaActivity.class, 207, person);
	}

	/**
	 * Takes every even index, which assumes each row yields exactly two texts, name then
	 * description; a row with another count would shift every name after it.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		List<String> texts = texts(list);
		for (int i = 0; i < texts.size(); i += 2) {
			names.add(texts.get(i));
		}
		return names;
	}

	@Test
	public void activitiesPageByTwentyAndAPullDownStartsAgain() throws Exception {
		server = ApiServer.start();
		Activity home = home();
		Activity activities = fromShortcut(home, "活动");
		// The activities screen has a single list with no tabs, so the list is read straight from
		// the activity.
		final ListView list = (ListView) activities.findViewById(R.id.listView);
		// A page holds 20 activities, each giving a name and its status.
		untilRows(list, 20);
		assertEquals(Arrays.asList("春季音乐节", "活动中", "合唱团招募", "活动中", "校园音乐会第1期", "结束"), texts(list).subList(0, 6));
		// One more row loads to make 21; row 20's name is text 40, and the list has scrolled away
		// from its top.
		loadMore(list, 21);
		host.run(100);
		assertTrue(list.getFirstVisiblePosition() > 0);
		assertEquals("校园音乐会第19期", texts(list).get(40));
		pullDownFromTop(list);
		untilRows(list, 20);
		host.run(1000);
		// Twenty distinct names among twenty rows shows that the pull-down replaced the list
		// without repeats.
		assertEquals(20, new HashSet<String>(names(list)).size());
		assertEquals(20, list.getAdapter().getCount());

		// Row 1, 合唱团招募, opens a WebViewActivity on its page with the share button shown.
		Activity page = tapItem(list, 1);
		assertTrue(page instanceof WebViewActivity);
		assertTrue(page.getIntent().getStringExtra("url").endsWith("/media/page/choir.html"));
		assertEquals(View.VISIBLE, page.findViewById(R.id.web_share).getVisibility());
	}
}
