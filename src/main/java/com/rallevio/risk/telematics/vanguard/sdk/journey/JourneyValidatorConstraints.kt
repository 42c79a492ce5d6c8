package com.rallevio.risk.telematics.vanguard.sdk.journey

import com.rallevio.risk.telematics.vanguard.sdk.journey.validators.AutoStartValidatorConstraints
import com.rallevio.risk.telematics.vanguard.sdk.journey.validators.GPSValidatorConstraints
import com.rallevio.risk.telematics.vanguard.sdk.journey.validators.SpeedAutoStopValidatorConstraints
import com.rallevio.risk.telematics.vanguard.sdk.journey.validators.SpoofValidatorConstraints

/**
 *
 * Journey Validator Constraints.
 *
 * @name JourneyValidatorConstraints
 *
 * @property gpsValidatorConstraints GPS validator constraints
 * @property speedAutoStopValidatorConstraints Speed auto stop validator constraints
 * @property autoStartValidatorConstraints Auto start validator constraints
 * @property spoofValidatorConstraints Spoof validator constraints
 */
internal data class JourneyValidatorConstraints(
    val gpsValidatorConstraints: GPSValidatorConstraints,
    val speedAutoStopValidatorConstraints: SpeedAutoStopValidatorConstraints,
    val autoStartValidatorConstraints: AutoStartValidatorConstraints,
    val spoofValidatorConstraints: SpoofValidatorConstraints
)
