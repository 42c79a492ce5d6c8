/*
 * Acts as a suspend callback that stores each nullable network state metric by saving a copy of
 * the journey pulse given at construction.
 */
package com.rallevio.risk.telematics.vanguard.sdk.journey

import com.rallevio.risk.telematics.vanguard.sdk.journey.data.JourneyPulse
import com.rallevio.risk.telematics.vanguard.sdk.journey.data.metrics.NetworkStateMetric

/**
 * Stores each received network state on the given journey.
 */
internal class JourneyLifecycleControllerSetNetworkStateFlowClosure(
    private val controller: JourneyLifecycleController,
    private val journeyPulse : JourneyPulse
) : suspend (NetworkStateMetric?) -> Unit {

    override suspend fun invoke(metric: NetworkStateMetric?) {
        // A null metric is passed through and stored as null, not skipped.
        controller.journeyRepository.updateJourney(
            journeyPulse.copy(networkStateMetric = metric)
        )
    }
}
