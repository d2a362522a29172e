// Stand-in for the Mibevo client SDK's conference callback holder.
package com.mibevo.MibevoClientLib;

/**
 * The class (path with '/') and the names of its methods that get the conference status
 * (int status, int error, String message), events (int event, boolean on), share events, far-end
 * camera control, camera switches and participant changes.
 */
public class LmiAndroidJniConferenceCallbacks {
	public final String classPath, status, event, shareEvent, feccCameraControl, cameraSwitch, participantsChanged;

	public LmiAndroidJniConferenceCallbacks(String classPath, String status, String event, String shareEvent,
			String feccCameraControl, String cameraSwitch, String participantsChanged) {
		this.classPath = classPath;
		this.status = status;
		this.event = event;
		this.shareEvent = shareEvent;
		this.feccCameraControl = feccCameraControl;
		this.cameraSwitch = cameraSwitch;
		this.participantsChanged = participantsChanged;
	}
}
