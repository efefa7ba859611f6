/*
 * Static helpers that schedule a one-shot broadcast to a receiver class at a clock time and post a
 * tap-to-open notification for an activity class.
 */
package org.cocos2dx.lib;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class GameNotification {
	public static String TAG = "GameNotification";
	private static final int ID = 1;
	public static void createAlarm(Context context, Class<?> cls, int hour, int min) {
		createAlarm(context, cls, 0, hour, min);
	}
	/**
	 * Schedules the next occurrence of hour:min, e.g. at 20:00 a request for 9:00 gives 9:00 the
	 * next day. The id is the PendingIntent request code, so a new alarm with the same id and
	 * class replaces the earlier one.
	 */
	public static void createAlarm(Context context, Class<?> cls, int id, int hour, int min) {
		Intent intent = new Intent(context, cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getBroadcast(context, id, intent, 0);
		AlarmManager am =(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(System.currentTimeMillis());
		mCalendar.set(Calendar.HOUR_OF_DAY, hour);
		mCalendar.set(Calendar.MINUTE, min);
		mCalendar.set(Calendar.SECOND, 0);
		if (mCalendar.getTimeInMillis()<System.currentTimeMillis()) {
			mCalendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		// RTC alarms do not wake the device; they fire when it next wakes.
		am.set(AlarmManager.RTC, mCalendar.getTimeInMillis(), pi);
	}
	
	public static void createNotice(Context context, int Title, String msg, Class<?> cls, int IconRes){
		//实例化通知服务 
		NotificationManager nmManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);  
		//设置这个图标显示在屏幕上面  
		long when = System.currentTimeMillis();
		Notification mNotification = new Notification(IconRes,context.getString(Title),when);
		mNotification.defaults |= Notification.DEFAULT_ALL;
		//UI界面单击后被自动清除  
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;  
		Intent notificationIntent = new Intent(context, cls); 
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);  
		mNotification.setLatestEventInfo(context, context.getString(Title), msg, contentIntent); 
		// The title resource id doubles as the notification id, so a new notice with the same
		// title replaces the one shown.
		nmManager.notify(Title, mNotification);
	}
	
}
