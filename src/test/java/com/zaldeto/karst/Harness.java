package com.zaldeto.karst;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.zaldeto.karst.application.JCApplication;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import stubserver.Store;
import stubserver.StubServer;

/** Test helpers: the stub server, waiting for background work, a logged-in tourist, screens and their views. */
public final class Harness {
	/**
	 * Makes each phone number unique: the first call gives "13900000001".
	 */
	private static int tourists;

	/** Starts the stub server (once) and returns its store. */
	public static Store server() {
		return StubServer.start().store;
	}

	/** Runs the main looper until the condition holds (background work posts back to it); fails after 30 s. */
	public static void await(BooleanSupplier condition) {
		// A condition that becomes true during the last pass before the deadline still counts.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// Runs everything the main looper has due, including results that background work
			// posted back.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in 30 s");
			}
			try {
				// Gives background threads time to finish before the next pass.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Holds the AsyncTasks (they run one after another) until the returned latch is counted down. */
	public static CountDownLatch holdTasks() {
		CountDownLatch hold = new CountDownLatch(1);
		// The serial executor runs one task at a time. While this task blocks, every AsyncTask
		// queued after it waits. awaitTasks() would wait forever until the latch is counted down.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		});
		return hold;
	}

	/** Waits, without running the main looper, until the AsyncTasks queued so far have run. */
	public static void awaitTasks() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// This task runs only after everything queued before it. Results those tasks post to the
		// main looper stay pending until it is run.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		done.await();
	}

	/** A new tourist in the server's store, logged in as the login screen leaves the app; returns the tourist. */
	public static JSONObject loggedIn(Context context) {
		Store store = server();
		JSONObject tourist = store.add("tourists", StubServer.json("phone", String.format("139%08d", ++tourists),
				"password", "secret1", "nickname", "石山游客", "gender", "female", "age", "28", "hometown", "海南",
				"avatar", Store.IMAGES + "avatar_default.png"));
		String token = store.login(tourist);
		JCApplication application = (JCApplication) context.getApplicationContext();
		// The token goes both to the application and to the preferences, since the app reads it
		// from either.
		application.setToken(token);
		application.setPlatform("velverio");
		context.getSharedPreferences("user", 0).edit().putString("token", token).putString("type", "velverio")
				.putString("userId", tourist.optString("_id")).putString("headImg", tourist.optString("avatar")).commit();
		return tourist;
	}

	/** The row of the list (laid out tall enough to show every row) whose text view of that id holds the text, or null. */
	public static View row(ListView list, int id, String text) {
		// A ListView only has child views for the rows it has laid out. A 480×8000 layout makes
		// every row a child, up to 8000 px of rows.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 8000);
		// The first row whose text contains the text is returned, not only an exact match.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView view = list.getChildAt(i).findViewById(id);
			if (view != null && view.getText().toString().contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** The activity the intent names, created and shown as the system would start it. */
	public static Activity start(Intent intent) {
		try {
			// asSubclass fails if the named class is not an Activity.
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Home, started by the intent. */
	public static HomeActivity home(Intent intent) {
		assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
	}

	/** The screen Home's current tab shows (the host's TabHost launches no activity itself). */
	public static Intent tab(HomeActivity home) {
		// Robolectric's TabHost does not start the tab's activity, so the caller builds it from
		// this intent.
		return shadowOf(shadowOf(home.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
	}

	/** The text of the text view of that id. */
	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The map of a screen that shows one. */
	public static AMap map(Activity activity) {
		return ((MapView) activity.findViewById(R.id.map)).getMap();
	}
}
