package com.galvanix.cim.client.android;

import android.net.NetworkInfo;

/**
 * cim 消息监听器
 */
public interface OnCIMMessageListener {
	
	/**
	 * 连接时触发
	 */
	void onConnectionSucceed();
	
	/**
	 * 连接发生错误时触发
	 */
	void onConnectionFailed(Exception e);
	
	
	/**
	 * 连接关闭时触发
	 */
	void onConnectionClosed();
	
	/**
	 * 消息发送失败时触发
	 */
	void onMessageSentFailed(String bodyContent);
	
	/**
	 * 
	 * 收到消息时触发
	 */	
	void onMessageReceived(String message);
	
	/**
	 * 网络状态被改变时触发
	 */
	void onNetworkChanged(NetworkInfo networkInfo);
	
	
	/**
	 * 检测连接状态后触发
	 * @param isConnected
	 */
	void onConnectionStatus(boolean isConnected);
}
