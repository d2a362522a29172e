/*
 * Exercises the lobby after a VIP login as alice. It covers joining by number and PIN, the instant
 * meeting in her own room, invitations pushed to her through Stands.soap, signing out, invitation
 * links and the update check. Its static helpers are shared with the other screen tests. inRoom
 * compares participant ids with the member's id while holding the portal's lock. invitation builds
 * the request body naming room 1002 and alice, which the tests send with bob's credentials.
 */
package com.mibevo.vidyosample.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.TextView;

import com.mibevo.vidyosample.R;
import com.mibevo.vidyosample.Stands;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;


import portal.Portal;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** Signed in as alice: the VIP login, then the lobby it opens. */
	static MainActivity lobby() {
		LoginActivityTest.vipLogin("alice", "alice2024");
		return Stands.open(MainActivity.class);
	}

	/** Taps an item of the lobby's left menu. */
	static void menu(MainActivity lobby, int item) {
		Stands.click(lobby, R.id.menu);
		// The left menu opens as a popup window, so the item is looked up in the latest popup's
		// content rather than in the activity.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	static boolean inRoom(Portal portal, String extension, String login) {
		synchronized (portal) {
			// The match is by member id, not by display name.
			return portal.room(extension).participants.stream().anyMatch(p -> p.id.equals(portal.member(login).id));
		}
	}

	/** Signed in, opens that screen from the lobby's left menu; its controller. */
	static <T extends Activity> ActivityController<T> fromMenu(int item, Class<T> type) {
		menu(lobby(), item);
		// The started intent is replayed into a new controller, so the screen gets its extras and
		// setup() brings it to resumed.
		return Robolectric.buildActivity(type, Stands.waitForStart(type)).setup();
	}

	/** Once released, the ringtone's player refuses further calls, as on a device. */
	static void asOnADevice(MediaPlayer ringtone) {
		shadowOf(ringtone).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
	}

	/** Bob's invitation of alice into room 1002. */
	static String invitation(Portal portal) {
		return "<InviteToConferenceRequest><conferenceID>" + portal.room("1002").id + "</conferenceID><entityID>"
				+ portal.member("alice").id + "</entityID></InviteToConferenceRequest>";
	}

	private static void join(MainActivity lobby, String number, String pin) {
		Stands.click(lobby, R.id.joinMetImg);
		// The join form is a dialog, taken as the latest one shown.
		Dialog form = ShadowDialog.getLatestDialog();
		((TextView) form.findViewById(R.id.meeting_no)).setText(number);
		((TextView) form.findViewById(R.id.meeting_pass)).setText(pin);
		form.findViewById(R.id.conferencebt).performClick();
	}

	@Test
	public void joinByNumberAndPinOpensTheConferenceAndAWrongPinShowsItsToast() {
		Portal portal = Stands.portal();
		MainActivity lobby = lobby();

		join(lobby, "1002", "1111");
		// A wrong PIN must raise its toast and leave alice outside room 1002. The same lobby then
		// joins with the right PIN.
		Stands.waitFor(() -> "会议号或密码有误！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(inRoom(portal, "1002", "alice"));

		join(lobby, "1002", "4321");
		Stands.waitForStart(JoinConferenceActivity.class);
		assertTrue(inRoom(portal, "1002", "alice"));
	}

	@Test
	public void instantMeetingOpensMyRoomsConference() {
		Portal portal = Stands.portal();
		MainActivity lobby = lobby();

		Stands.click(lobby, R.id.immediatelyMetImg);

		Stands.waitForStart(JoinConferenceActivity.class);
		assertTrue(inRoom(portal, "1001", "alice"));
	}

	@Test
	public void invitationRejectedClosesTheDialogAndAcceptedOpensTheConference() throws Exception {
		Portal portal = Stands.portal();
		// Every data source is given empty media info, so the shadow player can prepare and play
		// the ringtone without error.
		ShadowMediaPlayer.setMediaInfoProvider(ringtone -> new ShadowMediaPlayer.MediaInfo());
		lobby();
		String invite = invitation(portal);

		// The request sent with bob's credentials reaches alice's session, and the lobby shows it
		// as a dialog.
		Stands.soap("bob:bobpassword", invite);
		Stands.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Bob邀请你才加会议！", // the lobby keeps the caller's first word
				((TextView) dialog.findViewById(R.id.content_tv)).getText().toString());
		dialog.findViewById(R.id.dialogclear_btn_cancles).performClick();
		assertFalse(dialog.isShowing());
		Stands.waitFor(() -> { // the rejection, sent on its own thread, is in before the next invitation
			synchronized (portal) {
				return portal.session("alice").ringRoom == null;
			}
		});

		// The same dialog object shows again for the second invitation, and its accept button must
		// join room 1002.
		Stands.soap("bob:bobpassword", invite);
		Stands.waitFor(dialog::isShowing);
		dialog.findViewById(R.id.dialogclear_btn_suress).performClick();
		Stands.waitForStart(JoinConferenceActivity.class);
		assertTrue(inRoom(portal, "1002", "alice"));
	}

	@Test
	public void signOutAfterARejectedInvitationReachesTheLogin() {
		Portal portal = Stands.portal();
		ShadowMediaPlayer.setMediaInfoProvider(ringtone -> new ShadowMediaPlayer.MediaInfo());
		MainActivity lobby = lobby();
		Stands.soap("bob:bobpassword", invitation(portal));
		Stands.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		// The player is made device-like before the rejection, so whatever the rejection does to
		// it must also hold on a device.
		asOnADevice(lobby.player);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogclear_btn_cancles).performClick();

		// Back in the lobby asks for confirmation, and the positive button must lead to the login
		// screen.
		lobby.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Stands.waitForStart(LoginActivity.class);
	}

	@Test
	public void invitationLinkIsTriedOnceNotOnEveryResume() {
		Stands.portal();
		lobby();
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mibevo://http//conference-server.example/?confid=1002"));
		Robolectric.buildActivity(LoadingActivity.class, link).setup();
		// The hub passes the link on to the lobby. The lobby's start intent is replayed into a
		// controller so the test can pause and resume it.
		ActivityController<MainActivity> lobby = Robolectric.buildActivity(MainActivity.class, Stands.waitForStart(MainActivity.class)).setup();

		// Room 1002 wants a PIN: the join form comes back with the number filled in.
		Stands.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.meeting_no) != null);
		Dialog form = ShadowDialog.getLatestDialog();
		assertEquals("1002", ((TextView) form.findViewById(R.id.meeting_no)).getText().toString());
		// Pausing and resuming must not try the link again: the latest dialog must still be the
		// same join form.
		lobby.pause().resume();
		assertSame(form, ShadowDialog.getLatestDialog());
	}

	@Test
	public void signedOutByTheServerShowsTheDialogAndReturnsToLogin() throws Exception {
		lobby();

		// A password change made by alice at the server must sign this session out, which the
		// lobby shows as a dialog whose button returns to the login.
		Stands.soap("alice:alice2024", "<UpdatePasswordRequest><password>alice2025</password></UpdatePasswordRequest>");
		Stands.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogclear_btn_lixian).performClick();

		Stands.waitForStart(LoginActivity.class);
	}

	@Test
	public void checkForUpdateAnswersBothWays() {
		Portal portal = Stands.portal();
		MainActivity lobby = lobby();

		menu(lobby, R.id.leftmenu_item06Layout);
		Stands.waitFor(() -> "当前版本是最新的".equals(ShadowToast.getTextOfLatestToast()));

		// With portal.update set to 2, the same menu item must show an alert dialog instead of the
		// up-to-date toast.
		portal.update = 2;
		menu(lobby, R.id.leftmenu_item06Layout);
		Stands.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
