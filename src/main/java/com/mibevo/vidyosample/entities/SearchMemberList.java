/*
 * Plain mutable holder with a getter and a setter for each field, all Strings stored as given.
 * InvitedToCallActivity fills only entityID, displayName and memberStatus from search replies and
 * invites by entityID, so participantID, audio and video stay null on that path.
 */
package com.mibevo.vidyosample.entities;

/** 门户返回的一个成员（搜索结果或与会者） */
public class SearchMemberList {
	private String entityID;
	private String participantID;
	private String displayName;
	private String memberStatus;
	private String audio;
	private String video;

	public String getEntityID() {
		return entityID;
	}

	public void setEntityID(String entityID) {
		this.entityID = entityID;
	}

	public String getParticipantID() {
		return participantID;
	}

	public void setParticipantID(String participantID) {
		this.participantID = participantID;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getMemberStatus() {
		return memberStatus;
	}

	public void setMemberStatus(String memberStatus) {
		this.memberStatus = memberStatus;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}
}
