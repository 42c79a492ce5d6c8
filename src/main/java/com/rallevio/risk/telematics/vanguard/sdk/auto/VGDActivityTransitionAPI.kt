package com.rallevio.risk.telematics.vanguard.sdk.auto

import android.Manifest.permission.ACTIVITY_RECOGNITION
import android.content.Context
import android.content.pm.PackageManager.PERMISSION_GRANTED
import androidx.annotation.RequiresPermission
import androidx.core.content.ContextCompat
import com.google.android.gms.location.ActivityRecognition
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionRequest
import com.google.android.gms.location.DetectedActivity
import com.rallevio.risk.telematics.vanguard.sdk.utils.Result
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

internal object VGDActivityTransitionAPI {
    private val CLASS_TAG = VGDActivityTransitionAPI::class.java.simpleName

    @RequiresPermission(ACTIVITY_RECOGNITION)
    fun registerActivityRecognitionUpdates(context: Context) {
        VGDLogger.v(CLASS_TAG, "Setting activity transitions with Google Play Services.")

        if (ContextCompat.checkSelfPermission(context, ACTIVITY_RECOGNITION) != PERMISSION_GRANTED) {
            VGDLogger.e(CLASS_TAG, "User did not give Activity Recognition Permissions.")
            return
        }

        val transitions = mutableListOf(
            ActivityTransition.Builder().setActivityType(DetectedActivity.IN_VEHICLE)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER).build()
        )

        ActivityRecognition.getClient(context).requestActivityTransitionUpdates(
            ActivityTransitionRequest(transitions),
            PendingIntentHandler.generateTransitionRecognitionPendingIntent(context)
        ).addOnSuccessListener { VGDLogger.v(CLASS_TAG, "Successfully registered the Activity Recognition Transition Updates.") }
            .addOnFailureListener { VGDLogger.e(CLASS_TAG, "Failed to register the Activity Recognition Transition Updates.", it) }
    }

    @RequiresPermission(ACTIVITY_RECOGNITION)
    fun unregisterActivityRecognitionUpdates(context: Context): Flow<Result<Unit, Exception>> = callbackFlow {
        VGDLogger.v(CLASS_TAG, "Stopping transitions with Google Play Services.")

        if (ContextCompat.checkSelfPermission(context, ACTIVITY_RECOGNITION) != PERMISSION_GRANTED) {
            VGDLogger.e(CLASS_TAG, "User did not give Activity Recognition Permissions.")
            trySend(Result.Failure(SecurityException("User did not give Activity Recognition Permissions.")))
            return@callbackFlow awaitClose()
        }

        ActivityRecognition.getClient(context).removeActivityTransitionUpdates(
            PendingIntentHandler.generateTransitionRecognitionPendingIntent(context)
        ).addOnSuccessListener {
            VGDLogger.v(CLASS_TAG, "Successfully unregistered from activity transitions updates.")
            trySend(Result.Success(Unit))
        }.addOnFailureListener {
            VGDLogger.e(CLASS_TAG, "Failed to unregister from activity transition updates.", it)
            trySend(Result.Failure(it))
        }

        awaitClose()
    }
}
