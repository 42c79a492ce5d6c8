package com.talvaria.android.vanguard.notifications;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

/**
 * Builds the notification once, in the constructor. show and cancel both use the same id, so
 * cancel removes only the notification this instance posted.
 */
public class GenericNotification {
    private final Context context;
    /**
     * Defaults to the next value from the shared counter. It is overwritten when the caller passes
     * an explicit id.
     */
    private int notificationId = com.talvaria.android.vanguard.notifications.NotificationID.getID();

    private final Notification notification;

    /**
     * method to create a notification with a user supplied id
     *
     * @param context          the application context
     * @param channelId        id of channel to use
     * @param iconResId        resource id of icon
     * @param contentTitle     the title of the notification
     * @param contentText      the text to display in the notification
     * @param ticker           text to display in status bar
     * @param activityName     full name of the activity to launch when user taps the notification
     * @param notificationId   optional user supplied id, leave null for an auto generated id
     * @param setOptionalFlags should be false for an ongoing notification.
     */
    @SuppressLint("MissingPermission")
    public GenericNotification(@NonNull Context context, @Nullable String channelId, @DrawableRes int iconResId, @NonNull String contentTitle,
                               @NonNull String contentText, @NonNull String ticker, @NonNull String activityName, @Nullable Integer notificationId, boolean setOptionalFlags) {
        this.context = context.getApplicationContext();
        // A null id keeps the counter value set by the field initializer.
        if (notificationId != null)
            this.notificationId = notificationId;
        Intent intent = new Intent();
        intent.setClassName(context.getApplicationContext(), activityName);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Android 12 and later require an explicit mutability flag. FLAG_UPDATE_CURRENT replaces
        // the extras of an existing PendingIntent that matches this intent.
        int pintentFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // The notification id doubles as the request code, so each id gets its own PendingIntent
        // rather than overwriting another notification's.
        PendingIntent pintent = PendingIntent.getActivity(context, this.notificationId, intent, pintentFlags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId).setContentIntent(pintent)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setTicker(ticker)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconResId))
                .setSmallIcon(android.R.drawable.stat_notify_error)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true)
                .setCategory(NotificationCompat.CATEGORY_ERROR)
                .setAutoCancel(setOptionalFlags)    //this would be false for an ongoing notification
                .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                .setGroup(NotificationUtil.GROUP_KEY_MAIN);
        notification = builder.build();
    }

    /**
     * create the channel and show the notification
     */
    @SuppressLint({"MissingPermission"})
    public void show() {
        // On API 26+ a notification posted to a channel that does not exist is not shown, so the
        // channels are created before posting.
        NotificationUtil.createNotificationChannel(context);
        if (context != null) {
            NotificationManagerCompat notificationMgrFromCompat = NotificationManagerCompat.from(context);
            // If the user has turned notifications off, nothing is posted and no error is raised.
            if (notificationMgrFromCompat.areNotificationsEnabled())
                notificationMgrFromCompat.notify(notificationId, notification);
        }
    }

    /**
     * have to supply the id to cancel. currently i'm not keeping track of the notifications that fire.
     */
    public void cancel() {
        if (context == null || context.getSystemService(Context.NOTIFICATION_SERVICE) == null) return;
        NotificationManagerCompat.from(context).cancel(notificationId);
    }
}
