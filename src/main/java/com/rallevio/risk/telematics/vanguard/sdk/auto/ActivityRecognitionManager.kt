/*
 * Turns an activity-recognition or transition intent into a journey decision. shouldStartJourney
 * first checks permissions. Then, only when the activity-recognition autostart setting is on, it
 * asks the activity and transition use cases what the user is doing. A vehicle result leads to a
 * check of AutostartConditions and TURN_ON if they pass, on foot leads to TURN_OFF, and anything
 * else gives NOTHING. Settings are read once when the manager is built, while AutostartConditions
 * reads device state and settings afresh on each vehicle detection, and calls are synchronized on
 * the instance.
 */
package com.rallevio.risk.telematics.vanguard.sdk.auto

import android.content.Context
import android.content.Intent

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil
import com.rallevio.risk.telematics.vanguard.sdk.utils.SystemTimeProvider
import com.rallevio.risk.telematics.vanguard.sdk.utils.TimeProvider
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger
import com.talvaria.android.vanguard.battery.Battery
import com.talvaria.android.vanguard.permissions.PermissionsManager
import com.talvaria.android.vanguard.settings.SettingsUtils
import com.talvaria.android.wunelliutilities.DeviceUtils
import com.talvaria.android.wunelliutilities.LocationUtils
import com.talvaria.android.wunelliutilities.SystemUtils

/**
 * Checks detection results and uses confidence and conditions to determine if journey should start.
 */
class ActivityRecognitionManager(val context: Context) {
    companion object {
        private val CLASS_TAG = ActivityRecognitionManager::class.java.simpleName
    }

    /**
     * Read once at construction, so a later change to the setting takes effect only in a new
     * manager.
     */
    private val usingActivityRecognition = SdkSettingUtil.getBooleanSetting(context, SdkSetting.USE_ACTIVITY_RECOGNITION_AUTOSTART)
    private val usingAwareness = true
    private val isMonitoringOnFoot = SettingsUtils.isMonitoringOnFoot(context)

    /**
     * Minimum confidence percentage handed to ActivityRecognitionUseCase; the setting value is
     * converted with toInt.
     */
    private val autostartConfidenceRequiredPercent: Int = SdkSettingUtil.getIntegerSetting(context, SdkSetting.AUTOSTART_CONFIDENCE_REQUIRED_PERCENT).toInt()
    /**
     * Each use case gets its own pending-intent action generated by PendingIntentHandler for this
     * context.
     */
    private val activityRecognitionUseCase = ActivityRecognitionUseCase(autostartConfidenceRequiredPercent,
            PendingIntentHandler.generateActivityRecognitionAction(context))

    private val transitionUseCase = TransitionUseCase(PendingIntentHandler.generateTransitionRecognitionAction(context))
    private val awarenessRecognitionUseCase = AwarenessRecognitionUseCase()

    /**
     * Using the intent received from the ActivityRecognitionApi to determine whether a journey should be started.
     * @param intent The intent containing the activity recognition or transition result.
     * @return The journey status to apply: turn on, turn off or nothing.
     */
    @Synchronized
    internal fun shouldStartJourney(intent: Intent): JourneyStatus? {
        VGDLogger.v(CLASS_TAG, "Checking intent for autostart")

        // Without the required permissions, the method returns NOTHING before the intent is parsed
        // at all.
        if (!PermissionsManager.check(context)) {
            VGDLogger.e(CLASS_TAG, "Required permissions are not granted, autostart cannot continue.")
            return JourneyStatus.NOTHING
        }

        if (usingActivityRecognition) {
            VGDLogger.v(CLASS_TAG, "Using activity recognition.")
            // May be null; null matches neither branch below, so only a vehicle transition in the
            // intent can still lead to TURN_ON.
            val vgdActivity: UserState? = activityRecognitionUseCase.getVGDActivityFromIntent(intent)

            // Either source is enough: an IN_VEHICLE activity or a vehicle transition found in the
            // same intent.
            if (vgdActivity == UserState.IN_VEHICLE || transitionUseCase.isVehicleTransition(intent)) {
                // A new AutostartConditions is built on each vehicle detection, so the check uses
                // the current device state.
                return if (AutostartConditions(context).conditionsMet())
                    JourneyStatus.TURN_ON
                else {
                    VGDLogger.v(CLASS_TAG, "Conditions were not met for autostart.")
                    JourneyStatus.NOTHING
                }
            } else if (vgdActivity == UserState.ON_FOOT) {
                // ON_FOOT returns TURN_OFF without consulting AutostartConditions.
                return JourneyStatus.TURN_OFF
            }
        }
        // Also the result whenever activity recognition is turned off in the settings.
        return JourneyStatus.NOTHING
    }

