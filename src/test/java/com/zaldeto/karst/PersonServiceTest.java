/*
 * Drives the feedback and service-phone screens under Robolectric against the Store returned by
 * Harness.server(). The feedback tests log a tourist in first, type into the message field and tap
 * send. One checks that the trimmed text lands in the feedbacks collection under the tourist's id;
 * the other checks that blank text is refused before any request is made. The phone test needs no
 * login and no server: a tap on the number row must start a dial intent and finish the screen.
 */
package com.zaldeto.karst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** Feedback sent to the server (and an empty one refused); the service phone screen opens the dialer. */
@RunWith(RobolectricTestRunner.class)
public class PersonServiceTest {

	@Test
	public void postsFeedback() {
		Store store = Harness.server();
		JSONObject tourist = Harness.loggedIn(RuntimeEnvironment.getApplication());
		FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.edit_message)).setText("  步道指示牌太少  ");
		activity.findViewById(R.id.user_send).performClick();
		// The activity finishing marks that the send has been handled, so the toast and the stored
		// record are checked only after it.
		Harness.await(activity::isFinishing);
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		JSONObject feedback = store.find("feedbacks", "touristId", tourist.optString("_id"));
		assertEquals("步道指示牌太少", feedback.optString("detail"));
	}

	@Test
	public void refusesEmptyFeedback() {
		Harness.server();
		Harness.loggedIn(RuntimeEnvironment.getApplication());
		FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.edit_message)).setText("   ");
		activity.findViewById(R.id.user_send).performClick();
		assertEquals("请输入你的意见!", ShadowToast.getTextOfLatestToast());
		// A refused send keeps the screen open.
		assertFalse(activity.isFinishing());
		assertNull(ShadowDialog.getLatestDialog()); // each request first shows a loading dialog
	}

	@Test
	public void servicePhoneOpensDialer() {
		ServicePhoneActivity activity = Robolectric.buildActivity(ServicePhoneActivity.class).setup().get();
		activity.findViewById(R.id.service_phone_number_layout).performClick();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:01234567890", dial.getDataString());
		// The screen closes itself once the dialer intent has been started.
		assertTrue(activity.isFinishing());
	}
}
