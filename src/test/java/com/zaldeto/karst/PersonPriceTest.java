/*
 * Covers the prize screen: its petal and prize counts, the petal list, recreating the screen,
 * prize icons on another host, and opening a valid prize versus an expired one. setUp logs in the
 * stored tourist found by phone and builds one screen; tests that need another tourist or extra
 * data build their own. Tapping the prize header swaps the list's adapter to PersonPriceAdapter.
 * The prize list loads asynchronously, so the tests wait for that adapter before reading rows.
 */
package com.zaldeto.karst;

import static com.zaldeto.karst.Harness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.zaldeto.karst.adapter.PersonPriceAdapter;
import com.zaldeto.karst.application.JCApplication;
import com.zaldeto.karst.bean.MyPrizeBean;
import com.zaldeto.karst.util.ImageLoader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import stubserver.Store;
import stubserver.StubServer;

/** The seeded tourist's petals and prizes; a valid prize opens its QR screen, an expired one is refused. */
@RunWith(RobolectricTestRunner.class)
public class PersonPriceTest {
	/**
	 * Screen built in setUp for the stored tourist.
	 */
	private PersonPriceActivity activity;

	@Before
	public void setUp() {
		Store store = Harness.server();
		((JCApplication) RuntimeEnvironment.getApplication()).setToken(store.login(store.find("tourists", "phone", "13800000001")));
		activity = Robolectric.buildActivity(PersonPriceActivity.class).setup().get();
	}

	@Test
	public void countsPetalsAndPrizes() {
		// Both header counts come from the server (5 petals, 2 prizes) and are checked in one
		// wait.
		Harness.await(() -> text(activity, R.id.mine_box).equals("我的花瓣(5)") && text(activity, R.id.mine_price).equals("我的奖品(2)"));
		ListView petals = (ListView) activity.findViewById(R.id.listView);
		// Before any header tap, the list shows the two petal rows.
		assertEquals(2, petals.getAdapter().getCount());
	}

	@Test
	public void keepsCountsWhenRecreatedOnPrizes() {
		// A controller of its own, so recreate() can be called on it.
		ActivityController<PersonPriceActivity> controller = Robolectric.buildActivity(PersonPriceActivity.class).setup();
		controller.get().findViewById(R.id.mine_price).performClick();
		Harness.await(() -> ((ListView) controller.get().findViewById(R.id.listView)).getAdapter() instanceof PersonPriceAdapter);
		// Recreated while the prize view is shown, the new instance must still fill both counts.
		PersonPriceActivity recreated = controller.recreate().get();
		Harness.await(() -> text(recreated, R.id.mine_box).equals("我的花瓣(5)") && text(recreated, R.id.mine_price).equals("我的奖品(2)"));
	}

	@Test
	public void showsPrizeIconOfAnotherHost() {
		// the stand-in refuses a token sent over http, so such an icon shows only when no token goes with it
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: a reply that is no image gives no bitmap
		// Harness.loggedIn replaces the token from setUp, so this screen loads this tourist's
		// prizes.
		JSONObject me = Harness.loggedIn(RuntimeEnvironment.getApplication());
		Harness.server().add("myprizes", StubServer.json("touristId", me.optString("_id"), "name", "外站奖品",
				"icon", "http://panorama.example/app/images/prize_coffee.png", "validTo", "2027-12-31", "exchangeCost", 5));
		PersonPriceActivity screen = Robolectric.buildActivity(PersonPriceActivity.class).setup().get();
		screen.findViewById(R.id.mine_price).performClick();
		// Waits for the row by name, then for its icon drawable to have no resource id (-1), so a
		// loaded bitmap is shown rather than a resource image.
		Harness.await(() -> {
			View row = Harness.row((ListView) screen.findViewById(R.id.listView), R.id.person_price_name, "外站奖品");
			return row != null && shadowOf(((ImageView) row.findViewById(R.id.person_price_icon)).getDrawable()).getCreatedFromResId() == -1;
		});
	}

	@Test
	public void opensValidPrizeAndRefusesExpiredOne() {
		activity.findViewById(R.id.mine_price).performClick();
		Harness.await(() -> ((ListView) activity.findViewById(R.id.listView)).getAdapter() instanceof PersonPriceAdapter);
		ListView prizes = (ListView) activity.findViewById(R.id.listView);
		Harness.await(() -> prizes.getAdapter().getCount() == 2);
		// Row 1 is the expired prize: it gives a toast and starts no activity.
		prizes.performItemClick(null, 1, 1);
		assertEquals("奖品已过期!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		prizes.performItemClick(null, 0, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The QR screen shows the prize name and its validTo date followed by the validity suffix.
		PersonPriceQRcodeActivity qr = Robolectric.buildActivity(PersonPriceQRcodeActivity.class, intent).setup().get();
		assertEquals("火山咖啡一杯", text(qr, R.id.prize_name));
		assertEquals("2027-12-31前有效", text(qr, R.id.prize_time));
	}

	/** A prize icon on another host is loaded without the token. */
	@Test
	public void iconOnAnotherHostGetsNoToken() throws Exception {
		MyPrizeBean bean = new MyPrizeBean();
		bean.setIcon("https://poi.example/app/images/prize_coffee.png");
		PersonPriceQRcodeActivity qr = Robolectric.buildActivity(PersonPriceQRcodeActivity.class,
				new Intent().putExtra("bean", bean)).setup().get();
		// Reads the loader's private map from image view to URL; the entry for the icon view must
		// equal the bean's URL exactly, with nothing appended.
		Field loader = PersonPriceQRcodeActivity.class.getDeclaredField("imageLoader");
		Field views = ImageLoader.class.getDeclaredField("imageViews");
		loader.setAccessible(true);
		views.setAccessible(true);
		assertEquals(bean.getIcon(), ((Map<?, ?>) views.get(loader.get(qr))).get(qr.findViewById(R.id.tvCreate)));
	}
}
