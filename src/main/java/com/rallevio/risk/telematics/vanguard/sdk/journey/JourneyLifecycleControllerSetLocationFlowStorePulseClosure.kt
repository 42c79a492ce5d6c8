package com.rallevio.risk.telematics.vanguard.sdk.journey

import com.rallevio.risk.telematics.vanguard.sdk.journey.data.JourneyPulse

/**
 * Stores each location pulse, with the metrics it carries, on the current journey.
 */
internal class JourneyLifecycleControllerSetLocationFlowStorePulseClosure(
    private val controller: JourneyLifecycleController
) : suspend (JourneyPulse) -> Unit {

    override suspend fun invoke(journeyPulse: JourneyPulse) {
        // This is called once per location pulse. The repository stores only the pulse's non-null
        // values.
        controller.journeyRepository.updateJourney(journeyPulse)
    }
}
