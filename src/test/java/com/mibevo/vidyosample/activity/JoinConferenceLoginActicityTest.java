/*
 * Drives the guest join form under Robolectric. join() types the portal address, room number, PIN
 * and a fixed name into the form, then clicks join. guestJoin() does this on a fresh form, opens
 * the conference screen and waits until started() finds its connecting text gone. The tests read
 * rooms from the Portal returned by Stands.portal(), locking the portal object while they do.
 */
package com.mibevo.vidyosample.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;

import com.mibevo.vidyosample.R;
import com.mibevo.vidyosample.Stands;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import portal.Portal;

@RunWith(RobolectricTestRunner.class)
public class JoinConferenceLoginActicityTest {

	/** Fills the guest form as Gina Guest and taps join. */
	static void join(JoinConferenceLoginActicity form, String portal, String number, String pin) {
		Stands.type(form, R.id.metAddress, portal);
		Stands.type(form, R.id.metNum, number);
		Stands.type(form, R.id.metPwd, pin);
		Stands.type(form, R.id.metName, "Gina Guest");
		Stands.click(form, R.id.joinMetBtn);
	}

	/** A guest joins the room with that number and PIN from the guest form; the conference screen once started. */
	static JoinConferenceActivity guestJoin(String number, String pin) {
		// A new form is built and set up for each guest, and the address given is the one the
		// portal tests treat as valid.
		join(Robolectric.buildActivity(JoinConferenceLoginActicity.class).setup().get(), "http://conference-server.example",
				number, pin);
		JoinConferenceActivity screen = Stands.open(JoinConferenceActivity.class);
		Stands.waitFor(() -> started(screen));
		return screen;
	}

	/** The conference screen hides its "connecting" text once the conference has started. */
	static boolean started(JoinConferenceActivity screen) {
		return screen.findViewById(R.id.engagement_text_content).getVisibility() == View.GONE;
	}

	@Test
	public void guestWithNumberAndPinJoinsTheConference() {
		Portal portal = Stands.portal();

		guestJoin("1002", "4321");

		// The test relies on the guest being the first participant listed in room 1002.
		synchronized (portal) {
			assertEquals("Gina Guest", portal.room("1002").participants.get(0).name);
		}
	}

	@Test
	public void wrongPortalAndUnknownNumberShowTheirMessages() {
		Stands.portal();
		JoinConferenceLoginActicity form = Robolectric.buildActivity(JoinConferenceLoginActicity.class).setup().get();
		Button button = form.findViewById(R.id.joinMetBtn);

		join(form, "http://nowhere.example", "1002", "4321");
		// Waiting for the button to show its join label again lets the attempt finish before the
		// latest toast is read.
		Stands.waitFor(() -> button.getText().toString().equals("加入会议"));
		assertEquals("门户地址有误!", ShadowToast.getTextOfLatestToast());

		// The same form is reused with a valid address but an unknown number and an empty PIN,
		// which must give the other message.
		join(form, "http://conference-server.example", "9999", "");
		Stands.waitFor(() -> button.getText().toString().equals("加入会议"));
		assertEquals("开启会议失败!", ShadowToast.getTextOfLatestToast());
	}
}
