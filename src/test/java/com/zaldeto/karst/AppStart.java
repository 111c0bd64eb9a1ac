package com.zaldeto.karst;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The program's start, run in the host with `mvn test -Dtest=AppStart` (its name keeps it out of a plain
 * test run). It starts the stub servers, launches the manifest's launcher activity and follows each activity
 * started: on the first run through the guide to Home and its four tabs, then a later start straight to Home.
 * For each screen it prints the class and the visible texts and saves a picture under target/screens/.
 * The host's TabHost launches no activity, so each tab's screen is started here from the tab's intent and
 * drawn into Home's tab content.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Tab screens already started, keyed by the intent Harness.tab returns.
	 */
	private final Map<Intent, Activity> tabs = new HashMap<Intent, Activity>();
	/**
	 * Numbers the pictures so their file names sort in the order they were shown.
	 */
	private int shots;

	@Test
	public void start() throws Exception {
		Harness.server();
		System.out.println("== first start");
		HomeActivity home = (HomeActivity) launch();
		for (int id : new int[] { R.id.home_menu_map, R.id.home_menu_find, R.id.home_menu_person, R.id.home_menu_page }) {
			home.findViewById(id).performClick();
			show(home);
		}
		System.out.println("== later start");
		launch();
	}

	/** Starts the launcher activity and follows what it starts until Home shows. */
	private Activity launch() throws Exception {
		open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// Lets up to 3 seconds of posted work run, so a delayed start posted by the launcher
		// screen has happened.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Activity activity = open(shadowOf(app).getNextStartedActivity());
		if (activity instanceof GuideActivity) {
			ViewPager pager = activity.findViewById(R.id.viewpager);
			// Page 0 was already captured when the activity opened, so paging starts at 1.
			for (int i = 1; i < pager.getAdapter().getCount(); i++) {
				// No smooth scroll, so the page is in place before its picture is taken.
				pager.setCurrentItem(i, false);
				show(activity);
			}
			activity.findViewById(R.id.guide_start).performClick();
			activity = open(shadowOf(app).getNextStartedActivity());
		}
		return activity;
	}

	private Activity open(Intent intent) throws Exception {
		Activity activity = Harness.start(intent);
		show(activity);
		return activity;
	}

	/** Lets background requests answer, then prints the screen's texts and saves its picture. */
	private void show(Activity activity) throws Exception {
		Activity tab = null;
		if (activity instanceof HomeActivity) {
			Intent intent = Harness.tab((HomeActivity) activity);
			if (!tabs.containsKey(intent)) {
				// Each tab's activity is started once and reused on later visits.
				tabs.put(intent, Harness.start(intent));
			}
			tab = tabs.get(intent);
		}
		// the requests run as AsyncTasks (one after another, pictures beside them) and post back to the main looper
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// The active count alone misses queued tasks. The main looper must also be idle for their
		// results to land.
		Harness.await(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
		String name = activity.getClass().getSimpleName();
		View root = activity.getWindow().getDecorView();
		// The screen is 360x640 dp at xhdpi, so the picture is up to 720x1280 px.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		List<String> texts = new ArrayList<String>();
		if (tab != null) {
			View content = activity.findViewById(android.R.id.tabcontent);
			View decor = tab.getWindow().getDecorView();
			// The tab's window is never attached, so it is measured and laid out at the tab
			// content's size before drawing.
			decor.measure(View.MeasureSpec.makeMeasureSpec(content.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(content.getHeight(), View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, content.getWidth(), content.getHeight());
			int[] at = new int[2];
			content.getLocationInWindow(at);
			// Shifts to where the tab content sits in Home's window, so the tab is drawn in place.
			canvas.translate(at[0], at[1]);
			decor.draw(canvas);
			// The tab's texts are listed first, then Home's own.
			texts(decor, texts);
			name += "-" + tab.getClass().getSimpleName();
		}
		texts(root, texts);
		// Two-digit numbering: the third picture starts with 03.
		File file = new File("target/screens", String.format("%02d-%s.png", ++shots, name));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(name + ": " + texts + "\n   " + file);
	}

	/** The texts of the views shown on the screen (pages beside the current one are off it). */
	private static void texts(View view, List<String> texts) {
		// A hidden or fully clipped view ends the walk, so none of its children is listed.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		// Empty texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
