package com.rallevio.risk.telematics.vanguard.sdk.journey

import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyStopType
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger

/**
 * Speed auto stop validator failed: no movement at the required speed for too long, so the journey is
 * stopped and saved without its trailing slow pulses.
 */
internal class JourneyLifecycleControllerSetLocationValidatorsSpeedAutoStopClosure(
    private val controller: JourneyLifecycleController
) : () -> Unit {

    override fun invoke() {
        VGDLogger.v(JourneyLifecycleController.CLASS_TAG, "(setLocationValidators) Speed auto stop triggered.")
        // The second argument, true, trims the pulses after the last valid one before saving.
        controller.stopAndSaveJourney(VGDJourneyStopType.AUTO, true, true)
    }
}
