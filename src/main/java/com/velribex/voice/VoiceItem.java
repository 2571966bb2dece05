package com.velribex.voice;

/**
 * A text waiting to be spoken.
 */
public class VoiceItem {
	private String text;

	public VoiceItem(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
