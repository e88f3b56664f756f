/*
 * Schedules local notifications for a Unity game through AlarmManager and shows them when the
 * alarm broadcast comes back to this same receiver. It also offers static device queries (uptime,
 * free heap, locale names) callable from Unity. ScheduleNotification packs title and text into an
 * ACTION_RECEIVE intent under a fresh request code, and onReceive turns that intent into a
 * notification that opens MessagingUnityPlayerActivity. Static counters shared across calls track
 * request codes and notification IDs, and CancelAllNotifications resets both. Scheduling and
 * cancelling read UnityPlayer.currentActivity, so they need a live Unity activity.
 */
package com.miritec.KOB;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.MessagingUnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;
import java.util.Locale;

public class CustomLocalNotifications extends BroadcastReceiver{
	
	/**
	 * Lower bound on how many request codes CancelAllNotifications sweeps, even right after the
	 * counter was reset.
	 */
	private static int maxNotificationsCount = 4;
	/**
	 * Next request code to try for an alarm's PendingIntent, starting at 0.
	 */
	private static int currentScheduledNotificationID = 0;
	/**
	 * ID passed to notify for the next shown notification; each receipt increments it so
	 * notifications sit side by side instead of replacing one another.
	 */
	private static int currentNotificationID = 1000;
	public final static String ACTION_RECEIVE = "com.miritec.KOB.RECEIVE"; 
	
	/**
	 * Milliseconds since boot, counting time spent in deep sleep.
	 */
	public static long GetUptime(){
	    return SystemClock.elapsedRealtime();
	}

	/**
	 * Heap the VM may still allocate, which is the max heap minus what is in use. Example: max 256
	 * MB, total 64 MB, free 16 MB gives 256 - 48 = 208 MB.
	 */
	public static long GetAvailableHeapMemory(){
		Runtime runtime = Runtime.getRuntime();
		long usedMem = runtime.totalMemory() - runtime.freeMemory();
		return runtime.maxMemory() - usedMem;
	}
	
	/**
	 * Language name in English, such as "Russian" for a ru locale, not the native form.
	 */
	public static String GetLanguage(){
    	return (Locale.getDefault()!=null) ? Locale.getDefault().getDisplayLanguage(Locale.US) : "";
    }

    public static String GetCountry(){
    	return (Locale.getDefault()!=null) ? Locale.getDefault().getDisplayCountry(Locale.US) : "";
    }
	
    /**
     * delay is in seconds added to wall-clock time, and RTC_WAKEUP wakes the device then; a zero
     * or negative delay makes the alarm due at once.
     */
    public static void ScheduleNotification(String title, String text, int delay){
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.SECOND, delay);

        Activity unityActivity = UnityPlayer.currentActivity;
        AlarmManager alarmManager = (AlarmManager) unityActivity.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(unityActivity, CustomLocalNotifications.class);
        intent.setAction(ACTION_RECEIVE);
        intent.putExtra("title", title);
        intent.putExtra("text", text);
        // Each call uses the next request code that no pending alarm holds, even one set before the
        // process restarted, so earlier alarms stay scheduled instead of being replaced through
        // FLAG_UPDATE_CURRENT.
        while (PendingIntent.getBroadcast(unityActivity, currentScheduledNotificationID, intent, PendingIntent.FLAG_NO_CREATE) != null)
        	++currentScheduledNotificationID;
        PendingIntent pending = PendingIntent.getBroadcast(unityActivity, currentScheduledNotificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Here you set time of you allarm
        alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pending);
        
        // Moves past the code just used so the next call starts probing one higher.
        ++currentScheduledNotificationID;
    }
    
    /**
     * Only raises or lowers the minimum sweep in CancelAllNotifications; scheduling is not capped
     * by it.
     */
    public static void SetNotificationsLimit(int limit) {
    	maxNotificationsCount = limit;
    }
    
    public static void CancelAllNotifications() {
    	// Example: a limit of 4 with 7 alarms scheduled sweeps codes 0 to 6, while 2 scheduled
    	// still sweeps 0 to 3.
    	int scheduledCount = Math.max(maxNotificationsCount, currentScheduledNotificationID);
    	currentScheduledNotificationID = 0;
    	currentNotificationID = 1000;
    	
    	Activity unityActivity = UnityPlayer.currentActivity;
    	NotificationManager notificationManager = (NotificationManager) unityActivity.getSystemService(Context.NOTIFICATION_SERVICE);
    	notificationManager.cancelAll();
    	
    	AlarmManager alarmManager = (AlarmManager) unityActivity.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(unityActivity, CustomLocalNotifications.class);
        intent.setAction(ACTION_RECEIVE);
        // Every request code handed out since the last reset is reached, and at least those below the limit.
        for (int i = 0; i < scheduledCount; i++){
        	 // Intent matching ignores extras, so this intent with the same request code resolves
        	 // to the scheduled alarm's PendingIntent.
        	 PendingIntent pending = PendingIntent.getBroadcast(unityActivity, i, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        	 if (pending != null){
        		 alarmManager.cancel(pending);
        		 // Cancelling the PendingIntent as well lets a later FLAG_NO_CREATE probe treat
        		 // this code as free.
        		 pending.cancel();
        	 }
        }
    }
    
    @Override
    public void onReceive(Context context, Intent intent){

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        
        // Resolves the drawable by name at runtime and yields 0 if no such resource exists.
        int resourceId = context.getResources().getIdentifier("notify_icon", "drawable", context.getPackageName());
        
        builder.setDefaults(Notification.DEFAULT_ALL)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("text"))
                .setTicker(intent.getStringExtra("text"))
                .setContentInfo("Info")
                .setSmallIcon(resourceId)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis());
        
        Intent startActivityIntent = new Intent(context, MessagingUnityPlayerActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing game activity forward rather than stacking
        // a new one.
        startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        builder.setContentIntent(PendingIntent.getActivity(context, 0, 
                                                           startActivityIntent, 
                                                           PendingIntent.FLAG_UPDATE_CURRENT));
        
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        notificationManager.notify(currentNotificationID, builder.build());
        ++currentNotificationID;
    }
}
