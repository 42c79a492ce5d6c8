package com.rallevio.risk.telematics.vanguard.sdk.journey

import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyStopType
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger

/**
 * Auto start validator failed: the new journey is cancelled due to lack of movement, so it is deleted.
 */
internal class JourneyLifecycleControllerSetLocationValidatorsAutoStartFailedClosure(
    private val controller: JourneyLifecycleController
) : () -> Unit {

    override fun invoke() {
        VGDLogger.v(JourneyLifecycleController.CLASS_TAG, "(setLocationValidators) Not enough movement, deleting the journey.")
        // The journey is deleted instead of saved, because it never passed movement monitoring.
        controller.stopAndDeleteJourney(VGDJourneyStopType.AUTO)
    }
}
