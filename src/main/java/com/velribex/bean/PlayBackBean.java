/*
 * Holds a recording's camera ID, file path and size, serializable as one object.
 */
package com.velribex.bean;

import java.io.Serializable;

/**
 * A recording on the camera's SD card.
 */
public class PlayBackBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String did;
	/**
	 * PlayBackAdapter reads characters 8 to 13 of this as the time shown in the row.
	 */
	private String path;
	/**
	 * A byte count; PlayBackAdapter shows it divided by 1024 as KB.
	 */
	private int size;

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}


}
