package com.rallevio.risk.telematics.vanguard.sdk.journey.validators

/**
 * This class defines the required properties to enable the spoof detection.
 */
data class SpoofValidatorConstraints(val isDebug: Boolean)
