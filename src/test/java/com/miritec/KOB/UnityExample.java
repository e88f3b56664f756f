/*
 * Runs the plug-in as the game would and prints what it sees: device info, then two scheduled
 * notifications that are fired at once and listed with id, title and text, then the counts left
 * after cancelling everything.
 */
package com.miritec.KOB;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import com.google.firebase.MessagingUnityPlayerActivity;
import com.unity3d.player.UnityPlayer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** Does Unity's part, with Robolectric as the Android host: run it with mvn -q test -Dtest=UnityExample. */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void playAsTheGame() {
        // This must come first, because every plug-in call below reaches Android through this
        // activity.
        UnityPlayer.currentActivity = Robolectric.setupActivity(MessagingUnityPlayerActivity.class);
        System.out.println("Language: " + CustomLocalNotifications.GetLanguage());
        System.out.println("Country: " + CustomLocalNotifications.GetCountry());
        // Uptime comes from SystemClock.elapsedRealtime, as DeviceInfoTest checks.
        System.out.println("Uptime: " + CustomLocalNotifications.GetUptime() + " ms");
        System.out.println("Available heap: " + CustomLocalNotifications.GetAvailableHeapMemory() + " bytes");

        // Delays are in seconds; both alarms are fired at once below instead of being waited for.
        CustomLocalNotifications.ScheduleNotification("Energy", "Your energy is full", 60);
        CustomLocalNotifications.ScheduleNotification("Chest", "A chest is ready", 3600);
        ShadowAlarmManager alarms = shadowOf(UnityPlayer.currentActivity.getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            alarms.fireAlarm(alarm);
        }
        // Without idling the main looper, the fired broadcasts would not yet have posted any
        // notification.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = UnityPlayer.currentActivity.getSystemService(NotificationManager.class);
        for (StatusBarNotification shown : notifications.getActiveNotifications()) {
            Notification notification = shown.getNotification();
            System.out.println("Notification " + shown.getId() + ": " + notification.extras.getString(Notification.EXTRA_TITLE)
                    + " - " + notification.extras.getString(Notification.EXTRA_TEXT));
        }

        // Both counts printed next should be 0, as NotificationsTest asserts for the same calls.
        CustomLocalNotifications.CancelAllNotifications();
        System.out.println("Left: " + notifications.getActiveNotifications().length + " notifications, "
                + alarms.getScheduledAlarms().size() + " alarms");
    }
}
