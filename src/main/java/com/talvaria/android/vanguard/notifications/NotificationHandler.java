/*
 * Posts and clears the app's own tray notifications for sign-in and permission warnings.
 * showAskLoginNotification builds a message-channel notification that opens the configured main
 * activity, makes sure the channels exist, applies sound if the setting allows, then posts it
 * under a fixed id. clearAskLoginNotification removes it by that same id, and clearWarnings
 * removes the warning notification only when the permission check passes. The class holds no
 * state, so the fixed ids are what tie each post to its later cancel.
 */
package com.talvaria.android.vanguard.notifications;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.talvaria.android.vanguard.R;
import com.talvaria.android.vanguard.permissions.PermissionsManager;
import com.talvaria.android.vanguard.settings.SettingsUtils;

public class NotificationHandler {
    /**
     * Fixed ids mean posting again replaces the existing notification instead of stacking a second
     * one, and cancelling needs no record of what was posted.
     */
    private static final int ASK_LOGIN_NOTIFICATION_ID = 70238472;
    private static final int WARNING_NOTIFICATION_ID = 1234469251;

    /**
     * Display a notification to the user to login.
     *
     * @param context the application context
     */
    @SuppressLint("MissingPermission")
    public void showAskLoginNotification(Context context) {
        String appName = SdkSettingUtil.getStringSetting(context, SdkSetting.APP_NAME);

        // Newlines in the app name are replaced with spaces for the notification
        appName = appName.replaceAll("\n", " ");

        PendingIntent resultPendingIntent;

        Intent intent = new Intent();
        String className = SdkSettingUtil.getStringSetting(context, SdkSetting.MAIN_CLASS);
        intent.setClassName(context, className);
        // CLEAR_TOP with SINGLE_TOP makes a tap reuse an existing instance of the activity at the
        // top rather than stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // Request code 100 keeps this PendingIntent apart from ones with other codes;
        // FLAG_UPDATE_CURRENT refreshes a matching one in place, and FLAG_IMMUTABLE stops the
        // intent being filled in by others.
        resultPendingIntent = PendingIntent.getActivity(context, 100, intent, flags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationUtil.CHANNEL_MESSAGE_ID);
        builder.setContentIntent(resultPendingIntent)
                .setContentTitle(context.getString(R.string.notification_asklogin_title, appName))
                .setContentText(context.getString(R.string.notification_asklogin_message, appName))
                .setTicker(context.getString(R.string.notification_asklogin_ticker, appName))
                .setSmallIcon(android.R.drawable.stat_notify_error)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setVisibility(NotificationCompat.VISIBILITY_SECRET)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(context.getString(R.string.notification_asklogin_message, appName))).setGroup(NotificationUtil.GROUP_KEY_MAIN);

        // The channels must exist before setSound runs, because on API 26+ setSound reads the
        // message channel back from the system by id.
        NotificationUtil.createNotificationChannel(context);
        Notification notification = builder.build();
        if (SettingsUtils.getUseNotificationSounds(context)) {
            NotificationUtil.setSound(context, notification);
        }
        // Set on the built Notification so a tap also dismisses it from the tray.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(ASK_LOGIN_NOTIFICATION_ID, notification);
    }

    /**
     * Clear the notification to user to login
     *
     * @param context the application context
     */
    @SuppressLint("MissingPermission")
    public void clearAskLoginNotification(@NonNull Context context) {
        NotificationManagerCompat.from(context).cancel(ASK_LOGIN_NOTIFICATION_ID);
    }

    /**
     * When here is no permission then there may be a tray warning.
     * Clear the notification if all permissions are enabled.
     *
     * @param context the application context
     */
    @SuppressLint("MissingPermission")
    public void clearWarnings(@NonNull Context context) {
        if (PermissionsManager.hasAllPermissions(context, true))
            NotificationManagerCompat.from(context).cancel(WARNING_NOTIFICATION_ID);
    }
}
