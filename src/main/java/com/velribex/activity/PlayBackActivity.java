/*
 * Plays SD card recordings from a list through NativeCaller playback and draws the decoded frames
 * into an ImageView. play starts the file at position. Prev and next stop the current file, move
 * position within the list's bounds and start the new one, and finish stops whatever is playing
 * and unregisters. Frames arrive through callBaceVideoData, which turns them into a Bitmap and
 * posts it to frameHandler. bDisplayFinished lets only one frame wait for the UI at a time, and
 * later frames are dropped until it is drawn.
 */
package com.velribex.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.wsn.smarthome.ui.BaseActivity;
import com.velribex.bean.PlayBackBean;
import com.velribex.service.BridgeService;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import vstc2.nativecaller.NativeCaller;

/**
 * Plays one recording of the camera's SD card; the previous and next buttons move through the list
 * it was opened with (extras playBeanlist and position).
 */
public class PlayBackActivity extends BaseActivity implements View.OnClickListener, BridgeService.PlayInterface {

	/**
	 * Must hold an entry at position, because play and finish read playBeanlist.get(position)
	 * without checks.
	 */
	private ArrayList<PlayBackBean> playBeanlist;
	private int position;
	private ImageView videoView;
	private TextView titleView;
	/**
	 * True when no frame is waiting for display; cleared when a frame is posted and set again
	 * after it is drawn.
	 */
	private boolean bDisplayFinished = true;

	private Handler frameHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			videoView.setImageBitmap((Bitmap) msg.obj);
			bDisplayFinished = true;
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ipcam_playback);
		playBeanlist = (ArrayList<PlayBackBean>) getIntent().getSerializableExtra("playBeanlist");
		// Defaults to 0, the first recording, when the extra is missing.
		position = getIntent().getIntExtra("position", 0);
		videoView = (ImageView) findViewById(R.id.ipcam_playback_video);
		titleView = (TextView) findViewById(R.id.ipcam_playback_title);
		findViewById(R.id.ipcam_playback_back).setOnClickListener(this);
		findViewById(R.id.ipcam_playback_prev).setOnClickListener(this);
		findViewById(R.id.ipcam_playback_next).setOnClickListener(this);
		BridgeService.setPlayInterface(this);
		play();
	}

	private void play() {
		PlayBackBean bean = playBeanlist.get(position);
		titleView.setText(bean.getPath());
		// A result other than 1 only shows a toast, and the screen stays open so the user can move
		// to another file.
		if (NativeCaller.StartPlayBack(bean.getDid(), bean.getPath(), 0) != 1) {
			getToastor().showSingletonLongToast(getString(R.string.ipcam_playback_failed));
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ipcam_playback_back) {
			finish();
		} else if (id == R.id.ipcam_playback_prev && position > 0) {
			// The current file is stopped before position changes, because afterwards its entry is
			// no longer at position.
			NativeCaller.StopPlayBack(playBeanlist.get(position).getDid());
			position--;
			play();
		} else if (id == R.id.ipcam_playback_next && position < playBeanlist.size() - 1) {
			NativeCaller.StopPlayBack(playBeanlist.get(position).getDid());
			position++;
			play();
		}
	}

	@Override
	public void finish() {
		BridgeService.removePlayInterface();
		NativeCaller.StopPlayBack(playBeanlist.get(position).getDid());
		super.finish();
	}

	@Override
	public void callBaceVideoData(String did, byte[] videobuf, int h264Data, int len, int width, int height, int originFrameLen) {
		// Drops a frame while the previous one is still undrawn, and drops frames from any camera
		// other than the current recording's.
		if (!bDisplayFinished || !did.equals(playBeanlist.get(position).getDid())) {
			return;
		}
		Bitmap bmp;
		if (h264Data == 1) {
			// RGB565 takes 2 bytes per pixel, so a 640×480 frame needs 614,400 bytes.
			byte[] rgb = new byte[width * height * 2];
			NativeCaller.YUV4202RGB565(videobuf, rgb, width, height);
			bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			bmp.copyPixelsFromBuffer(ByteBuffer.wrap(rgb));
		} else {
			// Otherwise the first len bytes are treated as a compressed image and passed to
			// BitmapFactory.
			bmp = BitmapFactory.decodeByteArray(videobuf, 0, len);
		}
		// A failed decode posts nothing and leaves the gate open for the next frame.
		if (bmp != null) {
			bDisplayFinished = false;
			frameHandler.obtainMessage(0, bmp).sendToTarget();
		}
	}

	/**
	 * This and the following empty callbacks are required by BridgeService.PlayInterface; this
	 * screen uses only video frames.
	 */
	@Override
	public void callBackMessageNotify(String did, int msgType, int param) {
	}

	@Override
	public void callBackCameraParamNotify(String did, int resolution, int brightness, int contrast, int hue, int saturation, int flip) {
	}

	@Override
	public void callBackAudioData(byte[] pcm, int len) {
	}

	@Override
	public void callBackH264Data(byte[] h264, int type, int size) {
	}

	@Override
	public void CallBack_PTZParams(String did, int led_mod, int ptz_center_onstart, int ptz_run_times, int ptz_patrol_rate, int ptz_patrul_up_rate, int ptz_patrol_down_rate, int ptz_patrol_left_rate, int ptz_patrol_right_rate, int disable_preset) {
	}
}
