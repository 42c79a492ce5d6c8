/*
 * Shows a notification asking the user to log in, repeating on an interval read from settings. It
 * repeats only while scheduled login notifications are enabled, STOP_ASK_LOGIN is false and there
 * is no active session. setupAskLoginAlarm is the entry point: it may show a first notification,
 * works out the delay left from the stored last-shown timestamp, schedules the alarm and listens
 * for logins. Each time the alarm fires, onReceive shows the notification again, records the time
 * and schedules the next alarm one full interval later. The chain therefore stops on the first
 * firing where a condition fails.
 */
package com.talvaria.android.vanguard.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import androidx.core.content.ContextCompat;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.vanguard.notifications.NotificationHandler;
import com.talvaria.android.vanguard.users.UserSessionManager;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.wunelliutilities.Calendar;

import java.util.Date;

public class AskLoginAlarmReceiver extends BroadcastReceiver {

    private static final String CLASS_TAG = "AskLoginAlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        long currentTime = Calendar.INSTANCE.currentTime();
        VGDLogger.i(CLASS_TAG, "AskLoginAlarm Fired: " + new Date(currentTime));
        // When any condition fails, no further alarm is scheduled, so no more reminders come until
        // setupAskLoginAlarm runs again.
        if (SdkSettingUtil.getBooleanSetting(context, SdkSetting.VGDSettingScheduledLoginNotificationsEnabled) == true &&
                SdkSettingUtil.getBooleanSetting(context, SdkSetting.STOP_ASK_LOGIN) == false &&
                !UserUtils.hasActiveSession(context)) {
            VGDLogger.v(CLASS_TAG, "Show ask login notification");
            NotificationHandler notifHandler = new NotificationHandler();
            notifHandler.clearAskLoginNotification(context);
            notifHandler.showAskLoginNotification(context);
            // This wall-clock timestamp is what setupAskLoginAlarm later adds the interval to when
            // it works out the delay.
            SdkSettingUtil.setLongSetting(context, SdkSetting.LAST_ASKLOGIN_ALARM_TIMESTAMP, Calendar.INSTANCE.currentTime());

            //schedule the next ask login alarm
            long nextInterval = SdkSettingUtil.getLongSetting(context, SdkSetting.VGDSettingsSecheduledLoginNotificationInterval);
            // The full interval is used because the notification was just shown.
            setAlarm(context, nextInterval);
        } else {
            VGDLogger.v(CLASS_TAG, "Alarm fired but conditions not met, Do not show ask login notification. ");
        }
    }

    /**
     * Only the "login" data type is acted on; any other type falls through without effect. Each
     * call registers a new receiver instance.
     */
    private static void registerUserStateChangedReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter(UserSessionManager.ACTION_USER_STATE_CHANGED);
        ContextCompat.registerReceiver(context, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String type = intent.getStringExtra("datatype");
                switch(type) {
                    case "login": {
                        VGDLogger.v(CLASS_TAG, "LOGGED IN, Clear ask login notification");
                        // Logging in resets the stop flag to false. Later alarms still show
                        // nothing because the active-session check fails.
                        SdkSettingUtil.setBooleanSetting(context, SdkSetting.STOP_ASK_LOGIN, false);
                        NotificationHandler notifHandler = new NotificationHandler();
                        notifHandler.clearAskLoginNotification(context);
                    }
                    break;
                }
            }
        }, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public static void setupAskLoginAlarm(Context context) {
        long lastAlarmTimestamp = SdkSettingUtil.getLongSetting(context, SdkSetting.LAST_ASKLOGIN_ALARM_TIMESTAMP);
        VGDLogger.v(CLASS_TAG, "AskLoginAlarm last fired at " + new Date(lastAlarmTimestamp));

        //show notification if app just started up and it's the first notification of the session
        if (SdkSettingUtil.getBooleanSetting(context, SdkSetting.VGDSettingScheduledLoginNotificationsEnabled) == true &&
                !UserUtils.hasActiveSession(context) && lastAlarmTimestamp == 0) {
            VGDLogger.v(CLASS_TAG, "AskLogin Notification is first time shown: " + new Date());
            NotificationHandler notifHandler = new NotificationHandler();
            notifHandler.clearAskLoginNotification(context);
            notifHandler.showAskLoginNotification(context);
            SdkSettingUtil.setLongSetting(context, SdkSetting.LAST_ASKLOGIN_ALARM_TIMESTAMP, Calendar.INSTANCE.currentTime());
            lastAlarmTimestamp = Calendar.INSTANCE.currentTime();
        }

        if (SdkSettingUtil.getBooleanSetting(context, SdkSetting.VGDSettingScheduledLoginNotificationsEnabled) == true &&
                SdkSettingUtil.getBooleanSetting(context, SdkSetting.STOP_ASK_LOGIN) == false && !UserUtils.hasActiveSession(context)) {
            long interval = lastAlarmTimestamp + SdkSettingUtil.getLongSetting(context, SdkSetting.VGDSettingsSecheduledLoginNotificationInterval);
            // The delay is what remains of the interval. For example, last = 1,000,000 ms,
            // interval = 3,600,000 and now = 2,000,000 give 4,600,000 − 2,000,000 = 2,600,000 ms.
            long nextInterval = interval - Calendar.INSTANCE.currentTime();
            // Past due: with now = 5,000,000 in that example, the delay is −400,000, so the alarm
            // fires at once.
            if (nextInterval < 0) {
                VGDLogger.v(CLASS_TAG, nextInterval + " < 0, AskLoginAlarm time already past, set next interval to 0 to fire now");
                nextInterval = 0;
            } else if (nextInterval > SdkSettingUtil.getLongSetting(context, SdkSetting.VGDSettingsSecheduledLoginNotificationInterval)) {
                VGDLogger.v(CLASS_TAG, nextInterval/1000 + " seconds > defined INTERVAL, Device time was adjust backward?  set next interval to 0 to fire now");
                nextInterval = 0;
            }

            setAlarm(context, nextInterval);
            registerUserStateChangedReceiver(context);
            VGDLogger.v(CLASS_TAG, "AskLoginAlarm is set and listening to user state change");
        }
    }

    private static void setAlarm(Context context, long nextInterval) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 and the same explicit Intent yield the same PendingIntent on every call.
        // Cancelling it first leaves at most one pending ask-login alarm.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, AskLoginAlarmReceiver.class), PendingIntent.FLAG_IMMUTABLE| PendingIntent.FLAG_UPDATE_CURRENT);
        if (alarmManager != null) {
            alarmManager.cancel(alarmIntent);
            VGDLogger.v(CLASS_TAG, "AskLoginAlarm will fire in " + nextInterval/1000 + " seconds");
            // Elapsed realtime counts from boot, so wall-clock changes do not move the alarm.
            // setAndAllowWhileIdle may fire during Doze, though not at an exact time.
            alarmManager.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + nextInterval, alarmIntent);
        }
    }
}
