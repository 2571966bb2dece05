/*
 * Carries no message; the type alone marks the failed write.
 */
package com.galvanix.cim.client.android;

/**
 * 数据未能写入连接（连接已关闭或写入超时）
 */
public class WriteToClosedSessionException extends Exception {

	private static final long serialVersionUID = 1L;

	public WriteToClosedSessionException() {
		super();
	}
}
