/*
 * Plain holder for one chat line: sender name, date text and message text, plus the flag that
 * ChatMsgViewAdapter reads to pick the left or right row.
 */
package com.mibevo.vidyosample.entities;

/** 一条聊天消息，msgType 为 true 表示收到的，false 表示自己发的 */
public class ChatMsgEntity {
	private String name;
	private String date;
	private String text;
	private boolean msgType;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean getMsgType() {
		return msgType;
	}

	public void setMsgType(boolean msgType) {
		this.msgType = msgType;
	}
}
