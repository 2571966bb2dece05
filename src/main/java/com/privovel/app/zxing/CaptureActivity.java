/*
 * Opens the camera in onResume and releases it in onPause, handing each preview frame to a worker
 * thread that tries to read a barcode with zxing. Only one frame is decoded at a time: decoding
 * skips frames while a worker runs, and done stops everything after the first success. The worker
 * posts its text back to the main thread, where the flags change and handleDecode sets the
 * activity result and finishes.
 */
package com.privovel.app.zxing;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.privovel.app.R;
import com.privovel.app.activity.BasicFinalActivity;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 扫描二维码：相机预览帧（NV21）交给 zxing 解码，解出后返回结果：
 * 一般返回 RESULT_OK 和 extra "result"；extra smarthome=true 时返回 resultCode 20 和 extra "UUID"
 */
public class CaptureActivity extends BasicFinalActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	public static final int RESULT_SMARTHOME = 20;

	@ViewInject(id = R.id.capture_preview)
	SurfaceView capture_preview;

	@ViewInject(id = R.id.capture_hint)
	TextView capture_hint;

	@ViewInject(id = R.id.capture_cancel, click = "cancel")
	Button capture_cancel;

	private Camera camera;
	/**
	 * True while a worker thread is decoding a frame. It is set in onPreviewFrame and cleared in
	 * the posted runnable, so frames that arrive meanwhile are dropped.
	 */
	private boolean decoding = false;
	/**
	 * Set once a code is read, so later frames and late workers produce no second result.
	 */
	private boolean done = false;
	private final MultiFormatReader reader = new MultiFormatReader();
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		capture_preview.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
			if (camera == null) {
				capture_hint.setText("无法打开相机");
				return;
			}
			camera.setPreviewCallback(this);
			// The surface may not exist yet at this point; surfaceCreated sets the display again
			// once it does.
			camera.setPreviewDisplay(capture_preview.getHolder());
			camera.startPreview();
			capture_hint.setText("将二维码放入框内，即可自动扫描");
		} catch (Exception e) {
			e.printStackTrace();
			capture_hint.setText("无法打开相机");
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is removed before stopping and releasing, so no frame reaches
			// onPreviewFrame after the camera is released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (camera != null) {
			try {
				camera.setPreviewDisplay(holder);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		if (decoding || done || data == null) {
			return;
		}
		Camera.Size size = cam.getParameters().getPreviewSize();
		final int width = size.width;
		final int height = size.height;
		// Set before the thread starts, so the next frame is skipped even if it arrives before
		// decoding begins.
		decoding = true;
		new Thread() {
			public void run() {
				final String text = decode(data, width, height);
				handler.post(new Runnable() {
					public void run() {
						decoding = false;
						if (text != null && !done) {
							done = true;
							handleDecode(text);
						}
					}
				});
			}
		}.start();
	}

	/** 解码一帧 NV21 预览图，解不出时返回 null */
	private String decode(byte[] data, int width, int height) {
		try {
			// Uses the full frame without rotation. PlanarYUVLuminanceSource reads only the first
			// width*height bytes, which is the Y plane of NV21.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			return result.getText();
		} catch (Exception e) {
			return null;
		} finally {
			// The reader is shared across frames, so it is reset after every attempt, whether a
			// code was found or not.
			reader.reset();
		}
	}

	private void handleDecode(String text) {
		Intent data = new Intent();
		Bundle bundle = new Bundle();
		if (getIntent().getBooleanExtra("smarthome", false)) {
			bundle.putString("UUID", text);
			data.putExtras(bundle);
			setResult(RESULT_SMARTHOME, data);
		} else {
			bundle.putString("result", text);
			data.putExtras(bundle);
			setResult(RESULT_OK, data);
		}
		finish();
	}

	public void cancel(View v) {
		finish();
	}
}
