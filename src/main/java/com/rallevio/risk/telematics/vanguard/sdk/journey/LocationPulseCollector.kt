/*
 * Converts each location pulse into an enriched journey pulse for the downstream collector: the
 * base pulse is copied with the new location, enriched by the watcher manager, and checked for a
 * battery stop condition before being forwarded.
 */
package com.rallevio.risk.telematics.vanguard.sdk.journey

import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyStopType
import com.rallevio.risk.telematics.vanguard.sdk.journey.data.JourneyPulse
import com.rallevio.risk.telematics.vanguard.sdk.journey.data.LocationPulse
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger
import kotlinx.coroutines.flow.FlowCollector

internal class LocationPulseCollector(
    private val collector: FlowCollector<JourneyPulse>,
    private val controller: JourneyLifecycleController,
    private val journeyPulse: JourneyPulse
) : FlowCollector<LocationPulse> {

    override suspend fun emit(value: LocationPulse) {
        VGDLogger.v("LOG-24", "Got a location pulse, $value")

        // Each call copies the same base pulse, so no location carries over between emissions.
        val pulse = controller.watcherManager.enrichPulse(
            journeyPulse.copy(
                locationPulse = value
            )
        )

        pulse.batteryMetric?.let { batteryMetric ->
            VGDLogger.v(JourneyLifecycleController.CLASS_TAG, "(setLocationFlow) Got a battery metric update: $batteryMetric")

            if (batteryMetric.shouldStop()) {
                VGDLogger.v(JourneyLifecycleController.CLASS_TAG, "Low battery has caused shutoff of Journey.")
                // Not awaited here; the pulse below is still emitted after a stop request.
                controller.stopAndSaveJourney(VGDJourneyStopType.AUTO, false, true)
            }
        }

        collector.emit(pulse)
    }
}
