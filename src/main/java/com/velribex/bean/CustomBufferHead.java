/*
 * Two public int header fields, startcode and length, both 0 until set.
 */
package com.velribex.bean;

public class CustomBufferHead {
	public int startcode;
	public int length;
}
