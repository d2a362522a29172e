/*
 * Plain holder for a signed-in user's profile: the account's own identity, plus the portal address
 * and portal login that go with it. Every field is a String stored as given, with no checks, so
 * empty or malformed values pass through unchanged.
 */
package com.mibevo.vidyosample.entities;

/** userLogon 接口返回的用户信息 */
public class UserLogon {
	private String id;
	private String loginName;
	private String name;
	private String email;
	private String mibevoLoginName;
	private String mibevoLoginPwd;
	private String mibevoExtension;
	/**
	 * Stored as given; the SOAP callers here append the service path directly to a portal address,
	 * so one used that way must end with a slash.
	 */
	private String mibevoPortal;
	private String mibevoAdminLoginName;
	private String mibevoAdminLoginPwd;
	/**
	 * Stored as given; nothing here checks that it is a well-formed URL.
	 */
	private String joinConferenceUrl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMibevoLoginName() {
		return mibevoLoginName;
	}

	public void setMibevoLoginName(String mibevoLoginName) {
		this.mibevoLoginName = mibevoLoginName;
	}

	public String getMibevoLoginPwd() {
		return mibevoLoginPwd;
	}

	public void setMibevoLoginPwd(String mibevoLoginPwd) {
		this.mibevoLoginPwd = mibevoLoginPwd;
	}

	public String getMibevoExtension() {
		return mibevoExtension;
	}

	public void setMibevoExtension(String mibevoExtension) {
		this.mibevoExtension = mibevoExtension;
	}

	public String getMibevoPortal() {
		return mibevoPortal;
	}

	public void setMibevoPortal(String mibevoPortal) {
		this.mibevoPortal = mibevoPortal;
	}

	public void setMibevoAdminLoginName(String mibevoAdminLoginName) {
		this.mibevoAdminLoginName = mibevoAdminLoginName;
	}

	public void setMibevoAdminLoginPwd(String mibevoAdminLoginPwd) {
		this.mibevoAdminLoginPwd = mibevoAdminLoginPwd;
	}

	public String getJoinConferenceUrl() {
		return joinConferenceUrl;
	}

	public void setJoinConferenceUrl(String joinConferenceUrl) {
		this.joinConferenceUrl = joinConferenceUrl;
	}
}
