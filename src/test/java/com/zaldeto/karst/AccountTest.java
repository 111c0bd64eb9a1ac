/*
 * Runs the account screens under Robolectric against the store returned by Harness.server(). Each
 * test checks both the server records, found by phone, open id or token, and the token and
 * preferences the app keeps. Flow tests chain screens by building each activity's next started
 * intent; check tests click once and expect a toast with no loading dialog. Each test takes a new
 * phone number so its records don't meet those of other tests. A stubbed social-login user is set
 * for one flow and cleared after every test.
 */
package com.zaldeto.karst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.zaldeto.karst.application.JCApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import cn.sharesdk.framework.ShareSDK;
import stubserver.Store;
import stubserver.StubServer;

/** Log in, register, forgotten and changed password, WeChat login; and the input checks of each screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Counter behind phone(); it is static because JUnit makes a new instance for each test, so
	 * the numbers keep rising.
	 */
	private static int phones;
	private Store store;
	private JCApplication app;

	@Before
	public void setUp() {
		store = Harness.server();
		app = (JCApplication) RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// Clears the stubbed social user so that a later test's login screen does not find one.
		ShareSDK.setWechatUser(null, null);
	}

	@Test
	public void logsInWithPhoneAndPassword() {
		String phone = phone();
		JSONObject tourist = tourist(phone, "karst123");
		// System.out is swapped to catch a line the app prints after login, and restored in
		// finally so that a failure leaves later tests printing normally.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			type(login, R.id.login_account, phone);
			type(login, R.id.login_pwd, "karst123");
			login.findViewById(R.id.login_btn_layout).performClick();
			// Login finishing marks the end of the request; only then are the token and
			// preferences checked.
			Harness.await(login::isFinishing);
			// assertSame: the token must map to this very record, not to an equal copy.
			assertSame(tourist, store.touristByToken(app.getToken()));
			SharedPreferences user = app.getSharedPreferences("user", 0);
			assertEquals(app.getToken(), user.getString("token", null));
			assertEquals(tourist.optString("_id"), user.getString("userId", null));
			assertEquals(1, shadowOf(login).getResultCode());
			// The line is printed asynchronously, hence the wait for one containing alias: and the
			// tourist's id.
			Harness.await(() -> printed.toString().contains("alias:" + tourist.optString("_id")));
		} finally {
			System.setOut(out);
		}
	}

	@Test
	public void registersWithCodeThenSetsPassword() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Ticking register makes the next screen the phone-code one; verify and next then reach
		// the set-password screen.
		login.findViewById(R.id.login_cb_register).performClick();
		String phone = phone();
		Activity setPwd = next(verify(next(login), phone));
		type(setPwd, R.id.register_pwd, "secret12");
		type(setPwd, R.id.register_pwd_again, "secret12");
		setPwd.findViewById(R.id.register_confirm).performClick();
		Harness.await(setPwd::isFinishing);
		JSONObject tourist = store.find("tourists", "phone", phone);
		assertEquals("secret12", tourist.optString("password"));
		assertSame(tourist, store.touristByToken(app.getToken()));
		// Completing registration closes the login screen as well.
		assertTrue(login.isFinishing());
	}

	@Test
	public void resetsForgottenPasswordWithCode() {
		String phone = phone();
		JSONObject tourist = tourist(phone, "oldpass1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_forget_pwd).performClick();
		Activity reset = next(verify(next(login), phone));
		// The forgotten-password flow lands on this reset screen, not the one used when logged in.
		assertTrue(reset instanceof LoginModifyPwdResetActivity);
		type(reset, R.id.modify_newpwd_edit, "newpass1");
		type(reset, R.id.modify_newpwd_again_edit, "newpass1");
		reset.findViewById(R.id.login_sign).performClick();
		Harness.await(reset::isFinishing);
		assertEquals("newpass1", tourist.optString("password"));
	}

	@Test
	public void changesPasswordWhenLoggedIn() {
		// Harness logs a tourist in and returns its record; the old password typed below must
		// match that record's password.
		JSONObject tourist = Harness.loggedIn(app);
		Activity modify = Robolectric.buildActivity(ModifyPwdActivity.class,
				new Intent().putExtra("phone", tourist.optString("phone"))).setup().get();
		type(modify, R.id.modify_edit, "secret1");
		modify.findViewById(R.id.login_sign).performClick();
		Activity reset = next(modify);
		type(reset, R.id.modify_newpwd_edit, "secret2");
		type(reset, R.id.modify_newpwd_again_edit, "secret2");
		reset.findViewById(R.id.login_sign).performClick();
		Harness.await(reset::isFinishing);
		assertEquals("secret2", tourist.optString("password"));
		// A password change logs the user out: the token is cleared and the login screen is
		// started next.
		assertNull(app.getToken());
		assertEquals(LoginActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wechatLoginWithoutPhoneBindsOneThenSetsPassword() {
		String phone = phone();
		// The social user's open id embeds the phone, so the record can be found by openId below.
		ShareSDK.setWechatUser("wx-" + phone, "wx-token");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_wechat_layout).performClick();
		// With no phone on file, the app goes through phone binding and then the set-password
		// screen.
		Activity setPwd = next(verify(next(login), phone));
		type(setPwd, R.id.register_pwd, "wxpass12");
		type(setPwd, R.id.register_pwd_again, "wxpass12");
		setPwd.findViewById(R.id.register_confirm).performClick();
		Harness.await(setPwd::isFinishing);
		JSONObject tourist = store.find("tourists", "openId", "wx-" + phone);
		assertEquals(phone, tourist.optString("phone"));
		assertSame(tourist, store.touristByToken(app.getToken()));
		assertEquals("wechat", app.getSharedPreferences("user", 0).getString("type", null));
		assertTrue(login.isFinishing());
	}

	@Test
	public void loginRefusesAnAccountThatIsNoPhone() {
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.login_account, "karst");
		type(a, R.id.login_pwd, "karst123");
		// Not a phone number, so the format check refuses before any request.
		refused(a, R.id.login_btn_layout, "输入格式不正确!");
	}

	@Test
	public void registerRefusesABadPhone() {
		Activity a = Robolectric.buildActivity(RegisterActivity.class, new Intent().putExtra("type", "register")).setup().get();
		// Seven digits, short of the 11 that the phone check needs.
		type(a, R.id.register_code_phone, "1360000");
		refused(a, R.id.register_verification_code, "输入的手机号格式不正确!");
	}

	@Test
	public void setPwdRefusesDifferentEntries() {
		Activity a = Robolectric.buildActivity(SetPwdActivity.class, new Intent().putExtra("phone", phone())).setup().get();
		type(a, R.id.register_pwd, "secret12");
		type(a, R.id.register_pwd_again, "secret13");
		refused(a, R.id.register_confirm, "两次输入的密码不一致!");
	}

	@Test
	public void forgottenPasswordResetRefusesAShortOne() {
		Activity a = Robolectric.buildActivity(LoginModifyPwdResetActivity.class, new Intent().putExtra("type", "forget")
				.putExtra("phone", phone()).putExtra("code", "123456")).setup().get();
		// Five characters, one below the 6–18 range.
		type(a, R.id.modify_newpwd_edit, "abc12");
		type(a, R.id.modify_newpwd_again_edit, "abc12");
		refused(a, R.id.login_sign, "密码位数为6-18位!");
	}

	@Test
	public void passwordChangeRefusesAnEmptyOldOne() {
		Activity a = Robolectric.buildActivity(ModifyPwdActivity.class, new Intent().putExtra("phone", phone())).setup().get();
		refused(a, R.id.login_sign, "请输入原密码!");
	}

	@Test
	public void passwordResetRefusesAMissingRepeat() {
		Activity a = Robolectric.buildActivity(ModifyPwdResetActivity.class, new Intent().putExtra("type", "update")
				.putExtra("oldPassword", "secret1")).setup().get();
		type(a, R.id.modify_newpwd_edit, "secret2");
		// Only the first field is filled, so the repeat check trips.
		refused(a, R.id.login_sign, "请再次输入新密码!");
	}

	@Test
	public void wechatPhoneRefusesAnEmptyPhone() {
		Activity a = Robolectric.buildActivity(LoginWechatPhoneActivity.class, new Intent().putExtra("openid", "wx-none")).setup().get();
		refused(a, R.id.register_verification_code, "请输入手机号!");
	}

	@Test
	public void wechatSetPwdRefusesAnEmptyPassword() {
		Activity a = Robolectric.buildActivity(LoginWechatSetPwdActivity.class, new Intent().putExtra("openid", "wx-none")
				.putExtra("phone", phone()).putExtra("code", "123456")).setup().get();
		refused(a, R.id.register_confirm, "密码不能为空!");
	}

	/** A phone number no other test of this run takes. */
	private static String phone() {
		// 136 plus the counter padded to eight digits: the first call gives 13600000001, an
		// 11-digit number that the phone check accepts.
		return String.format("136%08d", ++phones);
	}

	private JSONObject tourist(String phone, String password) {
		// Returns the stored record itself, which later assertions read after the server updates
		// it.
		return store.add("tourists", StubServer.json("phone", phone, "password", password, "nickname", "石山游客"));
	}

	/** On a phone-code screen: asks for a code, types the one the server sent, goes on; returns that screen. */
	private Activity verify(Activity screen, String phone) {
		type(screen, R.id.register_code_phone, phone);
		screen.findViewById(R.id.register_verification_code).performClick();
		// Waits for the toast confirming the code was sent, so that store.code(phone) has a code
		// to give.
		Harness.await(() -> "请注意查收短信!".equals(ShadowToast.getTextOfLatestToast()));
		type(screen, R.id.register_code_ver, store.code(phone));
		screen.findViewById(R.id.register_next).performClick();
		return screen;
	}

	/** The activity the screen starts next, created. */
	private Activity next(Activity from) {
		// Waits for the start instead of assuming it is immediate, because the screens act on
		// server replies.
		Harness.await(() -> shadowOf(from).peekNextStartedActivity() != null);
		return Harness.start(shadowOf(from).getNextStartedActivity());
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Clicks and expects the check's message and no request (each request first shows a loading dialog). */
	private static void refused(Activity a, int id, String message) {
		a.findViewById(id).performClick();
		// Runs posted work so the toast is shown before it is read.
		ShadowLooper.idleMainLooper();
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		// A loading dialog would mean the check let a request through.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