    /**
     * timeProvider defaults to the system clock and is used only for the snooze comparison.
     */
    private class AutostartConditions(
            context: Context,
            val timeProvider: TimeProvider = SystemTimeProvider()
    ) {

        /**
         * Every value is captured when the object is built; conditionsMet only compares these
         * stored values and does not read the device again.
         */
        private var useAutoStart: Boolean = SettingsUtils.getUseAutostart(context)
        private var autoStartEnabled: Boolean = SdkSettingUtil.getBooleanSetting(context, SdkSetting.VGDSettingJourneyAutostartEnabled)
        private val snoozeTime = SettingsUtils.getAutostartSnoozeTime(context)

        /**
         * These are public vars, so they can be overwritten after construction and before
         * conditionsMet runs.
         */
        var batteryTooLow = Battery(context).isBatteryLevelLow()
        var airplaneModeOn = SystemUtils.isAirplaneModeOn(context)
        var gpsEnabled = LocationUtils.isGpsEnabled(context)
        var getDisableAutoStartOnWifi = SettingsUtils.getDisableAutoStartOnWifi(context)
        var isWifiConnected = DeviceUtils.isWifiConnected(context)
        var disableRecording = SettingsUtils.getRecordingDisabled(context)

        fun conditionsMet(): Boolean {
            // Checks run top to bottom, and the first failing one is logged and returns false; the
            // result is true only if all pass. Example: with autostart enabled, Wi-Fi connected
            // and disableAutoStartOnWifi set, it returns false at the Wi-Fi check without looking
            // at battery or GPS.
            return when {
                !autoStartEnabled -> {
                    VGDLogger.v(CLASS_TAG, "Autostart was not enabled.")
                    false
                }
                // Wi-Fi blocks autostart only when both the setting and the connection are true.
                getDisableAutoStartOnWifi && isWifiConnected -> {
                    VGDLogger.v(CLASS_TAG, "Wifi was connected, and disableAutoStartOnWifi was set.")
                    false
                }
                !useAutoStart -> {
                    VGDLogger.v(CLASS_TAG, "Vanguard is not set to use AutoStart.")
                    false
                }
                /* The battery level is low */
                batteryTooLow -> {
                    VGDLogger.v(CLASS_TAG, "Autostart cannot being since the battery is too low.")
                    false
                }
                /* Airplane mode is on, don't start journey automatically */
                airplaneModeOn -> {
                    VGDLogger.v(CLASS_TAG, "Autostart cannot begin since airplane mode is on.")
                    false
                }
                /* GPS is not enabled */
                !gpsEnabled -> {
                    VGDLogger.v(CLASS_TAG, "Autostart cannot begin without GPS enabled.")
                    false
                }
                /* recording is disabled */
                disableRecording -> {
                    VGDLogger.v(CLASS_TAG, "Recording has been disabled by the user or the server.")
                    false
                }
                /* Autostart is snoozed until later time */
                snoozeTime > timeProvider.currentTimeMillis() -> {
                    VGDLogger.v(CLASS_TAG, "Autostart has been paused due to the user having set the snooze feature.")
                    false
                }
                else -> true
            }
        }
    }

}
