/*
 * Records from the microphone to fileName as AMR narrowband, and is meant to run on its own
 * thread. run starts the recorder and then polls the stopped flag every 20 ms. recorder is exposed
 * only between start and stop, so getAmplitude returns 0 before and after recording.
 */
package com.privovel.app.recorder;

import android.media.MediaRecorder;

/**
 * 录音：在线程中开始录音，setRecording(false) 时停止并写好文件。
 * 用 Android 的 MediaRecorder（AMR 窄带）录到给定文件。
 */
public class SpeexRecorder implements Runnable {

	private final String fileName;
	/**
	 * Volatile so the recording thread sees a stop request made from another thread.
	 */
	private volatile boolean stopped = false;
	private MediaRecorder recorder;

	public SpeexRecorder(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public void run() {
		MediaRecorder r = new MediaRecorder();
		try {
			r.setAudioSource(MediaRecorder.AudioSource.MIC);
			r.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			r.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			r.setOutputFile(fileName);
			r.prepare();
			r.start();
			// Published only after start, since getMaxAmplitude on a recorder that has not started
			// would be invalid.
			recorder = r;
			while (!stopped) {
				Thread.sleep(20);
			}
			// stop writes out the finished file; an exception here skips straight to release.
			r.stop();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on failure too, so the microphone is always released.
			recorder = null;
			r.release();
		}
	}

	/** 设为 false 时结束录音（线程可能先于 setRecording(true) 开始） */
	public void setRecording(boolean isRecording) {
		if (!isRecording) {
			stopped = true;
		}
	}

	/** 当前音量（0-32767） */
	public int getAmplitude() {
		MediaRecorder r = recorder;
		// getMaxAmplitude returns the peak since its previous call, so each poll reports only the
		// latest interval.
		return r == null ? 0 : r.getMaxAmplitude();
	}
}
