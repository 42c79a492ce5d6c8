package com.rallevio.risk.telematics.vanguard.sdk.notifications

import android.app.PendingIntent

/**
 * Integrator settings for the notification shown while a journey is recorded. Each value left null
 * falls back to the SDK's default.
 *
 * @property onClickPendingIntent intent sent when the notification is tapped.
 * @property icon drawable resource id of the notification icon.
 * @property journeyRecordMessage text of the notification.
 * @property title title of the notification.
 */
class NotificationConfig(
    var onClickPendingIntent: PendingIntent? = null,
    var icon: Int? = null,
    var journeyRecordMessage: String? = null,
    var title: String? = null
)
