package com.rallevio.risk.telematics.vanguard.sdk.journey

import com.rallevio.risk.telematics.vanguard.sdk.VGDJourney
import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyStopType
import com.rallevio.risk.telematics.vanguard.sdk.utils.Result
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.sync.withLock

/**
 * Stops and saves a journey that is being recorded.
 *
 * This function cancels any active session, attempts to save the journey to repository,
 * and invokes necessary callbacks. It optionally starts a pending request based on the
 * success of the save operation.
 *
 * @param controller The controller whose journey is stopped.
 * @param stopType The type of stop that triggered the stop operation.
 * @param shouldStartPreviousRequest Whether to start a pending request after successfully saving the journey.
 * @param shouldTrimPulses Whether to trim the Journey Pulses received.
 */
internal class JourneyLifecycleControllerStopAndSaveJourneyClosure(
    private val controller: JourneyLifecycleController,
    private val stopType: VGDJourneyStopType,
    private val shouldStartPreviousRequest: Boolean,
    private val shouldTrimPulses: Boolean
) : suspend (CoroutineScope) -> Unit {

    /**
     * With no active session this returns before any save, callback or state change.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Log start of stop-and-save flow.
        VGDLogger.v(
            JourneyLifecycleController.CLASS_TAG,
            "(stopAndSaveJourney) Launched coroutine to stop and save the journey."
        )

        // Shares stopMutex with the delete flow, so the two never interleave. The early return
        // below still releases the lock.
        controller.stopMutex.withLock {
            VGDLogger.v(JourneyLifecycleController.CLASS_TAG, "(stopAndSaveJourney) got a stop Mutex lock.")

            // Retrieve the active session; if none, nothing to do.
            val session = controller.activeSession ?: return

            // Used only for logging. The save reads currentJourneyPulse again after the join.
            val journeyPulse = controller.currentJourneyPulse

            // Log details about the journey we are stopping and saving.
            VGDLogger.i(JourneyLifecycleController.CLASS_TAG, "Stopping and saving the journey: ${journeyPulse?.journeyId}.")

            // Cancel the recording session to stop further pulse collection.
            session.cancelAndJoin()

            VGDLogger.v(
                JourneyLifecycleController.CLASS_TAG,
                "(stopAndSaveJourney) Successfully stopped the current session."
            )

            // Attempt to persist the journey; null if there is no current Journey Pulse.
            val journeyResult = controller.currentJourneyPulse?.let {
                VGDLogger.d(JourneyLifecycleController.CLASS_TAG, "Trying to save the journey.")
                // journeyResult stays null when there is no current pulse, which later skips the
                // pending request.
                controller.journeyRepository.saveJourney(stopType, it, shouldTrimPulses)
            }

            // Clear local state regardless of save outcome.
            controller.currentJourneyPulse = null

            // Both state fields are cleared even when the save failed, so a failed journey is not
            // retried here.
            VGDLogger.v(
                JourneyLifecycleController.CLASS_TAG,
                "(stopAndSaveJourney) Removed the current Journey Pulse: ${controller.currentJourneyPulse}."
            )

            // Notify other components that stop operation completed.
            controller.serviceControllers.onJourneyStop(stopType)

            // Clear the active session reference.
            controller.activeSession = null

            VGDLogger.v(
                JourneyLifecycleController.CLASS_TAG,
                "(stopAndSaveJourney) Successfully stopped the current session. ${controller.activeSession}."
            )

            // If the save succeeded and the caller requested to start the next request, do so.
            if (journeyResult is Result.Success<VGDJourney> && shouldStartPreviousRequest) {
                // Only a successful save with the flag set moves on, and the pending request
                // starts from the saved journey's end time. On a failed save, with no pulse, or
                // with the flag false, neither a pending request nor closing the service is
                // triggered here.
                controller.startPendingRequestOrCloseService(journeyResult.data.endTime)
            }
        }
    }
}
