/*
 * Routes the camera library's static callbacks to the screens. Each kind of listener has one
 * static slot, filled by its setter. Each callback reads its slot once and forwards its arguments,
 * dropping them when the slot is empty. A later setter replaces the earlier screen's listener.
 * PPPPMsgNotify also records type 0 statuses in ConstantDividerDao.statusLists.
 * CallBack_AlarmMessage writes to the alarm log database whether or not any screen is listening.
 */
package com.velribex.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.privovel.app.PrivovelApp;
import com.velribex.dao.ConstantDividerDao;
import com.velribex.util.DatabaseUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The service the camera library calls back through. Each screen registers the one interface it
 * needs; the library's callbacks (the static methods below, called on the library's thread) are
 * handed to whichever interfaces are registered at that moment.
 */
public class BridgeService extends Service {

	/**
	 * Each slot is written by a setter on the screen's thread and read by callbacks on the
	 * library's thread; callbacks copy the slot into a local before use.
	 */
	private static IpcamClientInterface ipcamClientInterface;
	private static PlayInterface playInterface;
	private static AlarmInterface alarmInterface;
	private static AddCameraInterface addCameraInterface;
	private static PlayBackTFInterface playBackTFInterface;
	private static MorePictureInterface morePictureInterface;
	private static WifiInterface wifiInterface;
	private static MailInterface mailInterface;
	private static DateTimeInterface dateTimeInterface;
	private static SDCardInterface sdCardInterface;

	@Override
	public IBinder onBind(Intent intent) {
		// The binder carries no methods; screens reach this service through the static setters,
		// not through the bound binder.
		return new Binder();
	}

	public static void setIpcamClientInterface(IpcamClientInterface ipcamClientInterface) {
		BridgeService.ipcamClientInterface = ipcamClientInterface;
	}

	/**
	 * Clearing the slot does not stop a callback that already holds the old listener in its local;
	 * that call still completes.
	 */
	public static void removeIpcamClientInterface() {
		ipcamClientInterface = null;
	}

	/**
	 * Replaces any listener already set; the previous one stops receiving video, audio, messages
	 * and camera parameters.
	 */
	public static void setPlayInterface(PlayInterface playInterface) {
		BridgeService.playInterface = playInterface;
	}

	public static void removePlayInterface() {
		playInterface = null;
	}

	public static void setAlarmInterface(AlarmInterface alarmInterface) {
		BridgeService.alarmInterface = alarmInterface;
	}

	public static void removeAlarmInterface() {
		alarmInterface = null;
	}

	public static void setAddCameraInterface(AddCameraInterface addCameraInterface) {
		BridgeService.addCameraInterface = addCameraInterface;
	}

	public static void setPlayBackTFInterface(PlayBackTFInterface playBackTFInterface) {
		BridgeService.playBackTFInterface = playBackTFInterface;
	}

	public static void setMorePictureInterface(MorePictureInterface morePictureInterface) {
		BridgeService.morePictureInterface = morePictureInterface;
	}

	public static void setWifiInterface(WifiInterface wifiInterface) {
		BridgeService.wifiInterface = wifiInterface;
	}

	public static void setMailInterface(MailInterface mailInterface) {
		BridgeService.mailInterface = mailInterface;
	}

	public static void setDateTimeInterface(DateTimeInterface dateTimeInterface) {
		BridgeService.dateTimeInterface = dateTimeInterface;
	}

	public static void setSDCardInterface(SDCardInterface sdCardInterface) {
		BridgeService.sdCardInterface = sdCardInterface;
	}

	/* ---------- callbacks of the camera library ---------- */

	public static void CallBack_WifiParams(String did, String ssid) {
		// The slot is read once into a local, so a remove or replace on another thread between the
		// null check and the call cannot cause a NullPointerException; every callback below does
		// the same.
		WifiInterface wifi = wifiInterface;
		if (wifi != null) {
			wifi.callBackWifiParams(did, ssid);
		}
	}

	public static void CallBack_MailParams(String did, String receiver) {
		MailInterface mail = mailInterface;
		if (mail != null) {
			mail.callBackMailParams(did, receiver);
		}
	}

	/** now: the camera's clock in seconds since 1970; tz: its zone's offset in seconds. */
	public static void CallBack_DatetimeParams(String did, int now, int tz) {
		DateTimeInterface dateTime = dateTimeInterface;
		if (dateTime != null) {
			dateTime.callBackDatetimeParams(did, now, tz);
		}
	}

