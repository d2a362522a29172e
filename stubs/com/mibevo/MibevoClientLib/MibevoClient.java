// Stand-in for the Mibevo native video client: the Java side that the JNI functions of stubs/native/mibevo_client.c call.
package com.mibevo.MibevoClientLib;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.mibevo.vidyosample.MibevoSampleApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

/**
 * Each method stands for the native method of the same name; the first argument is the
 * application object that called it. The client keeps the call state here and talks to the
 * portal over its client channel (plain HTTP at the portal signed in to): it signs in, polls the
 * session's events about twice a second and turns them into callbacks. Calvotra's callbacks are
 * the application's own methods (they post to its handler); the sample's are the methods named in
 * the LmiAndroidJni*Callbacks holders, called on the main thread on the newest live activity of
 * the named class.
 */
public class MibevoClient {

	/** The application object that made the last call. */
	public static MibevoSampleApplication app;

	public static LmiAndroidJniLoginCallbacks loginCallbacks;
	public static LmiAndroidJniConferenceCallbacks conferenceCallbacks;
	public static LmiAndroidJniChatCallbacks chatCallbacks;
	public static LmiAndroidJniMessageCallbacks messageCallbacks;

	public static boolean cameraMuted, microphoneMuted, speakerMuted, previewMode, rendering, mediaStarted;
	public static boolean forceMibevoProxy, videoDock, statusBar, videoStreams = true, echoCancellation;
	/** Orientation and camera device as the caller numbers them. */
	public static int cameraDevice, orientation, width, height, micVolume;
	public static double pixelDensity;

	/** http://HOST[:PORT] of the portal, the portal's session id (null when signed out), and whether the sample signed in. */
	static volatile String base, session;
	static volatile boolean sample;
	/** Whether the client is in a conference: only then does leaving or the portal's `ended` end a call. */
	static volatile boolean inConference;

	private static final Handler main = new Handler(Looper.getMainLooper());
	/** Live activities; the one created or brought to the front last is at the end. */
	private static final List<Activity> activities = new ArrayList<>();
	private static final Application.ActivityLifecycleCallbacks tracker = new Application.ActivityLifecycleCallbacks() {
		public void onActivityCreated(Activity t, Bundle state) { front(t); }
		public void onActivityStarted(Activity t) { front(t); }
		public void onActivityResumed(Activity t) { front(t); }
		public void onActivityPaused(Activity t) {}
		public void onActivityStopped(Activity t) {}
		public void onActivitySaveInstanceState(Activity t, Bundle state) {}
		public void onActivityDestroyed(Activity t) { activities.remove(t); }
	};

	private static void front(Activity t) {
		activities.remove(t);
		activities.add(t);
	}

	/** Remembers the caller; a new application object gets the activity tracker and starts without a session. */
	private static void use(MibevoSampleApplication a) {
		if (app != a) {
			session = null;
			inConference = false;
			activities.clear();
			a.registerActivityLifecycleCallbacks(tracker);
		}
		app = a;
	}

	// The portal's client channel

	/** http://HOST[:PORT] of a portal address with or without scheme and path. */
	static String base(String portal) {
		return "http://" + portal.replaceFirst("^(?i)https?://", "").replaceFirst("[/?#].*", "");
	}

