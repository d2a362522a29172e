// Stand-in for the Mibevo client SDK's camera capturer.
package com.mibevo.LmiDeviceManager;

/** Whether the camera capture is paused with the conference screen. */
public class LmiVideoCapturer {
	public static boolean paused;

	public static void onActivityPause() {
		paused = true;
	}

	public static void onActivityResume() {
		paused = false;
	}
}
