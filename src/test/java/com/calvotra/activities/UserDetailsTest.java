/*
 * Opens a member's details from a home search and checks that the icon toggles that member in the
 * signed-in member's contacts at the portal, with its background switching between the add and
 * remove drawables to match.
 */
package com.calvotra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.mibevo.vidyosample.R;
import com.mibevo.vidyosample.Stands;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import portal.Portal;

@RunWith(RobolectricTestRunner.class)
public class UserDetailsTest {

	/**
	 * Reads under the portal's lock because server threads change contact lists; both member
	 * objects come from the same portal.
	 */
	private static boolean inAlicesContacts(Portal portal, String login) {
		synchronized (portal) {
			return portal.member("alice").contacts.contains(portal.member(login));
		}
	}

	@Test
	public void userDetailsAddThenRemoveAContact() {
		Portal portal = Stands.portal();
		UserActivity home = UserActivityTest.home();
		Stands.type(home, R.id.txt_search, "dave");
		Stands.waitFor(() -> UserActivityTest.rows(home, R.id.search_result_list, R.id.contact_item_name).contains("Dave Dunn"));
		UserActivityTest.tap(home, R.id.search_result_list, "Dave Dunn");
		UserDetails details = Stands.open(UserDetails.class);
		assertEquals("Dave Dunn", ((TextView) details.findViewById(R.id.txt_user_owner_name)).getText().toString());
		View icon = details.findViewById(R.id.add_rem_user_icon);
		assertEquals(R.drawable.add, shadowOf(icon.getBackground()).getCreatedFromResId());

		icon.performClick();
		// The click only sends a request, and the icon changes once the portal answers, so the
		// test waits for the remove drawable before checking the portal.
		Stands.waitFor(() -> shadowOf(icon.getBackground()).getCreatedFromResId() == R.drawable.remove);
		assertTrue(inAlicesContacts(portal, "dave"));

		icon.performClick();
		Stands.waitFor(() -> shadowOf(icon.getBackground()).getCreatedFromResId() == R.drawable.add);
		assertFalse(inAlicesContacts(portal, "dave"));
	}
}
