package com.rallevio.risk.telematics.vanguard.sdk.journey

import com.rallevio.risk.telematics.vanguard.sdk.journey.data.JourneyPulse
import com.rallevio.risk.telematics.vanguard.sdk.journey.data.metrics.CallMetric

/**
 * Updates the stored Journey with a new Call Metric.
 *
 * @param controller the controller whose repository stores the Journey.
 * @param journeyPulse the JourneyPulse to update the Call Metric data of.
 */
internal class JourneyLifecycleControllerSetCallStateFlowClosure(
    private val controller: JourneyLifecycleController,
    private val journeyPulse: JourneyPulse
) : suspend (CallMetric) -> Unit {

    /**
     * @param metric the Call Metric data to update the given [journeyPulse] with.
     */
    override suspend fun invoke(metric: CallMetric) {
        // The pulse captured at construction is reused for every metric, and only callMetric
        // differs between calls.
        controller.journeyRepository.updateJourney(
            journeyPulse.copy(
                callMetric = metric
            )
        )
    }
}
