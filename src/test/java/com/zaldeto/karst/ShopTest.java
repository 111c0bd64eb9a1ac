/*
 * Walks one shop from its detail screen to a posted comment and back. The detail loads the shop
 * named by the storeId extra, with its one existing comment and a 4.5 rating. The comment button
 * asks for login until Harness.loggedIn is called; after that it starts ShopCommentActivity, whose
 * send stores the trimmed text, the 3.5 score and the shop id. Pausing and resuming the detail
 * then reloads both the list and the rating.
 */
package com.zaldeto.karst;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	/** A shop's details and comments show; a logged-in tourist's comment is stored and listed first, and the score follows it. */
	@Test
	public void shopDetailsAndPostedComment() {
		Store store = Harness.server();
		// Only storeId decides which shop loads; the name shown later is 火山特产商店 from the server,
		// not this storeName extra.
		Intent intent = new Intent().putExtra("storeId", "5a1b2c3d4e5f607182930600").putExtra("storeName", "特产");
		ActivityController<ShopDetailsActivity> controller = Robolectric.buildActivity(ShopDetailsActivity.class, intent).setup();
		ShopDetailsActivity shop = controller.get();
		ListView comments = (ListView) shop.findViewById(R.id.news_list);
		TextView name = (TextView) shop.findViewById(R.id.shop_details_name);
		Harness.await(() -> "火山特产商店".equals(name.getText().toString()) && comments.getCount() == 1);
		assertEquals(4.5f, ((RatingBar) shop.findViewById(R.id.shop_details_star)).getRating(), 0.01);

		shop.findViewById(R.id.shop_details_comment).performClick();
		// No tourist is logged in yet, so the first tap only shows a toast.
		assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());
		Harness.loggedIn(shop);
		shop.findViewById(R.id.shop_details_comment).performClick();
		Intent next = shadowOf(shop).getNextStartedActivity();
		assertEquals(ShopCommentActivity.class.getName(), next.getComponent().getClassName());

		ShopCommentActivity comment = Robolectric.buildActivity(ShopCommentActivity.class, next).setup().get();
		((RatingBar) comment.findViewById(R.id.shop_comment_star)).setRating(3.5f);
		((EditText) comment.findViewById(R.id.shop_comment_ed)).setText("  石斛很新鲜 ");
		comment.findViewById(R.id.spinner_complete).performClick();
		Harness.await(comment::isFinishing);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		JSONObject sent = store.find("comments", "content", "石斛很新鲜");
		assertEquals(3.5, sent.optDouble("score"), 0.01);
		assertEquals("5a1b2c3d4e5f607182930600", sent.optString("shopId"));

		// The new comment only shows after the screen returns to the front, which pause and resume
		// simulate.
		controller.pause().resume();
		Harness.await(() -> comments.getCount() == 2);
		// Position 0 holds the newest comment.
		assertEquals("石斛很新鲜", ((TextView) comments.getAdapter().getView(0, null, comments)
				.findViewById(R.id.shop_comment_item_content)).getText().toString());
		// 4.0 is the mean of the earlier 4.5 and the new 3.5.
		Harness.await(() -> ((RatingBar) shop.findViewById(R.id.shop_details_star)).getRating() == 4.0f);
	}
}
