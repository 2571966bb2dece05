package com.privovel.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.app.activity.login.AppFirstActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays Android's part for the app under Robolectric: launches the activities the app starts (with their launch
 * modes and flags), runs the back stack's life cycle and hands results back, runs the services it starts and stops, and runs the main looper, advancing
 * its clock (and leaving real time to the app's worker threads), until the screen settles.
 */
public class AppHost {
	private static class Entry {
		ActivityController<? extends Activity> controller;
		Intent intent;
		Activity caller;
		boolean resumed;
		int task;
		final List<Runnable> results = new ArrayList<Runnable>();

		Activity activity() {
			return controller.get();
		}
	}

	private final List<Entry> stack = new ArrayList<Entry>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private int startId;
	private int tasks;
	private int endedTask = -1;
	private final Application app = RuntimeEnvironment.getApplication();

	public AppHost() {
		// The phone's storage card is in, and the phone has its id.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric0001");
		// Unbinding a service does not report it disconnected (Android does that only when the service's process dies).
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
	}

	/** The intents for other apps' screens (a dialler, the share chooser), in the order the app sent them. */
	public final List<Intent> outside = new ArrayList<Intent>();

	/**
	 * Binding the app's own service hands over the binder of one instance of it, made now, as Android does
	 * (the service is created and bound without the binding intent's extras).
	 */
	public void bindable(Class<? extends Service> cls) {
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, cls),
				Robolectric.buildService(cls, new Intent(app, cls)).create().get().onBind(new Intent(app, cls)));
	}

	/** The pictures the phone's gallery hands back, in order, each time the app asks it for one (ACTION_PICK, also through a chooser). */
	public final List<android.net.Uri> gallery = new ArrayList<android.net.Uri>();

	private void answerPick(Intent intent, Activity caller) {
		Intent asked = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
		if (caller != null && asked != null && Intent.ACTION_PICK.equals(asked.getAction()) && !gallery.isEmpty()) {
			shadowOf(caller).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(gallery.remove(0)));
		}
	}

	/** The clock reaches the app's next alarm: Android hands its broadcast to the receiver it names; returns the alarm. */
	public org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm fireNextAlarm() throws Exception {
		org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(
				(android.app.AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE)).peekNextScheduledAlarm();
		Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
		((android.content.BroadcastReceiver) Class.forName(broadcast.getComponent().getClassName()).getConstructor().newInstance())
				.onReceive(app, broadcast);
		settle();
		return alarm;
	}

	/** The user taps the notification: Android starts what it holds; returns the top screen once settled. */
	public Activity tap(android.app.Notification notification) throws Exception {
		return launch(shadowOf(notification.contentIntent).getSavedIntent());
	}

	/** Launches an activity as Android would for the intent, and lets the screen settle. */
	public Activity launch(Intent intent) throws Exception {
		open(intent, null);
		return settle();
	}

	/** Starts the app from the launcher, logs in on its login screen, and lets the screen settle. */
	public Activity logIn(String user, String password) throws Exception {
		Activity login = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, AppFirstActivity.class));
		((EditText) login.findViewById(R.id.EditText_username)).setText(user);
		((EditText) login.findViewById(R.id.EditText_userPw)).setText(password);
		return click(R.id.button_login);
	}

	/** Clicks a view of the top screen and lets the screen settle. */
	public Activity click(int id) throws Exception {
		top().findViewById(id).performClick();
		return settle();
	}

	/**
	 * Runs the looper and the started activities until no screen has started or ended for 8 s of the looper's time
	 * (the app's longest wait at start is 6 s); returns the top screen.
	 */
	public Activity settle() throws Exception {
		long end = System.currentTimeMillis() + 20000;
		int quiet = 0;
		while (quiet < 80 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				open(next, top());
				quiet = 0;
			} else if (runServices()) {
				quiet = 0;
			} else if (reapFinished()) {
				quiet = 0;
			} else {
				Thread.sleep(20);
				quiet++;
			}
		}
		return top();
	}

	/** Clicks the first view under v that shows the text (a menu or dialog line); false when none does. */
	public static boolean clickText(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v.performClick();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (clickText(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The text of the latest of the app's own toasts (DialogView.toastShow builds its own view). */
	public static String toastText() {
		View v = ShadowToast.getLatestToast().getView();
		while (v instanceof ViewGroup) {
			v = ((ViewGroup) v).getChildAt(0);
		}
		return ((TextView) v).getText().toString();
	}

	/**
	 * The user goes back to a screen left open in another task (from the recent apps: e.g. the share screen that
	 * stayed in the sharing app's task when the app's main screen came up in its own): it comes to the top.
	 */
	public Activity switchTo(Class<? extends Activity> cls) throws Exception {
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry e = stack.get(i);
			if (cls.isInstance(e.activity()) && !e.activity().isFinishing()) {
				Entry top = topEntry();
				if (top != e) {
					if (top.resumed) {
						top.controller.pause();
						top.resumed = false;
					}
					stack.remove(e);
					stack.add(e);
					for (Runnable r : e.results) {
						r.run();
					}
					e.results.clear();
					e.controller.restart().start().resume();
					e.resumed = true;
					top.controller.stop();
				}
				return settle();
			}
		}
		throw new IllegalStateException("no open " + cls.getName());
	}

	/** The newest activity that is not finishing. */
	public Activity top() {
		Entry e = topEntry();
		return e == null ? null : e.activity();
	}

	private Entry topEntry() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (!stack.get(i).activity().isFinishing()) {
				return stack.get(i);
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent, Activity caller) throws Exception {
		ComponentName component = intent.getComponent();
		if (component == null) {
			ResolveInfo r = app.getPackageManager().resolveActivity(intent, 0);
			if (r == null || !app.getPackageName().equals(r.activityInfo.packageName)) {
				outside.add(intent);
				answerPick(intent, caller);
				return; // another app's screen: not here
			}
			component = new ComponentName(r.activityInfo.packageName, r.activityInfo.name);
			intent.setComponent(component);
		}
		ActivityInfo info = app.getPackageManager().getActivityInfo(component, 0);
		int flags = intent.getFlags();
		boolean singleTop = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
				|| (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
		boolean singleTask = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
				|| info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
		// Tasks: the app's own (0), and one for each screen another app hands a share to; what such a screen
		// starts stays in its task, unless started with NEW_TASK, which goes to the app's own.
		int task = 0;
		for (Entry e : stack) {
			if (e.activity() == caller && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
				task = e.task;
			}
		}
		if (endedTask >= 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
			task = endedTask; // started by a screen that ended as it started
		}
		endedTask = -1;
		if (caller == null && (Intent.ACTION_SEND.equals(intent.getAction()) || Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction()))) {
			task = ++tasks;
		}
		Entry found = null;
		for (Entry e : stack) {
			if (!e.activity().isFinishing() && e.task == task && e.activity().getClass().getName().equals(component.getClassName())) {
				found = e;
			}
		}
		if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
			for (Entry e : stack) {
				e.activity().finish();
			}
			found = null;
		} else if (found != null && ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || singleTask)) {
			for (Entry e : stack.subList(stack.indexOf(found) + 1, stack.size())) {
				if (e.task == task) {
					e.activity().finish();
				}
			}
			if (!singleTop && !singleTask) {
				found.activity().finish();
				found = null;
			}
		} else if (found != topEntry() || !singleTop) {
			found = null;
		}
		if (found != null) {
			reapFinished();
			found.controller.newIntent(intent);
			return;
		}
		Entry below = topEntry();
		if (below != null && below.resumed) {
			below.controller.pause();
			below.resumed = false;
		}
		Entry e = new Entry();
		e.intent = intent;
		e.caller = caller;
		e.task = task;
		e.controller = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(component.getClassName()), intent);
		stack.add(e);
		e.controller.setup();
		e.resumed = true;
		if (e.activity().isFinishing()) {
			endedTask = e.task;
		}
		if (below != null) {
			below.controller.stop();
		}
		reapFinished();
	}

	/** Starts and stops the app's own services as they are asked for; true when one was. */
	@SuppressWarnings("unchecked")
	private boolean runServices() throws Exception {
		Intent start = shadowOf(app).getNextStartedService();
		if (start != null) {
			ResolveInfo r = app.getPackageManager().resolveService(start, 0);
			if (r != null && app.getPackageName().equals(r.serviceInfo.packageName)) {
				ServiceController<? extends Service> s = services.get(r.serviceInfo.name);
				if (s == null) {
					s = Robolectric.buildService((Class<? extends Service>) Class.forName(r.serviceInfo.name), start).create();
					services.put(r.serviceInfo.name, s);
				}
				s.withIntent(start).startCommand(0, ++startId);
			}
			return true;
		}
		Intent stop = shadowOf(app).getNextStoppedService();
		if (stop != null) {
			ResolveInfo r = app.getPackageManager().resolveService(stop, 0);
			ServiceController<? extends Service> s = r == null ? null : services.remove(r.serviceInfo.name);
			if (s != null) {
				s.destroy();
			}
			return true;
		}
		return false;
	}

	/** Ends the finished activities, hands their results back, and resumes the screen below. */
	private boolean reapFinished() {
		boolean any = false;
		for (Entry e : new ArrayList<Entry>(stack)) {
			if (!e.activity().isFinishing()) {
				continue;
			}
			any = true;
			stack.remove(e);
			if (e.resumed) {
				e.controller.pause();
			}
			Entry top = topEntry();
			if (e.caller != null && !e.caller.isFinishing()) {
				// Android hands the result over as the caller comes back on top: now, or once the screens above it end.
				final Activity caller = e.caller;
				final Intent intent = e.intent;
				final int code = shadowOf(e.activity()).getResultCode();
				final Intent data = shadowOf(e.activity()).getResultIntent();
				Runnable result = new Runnable() {
					@Override
					public void run() {
						try {
							shadowOf(caller).receiveResult(intent, code, data);
						} catch (RuntimeException notForResult) {
						}
					}
				};
				Entry waiting = null;
				for (Entry c : stack) {
					if (c.activity() == caller && c != top) {
						waiting = c;
					}
				}
				if (waiting == null) {
					result.run();
				} else {
					waiting.results.add(result);
				}
			}
			if (top != null) {
				for (Runnable r : top.results) {
					r.run();
				}
				top.results.clear();
			}
			if (top != null && !top.resumed && e.resumed) {
				top.controller.restart().start().resume();
				top.resumed = true;
			}
			e.controller.stop().destroy();
		}
		return any;
	}
}
