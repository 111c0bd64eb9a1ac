/*
 * Tests the app's start path under Robolectric. The welcome screen runs for 3 seconds on the main
 * looper, then finishes and starts either the guide or home. Which one it starts depends on the
 * "isFirst" flag in the "JCNETWORKISFIRET" preferences. The guide's start button clears that flag
 * and leads home, and each radio button on home switches the current tab to its own screen.
 * welcome() is shared by the first two tests.
 */
package com.zaldeto.karst;

import static com.zaldeto.karst.Harness.home;
import static com.zaldeto.karst.Harness.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Harness.server() runs before each test, ahead of any activity being built.
	 */
	@Before
	public void setUp() {
		Harness.server();
	}

	/** Shows the welcome screen for its 3 seconds; returns what it starts. */
	private static Intent welcome() {
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Advancing the main looper's clock by 3 seconds runs the welcome screen's delayed work,
		// so the screen has finished and started its next activity by the time the test checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(welcome.isFinishing());
		return shadowOf(welcome).getNextStartedActivity();
	}

	@Test
	public void firstStartGoesThroughTheGuideToHome() {
		Intent intent = welcome();
		assertEquals(GuideActivity.class.getName(), intent.getComponent().getClassName());
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
		((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(3);
		// The start button is clicked only after the pager is moved to item 3.
		guide.findViewById(R.id.guide_start).performClick();
		assertTrue(guide.isFinishing());
		// getBoolean defaults to true here, so this passes only if the guide wrote false.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("JCNETWORKISFIRET", 0).getBoolean("isFirst", true));
		// The intent the guide started goes through home() and then tab(), and the resulting tab
		// must be MainActivity.
		assertEquals(MainActivity.class.getName(), tab(home(shadowOf(guide).getNextStartedActivity())).getComponent().getClassName());
	}

	@Test
	public void laterStartGoesStraightHome() {
		// commit() writes synchronously, so the flag is already false when the welcome screen runs
		// and the guide is skipped.
		RuntimeEnvironment.getApplication().getSharedPreferences("JCNETWORKISFIRET", 0).edit().putBoolean("isFirst", false).commit();
		assertEquals("main", home(welcome()).getIntent().getStringExtra("push"));
	}

	@Test
	public void eachRadioButtonShowsItsTab() {
		HomeActivity home = home(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("push", "main"));
		int[] buttons = { R.id.home_menu_map, R.id.home_menu_find, R.id.home_menu_page, R.id.home_menu_person };
		Class<?>[] screens = { MapBrowseActivity.class, SpaceHomeActivity.class, MainActivity.class, PersonCenterActivity.class };
		// Buttons and screens are paired by index: after the i-th click, the i-th class must be
		// the current tab.
		for (int i = 0; i < buttons.length; i++) {
			((RadioButton) home.findViewById(buttons[i])).performClick();
			assertEquals(screens[i].getName(), tab(home).getComponent().getClassName());
		}
		// The last click in the loop was the person button, so the current tab's intent must carry
		// type "person".
		assertEquals("person", tab(home).getStringExtra("type"));
	}
}
