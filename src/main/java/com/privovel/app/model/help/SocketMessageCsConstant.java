/*
 * Holds command name strings as constants so callers share one spelling; the values mix case, as
 * in GetHistory and quit, so matches must be exact.
 */
package com.privovel.app.model.help;

/***
 * 客服发的引令
 */
public class SocketMessageCsConstant {
	
	public static final String CS_GET_HISTORY="GetHistory";
	public static final String CS_OPEN_ROOM="OpenRoom";
	
	public static final String cs_MESAGE="Message";
	public static final String CS_GET_USER_INFO="GetUserInfo";
	public static final String CS_GET_CUSTOMER_LIST="GetCustomerList";
	public static final String CS_LOCKED="Locked";
	public static final String QUIT="quit";
	public static final String CS_NOTIC="notic";
}
