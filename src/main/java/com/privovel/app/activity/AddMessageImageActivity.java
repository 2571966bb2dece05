/*
 * Returns RESULT_OK with an INDEX extra naming the chosen source. cancel finishes without a
 * result, so the caller gets RESULT_CANCELED.
 */
package com.privovel.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.privovel.app.R;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 添加图片的方式：从相册选择（INDEX=3）或拍照（INDEX=1）
 */
public class AddMessageImageActivity extends BasicFinalActivity {
	private static final int INDEX_CAMERA = 1;
	private static final int INDEX_ALBUM = 3;

	/**
	 * afinal binds the click by method name, so album, camera and cancel must stay public, take a
	 * View and keep these names.
	 */
	@ViewInject(id = R.id.add_image_album, click = "album")
	Button add_image_album;

	@ViewInject(id = R.id.add_image_camera, click = "camera")
	Button add_image_camera;

	@ViewInject(id = R.id.add_image_cancel, click = "cancel")
	Button add_image_cancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_message_image);
	}

	private void choose(int index) {
		Intent it = new Intent();
		it.putExtra("INDEX", index);
		setResult(RESULT_OK, it);
		finish();
	}

	public void album(View v) {
		choose(INDEX_ALBUM);
	}

	public void camera(View v) {
		choose(INDEX_CAMERA);
	}

	public void cancel(View v) {
		finish();
	}
}