	/** The pairs (name, value, ...) form-urlencoded. */
	static String form(String... pairs) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2)
			b.append(i == 0 ? "" : "&").append(pairs[i]).append('=')
					.append(URLEncoder.encode(pairs[i + 1] == null ? "" : pairs[i + 1], StandardCharsets.UTF_8));
		return b.toString();
	}

	/** POSTs the body; {code, body, X-Client-Session} of the answer, or null when nothing answers. */
	static String[] post(String url, String type, String auth, String body) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(5000);
			c.setReadTimeout(5000);
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", type);
			if (auth != null)
				c.setRequestProperty("Authorization", auth);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			int code = c.getResponseCode();
			InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
			String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
			return new String[] { "" + code, text, c.getHeaderField("X-Client-Session") };
		} catch (IOException e) {
			return null;
		}
	}

	static boolean ok(String[] answer) {
		return answer != null && answer[0].equals("200");
	}

	/** POSTs BASE/client/COMMAND with the session s and the pairs; null when signed out or nothing answers. */
	static String[] command(String s, String command, String... pairs) {
		String rest = form(pairs);
		return s == null ? null : post(base + "/client/" + command, "application/x-www-form-urlencoded", null,
				form("session", s) + (rest.isEmpty() ? "" : "&" + rest));
	}

	/** Leaves the conference; true when the client was in one. */
	static boolean left() {
		boolean was = inConference;
		inConference = false;
		return was;
	}

	/** Sends the command on a new thread, then runs then (if any) there. */
	static void send(MibevoSampleApplication a, Runnable then, String command, String... pairs) {
		use(a);
		String s = session;
		new Thread(() -> {
			command(s, command, pairs);
			if (then != null)
				then.run();
		}).start();
	}

	/** Signs in on a new thread: the login callbacks, then polls while this session lasts. */
	static void signIn(MibevoSampleApplication a, boolean sampleSide, String portal, String user, String password) {
		use(a);
		session = null;
		new Thread(() -> {
			String b = base(portal);
			String[] r = post(b + "/services/v1_1/MibevoPortalUserService/", "text/xml; charset=UTF-8",
					"Basic " + Base64.encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP),
					"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
							+ "xmlns:v1=\"http://portal.mibevo.com/user/v1_1\"><soapenv:Body><v1:LogInRequest/></soapenv:Body></soapenv:Envelope>");
			sample = sampleSide;
			if (ok(r)) {
				base = b;
				session = r[2];
				if (sample)
					login(3, 0, "");
				else
					a.loginSuccessfulCallback();
				poll(r[2]);
			} else if (r != null && r[0].equals("401")) {
				if (sample)
					login(2, 1, "Wrong user name or password");
				else
					a.wrongUsernamePasswordCallback();
			} else if (sample)
				login(2, 1, "No answer from the portal " + b);
			else
				a.wrongPortalAddressCallback();
		}).start();
	}

	/** Polls the events of session s on this thread about twice a second while it is the client's session. */
	static void poll(String s) {
		while (s.equals(session)) {
			String[] r = command(s, "events");
			if (r != null && !ok(r))
				return;
			if (r != null)
				for (String line : r[1].split("\r?\n"))
					if (!line.isEmpty() && s.equals(session))
						event(line);
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Fires the callbacks of one event line. */
	static void event(String line) {
		String[] f = line.split(" ", 3);
		String name = f.length > 1 ? f[1] : "", text = f.length > 2 ? f[2] : "", shown = name.replace('_', ' ');
		MibevoSampleApplication a = app;
		switch (f[0]) {
		case "started":
			inConference = true;
			if (sample) status(101, 0, ""); else a.callStartedCallback();
			break;
		case "declined":
			if (!sample) a.endCallingCallback();
			break;
		case "incoming":
			if (sample) status(105, 0, "Incoming calls from: " + shown); else a.callReceivedCallback(shown, text.equals("direct"));
			break;
		case "ringend":
			if (sample) status(106, 0, ""); else a.endRingingCallback();
			break;
		case "ended":
			if (!inConference)
				break;
			inConference = false;
			if (sample) status(104, 0, ""); else a.callEndedCallback();
			break;
		case "chat":
			if (sample) chat(false, uri(name), shown, text); else a.privateChatCallback(uri(name), shown, text);
			break;
		case "groupchat":
			if (sample) chat(true, uri(name), shown, text);
			break;
		case "elsewhere":
			if (sample) login(2, 0, ""); else a.signedInFromAnotherDeviceCallback();
			break;
		case "signedout":
			if (sample) login(2, 0, ""); else a.signOutCallback();
			break;
		}
	}

	/** {display names, URIs} of the session's current conference. */
	static String[][] participants() {
		String[] r = command(session, "participants");
		List<String> names = new ArrayList<>(), uris = new ArrayList<>();
		if (ok(r))
			for (String line : r[1].split("\r?\n")) {
				String[] f = line.split("\t", 2);
				if (f.length == 2) {
					names.add(f[0]);
					uris.add(f[1]);
				}
			}
		return new String[][] { names.toArray(new String[0]), uris.toArray(new String[0]) };
	}

	/** The URI of the participant whose name (spaces as '_') this is, or "". */
	static String uri(String name) {
		String[][] p = participants();
		for (int i = 0; i < p[0].length; i++)
			if (p[0][i].replace(' ', '_').equals(name))
				return p[1][i];
		return "";
	}

	// The sample's callbacks

	static void login(int status, int error, String message) {
		if (loginCallbacks != null) fire(loginCallbacks.classPath, loginCallbacks.loginStatus, status, error, message);
	}

	static void status(int status, int error, String message) {
		if (conferenceCallbacks != null) fire(conferenceCallbacks.classPath, conferenceCallbacks.status, status, error, message);
	}

	static void conferenceEvent(int event, boolean on) {
		if (conferenceCallbacks != null) fire(conferenceCallbacks.classPath, conferenceCallbacks.event, event, on);
	}

	static void chat(boolean group, String uri, String name, String text) {
		if (chatCallbacks != null) fire(chatCallbacks.classPath, chatCallbacks.chatMsgRcv, group, uri, name, text);
	}

	/** On the main thread, calls the method of that name on the newest live activity of that class ('/' form); skipped when either is missing. */
	static void fire(String classPath, String method, Object... args) {
		main.post(() -> {
			for (int i = activities.size() - 1; i >= 0; i--) {
				Activity t = activities.get(i);
				if (t.getClass().getName().equals(classPath.replace('/', '.'))) {
					for (Method m : t.getClass().getDeclaredMethods())
						if (m.getName().equals(method) && m.getParameterCount() == args.length)
							try {
								m.setAccessible(true);
								m.invoke(t, args);
							} catch (InvocationTargetException e) {
								throw new RuntimeException(e.getCause());
							} catch (IllegalAccessException e) {
							}
					return;
				}
			}
		});
	}

	// MibevoSampleApplication

	/** A handle (non-zero) when cafile names a readable file, else 0. */
	public static int Construct(MibevoSampleApplication a, String cafile, Activity activity) {
		use(a);
		return cafile != null && new File(cafile).canRead() ? 1 : 0;
	}

	public static boolean Dispose(MibevoSampleApplication a) {
		signOut(a);
		return true;
	}

	/** Ends polling and the portal session. */
	static void signOut(MibevoSampleApplication a) {
		use(a);
		String s = session;
		session = null;
		new Thread(() -> command(s, "signout")).start();
	}

	public static void Login(MibevoSampleApplication a, String portal, String user, String password) {
		signIn(a, false, portal, user, password);
	}

	public static boolean SignOut(MibevoSampleApplication a) {
		signOut(a);
		return true;
	}

	public static boolean CancelLogin(MibevoSampleApplication a) {
		return true;
	}

	public static boolean LeaveConference(MibevoSampleApplication a) {
		send(a, left() ? a::callEndedCallback : null, "leave");
		return true;
	}

	public static boolean CancelEnteringConference(MibevoSampleApplication a) {
		send(a, a::endCallingCallback, "cancel");
		return true;
	}

	public static void AnswerIncomingCall(MibevoSampleApplication a) {
		send(a, null, "answer");
	}

	public static void RejectIncomingCall(MibevoSampleApplication a) {
		send(a, a::endRingingCallback, "reject");
	}

	/** {display names, URIs} of the conference's participants, asked on a worker thread. */
	public static String[][] GetParticipants(MibevoSampleApplication a) {
		use(a);
		FutureTask<String[][]> task = new FutureTask<>(MibevoClient::participants);
		new Thread(task).start();
		try {
			return task.get();
		} catch (Exception e) {
			return new String[][] { {}, {} };
		}
	}

	public static void SendPrivateChat(MibevoSampleApplication a, String uri, String name, String message) {
		send(a, null, "chat", "uri", uri, "text", message);
	}

	public static void SetForceMibevoProxy(MibevoSampleApplication a, boolean force) {
		forceMibevoProxy = force;
	}

	public static void EnableVideoDock(MibevoSampleApplication a, boolean enable) {
		videoDock = enable;
	}

	public static void EnableStatusBar(MibevoSampleApplication a, boolean enable) {
		statusBar = enable;
	}

	public static void EnableAllVideoStreams(MibevoSampleApplication a) {
		videoStreams = true;
	}

	public static void DisableAllVideoStreams(MibevoSampleApplication a) {
		videoStreams = false;
	}

	public static void SetPreviewModeON(MibevoSampleApplication a, boolean on) {
		previewMode = on;
	}

	public static void MuteCamera(MibevoSampleApplication a, boolean mute) {
		cameraMuted = mute;
	}

	public static void MuteMicrophone(MibevoSampleApplication a, boolean mute) {
		microphoneMuted = mute;
	}

	public static void MuteSpeaker(MibevoSampleApplication a, boolean mute) {
		speakerMuted = mute;
	}

	public static void SetMicVolume(MibevoSampleApplication a, int volume) {
		micVolume = volume;
	}

	public static void SetEchoCancellation(MibevoSampleApplication a, boolean on) {
		echoCancellation = on;
	}

	public static void SetCameraDevice(MibevoSampleApplication a, int index) {
		cameraDevice = index;
	}

	public static void SetOrientation(MibevoSampleApplication a, int o) {
		orientation = o;
	}

	public static void Render(MibevoSampleApplication a) {
		rendering = true;
	}

	public static void RenderRelease(MibevoSampleApplication a) {
		rendering = false;
	}

	public static void Resize(MibevoSampleApplication a, int w, int h) {
		width = w;
		height = h;
	}

	public static void TouchEvent(MibevoSampleApplication a, int id, int type, int x, int y) {
	}

	// ApplicationJni

	public static void LmiAndroidJniInitialize(MibevoSampleApplication a) {
		use(a);
	}

	public static void LmiAndroidJniLoginSetCallbacks(MibevoSampleApplication a, LmiAndroidJniLoginCallbacks c) {
		loginCallbacks = c;
	}

	public static void LmiAndroidJniConferenceSetCallbacks(MibevoSampleApplication a, LmiAndroidJniConferenceCallbacks c) {
		conferenceCallbacks = c;
	}

	public static void LmiAndroidJniChatSetCallbacks(MibevoSampleApplication a, LmiAndroidJniChatCallbacks c) {
		chatCallbacks = c;
	}

	public static void LmiAndroidJniMessageSetCallbacks(MibevoSampleApplication a, LmiAndroidJniMessageCallbacks c) {
		messageCallbacks = c;
	}

	public static void LmiAndroidJniLogin(MibevoSampleApplication a, String portal, String user, String password) {
		signIn(a, true, portal, user, password);
	}

	public static void LmiAndroidJniLogout(MibevoSampleApplication a) {
		signOut(a);
	}

	/** Joins the room with that key as a guest at http://portal:port; the portal's `started` brings status 101, a refusal status 103. */
	public static void LmiAndroidJniHandleGuestLink(MibevoSampleApplication a, String portal, int port, String key, String name, String pin, boolean flag) {
		use(a);
		session = null;
		new Thread(() -> {
			String b = base(portal).replaceFirst(":\\d+$", "") + ":" + port;
			String[] r = post(b + "/client/guest", "application/x-www-form-urlencoded", null, form("key", key, "name", name, "pin", pin));
			if (ok(r)) {
				base = b;
				sample = true;
				session = r[1].trim();
				poll(session);
			} else
				status(103, 1, r == null ? "No answer from the portal " + b
						: r[0].equals("404") ? "No room with that key" : "Wrong PIN or the room is locked");
		}).start();
	}

	public static void LmiAndroidJniLeave(MibevoSampleApplication a) {
		send(a, left() ? () -> status(104, 0, "") : null, "leave");
	}

	public static void LmiAndroidJniAcceptCall(MibevoSampleApplication a) {
		send(a, null, "answer");
	}

	public static void LmiAndroidJniRejectCall(MibevoSampleApplication a) {
		send(a, null, "reject");
	}

	public static void LmiAndroidJniSendGroupChatMsg(MibevoSampleApplication a, String message) {
		send(a, null, "groupchat", "text", message);
	}

	public static void LmiAndroidJniStartMedia(MibevoSampleApplication a) {
		mediaStarted = true;
	}

	public static void LmiAndroidJniSetCameraDevice(MibevoSampleApplication a, int index) {
		cameraDevice = index;
	}

	public static void LmiAndroidJniMuteCamera(MibevoSampleApplication a, boolean mute) {
		use(a);
		cameraMuted = mute;
		conferenceEvent(1204, !mute);
	}

	public static void LmiAndroidJniMuteMicrophone(MibevoSampleApplication a, boolean mute) {
		use(a);
		microphoneMuted = mute;
		conferenceEvent(1205, !mute);
	}

	public static void LmiAndroidJniSetPreviewModeON(MibevoSampleApplication a, boolean on) {
		previewMode = on;
	}

	public static void LmiAndroidJniSetOrientation(MibevoSampleApplication a, int o) {
		orientation = o;
	}

	public static void setPixelDensity(MibevoSampleApplication a, double density) {
		pixelDensity = density;
	}

	public static void LmiAndroidJniResize(MibevoSampleApplication a, int w, int h) {
		width = w;
		height = h;
	}

	public static void LmiAndroidJniRender(MibevoSampleApplication a) {
		rendering = true;
	}

	public static void LmiAndroidJniRenderRelease(MibevoSampleApplication a) {
		rendering = false;
	}

	public static void LmiAndroidJniTouchEvent(MibevoSampleApplication a, int id, int type, int x, int y) {
	}
}
