/*
 * Parses a system message list reply: a success flag, a message string and a list of
 * GetMsgItemModel entries.
 */
package com.privovel.app.model.api;

import java.util.List;

/**
 * 系统消息列表
 */
public class GetMsgModel {
	private boolean success;
	private String msg;
	/**
	 * Stays null when the reply has no msgList key.
	 */
	private List<GetMsgItemModel> msgList;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public List<GetMsgItemModel> getMsgList() {
		return msgList;
	}

	public void setMsgList(List<GetMsgItemModel> msgList) {
		this.msgList = msgList;
	}
}
