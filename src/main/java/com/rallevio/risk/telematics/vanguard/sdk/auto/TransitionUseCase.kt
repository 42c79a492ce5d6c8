package com.rallevio.risk.telematics.vanguard.sdk.auto

import android.content.Intent
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionResult
import com.google.android.gms.location.DetectedActivity
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger

/**
 * A use case responsible for determining if the user has entered a vehicle.
 *
 * @property action The action to which this instance is listening.
 */
class TransitionUseCase(
    private val action: String,
    private val getActivityTransitionResult: (Intent) -> ActivityTransitionResult? = Companion::getActivityTransitionResult,
) {
    /**
     * Determines if the user has entered a vehicle.
     *
     * @param intent The intent to verify.
     *
     * @return `true` if the user has entered a vehicle; `false` otherwise.
     */
    fun isVehicleTransition(intent: Intent): Boolean {
        VGDLogger.v(
            CLASS_TAG,
            "Current intent action: ${intent.action}.  Expected action: $action."
        )
        // Any other action, including a null one, returns false before extraction is attempted.
        if (intent.action != action) {
            return false
        }

        VGDLogger.v(CLASS_TAG, "Checking vehicle transition from intent.")

        // No transition data in the intent gives false. Only an ENTER into IN_VEHICLE counts, in
        // any position. For example, [ENTER WALKING, ENTER IN_VEHICLE] counts 1 and gives true,
        // while EXIT IN_VEHICLE alone gives false.
        return getActivityTransitionResult(intent)?.let { result ->
            VGDLogger.v(CLASS_TAG, "Got a transition result: $result")
            // Every event is checked so each vehicle entry gets logged.
            result.transitionEvents.count {
                (it.transitionType == ActivityTransition.ACTIVITY_TRANSITION_ENTER
                        && it.activityType == DetectedActivity.IN_VEHICLE)
                    .also { vehicleTransition ->
                        if (vehicleTransition) {
                            VGDLogger.v(CLASS_TAG, "User has entered a vehicle.")
                        }
                    }
            } > 0
        } ?: false
    }

    companion object {
        private val CLASS_TAG = TransitionUseCase::class.java.simpleName

        /*
         * Wraps the static extraction of the transition result from an intent.
         */
        internal fun getActivityTransitionResult(intent: Intent): ActivityTransitionResult? {
            // Default for the constructor's extraction function; passing another function there
            // replaces this call.
            return ActivityTransitionResult.extractResult(intent)
        }
    }
}
