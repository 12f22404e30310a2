/*
 * Posts a scheduled notification when a broadcast with action "ScheduleNotice" arrives. The
 * intent's extras carry the prebuilt Notification under "notice", its id and a "now" value. The
 * notice is shown only if Client.getCancelAllTime() is not later than that value, so notices
 * scheduled before a cancel-all are dropped. On Android O and above, it registers the "default"
 * channel before posting.
 */
package com.netease.h48hmt;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {

    private static NotificationManager mNotificationManager = null;

    /**
     * Public so scheduled notifications can be built against the same channel this receiver
     * registers.
     */
    public static final String CHANNEL_ID = "default";
    private static final String CHANNEL_NAME = "Default Channel";
    private static final String CHANNEL_DESCRIPTION = "this is default channel!";

    @Override
    @TargetApi(Build.VERSION_CODES.O)
    public void onReceive(Context context, Intent intent) {
        Log.d("[ldd]start", "onReceive");
        String action = intent.getAction();
        if (action != null){
            Log.d("[ldd]action", "action");
            if (action.equals("ScheduleNotice")){
                Log.d("[ldd]action.equals", "1111111111");
                Notification notif = intent.getExtras().getParcelable("notice");
                int notice_id = intent.getExtras().getInt("id");
                long now = intent.getExtras().getLong("now");

                // For example, a cancel-all time of 1000 with now 900 suppresses the notice, while
                // now 1000 shows it.
                if (Client.getCancelAllTime() <= now) {
                    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    Log.d("[ldd]NotificationManager", "NotificationManager" + nm);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Log.d("AlarmReceiver", "Build.VERSION.SDK_INT >= Build.VERSION_CODES.O");
                        // Recreating an existing channel ID does not duplicate it, so registering
                        // it on every broadcast is harmless.
                        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                        notificationChannel.setDescription(CHANNEL_DESCRIPTION);
                        nm.createNotificationChannel(notificationChannel);
                    }

                    // Posting with an id already on screen replaces that notification.
                    nm.notify(notice_id, notif);
                }
            }
        }
    }
}
