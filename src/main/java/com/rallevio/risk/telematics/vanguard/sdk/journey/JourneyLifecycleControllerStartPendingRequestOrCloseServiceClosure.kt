package com.rallevio.risk.telematics.vanguard.sdk.journey

import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock

/**
 * Check to see if the current service we are running should be closed or not.
 *
 * @param journeyStopTime The time that the current service stopped its journey.
 */
internal class JourneyLifecycleControllerStartPendingRequestOrCloseServiceClosure(
    private val controller: JourneyLifecycleController,
    private val journeyStopTime: Long
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) = with(controller) {
        VGDLogger.v(JourneyLifecycleController.CLASS_TAG, "(startPendingRequestOrCloseService) Checking if we should stop the current service or not.")

        // The pending-request check, the new journey start and the clearing of lastJourneyRequest
        // all run while startMutex is held, so other holders of the lock see them as one step.
        startMutex.withLock {
            VGDLogger.v(JourneyLifecycleController.CLASS_TAG, "(startPendingRequestOrCloseService) Got a start mutex lock.")

            // If there is no pending journey request, or it was made before the current journey
            // stopped, stop the running service; otherwise start a journey from that request.
            lastJourneyRequest?.let { lastRequest ->
                if (lastRequest.requestTime >= journeyStopTime) {
                    // The pending request was made after the current journey stopped.
                    val newStartType = lastRequest.startType

                    // Ties count as pending: with journeyStopTime 1000, a request at 1000 starts a
                    // new journey, while one at 999 stops the service.
                    activeSession = startJourneyRecording(newStartType)
                    // Set the last journey request to be null, we've just acted on it.
                    lastJourneyRequest = null
                    VGDLogger.v(JourneyLifecycleController.CLASS_TAG, "(startPendingRequestOrCloseService) Trying to  start a new journey from the previous request: $lastRequest")
                } else {
                    VGDLogger.v(JourneyLifecycleController.CLASS_TAG, "(startPendingRequestOrCloseService) Making call to stop the current service.")
                    serviceControllers.onStopService.invoke()
                }
            } ?: run {
                VGDLogger.v(JourneyLifecycleController.CLASS_TAG, "(startPendingRequestOrCloseService) Making call to stop the current service.")
                serviceControllers.onStopService.invoke()
            }
        }
        // The block's last expression is what with returns, so this makes the body evaluate to
        // Unit to match the overridden function type.
        Unit
    }
}
