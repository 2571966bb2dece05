package com.velribex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.app.activity.TableMainActivity;
import com.privovel.app.activity.javascriptinterface.LocalStorageDBHelp;
import com.privovel.start.AppHost;
import com.privovel.stub.server.HttpBackend;
import com.privovel.stub.server.SmartHomeServer;
import com.velribex.adapter.SearchListAdapter;
import com.velribex.bean.SystemValue;
import com.velribex.util.DatabaseUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import vstc2.nativecaller.NativeCaller;

/**
 * Jobs V1-V3 after the app login: the camera grid as the smart-home pages start it, adding a camera, and the live view.
 * The cameras come from the smart-home stand-in's camera list and answer through the NativeCaller stand-in.
 * Native graphics: the live view's snapshot copies a frame's pixels into a bitmap, which the legacy shadows can't.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraJobsTest {
	private static final String USER = "13800000030";
	private static final String DID = "WVCAM123001GRIDA";
	private final AppHost host = new AppHost();
	private String number;

	@Before
	public void servers() throws Exception {
		HttpBackend.start();
		HttpBackend.reset();
		SmartHomeServer.start();
		SmartHomeServer.reset();
		HttpBackend.register(USER, "secret");
		number = HttpBackend.number(USER);
	}

	private void logIn() throws Exception {
		assertTrue(host.logIn(USER, "secret") instanceof TableMainActivity);
	}

	/** Opens the grid the way DeviceFragment.ViewCameraOnClick does. */
	private Activity openGrid() throws Exception {
		logIn();
		return host.launch(new Intent(RuntimeEnvironment.getApplication(), GridCameraActivity.class).putExtra("userNumber", number));
	}

	private static GridView grid(View v) {
		if (v instanceof GridView) {
			return (GridView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				GridView g = grid(((ViewGroup) v).getChildAt(i));
				if (g != null) {
					return g;
				}
			}
		}
		return null;
	}

	private static String status(Activity a, int cell) {
		return ((TextView) grid(a.getWindow().getDecorView()).getChildAt(cell).findViewById(R.id.ipcam_status)).getText().toString();
	}

	@Test
	public void v1TheGridShowsEachCameraWithItsLiveStatusAndSnapshot() throws Exception {
		SmartHomeServer.addCamera(number, DID, "客厅摄像头", "admin", "888888");
		// the camera knows its account from a first start, so the second grid camera's password is wrong for it
		NativeCaller.StartPPPP("WVCAM123002GRIDB", "admin", "right", 1, "");
		SmartHomeServer.addCamera(number, "WVCAM123002GRIDB", "门口", "admin", "wrong");
		Activity grid = openGrid();
		host.settle();
		GridView g = grid(grid.getWindow().getDecorView());
		assertEquals(2, g.getCount());
		assertEquals("在线", status(grid, 0));
		assertEquals("密码错误", status(grid, 1));
		// the snapshot the camera sent on connecting (320x240), in place of the placeholder
		Drawable shot = ((ImageView) g.getChildAt(0).findViewById(R.id.ipcam_image)).getDrawable();
		assertEquals(320, ((BitmapDrawable) shot).getBitmap().getWidth());
	}

	@Test
	public void v2AddACameraFromTheGrid() throws Exception {
		Activity grid = openGrid();
		// an account that has joined the camera service, as a login answer with "camera":true leaves it (HttpBackend
		// has no such flag); otherwise the first camera restarts the main screen instead of refreshing the grid
		LocalStorageDBHelp.getInstance().setItem("JOIN_camera_STATE", "true");
		host.click(R.id.more_bt);
		// the more menu's second button: 添加
		ShadowDialog.getLatestDialog().findViewById(1).performClick();
		Activity add = host.settle();
		assertTrue(add instanceof AddOrModifyCameraActivity);
		((EditText) add.findViewById(R.id.editDID)).setText(DID);
		((EditText) add.findViewById(R.id.editName)).setText("客厅摄像头");
		((EditText) add.findViewById(R.id.editUser)).setText("admin");
		((EditText) add.findViewById(R.id.editPwd)).setText("888888");
		assertEquals(grid, host.click(R.id.btn_add_sure_Camera));
		assertEquals("客厅摄像头", SmartHomeServer.camera(number, DID).getString("cameraName"));
		// the grid reloads on the refresh broadcast and connects the new camera
		host.settle();
		assertEquals(1, grid(grid.getWindow().getDecorView()).getCount());
		assertEquals("在线", status(grid, 0));
	}

	@Test
	public void v2TheLanSearchFillsInTheFoundCamera() throws Exception {
		// a camera on the LAN, once connected by the library
		NativeCaller.StartPPPP(DID, "admin", "888888", 1, "");
		logIn();
		Activity add = host.launch(new Intent(RuntimeEnvironment.getApplication(), AddOrModifyCameraActivity.class)
				.putExtra("userNumber", number));
		host.click(R.id.btn_searchCamera);
		ListView hits = (ListView) add.findViewById(R.id.search_list);
		// every camera the library has met in this run answers; the user taps ours
		int hit = -1;
		for (int i = 0; i < hits.getAdapter().getCount(); i++) {
			if (DID.equals(((SearchListAdapter) hits.getAdapter()).getItemContent(i).get("cameraid"))) {
				hit = i;
			}
		}
		assertTrue(hit >= 0);
		hits.performItemClick(null, hit, hit);
		assertEquals(DID, ((EditText) add.findViewById(R.id.editDID)).getText().toString());
		assertEquals("摄像头", ((EditText) add.findViewById(R.id.editName)).getText().toString());
		assertEquals("admin", ((EditText) add.findViewById(R.id.editUser)).getText().toString());
	}

	@Test
	public void v3LiveVideoFramesArriveAndASnapshotIsSaved() throws Exception {
		SmartHomeServer.addCamera(number, DID, "客厅摄像头", "admin", "888888");
		openGrid();
		// the grid's 监控 entry: the camera in SystemValue's statics
		SystemValue.deviceId = DID;
		SystemValue.deviceName = "admin";
		SystemValue.devicePass = "888888";
		Activity play = host.launch(new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class));
		assertTrue(play instanceof PlayActivity);
		// Android's part: the video surface gets its size, which starts the live stream
		SurfaceView surface = (SurfaceView) play.findViewById(R.id.playSurface);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
			if (!(cb instanceof GLSurfaceView)) {
				cb.surfaceChanged(holder, 0, 640, 480);
			}
		}
		host.settle();
		// the next frame is saved as the snapshot
		host.click(R.id.ipcam_take_pic);
		assertEquals("拍照成功", ShadowToast.getTextOfLatestToast());
		String[] shots = new File(Environment.getExternalStorageDirectory(), "PrivovelIpcam/takepic").list();
		assertEquals(1, shots.length);
		assertTrue(shots[0].endsWith("_" + DID + ".jpg"));
		DatabaseUtil db = new DatabaseUtil(play).open();
		assertEquals(1, db.queryAllPicture(DID).getCount());
		db.close();
	}
}
