// Stand-in for the Mibevo client SDK's message callback holder.
package com.mibevo.MibevoClientLib;

/** The class (path with '/') and the method (String message) that get the client's outgoing messages. */
public class LmiAndroidJniMessageCallbacks {
	public final String classPath, messageOut;

	public LmiAndroidJniMessageCallbacks(String classPath, String messageOut) {
		this.classPath = classPath;
		this.messageOut = messageOut;
	}
}
