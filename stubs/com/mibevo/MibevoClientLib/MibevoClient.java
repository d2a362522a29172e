// Stand-in for the Mibevo native video client: the Java side that the JNI functions of stubs/native/mibevo_client.c call.
package com.mibevo.MibevoClientLib;

import android.app.Activity;

import com.mibevo.vidyosample.MibevoSampleApplication;

import java.io.File;

/**
 * Each method stands for the native method of the same name; the first argument is the
 * application object that called it. The client keeps the call state here.
 */
public class MibevoClient {

	/** The application object that opened the client or the session. */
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

	// MibevoSampleApplication

	/** A handle (non-zero) when cafile names a readable file, else 0. */
	public static int Construct(MibevoSampleApplication a, String cafile, Activity activity) {
		app = a;
		return cafile != null && new File(cafile).canRead() ? 1 : 0;
	}

	public static boolean Dispose(MibevoSampleApplication a) {
		return true;
	}

	public static void Login(MibevoSampleApplication a, String portal, String user, String password) {
		app = a;
	}

	public static boolean SignOut(MibevoSampleApplication a) {
		return true;
	}

	public static boolean CancelLogin(MibevoSampleApplication a) {
		return true;
	}

	public static boolean LeaveConference(MibevoSampleApplication a) {
		return true;
	}

	public static boolean CancelEnteringConference(MibevoSampleApplication a) {
		return true;
	}

	public static void AnswerIncomingCall(MibevoSampleApplication a) {
	}

	public static void RejectIncomingCall(MibevoSampleApplication a) {
	}

	/** {display names, URIs} of the conference's participants. */
	public static String[][] GetParticipants(MibevoSampleApplication a) {
		return new String[][] { {}, {} };
	}

	public static void SendPrivateChat(MibevoSampleApplication a, String uri, String name, String message) {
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
		app = a;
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
		app = a;
	}

	public static void LmiAndroidJniLogout(MibevoSampleApplication a) {
	}

	public static void LmiAndroidJniHandleGuestLink(MibevoSampleApplication a, String portal, int port, String key, String name, String pin, boolean flag) {
		app = a;
	}

	public static void LmiAndroidJniLeave(MibevoSampleApplication a) {
	}

	public static void LmiAndroidJniAcceptCall(MibevoSampleApplication a) {
	}

	public static void LmiAndroidJniRejectCall(MibevoSampleApplication a) {
	}

	public static void LmiAndroidJniSendGroupChatMsg(MibevoSampleApplication a, String message) {
	}

	public static void LmiAndroidJniStartMedia(MibevoSampleApplication a) {
		mediaStarted = true;
	}

	public static void LmiAndroidJniSetCameraDevice(MibevoSampleApplication a, int index) {
		cameraDevice = index;
	}

	public static void LmiAndroidJniMuteCamera(MibevoSampleApplication a, boolean mute) {
		cameraMuted = mute;
	}

	public static void LmiAndroidJniMuteMicrophone(MibevoSampleApplication a, boolean mute) {
		microphoneMuted = mute;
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
