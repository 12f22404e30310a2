/*
 * Customizes the game activity. It sets the engine's data root before the base onCreate, registers
 * two extra plugins, creates the voice, CC mini and protocol helpers, and forwards permission
 * results and configuration changes to them. It also schedules local notices as alarm broadcasts
 * to AlarmReceiver, clears notices already shown, and reports cut-out safe insets.
 */
package com.netease.h48hmt;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.netease.neox.NeoXClient;
import com.netease.neox.PluginCCLive;
import com.netease.neox.PluginCrashHunter;
import com.netease.neox.PluginManager;
import com.netease.ntunisdk.base.protocol.ProtocolManager;

/**
 * The game's activity. Besides the plugins it holds the voice, CC mini and protocol parts and the
 * local notices that the engine calls.
 */
public class Client extends NeoXClient {

    /**
     * Static, so AlarmReceiver can read it through getCancelAllTime without an activity instance.
     * It lives only in memory, so a new process starts again at 0.
     */
    private static long sCancelAllTime = 0;

    private cngvoice mVoice;
    private CCMini mCCMini;
    private ProtocolManager mProtocolManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        m_neox_root = getExternalDataPath();
        super.onCreate(savedInstanceState);
        mVoice = new cngvoice(this);
        mCCMini = new CCMini(this);
        mProtocolManager = new ProtocolManager(this);
    }

    @Override
    protected void initPlugins(PluginManager pluginMgr) {
        // super.initPlugins runs first, so the base class's plugins come before these two in
        // PluginManager's dispatch order.
        super.initPlugins(pluginMgr);
        pluginMgr.register(new PluginCCLive());
        pluginMgr.register(new PluginCrashHunter());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mVoice.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mProtocolManager.handleConfigurationChanged();
    }

    public cngvoice getVoice() {
        return mVoice;
    }

    public CCMini getCCMini() {
        return mCCMini;
    }

    public ProtocolManager getProtocolManager() {
        return mProtocolManager;
    }

    /**
     * The time of the last cancelAllNotices, 0 before any; AlarmReceiver drops notices scheduled
     * before it.
     */
    public static long getCancelAllTime() {
        return sCancelAllTime;
    }

    /**
     * Shows a notice after delayMillis. Scheduling the same id again replaces its alarm.
     */
    public void scheduleNotice(int id, String title, String text, long delayMillis) {
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.notification)
                .setContentTitle(title)
                .setContentText(text);
        // Notification channels exist from Android O on, so the channel id is set only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(AlarmReceiver.CHANNEL_ID);
        }
        // The scheduling time travels in the intent as "now", in the same wall-clock milliseconds
        // as the cancel mark, so AlarmReceiver can compare the two.
        long now = System.currentTimeMillis();
        Intent intent = new Intent(this, AlarmReceiver.class)
                .setAction("ScheduleNotice")
                .putExtra("notice", builder.build())
                .putExtra("id", id)
                .putExtra("now", now);
        // The notice id doubles as the request code. With FLAG_UPDATE_CURRENT, a second schedule
        // for the same id reuses the PendingIntent with new extras, and set then replaces its
        // alarm. FLAG_IMMUTABLE stops the holder from filling in the intent.
        PendingIntent operation = PendingIntent.getBroadcast(this, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP counts in wall-clock time and wakes the device. set is inexact, so the system
        // may deliver the notice somewhat after the delay.
        alarmManager.set(AlarmManager.RTC_WAKEUP, now + delayMillis, operation);
    }

    /**
     * Hides the notices already shown; alarms still pending are dropped by AlarmReceiver.
     */
    public void cancelAllNotices() {
        sCancelAllTime = System.currentTimeMillis();
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }

    /**
     * The safe area around the display cut-out, for the engine's UI layout.
     */
    public CutOutInfo getCutOutInfo() {
        CutOutInfo info = new CutOutInfo();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // getRootWindowInsets is null before the view is attached, and getDisplayCutout is
            // null on a display without a cut-out. In either case, and below P, the info is
            // returned as it was constructed.
            WindowInsets insets = getWindow().getDecorView().getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            if (cutout != null) {
                info.mIsCutOut = true;
                info.mSafeAreaLeft = cutout.getSafeInsetLeft();
                info.mSafeAreaRight = cutout.getSafeInsetRight();
                info.mSafeAreaTop = cutout.getSafeInsetTop();
                info.mSafeAreaBottom = cutout.getSafeInsetBottom();
            }
        }
        return info;
    }
}
