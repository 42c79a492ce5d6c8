/*
 * Builds and posts message notifications, the group summary they sit under, and the two channels
 * they use. The public notifyUserMessageNotification fills in the fixed message id and a null
 * activity. The private overload then validates input, builds the notification on the message
 * channel, creates channels, applies sound, posts the summary and finally posts the message. Each
 * post passes the same two gates: notifications enabled and POST_NOTIFICATIONS granted. Channel
 * creation must come before setSound, which reads the message channel back from the system.
 */
package com.talvaria.android.vanguard.notifications;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.vanguard.R;
import com.talvaria.android.wunelliutilities.StringUtils;

public class NotificationUtil {
    private static final String CLASS_TAG = "NotificationUtil";

    /**
     * The status channel carries the group summary and the message channel carries content
     * notifications; other classes build notifications against these ids.
     */
    public static final String CHANNEL_STATUS_ID = "CHANNEL_STATUS_ID";
    public static final String CHANNEL_MESSAGE_ID = "CHANNEL_MESSAGE_ID";
    /**
     * Notifications given this key collapse under the summary posted by addGroupNotification.
     */
    public static final String GROUP_KEY_MAIN = "com.talvaria.android.vanguard.notifications.group.main";
    /**
     * A single fixed message id means each new message replaces the previous one in the tray
     * rather than adding another.
     */
    private static final int MESSAGE_NOTIFICATION_ID = 30584;
    private static final int GROUP_NOTIFICATION_ID = 30585;
    private static final int OPTIMIZE_NOTIFICATION_ID = 30586;

    /**
     * Show a push notification containing a message.
     *
     * @param context the application context.
     * @param title   The title for the notification.
     * @param message The message to show.
     */
    @SuppressLint("MissingPermission")
    public static void notifyUserMessageNotification(@NonNull Context context,
                                                     @Nullable String title,
                                                     @NonNull String message) {
        // A null activity makes the overload fall back to the MESSAGE_READY_CLASS setting.
        notifyUserMessageNotification(context, title, message,
                MESSAGE_NOTIFICATION_ID, null);
    }

    @SuppressLint({"MissingPermission"})
    private static void notifyUserMessageNotification(@NonNull Context context,
                                                      @Nullable String title,
                                                      @NonNull String message,
                                                      int notificationNum,
                                                      @Nullable String activityClass) {
        if (context == null)
            return;

        // An empty or whitespace-only message posts nothing, not even the group summary.
        if (StringUtils.isNullOrWhiteSpace(message))
            return;

        VGDLogger.i(CLASS_TAG, "Service Push notifyUserMessageNotification");

        // A null or blank title falls back to the configured app name.
        String notTitle = (StringUtils.isNullOrWhiteSpace(title)) ?
                SdkSettingUtil.getStringSetting(context, SdkSetting.APP_NAME) :
                title;

        String className = (activityClass == null) ?
                SdkSettingUtil.getStringSetting(context, SdkSetting.MESSAGE_READY_CLASS) :
                activityClass;

        Intent intent = new Intent();
        intent.setClassName(context, className);

        PendingIntent resultPendingIntent; //intent to start app

        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // Request code 0 with FLAG_UPDATE_CURRENT means a later message whose intent matches
        // reuses this PendingIntent, updated, instead of creating another.
        resultPendingIntent = PendingIntent.getActivity(context, 0, intent, flags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_MESSAGE_ID);
        builder.setContentIntent(resultPendingIntent)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(notTitle)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setTicker(message)
                .setGroup(GROUP_KEY_MAIN);

        createNotificationChannel(context);
        Notification notification = builder.build();
        setSound(context, notification);
        // ORed in so flags the builder already set are kept; ONLY_ALERT_ONCE stops a replaced
        // message under the same id from alerting again, and AUTO_CANCEL dismisses it on tap.
        notification.flags |= (Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL);

        // The summary is posted first so the group this message joins already has its parent.
        addGroupNotification(context, android.R.drawable.ic_dialog_info);

        final NotificationManagerCompat notificationMgrFromCompat = NotificationManagerCompat.from(context);
        if (notificationMgrFromCompat.areNotificationsEnabled()) {
            // Both gates must pass, notifications not blocked by the user and the runtime
            // permission granted; otherwise the message is dropped without any error.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
                return;
            notificationMgrFromCompat.notify(notificationNum, notification);
        }
    }

    /**
     * Creates the status and message notification channels on API 26+.
     *
     * @param context
     */
    public static void createNotificationChannel(Context context) {
        // Below API 26 nothing is created, since channels do not exist there and the builders'
        // channel ids go unused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            NotificationManager notificationManager =
                    context.getSystemService(NotificationManager.class);

            // The user-visible name of the channel.
            CharSequence statusChannelName = context.getResources().getString(R.string.notification_status_channel);
            // Low importance makes the status channel, which holds the group summary, post without
            // sound.
            int statusChannelImportance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel nchannelMine = new NotificationChannel(CHANNEL_STATUS_ID, statusChannelName, statusChannelImportance);
            // Creating a channel with an id that already exists keeps its importance, so this
            // method can run before every post.
            notificationManager.createNotificationChannel(nchannelMine);

            CharSequence messageChannelName = context.getResources().getString(R.string.notification_message_channel);
            int messageChannelImportance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel nchannelMessage = new NotificationChannel(CHANNEL_MESSAGE_ID, messageChannelName, messageChannelImportance);

            notificationManager.createNotificationChannel(nchannelMessage);
        }
    }

    /**
     * Posts the group summary notification on API 24+.
     *
     * @param context
     * @param smallIconId
     */
    @SuppressLint("MissingPermission")
    public static void addGroupNotification(@NonNull Context context, int smallIconId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // A zero icon id falls back to ic_notify_autostart so the summary always has a small
            // icon.
            if (smallIconId == 0) smallIconId = R.drawable.ic_notify_autostart;

            // The summary shows only the app name as its text; setGroupSummary(true) makes it the
            // parent the grouped notifications collapse under.
            Notification newMessageNotification = new NotificationCompat.Builder(context, CHANNEL_STATUS_ID)
                    .setSmallIcon(smallIconId)
                    .setStyle(new NotificationCompat.InboxStyle()
                            .setSummaryText(SdkSettingUtil.getStringSetting(context, SdkSetting.APP_NAME)))
                    .setGroup(GROUP_KEY_MAIN)
                    .setGroupSummary(true)
                    .build();

            final NotificationManagerCompat notificationMgrFromCompat = NotificationManagerCompat.from(context);
            if (notificationMgrFromCompat.areNotificationsEnabled()) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
                    return;
                // Fixed id, so repeated calls keep one summary rather than adding more.
                notificationMgrFromCompat.notify(GROUP_NOTIFICATION_ID, newMessageNotification);
            }
        }
    }

    /**
     * Sets the default sound and vibration on the notification.
     */
    public static void setSoundOld(Notification notification) {
        // Pre-Oreo, sound and vibration belong to each notification; this overwrites its defaults
        // with the system sound and vibration.
        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
    }

    /**
     * On Oreo you have to modify the settings of the notification channel
     *
     * @param context
     * @param notification
     */
    public static void setSound(final Context context, final Notification notification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            // getNotificationChannel returns null for a channel never created, so
            // createNotificationChannel has to run before this method.
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(CHANNEL_MESSAGE_ID);
            notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .build());
        } else {
            // Below API 26 there is no channel to change, so the sound goes on the notification
            // itself.
            setSoundOld(notification);
        }
    }
}
