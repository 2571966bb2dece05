package com.velribex.bean;

import java.util.LinkedList;

/**
 * Queue of audio packets between the camera callback thread and the audio player thread.
 */
public class CustomBuffer {
	private LinkedList<CustomBufferData> datas = new LinkedList<CustomBufferData>();

	public synchronized void addData(CustomBufferData data) {
		datas.addLast(data);
	}

	public synchronized CustomBufferData RemoveData() {
		return datas.isEmpty() ? null : datas.removeFirst();
	}

	public synchronized void ClearAll() {
		datas.clear();
	}
}
