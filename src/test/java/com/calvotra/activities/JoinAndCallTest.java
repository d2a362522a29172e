/*
 * Robolectric tests of joining rooms and direct calls against the Portal from Stands.portal().
 * Each test takes a fresh portal, signs Alice in through the real login form via home(), and
 * drives screens by tapping list rows, confirming notices and keying PINs. Helpers poll with
 * Stands.waitFor until the app's asynchronous work shows up. Portal state is read or changed only
 * inside synchronized(portal). The static fields hold the current test's portal, the sign-in
 * screen and Carol's session.
 */
package com.calvotra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.calvotra.structures.Entity;
import com.mibevo.vidyosample.R;
import com.mibevo.vidyosample.Stands;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;

import portal.Portal;

@RunWith(RobolectricTestRunner.class)
public class JoinAndCallTest {

	/**
	 * Set at the start of each test, because the static helpers read it.
	 */
	private static Portal portal;
	private static LoginActivity login;
	/**
	 * Carol's session from her LogIn request, used later to answer or reject as her.
	 */
	private static String carol;

	/** Alice signs in and is at home; the sign-in screen stays, it holds the app's message handler. */
	private static UserActivity home() {
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Stands.type(login, R.id.vidyoportal_edit, "portal.example");
		Stands.type(login, R.id.username_edit, "alice");
		Stands.type(login, R.id.password_edit, "alice2024");
		Stands.click(login, R.id.login_button);
		return Stands.open(UserActivity.class);
	}

	/** Alice opens that contact's details from home. */
	private static UserDetails contact(String name) {
		tap(home(), R.id.contact_list, name);
		return Stands.open(UserDetails.class);
	}

	/** Taps the row of that name once the list shows it. */
	private static void tap(Activity screen, int id, String name) {
		ListView list = (ListView) screen.findViewById(id);
		// An array, so the lambda can store the found index. -1 means not yet found, and if names
		// repeat the last matching row wins.
		int[] row = { -1 };
		Stands.waitFor(() -> {
			for (int i = 0; i < list.getCount(); i++)
				if (((Entity) list.getItemAtPosition(i)).getDisplayName().equals(name))
					row[0] = i;
			return row[0] >= 0;
		});
		list.performItemClick(null, row[0], 0);
		// Runs the main-looper work the click posted, so the next screen or dialog exists before
		// the caller looks for it.
		ShadowLooper.idleMainLooper();
	}

