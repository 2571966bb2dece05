package vstc2.nativecaller;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.velribex.service.BridgeService;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the IP camera's native P2P library (a device): no network, no codec. Each camera is
 * known by what it was given: the first account and password a did is started with become its own,
 * later settings replace them. It answers on its own thread through BridgeService's callbacks: PPPP
 * status codes (2 online, 5 invalid id, 8 bad password), the parameters it was last set to, a plain
 * grey YUV420 frame of the set resolution every 100 ms while a live stream runs, the SD-card recordings it was given
 * (addRecord), the sound its microphone is given (hear) while its audio is on, and an alarm for an
 * alarm event (alarmEvent) of a kind that its alarm settings arm. It keeps what it is sent: talk
 * audio (talked), the Wi-Fi, mail and clock settings (setting).
 */
public class NativeCaller {

	private static final int FRAME_W = 320;
	private static final int FRAME_H = 240;

	private static final ScheduledExecutorService device = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "NativeCaller");
		t.setDaemon(true);
		return t;
	});
	private static final Map<String, Camera> cameras = new HashMap<String, Camera>();

	private static class Camera {
		String user;
		String pwd;
		boolean online;
		int resolution = 0, brightness = 128, contrast = 128, hue = 0, saturation = 0, flip = 0;
		int[] alarm = new int[55];
		List<String> records = new ArrayList<String>();
		boolean audio, talk;
		ByteArrayOutputStream talked = new ByteArrayOutputStream();
		Map<String, String> settings = new HashMap<String, String>();
		String ssid = "", mailReceiver = "";
		/** The camera's clock: the seconds it was set to, and when; never set, it counts from 1970 since it was first seen. */
		long clock, clockSetAt = System.currentTimeMillis();
		int tz;
		ScheduledFuture<?> stream;
		ScheduledFuture<?> playBack;
	}

	private static synchronized Camera camera(String did) {
		Camera c = cameras.get(did);
		if (c == null) {
			c = new Camera();
			cameras.put(did, c);
		}
		return c;
	}

	private static synchronized Camera online(String did) {
		Camera c = cameras.get(did);
		return c != null && c.online ? c : null;
	}

	/** Puts a recording on the camera's SD card, named as the camera names them: yyyyMMddHHmmss_010.h264. */
	public static void addRecord(String did, String filename) {
		synchronized (NativeCaller.class) {
			camera(did).records.add(filename);
		}
	}

	/** Sound at the camera's microphone: sent to the app in 320-byte packets while the camera's audio is on. */
	public static void hear(final String did, final byte[] pcm) {
		final Camera c = online(did);
		if (c == null || !c.audio) {
			return;
		}
		device.execute(() -> {
			for (int i = 0; i < pcm.length; i += 320) {
				byte[] packet = java.util.Arrays.copyOfRange(pcm, i, Math.min(i + 320, pcm.length));
				BridgeService.AudioData(packet, packet.length);
			}
		});
	}

	/**
	 * Something happens before the camera: 1 motion, 2 its alarm input. It raises an alarm when its alarm settings
	 * arm that kind (motion_armed, input_armed).
	 */
	public static void alarmEvent(final String did, final int type) throws Exception {
		Camera c = online(did);
		if (c == null || c.alarm[type == 1 ? 1 : 3] != 1) {
			return;
		}
		device.submit(() -> BridgeService.CallBack_AlarmMessage(did, type)).get(10, TimeUnit.SECONDS);
	}

	/** The talk audio the camera's speaker got. */
	public static synchronized byte[] talked(String did) {
		Camera c = cameras.get(did);
		return c == null ? new byte[0] : c.talked.toByteArray();
	}

	/** A new set of cameras, none met yet (for the next test). */
	public static synchronized void reset() {
		for (Camera c : cameras.values()) {
			for (ScheduledFuture<?> f : new ScheduledFuture<?>[] { c.stream, c.playBack }) {
				if (f != null) {
					f.cancel(false);
				}
			}
		}
		cameras.clear();
	}

	/** How many recordings the camera's SD card holds. */
	public static synchronized int records(String did) {
		Camera c = cameras.get(did);
		return c == null ? 0 : c.records.size();
	}

	/** Whether the camera is replaying a recording. */
	public static synchronized boolean playingBack(String did) {
		Camera c = cameras.get(did);
		return c != null && c.playBack != null;
	}

	/** A setting the camera keeps: wifi, mail, datetime. */
	public static synchronized String setting(String did, String name) {
		Camera c = cameras.get(did);
		return c == null ? null : c.settings.get(name);
	}

	private static int keep(String did, String name, String value) {
		Camera c = online(did);
		if (c == null) {
			return 0;
		}
		synchronized (NativeCaller.class) {
			c.settings.put(name, value);
		}
		return 1;
	}

	/** A vendor id: letters, six digits, letters, e.g. VSTC123456ABCDE. */
	private static boolean validDid(String did) {
		return did != null && did.replace("-", "").matches("[A-Za-z]{3,8}\\d{6}[A-Za-z]{5}");
	}

	public static void Init() {
	}

	public static int StartPPPP(final String did, final String user, final String pwd, int p2pMode, String server) {
		device.execute(() -> {
			BridgeService.PPPPMsgNotify(did, 0, 0);
			if (!validDid(did)) {
				BridgeService.PPPPMsgNotify(did, 0, 5);
				return;
			}
			Camera c = camera(did);
			synchronized (NativeCaller.class) {
				if (c.user == null) {
					c.user = user;
					c.pwd = pwd;
				}
				c.online = c.user.equals(user) && c.pwd.equals(pwd);
			}
			if (!c.online) {
				BridgeService.PPPPMsgNotify(did, 0, 8);
				return;
			}
			BridgeService.PPPPMsgNotify(did, 0, 2);
			BridgeService.CallBack_Snapshot(did, snapshot());
		});
		return 1;
	}

	public static int StopPPPP(String did) {
		Camera c;
		synchronized (NativeCaller.class) {
			c = cameras.get(did);
			if (c == null) {
				return 0;
			}
			c.online = false;
		}
		StopPPPPLivestream(did);
		StopPlayBack(did);
		return 1;
	}

	public static int StartPPPPLivestream(final String did, int streamType, int substream) {
		final Camera c = online(did);
		if (c == null) {
			return 0;
		}
		synchronized (NativeCaller.class) {
			if (c.stream == null) {
				c.stream = device.scheduleAtFixedRate(() -> {
					int[] size = size(c.resolution);
					byte[] frame = frame(size[0], size[1]);
					BridgeService.VideoData(did, frame, 1, frame.length, size[0], size[1]);
				}, 0, 100, TimeUnit.MILLISECONDS);
			}
		}
		return 1;
	}

	public static int StopPPPPLivestream(String did) {
		synchronized (NativeCaller.class) {
			Camera c = cameras.get(did);
			if (c == null || c.stream == null) {
				return 0;
			}
			c.stream.cancel(false);
			c.stream = null;
		}
		return 1;
	}

	/** Plays one recording of the SD-card list as the same plain frames the live stream sends. */
	public static int StartPlayBack(final String did, String filename, int offset) {
		final Camera c = online(did);
		if (c == null || !c.records.contains(filename)) {
			return 0;
		}
		StopPlayBack(did);
		synchronized (NativeCaller.class) {
			c.playBack = device.scheduleAtFixedRate(() -> {
				byte[] frame = frame(FRAME_W, FRAME_H);
				BridgeService.VideoData(did, frame, 1, frame.length, FRAME_W, FRAME_H);
			}, 0, 100, TimeUnit.MILLISECONDS);
		}
		return 1;
	}

	public static int StopPlayBack(String did) {
		synchronized (NativeCaller.class) {
			Camera c = cameras.get(did);
			if (c == null || c.playBack == null) {
				return 0;
			}
			c.playBack.cancel(false);
			c.playBack = null;
		}
		return 1;
	}

	/**
	 * Answers a parameter request: 2 camera params, 4 alarm params, 5 Wi-Fi, 6 mail, 7 clock, 9 SD card,
	 * 13 status (versions); 22 and 35 have no answer here.
	 */
	public static int PPPPGetSystemParams(final String did, final int type) {
		final Camera c = online(did);
		if (c == null) {
			return 0;
		}
		// the answer comes back over the network, a round trip later
		device.schedule(() -> {
			if (type == 2) {
				BridgeService.CallBack_CameraParams(did, c.resolution, c.brightness, c.contrast, c.hue, c.saturation, c.flip);
			} else if (type == 4) {
				BridgeService.CallBack_AlarmParams(did, c.alarm.clone());
			} else if (type == 5) {
				BridgeService.CallBack_WifiParams(did, c.ssid);
			} else if (type == 6) {
				BridgeService.CallBack_MailParams(did, c.mailReceiver);
			} else if (type == 7) {
				BridgeService.CallBack_DatetimeParams(did, (int) (c.clock + (System.currentTimeMillis() - c.clockSetAt) / 1000), c.tz);
			} else if (type == 9) {
				BridgeService.CallBack_SDCardParams(did, records(did));
			} else if (type == 13) {
				BridgeService.CallBack_CameraStatusParams(did, "48.2.64.10", "1.0", "vstc");
			}
		}, 100, TimeUnit.MILLISECONDS);
		return 1;
	}

	/** param 0 resolution, 1 brightness, 2 contrast, 3 hue, 4 saturation, 5 flip. */
	public static int PPPPCameraControl(String did, int param, int value) {
		Camera c = online(did);
		if (c == null) {
			return 0;
		}
		synchronized (NativeCaller.class) {
			switch (param) {
			case 0: c.resolution = value; break;
			case 1: c.brightness = value; break;
			case 2: c.contrast = value; break;
			case 3: c.hue = value; break;
			case 4: c.saturation = value; break;
			case 5: c.flip = value; break;
			default: return 0;
			}
		}
		return 1;
	}

	public static int PPPPStartAudio(String did) {
		return audio(did, true);
	}

	public static int PPPPStopAudio(String did) {
		return audio(did, false);
	}

	private static synchronized int audio(String did, boolean on) {
		Camera c = online(did);
		if (c == null) {
			return 0;
		}
		c.audio = on;
		return 1;
	}

	public static synchronized int PPPPStartTalk(String did) {
		Camera c = online(did);
		if (c == null) {
			return 0;
		}
		c.talk = true;
		return 1;
	}

	public static synchronized int PPPPStopTalk(String did) {
		Camera c = online(did);
		if (c == null) {
			return 0;
		}
		c.talk = false;
		return 1;
	}

	/** The camera's speaker: keeps the talk audio while talk is on. */
	public static synchronized int PPPPTalkAudioData(String did, byte[] data, int len) {
		Camera c = online(did);
		if (c == null || !c.talk) {
			return 0;
		}
		c.talked.write(data, 0, len);
		return 1;
	}

	/** Stores the 56 values in the order the alarm callback gives them back (iolinkage before ioout_level). */
	public static int PPPPAlarmSetting(final String did, int alarm_audio, int motion_armed, int motion_sensitivity, int input_armed, int ioin_level,
			int ioout_level, int iolinkage, int presetsit, int mail, int snapshot, int record, int upload_interval, int schedule_enable,
			int sun0, int sun1, int sun2, int mon0, int mon1, int mon2, int tue0, int tue1, int tue2, int wed0, int wed1, int wed2,
			int thu0, int thu1, int thu2, int fri0, int fri1, int fri2, int sat0, int sat1, int sat2,
			int p1, int p2, int p3, int p4, int p5, int p6, int p7, int p8, int p9, int p10, int p11, int p12, int p13, int p14,
			int p15, int p16, int p17, int p18, int p19, int p20, int p21, int reserved) {
		final Camera c = online(did);
		if (c == null) {
			return 0;
		}
		int[] a = { alarm_audio, motion_armed, motion_sensitivity, input_armed, ioin_level, iolinkage, ioout_level, presetsit, mail,
				snapshot, record, upload_interval, schedule_enable, sun0, sun1, sun2, mon0, mon1, mon2, tue0, tue1, tue2, wed0, wed1,
				wed2, thu0, thu1, thu2, fri0, fri1, fri2, sat0, sat1, sat2, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13,
				p14, p15, p16, p17, p18, p19, p20, p21 };
		synchronized (NativeCaller.class) {
			c.alarm = a;
		}
		device.execute(() -> BridgeService.CallBack_SetSystemParamsResult(did, 4, 1));
		return 1;
	}

	/** Sends one callback per file of the page; the last one of the page carries bEnd 1. */
	public static int PPPPGetSDCardRecordFileList(final String did, final int pageIndex, final int pageSize) {
		final Camera c = online(did);
		if (c == null) {
			return 0;
		}
		device.execute(() -> {
			List<String> files;
			synchronized (NativeCaller.class) {
				files = new ArrayList<String>(c.records);
			}
			int count = files.size();
			int size = Math.max(pageSize, 1);
			int pages = (count + size - 1) / size;
			int from = Math.min(pageIndex * size, count);
			int to = Math.min(from + size, count);
			for (int i = from; i < to; i++) {
				BridgeService.CallBack_RecordFileSearchResult(did, files.get(i), 1024 * 1024, count, pages, pageIndex, size, i == to - 1 ? 1 : 0);
			}
		});
		return 1;
	}

	/** The camera restarts: its session drops (status 4) until it is started again. */
	public static int PPPPRebootDevice(final String did) {
		Camera c = online(did);
		if (c == null) {
			return 0;
		}
		StopPPPP(did);
		device.execute(() -> BridgeService.PPPPMsgNotify(did, 0, 4));
		return 1;
	}

	/** Back to factory state: the camera forgets its account, its settings and its recordings. */
	public static int PPPPRestorFactory(final String did) {
		if (online(did) == null) {
			return 0;
		}
		StopPPPP(did);
		synchronized (NativeCaller.class) {
			cameras.remove(did);
		}
		device.execute(() -> BridgeService.PPPPMsgNotify(did, 0, 4));
		return 1;
	}

	/** Sets the camera's account and restarts it (status 4); the next StartPPPP must use the new account. */
	public static int PPPPUserSetting(final String did, String user, String pwd) {
		Camera c = online(did);
		if (c == null) {
			return 0;
		}
		synchronized (NativeCaller.class) {
			c.user = user;
			c.pwd = pwd;
		}
		StopPPPP(did);
		device.execute(() -> BridgeService.PPPPMsgNotify(did, 0, 4));
		return 1;
	}

	public static int PPPPWifiSetting(String did, String ssid, String pwd) {
		Camera c = online(did);
		if (c != null) {
			c.ssid = ssid;
		}
		return keep(did, "wifi", ssid + "/" + pwd);
	}

	public static int PPPPMailSetting(String did, String server, int port, String user, String pwd, String receiver) {
		Camera c = online(did);
		if (c != null) {
			c.mailReceiver = receiver;
		}
		return keep(did, "mail", server + ":" + port + "/" + user + "/" + receiver);
	}

	public static int PPPPDatetimeSetting(String did, int now, int tz) {
		Camera c = online(did);
		if (c != null) {
			c.clock = now;
			c.clockSetAt = System.currentTimeMillis();
			c.tz = tz;
		}
		return keep(did, "datetime", now + "/" + tz);
	}

	/** Formats the SD card: its recordings are gone. */
	public static int PPPPFormatSDCard(String did) {
		Camera c = online(did);
		if (c == null) {
			return 0;
		}
		synchronized (NativeCaller.class) {
			c.records.clear();
		}
		return 1;
	}

	/** Lists every camera this library has been started with. */
	public static void StartSearch() {
		device.execute(() -> {
			List<String> dids;
			synchronized (NativeCaller.class) {
				dids = new ArrayList<String>(cameras.keySet());
			}
			for (String did : dids) {
				BridgeService.CallBack_SearchDevice(0, "00:00:00:00:00:00", "IPCAM", did, "0.0.0.0", 81);
			}
		});
	}

	public static void StopSearch() {
	}

	/** Converts a YUV420 planar frame to RGB565 (little-endian, as Bitmap.copyPixelsFromBuffer reads it). */
	public static int YUV4202RGB565(byte[] yuv, byte[] rgb, int width, int height) {
		int frame = width * height;
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				int y = yuv[j * width + i] & 0xff;
				int uv = (j / 2) * (width / 2) + i / 2;
				int u = (yuv[frame + uv] & 0xff) - 128;
				int v = (yuv[frame + frame / 4 + uv] & 0xff) - 128;
				int r = clamp(y + (int) (1.402f * v));
				int g = clamp(y - (int) (0.344f * u + 0.714f * v));
				int b = clamp(y + (int) (1.772f * u));
				int p = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
				int o = (j * width + i) * 2;
				rgb[o] = (byte) p;
				rgb[o + 1] = (byte) (p >> 8);
			}
		}
		return 1;
	}

	private static int clamp(int c) {
		return c < 0 ? 0 : (c > 255 ? 255 : c);
	}

	/** The live stream's frame size for a resolution: 0 VGA, 1 QVGA, 2 QQVGA, 3 720P, 4 640x360, 5 960P. */
	private static int[] size(int resolution) {
		switch (resolution) {
		case 1: return new int[] { 320, 240 };
		case 2: return new int[] { 160, 120 };
		case 3: return new int[] { 1280, 720 };
		case 4: return new int[] { 640, 360 };
		case 5: return new int[] { 1280, 960 };
		default: return new int[] { 640, 480 };
		}
	}

	private static byte[] frame(int w, int h) {
		byte[] yuv = new byte[w * h * 3 / 2];
		java.util.Arrays.fill(yuv, (byte) 128);
		return yuv;
	}

	private static byte[] snapshot() {
		Bitmap bmp = Bitmap.createBitmap(FRAME_W, FRAME_H, Bitmap.Config.RGB_565);
		bmp.eraseColor(Color.GRAY);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return out.toByteArray();
	}
}
