package com.rallevio.risk.telematics.vanguard.sdk.journey

import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyStopType
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger

/**
 * Spoof validator failed: a mock location was detected, so the journey is stopped.
 */
internal class JourneyLifecycleControllerSetLocationValidatorsSpoofDetectedClosure(
    private val controller: JourneyLifecycleController
) : () -> Unit {

    override fun invoke() {
        VGDLogger.v(JourneyLifecycleController.CLASS_TAG, "(setLocationValidators) Mock location detected, stopping the journey.")
        // The second argument, false, saves without trimming, so the pulses up to the detection
        // are kept.
        controller.stopAndSaveJourney(VGDJourneyStopType.AUTO, false, true)
    }
}
