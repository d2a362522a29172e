/*
 * Tests the incoming-call screen: a member at home is called by another member over the client
 * channel. Answering, ignoring, the caller hanging up, and answering too late each lead to their
 * own outcome, checked on screen, on the device lock screen and at the portal. Static fields carry
 * the portal, the caller's session and the sign-in screen from the setup helper into each test.
 * Dialogs are told apart by their owning screen and their text, because earlier ones may still be
 * listed.
 */
package com.calvotra.dialogs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ContextWrapper;
import android.widget.TextView;

import com.calvotra.activities.ConferenceActivity;
import com.calvotra.activities.LoginActivity;
import com.calvotra.activities.LoginActivityTest;
import com.calvotra.activities.UserActivity;
import com.mibevo.vidyosample.MibevoSampleApplication;
import com.mibevo.vidyosample.R;
import com.mibevo.vidyosample.Stands;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;

import portal.Portal;

@RunWith(RobolectricTestRunner.class)
public class CallAnsweringDialogTest {

	private static Portal portal;
	/** Kept alive: it holds the app's message handler. */
	private static LoginActivity login;
	/**
	 * The caller's session from its LogIn, needed later to cancel the call.
	 */
	private static String dave;

	/** Alice signs in and is at home; Dave signs in over the client channel and calls her; her phone rings. */
	private static CallAnsweringDialog daveCalls() throws IOException {
		portal = Stands.portal();
		// Every data source gets empty media info, so preparing and playing the ringtone does not
		// throw under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the phone has a ringtone
		login = LoginActivityTest.signIn("alice", "alice2024");
		Stands.open(UserActivity.class);
		// LogIn opens a session, so soap returns its id taken from the response header rather than
		// the body.
		dave = soap("LogIn", "");
		// The call targets the member's id in the seed, and the app then starts the ringing
		// screen, which open waits for.
		soap("DirectCall", "<entityID>" + portal.member("alice").id + "</entityID>");
		return Stands.open(CallAnsweringDialog.class);
	}

	/** Dave's request to the portal's user service; the session it opens, else its answer. */
	private static String soap(String op, String fields) {
		return Stands.soap("dave:dave2024", "<" + op + "Request>" + fields + "</" + op + "Request>");
	}

	/** The ringing screen's dialog that shows that text (not one left over from an earlier call's wait), once it shows. */
	private static Dialog notice(Activity ringing, String text) {
		Dialog[] found = new Dialog[1];
		// Scans every shown dialog and keeps the last match; a dialog counts only if its base
		// context is the ringing activity.
		Stands.waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (((ContextWrapper) d.getContext()).getBaseContext() == ringing
						&& text.equals(((TextView) d.findViewById(R.id.txt_description)).getText().toString()))
					found[0] = d;
			return found[0] != null;
		});
		return found[0];
	}

	/** Whether the device's lock screen, turned off for the ringing call, is on again. */
	private static boolean lockScreenOn() {
		// Reads the enabled flag of the keyguard lock held in LoginActivity's static field,
		// through its shadow.
		return ((ShadowKeyguardManager.ShadowKeyguardLock) Shadow.extract(LoginActivity.keyguardLock)).isEnabled();
	}

	@Test
	public void answeredCallOpensTheConference() throws IOException {
		Stands.click(daveCalls(), R.id.positive_button);

		// The default given here is true, so reading false proves the app put muteEnter in the
		// intent as false.
		assertFalse(Stands.waitForStart(ConferenceActivity.class).getBooleanExtra("muteEnter", true));
		synchronized (portal) {
			// Answering must place the called member in room 1004 at the portal.
			assertTrue(portal.room("1004").participants.stream().anyMatch(p -> p.name.equals("Alice Archer")));
		}
	}

	@Test
	public void ignoredCallCloses() throws IOException {
		CallAnsweringDialog ringing = daveCalls();
		// Ringing has turned the lock screen off.
		assertFalse(lockScreenOn());
		Stands.click(ringing, R.id.negative_button);

		assertTrue(ringing.isFinishing());
		// Finishing alone does not run onDestroy here, so it is called directly; that teardown is
		// what turns the lock screen back on.
		new Instrumentation().callActivityOnDestroy(ringing);
		assertTrue(lockScreenOn());
		// The refusal must reach the caller as a declined event on its portal session.
		Stands.waitFor(() -> {
			synchronized (portal) {
				return portal.session("dave").events.contains("declined");
			}
		});
	}

	@Test
	public void callWithoutTheCallersNameStillRings() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		// Built without an intent, so no caller name reaches the screen, yet the description must
		// still have text.
		CallAnsweringDialog ringing = Robolectric.buildActivity(CallAnsweringDialog.class).setup().get();

		assertTrue(((TextView) ringing.findViewById(R.id.txt_description)).getText().length() > 0);
	}

	@Test
	public void unansweredCallLeavesAMissedCallNotice() throws IOException {
		CallAnsweringDialog ringing = daveCalls();
		// The caller hangs up over the client channel, using the session saved at call setup.
		Stands.post("/client/cancel", "dave:dave2024", "session=" + dave);

		// The missed-call text is a template, and its contact_name placeholder is replaced with
		// the caller's display name to match what the screen shows.
		notice(ringing, ringing.getString(R.string.dialog_missed_call_message_desc_fa).replace("contact_name", "Dave Dunn"))
				.findViewById(R.id.confirm_button).performClick();
		assertTrue(ringing.isFinishing());
	}

	@Test
	public void answeringACallerWhoGaveUpFails() throws IOException {
		CallAnsweringDialog ringing = daveCalls();
		Stands.post("/client/cancel", "dave:dave2024", "session=" + dave);
		// Shortens the app's wait so that answering a call that no longer exists fails within
		// waitFor's 20 s; finally restores 15 s for later tests in the same JVM.
		MibevoSampleApplication.waitingThreshold = 1000;
		try {
			Stands.click(ringing, R.id.positive_button);

			notice(ringing, ringing.getString(R.string.dialog_failed_call_message_desc_fa));
		} finally {
			MibevoSampleApplication.waitingThreshold = 15 * 1000;
		}
	}
}
