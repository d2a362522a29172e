/*
 * Plain mutable holder for one conference entry. Every field except checked is a String stored as
 * given, with no parsing or validation, so callers convert numbers and dates themselves.
 */
package com.mibevo.vidyosample.entities;

/** 我的会议列表中的一个会议 */
public class GetConferenceList {
	private String id;
	private String no;
	private String title;
	private String password;
	private String description;
	/**
	 * Kept as text with no format enforced, so parsing is up to the reader.
	 */
	private String startDate;
	/**
	 * Also plain text; no unit is fixed here.
	 */
	private String duration;
	private String endpoints;
	private String status;
	private String userId;
	private boolean checked;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getEndpoints() {
		return endpoints;
	}

	public void setEndpoints(String endpoints) {
		this.endpoints = endpoints;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public boolean isChecked() {
		return checked;
	}
}
