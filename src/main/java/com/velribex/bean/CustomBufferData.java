/*
 * Pairs a buffer head with its payload bytes; both are public and null until set.
 */
package com.velribex.bean;

public class CustomBufferData {
	public CustomBufferHead head;
	public byte[] data;
}
