/*
 * Schedules a WorkManager job that runs PeriodicActivationWorker every 8 hours, stores an
 * autostart snooze deadline, and registers or unregisters the activity recognition and activity
 * transition listeners. activate registers both listeners only when the
 * USE_ACTIVITY_RECOGNITION_AUTOSTART setting is true. deactivate unregisters both on a coroutine
 * that it starts and does not wait for. resetDetectors suspends while it unregisters each listener
 * in turn, and re-registers a listener only if its unregister returned Success and the setting is
 * still true. The transition step runs whatever the recognition step returned.
 */
package com.rallevio.risk.telematics.vanguard.sdk.auto

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil
import com.rallevio.risk.telematics.vanguard.sdk.utils.Result
import com.rallevio.risk.telematics.vanguard.sdk.utils.SystemTimeProvider
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger
import com.talvaria.android.vanguard.settings.SettingsUtils
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

object VGDDetectors {
    private val CLASS_TAG = VGDDetectors::class.java.simpleName

    /**
     * Schedule the next periodic activation work request using WorkManager.
     */
    @JvmStatic
    fun setPeriodicActivation(context: Context) {
        VGDLogger.v(CLASS_TAG, "Scheduling unique periodic activation work.")
        // Runs at an 8-hour interval with no constraints set on the request.
        val workRequest = PeriodicWorkRequest.Builder(PeriodicActivationWorker::class.java, 8, TimeUnit.HOURS)
            .build()
        
        // KEEP means that if work under this name is already enqueued, that work stays and this
        // request is dropped, so repeated calls do not restart the 8-hour cycle.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            UNIQUE_PERIODIC_WORK_NAME,
            ExistingPeriodicWorkPolicy.KEEP,
            workRequest
        )
    }

    /**
     * Key for the unique periodic work; only work enqueued under this exact string is matched by
     * the KEEP policy.
     */
    private const val UNIQUE_PERIODIC_WORK_NAME = "VanguardPeriodicActivation"

    @JvmStatic
    fun setAutostartSnoozeTime(context: Context, seconds: Long) {
        // Stores an absolute time, not a duration: seconds become milliseconds and are added to
        // now, e.g. 300 s at now = 1,000,000 ms gives 1,300,000 ms.
        val nextAllowedTime = SystemTimeProvider().currentTimeMillis() + (seconds * 1000)
        SettingsUtils.setAutostartSnoozeTime(context, nextAllowedTime)
    }

    @JvmStatic
    fun activate(context: Context) {
        VGDLogger.v(CLASS_TAG, "Trying to activate detectors.")

        // When the setting is false, nothing is registered and nothing already registered is
        // removed.
        if (SdkSettingUtil.getBooleanSetting(context, SdkSetting.USE_ACTIVITY_RECOGNITION_AUTOSTART)) {
            VGDLogger.v(CLASS_TAG, "Activating user activity monitoring.")
            VGDActivityRecognitionAPI.registerActivityRecognitionUpdates(context)
            VGDActivityTransitionAPI.registerActivityRecognitionUpdates(context)
        }
    }

    @JvmStatic
    fun deactivate(context: Context) {
        VGDLogger.v(CLASS_TAG, "Deactivating detectors.")
        // A new scope is built on each call and is not kept, so deactivate returns before either
        // unregister finishes. Each first() waits for one emission, so the transition unregister
        // starts only after the recognition flow has emitted.
        CoroutineScope(Dispatchers.Main + SupervisorJob()).launch {
            VGDActivityRecognitionAPI.unregisterActivityRecognitionUpdates(context).first()
            VGDActivityTransitionAPI.unregisterActivityRecognitionUpdates(context).first()
        }
    }

    /**
     * Suspends, so it must be called from a coroutine; the unregister results are awaited in
     * order, recognition first.
     */
    suspend fun resetDetectors(context: Context) {
        VGDLogger.v(CLASS_TAG, "Initiating resetDetectors.")


        VGDLogger.v(CLASS_TAG, "Attempting to unregister existing detectors.")

            // 1. Unregister Activity Recognition
            val unregisterAppResult = VGDActivityRecognitionAPI.unregisterActivityRecognitionUpdates(context)
                    .first()

            if (unregisterAppResult is Result.Success) {
                VGDLogger.v(
                    CLASS_TAG,
                    "Activity Recognition unregistered successfully. Proceeding with re-registration."
                )

                // Safety Net logic: If Activity Recognition is completely disabled, skip registration!
                if (SdkSettingUtil.getBooleanSetting(
                        context,
                        SdkSetting.USE_ACTIVITY_RECOGNITION_AUTOSTART
                    )
                ) {
                    VGDLogger.v(CLASS_TAG, "Registering Activity Recognition detectors.")
                    // Registration is called without reading any result, unlike the unregister
                    // calls above.
                    VGDActivityRecognitionAPI.registerActivityRecognitionUpdates(context)
                } else {
                    VGDLogger.v(
                        CLASS_TAG,
                        "Activity Recognition Autostart disabled. Skipping registration."
                    )
                }
                VGDLogger.v(CLASS_TAG, "Activity Recognition successfully re-registered.")
            } else if (unregisterAppResult is Result.Failure) {
                // On failure the recognition listener is neither re-registered nor touched again;
                // the method goes on to the transition step.
                VGDLogger.e(
                    CLASS_TAG,
                    "Failed to unregister activity recognition. Reset aborted. Error: ${unregisterAppResult.exception}"
                )
            }


            // 2. Unregister Activity Transitions
            val unregisterPlayResult = VGDActivityTransitionAPI.unregisterActivityRecognitionUpdates(context)
                    .first()

            // Reached on every call, whatever the recognition step returned.
            if (unregisterPlayResult is Result.Success) {
                VGDLogger.v(
                    CLASS_TAG,
                    "Activity Transition unregistered successfully. Proceeding with re-registration."
                )

                // Safety Net logic: If Activity Recognition is completely disabled, skip registration!
                if (SdkSettingUtil.getBooleanSetting(
                        context,
                        SdkSetting.USE_ACTIVITY_RECOGNITION_AUTOSTART
                    )
                ) {
                    VGDLogger.v(CLASS_TAG, "Registering Activity Transition detectors.")
                    // Registered only after a successful unregister, so a failed unregister leaves
                    // the current transition registration as it is.
                    VGDActivityTransitionAPI.registerActivityRecognitionUpdates(context)
                } else {
                    VGDLogger.v(
                        CLASS_TAG,
                        "Activity Recognition Autostart disabled. Skipping registration."
                    )
                }
                VGDLogger.v(CLASS_TAG, "Activity Transition successfully re-registered.")
            } else if (unregisterPlayResult is Result.Failure) {
                VGDLogger.e(
                    CLASS_TAG,
                    "Failed to unregister activity transition. Reset aborted. Error: ${unregisterPlayResult.exception}"
                )
            }
    }
}
