/*
 * Robolectric test that signs Alice in, opens About through the home screen's options spinner and
 * presses feedback. It then checks that a mail reaches a local GreenMail SMTPS server set up from
 * the app's feedback string resources. The server starts before and stops after each test. The
 * test waits for the confirming toast, then checks the single received message's text and its
 * attached log.
 */
package com.calvotra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calvotra.views.MyIcsSpinner;
import com.icegreen.greenmail.util.DummySSLSocketFactory;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.mibevo.vidyosample.R;
import com.mibevo.vidyosample.Stands;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.internet.MimeMessage;

import java.nio.charset.StandardCharsets;
import java.security.Security;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AboutUsActivityTest {

	private GreenMail mail;

	@Before
	public void startMailServer() {
		mail = mailServer();
	}

	@After
	public void stopMailServer() {
		mail.stop();
	}

	/** The feedback mail server the app's settings name, with its account; the JVM trusts its certificate. */
	static GreenMail mailServer() {
		// This is a JVM-wide property that is read when the default SSL socket factory is first
		// created, so it must be set before any TLS connection in the process.
		Security.setProperty("ssl.SocketFactory.provider", DummySSLSocketFactory.class.getName());
		Context app = RuntimeEnvironment.getApplication();
		ServerSetup smtps = new ServerSetup(Integer.parseInt(app.getString(R.string.feedback_server_port)),
				app.getString(R.string.feedback_server_host_name), ServerSetup.PROTOCOL_SMTPS);
		// Milliseconds that start() may wait for the server to come up.
		smtps.setServerStartupTimeout(20000);
		GreenMail mail = new GreenMail(smtps);
		mail.setUser(app.getString(R.string.feedback_from_address), app.getString(R.string.feedback_username),
				app.getString(R.string.feedback_password));
		mail.start();
		return mail;
	}

	@Test
	public void feedbackMailsTheLog() throws Exception {
		LoginActivityTest.signIn("alice", "alice2024");
		UserActivity home = Stands.open(UserActivity.class);
		((MyIcsSpinner) home.findViewById(R.id.options_spinner)).setSelection(1);
		AboutUsActivity about = Stands.open(AboutUsActivity.class);

		Stands.click(about, R.id.feedback_button);

		// The inbox is read only after the success toast shows, so the count is not checked while
		// sending may still be under way.
		Stands.waitFor(() -> "FEEDBACK SENT.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, mail.getReceivedMessages().length);
		String sent = GreenMailUtil.getWholeMessage(mail.getReceivedMessages()[0]);
		assertTrue(sent, sent.contains("alice reported from portal.example"));
		assertTrue(attachment(mail.getReceivedMessages()[0]).contains("Login process started"));
	}

	/** The text of the mail's attached log. */
	static String attachment(MimeMessage message) throws Exception {
		Multipart parts = (Multipart) message.getContent();
		// Returns the first part whose disposition is attachment (ignoring case), decoded as
		// UTF-8. A message with no attachment gives an empty string; content that is not multipart
		// fails the cast.
		for (int i = 0; i < parts.getCount(); i++)
			if (Part.ATTACHMENT.equalsIgnoreCase(parts.getBodyPart(i).getDisposition()))
				return new String(parts.getBodyPart(i).getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return "";
	}
}