	/** Presses the button of the notice showing that text, once it shows. */
	private static void confirm(String text) {
		Dialog[] notice = new Dialog[1];
		Stands.waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d.isShowing() && d.findViewById(R.id.confirm_button) != null
						&& text.equals(((TextView) d.findViewById(R.id.txt_description)).getText().toString()))
					notice[0] = d;
			return notice[0] != null;
		});
		notice[0].findViewById(R.id.confirm_button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Keys the PIN into the dial pad in front and presses OK. */
	private static void dial(String pin) {
		// Assumes the dial pad is the most recent dialog. Each character indexes the key array, so
		// a non-digit would index outside it.
		Dialog pad = ShadowDialog.getLatestDialog();
		int[] keys = { R.id.Button00, R.id.Button01, R.id.Button02, R.id.Button03, R.id.Button04, R.id.Button05,
				R.id.Button06, R.id.Button07, R.id.Button08, R.id.Button09 };
		for (char c : pin.toCharArray())
			pad.findViewById(keys[c - '0']).performClick();
		pad.findViewById(R.id.ok_button).performClick();
	}

	/** Whether Alice is in the conference of the room with that extension, at the portal. */
	private static boolean inRoom(String ext) {
		synchronized (portal) {
			return portal.room(ext).participants.stream().anyMatch(p -> p.name.equals("Alice Archer"));
		}
	}

	/** Carol signs in elsewhere; Alice calls her from her details until Carol's phone rings. */
	private static UserDetails callCarol() throws IOException {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the ringback plays
		// Carol signs in through the SOAP service rather than the app; her session id is kept for
		// answering or rejecting later.
		carol = Stands.soap("carol:carol2024", "<LogInRequest/>");
		UserDetails details = contact("Carol Chen");
		Stands.waitFor(() -> details.findViewById(R.id.btn_call_user).isEnabled());
		Stands.click(details, R.id.btn_call_user);
		Stands.waitFor(() -> {
			synchronized (portal) {
				// remove consumes the event, so waitFor stops on the first matching ring, and a
				// later check would need a new one.
				return portal.session("carol").events.remove("incoming Alice_Archer direct");
			}
		});
		return details;
	}

	@Test
	public void openRoomJoinsMuted() {
		portal = Stands.portal();
		synchronized (portal) {
			// Dave is added before contact() runs home(), so he is already in Alice's contact list
			// when she signs in.
			portal.member("alice").contacts.add(portal.member("dave"));
		}
		tap(contact("Dave Dunn"), R.id.user_room_list, "Dave Room");

		Intent conference = Stands.waitForStart(ConferenceActivity.class);
		// Open rooms are joined with the mic muted, passed to the conference screen as the
		// muteEnter extra.
		assertTrue(conference.getBooleanExtra("muteEnter", false));
		assertEquals("Dave Dunn", conference.getStringExtra(ConferenceActivity.OWNER_DISPLAYNAME)); // whom a raised hand goes to
		assertTrue(inRoom("1004"));
		synchronized (portal) { // sign-in, home's lists and the join send credentials over TLS only
			assertTrue(portal.cleartext.toString(), portal.cleartext.isEmpty());
		}
	}

	@Test
	public void pinRoomJoinsThroughTheDialPadOnceThePinIsRight() {
		portal = Stands.portal();
		UserDetails bob = contact("Bob Baker");
		tap(bob, R.id.user_room_list, "Bob Room");
		confirm(bob.getString(R.string.dialog_pinned_room_message_desc_fa));
		synchronized (portal) { // the portal answers after the cancel, which must not spoil the next join
			dial("4321");
			UserDetails.connectingDialog.findViewById(R.id.cancel_button).performClick();
		}
		confirm(bob.getString(R.string.dialog_wrong_pin_error_desc_fa));
		dial("1111");
		confirm(bob.getString(R.string.dialog_wrong_pin_error_desc_fa));
		// The PIN that was dialled before the cancel now succeeds, showing the cancelled attempt
		// left nothing that blocks this join.
		dial("4321");

		Stands.waitForStart(ConferenceActivity.class);
		assertTrue(inRoom("1002"));
	}

	@Test
	public void lockedRoomOnlyShowsItsNotice() {
		portal = Stands.portal();
		UserDetails carol = contact("Carol Chen");
		tap(carol, R.id.user_room_list, "Carol Room");

		confirm(carol.getString(R.string.dialog_locked_room_message_desc_fa));
		// The connecting dialog must not stay up behind the locked-room notice.
		assertFalse(UserDetails.connectingDialog.isShowing());
	}

	@Test
	public void directCallAnsweredOpensTheConference() throws IOException {
		portal = Stands.portal();
		callCarol();
		Stands.post("/client/answer", "carol:carol2024", "session=" + carol);

		Stands.waitForStart(ConferenceActivity.class);
		// The answered call puts Alice in room 1001, the room joinMyRoomFromItsDetails also
		// reaches through Alice Room.
		assertTrue(inRoom("1001"));
	}

	@Test
	public void directCallDeclinedShowsItsNotice() throws IOException {
		portal = Stands.portal();
		UserDetails details = callCarol();
		Stands.post("/client/reject", "carol:carol2024", "session=" + carol);

		// The declined-call text holds a contact_name placeholder that is filled with Carol's
		// display name.
		confirm(details.getString(R.string.dialog_declined_call_message_desc_fa).replace("contact_name", "Carol Chen"));
	}

	@Test
	public void cancelWhileCallingStopsTheRinging() throws IOException {
		portal = Stands.portal();
		UserDetails details = callCarol();
		UserDetails.connectingDialog.findViewById(R.id.cancel_button).performClick();

		Stands.waitFor(() -> {
			synchronized (portal) {
				return portal.session("carol").events.contains("ringend");
			}
		});
		Stands.waitFor(() -> details.findViewById(R.id.btn_call_user).isEnabled());
		// Whichever dialog came last, whether the connecting one or a declined notice, must not be
		// showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no "declined" notice
	}

	@Test
	public void joinMyRoomFromItsDetails() {
		portal = Stands.portal();
		tap(home(), R.id.room_list, "Alice Room");
		Stands.click(Stands.open(RoomDetails.class), R.id.btn_join_room);

		Stands.waitForStart(ConferenceActivity.class);
		assertTrue(inRoom("1001"));
	}

	@Test
	public void signingInElsewhereReturnsToSignIn() throws IOException {
		portal = Stands.portal();
		UserActivity home = home();
		// A second LogIn for Alice's account from outside the app triggers the signed-in-elsewhere
		// notice.
		Stands.soap("alice:alice2024", "<LogInRequest/>");

		confirm(home.getString(R.string.dialog_signed_in_from_another_device_desc_fa));
		assertTrue(home.isFinishing());
		Stands.waitForStart(LoginActivity.class);
	}
}
