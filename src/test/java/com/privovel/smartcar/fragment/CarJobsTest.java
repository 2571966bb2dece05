package com.privovel.smartcar.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.app.activity.TableMainActivity;
import com.privovel.start.AppHost;
import com.privovel.stub.server.CarServer;
import com.privovel.stub.server.HttpBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The car page from the launcher: log in, open it from the smart-home tab, against the HTTP and car stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CarJobsTest {
	private static final String NUMBER = "13800000021";
	private static final String CAR = "0123456789ABCDEF";

	private final AppHost host = new AppHost();

	@Before
	public void servers() {
		HttpBackend.start();
		HttpBackend.reset();
		CarServer.start();
		CarServer.reset();
	}


	/** The car's name in the car grid, once the grid shows one car and its name has the colour (up to 10 s). */
	private static TextView carName(Activity a, int colorId) throws Exception {
		int color = a.getResources().getColor(colorId);
		TextView name = null;
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			GridView grid = (GridView) a.findViewById(R.id.car_device_view);
			if (grid != null && grid.getChildCount() == 1) {
				name = (TextView) grid.getChildAt(0).findViewById(R.id.car_device_name);
				if (name.getCurrentTextColor() == color) {
					break;
				}
			}
		}
		assertTrue("the car grid shows the car", name != null);
		assertEquals(color, name.getCurrentTextColor());
		return name;
	}

	private static String toastText() {
		return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	@Test
	public void carListShowsTheCarsOnlineStateAndFollowsItsStatusNotices() throws Exception {
		HttpBackend.register(NUMBER, "secret");
		HttpBackend.joinSmartHome(NUMBER);
		CarServer.addCar(HttpBackend.number(NUMBER), CAR, "小蓝");
		Activity main = host.logIn(NUMBER, "secret");
		assertTrue(main instanceof TableMainActivity);
		assertEquals(View.VISIBLE, main.findViewById(R.id.tabSmartHome).getVisibility());
		host.click(R.id.tabSmartHome);
		// The car button of the tab's floating menu (the first commit keeps that menu hidden: nothing shows it).
		host.click(R.id.action_car_home);

		// The car login over the car socket brings the list: the car, off line.
		assertEquals("小蓝", carName(main, R.color.textscenen).getText().toString());
		// The car comes on line: the server's status notice turns it on, with a tip.
		CarServer.setOnline(CAR, true);
		carName(main, R.color.door_lock_on);
		assertEquals("温馨提示：电动车【小蓝】已上线", toastText());
		CarServer.setOnline(CAR, false);
		carName(main, R.color.textscenen);
	}
}
