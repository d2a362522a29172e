/*
 * Checks the crash path from start to finish: while a member is signed in, the crash intent opens
 * the send-log screen, which mails a report with an attachment and then takes the app back to
 * sign-in. Each test starts its own mail server and stops it afterwards, so the count of received
 * messages always starts at zero.
 */
package com.calvotra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.mibevo.vidyosample.Stands;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SendLogActivityTest {

	private GreenMail mail;

	@Before
	public void startMailServer() {
		mail = AboutUsActivityTest.mailServer();
	}

	@After
	public void stopMailServer() {
		mail.stop();
	}

	@Test
	public void crashReportIsMailedAndSignInComesBack() {
		LoginActivityTest.signIn("alice", "alice2024");
		Stands.waitForStart(UserActivity.class);
		// what the app's uncaught exception handler starts before it ends the process
		Intent crash = new Intent("com.calvotra.SEND_LOG").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Resolving the bare action through the package manager shows that the manifest routes it
		// to SendLogActivity, before the screen is built directly from that intent.
		assertEquals(SendLogActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(crash, 0).activityInfo.name);

		Robolectric.buildActivity(SendLogActivity.class, crash).setup();

		Stands.waitForStart(LoginActivity.class);
		// Mail goes out while the main looper keeps running, so the count is polled rather than
		// read once, and it must reach exactly one message.
		Stands.waitFor(() -> mail.getReceivedMessages().length == 1);
		String sent = GreenMailUtil.getWholeMessage(mail.getReceivedMessages()[0]);
		assertTrue(sent, sent.contains("Subject: portal.example/alice crashed"));
		assertTrue(sent, sent.contains("Content-Disposition: attachment"));
	}
}
