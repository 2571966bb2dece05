/*
 * Hosts GridCameraFragment in its container and passes the userNumber extra on to it.
 */
package com.velribex.activity;

import android.os.Bundle;

import com.privovel.app.R;
import com.privovel.wsn.smarthome.fragment.GridCameraFragment;
import com.privovel.wsn.smarthome.ui.BaseActivity;

/**
 * The camera grid on its own screen, for the user given as userNumber.
 */
public class GridCameraActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ipcam_grid_camera);
		// On recreation the fragment manager restores the existing fragment, so adding one again
		// would stack a duplicate.
		if (savedInstanceState == null) {
			GridCameraFragment fragment = new GridCameraFragment();
			fragment.setUserNumber(getIntent().getStringExtra("userNumber"));
			getSupportFragmentManager().beginTransaction().add(R.id.ipcam_grid_container, fragment).commit();
		}
	}
}
