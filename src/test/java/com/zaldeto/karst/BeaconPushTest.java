/*
 * Checks that an iBeacon sighting ends on a push screen and that the push screen copes with a
 * place that has no images. The first test starts Home and its current tab, waits for the
 * application to load a push, and feeds the scanner service a beacon advertisement through the
 * shadow Bluetooth adapter. It then opens the notification's saved intent on Home and reads the
 * place name on the push screen that Home starts. The second test builds a push entity by hand and
 * opens the push screen on it directly.
 */
package com.zaldeto.karst;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.velverio.map.solution.SolutionConfig;
import com.zaldeto.karst.application.JCApplication;
import com.zaldeto.karst.bean.PushEntity;
import com.zaldeto.karst.service.BleScannerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BeaconPushTest {

	/** The advertisement of an iBeacon of the scenic area's UUID. */
	private static byte[] iBeacon(int major, int minor) {
		// The UUID comes from the solution config, so the built advertisement always carries the
		// configured beacon UUID.
		UUID uuid = UUID.fromString(SolutionConfig.getBeaconUUID());
		// The sizes add up to exactly 30 bytes: 9 header bytes, 16 UUID bytes, a 2-byte major, a
		// 2-byte minor and one final byte. ByteBuffer writes big-endian, so major 10001 is written
		// as two bytes with the high byte first.
		return ByteBuffer.allocate(30).put(new byte[] { 2, 1, 6, 26, -1, 0x4C, 0, 2, 0x15 }).putLong(uuid.getMostSignificantBits())
				.putLong(uuid.getLeastSignificantBits()).putShort((short) major).putShort((short) minor).put((byte) -59).array();
	}

	@Test
	public void scannedBeaconOfAPushEndsInItsDetail() {
		Harness.server();
		JCApplication app = (JCApplication) RuntimeEnvironment.getApplication();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// The adapter must report itself enabled before the scanner service starts, or the service
		// may not register a scan callback for the next steps to find.
		shadowOf(adapter).setEnabled(true);
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
				new Intent(app, HomeActivity.class).putExtra("push", "main")).setup();
		// Home's TabHost launches no activity under Robolectric, so the tab's screen is built from
		// the content intent of the current tab.
		Robolectric.buildActivity(MainActivity.class, Harness.tab(home.get())).setup();
		Harness.await(() -> app.getPushEntity() != null);
		// The service is only recorded as started, not run, so its intent is taken from the
		// started list. If no scanner was started, get() throws and the test fails here.
		Intent service = shadowOf(app).getAllStartedServices().stream()
				.filter(s -> BleScannerService.class.getName().equals(s.getComponent().getClassName())).findFirst().get();
		ServiceController<BleScannerService> scanner = Robolectric.buildService(BleScannerService.class, service).create();
		// The callback is registered asynchronously, so the test waits for one before taking it.
		Harness.await(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
		BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
		// The device address and the signal strength of -60 go with an advertisement of major
		// 10001 and minor 2.
		scan.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:56"), -60, iBeacon(10001, 2));
		// Advancing the main looper's clock by four seconds lets delayed work posted after the
		// scan run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

		NotificationManager manager = app.getSystemService(NotificationManager.class);
		Harness.await(() -> shadowOf(manager).getNotification(123) != null);
		Notification notification = shadowOf(manager).getNotification(123);
		// Home receives the notification's saved intent as a new intent, and the next activity it
		// starts is expected to be the push screen.
		home.newIntent(shadowOf(notification.contentIntent).getSavedIntents()[0]);
		PushActivity push = Robolectric.buildActivity(PushActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup().get();
		assertEquals("熔岩隧道", ((TextView) push.findViewById(R.id.lable_name)).getText().toString());
		scanner.destroy();
	}

	/** A push whose place has no images still shows the place. */
	@Test
	public void pushWithoutImagesShowsThePlace() {
		// No server is involved here: the entity is put straight into the intent under "entity".
		PushEntity.DataEntity entity = new PushEntity.DataEntity();
		entity.setPoi(new PushEntity.DataEntity.PoiEntity());
		entity.getPoi().setName("熔岩隧道");
		// An empty image list, not a null one, is the case this test covers.
		entity.getPoi().setImages(new ArrayList<String>());
		PushActivity push = Robolectric.buildActivity(PushActivity.class, new Intent().putExtra("entity", entity)).setup().get();
		assertEquals("熔岩隧道", ((TextView) push.findViewById(R.id.lable_name)).getText().toString());
	}
}
