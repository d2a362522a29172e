/*
 * Helpers that every screen test uses: starting the portal, polling a condition while pumping the
 * main looper, catching the activities the app starts, and talking to the portal over HTTP as
 * another client. Waiting runs the main looper between checks, so results posted back from other
 * threads are delivered. open combines waiting for a started intent with building the activity
 * from that intent.
 */
package com.mibevo.vidyosample;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import portal.Portal;

/** What the tests share: the portal stand-in with a fresh seed, waiting on the app's threads, and screen helpers. */
public final class Stands {

	/** The portal stand-in on 127.0.0.1:80, its seed loaded anew. */
	public static Portal portal() {
		return Portal.start("stubs/portal-data.txt", 80);
	}

	/** Runs the main looper until the condition holds; fails after 20 seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Idling first runs queued main-thread work before the condition is checked.
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean())
				return;
			// The deadline is checked after the condition, so a condition that holds at the
			// deadline still passes; the 50 ms sleep gives other threads time between polls.
			if (System.currentTimeMillis() > end)
				fail("timed out");
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for the app to start an activity of that class and returns its intent. */
	public static Intent waitForStart(Class<? extends Activity> type) {
		Intent[] started = new Intent[1];
		waitFor(() -> {
			Intent next;
			// Drains every started intent in order and keeps the last one for that class; intents
			// for other classes are consumed and lost, so a later wait for another class won't see
			// them.
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
				if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName()))
					started[0] = next;
			return started[0] != null;
		});
		return started[0];
	}

	/** Opens the screen the app asked for, as Android would. */
	public static <T extends Activity> T open(Class<T> type) {
		return Robolectric.buildActivity(type, waitForStart(type)).setup().get();
	}

	/** As another member's client: POSTs the body to the portal with Basic auth "login:password" (none if null); the session it opens, else its answer. */
	public static String post(String path, String auth, String body) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://portal.example" + path).openConnection();
			c.setDoOutput(true);
			// A null auth sends no Authorization header, as the guest calls in the tests do.
			if (auth != null)
				c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8)));
			c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
			// Reading a header sends the request; when the portal sets a session header, that
			// header is returned instead of the body.
			String session = c.getHeaderField("X-Client-Session");
			return session != null ? session : new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** As that member's client: a request to the portal's user service; the session it opens, else its answer. */
	public static String soap(String auth, String request) {
		// Wraps the request element in a SOAP 1.1 envelope body, and the element's name selects
		// the operation.
		return post("/services/v1_1/MibevoPortalUserService/", auth,
				"<Envelope xmlns=\"http://schemas.xmlsoap.org/soap/envelope/\"><Body>" + request + "</Body></Envelope>");
	}

	public static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	public static void click(Activity screen, int id) {
		View view = screen.findViewById(id);
		view.performClick();
		// Clicks often post work to the main thread, and idling runs that work before the caller
		// checks the outcome.
		ShadowLooper.idleMainLooper();
	}
}
