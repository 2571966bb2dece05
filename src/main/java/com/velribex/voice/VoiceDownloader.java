/*
 * Once given text, downloads spoken audio for it into SoundUtils.dir as text plus ".mp3", then
 * pushes a VoiceItem for that text onto the shared queue read by VoicePlayer.
 */
package com.velribex.voice;

import com.velribex.http.HttpDownloader;

import java.net.URLEncoder;

/**
 * 语音下载器
 */
class VoiceDownloader implements Runnable {
	
	private VoiceQueue ss = new VoiceQueue();
	private String text;
	
	public VoiceDownloader(VoiceQueue ss) {
		this.ss = ss;
	}
	
	public void setSource(String source) {
		this.text =source;
	}

	public void run() {
		// The loop has no exit. Clearing text after the push means each source is fetched once,
		// after which the thread only sleeps up to 500 ms per pass.
		while(true) {
			if (text != null ) {
				String fileName = text + ".mp3";
				HttpDownloader netfile=new HttpDownloader();
				netfile.downFile("http://translate.google.cn/translate_tts?ie=UTF-8&q=" + URLEncoder.encode(text) + "&tl=zh-CN&total=1&idx=0&textlen=8", SoundUtils.dir, fileName);
				VoiceItem voice = new VoiceItem( text );
				System.out.println( "准备播放：" + text );
				ss.push(voice);
				text = null;
			}
			try {
				Thread.sleep((int)(Math.random()*500));
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
