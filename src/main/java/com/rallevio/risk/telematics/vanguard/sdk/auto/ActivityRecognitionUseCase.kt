package com.rallevio.risk.telematics.vanguard.sdk.auto

import android.content.Intent
import com.google.android.gms.location.ActivityRecognitionResult
import com.google.android.gms.location.DetectedActivity
import com.rallevio.risk.mobile.telematics.vanguardshared.utils.LocaleUtils
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger

/**
 * This class handles the retrieval of the most confident activity.
 *
 * [requiredConfidence] is the minimum amount of confidence a DetectedActivity must have to be the
 * most confident activity.
 *
 * [action] is the string that is used to identify the action performed in the intent.
 *
 * [getActivityRecognitionResults] is a function that take intent and returns the results of activity
 * recognition.
 *
 */
internal class ActivityRecognitionUseCase(
    private val requiredConfidence: Int,
    private val action: String,
    private val getActivityRecognitionResults: (Intent) -> ActivityRecognitionResult? = Companion::getActivityRecognitionResults
) {

    /**
     * Returns the corresponding UserState instance derived from the activity that was most
     * confidently detected.
     */
    fun getVGDActivityFromIntent(intent: Intent): UserState {
        // Log-31: Verify current intent action with expected action
        VGDLogger.v("Log-31", "Current intent action: ${intent.action}.  Expected action: $action.")
        // An intent with any other action, or none, yields NOT_ACTIVITY; IGNORED_ACTIVITY below
        // means the action matched but nothing usable was found.
        if (intent.action != action) {
            return UserState.NOT_ACTIVITY
        }

        VGDLogger.d(CLASS_TAG, "Got an Activity Recognition Action.")

        // Null when the intent carries no recognition result; that case is IGNORED_ACTIVITY, not
        // an error.
        val result = getActivityRecognitionResults(intent)
            ?: return UserState.IGNORED_ACTIVITY

        // Filter to get just the detected activities we care about
        val vgdActivities = result.probableActivities.filter {
            VGDLogger.v(CLASS_TAG, it.toString())
            // Only these two types survive, so WALKING at 90% and ON_FOOT at 40% leaves ON_FOOT at
            // 40% as the only candidate.
            it.type == DetectedActivity.IN_VEHICLE || it.type == DetectedActivity.ON_FOOT
        }

        // Get the activity that was most confidently detected; if there's none we have nothing to do
        val topActivity = vgdActivities.maxByOrNull {
            VGDLogger.v(
                CLASS_TAG,
                String.format(
                    LocaleUtils.getLocale(),
                    "Detected: %s (%d%%)",
                    getActivityTypeString(it.type),
                    it.confidence
                )
            )
            it.confidence
        } ?: return UserState.IGNORED_ACTIVITY

        VGDLogger.d(CLASS_TAG, "Most confident activity: ${getActivityTypeString(topActivity.type)}")

        // Ignore an activity if it's below the accepted confidence level
        if (topActivity.confidence < requiredConfidence) {
            return UserState.IGNORED_ACTIVITY
        }

        // We know the activity is one we care about (on foot or in a vehicle)
        return when (topActivity.type) {
            // The filter above admits only these two types, so the else branch is never taken.
            DetectedActivity.IN_VEHICLE -> UserState.IN_VEHICLE
            DetectedActivity.ON_FOOT -> UserState.ON_FOOT
            else -> UserState.IGNORED_ACTIVITY
        }
    }

    /** Returns the name of the specified activity type as a String. */
    private fun getActivityTypeString(activityType: Int): String {
        // Names are used only for log output; unlisted types log as UNKNOWN.
        return when (activityType) {
            DetectedActivity.ON_BICYCLE -> "ON_BICYCLE"
            DetectedActivity.IN_VEHICLE -> "IN_VEHICLE"
            DetectedActivity.ON_FOOT -> "ON_FOOT"
            DetectedActivity.WALKING -> "WALKING"
            DetectedActivity.RUNNING -> "RUNNING"
            DetectedActivity.STILL -> "STILL"
            DetectedActivity.TILTING -> "TILTING"
            else -> "UNKNOWN"
        }
    }

    companion object {
        /**
         * Inside the companion, javaClass is the companion class, so declaringClass gives the
         * outer class name for the tag.
         */
        private val CLASS_TAG = javaClass.declaringClass.simpleName

        private fun getActivityRecognitionResults(intent: Intent) =
            ActivityRecognitionResult.extractResult(intent)
    }
}
