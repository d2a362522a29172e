/*
 * Opens the details of the portal's first conference from the all page, checks its subject, number
 * and PIN, and joins it from there.
 */
package com.mibevo.vidyosample.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.mibevo.vidyosample.R;
import com.mibevo.vidyosample.Stands;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import portal.Portal;

@RunWith(RobolectricTestRunner.class)
public class MyConferenceListDetailsInfoAcitvityTest {

	@Test
	public void detailsShowAConferenceAndJoinIt() {
		Portal portal = Stands.portal();
		MainActivity lobby = MainActivityTest.lobby();
		synchronized (portal) {
			// The seed conference gets a 2025 start under the portal's lock before the lists load,
			// and it stays first on the all page.
			portal.conferences.get(0).start = "20250101080000";
		}
		ListView all = MyConferenceListActivityTest.allPage(MyConferenceListActivityTest.myConferences(lobby));

		// Clicking row 0 must open the details screen for that conference.
		all.performItemClick(all.getChildAt(0), 0, 0);
		MyConferenceListDetailsInfoAcitvity details = Stands.open(MyConferenceListDetailsInfoAcitvity.class);
		assertEquals("Weekly Review", ((TextView) details.findViewById(R.id.theme_con)).getText().toString());
		assertEquals("8001", ((TextView) details.findViewById(R.id.schedule_metting_no)).getText().toString());
		assertEquals("2468", ((TextView) details.findViewById(R.id.metPwd_sub)).getText().toString());

		Stands.click(details, R.id.join_icon);
		Stands.waitForStart(JoinConferenceActivity.class);
		// Joining from the details screen must put alice in room 8001, the number it displayed.
		assertTrue(MainActivityTest.inRoom(portal, "8001", "alice"));
	}
}
