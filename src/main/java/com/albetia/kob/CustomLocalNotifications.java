/*
 * Schedules local notifications from Unity as AlarmManager broadcasts, which this receiver turns
 * into system notifications. ScheduleNotification puts the title and text into an intent whose
 * request code comes from a static counter. onReceive builds a notification that opens the Unity
 * activity and posts it under a second counter that starts at 1000. CancelAllNotifications resets
 * both counters, clears shown notifications and cancels the alarms for a range of request codes.
 * Both counters are static, so they start again from their first values in a new process.
 */
package com.albetia.kob;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.MessagingUnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class CustomLocalNotifications
	extends BroadcastReceiver
{
	/**
	 * Both scheduling and cancelling use this action. PendingIntent matching ignores extras, so
	 * cancel intents without a title or text still match the scheduled ones.
	 */
	public static final String ACTION_RECEIVE = "com.albetia.kob.RECEIVE";

	/**
	 * Used only as the lower bound of the range of request codes that get cancelled.
	 */
	private static int maxNotificationsCount = 4;
	private static int currentScheduledNotificationID = 0;
	/**
	 * Notification IDs are kept separate from alarm request codes.
	 */
	private static int currentNotificationID = 1000;

	public static void ScheduleNotification(String title, String text, int delay_seconds)
	{
		Calendar calendar = Calendar.getInstance();
		// A delay of 3600 sets the alarm one hour from now. A zero or negative delay gives a past
		// time, which fires at once.
		calendar.add(Calendar.SECOND, delay_seconds);

		Activity activity = UnityPlayer.currentActivity;

		AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(activity, CustomLocalNotifications.class);
		intent.setAction(ACTION_RECEIVE);
		intent.putExtra("title", title);
		intent.putExtra("text", text);

		// The counter is the request code, so each call gets its own PendingIntent; reusing a code
		// with FLAG_UPDATE_CURRENT would overwrite the earlier alarm's title and text. Codes that a
		// pending alarm still holds, even one set before the process restarted, are skipped.
		while (PendingIntent.getBroadcast(activity, currentScheduledNotificationID, intent, PendingIntent.FLAG_NO_CREATE) != null)
			++currentScheduledNotificationID;
		PendingIntent pi = PendingIntent.getBroadcast(activity, currentScheduledNotificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);

		++currentScheduledNotificationID;
	}

	public static void SetNotificationsLimit(int limit)
	{
		maxNotificationsCount = limit;
	}

	public static void CancelAllNotifications()
	{
		// With a limit of 4 and a counter of 7, codes 0 to 6 are cancelled. With a counter of 2,
		// codes 0 to 3 are cancelled.
		int scheduledCount = Math.max(maxNotificationsCount, currentScheduledNotificationID);
		currentScheduledNotificationID = 0;
		currentNotificationID = 1000;

		Activity activity = UnityPlayer.currentActivity;

		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();

		AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(activity, CustomLocalNotifications.class);
		intent.setAction(ACTION_RECEIVE);

		// Every ID handed out since the last reset is reached, and at least those below the limit.
		for (int nId = 0; nId < scheduledCount; ++nId)
		{
			// Gets or creates the PendingIntent for this code, then cancels both the alarm and the
			// PendingIntent itself.
			PendingIntent pi = PendingIntent.getBroadcast(activity, nId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			if (pi != null)
			{
				alarmManager.cancel(pi);
				pi.cancel();
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		NotificationCompat.Builder nBuild = new NotificationCompat.Builder(context)
			.setDefaults(Notification.DEFAULT_ALL)
			.setContentTitle(intent.getStringExtra("title"))
			.setContentText(intent.getStringExtra("text"))
			.setTicker(intent.getStringExtra("text"))
			.setContentInfo("Info")
			.setSmallIcon(context.getResources().getIdentifier("notify_icon", "drawable", context.getPackageName()))
			.setAutoCancel(true)
			.setWhen(System.currentTimeMillis());

		Intent notificationIntent = new Intent(context, MessagingUnityPlayerActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// Request code 0 means every notification shares one content PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		nBuild.setContentIntent(contentIntent);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Each alarm gets a new ID, so it does not replace a notification that is still shown.
		nm.notify(currentNotificationID, nBuild.build());

		++currentNotificationID;
	}
}
