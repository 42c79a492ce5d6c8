package com.rallevio.risk.telematics.vanguard.sdk.journey

import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyStopType
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.sync.withLock

/**
 * Stops and delete a journey that is being recorded.
 *
 * This function cancels any active session, attempts to delete the journey from the repository,
 * and invokes necessary callbacks.
 *
 * @param controller The controller whose journey is stopped.
 * @param stopType The type of stop that triggered the stop operation.
 */
internal class JourneyLifecycleControllerStopAndDeleteJourneyClosure(
    private val controller: JourneyLifecycleController,
    private val stopType: VGDJourneyStopType
) : suspend (CoroutineScope) -> Unit {

    /**
     * Returns without logging a stop, deleting anything or notifying anyone when no session is
     * active.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Log entry and launch stop-and-delete flow.
        VGDLogger.v(
            JourneyLifecycleController.CLASS_TAG,
            "(stopAndDeleteJourney) Launched coroutine to stop and delete the journey."
        )

        // Serializes stop operations, so a caller that waits here finds activeSession already
        // cleared and returns. The early return leaves withLock, so the lock is still released.
        controller.stopMutex.withLock {
            VGDLogger.v(JourneyLifecycleController.CLASS_TAG, "(stopAndDeleteJourney) Got a stop mutex lock.")
            // Capture the active session (if any) for cancellation.
            val session = controller.activeSession ?: return

            // Captured only for the log below. The deletion reads the field again after the
            // session has been joined.
            val journeyPulse = controller.currentJourneyPulse

            // Log the intent to stop and delete the current journey.
            VGDLogger.i(
                JourneyLifecycleController.CLASS_TAG,
                "Stopping and deleting the journey: ${journeyPulse?.journeyId} with stop type: $stopType"
            )

            // Cancel the recording session first to halt future location collection.
            session.cancelAndJoin()

            VGDLogger.v(
                JourneyLifecycleController.CLASS_TAG,
                "(stopAndDeleteJourney) Successfully stopped the current session."
            )

            // Attempt to delete the journey from storage, if there is one.
            controller.currentJourneyPulse?.let {
                controller.journeyRepository.deleteJourneyAndSave(stopType, it)
            }

            // Clear local state after deletion.
            controller.currentJourneyPulse = null

            // Always logs null, because the field was just cleared.
            VGDLogger.v(
                JourneyLifecycleController.CLASS_TAG,
                "(stopAndDeleteJourney) Removed the current Journey Pulse: ${controller.currentJourneyPulse}."
            )

            // Notify other components that the journey was stopped.
            controller.serviceControllers.onJourneyStop(stopType)

            // Clear the active session reference.
            controller.activeSession = null

            // Runs after the reset, so it always logs null. Unlike the save path, the pending
            // request below always runs and is given the current clock time.
            VGDLogger.v(
                JourneyLifecycleController.CLASS_TAG,
                "(stopAndDeleteJourney) Cleared active session: ${controller.activeSession}."
            )

            // Start any pending request to continue service work, otherwise close.
            controller.startPendingRequestOrCloseService(controller.timeProvider.currentTimeMillis())
        }
    }
}
