/*
 * Wraps Speex recording and playback of named clips behind one shared instance. FilePathUtils maps
 * each name to a file, so recording, local playback and online playback all use the same path for
 * a given name. Online playback downloads into that path and starts the player as soon as data
 * arrives. The isDelete flag marks an unfinished download so that release can remove the partial
 * file before stopping the player.
 */
package com.privovel.app.handler;

import com.privovel.app.recorder.SpeexDecoder;
import com.privovel.app.recorder.SpeexPlayer;
import com.privovel.app.recorder.SpeexRecorder;
import com.privovel.app.util.FilePathUtils;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 录音类
 */
public class RecorderHandler {

	private static RecorderHandler help;

	/**
	 * Creates the single instance on first use; synchronized so that concurrent first calls cannot
	 * build two.
	 */
	public static synchronized RecorderHandler getInstance() {
		if (help == null) {
			help = new RecorderHandler();
		}
		return help;
	}

	/**
	 * 录音
	 * 
	 */
	private SpeexRecorder recorderInstance = null;
	private SpeexPlayer splayer = null;

	public int getAmplitude() {
		return recorderInstance.getAmplitude();
	}

	public SpeexPlayer getSplayer() {
		return splayer;
	}

	public void pausePlay() {
		if (splayer != null) {
			splayer.pausePlay();
		}
	}

	/**
	 * 播放
	 */
	public void play(String name, final SpeexDecoder.IonPlay ionPlay, final String callback) {
		// A local file is already complete, so release must not delete it.
		isDelete = false;
		final String filePath = FilePathUtils.getRecorderFilePath(name);
		splayer = new SpeexPlayer(filePath, ionPlay, callback);
		splayer.startPlay();
	}

	private boolean isDelete = false;

	private String name;

	/**
	 * 在线播放
	 */
	public void play(String name, String url, final SpeexDecoder.IonPlay ionPlay,
			final String callback) {
		// Kept so that release can rebuild the path of the file being downloaded.
		this.name = name;
		FinalHttp fh = new FinalHttp();
		final String recorderFilePath = FilePathUtils.getRecorderFilePath(name);
		if (recorderFilePath == null || url == null || name == null) {
			return;
		}
		fh.download(url, recorderFilePath, new AjaxCallBack<File>() {
			private boolean init = false;

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
				// onStart sets init and this line clears it, so the player is created once, on the
				// first progress callback, while the download keeps writing the same file.
				if (init) {
					init = false;
					splayer = new SpeexPlayer(recorderFilePath, ionPlay,
							callback);
					splayer.startPlay();
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				init = true;
				isDelete = true;
			}

			@Override
			public void onSuccess(File t) {
				isDelete = false;
				super.onSuccess(t);
			}

		});

	}

	public void release() {
		if (splayer != null) {
			// isDelete is true only between a download's onStart and onSuccess, so only a partial
			// download is deleted.
			if (isDelete) {
				File f = new File(FilePathUtils.getRecorderFilePath(name));
				f.delete();
			}
			splayer.stopPlay();
		}
	}

	public void startRecorder(String name) {
		final String filePath = FilePathUtils.getRecorderFilePath(name);
		recorderInstance = new SpeexRecorder(filePath);
		Thread th = new Thread(recorderInstance);
		th.start();
		// The flag is switched on after the thread starts; getAmplitude is only usable between
		// startRecorder and stopRecorder, which drops the recorder.
		recorderInstance.setRecording(true);

	}

	public void stopRecorder() {
		recorderInstance.setRecording(false);
		recorderInstance = null;
	}
}
