package com.calvotra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.preference.PreferenceManager;

import com.calvotra.dialogs.CallAnsweringDialog;
import com.mibevo.MibevoClientLib.MibevoClient;
import com.mibevo.vidyosample.R;
import com.mibevo.vidyosample.Stands;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import portal.Portal;

@RunWith(RobolectricTestRunner.class)
public class ConferenceActivityTest {

	private static Portal portal;
	/** Kept alive: it holds the app's message handler. */
	private static LoginActivity login;
	private static String dave;

	/**
	 * Alice signs in; Dave signs in elsewhere and calls her directly, or joins his room and invites her; she answers
	 * and the conference screen opens.
	 */
	private static ActivityController<ConferenceActivity> daveCalls(boolean invite) throws IOException {
		portal = Stands.portal();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the phone has a ringtone
		login = LoginActivityTest.signIn("alice", "alice2024");
		Stands.open(UserActivity.class);
		dave = soap("LogIn", "");
		String alice = "<entityID>" + portal.member("alice").id + "</entityID>";
		String room = "<conferenceID>" + portal.room("1004").id + "</conferenceID>";
		if (invite) {
			soap("JoinConference", room);
			soap("InviteToConference", room + alice);
		} else
			soap("DirectCall", alice);
		Stands.click(Stands.open(CallAnsweringDialog.class), R.id.positive_button);
		return Robolectric.buildActivity(ConferenceActivity.class, Stands.waitForStart(ConferenceActivity.class)).setup();
	}

	/** Dave's request to the portal's user service; the session it opens, else its answer. */
	private static String soap(String op, String fields) {
		return Stands.soap("dave:dave2024", "<" + op + "Request>" + fields + "</" + op + "Request>");
	}

	/** Dave's private chat to Alice. */
	private static void chat(String text) throws IOException {
		Stands.post("/client/chat", "dave:dave2024", "session=" + dave + "&uri=" + portal.member("alice").id + "&text="
				+ URLEncoder.encode(text, StandardCharsets.UTF_8));
	}

	/** Whether Alice is in Dave's room at the portal. */
	private static boolean inDavesRoom() {
		synchronized (portal) {
			return portal.room("1004").participants.stream().anyMatch(p -> p.name.equals("Alice Archer"));
		}
	}

	@Test
	public void controlsDriveTheClientAndHangUpLeaves() throws IOException {
		ActivityController<ConferenceActivity> screen = daveCalls(false);
		ConferenceActivity conference = screen.get();

		Stands.click(conference, R.id.action_camera_icon);
		assertEquals(0, MibevoClient.cameraDevice); // back
		Stands.click(conference, R.id.action_camera_icon);
		assertTrue(MibevoClient.cameraMuted); // off
		Stands.click(conference, R.id.action_camera_icon);
		assertFalse(MibevoClient.cameraMuted);
		assertEquals(1, MibevoClient.cameraDevice); // front
		Stands.click(conference, R.id.action_mic_icon);
		assertTrue(MibevoClient.microphoneMuted);
		Stands.click(conference, R.id.action_mic_icon);
		assertFalse(MibevoClient.microphoneMuted);
		Stands.click(conference, R.id.action_volume_icon);
		assertTrue(MibevoClient.speakerMuted);
		Stands.click(conference, R.id.action_volume_icon);
		assertFalse(MibevoClient.speakerMuted);
		screen.pause().stop().start().resume(); // back from the background
		Stands.click(conference, R.id.action_stop);

		assertTrue(conference.isFinishing());
		Stands.waitFor(() -> !inDavesRoom());
		screen.destroy();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(conference).getBoolean("Enable Microphone", false));
		AudioManager audio = (AudioManager) conference.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode()); // the phone's audio as before the call
		assertFalse(audio.isSpeakerphoneOn());
		assertTrue(((ShadowKeyguardManager.ShadowKeyguardLock) Shadow.extract(LoginActivity.keyguardLock)).isEnabled());
	}

	@Test
	public void raisedHandGoesToTheOwner() throws IOException {
		ConferenceActivity conference = daveCalls(true).get();
		Stands.click(conference, R.id.action_lecture_raise_hand_icon);

		Stands.waitFor(() -> {
			synchronized (portal) {
				return portal.session("dave").events.contains("chat Alice_Archer @ HandRise \u0001");
			}
		});
		Stands.click(conference, R.id.action_stop);
	}

	@Test
	public void moderatorMutesTheMicStopsAndRestartsTheVideoThenSendsAliceOut() throws IOException {
		ConferenceActivity conference = daveCalls(false).get();
		chat("@ MuteAudio \u0001");

		Stands.waitFor(() -> !conference.findViewById(R.id.action_mic_icon).isEnabled());
		assertTrue(MibevoClient.microphoneMuted);
		chat("@ MuteVideo \u0001");
		Stands.waitFor(() -> !conference.findViewById(R.id.action_camera_icon).isEnabled());
		assertTrue(MibevoClient.cameraMuted);
		chat("@ UnMuteVideo \u0001");
		Stands.waitFor(() -> conference.findViewById(R.id.action_camera_icon).isEnabled());
		assertFalse(MibevoClient.cameraMuted);
		Stands.click(conference, R.id.action_camera_icon); // front → back
		assertEquals(0, MibevoClient.cameraDevice);
		chat("@ LeaveConference \u0001");
		Stands.waitFor(conference::isFinishing);
		Stands.waitFor(() -> !inDavesRoom());
	}
}
