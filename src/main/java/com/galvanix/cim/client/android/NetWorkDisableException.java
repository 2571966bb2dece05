/*
 * Carries a message supplied by the caller; onConnectionFailed skips its delayed reconnect when
 * given this type.
 */
package com.galvanix.cim.client.android;

/**
 * 网络不可用
 */
public class NetWorkDisableException extends Exception {

	private static final long serialVersionUID = 1L;

	public NetWorkDisableException(String message) {
		super(message);
	}
}
