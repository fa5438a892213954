/*
 * Drives the app's first and returning starts without starting an ApiServer. A new user passes
 * Splash, the three-page guide and the agreement screen, whose two buttons lead either to Home or
 * to closing the app with the flag unset. A user who has already agreed goes from Splash to Home
 * with no taps. The last test switches through Home's four tabs and checks the fragment, the
 * pressed icon and the header icons for each. setUp resets Singletons before every launch, and the
 * agreement flag is set only in the tests that need it.
 */
package com.music.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.music.app.AppHost;
import com.music.app.Singletons;
import com.music.app.fragment.MineFragment;
import com.music.app.fragment.TabFragmentHome;
import com.music.app.fragment.TabFragmentKongJian;
import com.music.app.fragment.TabFragmentYueKe;
import com.music.app.utils.SharedUtils;
import com.wellavex.xueshenggongkaike.R;
import com.wellavex.xueshenggongkaike.activity.GuideActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
	private final AppHost host = new AppHost();

	@Before
	public void setUp() throws Exception {
		Singletons.reset();
	}

	/** Taps through the guide's pictures, each on the page that shows it. */
	private void tapThroughGuide(Activity guide) throws Exception {
		// Resource ids of the guide pictures, in the order the pages must show them.
		int[] pictures = { R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3 };
		ViewPager pager = (ViewPager) guide.findViewById(R.id.contentPager);
		// For each picture the pager must be on page i. The loop then looks among the pager's
		// child views, which can include neighbouring pages it keeps, for the ImageView whose
		// drawable was created from that picture. It taps that one and runs 300 ms for the pager
		// to turn. If no child matches, nothing is tapped and the next page assertion fails.
		for (int i = 0; i < pictures.length; i++) {
			assertEquals(i, pager.getCurrentItem());
			for (int c = 0; c < pager.getChildCount(); c++) {
				ImageView page = (ImageView) pager.getChildAt(c);
				if (shadowOf(page.getDrawable()).getCreatedFromResId() == pictures[i]) {
					page.performClick();
					break;
				}
			}
			host.run(300);
		}
	}

	private Activity toAgreement() throws Exception {
		assertTrue(host.launch() instanceof Splash);
		Activity guide = host.run(500);
		assertTrue(guide instanceof GuideActivity);
		tapThroughGuide(guide);
		Activity agreement = host.run(500);
		assertTrue(String.valueOf(agreement), agreement instanceof CopyRight);
		return agreement;
	}

	@Test
	public void firstRunGoesThroughGuideAndAgreementToHome() throws Exception {
		// Agreeing must open Home and store the flag for later starts.
		toAgreement().findViewById(R.id.copyright_agree).performClick();
		assertTrue(host.run(500) instanceof Home);
		assertTrue(SharedUtils.isAgree(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void refusingTheAgreementClosesTheApp() throws Exception {
		toAgreement().findViewById(R.id.copyright_no_agree).performClick();
		// Refusing leaves no activity on top, and the flag stays unset.
		assertNull(host.run(500));
		assertTrue(!SharedUtils.isAgree(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void returningUserReachesHomeByItselfAfterTheSplash() throws Exception {
		SharedUtils.setAgree(RuntimeEnvironment.getApplication());
		host.launch();
		// Still on Splash after 2 s and on Home by 10 s in total, with no taps in between.
		assertTrue(host.run(2000) instanceof Splash);
		assertTrue(host.run(8000) instanceof Home);
	}

	@Test
	public void homeTabsShowTheirFragmentsAndMineHidesTheHeaderIcons() throws Exception {
		SharedUtils.setAgree(RuntimeEnvironment.getApplication());
		host.launch();
		// 10 s of app time reaches Home; the cast gives access to its support fragment manager.
		FragmentActivity home = (FragmentActivity) host.run(10000);
		// The three arrays run in parallel: tapping tab i must put fragment shown[i] in
		// home_container and set the tab's first child icon to pressed[i]. The run ends on the
		// home tab.
		int[] tabs = { R.id.course, R.id.works, R.id.mine, R.id.home };
		int[] pressed = { R.drawable.tab2_pressed, R.drawable.tab3_pressed, R.drawable.tab4_pressed, R.drawable.tab1_pressed };
		Class<?>[] shown = { TabFragmentKongJian.class, TabFragmentYueKe.class, MineFragment.class, TabFragmentHome.class };
		for (int i = 0; i < tabs.length; i++) {
			home.findViewById(tabs[i]).performClick();
			host.run(200);
			assertEquals(shown[i], home.getSupportFragmentManager().findFragmentById(R.id.home_container).getClass());
			ImageView icon = (ImageView) ((ViewGroup) home.findViewById(tabs[i])).getChildAt(0);
			assertEquals(pressed[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
			// Only the Mine tab hides the search and play-list icons, as INVISIBLE rather than
			// GONE; every other tab shows them.
			int icons = tabs[i] == R.id.mine ? View.INVISIBLE : View.VISIBLE;
			assertEquals(icons, home.findViewById(R.id.home_search).getVisibility());
			assertEquals(icons, home.findViewById(R.id.home_play_list).getVisibility());
		}
	}
}
