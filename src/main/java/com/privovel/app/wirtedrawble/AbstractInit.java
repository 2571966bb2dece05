/*
 * Holds the grid layout of the writing page as plain get/set pairs: the page size, the row count
 * and height, the cell width and count, the width left over after whole cells, and a scale.
 * MySurfaceView fills it once its size is known, and the drawing tools read it.
 */
package com.privovel.app.wirtedrawble;

public class AbstractInit {
	
	private int rowCount;
	private int rowHeight;
	/**
	 * This is the width modulo the cell width. For example, a width of 1030 with cells of 128
	 * leaves 6.
	 */
	private int rowModWidth;
	private int rowRectCount;
	private int rowRectWidth;
	private int scale;
	private Size size;
	
	public int getRowCount() {
		return rowCount;
	}
	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}
	public int getRowHeight() {
		return rowHeight;
	}
	public void setRowHeight(int rowHeight) {
		this.rowHeight = rowHeight;
	}
	public int getRowModWidth() {
		return rowModWidth;
	}
	public void setRowModWidth(int rowModWidth) {
		this.rowModWidth = rowModWidth;
	}
	public int getRowRectCount() {
		return rowRectCount;
	}
	public void setRowRectCount(int rowRectCount) {
		this.rowRectCount = rowRectCount;
	}
	public int getRowRectWidth() {
		return rowRectWidth;
	}
	public void setRowRectWidth(int rowRectWidth) {
		this.rowRectWidth = rowRectWidth;
	}
	public int getScale() {
		return scale;
	}
	public void setScale(int scale) {
		this.scale = scale;
	}
	public Size getSize() {
		return size;
	}
	public void setSize(Size size) {
		this.size = size;
	}
	
	
	

}
