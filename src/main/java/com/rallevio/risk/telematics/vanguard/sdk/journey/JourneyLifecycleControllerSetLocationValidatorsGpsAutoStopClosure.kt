package com.rallevio.risk.telematics.vanguard.sdk.journey

import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyStopType
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger

/**
 * GPS auto stop validator failed: no GPS pulse for too long, so the journey is stopped and saved
 * without its trailing invalid pulses.
 */
internal class JourneyLifecycleControllerSetLocationValidatorsGpsAutoStopClosure(
    private val controller: JourneyLifecycleController
) : () -> Unit {

    override fun invoke() {
        VGDLogger.v(JourneyLifecycleController.CLASS_TAG, "(setLocationValidators) GPS auto stop triggered.")
        // The second argument, true, trims the pulses after the last valid one before saving.
        controller.stopAndSaveJourney(VGDJourneyStopType.AUTO, true, true)
    }
}
