/*
 * Builds PersonCenterActivity with the type extra "person" or "perfect" and checks what it shows
 * and starts. With a token, the profile loads from the Harness server and fills the name, the city
 * and a sex icon. Without one, the name shows a login prompt and a tap starts LoginActivity;
 * handing back result code 1 after logging in loads the profile. In perfect mode the screen at
 * once starts PersonInfoActivity with the bean passed in.
 */
package com.zaldeto.karst;

import static com.zaldeto.karst.Harness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.zaldeto.karst.application.JCApplication;
import com.zaldeto.karst.bean.PersonProfileBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The "person" tab: the profile from the server, the screens it opens, the login it asks for without a token. */
@RunWith(RobolectricTestRunner.class)
public class PersonCenterTest {
	/**
	 * Kept as JCApplication so the tests can clear the token with setToken.
	 */
	private JCApplication app;

	@Before
	public void setUp() {
		Harness.server();
		app = (JCApplication) RuntimeEnvironment.getApplication();
	}

	private PersonCenterActivity centre() {
		return Robolectric.buildActivity(PersonCenterActivity.class, new Intent().putExtra("type", "person")).setup().get();
	}

	@Test
	public void showsProfileAndOpensScreens() {
		Harness.loggedIn(app);
		PersonCenterActivity centre = centre();
		// The profile arrives asynchronously; the name changing from its placeholder marks the
		// load.
		Harness.await(() -> text(centre, R.id.person_means_name).equals("石山游客"));
		assertEquals("海南", text(centre, R.id.person_means_city));
		ImageView sex = (ImageView) centre.findViewById(R.id.person_head_sex);
		// The drawable's resource id shows which sex icon was chosen for this tourist.
		assertEquals(R.drawable.person_hand_icon_woman, shadowOf(sex.getDrawable()).getCreatedFromResId());
		centre.findViewById(R.id.person_info_layout).performClick();
		Intent intent = shadowOf(centre).getNextStartedActivity();
		assertEquals(PersonInfoActivity.class.getName(), intent.getComponent().getClassName());
		// The info screen gets the loaded profile bean, with the age as a string.
		assertEquals("28", ((PersonProfileBean) intent.getSerializableExtra("person")).getAge());
		centre.findViewById(R.id.person_about_layout).performClick();
		PersonAboutActivity about = Robolectric.buildActivity(PersonAboutActivity.class, shadowOf(centre).getNextStartedActivity())
				.setup().get();
		assertEquals("关于我们", text(about, R.id.spinner_nav));
		about.findViewById(R.id.back_layout).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void asksToLogInThenShowsProfile() {
		// Clearing the token makes the screen start logged out.
		app.setToken(null);
		PersonCenterActivity centre = centre();
		assertEquals("点击登录", text(centre, R.id.person_means_name));
		centre.findViewById(R.id.person_prize_layout).performClick();
		Intent login = shadowOf(centre).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		Harness.loggedIn(app);
		// Result code 1 after the token is set makes the screen fetch the profile again.
		shadowOf(centre).receiveResult(login, 1, null);
		Harness.await(() -> text(centre, R.id.person_means_name).equals("石山游客"));
	}

	@Test
	public void perfectModeOpensProfile() {
		// A bean with only a nickname; that nickname reaching the info screen shows the bean is
		// passed on.
		PersonProfileBean bean = PersonProfileBean.parse("{\"nickname\":\"无名氏\"}");
		PersonCenterActivity centre = Robolectric.buildActivity(PersonCenterActivity.class,
				new Intent().putExtra("type", "perfect").putExtra("bean", bean)).setup().get();
		Intent intent = shadowOf(centre).getNextStartedActivity();
		assertEquals(PersonInfoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("无名氏", ((PersonProfileBean) intent.getSerializableExtra("person")).getNickname());
	}
}