	public static void CallBack_SDCardParams(String did, int recordCount) {
		SDCardInterface sdCard = sdCardInterface;
		if (sdCard != null) {
			sdCard.callBackSDCardParams(did, recordCount);
		}
	}

	public static void PPPPMsgNotify(String did, int type, int param) {
		// Type 0 stores param as the camera's latest status before any listener hears of it, so a
		// listener reading statusLists inside its callback already sees the new value. A repeated
		// did overwrites its entry; other types are only forwarded.
		if (type == 0) {
			ConstantDividerDao.statusLists.put(did, param);
		}
		// Both the client listener and the play listener get every message, in that order,
		// whatever its type.
		IpcamClientInterface client = ipcamClientInterface;
		if (client != null) {
			client.BSMsgNotifyData(did, type, param);
		}
		PlayInterface play = playInterface;
		if (play != null) {
			play.callBackMessageNotify(did, type, param);
		}
	}

	public static void CallBack_Snapshot(String did, byte[] data) {
		IpcamClientInterface client = ipcamClientInterface;
		if (client != null) {
			// The length passed on is the whole array's, so data must not be null.
			client.BSSnapshotNotify(did, data, data.length);
		}
	}

	public static void VideoData(String did, byte[] videobuf, int h264Data, int len, int width, int height) {
		PlayInterface play = playInterface;
		if (play != null) {
			// The frame length goes out twice, as len and as originFrameLen.
			play.callBaceVideoData(did, videobuf, h264Data, len, width, height, len);
		}
	}

	/** The camera's microphone: 8 kHz PCM16 while its audio is started. */
	public static void AudioData(byte[] pcm, int len) {
		PlayInterface play = playInterface;
		if (play != null) {
			play.callBackAudioData(pcm, len);
		}
	}

