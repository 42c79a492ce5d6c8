/*
 * Bundles AutoStartValidator's four constructor settings under the same names, with the same 30000
 * ms default window.
 */
package com.rallevio.risk.telematics.vanguard.sdk.journey.validators

internal data class AutoStartValidatorConstraints(
    val movementMonitoringPeriodMs: Long = 30000L,
    val autoStopMinSpeedRequiredMps: Float,
    val minimumRequiredPulses: Int,
    val minimumPulseAccuracy: Float
)
