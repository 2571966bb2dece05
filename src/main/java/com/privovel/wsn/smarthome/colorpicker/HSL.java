/*
 * Hue and saturation fixed at construction with a settable lightness, held as floats with no range
 * checks.
 */
package com.privovel.wsn.smarthome.colorpicker;

/**
 * 颜色的色相、饱和度、亮度。
 */
public class HSL {
	private float h;
	private float s;
	private float l;

	public HSL(float h, float s, float l) {
		this.h = h;
		this.s = s;
		this.l = l;
	}

	public float getH() {
		return h;
	}

	public float getS() {
		return s;
	}

	public float getL() {
		return l;
	}

	public void setL(float l) {
		this.l = l;
	}
}
