/*
 * Links a shared VoiceQueue to a VoicePlayer thread and, for each play call, a VoiceDownloader
 * thread that fills that queue.
 */
package com.velribex.voice;

public class PlayerHelper {

	/**
	 * 播放内容队列
	 */
	private VoiceQueue queue = new VoiceQueue();

	/**
	 * 播放器
	 */
	private VoicePlayer player = new VoicePlayer(queue);

	/**
	 * 初始化播放线程
	 */
	public void start() {
		Thread tc = new Thread(player);
		tc.start();
	}

	/**
	 * 播放语音
	 * 
	 * @param text
	 *            播放的内容
	 */
	public void play(String text) {
		// 单个播放
		VoiceDownloader downloader = new VoiceDownloader(queue);
		downloader.setSource(text);
		Thread tp = new Thread(downloader);
		tp.start();
	}

	public void setPlayEnabled(boolean playEnabled) {
		player.setPlayEnabled(playEnabled);
		if(playEnabled == true)
		{
			// A new player thread is needed because the player's run loop returns once it is
			// disabled.
			start();
		}
	}
}
