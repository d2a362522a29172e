/*
 * Checks inviting a member into a running conference. The owner joins room 1001, and another
 * member signs in over the client channel so it has a session to receive events. Picking that
 * member from the search results sends an invite that must land in the member's portal session.
 */
package com.mibevo.vidyosample.activity;

import static com.mibevo.vidyosample.activity.JoinConferenceActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.mibevo.vidyosample.R;
import com.mibevo.vidyosample.Stands;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import portal.Portal;

@RunWith(RobolectricTestRunner.class)
public class InvitedToCallActivityTest {

	@Test
	public void callMembersInvitesAMemberIntoTheConference() {
		Portal portal = Stands.portal();
		JoinConferenceActivityTest.signedInJoin();
		// Without a session of its own, the invitee would have no event list to check below.
		Stands.soap("bob:bobpassword", "<LogInRequest/>");
		tap(R.id.morefunction);
		tap(R.id.invited_to_call_btn);
		InvitedToCallActivity call = Stands.open(InvitedToCallActivity.class);
		ListView list = call.findViewById(R.id.search_member_list);

		Stands.type(call, R.id.search_member_edit, "Bob");
		Stands.click(call, R.id.search_member_btn);
		Stands.waitFor(() -> shadowOf(list).findIndexOfItemContainingText("Bob Baker") >= 0);
		shadowOf(list).clickFirstItemContainingText("Bob Baker");

		// The toast is the screen's confirmation that the invite was sent, and the portal is
		// checked only once it shows.
		Stands.waitFor(() -> "邀请已发送！".equals(ShadowToast.getTextOfLatestToast()));
		synchronized (portal) {
			// The invitee's events must hold exactly this one invite, naming the inviter.
			assertEquals(List.of("incoming Alice_Archer invite"), portal.session("bob").events);
		}
	}
}
