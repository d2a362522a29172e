/*
 * Carries the portal base URL and the credentials that fragments need to build a SOAP request, and
 * gives out the credentials only as a ready-made Authorization header value.
 */
package com.mibevo.vidyosample.entities;

import android.util.Base64;

/** 访问门户 SOAP 服务所需的信息 */
public class MibevoInfo {
	private String portal;
	private String userName;
	private String password;

	public MibevoInfo(String portal, String userName, String password) {
		this.portal = portal;
		this.userName = userName;
		this.password = password;
	}

	public String getPortal() {
		return portal;
	}

	/** Authorization 请求头的值 */
	public String getAuthorization() {
		// Encodes user:password as Base64 on one line (NO_WRAP), because a header value cannot
		// contain line breaks; getBytes uses the platform default charset.
		return "Basic " + Base64.encodeToString((userName + ":" + password).getBytes(), Base64.NO_WRAP);
	}
}
