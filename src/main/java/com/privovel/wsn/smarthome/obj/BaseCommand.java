/*
 * Holds a command code, a home id and a map from device name to StateObj, and records its
 * construction time for TimeCommand.
 */
package com.privovel.wsn.smarthome.obj;

import java.util.HashMap;
import java.util.Map;

public class BaseCommand implements TimeCommand{
	/**
	 * 指令
	 */
	private String cmdCode;

	/**
	 * 客户端发送时间
	 */
	private long clientSendTime;

	/**
	 * 指令设备状态字典
	 */
	private Map<String, StateObj> cmdMap = new HashMap<String, StateObj>();

	private int homeId;

	/**
	 * Epoch milliseconds at construction; no setter changes it later.
	 */
	public BaseCommand() {
		clientSendTime = System.currentTimeMillis();
	}

	public String getCmdCode() {
		return cmdCode;
	}

	public void setCmdCode(String cmdCode) {
		this.cmdCode = cmdCode;
	}

	public Map<String, StateObj> getCmdMap() {
		return cmdMap;
	}

	public void setCmdMap(Map<String, StateObj> cmdMap) {
		this.cmdMap = cmdMap;
	}

	public int getHomeId() {
		return homeId;
	}

	public void setHomeId(int homeId) {
		this.homeId = homeId;
	}

	/**
	 * Example: code "A" with one entry k gives "指令:A设备:k状态:" followed by that StateObj's toString
	 * and a space. With several entries the order follows the HashMap and is not fixed.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("指令:").append(cmdCode);
		for (String name : cmdMap.keySet()) {
			builder.append("设备:").append(name).append("状态:")
					.append(cmdMap.get(name)).append(" ");
		}
		return builder.toString();
	}

	@Override
	public long getClientSendTime() {
		return clientSendTime;
	}
}
