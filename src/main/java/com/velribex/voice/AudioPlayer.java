/*
 * AudioPlayStart starts one playing thread that drains the buffer into an AudioTrack.
 * AudioPlayStop clears the volatile flag, waits for that thread to end and then empties the
 * buffer.
 */
package com.velribex.voice;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.velribex.bean.CustomBuffer;
import com.velribex.bean.CustomBufferData;

/**
 * Plays the camera's audio: 8 kHz mono PCM16 packets taken from a CustomBuffer on its own thread.
 */
public class AudioPlayer {
	private CustomBuffer audioBuffer;
	private volatile boolean bAudioPlaying = false;
	private Thread playThread;

	public AudioPlayer(CustomBuffer buffer) {
		audioBuffer = buffer;
	}

	public boolean isAudioPlaying() {
		return bAudioPlaying;
	}

	public boolean AudioPlayStart() {
		synchronized (this) {
			// A second start while playing is ignored and still returns true.
			if (bAudioPlaying) {
				return true;
			}
			bAudioPlaying = true;
			playThread = new Thread(new Runnable() {
				public void run() {
					play();
				}
			});
			playThread.start();
			return true;
		}
	}

	public void AudioPlayStop() {
		synchronized (this) {
			if (!bAudioPlaying || playThread == null) {
				return;
			}
			bAudioPlaying = false;
		}
		try {
			playThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		playThread = null;
		// The buffer is emptied only after the thread has ended, so no stale packets play on the
		// next start.
		audioBuffer.ClearAll();
	}

	private void play() {
		int minBuf = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// The track buffer is twice the larger of the platform minimum and 1024 bytes.
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuf, 1024) * 2, AudioTrack.MODE_STREAM);
		track.play();
		while (bAudioPlaying) {
			CustomBufferData data = audioBuffer.RemoveData();
			// An empty buffer is polled again after 10 ms; an interrupt ends playback, and the
			// track is still stopped and released.
			if (data == null) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					break;
				}
				continue;
			}
			track.write(data.data, 0, data.head.length);
		}
		track.stop();
		track.release();
	}
}