	/** An alarm the camera raised (1 motion, 2 the alarm input): written to the alarm log that AlarmLogActivity lists. */
	public static void CallBack_AlarmMessage(String did, int alarmtype) {
		// Any type other than 1 is logged as IO Alarm, for example 2, but also 0 or 3.
		String content = alarmtype == 1 ? "Motion Alarm" : "IO Alarm";
		// The database is opened for each alarm and closed in finally, so a failing insert still
		// closes it.
		DatabaseUtil db = new DatabaseUtil(PrivovelApp.getInstance());
		db.open();
		try {
			// The timestamp is the phone's clock when the callback runs, formatted as
			// year-month-day and a 24-hour time.
			db.insertAlarmLogToDB(did, content, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
		} finally {
			db.close();
		}
	}

	public static void CallBack_CameraParams(String did, int resolution, int brightness, int contrast, int hue, int saturation, int flip) {
		PlayInterface play = playInterface;
		if (play != null) {
			play.callBackCameraParamNotify(did, resolution, brightness, contrast, hue, saturation, flip);
		}
	}

	/** The 55 alarm values in callback order. */
	public static void CallBack_AlarmParams(String did, int[] a) {
		// a must hold at least 55 values; a shorter array throws ArrayIndexOutOfBoundsException on
		// the library's thread, but only while a listener is set.
		AlarmInterface alarm = alarmInterface;
		if (alarm != null) {
			// a[i] becomes the listener's (i+1)th value after did: a[0] is alarm_audio, a[13] is
			// schedule_sun_0, a[34] is defense_plan1 and a[54] is defense_plan21.
			alarm.CallBack_AlarmParams(did, a[0], a[1], a[2], a[3], a[4], a[5], a[6], a[7], a[8], a[9], a[10], a[11], a[12], a[13],
					a[14], a[15], a[16], a[17], a[18], a[19], a[20], a[21], a[22], a[23], a[24], a[25], a[26], a[27], a[28], a[29],
					a[30], a[31], a[32], a[33], a[34], a[35], a[36], a[37], a[38], a[39], a[40], a[41], a[42], a[43], a[44], a[45],
					a[46], a[47], a[48], a[49], a[50], a[51], a[52], a[53], a[54]);
		}
	}

	public static void CallBack_SetSystemParamsResult(String did, int paramType, int result) {
		AlarmInterface alarm = alarmInterface;
		if (alarm != null) {
			alarm.callBackSetSystemParamsResult(did, paramType, result);
		}
	}

	public static void CallBack_SearchDevice(int cameraType, String mac, String name, String did, String ip, int port) {
		// Each call carries one found device's fields.
		AddCameraInterface add = addCameraInterface;
		if (add != null) {
			add.callBackSearchResultData(cameraType, mac, name, did, ip, port);
		}
	}

	public static void CallBack_RecordFileSearchResult(String did, String filename, int size, int recordcount, int pagecount, int pageindex, int pagesize, int bEnd) {
		// One call per record file; the paging values and bEnd are passed on unchanged, and
		// nothing here collects the pages.
		PlayBackTFInterface playBack = playBackTFInterface;
		if (playBack != null) {
			playBack.callBackRecordFileSearchResult(did, filename, size, recordcount, pagecount, pageindex, pagesize, bEnd);
		}
	}

	public static void CallBack_CameraStatusParams(String did, String sysver, String appver, String oemid) {
		MorePictureInterface more = morePictureInterface;
		if (more != null) {
			more.CallBack_CameraStatusParams(did, sysver, appver, oemid);
		}
	}

	public interface IpcamClientInterface {
		void BSMsgNotifyData(String did, int type, int param);

		void BSSnapshotNotify(String did, byte[] bImage, int len);

		void callBackUserParams(String did, String user1, String pwd1, String user2, String pwd2, String user3, String pwd3);

		void CameraStatus(String did, int status);
	}

	/**
	 * These methods run on the library's thread, so implementations must hand any UI work to the
	 * main thread.
	 */
	public interface PlayInterface {
		void callBackMessageNotify(String did, int msgType, int param);

		void callBackCameraParamNotify(String did, int resolution, int brightness, int contrast, int hue, int saturation, int flip);

		void callBaceVideoData(String did, byte[] videobuf, int h264Data, int len, int width, int height, int originFrameLen);

		void callBackAudioData(byte[] pcm, int len);

		void callBackH264Data(byte[] h264, int type, int size);

		void CallBack_PTZParams(String did, int led_mod, int ptz_center_onstart, int ptz_run_times, int ptz_patrol_rate, int ptz_patrul_up_rate, int ptz_patrol_down_rate, int ptz_patrol_left_rate, int ptz_patrol_right_rate, int disable_preset);
	}

	public interface AlarmInterface {
		/**
		 * The parameter order must match the indexes used in CallBack_AlarmParams; reordering only
		 * one side shifts every value after the change.
		 */
		void CallBack_AlarmParams(String did, int alarm_audio, int motion_armed, int motion_sensitivity, int input_armed, int ioin_level,
				int iolinkage, int ioout_level, int alermpresetsit, int mail, int snapshot, int record, int upload_interval, int reserved13,
				int schedule_sun_0, int schedule_sun_1, int schedule_sun_2, int schedule_mon_0, int schedule_mon_1, int schedule_mon_2,
				int schedule_tue_0, int schedule_tue_1, int schedule_tue_2, int schedule_wed_0, int schedule_wed_1, int schedule_wed_2,
				int schedule_thu_0, int schedule_thu_1, int schedule_thu_2, int schedule_fri_0, int schedule_fri_1, int schedule_fri_2,
				int schedule_sat_0, int schedule_sat_1, int schedule_sat_2, int defense_plan1, int defense_plan2, int defense_plan3,
				int defense_plan4, int defense_plan5, int defense_plan6, int defense_plan7, int defense_plan8, int defense_plan9,
				int defense_plan10, int defense_plan11, int defense_plan12, int defense_plan13, int defense_plan14, int defense_plan15,
				int defense_plan16, int defense_plan17, int defense_plan18, int defense_plan19, int defense_plan20, int defense_plan21);

		void callBackSetSystemParamsResult(String did, int paramType, int result);
	}

	public interface AddCameraInterface {
		void callBackSearchResultData(int cameraType, String strMac, String strName, String strDeviceID, String strIpAddr, int port);
	}

	public interface PlayBackTFInterface {
		void callBackRecordFileSearchResult(String did, String filename, int size, int recordcount, int pagecount, int pageindex, int pagesize, int bEnd);
	}

	public interface WifiInterface {
		void callBackWifiParams(String did, String ssid);
	}

	public interface MailInterface {
		void callBackMailParams(String did, String receiver);
	}

	public interface DateTimeInterface {
		void callBackDatetimeParams(String did, int now, int tz);
	}

	public interface SDCardInterface {
		void callBackSDCardParams(String did, int recordCount);
	}

	public interface MorePictureInterface {
		void CallBack_CameraStatusParams(String did, String sysver, String appver, String oemid);
	}
}
