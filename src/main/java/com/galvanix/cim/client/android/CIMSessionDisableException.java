/*
 * Carries no message; callers learn the cause from the type alone.
 */
package com.galvanix.cim.client.android;

/**
 * 发送时没有可用的连接
 */
public class CIMSessionDisableException extends Exception {

	private static final long serialVersionUID = 1L;

	public CIMSessionDisableException() {
		super();
	}
}
