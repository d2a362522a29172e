/*
 * Tests the conference screen: joining as a member or as a guest, toggling microphone and camera
 * through the client library, showing room info, leaving by back or through the exit screen, and
 * the owner managing another participant. The helpers search every window on screen, because the
 * controls live in dialogs and popups as well as in the activity. They also wait for the member
 * list's progress dialogs to close before reading it. Outcomes are checked at the portal under its
 * lock.
 */
package com.mibevo.vidyosample.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.mibevo.MibevoClientLib.MibevoClient;
import com.mibevo.vidyosample.R;
import com.mibevo.vidyosample.Stands;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.function.Predicate;

import portal.Portal;

@RunWith(RobolectricTestRunner.class)
public class JoinConferenceActivityTest {

	/** Alice signs in, joins her room 1001 from the lobby's join popup; the conference screen once started. */
	static JoinConferenceActivity signedInJoin() {
		// The VIP sign-in leads to the lobby, whose join button opens a popup that holds the room
		// number field.
		LoginActivityTest.vipLogin("alice", "alice2024");
		MainActivity lobby = Stands.open(MainActivity.class);
		Stands.click(lobby, R.id.joinMetImg);
		((TextView) shown(R.id.meeting_no)).setText("1001");
		tap(R.id.conferencebt);
		JoinConferenceActivity screen = Stands.open(JoinConferenceActivity.class);
		// Polls the same started check the guest-join tests use, so callers get a screen that is
		// already in the conference.
		Stands.waitFor(() -> JoinConferenceLoginActicityTest.started(screen));
		return screen;
	}

	/** The view with that id in a window on screen (activity, dialog or popup), the newest window first; null if none. */
	static View shown(int id) {
		// Walks the windows from newest to oldest, so a popup over the activity wins when both
		// hold the same id.
		for (int i = WindowManagerGlobal.getInstance().getWindowViews().size() - 1; i >= 0; i--) {
			View view = WindowManagerGlobal.getInstance().getWindowViews().get(i).findViewById(id);
			// A view that is not shown, such as one in a hidden panel, is passed over so that an
			// older window's visible copy can be found.
			if (view != null && view.isShown())
				return view;
		}
		// tap and text don't check for null, so an id with no shown view fails inside them.
		return null;
	}

	static void tap(int id) {
		shown(id).performClick();
		// Runs the work the click posted to the main thread before the next step.
		ShadowLooper.idleMainLooper();
	}

	static String text(int id) {
		return ((TextView) shown(id)).getText().toString();
	}

	@Test
	public void micAndCameraFollowTheClientAndInfoShowsTheRoom() {
		Stands.portal();
		signedInJoin();

		tap(R.id.info);
		// Each toggle is confirmed by its label changing, which follows the client's state and not
		// just the tap.
		tap(R.id.open_the_audio);
		Stands.waitFor(() -> text(R.id.open_the_audio).equals("开启音频"));
		tap(R.id.open_the_audio);
		Stands.waitFor(() -> text(R.id.open_the_audio).equals("关闭音频"));
		tap(R.id.open_the_camera);
		Stands.waitFor(() -> text(R.id.open_the_camera).equals("开启相机"));
		tap(R.id.open_the_camera);
		Stands.waitFor(() -> text(R.id.open_the_camera).equals("关闭相机"));
		tap(R.id.turn_the_camera);
		// Switching cameras takes effect at once: the label flips and the client's cameraDevice
		// becomes 0, then returns to 1 on the next tap.
		assertEquals("前置相机", text(R.id.turn_the_camera));
		assertEquals(0, MibevoClient.cameraDevice);
		tap(R.id.turn_the_camera);
		assertEquals("后置相机", text(R.id.turn_the_camera));
		assertEquals(1, MibevoClient.cameraDevice);

		tap(R.id.morefunction);
		tap(R.id.conference_info_btn);
		// The info popup shows the room number and a join link built from it.
		assertEquals("1001", text(R.id.conference_no_txt));
		assertEquals("http://conference-server.example/conference/flash/mail.html?no=1001", text(R.id.conference_url_txt));
	}

	@Test
	public void backWithConfirmLeavesToTheLobby() {
		Portal portal = Stands.portal();
		JoinConferenceActivity screen = signedInJoin();

		// Back is sent as a key event through dispatchKeyEvent, so the screen's own key handling
		// shows the confirmation dialog.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Stands.waitForStart(MainActivity.class);
		synchronized (portal) {
			// Leaving empties room 1001 at the portal.
			assertTrue(portal.room("1001").participants.isEmpty());
		}
	}

