package com.rallevio.risk.telematics.vanguard.sdk.journey

import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyStartType
import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyStopType
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock

/**
 * Requests the controller to start recording a new [com.rallevio.risk.telematics.vanguard.sdk.journey.data.Journey].
 *
 * This will attempt to start recording a new Journey, either by starting a new recording session if one isn't active, or by
 * stopping the existing session if the Journey is no longer valid, and starting a new session.
 *
 * @param controller The controller that owns the recording session.
 * @param startType The Journey Start Type that was detected by the initiator of the start request.
 */
internal class JourneyLifecycleControllerRequestStartRecordingClosure(
    private val controller: JourneyLifecycleController,
    private val startType: VGDJourneyStartType
) : suspend (CoroutineScope) -> Unit {

    /**
     * The mutex serialises start requests, so two concurrent callers cannot both find no usable
     * session and each start a recording.
     */
    override suspend fun invoke(scope: CoroutineScope) = controller.startMutex.withLock {
        // The if/else-if yields Unit rather than null, so the elvis branch runs only when there is
        // no session at all. An active, valid session is left untouched.
        controller.activeSession?.run {
            if (!isActive) {
                VGDLogger.v(JourneyLifecycleController.CLASS_TAG, "(requestStartRecording) Current session is not active, starting a new one.")
                controller.activeSession = controller.startJourneyRecording(startType)
            } else if (!controller.isCurrentJourneyValid(startType)) {
                VGDLogger.v(JourneyLifecycleController.CLASS_TAG, "(requestStartRecording) Current journey is not valid, trying to start a new one.")
                // Joining waits until the old journey is stopped and saved before a new session
                // replaces it. The lock stays held meanwhile.
                controller.stopAndSaveJourney(VGDJourneyStopType.AUTO, true, false).join()
                VGDLogger.v(JourneyLifecycleController.CLASS_TAG, "(requestStartRecording) Creating a new journey recording session.")
                controller.activeSession = controller.startJourneyRecording(startType)
            }
        } ?: run {
            // No session exists yet, so one is started unconditionally.
            VGDLogger.v(JourneyLifecycleController.CLASS_TAG, "(requestStartRecording) Current session is not active, starting a new one.")
            controller.activeSession = controller.startJourneyRecording(startType)
        }
    }
}
