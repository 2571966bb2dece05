/*
 * Plays one voice recording in a small dialog-style screen. The recording is described by a JSON
 * string in the intent extra "strJson", read once the first "VOICE_PLAY" text is removed. Playback
 * runs through the RecorderHandler singleton, with this activity as its SpeexDecoder.IonPlay
 * listener. OnPlayTime drives the progress bar, and OnFinish hands the callback string back as a
 * RESULT_OK result and closes the screen. The button toggles isPlay and the hint animation between
 * pause and resume, and onDestroy releases the shared player.
 */
package com.privovel.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.privovel.app.R;
import com.privovel.app.handler.RecorderHandler;
import com.privovel.app.recorder.SpeexDecoder;
import com.privovel.app.util.FilePathUtils;
import com.privovel.app.view.NormalProgressBar;

import java.io.File;

import net.tsz.afinal.annotation.view.ViewInject;

public class DialogPlayRecord extends BasicFinalActivity implements SpeexDecoder.IonPlay {

	@ViewInject(id = R.id.btnAction, click = "Action")
	ImageView btnAction;

	boolean isPlay = true;

	@ViewInject(id = R.id.imgHintAnim)
	ImageView imgHintAnim;

	@ViewInject(id = R.id.normalProgressBar1)
	NormalProgressBar proBar;

	private String url;
	private String voice_name;
	private String callback;

	private long current_time = 0;

	/**
	 * On resume, the last reported play time is added to timeTag, which OnPlayTime adds to every
	 * later report. If the handler no longer holds a player, playback starts again from the url.
	 */
	public void Action(View v) {

		if (isPlay) {
			isPlay = false;
			RecorderHandler.getInstance().pausePlay();
			btnAction.setImageDrawable(this.getResources().getDrawable(R.drawable.glyphicons_173_play));
			AnimationDrawable animationDrawable = (AnimationDrawable) imgHintAnim.getDrawable();
			animationDrawable.stop();
		} else {
			isPlay = true;
			timeTag += current_time;
			if (RecorderHandler.getInstance().getSplayer() != null) {
				RecorderHandler.getInstance().getSplayer().startPlay();
			} else {
				RecorderHandler.getInstance().play(this.voice_name, url, this, callback);
			}
			btnAction.setImageDrawable(this.getResources().getDrawable(R.drawable.glyphicons_174_pause));
			AnimationDrawable animationDrawable = (AnimationDrawable) imgHintAnim.getDrawable();
			animationDrawable.start();
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_play_record);

		this.setFinishOnTouchOutside(true);

		JSONObject json = JSONObject.parseObject(getIntent().getStringExtra("strJson").replaceFirst("VOICE_PLAY", ""));
		this.voice_name = json.getString("voice_name");
		this.url = json.getString("url");
		this.callback = json.getString("callback");
		if (json.containsKey("voice_length")) {
			voice_length = json.getLongValue("voice_length");
		}
		// The progress bar needs a non-zero length to scale against, so it is hidden when
		// voice_length is absent or zero.
		if (voice_length == 0) {
			proBar.setVisibility(View.GONE);
		}

		if (voice_name.equals("")) {
			// Takes the text between the last '+' and the last '.' of the url, so
			// "dir/a+rec01.spx" gives "rec01".
			voice_name = url.substring(url.lastIndexOf("+") + 1, url.lastIndexOf("."));
		}

		File file = new File(FilePathUtils.getRecorderFilePath(voice_name));
		// The overload without a url is used when the recording is already stored under the
		// derived name.
		if (file.exists()) {// 如果本地存在这个文件的话播放本地，不再连接后台
			RecorderHandler.getInstance().play(voice_name, this, callback);
		} else {
			RecorderHandler.getInstance().play(voice_name, url, this, callback);
		}
		
		AnimationDrawable animationDrawable = (AnimationDrawable) imgHintAnim.getDrawable();
		animationDrawable.start();
	}

	@Override
	protected void onDestroy() {
		RecorderHandler.getInstance().release();

		super.onDestroy();
	}

	private long voice_length = 0;
	private long timeTag = 0;

	@Override
	public void OnFinish(String callback) {
		Intent it = new Intent();
		it.putExtra("callback", callback);
		setResult(RESULT_OK, it);
		finish();
	}

	@Override
	public void OnPlayTime(long current_time) {
		this.current_time = current_time;
		if (voice_length != 0) {
			// With timeTag 0, current_time 5000 and voice_length 20, this gives 5000 / 200 = 25.
			long currentCount = (timeTag + current_time) / (voice_length * 10);
			proBar.setCurrentCount(currentCount);
		}
	}
}