	@Test
	public void exitScreenLeaveTakesTheGuestBackToTheForm() {
		Portal portal = Stands.portal();
		JoinConferenceActivity screen = JoinConferenceLoginActicityTest.guestJoin("1002", "4321");

		// The back image opens the exit screen, and its exit button leaves the room and returns
		// the guest to the join form.
		Stands.click(screen, R.id.back_conference_images);
		Stands.click(Stands.open(ExitConferenceActivity.class), R.id.exit_btn);

		Stands.waitForStart(JoinConferenceLoginActicity.class);
		synchronized (portal) {
			assertTrue(portal.room("1002").participants.isEmpty());
		}
	}

	/** Waits until the member list is fetched (its progress dialogs are gone); the list. */
	static ListView members() {
		// Fetching the list shows progress dialogs, and the list is complete only when none is
		// showing.
		Stands.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
		return (ListView) shown(R.id.member_list);
	}

	/** Taps Gus's row in the member list, checks the dialog's label of that button and taps it; then checks Gus at the portal. */
	static void manage(Portal portal, int button, String label, Predicate<Portal.Participant> gus) {
		// Rows are matched by text, so the first row containing the guest's name is tapped.
		shadowOf(members()).clickFirstItemContainingText("Gus");
		// The button's label reflects the guest's current state, so the dialog must show the right
		// action before it is tapped.
		assertEquals(label, text(button));
		tap(button);
		// Waits for the list to be fetched again after the change, then checks the portal's second
		// participant, which is the guest after the owner.
		members();
		synchronized (portal) {
			assertTrue(gus.test(portal.room("1001").participants.get(1)));
		}
	}

	@Test
	public void ownerMutesStopsAndRemovesAParticipant() {
		Portal portal = Stands.portal();
		signedInJoin();
		// The guest joins over the client channel with the room key, and its session is kept so
		// its events can be read.
		String gus = Stands.post("/client/guest", null, "key=alice1001&name=Gus").trim();

		tap(R.id.morefunction);
		tap(R.id.merber_management_btn);
		// The owner is listed first and the guest second, the order that manage relies on.
		assertEquals(0, shadowOf(members()).findIndexOfItemContainingText("Alice Archer"));
		assertEquals(1, shadowOf(members()).findIndexOfItemContainingText("Gus"));

		// Each pair switches one thing off and back on: audio off must leave video on and audio on
		// restores it, then the same for video.
		manage(portal, R.id.dialog_btn_member2, "关闭音频", p -> !p.audio && p.video);
		manage(portal, R.id.dialog_btn_member2, "开启音频", p -> p.audio);
		manage(portal, R.id.dialog_btn_member1, "关闭相机", p -> !p.video && p.audio);
		manage(portal, R.id.dialog_btn_member1, "开启相机", p -> p.video);
		shadowOf(members()).clickFirstItemContainingText("Gus");
		// The third button removes the participant; the guest receives an ended event and only the
		// owner remains.
		tap(R.id.dialog_btn_member3);
		Stands.waitFor(() -> Stands.post("/client/events", null, "session=" + gus).contains("ended"));
		synchronized (portal) {
			assertEquals(1, portal.room("1001").participants.size());
		}
	}

	@Test
	public void memberListChangesOnlyOnTheMainThreadWithTheListsNotice() {
		Stands.portal();
		signedInJoin();
		Stands.post("/client/guest", null, "key=alice1001&name=Gus");
		// AsyncTask work goes to a paused executor, so the background fetch and its hand-back to
		// the main thread can be run separately.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);

		tap(R.id.morefunction);
		tap(R.id.merber_management_btn);
		ListView list = (ListView) shown(R.id.member_list);
		background.runAll(); // the fetch has run, its result not yet handed back to the main thread
		// After the fetch but before the main looper runs, the ListView's count still matches its
		// adapter, so the adapter's data was not changed from the background.
		assertEquals(list.getCount(), list.getAdapter().getCount());
		ShadowLooper.idleMainLooper();
		// Once the main looper runs, the result is delivered and both participants show.
		assertEquals(2, list.getCount());
	}
}
