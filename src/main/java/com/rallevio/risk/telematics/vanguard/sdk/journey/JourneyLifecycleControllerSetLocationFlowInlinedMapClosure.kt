/*
 * Adapts a stream of location pulses into a stream of journey pulses by collecting the upstream
 * through a LocationPulseCollector bound to the controller and a base journey pulse.
 */
package com.rallevio.risk.telematics.vanguard.sdk.journey

import com.rallevio.risk.telematics.vanguard.sdk.journey.data.JourneyPulse
import com.rallevio.risk.telematics.vanguard.sdk.journey.data.LocationPulse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class JourneyLifecycleControllerSetLocationFlowInlinedMapClosure(
    private val upstream: Flow<LocationPulse>,
    private val controller: JourneyLifecycleController,
    private val journeyPulse: JourneyPulse
) : Flow<JourneyPulse> {

    override suspend fun collect(collector: FlowCollector<JourneyPulse>) {
        // Each collect call subscribes to upstream anew, with a fresh collector wrapping the
        // downstream one.
        upstream.collect(LocationPulseCollector(
            collector = collector,
            controller = controller,
            journeyPulse = journeyPulse
        ))
    }
}
