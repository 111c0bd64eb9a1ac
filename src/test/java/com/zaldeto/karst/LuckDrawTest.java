/*
 * Tests the lucky-draw wheel and the parsing of its game. The first test gives a tourist 4 petals
 * and a game costing 3 whose first prize has odds 1. It spins, waits for the winning dialog, then
 * checks the remaining petals and the stored prize before a refused second spin. The second test
 * parses a game with only a first prize class.
 */
package com.zaldeto.karst;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.StubServer.json;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zaldeto.karst.bean.RouletteBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class LuckDrawTest {

	/**
	 * The odds are set per class: 1 makes the class always win and 0 makes it never win.
	 */
	private static JSONObject prizeClass(double odds) {
		return json("prizeTypeId", "5a1b2c3d4e5f607182930500", "prizeTypeName", "火山咖啡一杯", "prizeAmount", 1, "odds", odds);
	}

	@Test
	public void drawSpendsPetalsAndWinsPrize() {
		Store store = Harness.server();
		JSONObject tourist = Harness.loggedIn(RuntimeEnvironment.getApplication());
		// This record gives the tourist 4 petals.
		store.add("found", json("touristId", tourist.optString("_id"), "amount", 4, "createdAt", "2026-12-01 10:00"));
		// the newest game is the current one: its first class always wins
		store.add("roulettes", json("name", "必中转盘", "cost", 3, "offswitch", false, "firstClass", prizeClass(1),
				"secondClass", prizeClass(0), "thirdClass", prizeClass(0)));
		// The "sum" extra also tells the screen the tourist has 4 petals.
		LuckDrawActivity activity = Robolectric.buildActivity(LuckDrawActivity.class, new Intent().putExtra("sum", 4))
				.setup().get();
		TextView cost = activity.findViewById(R.id.luck_unm);
		Harness.await(() -> cost.getText().toString().equals("3个花瓣可以抽奖一次"));

		activity.findViewById(R.id.luck_runner_start).performClick();
		Harness.await(() -> {
			// Each poll advances the looper clock by 50 ms so the spin animation can finish and
			// show its dialog. Before that, no dialog or message exists yet.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Dialog dialog = ShadowDialog.getLatestDialog();
			TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
			return message != null && message.getText().toString().equals("恭喜,您获得了一等奖!");
		});
		TextView title = activity.findViewById(R.id.titel_num);
		// 4 petals minus a cost of 3 leaves 1.
		Harness.await(() -> title.getText().toString().equals("1个花瓣"));
		assertEquals("火山咖啡一杯", store.find("myprizes", "touristId", tourist.optString("_id")).optString("name"));

		// one petal left: the next draw is refused
		activity.findViewById(R.id.luck_runner_start).performClick();
		// 1 petal is below the cost of 3, so the draw is refused with a toast and the count stays
		// the same.
		Harness.await(() -> "花瓣不足,需要3个花瓣".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1个花瓣", title.getText().toString());
	}

	@Test
	public void gameWithoutLowerClassesKeepsItsFirst() {
		// Parsing must not fail when the second and third classes are absent.
		RouletteBean bean = RouletteBean.parse(json("cost", 3, "firstClass", prizeClass(1)).toString());
		assertEquals(3, bean.getCost());
		assertEquals("火山咖啡一杯", bean.getFristPrizeTypeName());
	}
}
