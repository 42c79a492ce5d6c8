/*
 * Detects a gap in GPS pulses. Each pulse's timestamp is compared with the previous one, starting
 * from the construction time. A gap longer than the monitoring period marks the validator failed
 * and fires onFail once. isValidStream also compares the last pulse with the current time, so a
 * stream that has gone silent reads invalid even though no new pulse arrives. Once failed, pulses
 * are ignored and isValidStream returns false.
 */
package com.rallevio.risk.telematics.vanguard.sdk.journey.validators

import com.rallevio.risk.telematics.vanguard.sdk.journey.data.LocationPulse
import com.rallevio.risk.telematics.vanguard.sdk.utils.SystemTimeProvider
import com.rallevio.risk.telematics.vanguard.sdk.utils.TimeProvider
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger

internal class GPSAutoStopValidator(private val gpsMonitoringPeriodMs: Long,
                                    private val timeProvider: TimeProvider = SystemTimeProvider()): JourneyValidator() {

    /**
     * This starts at construction time, so a first pulse that arrives more than one period after
     * creation already fails.
     */
    private var lastGpsReceivedMillis: Long = timeProvider.currentTimeMillis()
    private var hasFailed = false

    companion object {
        private val CLASS_TAG = GPSAutoStopValidator::class.java.simpleName
    }

    init {
        VGDLogger.v(CLASS_TAG, "GPS Monitoring Period: $gpsMonitoringPeriodMs")
    }

    override suspend fun checkPulse(locationPulse: LocationPulse) {
        if (hasFailed) {
            return
        }

        VGDLogger.v(CLASS_TAG,"Checking the pulse...")

        val lastTime = lastGpsReceivedMillis
        val currentTime = locationPulse.time

        // The comparison is strict. Example: with a period of 120000 (logged as 2.0 mins), a gap
        // of 120001 fails and a gap of exactly 120000 does not.
        if (currentTime - lastTime > gpsMonitoringPeriodMs) {
            VGDLogger.i(CLASS_TAG, "AutoStop Triggered due to ${gpsMonitoringPeriodMs / 1000F / 60F} mins without receiving GPS pulses.")
            hasFailed = true
            onFail?.invoke()
        }

        // This is recorded even for the failing pulse, but later pulses return early.
        lastGpsReceivedMillis = currentTime
    }

    override suspend fun isValidStream(): Boolean {
        val lastTime = lastGpsReceivedMillis
        val currentTime = timeProvider.currentTimeMillis()

        VGDLogger.v("TELUSA-8575", "(GPSAutoStopValidator) lastTime: $lastTime, currentTime: $currentTime")

        // This check runs even before any pulse arrives, measured from construction time.
        if (currentTime - lastTime > gpsMonitoringPeriodMs) {
            VGDLogger.v(CLASS_TAG, "GPS pulses have stopped for too long, this is no longer a valid stream.")
            VGDLogger.v("TELUSA-8575", "(GPSAutoStopValidator) GPS monitoring period: $gpsMonitoringPeriodMs")
            return false
        }

        VGDLogger.v(CLASS_TAG, "Current state of whether or not this has previously failed: $hasFailed.")

        return !hasFailed
    }
}
