/*
 * Plays an audio file with MediaPlayer, which is made on the first startPlay and released by
 * stopPlay. While playing, tick posts itself on the main thread every 100 ms to report the
 * position. It stops posting itself once the player is paused or gone. Reaching the end and
 * failing to start both release the player and pass the callback string to OnFinish.
 */
package com.privovel.app.recorder;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * 播放录音文件（Android 的 MediaPlayer），播放中每100毫秒回报已播放时间，结束时回调 OnFinish(callback)
 */
public class SpeexPlayer {

	private final String fileName;
	private final SpeexDecoder.IonPlay ionPlay;
	private final String callback;
	private MediaPlayer player;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable tick = new Runnable() {
		public void run() {
			// Read once into a local so that a concurrent stopPlay setting the field to null
			// cannot cause a null dereference mid-check.
			MediaPlayer p = player;
			if (p != null && p.isPlaying()) {
				if (ionPlay != null) {
					ionPlay.OnPlayTime(p.getCurrentPosition());
				}
				handler.postDelayed(this, 100);
			}
		}
	};

	public SpeexPlayer(String fileName, SpeexDecoder.IonPlay ionPlay, String callback) {
		this.fileName = fileName;
		this.ionPlay = ionPlay;
		this.callback = callback;
	}

	public void startPlay() {
		try {
			// A player kept after pausePlay is reused, so playback resumes where it paused.
			if (player == null) {
				player = new MediaPlayer();
				player.setDataSource(fileName);
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						stopPlay();
						if (ionPlay != null) {
							ionPlay.OnFinish(callback);
						}
					}
				});
				// prepare is synchronous and blocks the caller until the file is ready.
				player.prepare();
			}
			player.start();
			handler.post(tick);
		} catch (Exception e) {
			e.printStackTrace();
			stopPlay();
			if (ionPlay != null) {
				ionPlay.OnFinish(callback);
			}
		}
	}

	public void pausePlay() {
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	public void stopPlay() {
		// Removed first so that no further tick runs against a released player.
		handler.removeCallbacks(tick);
		if (player != null) {
			try {
				// stop throws IllegalStateException in some player states; it is ignored so that
				// release still runs.
				player.stop();
			} catch (Exception e) {
			}
			player.release();
			player = null;
		}
	}
}
