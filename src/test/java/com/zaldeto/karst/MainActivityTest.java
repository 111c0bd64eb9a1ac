/*
 * Exercises the home tab's tiles, the start-up prompts for GPS and Bluetooth, and the sensor
 * readings on the tiles, under Robolectric against the Harness server. main() builds HomeActivity
 * with the "main" push extra and builds MainActivity from the intent Harness.tab gives for it. It
 * then waits until the second humidity icon is visible and clears the activities started so far,
 * so each click() reads only the intent its own tap starts. Whether a tile opens its screen or
 * asks for login depends on whether Harness.loggedIn set a token before the screen was built.
 */
package com.zaldeto.karst;

import static com.zaldeto.karst.Harness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zaldeto.karst.bean.PersonProfileBean;
import com.zaldeto.karst.data.PoiWrap;
import com.zaldeto.karst.data.ScenicData;
import com.zaldeto.karst.service.BleScannerService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The application shared by the screens and by the ScenicData singleton within a test.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Harness.server();
	}

	/** The home tab of a started Home, once the sensors have answered (its profile request runs before theirs, one after another). */
	private static MainActivity main() {
		HomeActivity home = Harness.home(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("push", "main"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, Harness.tab(home)).setup().get();
		// The requests run one after another, so waiting for this icon also covers the profile
		// request made before the sensor request.
		Harness.await(() -> main.findViewById(R.id.humidity_icon_two).getVisibility() == View.VISIBLE);
		// Drops intents started during set-up, so the next getNextStartedActivity belongs to a
		// tile tap.
		shadowOf(main).clearNextStartedActivities();
		return main;
	}

	/**
	 * Taps a view, asserts that the next started activity targets the given class, and returns
	 * that intent for more checks or to build the screen. If the tap starts nothing, the intent is
	 * null and the call fails here.
	 */
	private static Intent click(MainActivity main, int id, Class<?> screen) {
		main.findViewById(id).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void tilesWithoutTokenAskForLogin() {
		// Empties the cached points first, so the count of three awaited below can only come from
		// what the app loads from the server.
		ScenicData.getInstance(app).setPoiWraps(new ArrayList<PoiWrap>());
		MainActivity main = main();
		click(main, R.id.main_spot_layout, ScenicListActivity.class);
		// the tour tile shows the server's AR points of the tour
		Harness.await(() -> ScenicData.getInstance(app).getPoiWraps().size() == 3);
		// The AR screen is built from the tour tile's intent and then gets a location broadcast;
		// once it has been handled, the marker container holds three children, one per loaded
		// point.
		ActivityARAli ar = Robolectric.buildActivity(ActivityARAli.class, click(main, R.id.main_tour_layout, ActivityARAli.class)).setup().get();
		ar.sendBroadcast(new Intent(IMap.ACTION_UPDATE_LOCATION).putExtra(IMap.KEY_LAT, 19.9326).putExtra(IMap.KEY_LNG, 110.215));
		Harness.await(() -> ((ViewGroup) ar.findViewById(R.id.field_markers)).getChildCount() == 3);
		// Without a token each of these three tiles starts LoginActivity; handing back result code
		// 1 while still without a token gives the not-logged-in toast.
		for (int id : new int[] { R.id.main_treasure_layout, R.id.main_wish_layout, R.id.main_encounter_layout }) {
			shadowOf(main).receiveResult(click(main, id, LoginActivity.class), 1, null);
			assertEquals("您尚未登录,请登录后再试!", ShadowToast.getTextOfLatestToast());
		}
		// The navigation tile switches HomeActivity's static tab host to the map tab and checks
		// its radio button.
		main.findViewById(R.id.main_naviga_layout).performClick();
		assertEquals("map", HomeActivity.tabHost.getCurrentTabTag());
		assertTrue(HomeActivity.mapRadio.isChecked());
	}

	@Test
	public void tilesWithTokenOpenTheirScreens() {
		// Logs in before main(), so every tile sees a token and the profile loads with this
		// tourist's data.
		JSONObject tourist = Harness.loggedIn(app);
		MainActivity main = main();
		click(main, R.id.main_treasure_layout, MapActivity.class);
		click(main, R.id.main_wish_layout, SpaceWishActivity.class);
		// The encounter tile passes type 2 and the loaded profile bean, whose nickname comes from
		// the stored tourist.
		Intent find = click(main, R.id.main_encounter_layout, SpaceFindActivity.class);
		assertEquals(2, find.getIntExtra("type", 0));
		assertEquals("石山游客", ((PersonProfileBean) find.getSerializableExtra("bean")).getNickname());

		// without a hometown the tile offers to complete the profile first
		Store.put(tourist, "hometown", "");
		main = main();
		main.findViewById(R.id.main_encounter_layout).performClick();
		PopupWindow window = shadowOf(main.getApplication()).getLatestPopupWindow();
		// Confirming the popup starts a screen whose type extra is "perfect".
		window.getContentView().findViewById(R.id.window_ok).performClick();
		assertEquals("perfect", shadowOf(main).getNextStartedActivity().getStringExtra("type"));
	}

	/** The encounter tile tapped after logging in, before the profile has come, asks to wait. */
	@Test
	public void encounterTileWaitsForTheProfile() {
		// Built without main() and without a token, so no profile has been requested yet.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clearNextStartedActivities();
		Intent login = click(main, R.id.main_encounter_layout, LoginActivity.class);
		// The token is set only after the login tap, and the result with code 1 then makes the
		// screen request the profile.
		Harness.loggedIn(app);
		shadowOf(main).receiveResult(login, 1, null);
		// Nothing has waited for that profile request, so the tile shows the wait toast and starts
		// nothing.
		main.findViewById(R.id.main_encounter_layout).performClick();
		assertEquals("网络正在加载中，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void startAsksToSwitchOnGpsAndBluetooth() {
		// With the GPS provider off, start-up shows a dialog whose button2 opens location
		// settings, in addition to the Bluetooth enable request checked first.
		shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent bluetooth = shadowOf(main).getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, bluetooth.getAction());
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
		// The BLE scanner service starts only after the Bluetooth request comes back as RESULT_OK.
		assertFalse(scannerStarted());
		shadowOf(main).receiveResult(bluetooth, Activity.RESULT_OK, null);
		assertTrue(scannerStarted());
	}

	/**
	 * Searches every service start the application recorded for one aimed at BleScannerService.
	 */
	private boolean scannerStarted() {
		return shadowOf(app).getAllStartedServices().stream()
				.anyMatch(s -> BleScannerService.class.getName().equals(s.getComponent().getClassName()));
	}

	@Test
	public void sensorTilesShowTheReadings() {
		MainActivity main = main();
		// Each tile shows a name, a temperature with a degree sign and a humidity with a percent
		// sign, taken from the server's first two sensor readings.
		assertEquals("火山口公园 26.5° 78%", text(main, R.id.name_one) + " " + text(main, R.id.temper_text_one) + " " + text(main, R.id.humidity_text_one));
		assertEquals("石斛种植基地 24.8° 85%", text(main, R.id.name_two) + " " + text(main, R.id.temper_text_two) + " " + text(main, R.id.humidity_text_two));
	}
}
