// Stand-in for the Mibevo client SDK's chat callback holder.
package com.mibevo.MibevoClientLib;

/** The class (path with '/') and the method (boolean group, String uri, String name, String message) that get chat messages. */
public class LmiAndroidJniChatCallbacks {
	public final String classPath, chatMsgRcv;

	public LmiAndroidJniChatCallbacks(String classPath, String chatMsgRcv) {
		this.classPath = classPath;
		this.chatMsgRcv = chatMsgRcv;
	}
}
