/*
 * Pulls VoiceItems from the shared queue and plays the matching mp3 from external storage, using a
 * single MediaPlayer. While a clip is still playing, the thread sleeps a random interval of up to
 * one second instead of taking the next item.
 */
package com.velribex.voice;

import android.media.MediaPlayer;
import android.util.Log;

import com.velribex.util.FileUtil;

/**
 * 语音播放器
 */
class VoicePlayer implements Runnable {
	
	private MediaPlayer mp = new MediaPlayer();
	private VoiceQueue ss = new VoiceQueue();
	private volatile boolean playEnabled = true;
	
	public VoicePlayer(VoiceQueue ss) {
		this.ss = ss;
	}
	
	public void setPlayEnabled(boolean playEnabled) {
		this.playEnabled = playEnabled;
	}

	public void run() {
		// Ends once playEnabled is false or the thread is interrupted; PlayerHelper must start a new thread to resume.
		while (playEnabled) {
			if (mp.isPlaying()) {
				try {
					Thread.sleep((int)(Math.random()*1000));
				} catch (InterruptedException e) {
					return;
				}
				continue;
			} 
			VoiceItem item = ss.pop();
			// A null item ends the thread.
			if (item == null) {
				return;
			}
			String fileName = item.getText() + ".mp3";
			try {
				boolean fileExist=FileUtil.isFileExist(SoundUtils.dir + fileName);
				// Items whose file is missing are skipped. stop and reset return the player to
				// idle before the new source is set.
				if (fileExist){
					mp.stop();
					mp.reset();
					mp.setDataSource(FileUtil.getSDPATH() + SoundUtils.dir + fileName);  
					mp.prepare();
					mp.start();
				}
			} catch(Exception e) {
				Log.e("mediaPlayer", "error", e);
			}
			System.out.println("播放了：---------" + item.getText());
			try {
				Thread.sleep((int)(Math.random()*1000));
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
