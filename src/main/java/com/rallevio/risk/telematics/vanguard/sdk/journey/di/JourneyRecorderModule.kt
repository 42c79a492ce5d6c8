/*
 * Builds the journey recording pipeline: it reads SDK and app settings from the given Context,
 * creates the device watchers and data sources, turns settings into validator constraints, and
 * hands everything to a JourneyLifecycleController. provideJourneyRecorder is the only non-private
 * entry point, and each private provider returns a new object. Repeated calls therefore produce
 * independent controllers rather than shared instances. Settings and permissions are read only at
 * build time, so a later change takes effect only when a new controller is built.
 */
package com.rallevio.risk.telematics.vanguard.sdk.journey.di

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil
import com.rallevio.risk.telematics.vanguard.sdk.journey.DataSources
import com.rallevio.risk.telematics.vanguard.sdk.journey.JourneyLifecycleController
import com.rallevio.risk.telematics.vanguard.sdk.journey.JourneyValidatorConstraints
import com.rallevio.risk.telematics.vanguard.sdk.journey.ServiceControllers
import com.rallevio.risk.telematics.vanguard.sdk.journey.data.JourneyRepository
import com.rallevio.risk.telematics.vanguard.sdk.journey.pulse.AndroidLocationSource
import com.rallevio.risk.telematics.vanguard.sdk.journey.pulse.CallStateSource
import com.rallevio.risk.telematics.vanguard.sdk.journey.pulse.LocationSource
import com.rallevio.risk.telematics.vanguard.sdk.journey.pulse.NetworkStateSource
import com.rallevio.risk.telematics.vanguard.sdk.journey.validators.AutoStartValidatorConstraints
import com.rallevio.risk.telematics.vanguard.sdk.journey.validators.GPSValidatorConstraints
import com.rallevio.risk.telematics.vanguard.sdk.journey.validators.SpeedAutoStopValidatorConstraints
import com.rallevio.risk.telematics.vanguard.sdk.journey.validators.SpoofValidatorConstraints
import com.rallevio.risk.telematics.vanguard.sdk.journey.watchers.ActivityWatcher
import com.rallevio.risk.telematics.vanguard.sdk.journey.watchers.AudioRouteWatcher
import com.rallevio.risk.telematics.vanguard.sdk.journey.watchers.BatteryWatcher
import com.rallevio.risk.telematics.vanguard.sdk.journey.watchers.ScreenStateWatcher
import com.rallevio.risk.telematics.vanguard.sdk.journey.watchers.WatcherManager
import com.talvaria.android.vanguard.settings.SettingsUtils
import com.talvaria.android.wunelliutilities.SystemUtils

import kotlinx.coroutines.CoroutineScope

object JourneyRecorderModule {

    /**
     * This fixed count is passed as minimumRequiredPulses to the auto-start constraints; unlike
     * the other constraint values, it is not read from settings.
     */
    private const val DEFAULT_MINIMUM_MONITORING_PULSES = 5
    private const val DEFAULT_ACCURACY = 10f
    private const val AUTOSTOP_DEFAULT = 5*60*1000L    // 5 minutes

    /**
     * Create a JourneyLifecycleController from the configured data sources, watchers and
     * validator constraints.
     */
    internal fun provideJourneyRecorder(
        context: Context,
        serviceControllers: ServiceControllers,
        journeyRepository: JourneyRepository,
        coroutineScope: CoroutineScope,
    ): JourneyLifecycleController {

        // Watchers and sources are built first because DataSources and the controller take them
        // ready-made; the call-state source may be null at this point.
        val watcherManager = provideWatcherManager(context)
        val callStateSource = provideCallStateSource(context)
        val networkStateSource = provideNetworkStateSource(context)
        val locationSource = provideLocationSource(context)

        val dataSources = DataSources(
            locationSource = locationSource,
            networkStateSource = networkStateSource,
            callStateSource = callStateSource,
        )

        val autoStartValidatorConstraints = provideAutoStartValidatorConstraints(context)
        val gpsAutoStopValidatorConstraints = provideGPSAutoStopValidatorConstraints(context)
        val speedAutoStopValidatorConstraints = provideSpeedAutoStopValidatorConstraints(context)
        val spoofValidatorConstraints = provideSpoofValidatorConstraints(context)

        // The GPS and speed auto-stop constraints both take their interval from the same auto-stop
        // time setting, so changing that setting moves both together.
        val journeyValidatorConstraints = JourneyValidatorConstraints(
            gpsValidatorConstraints = gpsAutoStopValidatorConstraints,
            speedAutoStopValidatorConstraints = speedAutoStopValidatorConstraints,
            autoStartValidatorConstraints = autoStartValidatorConstraints,
            spoofValidatorConstraints = spoofValidatorConstraints,
        )

        // The caller's scope is passed on as journeyRecordScope; this module neither creates nor
        // cancels it.
        return JourneyLifecycleController(
            journeyValidatorConstraints = journeyValidatorConstraints,
            serviceControllers = serviceControllers,
            journeyRepository = journeyRepository,
            dataSources = dataSources,
            watcherManager = watcherManager,
            journeyRecordScope = coroutineScope,
        )
    }

