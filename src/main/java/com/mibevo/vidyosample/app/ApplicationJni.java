/*
 * Exposes the native client's functions to Java as instance methods of the Application object and
 * holds one process-wide status string. Each native method needs its implementing library loaded
 * before its first call; otherwise the call throws UnsatisfiedLinkError.
 */
package com.mibevo.vidyosample.app;

import com.mibevo.MibevoClientLib.LmiAndroidJniChatCallbacks;
import com.mibevo.MibevoClientLib.LmiAndroidJniConferenceCallbacks;
import com.mibevo.MibevoClientLib.LmiAndroidJniLoginCallbacks;
import com.mibevo.MibevoClientLib.LmiAndroidJniMessageCallbacks;
import com.mibevo.vidyosample.MibevoSampleApplication;

/**
 * The application of the sample screens: the same native client as its parent, driven through
 * the LmiAndroidJni* calls, which report back to the methods named in the callback holders.
 * login_status names the screen that is signed in or joining ("" for none).
 */
public class ApplicationJni extends MibevoSampleApplication {

	/**
	 * Static, so all screens share one value; the setter stores any string, null included, without
	 * checks.
	 */
	private static String login_status = "";

	public static String getLogin_status() {
		return login_status;
	}

	public static void setLogin_status(String status) {
		login_status = status;
	}

	public native void LmiAndroidJniInitialize();

	public native void LmiAndroidJniLoginSetCallbacks(LmiAndroidJniLoginCallbacks callbacks);

	public native void LmiAndroidJniConferenceSetCallbacks(LmiAndroidJniConferenceCallbacks callbacks);

	public native void LmiAndroidJniChatSetCallbacks(LmiAndroidJniChatCallbacks callbacks);

	public native void LmiAndroidJniMessageSetCallbacks(LmiAndroidJniMessageCallbacks callbacks);

	/**
	 * The three strings go to the native side as given, and the Java side keeps no copy of them.
	 */
	public native void LmiAndroidJniLogin(String portal, String user, String password);

	public native void LmiAndroidJniLogout();

	public native void LmiAndroidJniHandleGuestLink(String portal, int port, String key, String name, String pin, boolean flag);

	public native void LmiAndroidJniLeave();

	public native void LmiAndroidJniAcceptCall();

	public native void LmiAndroidJniRejectCall();

	public native void LmiAndroidJniStartMedia();

	public native void LmiAndroidJniSetCameraDevice(int index);

	public native void LmiAndroidJniMuteCamera(boolean mute);

	public native void LmiAndroidJniMuteMicrophone(boolean mute);

	public native void LmiAndroidJniSetPreviewModeON(boolean previewModeON);

	public native void LmiAndroidJniSetOrientation(int orientation);

	public native void setPixelDensity(double density);

	public native void LmiAndroidJniResize(int width, int height);

	public native void LmiAndroidJniRender();

	public native void LmiAndroidJniRenderRelease();

	public native void LmiAndroidJniTouchEvent(int id, int type, int x, int y);

	public native void LmiAndroidJniSendGroupChatMsg(String message);
}
