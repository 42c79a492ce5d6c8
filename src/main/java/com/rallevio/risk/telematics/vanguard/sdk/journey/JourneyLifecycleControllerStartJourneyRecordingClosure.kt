package com.rallevio.risk.telematics.vanguard.sdk.journey

import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyStartType
import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyStopType
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.isActive

/**
 * This starts a new journey of the given type and launches its location, network, call and
 * recurring validity flows in the given scope.
 */
internal class JourneyLifecycleControllerStartJourneyRecordingClosure(
    private val startType: VGDJourneyStartType,
    private val controller: JourneyLifecycleController
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) = with(controller) {
        VGDLogger.d(JourneyLifecycleController.CLASS_TAG, "(startJourneyRecording Starting new journey with start type: "+startType)

        // Validators left from a previous journey are cleared first, so none of them checks the
        // new one's pulses.
        unsetValidators()

        // Create the new journey object.
        currentJourneyPulse = journeyRepository.createNewJourney(startType = startType)

        VGDLogger.d(JourneyLifecycleController.CLASS_TAG, "(startJourneyRecording) Successfully created a journey with ID: ${currentJourneyPulse?.journeyId}")

        // If the journey wasn't created successfully, then don't set up the flows.
        currentJourneyPulse?.let { journeyPulse ->
            // Notify the service that the journey has started.
            serviceControllers.onJourneyStart.invoke(startType)

            // Set up and listen for location flow updates.
            setLocationFlow(journeyPulse, startType == VGDJourneyStartType.AUTO).flowOn(dispatcher).launchIn(scope)

            // Listen for network state updates.
            setNetworkStateFlow(journeyPulse, scope)

            // Listen for call state updates.
            setCallStateFlow(journeyPulse, scope)

            // Start the recurrent flow, which rechecks the validity of the journey every 2 minutes
            // and stops it if necessary.
            flow<Unit> {
                // The loop ends when the scope is cancelled. delay also throws on cancellation.
                while (scope.isActive) {
                    // 120 000 ms is two minutes, so the first check runs two minutes after the
                    // start, not at once.
                    delay(120_000)
                    if (!isCurrentJourneyValid(startType)) {
                        VGDLogger.v(JourneyLifecycleController.CLASS_TAG, "(Recurrent Flow) Journey is no longer considered valid, it is being stopped and saved.")
                        stopAndSaveJourney(VGDJourneyStopType.AUTO,true, true)
                    }
                }
            }.flowOn(dispatcher).launchIn(scope)

            VGDLogger.d(JourneyLifecycleController.CLASS_TAG,  "(startJourneyRecording) Successfully set up all flows.")
        }
        // The closure's type requires Unit. Without this line, the value of let would be returned.
        Unit
    }
}
