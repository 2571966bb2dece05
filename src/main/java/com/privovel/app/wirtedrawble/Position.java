/*
 * Mutable pair of integer x and y pixel coordinates; DrawPathTool reads one as the offset of its
 * shrunk stroke.
 */
package com.privovel.app.wirtedrawble;

/**
 * 坐标（像素）
 */
public class Position {
	private int x;
	private int y;

	public Position(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}
}
