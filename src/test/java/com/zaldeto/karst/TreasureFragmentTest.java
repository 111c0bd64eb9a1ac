/*
 * Tests the treasure hunt on MapActivity from start to finish. It seeds a store with one game
 * holding one beacon, opens the map through MapActivity.startWithTreasure and opens the game's
 * popup. It then fakes BLE scan broadcasts to drive the "near" message, the found popup and the
 * claim. Along the way it checks popup texts, the treasure markers on the AMap and the "found"
 * record in the store. A second test checks TreasureBean.parse on games without usable beacons.
 */
package com.zaldeto.karst;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.StubServer.json;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.velverio.map.ble.ZALDETODevice;
import com.zaldeto.karst.bean.TreasureBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class TreasureFragmentTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** The broadcast BleScannerService sends after a scan: one device per (minor, rssi) pair, major 20001. */
	private void scan(int... minorsAndRssis) {
		ArrayList<ZALDETODevice> devices = new ArrayList<ZALDETODevice>();
		for (int i = 0; i < minorsAndRssis.length; i += 2) {
			// Each pack is 29 bytes, with major 20001 big-endian at offsets 25 and 26 and only the
			// low byte of the minor at 28; all other bytes stay zero. For example, scan(7, -60, 9,
			// -60) builds addresses ending "50" and "52", since i steps by 2.
			byte[] pack = new byte[29];
			pack[25] = (byte) (20001 >> 8);
			pack[26] = (byte) 20001;
			pack[28] = (byte) minorsAndRssis[i];
			ZALDETODevice device = new ZALDETODevice("00:11:22:33:44:5" + i, minorsAndRssis[i + 1], pack);
			device.parsePack();
			devices.add(device);
		}
		// The broadcast is limited to the app's package, and idle() runs the receivers on the main
		// looper before returning, so the asserts that follow see their effect.
		app.sendBroadcast(new Intent("com.jclock.ble.scanner").setPackage(app.getPackageName()).putExtra("devices", devices));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static long treasureMarkers(AMap map) {
		// Only markers titled with the seeded beacon's name are counted, so other markers on the
		// map are left out.
		return map.getMapScreenMarkers().stream().filter(m -> "测试藏宝点".equals(m.getTitle())).count();
	}

	private PopupWindow popup() {
		// The test compares these instances to tell one popup from the next.
		return shadowOf(app).getLatestPopupWindow();
	}

	@Test
	public void beaconScanFindsAndClaimsTreasure() {
		Store store = Harness.server();
		JSONObject tourist = Harness.loggedIn(app);
		// Major 20001 and minor 7 match what scan() packs for minor 7. The scans below use rssi
		// -90, which is weaker than this -80, and -60, which is stronger.
		JSONObject beacon = json("_id", store.newId(), "name", "测试藏宝点", "uuid", "00000000-0000-0000-0000-000000000000",
				"major", 20001, "minor", 7, "longitude", 110.215, "latitude", 19.9326, "radius", "10", "rssi", -80);
		// the newest game is the current one; lucky 1: its chests always hold the petals
		store.add("treasures", json("name", "测试寻宝", "description", "测试活动说明", "prizeAmount", 2, "lucky", 1,
				"offswitch", false, "treasureType", json("name", "花瓣", "iconURL", Store.IMAGES + "petal.png"),
				"beacons", new JSONArray().put(json("beacon", beacon))));
		// A bare Activity acts as the caller, so the intent startWithTreasure starts can be read
		// from its shadow.
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		MapActivity.startWithTreasure(home);
		MapActivity activity = Robolectric.buildActivity(MapActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
		AMap map = Harness.map(activity);
		// The first popup shows the game's description.
		Harness.await(() -> popup() != null && popup().isShowing());
		assertEquals("测试活动说明", ((TextView) popup().getContentView().findViewById(R.id.treasure_statu_text)).getText());
		popup().getContentView().findViewById(R.id.treasure_statu_open).performClick();
		// The single treasure marker appears only after the status popup's open button is clicked.
		assertEquals(1, treasureMarkers(map));
		TextView toast = activity.findViewById(R.id.treasure_toast_text);

		scan(7, -90);
		assertEquals("宝物就在附近,胜利就在眼前", toast.getText().toString());
		scan(7, -60);
		// The popup shown after the strong scan is kept as found, so the later wait can detect the
		// next popup with popup() != found.
		PopupWindow found = popup();
		// while the chest is showing, a match followed by another device still says the treasure is near
		scan(7, -60, 9, -60);
		assertEquals("宝物就在附近,胜利就在眼前", toast.getText().toString());

		// Claiming the chest must bring up a new popup with prizeAmount 2 and the type name "花瓣",
		// remove the marker, and record amount 2 for this tourist in the store.
		found.getContentView().findViewById(R.id.treasure_statu_open).performClick();
		Harness.await(() -> popup() != found && popup().isShowing());
		assertEquals("恭喜您获得2个花瓣", ((TextView) popup().getContentView().findViewById(R.id.treasure_statu_text)).getText());
		assertEquals(0, treasureMarkers(map));
		assertEquals(2, store.find("found", "touristId", tourist.optString("_id")).optInt("amount"));
	}

	@Test
	public void treasureWithoutBeaconsParses() {
		// A game without a beacons key still parses its name, and a beacons entry that lacks a
		// beacon object leaves the list with zero beacons.
		assertEquals("空宝藏", TreasureBean.parse(json("name", "空宝藏").toString()).getName());
		TreasureBean broken = TreasureBean.parse(json("name", "坏信标", "beacons", new JSONArray().put(json("_id", "x"))).toString());
		assertEquals(0, broken.getBeaconsBeans().size());
	}
}
