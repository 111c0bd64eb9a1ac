/*
 * Tests parts of the map library one at a time under Robolectric. Two of the tests depend on
 * threads: one holds the map view's init runnable on a latch to fix when removal and pause happen,
 * and the other runs a local server thread that exchanges frames of an int marker, an int length
 * and that many bytes.
 */
package com.velverio.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;

import com.velverio.map.ar.ui.LayoutMarker;
import com.velverio.map.ble.ZALDETOFilter;
import com.velverio.map.ble.ZALDETOScanner;
import com.velverio.map.core.Graphic;
import com.velverio.map.geometry.Envelop;
import com.velverio.map.geometry.quadtree.QuadNode;
import com.velverio.map.socket.JCSession;
import com.velverio.map.socket.JCSessionListener;
import com.velverio.map.utils.JSONTool;
import com.zaldeto.karst.Harness;
import com.zaldeto.karst.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class MapLibraryTest {

	/** Nine graphics at one point are all kept and found; deleting a graphic the node never held, spanning its quadrants, ends. */
	@Test
	public void quadNodeKeepsGraphicsAtOnePointAndDeletesWhatItLacks() {
		QuadNode node = new QuadNode(0, 0, 1000, 1000);
		for (int i = 0; i < 18; i++) {
			// Nine graphics at (0,0) and nine at (500,500), the node's centre.
			double at = i < 9 ? 0 : 500;
			node.insert(new Graphic(new Envelop(at, at, at, at), null, null));
		}
		List<Graphic> found = new ArrayList<Graphic>();
		// A query over the whole node must return all 18.
		node.search(new Envelop(0, 0, 1000, 1000), 0, 20, found);
		assertEquals(18, found.size());

		// Spanning 200–800 crosses the centre into every quadrant; the call must return and leave
		// the graphics at 500 in place.
		node.delete(new Graphic(new Envelop(200, 200, 800, 800), null, null));
		assertTrue(node.fastContainsCheck(500, 500));
	}

	public static class Req implements JSONTool.JSONObjectImp {
		public String text = "C:\\maps\\\n\t\"x\"\\";
		public List<Object> names = new ArrayList<Object>(Arrays.asList("say \"hi\"\\", null));
		public Map<String, String> extra = new HashMap<String, String>();
	}

	/** The written object parses: strings and list elements escaped, a null element kept, no comma after a skipped last field. */
	@Test
	public void jsonToolWritesValidJson() throws Exception {
		// JSONObject's constructor throws on malformed text, so parsing alone checks the escaping
		// and the commas.
		JSONObject json = new JSONObject(JSONTool.convertSingleObjectToJson(new Req()));
		assertEquals(new Req().text, json.getString("text"));
		JSONArray names = json.getJSONArray("names");
		assertEquals("say \"hi\"\\", names.getString(0));
		assertTrue(names.isNull(1));
	}

	/** The height adjustment moves the marker's view down by that many pixels. */
	@Test
	public void layoutMarkerKeepsItsHeightAdjustment() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The 40 passed here is read back as the view's Y after draw(null).
		LayoutMarker marker = new LayoutMarker("a", 0, 0, 0, 40, 0, 0, activity, R.layout.marker_route_plus);
		marker.draw(null);
		assertEquals(40f, marker.getLayout().getY(), 0.01);
	}

	/** Stopping a scanner that never started does nothing. */
	@Test
	public void scannerStopsWithoutAStart() {
		new ZALDETOScanner(devs -> { }, new ZALDETOFilter(null)).stopScan();
	}

	/** A drag before the surface exists does nothing; a layer removal queued before a pause still happens. */
	@Test
	public void mapViewPlusDragsBeforeItsSurfaceAndRemovesAcrossAPause() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MapViewPlus view = new MapViewPlus(activity);
		// Both events arrive before onSurfaceTextureAvailable, so there is no surface yet; they
		// only must not throw.
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 30, 40, 0));

		SingleImageLayer layer = new SingleImageLayer();
		view.addLayer(layer);
		final CountDownLatch busy = new CountDownLatch(1), release = new CountDownLatch(1);
		// Signals busy, then blocks until release, keeping initialisation unfinished while
		// removeLayer and onPause run.
		view.setInitRunnable(() -> {
			busy.countDown();
			try {
				release.await();
			} catch (InterruptedException e) {
			}
		});
		view.onSurfaceTextureAvailable(null, 100, 100);
		// Returns only because the runnable runs off the test thread; if it ran here, it would
		// block on release forever.
		busy.await();
		view.removeLayer(layer);
		view.onPause();
		release.countDown();
		// The layer must still leave _layerList after release, even with onPause in between.
		Harness.await(() -> !view._layerList.contains(layer));
	}

	/** A reply with a wrong marker is reported; a listener cleared before its reply is delivered gets nothing; closing after a failed connect ends the session quietly. */
	@Test
	public void jcSessionReportsFailuresAndClosesAfterAFailedConnect() throws Exception {
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		new Thread(() -> {
			try (Socket s = server.accept()) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				DataOutputStream out = new DataOutputStream(s.getOutputStream());
				// Both replies carry the same body and differ only in the marker; the session is
				// expected to report the second one as an IOException.
				for (int marker : new int[] { 0xfafafafa, 0x12345678 }) {
					in.readInt();
					in.readFully(new byte[in.readInt()]);
					byte[] reply = "{\"JCResult\":1}".getBytes();
					out.writeInt(marker);
					out.writeInt(reply.length);
					out.write(reply);
					out.flush();
				}
			} catch (Exception e) {
			}
		}).start();
		final List<Object> events = new ArrayList<Object>();
		JCSessionListener listener = new JCSessionListener() {
			public void onSessionStart() { events.add("start"); }
			public void onException(Exception e) { events.add(e); }
			public void onTokenVerify(int nToken) { }
		};
		JCSession session = new JCSession("jc", "127.0.0.1", server.getLocalPort(), listener, false);
		session.setLocationListener(loc -> events.add(loc));
		session.start();
		Harness.await(() -> events.contains("start"));
		session.requestLocationFirst("13800000001", new ArrayList<>());
		// This thread never runs the main looper, so the first reply's delivery stays queued;
		// spinning while the looper is idle waits for that post.
		while (shadowOf(Looper.getMainLooper()).isIdle()) {
			Thread.sleep(10);
		}
		// Cleared before the queued delivery runs, so the location callback never adds to events.
		session.setLocationListener(null);
		session.requestLocationFirst("13800000001", new ArrayList<>());
		// Exactly the start event and the IOException from the second reply.
		Harness.await(() -> events.size() == 2);
		assertTrue(events.get(1) instanceof java.io.IOException);
		server.close();

		final Throwable[] crash = new Throwable[1];
		// The server socket is closed, so this connect fails; the test waits for that failure as
		// the third event.
		JCSession failed = new JCSession("jc", "127.0.0.1", server.getLocalPort(), listener, false);
		// Exceptions escaping the session thread land in crash, which must stay null through
		// closeSession and the join.
		failed.setUncaughtExceptionHandler((t, e) -> crash[0] = e);
		failed.start();
		Harness.await(() -> events.size() == 3);
		failed.closeSession();
		failed.join(5000);
		assertNull(crash[0]);
	}
}
