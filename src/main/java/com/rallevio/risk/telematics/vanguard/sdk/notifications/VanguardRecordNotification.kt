/*
 * Builds the ongoing status-bar notification shown while a journey is recording. Values from the
 * host's NotificationConfig take priority, and SDK resources and stored settings fill any gaps. A
 * tap opens the config's pending intent if one is set; otherwise, on Android 14 and later,
 * getContentIntent supplies one that opens the activity named in settings. When the stop setting
 * is enabled, a Stop action sends a stop-action intent to ServiceRecordJourney.
 */
package com.rallevio.risk.telematics.vanguard.sdk.notifications

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build

import androidx.core.app.NotificationCompat

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil
import com.rallevio.risk.telematics.vanguard.sdk.Vanguard
import com.rallevio.risk.telematics.vanguard.sdk.journey.ServiceRecordJourney
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger
import com.talvaria.android.vanguard.R

/**
 * VGD notification builder for the notification that is visible in the System Tray or Status bar
 * when Vanguard App is recording.
 */
internal object VanguardRecordNotification {
    private val CLASS_TAG = VanguardRecordNotification::class.java.simpleName

    /**
     * Generate & provide Journey Record Notification
     */
    fun generateJourneyRecordNotification(context: Context, serviceId: Int): Notification {
        // Sometimes we don't have an icon or content text, so add defaults
        val notificationConfig = Vanguard.getNotificationConfig() ?: NotificationConfig()

        // Newlines in the app name become spaces, so "My\nApp" appears as "My App" in the default
        // title.
        val appName = SdkSettingUtil.getStringSetting(context, SdkSetting.APP_NAME).replace("\n", " ")

        // build a new notification
        val channelStatus = "CHANNEL_STATUS_ID"
        // On Android 8 and later, the notification only shows if a channel with this exact id
        // exists.
        val builder = NotificationCompat.Builder(context, channelStatus)

        // BigTextStyle lets long content text expand instead of being cut off; it is applied only
        // on API 24 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) builder.setStyle(NotificationCompat.BigTextStyle())

        // Add an onClick event to the notification if supplied
        if (notificationConfig.onClickPendingIntent != null) builder.setContentIntent(notificationConfig.onClickPendingIntent)
        else getContentIntent(context)?.let {
            builder.setContentIntent(it)
        }

        // The try covers the icons, texts and stop action. An exception part-way through keeps the
        // builder settings already made, skips the rest, and still reaches build().
        try {
            // The same drawable id serves as the small icon and as the source for the large-icon
            // bitmap.
            builder.setLargeIcon(
                BitmapFactory.decodeResource(
                    context.resources,
                    notificationConfig.icon ?: R.drawable.ic_notify_recording
                )
            )
                .setSmallIcon(notificationConfig.icon ?: R.drawable.ic_notify_recording)
                .setContentText(
                    notificationConfig.journeyRecordMessage ?: context.resources
                        .getString(R.string.notification_recording_message)
                )
                .setContentTitle(
                    notificationConfig.title
                        ?: context.getString(R.string.notification_recording_title, appName)
                )
            if (SdkSettingUtil.getBooleanSetting(context, SdkSetting.VGDSettingNotificationCanStopRecording)) {
                val intentStop = Intent(context, ServiceRecordJourney::class.java).apply {
                    action = "com.talvaria.android.vanguard.recording_notification_stop"
                }

                // With request code 0 and FLAG_UPDATE_CURRENT, each rebuild updates the same
                // PendingIntent instead of adding another. FLAG_IMMUTABLE meets the Android 12
                // requirement to declare mutability.
                val pendingIntentStop = PendingIntent.getService(
                    context, 0, intentStop, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )

                builder.addAction(
                    R.drawable.ic_action_stop,
                    context.resources.getString(R.string.notification_recording_action_stop),
                    pendingIntentStop
                )
            }
        } catch (e: Exception) {
            VGDLogger.i(CLASS_TAG, "builder.setLargeIcon error")
            VGDLogger.e(CLASS_TAG, "When generating journey notification", e)
        }
        // A notification is returned even when the try block failed, so the caller always gets
        // something to post.
        return builder.build()
    }

    private fun getContentIntent(context: Context): PendingIntent? {
        // Below Android 14 no default tap action is created, so a tap does nothing unless the
        // config provides one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) return null

        return try {
            val mainClass = SdkSettingUtil.getStringSetting(context, SdkSetting.MAIN_CLASS)
            VGDLogger.v(CLASS_TAG, "Main class: $mainClass.")

            val notificationIntent = Intent()
            val activityClassName = mainClass ?: SdkSettingUtil.getStringSetting(
                context, SdkSetting.MESSAGE_READY_CLASS
            )
            VGDLogger.v(CLASS_TAG, "Pending Class Name: $activityClassName")
            // setClassName with the context resolves the activity inside this app's own package.
            notificationIntent.setClassName(context, activityClassName)
            VGDLogger.v(CLASS_TAG, "Journey intent: $notificationIntent")

            // As in the stop action, request code 0 and FLAG_UPDATE_CURRENT make each call reuse
            // and refresh one PendingIntent.
            val flagUpdateCurrent = PendingIntent.FLAG_UPDATE_CURRENT

            // create the pending intent & notify. All PI flags must have IMMUTABLE or MUTABLE flag
            val pendingIntent = PendingIntent.getActivity(
                context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE or flagUpdateCurrent
            )
            VGDLogger.v(CLASS_TAG, "Pending intent: $pendingIntent")
            return pendingIntent
        } catch (ex: Exception) {
            // Any failure, such as an unresolvable setting, is logged and yields null, leaving the
            // notification without a content intent.
            VGDLogger.e(CLASS_TAG, "When trying to build the notification: $ex")
            null
        }
    }
}
