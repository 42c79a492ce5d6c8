/*
 * Runs as a WorkManager coroutine job, and each run resets the SDK's detectors using the
 * application context.
 */
package com.rallevio.risk.telematics.vanguard.sdk.auto

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger

/**
 * A [CoroutineWorker] that handles periodically resetting the Vanguard SDK's detectors.
 */
internal class PeriodicActivationWorker(
    appContext: Context,
    workerParameters: WorkerParameters
) : CoroutineWorker(appContext, workerParameters) {

    override suspend fun doWork(): Result {
        VGDLogger.d(CLASS_TAG, "Periodically starting the detectors.")
        VGDDetectors.resetDetectors(applicationContext)
        // Success is returned unconditionally once the reset returns, so this worker never asks
        // WorkManager for a retry.
        return Result.success()
    }

    companion object {
        private val CLASS_TAG = javaClass.declaringClass.simpleName
    }
}