    private fun provideWatcherManager(context: Context): WatcherManager {
        val audioRouteWatcher = AudioRouteWatcher(context)
        val screenStateWatcher = ScreenStateWatcher(context)

        // The battery watcher stays null when battery monitoring is disabled in settings, so
        // WatcherManager can receive a missing battery watcher.
        var batteryWatcher: BatteryWatcher? = null
        if(SettingsUtils.getUseBatteryMonitoring(context))
            batteryWatcher = BatteryWatcher(context)

        // The activity watcher is always built; the activity-monitoring setting only switches
        // useActivityRecognition on or off inside it.
        val activityWatcher = ActivityWatcher(context,
            useActivityRecognition = SettingsUtils.getUseActivityMonitoring(context))

        return WatcherManager(
            audioRouteWatcher = audioRouteWatcher,
            screenStateWatcher = screenStateWatcher,
            activityWatcher = activityWatcher,
            batteryWatcher = batteryWatcher,
        )
    }

    /**
     * Returns null unless call monitoring is enabled and READ_PHONE_STATE is granted to this
     * package. The check runs only when the controller is built, so granting the permission later
     * does not add call state to an existing controller.
     */
    private fun provideCallStateSource(context: Context) =
        if (SettingsUtils.getUseCallMonitoring(context)) {
            if (context.packageManager.checkPermission(
                    Manifest.permission.READ_PHONE_STATE,
                    context.packageName
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                CallStateSource(context)
            } else null
        } else null

    /**
     * Passes the maximum journey speed from settings to AndroidLocationSource; the declared
     * LocationSource return type keeps the concrete class out of callers' view.
     */
    private fun provideLocationSource(context: Context): LocationSource {
        val maximumJourneySpeedMs = SettingsUtils.getMaximumJourneySpeedMs(context)
        return AndroidLocationSource(context = context, maximumJourneySpeedMs = maximumJourneySpeedMs)
    }

    private fun provideNetworkStateSource(context: Context) =
        NetworkStateSource(context = context)

    /**
     * The auto-stop speed setting is reused here as the auto-start minimum speed, so one setting
     * governs both. When the journey monitoring accuracy filter setting returns null,
     * minimumPulseAccuracy falls back to 0f.
     */
    private fun provideAutoStartValidatorConstraints(context: Context) =
        AutoStartValidatorConstraints(
            movementMonitoringPeriodMs = SdkSettingUtil.getLongSetting(context, SdkSetting.MOVEMENT_MONITORING_PERIOD),
            autoStopMinSpeedRequiredMps = SettingsUtils.getAutostopSpeedMS(context).toFloat(),
            minimumRequiredPulses = DEFAULT_MINIMUM_MONITORING_PULSES,
            minimumPulseAccuracy = SdkSettingUtil.getIntegerSetting(context, SdkSetting.VGDSettingJourneyMonitoringAccuracyFilter)?.toFloat() ?: 0f,
        )

    /**
     * Converts the auto-stop time from seconds to milliseconds; for example, 300 seconds becomes
     * 300000 ms.
     */
    private fun provideGPSAutoStopValidatorConstraints(context: Context) = GPSValidatorConstraints(
        gpsMonitoringPeriodMs = SettingsUtils.getAutostopTimeSeconds(context) * 1000L,
    )

    /**
     * Uses the same interval as the GPS constraints; the minimum speed and accuracy come from the
     * auto-stop settings and are converted to Float.
     */
    private fun provideSpeedAutoStopValidatorConstraints(context: Context) = SpeedAutoStopValidatorConstraints(
        speedAutoStopIntervalMs = SettingsUtils.getAutostopTimeSeconds(context) * 1000L,
        autoStopMinSpeedRequiredMps = SettingsUtils.getAutostopSpeedMS(context).toFloat(),
        minimumPulseAccuracy = SettingsUtils.getAutostopMinAccuracy(context).toFloat(),
    )

    /**
     * The debug flag reflects whether the app is signed with a debug key, checked once when the
     * controller is built.
     */
    private fun provideSpoofValidatorConstraints(context: Context) = SpoofValidatorConstraints(
        isDebug = SystemUtils.isUsingDebugKey(context)
    )
}
