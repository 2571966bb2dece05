package com.privovel.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.push.MyPushMessageReceiver;
import com.privovel.app.R;
import com.privovel.app.activity.login.AppFirstActivity;
import com.privovel.app.help.SharedPreferencesHelp;
import com.privovel.app.receiver.InitReceiver;
import com.privovel.app.socket.ClientTalker;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.BaiduMapLocationUtil;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.helper.MinaHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Plays Android's part for the app under Robolectric: launches the activities the app starts (with their launch
 * modes and flags), runs the back stack's life cycle and hands results back, runs the services it starts and stops, and runs the main looper, advancing
 * its clock (and leaving real time to the app's worker threads), until the screen settles. The running-task list follows
 * its back stack, and binding one of the app's own services creates it (Robolectric's real bound services) and hands its
 * onBind binder to the connection; a service both started and bound is one instance, as on Android.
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
	/** The intents the app sent to other apps' screens (the dialler, the SMS composer, ...), oldest first. */
	public final List<Intent> outside = new ArrayList<Intent>();
	private final Map<String, Service> services = new HashMap<String, Service>();
	private int startId;
	private int tasks;
	private int endedTask = -1;
	private final Application app = RuntimeEnvironment.getApplication();
	private final BleLocks bleLocks = new BleLocks();

	public AppHost() {
		// The phone's storage card is in, and the phone has its id.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric0001");
		// Unbinding a service does not report it disconnected (Android does that only when the service's process dies).
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
		// Its speaker plays every sound file for a second.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		phoneBook.clear();
		// Binding one of the app's own services creates it through a ServiceController and hands its onBind binder over.
		System.setProperty("robolectric.bindRealServices", "true");
		updateTasks();
		// Its media store lists the pictures on the storage card.
		Robolectric.setupContentProvider(PhoneMedia.class, "media");
		newProcess();
		if (org.robolectric.config.ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
			// Android sets its native graphics up as the process starts, on the main thread; here they set themselves up
			// with the first picture read: one small picture is read now, so that no worker thread of the app reads the first.
			try {
				java.io.File f = new java.io.File(app.getCacheDir(), "start.png");
				java.io.FileOutputStream out = new java.io.FileOutputStream(f);
				android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888)
						.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				android.graphics.BitmapFactory.decodeFile(f.getPath());
				f.delete();
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * As in a new process: the app's static state that an earlier test left is gone (the screen receiver its main screen
	 * registered, the chat client and its connection, the push ids, the logged-in user, the preferences helper holding
	 * the earlier application, the location fix, the smart-home cache).
	 */
	private static void newProcess() {
		ReflectionHelpers.setStaticField(InitReceiver.class, "isRegisterReceiver", false);
		ClientTalker talker = ReflectionHelpers.getStaticField(ClientTalker.class, "instance");
		if (talker != null) {
			talker.disconnect(); // its connection ends with its process
		}
		ReflectionHelpers.setStaticField(ClientTalker.class, "instance", null);
		MyPushMessageReceiver.userID = null;
		MyPushMessageReceiver.ChannelId = null;
		ReflectionHelpers.setStaticField(AccountUtil.class, "user", null);
		ReflectionHelpers.setStaticField(SharedPreferencesHelp.class, "sharedPreferencesHelp", null);
		ReflectionHelpers.setStaticField(BaiduMapLocationUtil.class, "baiduMapLocationUtil", null);
		MinaHelper cache = SmartHomeApp.getIntanceHelper();
		MinaHelper fresh = new MinaHelper();
		for (Field f : MinaHelper.class.getDeclaredFields()) {
			if (!java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
				ReflectionHelpers.setField(cache, f.getName(), ReflectionHelpers.getField(fresh, f.getName()));
			}
		}
	}

	/** The pictures the phone's gallery hands back, in order, each time the app asks it for one (ACTION_PICK or ACTION_GET_CONTENT, also through a chooser). */
	public final List<android.net.Uri> gallery = new ArrayList<android.net.Uri>();

	private void answerPick(Intent intent, Activity caller) {
		Intent asked = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
		if (caller != null && asked != null && (Intent.ACTION_PICK.equals(asked.getAction()) || Intent.ACTION_GET_CONTENT.equals(asked.getAction())) && !gallery.isEmpty()) {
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
			giveSurfaces();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				open(next, top());
				quiet = 0;
			} else if (runServices()) {
				quiet = 0;
			} else if (reapFinished()) {
				quiet = 0;
			} else if (bleLocks.run()) {
				quiet = 0;
			} else if (bluetoothBroadcasts()) {
				quiet = 0;
			} else {
				Thread.sleep(20);
				quiet++;
			}
		}
		return top();
	}

	/**
	 * Lets the screen settle, again and again until the condition holds or settle's 20 s have passed: for what a
	 * server's answer fills, which on a busy machine can come after one quiet spell.
	 */
	public Activity settleUntil(java.util.function.BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		Activity top = settle();
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			top = settle();
		}
		return top;
	}

	/** The Mine tab's tool menu, once the app's worker has filled it from the menu file (重新加载 shows until then). */
	public android.widget.ListView mineMenu() throws Exception {
		android.widget.ListView menu = (android.widget.ListView) click(R.id.tabMine).findViewById(R.id.listView1);
		settleUntil(() -> menu.getAdapter() != null && !"重新加载".equals(((com.privovel.app.model.SystemMenu) menu.getAdapter().getItem(0)).getTitle()));
		return menu;
	}

	/**
	 * Holds a QR code of the text in front of the phone's camera (Robolectric's): the camera the top screen opened
	 * delivers it as a 240x240 NV21 preview frame; then lets the screen settle.
	 */
	public Activity showToCamera(String text) throws Exception {
		android.hardware.Camera camera = null;
		for (Class<?> c = top().getClass(); camera == null && c != Activity.class; c = c.getSuperclass()) {
			for (java.lang.reflect.Field f : c.getDeclaredFields()) {
				if (f.getType() == android.hardware.Camera.class) {
					f.setAccessible(true);
					camera = (android.hardware.Camera) f.get(top());
				}
			}
		}
		int size = 240;
		android.hardware.Camera.Parameters params = camera.getParameters();
		params.setPreviewSize(size, size);
		camera.setParameters(params);
		com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter().encode(text,
				com.google.zxing.BarcodeFormat.QR_CODE, size, size);
		byte[] nv21 = new byte[size * size * 3 / 2];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				nv21[y * size + x] = (byte) (m.get(x, y) ? 0 : 255);
			}
		}
		java.util.Arrays.fill(nv21, size * size, nv21.length, (byte) 128);
		shadowOf(camera).invokePreviewCallback(nv21);
		Thread.sleep(500); // the screen decodes the frame on a thread of its own
		return settle();
	}

	/**
	 * Puts a Bluetooth smart lock in the phone's reach (and turns the phone's Bluetooth LE on): it answers LE scans
	 * with its name and GATT connections with its control service (see BleLocks); shortAddr and pin are hex.
	 */
	public void addBleLock(String address, String name, String shortAddr, String pin) {
		bleLocks.add(address, name, hex(shortAddr), pin == null ? null : hex(pin));
	}

	/** Sets the PIN a lock checks (hex), as the home's gateway does when it sets or deletes one. */
	public void setBleLockPin(String address, String pin) {
		bleLocks.setPin(address, pin == null ? null : hex(pin));
	}

	/** The commands written to the lock's control characteristic, in order, as hex. */
	public List<String> bleLockCommands(String address) {
		List<String> list = new ArrayList<String>();
		for (byte[] bytes : bleLocks.written(address)) {
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02X", b & 0xff));
			}
			list.add(sb.toString());
		}
		return list;
	}

	private static byte[] hex(String s) {
		byte[] bytes = new byte[s.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	private final Map<SurfaceView, String> surfaces = new WeakHashMap<SurfaceView, String>();

	/**
	 * Gives each shown SurfaceView of the screens its surface once the screen is laid out, and tells its holder's
	 * callbacks again when its size changes, as Android does. A GLSurfaceView's own callback (its GL thread) is left
	 * out: no GL runs here.
	 */
	private void giveSurfaces() {
		for (Entry e : new ArrayList<Entry>(stack)) {
			if (!e.activity().isFinishing() && e.activity().getWindow() != null) {
				giveSurfaces(e.activity().getWindow().getDecorView());
			}
		}
	}

	private void giveSurfaces(View v) {
		if (v instanceof SurfaceView && v.isShown() && v.getWidth() > 0 && v.getHeight() > 0) {
			String size = v.getWidth() + "x" + v.getHeight();
			if (!size.equals(surfaces.get(v))) {
				ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) v).getFakeSurfaceHolder();
				for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
					if (cb instanceof GLSurfaceView) {
						continue;
					}
					if (!surfaces.containsKey(v)) {
						cb.surfaceCreated(holder);
					}
					cb.surfaceChanged(holder, PixelFormat.RGB_565, v.getWidth(), v.getHeight());
				}
				surfaces.put((SurfaceView) v, size);
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				giveSurfaces(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	private final ByteArrayOutputStream speaker = new ByteArrayOutputStream();
	private final ByteArrayOutputStream microphone = new ByteArrayOutputStream();
	private int heard;

	/** The phone's speaker: from now on keeps what the app's AudioTracks play; played() gives it. */
	public void listen() {
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			synchronized (speaker) {
				speaker.write(data, 0, data.length);
			}
		});
	}

	public byte[] played() {
		synchronized (speaker) {
			return speaker.toByteArray();
		}
	}

	/** The phone's microphone: the app's AudioRecords read the given sound, then silence, 8 kHz PCM16 in real time. */
	public void speak(byte[] pcm) {
		synchronized (microphone) {
			microphone.write(pcm, 0, pcm.length);
		}
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				int n = Math.min(size, 320);
				try {
					Thread.sleep(n / 16);
				} catch (InterruptedException e) {
					return 0;
				}
				synchronized (microphone) {
					byte[] said = microphone.toByteArray();
					int from = Math.min(heard, said.length);
					int k = Math.min(n, said.length - from);
					System.arraycopy(said, from, data, offset, k);
					java.util.Arrays.fill(data, offset + k, offset + n, (byte) 0);
					heard += k;
				}
				return n;
			}
		});
	}

	/** Presses the phone's back key: it goes to the dialog the top screen shows, else to the top screen; lets the screen settle. */
	public Activity back() throws Exception {
		android.view.Window.Callback target = top();
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			Context c = d.getContext();
			while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
				c = ((android.content.ContextWrapper) c).getBaseContext();
			}
			if (d.isShowing() && c == top()) {
				target = d;
			}
		}
		target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		return settle();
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

	/** Whether a text view under v has the text, shown or not. */
	public static boolean hasText(View v, String text) {
		if (v instanceof TextView) {
			return text.contentEquals(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (hasText(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The shown text view under v with the text, or null. */
	public static TextView shown(View v, String text) {
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView found = shown(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The item of an adapter view (a grid cell, a list row) that shows the text. */
	public static View row(View root, String text) {
		View item = shown(root, text);
		while (!(item.getParent() instanceof AdapterView)) {
			item = (View) item.getParent();
		}
		return item;
	}

	/** Taps the item of an adapter view that shows the text. */
	public static void tapItem(View root, String text) {
		View item = row(root, text);
		AdapterView<?> list = (AdapterView<?>) item.getParent();
		list.performItemClick(item, list.getPositionForView(item), 0);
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
				} else if (!e.resumed) {
					e.controller.restart().start().resume(); // back from Home
					e.resumed = true;
				}
				home = false;
				updateTasks();
				return settle();
			}
		}
		throw new IllegalStateException("no open " + cls.getName());
	}

	/** The user presses Home: the top screen pauses and stops, and the launcher is on top of the running tasks. */
	public void home() throws Exception {
		Entry e = topEntry();
		if (e != null && e.resumed) {
			e.controller.pause().stop();
			e.resumed = false;
		}
		home = true;
		updateTasks();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether the launcher is on top (Home pressed, no screen of the app started or brought back since). */
	private boolean home;

	/** Puts a contact into the phone's address book (Android's contacts provider, with its phone numbers). */
	public void addPhoneContact(String name, String number) {
		if (phoneBook.isEmpty()) {
			Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		}
		phoneBook.add(new String[] { name, number });
	}

	private static final List<String[]> phoneBook = new ArrayList<String[]>();

	/** The contacts provider: the phone numbers of the address book, by name (DISPLAY_NAME) and number (NUMBER). */
	public static class PhoneBook extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			for (String[] row : phoneBook) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					values[i] = projection[i].equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? row[1] : row[0];
				}
				c.addRow(values);
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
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
		if (answerBluetoothEnable(intent, caller)) {
			return;
		}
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
		home = false; // the app's screen comes to the front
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
			updateTasks();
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
		updateTasks();
		e.controller.setup();
		e.resumed = true;
		if (e.activity().isFinishing()) {
			endedTask = e.task;
		} else {
			e.controller.windowFocusChanged(true); // the new top window has the focus
		}
		if (below != null) {
			below.controller.stop();
		}
		reapFinished();
	}

	/** Android's running-task list: the task on top, its top and base the top and bottom screens of that task. */
	private void updateTasks() {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		Entry top = topEntry();
		if (top != null) {
			task.topActivity = top.intent.getComponent();
			for (Entry e : stack) {
				if (e.task == top.task && task.numActivities++ == 0) {
					task.baseActivity = e.intent.getComponent();
				}
			}
		}
		List<ActivityManager.RunningTaskInfo> list = new ArrayList<ActivityManager.RunningTaskInfo>();
		if (home) {
			ActivityManager.RunningTaskInfo launcher = new ActivityManager.RunningTaskInfo();
			launcher.topActivity = launcher.baseActivity = new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher");
			launcher.numActivities = 1;
			list.add(launcher);
		}
		if (top != null) {
			list.add(task);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(list);
		// The app's process: foreground while one of its screens is on top, cached behind the launcher.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
		process.importance = home ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(java.util.Collections.singletonList(process));
	}

	/** Starts and stops the app's own services as they are asked for; true when one was. */
	@SuppressWarnings("unchecked")
	private boolean runServices() throws Exception {
		Intent start = shadowOf(app).getNextStartedService();
		if (start != null) {
			ResolveInfo r = app.getPackageManager().resolveService(start, 0);
			if (r != null && app.getPackageName().equals(r.serviceInfo.packageName) && !bindsOf(start)) {
				servicesStarted.add(r.serviceInfo.name);
				Service s = services.get(r.serviceInfo.name);
				if (s == null) {
					ComponentName component = new ComponentName(r.serviceInfo.packageName, r.serviceInfo.name);
					Object record = boundRecords().get(component);
					if (record == null) {
						s = Robolectric.buildService((Class<? extends Service>) Class.forName(r.serviceInfo.name), start).create().get();
						record = newBoundRecord(component, s);
					} else {
						s = (Service) field(record, "service");
					}
					// Started, it outlives its bindings until it is stopped.
					((Set<ServiceConnection>) field(record, "connections")).add(STARTED);
					services.put(r.serviceInfo.name, s);
				}
				s.onStartCommand(start, 0, ++startId);
			}
			return true;
		}
		Intent stop = shadowOf(app).getNextStoppedService();
		if (stop != null) {
			ResolveInfo r = app.getPackageManager().resolveService(stop, 0);
			Service s = r == null ? null : services.remove(r.serviceInfo.name);
			if (s != null) {
				ComponentName component = new ComponentName(r.serviceInfo.packageName, r.serviceInfo.name);
				Object record = boundRecords().get(component);
				Set<ServiceConnection> bound = (Set<ServiceConnection>) field(record, "connections");
				bound.remove(STARTED);
				if (bound.isEmpty()) {
					boundRecords().remove(component);
					s.onDestroy();
				}
			}
			return true;
		}
		return false;
	}

	/** The connection that stands for a service's being started in Robolectric's record of its bindings. */
	private static final ServiceConnection STARTED = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, android.os.IBinder service) {
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	/**
	 * Robolectric lists a bound intent among the started ones too; Android does not start a service it binds. A bind is
	 * like the intent of a binding, extras and all (a start of a bound service differs in its extras).
	 */
	@SuppressWarnings("unchecked")
	private boolean bindsOf(Intent intent) throws Exception {
		Object record = intent.getComponent() == null ? null : boundRecords().get(intent.getComponent());
		if (record == null) {
			return false;
		}
		for (Intent.FilterComparison bound : ((Map<Intent.FilterComparison, ?>) field(record, "binders")).keySet()) {
			if (bound.equals(new Intent.FilterComparison(intent)) && sameExtras(bound.getIntent().getExtras(), intent.getExtras())) {
				return true;
			}
		}
		return false;
	}

	private static boolean sameExtras(android.os.Bundle a, android.os.Bundle b) {
		if (a == null || b == null) {
			return a == b;
		}
		if (!a.keySet().equals(b.keySet())) {
			return false;
		}
		for (String key : a.keySet()) {
			if (!String.valueOf(a.get(key)).equals(String.valueOf(b.get(key)))) {
				return false;
			}
		}
		return true;
	}

	/** Robolectric's records of the app's bound services, by component (its real bound services, version 4.18). */
	@SuppressWarnings("unchecked")
	private static Map<ComponentName, Object> boundRecords() throws Exception {
		ShadowInstrumentation instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
		return (Map<ComponentName, Object>) field(field(instrumentation, "realBoundServices"), "records");
	}

	/** Enters a started service in those records, so that binding it hands over the running one. */
	private static Object newBoundRecord(ComponentName component, Service service) throws Exception {
		Constructor<?> c = Class.forName("org.robolectric.shadows.RealBoundServices$ServiceRecord")
				.getDeclaredConstructor(ComponentName.class);
		c.setAccessible(true);
		Object record = c.newInstance(component);
		Field f = record.getClass().getDeclaredField("service");
		f.setAccessible(true);
		f.set(record, service);
		boundRecords().put(component, record);
		return record;
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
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
		if (any) {
			updateTasks();
		}
		return any;
	}

	/** The class names of the app's services, in the order they were started (once per start). */
	public final List<String> servicesStarted = new ArrayList<String>();

	// ---- Bluetooth: the system's enable request, the adapter's state broadcasts, what discovery finds

	private final List<BluetoothDevice> nearbyBluetooth = new ArrayList<BluetoothDevice>();
	private Boolean bluetoothOn;

	/** The devices that a Bluetooth discovery finds, in this order (a device listed twice is found twice). */
	public void bluetoothNearby(BluetoothDevice... devices) {
		nearbyBluetooth.addAll(Arrays.asList(devices));
	}

	/** The system's dialog for ACTION_REQUEST_ENABLE: the user allows, Bluetooth goes on, the caller gets RESULT_OK. */
	private boolean answerBluetoothEnable(Intent intent, Activity caller) {
		if (!BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(intent.getAction())) {
			return false;
		}
		BluetoothAdapter.getDefaultAdapter().enable();
		bluetoothBroadcasts();
		if (caller != null) {
			shadowOf(caller).receiveResult(intent, Activity.RESULT_OK, null);
		}
		return true;
	}

	/**
	 * Broadcasts ACTION_STATE_CHANGED when the adapter went on or off, and runs a discovery that was started: ACTION_FOUND
	 * for each nearby device, then ACTION_DISCOVERY_FINISHED. True when it sent anything.
	 */
	private boolean bluetoothBroadcasts() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		boolean on = adapter.isEnabled();
		boolean any = false;
		if (bluetoothOn != null && bluetoothOn != on) {
			app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
					.putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, on ? BluetoothAdapter.STATE_OFF : BluetoothAdapter.STATE_ON)
					.putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
			any = true;
		}
		bluetoothOn = on;
		if (on && adapter.isDiscovering()) {
			for (BluetoothDevice d : nearbyBluetooth) {
				app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
			}
			adapter.cancelDiscovery();
			app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
			any = true;
		}
		return any;
	}
}
