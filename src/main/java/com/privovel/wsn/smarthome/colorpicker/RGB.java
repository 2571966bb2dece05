/*
 * Red, green and blue components fixed at construction; the constructor does not clamp them to
 * 0-255.
 */
package com.privovel.wsn.smarthome.colorpicker;

/**
 * 颜色的红、绿、蓝分量（0-255）。
 */
public class RGB {
	private int red;
	private int green;
	private int blue;

	public RGB(int red, int green, int blue) {
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	public int getRed() {
		return red;
	}

	public int getGreen() {
		return green;
	}

	public int getBlue() {
		return blue;
	}
}
