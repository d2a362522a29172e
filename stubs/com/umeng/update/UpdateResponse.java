// Stand-in for the Umeng update SDK's update description (com.umeng.update.UpdateResponse).
package com.umeng.update;

public class UpdateResponse {
	/** the versionCode offered by the server */
	public final String version;

	/**
	 * Holds only the version, unlike the Umeng SDK's UpdateResponse, which also carries the update
	 * log, APK path and size.
	 */
	UpdateResponse(String version) {
		this.version = version;
	}
}
