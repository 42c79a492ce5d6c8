/*
 * Holds the single gap length, in milliseconds, that GPSAutoStopValidator uses as its monitoring
 * period.
 */
package com.rallevio.risk.telematics.vanguard.sdk.journey.validators

internal data class GPSValidatorConstraints(
    val gpsMonitoringPeriodMs: Long
)
