package com.velribex.voice;

import java.util.LinkedList;

/**
 * Hands the downloaded voices to the player thread; pop waits while the queue is empty, and gives
 * null once that thread is interrupted.
 */
public class VoiceQueue {
	private LinkedList<VoiceItem> items = new LinkedList<VoiceItem>();

	public synchronized void push(VoiceItem item) {
		items.addLast(item);
		notifyAll();
	}

	public synchronized VoiceItem pop() {
		while (items.isEmpty()) {
			try {
				wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			}
		}
		return items.removeFirst();
	}
}
