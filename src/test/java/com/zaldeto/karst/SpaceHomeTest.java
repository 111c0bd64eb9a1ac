/*
 * Tests the tiles of SpaceHomeActivity, which loads the logged-in tourist's profile through an
 * AsyncTask when it starts. started() waits for that load before any tile is tapped, because a tap
 * while the load is pending only shows a toast. Once the profile is in, the wish and fellow tiles
 * start their screens, the fellow one with type 3 and the profile bean. A tourist still named 无名氏
 * gets a popup instead, and with a stale token the tiles send the user to LoginActivity.
 */
package com.zaldeto.karst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.zaldeto.karst.application.JCApplication;
import com.zaldeto.karst.bean.PersonProfileBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.Store;

/** The find tab: its tiles open the wish wall or the find screen, or the login, or the profile dialog. */
@RunWith(RobolectricTestRunner.class)
public class SpaceHomeTest {
	private Store store;
	private JCApplication app;

	@Before
	public void setUp() {
		store = Harness.server();
		app = (JCApplication) RuntimeEnvironment.getApplication();
	}

	@Test
	public void tilesOpenWishWallAndFindScreen() {
		Harness.loggedIn(app);
		SpaceHomeActivity home = started();
		home.findViewById(R.id.space_wish_layout).performClick();
		assertEquals(SpaceWishActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.space_fellow_layout).performClick();
		Intent find = shadowOf(home).getNextStartedActivity();
		// The fellow tile passes type 3 and the loaded profile, whose hometown is 海南.
		assertEquals(3, find.getIntExtra("type", 0));
		assertEquals("海南", ((PersonProfileBean) find.getSerializableExtra("bean")).getHometown());
	}

	@Test
	public void staleTokenIsDroppedAndTilesAskForLogin() {
		app.setToken("stale");
		SpaceHomeActivity home = started();
		// By the time started() returns, the stale token has been cleared.
		assertNull(app.getToken());
		home.findViewById(R.id.space_news_layout).performClick();
		Intent login = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Cancelling the login brings up the not-logged-in toast.
		shadowOf(home).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertEquals("您尚未登录,请登录后再试!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unnamedTouristIsAskedToCompleteProfile() {
		// The stored nickname is changed to 无名氏 before the screen loads the profile.
		Store.put(Harness.loggedIn(app), "nickname", "无名氏");
		SpaceHomeActivity home = started();
		home.findViewById(R.id.space_friends_layout).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());
		// No screen starts; a popup window is open instead.
		assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
	}

	@Test
	public void tileTappedBeforeProfileArrivesAsksToWait() {
		Harness.loggedIn(app);
		// the profile request waits behind another task
		CountDownLatch hold = Harness.holdTasks();
		SpaceHomeActivity home = Robolectric.buildActivity(SpaceHomeActivity.class).setup().get();
		try {
			home.findViewById(R.id.space_fellow_layout).performClick();
		} finally {
			// Released in finally so the held task still goes on if the click throws.
			hold.countDown();
		}
		// The fellow tile needs the profile, which has not arrived at the time of the tap.
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals("网络正在加载中，请稍后再试", ShadowToast.getTextOfLatestToast());
	}

	/** The tab, once its profile request (an AsyncTask; they run one after another) has answered. */
	private static SpaceHomeActivity started() {
		SpaceHomeActivity home = Robolectric.buildActivity(SpaceHomeActivity.class).setup().get();
		AtomicBoolean done = new AtomicBoolean();
		// SERIAL_EXECUTOR runs tasks one at a time in order, so this marker task only runs after
		// the profile request the activity queued.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		Harness.await(done::get);
		// An AsyncTask result is delivered on the main looper, so idling it lets the screen apply
		// the profile.
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}
}
