package com.rallevio.risk.telematics.vanguard.sdk.auto

import android.Manifest.permission
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.google.android.gms.location.ActivityRecognition
import com.rallevio.risk.telematics.vanguard.sdk.utils.Result
import com.rallevio.risk.telematics.vanguard.sdk.utils.Result.Failure
import com.rallevio.risk.telematics.vanguard.sdk.utils.Result.Success
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * The API to control the device's Activity Recognition service.
 */
object VGDActivityRecognitionAPI {
    private val CLASS_TAG = VGDActivityRecognitionAPI::class.java.simpleName
    private const val RECOGNITION_INTERVAL_SECONDS = 20_000L

    /**
     * Powers on Activity Recognition, and updates activity state at the specified interval when
     * it is on.
     */
    fun registerActivityRecognitionUpdates(context: Context) {
        VGDLogger.v(CLASS_TAG, "Starting Activity Recognition with Google Play Services.")

        /*
         * A missing permission is only logged; no request is made.
         */
        if (ContextCompat.checkSelfPermission(
                context,
                permission.ACTIVITY_RECOGNITION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            VGDLogger.e(CLASS_TAG, "User did not give Activity Recognition Permissions.")
            return
        }

        val task = ActivityRecognition.getClient(context).requestActivityUpdates(
            RECOGNITION_INTERVAL_SECONDS,
            PendingIntentHandler.generateActivityRecognitionPendingIntent(context)
        )

        task.addOnSuccessListener {
            VGDLogger.v(CLASS_TAG, "Successfully registered the Activity Recognition Service.")
            // There is nothing to do here.
        }.addOnFailureListener {
            VGDLogger.e(CLASS_TAG, "Failed to register the Activity Recognition.", it)
            // There is nothing to do here.
        }
    }

    /**
     * Unregisters from Activity Recognition.  Monitoring for a vehicle will still occur, but the
     * Google Play Service will no longer do it.
     */
    fun unregisterActivityRecognitionUpdates(context: Context): Flow<Result<Unit, Exception>> =
        callbackFlow<Result<Unit, Exception>> {
            VGDLogger.v(
                CLASS_TAG,
                "Stopping Activity Recognition with Google Play Services."
            )

            /*
             * A missing permission is reported as a failure via the result;
             * no removal is attempted.
             */
            if (ContextCompat.checkSelfPermission(
                    context,
                    permission.ACTIVITY_RECOGNITION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                val message = "User did not give Activity Recognition Permissions."
                VGDLogger.e(CLASS_TAG, message)
                trySend(Failure(SecurityException(message)))
                return@callbackFlow awaitClose()
            }

            val task = ActivityRecognition.getClient(context).removeActivityUpdates(
                PendingIntentHandler.generateActivityRecognitionPendingIntent(context)
            )

            task.addOnSuccessListener {
                VGDLogger.v(CLASS_TAG, "Successfully unregistered from Activity Recognition.")

                trySend(Success(Unit))
            }.addOnFailureListener {
                VGDLogger.e(CLASS_TAG, "Failed to unregister from Activity Recognition.", it)

                trySend(Failure(it))
            }

            awaitClose { /* This is a one-time event; no need to clean up anything. */ }
        }
}
