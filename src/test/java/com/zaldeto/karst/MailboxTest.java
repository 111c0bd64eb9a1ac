/*
 * Tests the mailbox screen under Robolectric against the Harness server, with a logged-in tourist
 * whose messages are added to the Store before the screen is built. Each test builds the activity
 * and waits with Harness.await until the list has loaded, since loading is asynchronous. It then
 * taps rows and the top edit control and checks row expansion, the toast text, the adapter count
 * and whether the message is still in the Store. A deletion takes a tap on the edit control, a tap
 * on a row and a second tap on the edit control.
 */
package com.zaldeto.karst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import stubserver.Store;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MailboxTest {
	/**
	 * The Store from Harness.server(); rows added to it before the activity is built are what the
	 * screen loads.
	 */
	private Store store;
	/**
	 * The logged-in tourist; its _id ties each added message to this user.
	 */
	private JSONObject tourist;

	@Before
	public void setUp() {
		store = Harness.server();
		tourist = Harness.loggedIn(RuntimeEnvironment.getApplication());
	}

	/**
	 * Adds a system message for the tourist and returns the stored row, whose _id the tests later
	 * look up to prove deletion; the content is the subject plus a suffix, so each row's hidden
	 * body differs.
	 */
	private JSONObject message(String subject) {
		return store.add("messages", StubServer.json("touristId", tourist.optString("_id"), "category", "system",
				"subject", subject, "content", subject + "：详情", "createdAt", "2026-12-01 10:00"));
	}

	/**
	 * Builds a fresh row for the position (null convertView) and reads its content view's
	 * visibility, so the answer comes from the adapter's state rather than from what the ListView
	 * last drew.
	 */
	private static int contentVisibility(ListView list, int position) {
		return list.getAdapter().getView(position, null, list).findViewById(R.id.mailbox_item_content).getVisibility();
	}

	@Test
	public void listsOpensAndDeletesMessages() {
		JSONObject first = message("活动通知");
		message("兑奖提醒");
		MailboxActivity activity = Robolectric.buildActivity(MailboxActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.news_list);
		// Without this wait the adapter would still be empty and the visibility checks would find
		// no rows.
		Harness.await(() -> list.getAdapter().getCount() == 2);
		// Rows start collapsed: the content part stays GONE until its row is tapped.
		assertEquals(View.GONE, contentVisibility(list, 1));

		// a click opens the row, and it stays open however often it is drawn; a second click closes it
		list.performItemClick(null, 1, 1);
		assertEquals(View.VISIBLE, contentVisibility(list, 1));
		// Binding again into an already built row (convertView reused) must keep it open, so the
		// adapter has to restore the expanded state on reuse as well as on first inflation.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, row, list).findViewById(R.id.mailbox_item_content).getVisibility());
		// Only the tapped row opens; row 0 stays collapsed.
		assertEquals(View.GONE, contentVisibility(list, 0));
		list.performItemClick(null, 1, 1);
		assertEquals(View.GONE, contentVisibility(list, 1));

		// Edit control, a tap on row 0, then the edit control again deletes the first added
		// message.
		activity.findViewById(R.id.top_editer_layout).performClick();
		list.performItemClick(null, 0, 0);
		activity.findViewById(R.id.top_editer_layout).performClick();
		// The deletion's toast comes first, and the count drops only after the reload that
		// follows, so there are two separate waits.
		Harness.await(() -> "删除成功!".equals(ShadowToast.getTextOfLatestToast()));
		Harness.await(() -> list.getAdapter().getCount() == 1);
		assertNull(store.find("messages", "_id", first.optString("_id")));
	}

	@Test
	public void emptyMailbox() {
		// No messages are added, so the server answers with an empty list.
		MailboxActivity activity = Robolectric.buildActivity(MailboxActivity.class).setup().get();
		View empty = activity.findViewById(R.id.statu_layout);
		Harness.await(() -> empty.getVisibility() == View.VISIBLE);
		ListAdapter adapter = ((ListView) activity.findViewById(R.id.news_list)).getAdapter();
		assertEquals(0, adapter.getCount());

		// Two taps on the edit control with nothing selected show the prompt toast. The toast is
		// read without waiting, so it is shown during the second click.
		activity.findViewById(R.id.top_editer_layout).performClick();
		activity.findViewById(R.id.top_editer_layout).performClick();
		assertEquals("请选择您要删除的消息!", ShadowToast.getTextOfLatestToast());
	}

	/** A tap on a row while the reload after a deletion is parsed acts on the rows shown. */
	@Test
	public void tapDuringReloadActsOnShownRows() throws Exception {
		// Three messages, so position 2 exists only in the list shown before the reload.
		JSONObject first = message("活动通知");
		message("兑奖提醒");
		message("闭园通知");
		MailboxActivity activity = Robolectric.buildActivity(MailboxActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.news_list);
		Harness.await(() -> list.getAdapter().getCount() == 3);
		activity.findViewById(R.id.top_editer_layout).performClick();
		list.performItemClick(null, 0, 0);
		activity.findViewById(R.id.top_editer_layout).performClick();
		// the main looper runs up to the deletion's answer, which starts the reload; a task queued
		// after the reload on the serial executor runs once the reload's answer waits on the looper
		while (ShadowToast.getTextOfLatestToast() == null) {
			// Runs one task at a time, so the loop stops right after the task that showed the
			// toast, before the reload's answer is handled.
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
		// After this the reload's answer waits on the looper, so the three old rows are still the
		// ones shown.
		Harness.awaitTasks();
		activity.findViewById(R.id.top_editer_layout).performClick();
		// Position 2 exists only among the three old rows; once the reload lands only two rows
		// remain.
		list.performItemClick(null, 2, 2);
		// The list settles at two rows and the first message is gone, so the late tap caused no
		// error and no further removal.
		Harness.await(() -> list.getAdapter().getCount() == 2);
		assertNull(store.find("messages", "_id", first.optString("_id")));
	}
}
