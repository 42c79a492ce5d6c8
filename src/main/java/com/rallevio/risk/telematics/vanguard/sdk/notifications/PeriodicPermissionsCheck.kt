/*
 * A WorkManager worker, scheduled once per hour as unique periodic work, whose run logs a line and
 * hands the permission warning cleanup to NotificationHandler.
 */
package com.rallevio.risk.telematics.vanguard.sdk.notifications

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger
import com.talvaria.android.vanguard.notifications.NotificationHandler
import java.util.concurrent.TimeUnit

/**
 * Checks the permissions periodically: once every permission is granted, the permission warning in the tray is cleared.
 */
class PeriodicPermissionsCheck(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {

    override fun doWork(): Result {
        VGDLogger.d(CLASS_TAG, "Periodic permissions check.")
        NotificationHandler().clearWarnings(applicationContext)
        // Success is reported once clearWarnings returns, so WorkManager never schedules a retry
        // for a completed run.
        return Result.success()
    }

    companion object {
        private const val UNIQUE_PERIODIC_WORK_NAME = "VanguardPeriodicPermissionsCheck"

        /**
         * The companion's declaringClass is the outer class, so the tag reads
         * PeriodicPermissionsCheck.
         */
        private val CLASS_TAG = Companion::class.java.declaringClass.simpleName

        @JvmStatic
        fun setPeriodicPermissionCheck(context: Context) {
            val workRequest = PeriodicWorkRequest.Builder(PeriodicPermissionsCheck::class.java, 1, TimeUnit.HOURS).build()
            // KEEP together with the fixed unique name means repeated calls leave an already
            // scheduled check, and its timing, untouched.
            WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork(UNIQUE_PERIODIC_WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, workRequest)
        }
    }
}
