// Stand-in for the Mibevo client SDK's login callback holder.
package com.mibevo.MibevoClientLib;

/** The class (path with '/') and the method (int status, int error, String message) that get the login status. */
public class LmiAndroidJniLoginCallbacks {
	public final String classPath, loginStatus;

	public LmiAndroidJniLoginCallbacks(String classPath, String loginStatus) {
		this.classPath = classPath;
		this.loginStatus = loginStatus;
	}
}
