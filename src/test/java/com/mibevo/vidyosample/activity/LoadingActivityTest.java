/*
 * Checks the hub screen that routes a launch. It covers its two buttons and invitation links of
 * the custom scheme, which open the guest form with number and address filled in. It also covers a
 * link arriving while a user is signed in, which joins that room directly. Each test first clears
 * the login status, so routing starts from the signed-out state.
 */
package com.mibevo.vidyosample.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;

import com.mibevo.vidyosample.R;
import com.mibevo.vidyosample.Stands;
import com.mibevo.vidyosample.app.ApplicationJni;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import portal.Portal;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

	/** The hub routes by the login status, which outlives a test in this JVM: start each as a fresh process does. */
	@Before
	public void freshStart() {
		ApplicationJni.setLogin_status("");
	}

	@Test
	public void hubShowsItsTwoButtons() {
		LoadingActivity hub = Robolectric.buildActivity(LoadingActivity.class).setup().get();

		assertEquals("加入会议", ((Button) hub.findViewById(R.id.join_metting_btn)).getText().toString());
		assertEquals("VIP登录", ((Button) hub.findViewById(R.id.viplogin_btn)).getText().toString());
	}

	@Test
	public void invitationLinkFillsTheGuestForm() {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mibevo://http//conference.example:8080/?confid=1234"));
		LoadingActivity hub = Robolectric.buildActivity(LoadingActivity.class, link).setup().get();

		Intent next = shadowOf(hub).getNextStartedActivity();
		assertEquals(JoinConferenceLoginActicity.class.getName(), next.getComponent().getClassName());
		// The captured intent is handed to a new form, so the form receives the extras that the
		// hub set.
		JoinConferenceLoginActicity form = Robolectric.buildActivity(JoinConferenceLoginActicity.class, next).setup().get();
		assertEquals("1234", ((EditText) form.findViewById(R.id.metNum)).getText().toString());
		assertEquals("http://conference.example:8080", ((EditText) form.findViewById(R.id.metAddress)).getText().toString());
	}

	@Test
	public void invitationLinkWithoutTheLastSlashKeepsTheWholeAddress() {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mibevo://http//conference.example:8080?confid=1234"));
		LoadingActivity hub = Robolectric.buildActivity(LoadingActivity.class, link).setup().get();

		Intent next = shadowOf(hub).getNextStartedActivity();
		// The address travels in the email_portor extra. With no slash before the query, the host
		// and port still come through whole.
		assertEquals("http://conference.example:8080", next.getStringExtra("email_portor"));
	}

	@Test
	public void hubButtonsOpenTheGuestFormAndTheLogin() {
		// Each button is clicked on its own fresh hub, and the test waits for the screen that
		// button starts.
		Stands.click(Robolectric.buildActivity(LoadingActivity.class).setup().get(), R.id.join_metting_btn);
		Stands.waitForStart(JoinConferenceLoginActicity.class);

		Stands.click(Robolectric.buildActivity(LoadingActivity.class).setup().get(), R.id.viplogin_btn);
		Stands.waitForStart(LoginActivity.class);
	}

	@Test
	public void invitationLinkWhileSignedInJoinsThatConference() {
		Portal portal = Stands.portal();
		LoginActivityTest.vipLogin("alice", "alice2024");
		// The VIP login and the opened lobby put the app in the signed-in state the hub routes on.
		Stands.open(MainActivity.class);

		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mibevo://http//conference-server.example/?confid=1004"));
		Robolectric.buildActivity(LoadingActivity.class, link).setup();
		// The hub sends the signed-in user on to the lobby. Opening the lobby lets it act on the
		// link, and it must end with alice in room 1004.
		Stands.open(MainActivity.class);

		Stands.waitForStart(JoinConferenceActivity.class);
		assertTrue(MainActivityTest.inRoom(portal, "1004", "alice"));
	}
}
