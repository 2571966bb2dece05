/*
 * Extends the base player with a tool row. When the extras are present, they overwrite the shared
 * SystemValue fields before the base setup runs. The tool buttons then toggle camera audio and
 * two-way talk and pick the stream resolution. Each toggle pairs a NativeCaller command with a
 * local player or recorder, and finish stops both pairs so neither keeps running after the screen
 * closes. Clicks this class doesn't handle fall through to PlayBaseActivity.
 */
package com.velribex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privovel.app.R;
import com.velribex.bean.SystemValue;
import com.velribex.voice.CustomAudioRecorder;

import vstc2.nativecaller.NativeCaller;

/**
 * The full live view: PlayBaseActivity's stream with its tool bar shown for snapshot, listening,
 * talking and the resolution. The camera comes from SystemValue, or from the cameraid extras of the
 * four-camera view.
 */
public class PlayActivity extends PlayBaseActivity implements CustomAudioRecorder.AudioRecordResult {

	private CustomAudioRecorder customAudioRecorder;
	private Button audioButton;
	private Button talkButton;
	/**
	 * Tracks talk state here, since the recorder is never asked whether it is running.
	 */
	private boolean isTalking = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// Without the extras, SystemValue keeps the camera that was set before this screen opened.
		if (intent.getStringExtra("cameraid") != null) {
			SystemValue.deviceId = intent.getStringExtra("cameraid");
			SystemValue.deviceName = intent.getStringExtra("camera_name");
			SystemValue.devicePass = intent.getStringExtra("camera_pwd");
			SystemValue.account = intent.getStringExtra("camera_user");
		}
		// Runs after SystemValue is filled, so the values are in place before the base setup runs.
		super.onCreate(savedInstanceState);
		customAudioRecorder = new CustomAudioRecorder(this);

		linearLayout2.setVisibility(View.VISIBLE);
		// Inflates the tool row straight into linearLayout2, which is made visible first.
		getLayoutInflater().inflate(R.layout.ipcam_play_tools, linearLayout2);
		findViewById(R.id.ipcam_take_pic).setOnClickListener(this);
		audioButton = (Button) findViewById(R.id.ipcam_audio);
		audioButton.setOnClickListener(this);
		talkButton = (Button) findViewById(R.id.ipcam_talk);
		talkButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ipcam_take_pic) {
			// the next frame is saved by PlayBaseActivity
			isTakepic = true;
		} else if (id == R.id.ipcam_audio) {
			// The player's own state decides which way the toggle goes, so the button text follows
			// the real playback state.
			if (audioPlayer.isAudioPlaying()) {
				NativeCaller.PPPPStopAudio(SystemValue.deviceId);
				audioPlayer.AudioPlayStop();
				audioButton.setText(R.string.ipcam_audio_on);
			} else {
				// Buffered samples are cleared and the local player is started before the camera
				// is asked to send, so the first data to arrive meets a running player and no
				// stale audio.
				audioBuffer.ClearAll();
				audioPlayer.AudioPlayStart();
				NativeCaller.PPPPStartAudio(SystemValue.deviceId);
				audioButton.setText(R.string.ipcam_audio_off);
			}
		} else if (id == R.id.ipcam_talk) {
			if (isTalking) {
				// Stopping runs in the reverse order of starting: local recording ends before the
				// camera's talk channel is closed.
				customAudioRecorder.StopRecord();
				NativeCaller.PPPPStopTalk(SystemValue.deviceId);
				talkButton.setText(R.string.ipcam_talk_on);
			} else {
				NativeCaller.PPPPStartTalk(SystemValue.deviceId);
				customAudioRecorder.StartRecord();
				talkButton.setText(R.string.ipcam_talk_off);
			}
			// Flipped once after either branch, so it matches the branch just taken.
			isTalking = !isTalking;
		} else if (id == R.id.ptz_resoluti) {
			showResolutionPopWindow(v);
		} else {
			super.onClick(v);
		}
	}

	/** 0 640x480 (VGA), 1 320x240 (QVGA), 3 1280x720 (720P). */
	private void showResolutionPopWindow(View anchor) {
		// The popup is built on first use and kept in resolutionPopWindow; later clicks only show
		// it again.
		if (resolutionPopWindow == null) {
			View view = getLayoutInflater().inflate(R.layout.ipcam_resolution_popup, null);
			int[] ids = { R.id.ipcam_resolution_vga, R.id.ipcam_resolution_qvga, R.id.ipcam_resolution_720p };
			// values[i] pairs with ids[i], so the VGA button sends 0, QVGA sends 1 and 720P sends
			// 3.
			final int[] values = { 0, 1, 3 };
			for (int i = 0; i < ids.length; i++) {
				// Copied into a final local on each pass so each listener keeps its own code.
				final int resolution = values[i];
				view.findViewById(ids[i]).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setResolution(resolution);
						nResolution = resolution;
						// The chosen button's label becomes the resolution button's text.
						ptzResolutoin.setText(((TextView) v).getText());
						resolutionPopWindow.dismiss();
					}
				});
			}
			resolutionPopWindow = new PopupWindow(view, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
		}
		resolutionPopWindow.showAsDropDown(anchor);
	}

	@Override
	public void finish() {
		if (isTalking) {
			customAudioRecorder.StopRecord();
			NativeCaller.PPPPStopTalk(SystemValue.deviceId);
			isTalking = false;
		}
		// Listening is stopped only if audio is still playing.
		if (audioPlayer != null && audioPlayer.isAudioPlaying()) {
			NativeCaller.PPPPStopAudio(SystemValue.deviceId);
			audioPlayer.AudioPlayStop();
		}
		super.finish();
	}
}
