/*
 * Immutable wrapper set once in the constructor; MibevoMyAccountResponderFragment fills it with
 * the first entityID in the reply.
 */
package com.mibevo.vidyosample.entities;

/** myAccount 的应答：要加入的房间的 entityID */
public class MibevoResponse {
	private String requestEid;

	public MibevoResponse(String requestEid) {
		this.requestEid = requestEid;
	}

	public String getRequestEid() {
		return requestEid;
	}
}
