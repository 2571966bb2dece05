/*
 * Represents one customer-service chat message: the fields that go over the wire, plus local-only
 * flags that serialize=false keeps out of JSON output. For voice messages the msg text is parsed
 * on demand by getJsMessage, and the voice getters read from that result. toMessage builds the
 * outgoing body by hand instead of serializing the bean.
 */
package com.privovel.app.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

/**
 * 客服对话中的一条消息。action 为 message、message_image、message_voice 等；语音消息的 msg 是
 * {voice_name, voice_length, voice_url} 的 JSON。
 */
public class MTalkMessage {
	/**
	 * New messages default to plain text until setAction changes it.
	 */
	private String action = "message";
	private String msg;
	private String msgid;
	private String roomid;
	private long time;
	private String user_name;
	private String img_local_path;
	private boolean showLoading;
	private boolean uploadSuccess;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public String getRoomid() {
		return roomid;
	}

	public void setRoomid(String roomid) {
		this.roomid = roomid;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	@JSONField(serialize = false)
	public String getImg_local_path() {
		return img_local_path;
	}

	public void setImg_local_path(String img_local_path) {
		this.img_local_path = img_local_path;
	}

	@JSONField(serialize = false)
	public boolean isShowLoading() {
		return showLoading;
	}

	public void setShowLoading(boolean showLoading) {
		this.showLoading = showLoading;
	}

	@JSONField(serialize = false)
	public boolean isUploadSuccess() {
		return uploadSuccess;
	}

	public void setUploadSuccess(boolean uploadSuccess) {
		this.uploadSuccess = uploadSuccess;
	}

	/** msg 作为 JSON 读出（语音消息） */
	@JSONField(serialize = false)
	public JSONObject getJsMessage() {
		JSONObject json = null;
		try {
			// Parses msg afresh on every call, so each voice getter reparses the whole string.
			json = JSON.parseObject(msg);
		} catch (Exception e) {
		}
		// A msg that is null, is not a JSON object or fails to parse gives an empty object, so the
		// voice getters return null or 0 instead of throwing.
		return json == null ? new JSONObject() : json;
	}

	@JSONField(serialize = false)
	public String getVoiceName() {
		return getJsMessage().getString("voice_name");
	}

	@JSONField(serialize = false)
	public int getVoiceLength() {
		// getIntValue yields 0 when voice_length is absent.
		return getJsMessage().getIntValue("voice_length");
	}

	@JSONField(serialize = false)
	public String getVoiceUrl() {
		return getJsMessage().getString("voice_url");
	}

	/**
	 * 发往客服通道的消息体
	 */
	public JSONObject toMessage() {
		// Only five fields are copied; time, img_local_path and the two flags never reach the
		// channel.
		JSONObject json = new JSONObject();
		json.put("action", action);
		json.put("msg", msg);
		json.put("msgid", msgid);
		json.put("roomid", roomid);
		json.put("user_name", user_name);
		return json;
	}
}
