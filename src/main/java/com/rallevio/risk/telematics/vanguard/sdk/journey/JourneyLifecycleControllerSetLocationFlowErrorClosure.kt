package com.rallevio.risk.telematics.vanguard.sdk.journey

import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyStopType
import com.rallevio.risk.telematics.vanguard.sdk.journey.data.JourneyPulse
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger
import kotlinx.coroutines.flow.FlowCollector

/**
 * Handles an error of the location flow: no more locations can be recorded, so the journey is stopped and saved.
 */
internal class JourneyLifecycleControllerSetLocationFlowErrorClosure(
    private val controller: JourneyLifecycleController
) : suspend (FlowCollector<JourneyPulse>, Throwable) -> Unit {

    override suspend fun invoke(collector: FlowCollector<JourneyPulse>, cause: Throwable) {
        VGDLogger.e(JourneyLifecycleController.CLASS_TAG, "(setLocationFlow) The location flow failed, stopping the journey.", cause)
        // The journey is saved as KILLED with no trimming, so it keeps every pulse received before
        // the failure. The collector is not used.
        controller.stopAndSaveJourney(VGDJourneyStopType.KILLED, false, true)
    }
}
