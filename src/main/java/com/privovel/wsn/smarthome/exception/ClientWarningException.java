/*
 * Checked exception that carries a message meant for the user. When it is built with a cause, it
 * prints that cause's stack trace. For the two generic messages below, it also passes a wrapped
 * copy to the app's exception handler.
 */
package com.privovel.wsn.smarthome.exception;

import com.privovel.wsn.smarthome.app.AppException;

public class ClientWarningException extends Exception {
	private static final long serialVersionUID = 7432827994803839841L;
	/**服务器内部错误*/
	public static final String desc_ServerInternalError = "服务器内部错误，错误报告已发送，我们会尽快解决这个问题。客服QQ:10000000";
	/**未知异常*/
	public static final String desc_Unknow = "未知异常，请重试。\n若多次出现此信息，请联系客服QQ:10000000";

	
	public ClientWarningException(String message){
		super(message);
	}
	public ClientWarningException(String message, Throwable throwable){
		super(message, throwable);
		// Both throwable and message must be non-null here, or the constructor fails with a
		// NullPointerException.
		throwable.printStackTrace();
		if(message.equals(desc_ServerInternalError)||message.equals(desc_Unknow)){
			handleClientException(message,this);
		}
	}
	
	private void handleClientException(String msg,Exception e){
		try {
			AppException.getInstance().handleException(new Exception(msg,e), false);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
}
