package com.rallevio.risk.telematics.vanguard.sdk.journey.validators

/**
 * This class defines the required properties to enable the speed auto stop validator.
 */
data class SpeedAutoStopValidatorConstraints(
    val speedAutoStopIntervalMs: Long,
    val autoStopMinSpeedRequiredMps: Float,
    val minimumPulseAccuracy: Float
)
