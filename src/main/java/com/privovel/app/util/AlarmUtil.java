/*
 * Schedules and cancels wake-up alarms described by AlarmInfo JSON and delivers that JSON to
 * RepeatingAlarmReceiver. Each alarm's requestID is both the PendingIntent request code and an
 * entry in the cacheAlarmRequestIDs list in LocalStorageDBHelp, so removeAlarm can rebuild a
 * matching PendingIntent from the id alone.
 */
package com.privovel.app.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.privovel.app.activity.javascriptinterface.LocalStorageDBHelp;
import com.privovel.app.model.AlarmInfo;
import com.privovel.app.receiver.RepeatingAlarmReceiver;

import java.util.Date;

public class AlarmUtil {
	public static void addAlarm(Context context ,String info){
		AlarmInfo alarm = JSONObject.parseObject(info,AlarmInfo.class);
		int requestID = alarm.getRequestID();
		// The id is recorded before scheduling, even when the repeat unit is unknown and no alarm
		// is set.
		LocalStorageDBHelp.getInstance().append("cacheAlarmRequestIDs", requestID,",");
		Intent intent = new Intent(context,RepeatingAlarmReceiver.class);
		intent.putExtra("info", info);
		// FLAG_UPDATE_CURRENT replaces the extras of an existing alarm with the same id, so adding
		// it again updates its info.
		PendingIntent pendingIntent =  PendingIntent.getBroadcast(context, requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT);    
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        String repeatSec = alarm.getRepeatTime();
        long time = alarm.getTime();
        System.out.println(new Date(time));
		// An empty repeat time gives a one-shot alarm; sec, min, hour and day map to their length
		// in milliseconds, and any other value schedules nothing.
		if(repeatSec.length()>0){
			boolean b = true;
			long repeatTime = 0;
			if(repeatSec.equals("sec"))
				repeatTime = 1000;
			else if(repeatSec.equals("min"))
				repeatTime = 60*1000;
			else if(repeatSec.equals("hour"))
				repeatTime = 60*60*1000;
			else if(repeatSec.equals("day"))
				repeatTime = 60*60*24*1000;
			else
			{
				b = false;
			}
			if(b){
				// a start time in the past is moved to the next repetition after now
				if(System.currentTimeMillis()>time){
					System.out.println("DD:"+new Date(getTime(time,repeatTime)));
					alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,getTime(time,repeatTime), repeatTime, pendingIntent);
				}
				else
					alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,time, repeatTime, pendingIntent);
			}
		}else{
			alarmManager.set(AlarmManager.RTC_WAKEUP, time,	pendingIntent);
		}
	}
	/**
	 * Returns the first repetition of the start time that is not before now. (now-time)/repeatTime
	 * is long division and rounds down, so addTime then adds periods while now is still later:
	 * with time 0, now 2500 and period 1000, the division gives 2, time becomes 2000, and addTime
	 * moves it to 3000.
	 */
	private static long getTime(long time,long repeatTime){
		long now = System.currentTimeMillis();
		if(now > time){
			double ceil = Math.ceil((now-time)/repeatTime);
			time = (long) (time+ceil*repeatTime);
			time = addTime(now,time,repeatTime);
		}
		return time;
	}
	/**
	 * Each recursive call adds one period while now is still later than time.
	 */
	private static long addTime(long now,long time,long repeatTime){
		if(now>time)time = addTime(now,time+repeatTime,repeatTime);
		return time;
	}
	public static void removeAlarm(Context context ,String info){
		AlarmInfo alarm = JSONObject.parseObject(info,AlarmInfo.class);
		int requestID = alarm.getRequestID();
		removeAlarm(context, requestID);
	}
	public static void removeAlarm(Context context ,int requestID){
		// Updates the same cacheAlarmRequestIDs entry that addAlarm appended to.
		LocalStorageDBHelp.getInstance().suffix("cacheAlarmRequestIDs", requestID,",");
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Extras are ignored when PendingIntents are matched, so this intent without info still
		// matches the one set in addAlarm with the same id.
		Intent intent = new Intent(context,RepeatingAlarmReceiver.class);
		PendingIntent pendingIntent =  PendingIntent.getBroadcast(context, requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT);  
		alarmManager.cancel(pendingIntent);
	}
}
