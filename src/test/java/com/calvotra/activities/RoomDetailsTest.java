/*
 * Robolectric tests of Alice's room details screen, opened from her home list. They cover its
 * member list and options menu, the pin and lock settings, and the invite link copied to the
 * clipboard. aliceRoom waits for the row, taps it and builds RoomDetails from the started intent.
 * Checks look at both the screen and the Portal's room 1001 under its lock.
 */
package com.calvotra.activities;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.calvotra.views.MyIcsSpinner;
import com.mibevo.vidyosample.R;
import com.mibevo.vidyosample.Stands;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;

import portal.Portal;

@RunWith(RobolectricTestRunner.class)
public class RoomDetailsTest {

	/** Alice's room, opened from her home screen. */
	private static ActivityController<RoomDetails> aliceRoom(UserActivity home) {
		// The room list fills asynchronously, so the row is waited for before tapping.
		Stands.waitFor(() -> UserActivityTest.rows(home, R.id.room_list, R.id.contact_item_name).contains("Alice Room"));
		UserActivityTest.tap(home, R.id.room_list, "Alice Room");
		// setup() runs create through resume on the intent the tap started, because Robolectric
		// does not launch started activities itself.
		return Robolectric.buildActivity(RoomDetails.class, Stands.waitForStart(RoomDetails.class)).setup();
	}

	private static int icon(Button button) {
		// Resource id of the button's left drawable, which tells pinned from unpinned and locked
		// from unlocked.
		return shadowOf(button.getCompoundDrawables()[0]).getCreatedFromResId();
	}

	@Test
	public void roomDetailsShowTheMembersAndTheOptionsMenuAgainAfterAbout() throws IOException {
		Portal portal = Stands.portal();
		UserActivity home = UserActivityTest.home();
		// Dave joins Alice's room over SOAP before the screen opens, so he is the only member
		// listed.
		Stands.soap("dave:dave2024", "<JoinConferenceRequest><conferenceID>" + portal.room("1001").id + "</conferenceID></JoinConferenceRequest>");
		ActivityController<RoomDetails> screen = aliceRoom(home);
		RoomDetails room = screen.get();

		assertEquals("Alice Room", ((TextView) room.findViewById(R.id.txt_room_owner_name)).getText().toString());
		Stands.waitFor(() -> UserActivityTest.rows(room, R.id.room_member_list, R.id.participant_item_name).equals(asList("Dave Dunn")));

		for (int i = 0; i < 2; i++) { // About, Back, About again
			((MyIcsSpinner) room.findViewById(R.id.options_spinner)).setSelection(1);
			Stands.waitForStart(AboutUsActivity.class);
			// Pausing and resuming this screen plays the return from About; the second pass checks
			// that item 1 still opens About.
			screen.pause().resume();
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void roomSettingsSetAndRemoveThePinAndLockAndUnlock() {
		Portal portal = Stands.portal();
		RoomDetails room = aliceRoom(UserActivityTest.home()).get();
		Stands.click(room, R.id.settings_icon);
		Dialog settings = ShadowDialog.getLatestDialog();
		Button pin = (Button) settings.findViewById(R.id.btn_room_pin), lock = (Button) settings.findViewById(R.id.btn_room_lock);
		// A room starts unpinned and unlocked, which the toggles below rely on.
		assertEquals(R.drawable.unpinned, icon(pin));
		assertEquals(R.drawable.unlocked, icon(lock));

		pin.performClick();
		Dialog dialpad = ShadowDialog.getLatestDialog();
		// Keys 2, 4, 6, 8 and then OK set the PIN that the portal must then hold as "2468".
		for (int key : new int[] { R.id.Button02, R.id.Button04, R.id.Button06, R.id.Button08, R.id.ok_button })
			dialpad.findViewById(key).performClick();
		Stands.waitFor(() -> icon(pin) == R.drawable.pinned);
		synchronized (portal) {
			assertEquals("2468", portal.room("1001").pin);
		}
		// A second press removes the PIN without the dial pad, and the portal's pin becomes null.
		pin.performClick();
		Stands.waitFor(() -> icon(pin) == R.drawable.unpinned);
		synchronized (portal) {
			assertNull(portal.room("1001").pin);
		}

		// Lock is a plain toggle; each press flips both the icon and the portal's locked flag.
		lock.performClick();
		Stands.waitFor(() -> icon(lock) == R.drawable.locked);
		synchronized (portal) {
			assertTrue(portal.room("1001").locked);
		}
		lock.performClick();
		Stands.waitFor(() -> icon(lock) == R.drawable.unlocked);
		synchronized (portal) {
			assertFalse(portal.room("1001").locked);
		}
	}

	@Test
	public void inviteDialogCopiesTheRoomLink() {
		Stands.portal();
		RoomDetails room = aliceRoom(UserActivityTest.home()).get();

		Stands.click(room, R.id.room_invite_icon);
		Dialog invite = ShadowDialog.getLatestDialog();
		invite.findViewById(R.id.btn_copy).performClick();

		ClipboardManager clipboard = (ClipboardManager) room.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://portal.example/flex.html?key=alice1001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertFalse(invite.isShowing());
	}
}
