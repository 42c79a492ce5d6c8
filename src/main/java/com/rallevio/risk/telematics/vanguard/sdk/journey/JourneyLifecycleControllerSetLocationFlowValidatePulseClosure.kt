package com.rallevio.risk.telematics.vanguard.sdk.journey

import com.rallevio.risk.telematics.vanguard.sdk.journey.data.LocationPulse
import kotlinx.coroutines.sync.withLock

/**
 * Hands each received location to the validators that are set for the current journey.
 */
internal class JourneyLifecycleControllerSetLocationFlowValidatePulseClosure(
    private val controller: JourneyLifecycleController
) : suspend (LocationPulse) -> Unit {

    override suspend fun invoke(locationPulse: LocationPulse) = with(controller) {
        // The checks run under validatorMutex, so they never overlap with other holders of that
        // lock. A validator left null is skipped.
        validatorMutex.withLock<Unit> {
            autoStartValidator?.checkPulse(locationPulse)
            speedAutoStopValidator?.checkPulse(locationPulse)
            gpsAutoStartValidator?.checkPulse(locationPulse)
            spoofValidator?.checkPulse(locationPulse)
        }
    }
}
