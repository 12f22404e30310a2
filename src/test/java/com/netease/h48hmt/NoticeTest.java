/*
 * Checks notices scheduled through the activity's alarms, and the cut-out info. fireAlarms fires
 * each scheduled alarm through the shadow alarm manager and then idles the main looper, so
 * whatever the alarm starts can post its notification. posted() then looks that notification up by
 * id.
 */
package com.netease.h48hmt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class NoticeTest extends ClientCase {
    /** Fires every alarm set, as the system does when their time comes. */
    private static void fireAlarms(Client client) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) client.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Notification posted(Client client, int id) {
        return shadowOf((NotificationManager) client.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void scheduledNoticeIsPostedWhenItsAlarmFires() {
        Client client = start();
        client.scheduleNotice(7, "Energy", "Your energy is full", 60000);
        // Scheduling the same id again replaces the alarm, leaving one, and the later text is what
        // gets posted.
        client.scheduleNotice(7, "Energy", "Your energy is full again", 90000);
        assertEquals(1, shadowOf((AlarmManager) client.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        fireAlarms(client);
        Notification notice = posted(client, 7);
        assertEquals("Energy", shadowOf(notice).getContentTitle());
        assertEquals("Your energy is full again", shadowOf(notice).getContentText());
        // The notice is posted on the "default" channel.
        assertEquals("default", notice.getChannelId());
    }

    @Test
    public void cancelAllDropsTheNoticesScheduledBeforeIt() throws Exception {
        Client client = start();
        client.scheduleNotice(1, "Before", "dropped", 1000);
        // The 5 ms sleeps keep the times of the three calls apart, so the notice scheduled before
        // the cancel and the one after it fall clearly on either side of it.
        Thread.sleep(5);
        client.cancelAllNotices();
        Thread.sleep(5);
        client.scheduleNotice(2, "After", "posted", 1000);
        fireAlarms(client);
        assertNull(posted(client, 1));
        assertNotNull(posted(client, 2));
    }

    @Test
    public void noCutOutLeavesTheSafeAreaUnset() {
        CutOutInfo info = start().getCutOutInfo();
        // Without a cut-out, every safe-area edge stays at -1.
        assertFalse(info.mIsCutOut);
        assertArrayEquals(new int[] {-1, -1, -1, -1},
                new int[] {info.mSafeAreaLeft, info.mSafeAreaRight, info.mSafeAreaTop, info.mSafeAreaBottom});
    }
}
