/*
 * Wraps one chat-channel message: routing ids, a type and a JSON body. Each new instance gets its
 * own random UUID as msgID, and the body can be set from a JSONObject or from any bean, which
 * fastjson converts.
 */
package com.privovel.app.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.UUID;

/**
 * 聊天通道上的一条消息：{msgID, myTalkId, tarTalkId, type, message}。type 为 message、push、csmsg_*、search_*；
 * message 是消息体的 JSON。新建时带一个新的 msgID，type 为 message（聊天消息的发送处都不另设 type）。
 */
public class SocketMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	private String msgID;
	private String myTalkId;
	private String tarTalkId;
	private String type;
	private JSONObject message;

	public SocketMessage() {
		msgID = UUID.randomUUID().toString();
		type = "message";
	}

	public SocketMessage(String type) {
		// Calls the no-argument constructor first, so a typed message still gets a fresh msgID.
		this();
		this.type = type;
	}

	/**
	 * 把消息体转成指定类型
	 */
	public static <T> T getMessage(JSONObject message, Class<T> clazz) {
		// A null body yields null instead of throwing; otherwise fastjson maps the body's keys
		// onto clazz.
		return message == null ? null : JSON.toJavaObject(message, clazz);
	}

	public String getMsgID() {
		return msgID;
	}

	public void setMsgID(String msgID) {
		this.msgID = msgID;
	}

	public String getMyTalkId() {
		return myTalkId;
	}

	public void setMyTalkId(String myTalkId) {
		this.myTalkId = myTalkId;
	}

	public String getTarTalkId() {
		return tarTalkId;
	}

	public void setTarTalkId(String tarTalkId) {
		this.tarTalkId = tarTalkId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public JSONObject getMessage() {
		return message;
	}

	public void setMessage(JSONObject message) {
		this.message = message;
	}

	/**
	 * 对象（聊天消息、客服锁定消息等）按其属性转成 JSON 作为消息体
	 */
	public void setMessage(Object message) {
		// Only bean- or map-like arguments convert to a JSONObject; a String or a collection makes
		// the cast throw ClassCastException.
		this.message = message == null ? null : (JSONObject) JSON.toJSON(message);
	}
}
