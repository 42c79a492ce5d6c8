package com.rallevio.risk.telematics.vanguard.sdk.journey

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger
import com.talvaria.android.vanguard.journeys.ServiceBulkProcess
import java.util.concurrent.TimeUnit

class JourneyUploader {
    class BulkProcessUploadWork(appContext : Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {

        override fun doWork(): Result {

            VGDLogger.d(CLASS_TAG, "Trying to perform the Bulk Process Work.")

            ServiceBulkProcess.start(applicationContext, false)

            // This reports success whatever start does, so WorkManager never retries. The next
            // attempt is the next period.
            return Result.success()
        }
    }
    companion object {

        private const val UNIQUE_PERIODIC_WORK_NAME = "VanguardPeriodicJourneyUpload"

        /**
         * The companion's declaring class is JourneyUploader, so logs are tagged
         * "JourneyUploader".
         */
        private val CLASS_TAG = Companion::class.java.declaringClass.simpleName

        /**
         * Sets the WorkManager to attempt the Bulk Upload.  This will trigger the bulk execution of the service.  Ensures that the required network
         * type is available, battery is not low before initiating this periodic work.
         * @param context Current application context.
         */
        @JvmStatic
        fun setWorkManager(context: Context) {
            val construct = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresBatteryNotLow(true)
                .build()
            // One hour is above WorkManager's 15-minute minimum for periodic work, and the
            // constraints can delay each run further.
            val workRequest = PeriodicWorkRequest.Builder(BulkProcessUploadWork::class.java, 1, TimeUnit.HOURS)
                .setConstraints(construct)
                .build()
            // KEEP leaves an already scheduled request under this name untouched, so repeated
            // calls neither reset nor duplicate it.
            WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork(UNIQUE_PERIODIC_WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, workRequest)
        }

    }
}
