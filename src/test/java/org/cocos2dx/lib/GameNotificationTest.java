/*
 * Tests GameNotification through Robolectric's alarm and notification managers. createAlarm must
 * schedule one alarm per id at the next time matching the given hour and minute. createNotice must
 * post a notification with its title and text, auto-cancel set, and a content intent that opens
 * the given activity.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.lanmezo.xmnyj.R;

import java.util.Calendar;
import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class GameNotificationTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void alarmsPastTodayGoToTomorrowOneForEachId() {
		long now = System.currentTimeMillis();
		// Hour 0 and minute 0 is already past for today, so the alarm is expected at the next
		// midnight.
		GameNotification.createAlarm(context, AppActivity.class, 1, 0, 0);
		GameNotification.createAlarm(context, AppActivity.class, 2, 0, 0);
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(manager).getScheduledAlarms();
		// Two different ids give two separate alarms.
		assertEquals(2, alarms.size());
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarms.get(0).getTriggerAtMs());
		assertEquals(0, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, at.get(Calendar.MINUTE));
		// The trigger must lie in the future and no more than 25 hours ahead.
		assertTrue(at.getTimeInMillis() > now && at.getTimeInMillis() <= now + 25 * 3600 * 1000L);
	}

	@Test
	public void noticeShowsItsTextAndOpensTheGivenActivity() {
		// The string resource id also serves as the notification id, which is used to look the
		// notice up below.
		GameNotification.createNotice(context, R.string.app_name, "体力已满", AppActivity.class, R.drawable.icon);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notice = shadowOf(manager).getNotification(R.string.app_name);
		// The title comes from the app_name resource.
		assertEquals("xmnyj", shadowOf(notice).getContentTitle());
		assertEquals("体力已满", shadowOf(notice).getContentText());
		// The auto-cancel flag must be set in the notification's flags.
		assertEquals(Notification.FLAG_AUTO_CANCEL, notice.flags & Notification.FLAG_AUTO_CANCEL);
		assertEquals(AppActivity.class.getName(),
				shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
