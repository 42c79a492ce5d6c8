/*
 * Builds the PendingIntents that deliver activity recognition and activity transition results to
 * ServiceRecordJourney. Each one pairs a package-prefixed action string with a request code
 * derived from the package name. The public action generators let receiving code compare an
 * incoming intent's action with the expected one.
 */
package com.rallevio.risk.telematics.vanguard.sdk.auto

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.rallevio.risk.telematics.vanguard.sdk.journey.ServiceRecordJourney
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger
import kotlin.math.abs

internal object PendingIntentHandler {

    private val CLASS_TAG = PendingIntentHandler::class.java.simpleName

    private const val ACTIVITY_RECOGNITION_ACTION = "ACTIVITY_RECOGNITION"
    private const val ACTIVITY_TRANSITION_ACTION = "ACTIVITY_TRANSITION_ACTION"
    /**
     * The package-name prefix makes the action specific to the host app.
     */
    fun generateActivityRecognitionAction(context: Context) = "${context.packageName}.$ACTIVITY_RECOGNITION_ACTION"
    fun generateTransitionRecognitionAction(context: Context) = "${context.packageName}.$ACTIVITY_TRANSITION_ACTION"

    /**
     * The hash of the package name plus a fixed offset makes the code vary with the package, and
     * the two request kinds use different offsets.
     */
    private fun generateActivityRecognitionRequestCode(context: Context) =
        abs(context.packageName.hashCode() + 140654183)

    private fun generateTransitionRecognitionRequestCode(context: Context) =
        abs(context.packageName.hashCode() + 105423664)

    fun generateActivityRecognitionPendingIntent(context: Context): PendingIntent {
        val requestCode = generateActivityRecognitionRequestCode(context)
        val actionString = generateActivityRecognitionAction(context)
        VGDLogger.v(CLASS_TAG, "Created recognition pending intent with request code ($requestCode)" +
            " and action ($actionString)")
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same code and intent.
        // FLAG_MUTABLE lets the sender add its result extras to the delivered intent.
        return Intent(context, ServiceRecordJourney::class.java)
            .apply {action = actionString}
            .let {intent-> PendingIntent.getService(
                context,
                requestCode,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_MUTABLE
            )
        }
    }

    fun generateTransitionRecognitionPendingIntent(context: Context): PendingIntent {
        val requestCode = generateTransitionRecognitionRequestCode(context)
        val actionString = generateTransitionRecognitionAction(context)
        VGDLogger.v(CLASS_TAG, "Created transition pending intent with request code" +
            " ($requestCode) and action ($actionString)")
        // This is built the same way as the recognition intent, with only the request code and
        // action differing.
        return Intent(context, ServiceRecordJourney::class.java)
            .apply {action = actionString}
            .let {intent-> PendingIntent.getService(
                context,
                requestCode,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_MUTABLE
            )
        }
    }

}
