/*
 * Covers the VIP login screen. vipLogin() calls Stands.portal(), fills server, user and password,
 * and taps the VIP button; other test classes reuse it to reach the lobby. The tests check which
 * form is visible, the length and wrong-password toasts, and that a destroyed screen leaves no
 * status message pending.
 */
package com.mibevo.vidyosample.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mibevo.vidyosample.R;
import com.mibevo.vidyosample.Stands;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	static LoginActivity vipLogin(String user, String password) {
		Stands.portal();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Stands.type(login, R.id.serverAdress, "http://conference-server.example");
		Stands.type(login, R.id.username, user);
		Stands.type(login, R.id.password, password);
		Stands.click(login, R.id.viplogin_btn);
		return login;
	}

	@Test
	public void vipLoginShowsOnlyItsFormAndReachesTheLobbyWithoutAnActionBar() {
		LoginActivity login = vipLogin("alice", "alice2024");
		assertTrue(login.findViewById(R.id.serverAdress).isShown());
		assertFalse(login.findViewById(R.id.vidyoportal_edit).isShown()); // Calvotra's form
		assertFalse(login.findViewById(R.id.login_button).isShown());

		assertNull(Stands.open(MainActivity.class).getActionBar());
	}

	@Test
	public void vipLoginChecksTheLengthsAndTellsAWrongPassword() {
		// A one-letter password fails the 2 to 32 length check, and the toast is read at once. So
		// this check must happen before any request.
		LoginActivity login = vipLogin("alice", "a");
		assertEquals("用户名和密码位数必须在2-32之间", ShadowToast.getTextOfLatestToast());

		// A password of valid length reaches the server, so its refusal toast has to be waited
		// for.
		Stands.type(login, R.id.password, "wrong2024");
		Stands.click(login, R.id.viplogin_btn);
		Stands.waitFor(() -> "用户名或密码错误!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aClosedLoginScreenStopsItsStatusThread() throws InterruptedException {
		ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
		// It is typed as MyBaseActivity to reach its handler field.
		MyBaseActivity login = screen.get();
		screen.pause().stop().destroy();

		// If the status thread kept posting after destroy, these sleeps, with the main looper
		// idled between them, would leave message 1 queued on the handler.
		Thread.sleep(1200);
		ShadowLooper.idleMainLooper();
		Thread.sleep(1200);
		assertFalse(login.handler.hasMessages(1));
	}
}
