/*
 * Exercises the signed-in home screen: its room and contact lists, search results, staying online
 * over time, and both ways to sign out, the options menu and back with confirmation. The static
 * helpers sign in and open home, read a list's row texts by having the adapter build each row, and
 * tap a row found by its text; other test classes reuse them. Sign-out is confirmed when the
 * member's session disappears from the portal.
 */
package com.calvotra.activities;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvotra.structures.Entity;
import com.calvotra.views.MyIcsSpinner;
import com.mibevo.vidyosample.MibevoSampleApplication;
import com.mibevo.vidyosample.R;
import com.mibevo.vidyosample.Stands;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import portal.Portal;

@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {

	static UserActivity home() {
		LoginActivityTest.signIn("alice", "alice2024");
		return Stands.open(UserActivity.class);
	}

	/** The names a list shows (its rows' first text). */
	static List<String> rows(Activity screen, int listId, int textId) {
		ListView list = (ListView) screen.findViewById(listId);
		List<String> rows = new ArrayList<>();
		// Rows are built through the adapter instead of taken from the list's children, so rows
		// outside the visible area are read too.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
		return rows;
	}

	static void tap(Activity screen, int listId, String name) {
		ListView list = (ListView) screen.findViewById(listId);
		// Text is always read from contact_item_name, whatever list is given, and the name must be
		// present; otherwise indexOf gives -1.
		int i = rows(screen, listId, R.id.contact_item_name).indexOf(name);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	@Test
	public void homeListsMyRoomsAndMyContactsAndStaysOnline() {
		UserActivity home = home();

		// Both lists fill from portal answers, so the wait lasts until each has at least one row.
		Stands.waitFor(() -> !rows(home, R.id.room_list, R.id.contact_item_name).isEmpty()
				&& !rows(home, R.id.contact_list, R.id.contact_item_name).isEmpty());
		// The lists must match exactly, in the order the screen shows them.
		assertEquals(asList("Alice Room", "Team Room", "Weekly Review"), rows(home, R.id.room_list, R.id.contact_item_name));
		assertEquals(asList("Bob Baker", "Carol Chen", "Lobby Phone"), rows(home, R.id.contact_list, R.id.contact_item_name));

		// seven failed checks of the https portal, one each networkCheckingInterval, would show it offline
		long end = System.currentTimeMillis() + 8 * MibevoSampleApplication.networkCheckingInterval;
		// The product must stay under waitFor's 20 s limit, or the wait itself fails; with a 2000
		// ms interval it lasts 16 s, and the main looper keeps running meanwhile so check results
		// are handled.
		Stands.waitFor(() -> System.currentTimeMillis() > end);
		ImageView header = (ImageView) home.findViewById(R.id.page_header_top);
		// The header must still be the normal drawable after all those checks.
		assertEquals(R.drawable.activity_header_top, shadowOf(header.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void searchFindsMembersAndRoomsAndStarKeepsOnlineMembers() {
		UserActivity home = home();

		// A lone star must list exactly the seed's online members and no rooms.
		Stands.type(home, R.id.txt_search, "*");
		Stands.waitFor(() -> rows(home, R.id.search_result_list, R.id.contact_item_name).equals(asList("Alice Archer", "Dave Dunn")));
		// While results show, the room list is replaced by the results list.
		assertEquals(View.VISIBLE, home.findViewById(R.id.search_result_list).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.room_list).getVisibility());

		// A name query can match both a member and a room, and here the member comes first.
		Stands.type(home, R.id.txt_search, "bob");
		Stands.waitFor(() -> rows(home, R.id.search_result_list, R.id.contact_item_name).equals(asList("Bob Baker", "Bob Room")));
		tap(home, R.id.search_result_list, "Bob Room");
		// Tapping a room result starts RoomDetails with the room entity as the serializable "room"
		// extra.
		assertEquals("Bob Room", ((Entity) Stands.waitForStart(RoomDetails.class).getSerializableExtra("room")).getDisplayName());
	}

	@Test
	public void exitInTheOptionsSignsOut() {
		Portal portal = Stands.portal();
		UserActivity home = home();
		// Signing in left an open session at the portal.
		assertNotNull(portal.session("alice"));

		((MyIcsSpinner) home.findViewById(R.id.options_spinner)).setSelection(3);

		// Option index 3 must bring back sign-in and finish home; the portal may drop the session
		// only afterwards, so the session is polled.
		Stands.waitForStart(LoginActivity.class);
		assertTrue(home.isFinishing());
		Stands.waitFor(() -> portal.session("alice") == null);
	}

	@Test
	public void backOnHomeAsksAndNoKeepsRefreshingYesSignsOut() {
		Portal portal = Stands.portal();
		UserActivity home = home();
		assertNotNull(portal.session("alice"));

		// Waits for the first contact refresh, so the later addition shows up as a new row.
		Stands.waitFor(() -> !rows(home, R.id.contact_list, R.id.contact_item_name).isEmpty());
		home.onBackPressed();
		// Declining keeps home open; a contact added at the portal by a separate request must then
		// appear, which shows that refreshing continues.
		ShadowDialog.getLatestDialog().findViewById(R.id.negative_button).performClick();
		Stands.soap("alice:alice2024", "<AddToMyContactsRequest><entityID>" + portal.member("dave").id + "</entityID></AddToMyContactsRequest>");
		Stands.waitFor(() -> rows(home, R.id.contact_list, R.id.contact_item_name).contains("Dave Dunn"));

		home.onBackPressed();
		// Confirming this time signs out.
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();

		Stands.waitForStart(LoginActivity.class);
		assertTrue(home.isFinishing());
		Stands.waitFor(() -> portal.session("alice") == null);
	}
}
