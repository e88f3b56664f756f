/*
 * Drives CustomLocalNotifications through a Robolectric activity installed as
 * UnityPlayer.currentActivity, then inspects the shadowed alarm and notification managers. Setup
 * schedules two notifications, 60 s and 3600 s ahead. fireAll delivers every pending alarm and
 * drains the main looper, so the shown notifications can then be read by id. The tests check alarm
 * timing and request codes, notification contents, and that cancelling clears alarms and shown
 * notifications and restarts the ids, including for the com.albetia.kob class with its own
 * broadcast action.
 */
package com.miritec.KOB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import com.google.firebase.MessagingUnityPlayerActivity;
import com.unity3d.player.UnityPlayer;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPendingIntent;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager shown;
    private long now;

    @Before
    public void startAsUnityDoes() {
        // This is set before any plug-in call, since the plug-in reaches Android through this
        // field.
        UnityPlayer.currentActivity = Robolectric.setupActivity(MessagingUnityPlayerActivity.class);
        alarms = shadowOf(UnityPlayer.currentActivity.getSystemService(AlarmManager.class));
        shown = shadowOf(UnityPlayer.currentActivity.getSystemService(NotificationManager.class));
        // Cancelling after setting the limit makes setup start with no alarms, no shown
        // notifications and counters from zero.
        CustomLocalNotifications.SetNotificationsLimit(4);
        CustomLocalNotifications.CancelAllNotifications();
        // This is read before scheduling, so each trigger time falls at or just after now plus the
        // delay; the 1000 ms tolerance covers the gap.
        now = System.currentTimeMillis();
        CustomLocalNotifications.ScheduleNotification("Energy", "Your energy is full", 60);
        CustomLocalNotifications.ScheduleNotification("Chest", "A chest is ready", 3600);
    }

    private void fireAll() {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            alarms.fireAlarm(alarm);
        }
        // Fired broadcasts are handled on the main looper, so idling it lets them post their
        // notifications before the assertions run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String title(int id) {
        return shown.getNotification(id).extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void schedulesAndShowsEachNotification() {
        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(AlarmManager.RTC_WAKEUP, scheduled.get(i).getType());
            // The delay in seconds becomes milliseconds: 60 gives now + 60,000 and 3600 gives now
            // + 3,600,000.
            assertEquals(now + (i == 0 ? 60_000.0 : 3_600_000.0), scheduled.get(i).getTriggerAtMs(), 1000.0);
            // Request codes follow scheduling order from 0, while the notification ids checked
            // below are 1000 plus that index.
            assertEquals(i, shadowOf(scheduled.get(i).operation).getRequestCode());
        }

        fireAll();
        assertEquals(2, shown.size());
        int icon = UnityPlayer.currentActivity.getResources().getIdentifier("notify_icon", "drawable", "com.miritec.KOB");
        assertNotEquals(0, icon);
        String[] texts = {"Your energy is full", "A chest is ready"};
        for (int i = 0; i < 2; i++) {
            Notification notification = shown.getNotification(1000 + i);
            assertEquals(i == 0 ? "Energy" : "Chest", title(1000 + i));
            assertEquals(texts[i], notification.extras.getString(Notification.EXTRA_TEXT));
            assertEquals(texts[i], notification.tickerText);
            assertEquals("Info", notification.extras.getString(Notification.EXTRA_INFO_TEXT));
            assertEquals(icon, notification.getSmallIcon().getResId());
            // The flags are masked because other flags may also be set; only auto-cancel is
            // required.
            assertEquals(Notification.FLAG_AUTO_CANCEL, notification.flags & Notification.FLAG_AUTO_CANCEL);
            ShadowPendingIntent content = shadowOf(notification.contentIntent);
            assertEquals(true, content.isActivity());
            assertEquals(MessagingUnityPlayerActivity.class.getName(), content.getSavedIntent().getComponent().getClassName());
            assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP, content.getSavedIntent().getFlags());
        }
    }

    @Test
    public void cancelClearsNotificationsAlarmsAndIds() {
        fireAll();
        CustomLocalNotifications.ScheduleNotification("Gift", "A gift is waiting", 7200);
        // Cancelling at a point where one alarm has already fired and another is still pending
        // must clear both kinds.
        CustomLocalNotifications.CancelAllNotifications();
        assertEquals(0, shown.size());
        assertEquals(0, alarms.getScheduledAlarms().size());

        CustomLocalNotifications.ScheduleNotification("Gift", "A gift is waiting", 7200);
        fireAll();
        // The first notification after a cancel takes id 1000 again, which shows the counter was
        // reset.
        assertEquals("Gift", title(1000));
    }

    @Test
    public void cancelReachesRequestCodesAboveTheLimit() {
        // With a limit of 1, which is below the two scheduled codes 0 and 1, cancel must still
        // remove the alarm with code 1.
        CustomLocalNotifications.SetNotificationsLimit(1);
        CustomLocalNotifications.CancelAllNotifications();
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void otherVersionSchedulesShowsAndCancelsUnderItsOwnAction() {
        CustomLocalNotifications.CancelAllNotifications();
        com.albetia.kob.CustomLocalNotifications.CancelAllNotifications();
        com.albetia.kob.CustomLocalNotifications.ScheduleNotification("Gold", "Your gold mine is full", 120);
        ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(now + 120_000.0, alarm.getTriggerAtMs(), 1000.0);
        // This class tags its alarm intents with its own action string.
        assertEquals("com.albetia.kob.RECEIVE", shadowOf(alarm.operation).getSavedIntent().getAction());

        fireAll();
        assertEquals("Gold", title(1000));
        assertEquals("Your gold mine is full", shown.getNotification(1000).extras.getString(Notification.EXTRA_TEXT));

        com.albetia.kob.CustomLocalNotifications.ScheduleNotification("Gold", "Your gold mine is full", 120);
        // Lowering the limit before cancelling checks that this class also clears alarms above the
        // limit.
        com.albetia.kob.CustomLocalNotifications.SetNotificationsLimit(1);
        com.albetia.kob.CustomLocalNotifications.CancelAllNotifications();
        assertEquals(0, shown.size());
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
