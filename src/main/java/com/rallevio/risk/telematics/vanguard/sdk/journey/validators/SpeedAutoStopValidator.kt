package com.rallevio.risk.telematics.vanguard.sdk.journey.validators

import com.rallevio.risk.telematics.vanguard.sdk.journey.data.LocationPulse
import com.rallevio.risk.telematics.vanguard.sdk.utils.SystemTimeProvider
import com.rallevio.risk.telematics.vanguard.sdk.utils.TimeProvider
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger

/**
 * The AutoStop Validator ensures that a valid speed pulse is received within an interval from the last received speed pulse.
 * If this is not the case it will Stop the Journey.
 * @property speedAutoStopIntervalMs The maximum allowable period between two valid speed pulses
 * @property autoStopMinSpeedRequiredMps The minimum speed in m/s a pulse needs to count as a valid speed pulse
 * @property minimumPulseAccuracy The maximum accuracy expressed in meters the position can be to be recognized
 */
internal class SpeedAutoStopValidator(
    private val speedAutoStopIntervalMs: Long,
    private val autoStopMinSpeedRequiredMps: Float,
    private val minimumPulseAccuracy: Float,
    private val timeProvider: TimeProvider = SystemTimeProvider()
) :
    JourneyValidator() {

    private var lastSpeedReceivedMillis: Long? = null
    private var hasFailed = false

    companion object {
        private val CLASS_TAG: String = javaClass.declaringClass.simpleName
    }

    init {
        VGDLogger.v(CLASS_TAG, "Speed Auto Stop Monitoring Period: $speedAutoStopIntervalMs")
        VGDLogger.v(CLASS_TAG, "Speed Auto Stop Min speed: $autoStopMinSpeedRequiredMps")
        VGDLogger.v(CLASS_TAG, "Speed Auto Stop Min Accuracy: $minimumPulseAccuracy")
    }

    /**
     * Check if the pulse position accuracy meets the minimum and the speed is at least the required minimum.
     * Store the time at which such a pulse has occurred.
     *
     * If the time since the last valid speed pulse is longer than the set amount of time, trigger AutoStop.
     */
    public override suspend fun checkPulse(locationPulse: LocationPulse) {
        // Once failed, further pulses are ignored, so onFail fires at most once per instance and
        // the stored time stops advancing.
        if (hasFailed) return // If we've already done a fail, don't waste the CPU.
        VGDLogger.v(CLASS_TAG, "Got a pulse.")
        // A local copy lets the mutable property be smart-cast to non-null below.
        val lastSpeedReceivedMillis: Long? = lastSpeedReceivedMillis

        // The first pulse starts the clock whatever its speed or accuracy.
        if (lastSpeedReceivedMillis == null) {
            VGDLogger.v(CLASS_TAG, "Setting first speed: $speedAutoStopIntervalMs")
            this.lastSpeedReceivedMillis = locationPulse.time
            return
        }
        val currentTimeMillis = locationPulse.time
        VGDLogger.v(CLASS_TAG, "checkPulse: Time until stop is triggered: ${speedAutoStopIntervalMs - (currentTimeMillis - lastSpeedReceivedMillis)}")
        // The gap is checked before this pulse can refresh the time, so a qualifying pulse that
        // arrives too late still triggers AutoStop. The comparison is strict: with an interval of
        // 300000, last 1000 and this pulse at 301000, the gap equals the interval and passes; at
        // 301001 it fails.
        if (currentTimeMillis - lastSpeedReceivedMillis > speedAutoStopIntervalMs) {
            VGDLogger.i(CLASS_TAG, "Autostop has detected no movement greater than $autoStopMinSpeedRequiredMps" +
                    "m/s for ${speedAutoStopIntervalMs / 1000f / 60f} mins.  Trigger AutoStop.")
            // Set before invoking onFail so the callback sees the failed state.
            hasFailed = true
            onFail?.invoke()
        }
        // Lower accuracy values are better, so the pulse must be at or below the limit and at or
        // above the minimum speed.
        if (locationPulse.accuracy <= minimumPulseAccuracy && locationPulse.speed >= autoStopMinSpeedRequiredMps) {
            this.lastSpeedReceivedMillis = locationPulse.time
            VGDLogger.v(CLASS_TAG, "Registered a new pulse of required speed (${locationPulse.speed}) at: ${this.lastSpeedReceivedMillis}")
        }
    }

    /**
     * Is only valid if the time gap since the last pulse of the required speed has not exceeded the interval
     * and the validator has not failed.
     */
    public override suspend fun isValidStream(): Boolean {
        val lastSpeedReceivedMillis = lastSpeedReceivedMillis ?: return true // Not yet initialized
        // Uses the provider's clock rather than pulse time, so this can return false with no new
        // pulse arriving. It neither sets hasFailed nor calls onFail.
        val currentTimeMillis = timeProvider.currentTimeMillis()
        VGDLogger.v("TELUSA-8575", "(SpeedAutoStopValidator) lastTime: $lastSpeedReceivedMillis, currentTime: $currentTimeMillis")
        VGDLogger.v(CLASS_TAG, "Time until stop is triggered: " + (speedAutoStopIntervalMs - (currentTimeMillis - lastSpeedReceivedMillis)))
        if (currentTimeMillis - lastSpeedReceivedMillis > speedAutoStopIntervalMs) {
            VGDLogger.v(CLASS_TAG, "Gap in time greater than allowed amount.")
            VGDLogger.v("TELUSA-8575", "(SpeedAutoStopValidator) speedAutoStopIntervalMs: $speedAutoStopIntervalMs, currentTime: $currentTimeMillis, lastTime: $lastSpeedReceivedMillis")

            return false
        }
        VGDLogger.v(CLASS_TAG, "Current state of the SpeedAutoStopValidator: $hasFailed.")
        return !hasFailed
    }
}
