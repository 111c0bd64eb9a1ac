/*
 * Drives PersonInfoActivity, built with the logged-in tourist's profile, through each editor
 * screen and checks the value shown afterwards and the value stored on the Harness server. edit()
 * taps a row and builds the editor from the intent it starts. It then runs the test's actions in
 * the editor, waits for it to finish, and hands its result code and data back to the info screen.
 * The tourist JSONObject from Harness.loggedIn is read after each edit, so it must reflect the
 * stored row.
 */
package com.zaldeto.karst;

import static com.zaldeto.karst.Harness.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.zaldeto.karst.bean.PersonProfileBean;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import stubserver.Store;

/** The profile screen's edits (nickname, sex, age, home town, head picture): each sent and shown again. */
@RunWith(RobolectricTestRunner.class)
public class PersonProfileTest {
	/**
	 * Server data; used to read back the uploaded image bytes.
	 */
	private Store store;
	/**
	 * The stored tourist row; the tests read each edit back from it.
	 */
	private JSONObject tourist;
	private PersonInfoActivity info;

	@Before
	public void setUp() {
		store = Harness.server();
		tourist = Harness.loggedIn(RuntimeEnvironment.getApplication());
		// The bean is parsed from the tourist's JSON, so the screen starts with the stored values.
		info = Robolectric.buildActivity(PersonInfoActivity.class,
				new Intent().putExtra("person", PersonProfileBean.parse(tourist.toString()))).setup().get();
	}

	/** Taps a row of the profile, lets the editor it opens do its part, and hands the editor's result back. */
	interface Editor {
		/**
		 * Runs inside the editor; it may throw, so tests can write files and assert inside it.
		 */
		void run(Activity editor) throws Exception;
	}

	private Activity edit(int row, Editor action) throws Exception {
		info.findViewById(row).performClick();
		Intent intent = shadowOf(info).getNextStartedActivity();
		// Harness.start builds whichever editor class the intent names.
		Activity editor = Harness.start(intent);
		action.run(editor);
		// The result is handed back only once the editor is finishing.
		Harness.await(editor::isFinishing);
		shadowOf(info).receiveResult(intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		return editor;
	}

	@Test
	public void editsNickname() throws Exception {
		edit(R.id.person_nick_layout, a -> {
			assertEquals("石山游客", text(a, R.id.nick_edit));
			((EditText) a.findViewById(R.id.nick_edit)).setText(" 火山行者 ");
			a.findViewById(R.id.person_group_down).performClick();
		});
		assertEquals("火山行者", text(info, R.id.person_nick_text));
		assertEquals("火山行者", tourist.optString("nickname"));
	}

	@Test
	public void refusesEmptyNickname() throws Exception {
		info.findViewById(R.id.person_nick_layout).performClick();
		Activity a = Robolectric.buildActivity(PersonNicknameActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
		((EditText) a.findViewById(R.id.nick_edit)).setText("  ");
		a.findViewById(R.id.person_group_down).performClick();
		assertEquals("请输入昵称!", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertNull(ShadowDialog.getLatestDialog()); // the request first shows a loading dialog
	}

	@Test
	public void editsSex() throws Exception {
		// In the sex editor, the button with id window_person_head_camer chooses male.
		edit(R.id.person_sex_layout, a -> a.findViewById(R.id.window_person_head_camer).performClick());
		assertEquals("男", text(info, R.id.person_sex_text));
		assertEquals("male", tourist.optString("gender"));
	}

	@Test
	public void editsAge() throws Exception {
		edit(R.id.person_age_layout, a -> {
			assertEquals("28", text(a, R.id.nick_edit));
			// Both an 11-digit number and letters get the same out-of-range toast.
			for (String wrong : new String[] { "99999999999", "abc" }) {
				((EditText) a.findViewById(R.id.nick_edit)).setText(wrong);
				a.findViewById(R.id.person_group_down).performClick();
				assertEquals("超出范围,请重新输入!", ShadowToast.getTextOfLatestToast());
			}
			((EditText) a.findViewById(R.id.nick_edit)).setText("35");
			a.findViewById(R.id.person_group_down).performClick();
		});
		assertEquals("35", text(info, R.id.person_age_text));
		assertEquals("35", tourist.optString("age"));
	}

	@Test
	public void editsHomeTown() throws Exception {
		edit(R.id.person_address_layout, a -> {
			ListView cities = (ListView) a.findViewById(R.id.activity_city_listview);
			// Choosing position 2 sets the hometown that is shown and stored.
			cities.performItemClick(null, 2, 2);
		});
		assertEquals("河北", text(info, R.id.person_address_text));
		assertEquals("河北", tourist.optString("hometown"));
	}

	@Test
	public void uploadsHeadPicture() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 30 by 20 PNG built in memory; its width is how the test later recognises the picture
		// on screen.
		ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", png);
		edit(R.id.person_head_layout, a -> {
			a.findViewById(R.id.window_person_head_camer).performClick();
			// Returning OK from the camera request leads to a crop request whose EXTRA_OUTPUT
			// names the file to write.
			shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, null);
			Intent crop = shadowOf(a).getNextStartedActivity();
			File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
			// The test writes the PNG where the crop was told to put it, then returns OK so the
			// editor uploads that file.
			cropped.getParentFile().mkdirs();
			Files.write(cropped.toPath(), png.toByteArray());
			shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
		});
		String avatar = tourist.optString("avatar");
		// The last path segment of the avatar URL names the stored image, and its bytes must equal
		// the PNG exactly.
		assertArrayEquals(png.toByteArray(), store.image(avatar.substring(avatar.lastIndexOf('/') + 1)));
		ImageView head = (ImageView) info.findViewById(R.id.person_head_icon);
		// The head view loads asynchronously; a BitmapDrawable 30 pixels wide means the uploaded
		// picture is shown.
		Harness.await(() -> head.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 30);
	}
}
