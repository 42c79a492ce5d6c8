/*
 * Runs the lifecycle of a journey recording: requesting and starting it, checking that it stays
 * valid, and stopping it with a save or a delete. Every start, stop and pending-request operation
 * is launched as a coroutine in journeyRecordScope through a closure class that receives this
 * controller, so each call returns at once. Location pulses pass through a validation step, a
 * mapping step bound to the given JourneyPulse, and a store step, and errors are caught at the end
 * of that chain. The four validators are shared state behind validatorMutex: setLocationValidators
 * creates them, isCurrentJourneyValid reads them, and unsetValidators clears them.
 */
package com.rallevio.risk.telematics.vanguard.sdk.journey

import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyStartType
import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyStopType
import com.rallevio.risk.telematics.vanguard.sdk.journey.data.JourneyPulse
import com.rallevio.risk.telematics.vanguard.sdk.journey.data.JourneyRepository
import com.rallevio.risk.telematics.vanguard.sdk.journey.validators.AutoStartValidator
import com.rallevio.risk.telematics.vanguard.sdk.journey.validators.GPSAutoStopValidator
import com.rallevio.risk.telematics.vanguard.sdk.journey.validators.SpeedAutoStopValidator
import com.rallevio.risk.telematics.vanguard.sdk.journey.validators.SpoofValidator
import com.rallevio.risk.telematics.vanguard.sdk.journey.watchers.WatcherManager
import com.rallevio.risk.telematics.vanguard.sdk.utils.SystemTimeProvider
import com.rallevio.risk.telematics.vanguard.sdk.utils.TimeProvider
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * dispatcher defaults to Dispatchers.Main and is used here only for flowOn in the network and
 * call-state flows. timeProvider defaults to system time and is passed to every time-based
 * validator.
 */
internal class JourneyLifecycleController(
    private val journeyValidatorConstraints: JourneyValidatorConstraints,
    internal val serviceControllers: ServiceControllers,
    internal val journeyRepository: JourneyRepository,
    private val dataSources: DataSources,
    internal val watcherManager: WatcherManager,
    private val journeyRecordScope: CoroutineScope,
    internal val dispatcher: CoroutineDispatcher = Dispatchers.Main,
    internal val timeProvider: TimeProvider = SystemTimeProvider()
) {

    companion object {
        /**
         * Used as the log tag by most log calls in this class.
         */
        internal val CLASS_TAG: String = JourneyLifecycleController::class.java.simpleName
        /**
         * 120000 ms is two minutes.
         */
        private const val VALIDATION_CHECK_DURATION_MS = 120000L
    }

    /** Data class that holds the time and information about the last journey request. */
    data class Request(val requestTime: Long, val startType: VGDJourneyStartType)

    internal var currentJourneyPulse: JourneyPulse? = null
    /**
     * This field and the next three are read and written only while validatorMutex is held.
     * gpsAutoStartValidator holds a GPSAutoStopValidator.
     */
    internal var autoStartValidator: AutoStartValidator? = null
    internal var gpsAutoStartValidator: GPSAutoStopValidator? = null
    internal var speedAutoStopValidator: SpeedAutoStopValidator? = null
    internal var spoofValidator: SpoofValidator? = null
    internal var lastJourneyRequest: Request? = null
    /**
     * Job of the running recording; isRecording derives its answer only from this field.
     */
    internal var activeSession: Job? = null
    /**
     * All three mutexes start unlocked. The start and stop paths each have their own mutex,
     * separate from the one guarding the validators.
     */
    internal val stopMutex = Mutex(false)
    internal val startMutex = Mutex(false)
    internal val validatorMutex = Mutex(false)

    /**
     * Determines whether a journey is currently being recorded.
     *
     * @return true if a journey is currently being recorded, false otherwise.
     */
    fun isRecording(): Boolean {
        // A null Job, or one that has completed or been cancelled, counts as not recording.
        return activeSession?.isActive ?: false
    }

    /** Manually stops the journey, deleting it if [shouldDelete] is true; otherwise saves it. */
    fun manualStop(shouldDelete: Boolean) {
        VGDLogger.v(CLASS_TAG, "(manualStop) Manual stop has been called.")
        // If true, the journey is deleted with stop type KILLED. If false, it is saved as MANUAL
        // without trimming, and the pending request is then started or the service is closed.
        if (shouldDelete) {
            stopAndDeleteJourney(VGDJourneyStopType.KILLED)
        } else {
            stopAndSaveJourney(VGDJourneyStopType.MANUAL, false, true)
        }
    }

    /** Stops the journey as killed and saves it. */
    fun killJourney() {
        VGDLogger.d(CLASS_TAG, "(killJourney) Journey was killed.")
        // Unlike manualStop(true), a killed journey here is saved, not deleted, although both use
        // the KILLED stop type.
        stopAndSaveJourney(VGDJourneyStopType.KILLED, false, true)
    }

    /** Triggered when a foot activity is detected. */
    fun footAutoStop() {
        VGDLogger.i(CLASS_TAG, "On foot activity detected.  Stopping the Journey recording process.")
        // Of the three public stop methods, this is the only one that asks for trailing pulses to
        // be trimmed.
        stopAndSaveJourney(VGDJourneyStopType.AUTO, true, true)
    }

    /**
     * Determines if we are currently tracking a valid journey.
     *
     * @param startType the type of journey that we should attempt to process.
     * @return true if we are currently in a valid journey or if the journey request came from a
     * manual trigger; otherwise, false.
     */
    internal suspend fun isCurrentJourneyValid(startType: VGDJourneyStartType): Boolean {
        // Manual starts skip the validators entirely and return before taking the lock.
        if (startType == VGDJourneyStartType.MANUAL) return true
        return validatorMutex.withLock {
            VGDLogger.v("TELUSA-8575", "AutostartValidator: $autoStartValidator")
            VGDLogger.v("TELUSA-8575", "GpsAutoStartValidtor: $gpsAutoStartValidator")
            VGDLogger.v("TELUSA-8575", "SpeedAutoStopValidator: $speedAutoStopValidator")
            VGDLogger.v("TELUSA-8575", "SpoofValidator: $spoofValidator")
            // A null validator makes `?.isValidStream() == true` false, so all four validators
            // must exist and report valid. For example, after unsetValidators, any non-manual
            // check returns false.
            val isValid =
                autoStartValidator?.isValidStream() == true &&
                        gpsAutoStartValidator?.isValidStream() == true &&
                        speedAutoStopValidator?.isValidStream() == true &&
                        spoofValidator?.isValidStream() == true
            VGDLogger.v(CLASS_TAG, "(isCurrentJourneyValid) Current journey valid: $isValid")
            return@withLock isValid
        }
    }

    /**
     * Requests the start of a journey recording.
     *
     * @param startType the type of journey that we should attempt to process.
     */
    @Synchronized
    fun requestStartRecording(startType: VGDJourneyStartType) {
        // @Synchronized covers only the launch, not the work. The closure runs later in
        // journeyRecordScope, so concurrent requests still race inside it.
        journeyRecordScope.launch(block = JourneyLifecycleControllerRequestStartRecordingClosure(this, startType))
    }

    /**
     * Only launches the recording closure and returns its Job, which lets the caller keep it, for
     * example as activeSession.
     */
    internal suspend fun startJourneyRecording(startType: VGDJourneyStartType): Job =
        journeyRecordScope.launch(block = JourneyLifecycleControllerStartJourneyRecordingClosure(startType, this))

    internal suspend fun setLocationFlow(
        journeyPulse: JourneyPulse,
        isAuto: Boolean
    ): Flow<JourneyPulse> {
        VGDLogger.v("LOG-23", "Trying to build a location flow.")
        // The validators are replaced before the flow is built, so the validation step checks
        // pulses against fresh validators rather than ones left from an earlier journey.
        setLocationValidators(isAuto)
        // Order of operations: raw pulses are validated, then mapped against journeyPulse, then
        // stored. catch is last, so it handles exceptions from all three steps. It does not cover
        // downstream collectors.
        return JourneyLifecycleControllerSetLocationFlowInlinedMapClosure(
            dataSources
                .locationSource
                .getPulseSource()
                .onEach(JourneyLifecycleControllerSetLocationFlowValidatePulseClosure(this)),
            this,
            journeyPulse
        )
            .onEach(JourneyLifecycleControllerSetLocationFlowStorePulseClosure(this))
            .catch(JourneyLifecycleControllerSetLocationFlowErrorClosure(this))
    }

    /**
     * With isAuto false, only the spoof validator is replaced. The auto-start, speed and GPS
     * validators keep whatever they held before, possibly from an earlier auto journey, or null
     * after unsetValidators.
     */
    internal suspend fun setLocationValidators(isAuto: Boolean) {
        VGDLogger.v("LOG-25", "Setting location validators.")
        validatorMutex.withLock {
            VGDLogger.v(CLASS_TAG, "(setLocationValidators)  Got a mutex lock.")
            if (isAuto) {
                VGDLogger.v("LOG-26", "Requires autostart validators.")
                autoStartValidator =
                    AutoStartValidator(
                        journeyValidatorConstraints.autoStartValidatorConstraints.movementMonitoringPeriodMs,
                        journeyValidatorConstraints.autoStartValidatorConstraints.autoStopMinSpeedRequiredMps,
                        journeyValidatorConstraints.autoStartValidatorConstraints.minimumRequiredPulses,
                        journeyValidatorConstraints.autoStartValidatorConstraints.minimumPulseAccuracy,
                        timeProvider
                    )
                        .apply {
                            // Success and failure of the auto-start check are both reported back
                            // to this controller through closures.
                            addOnSucceed(JourneyLifecycleControllerSetLocationValidatorsAutoStartSucceededClosure(this@JourneyLifecycleController))
                            addOnFail(JourneyLifecycleControllerSetLocationValidatorsAutoStartFailedClosure(this@JourneyLifecycleController))
                        }

                speedAutoStopValidator =
                    SpeedAutoStopValidator(
                        journeyValidatorConstraints.speedAutoStopValidatorConstraints.speedAutoStopIntervalMs,
                        journeyValidatorConstraints.speedAutoStopValidatorConstraints.autoStopMinSpeedRequiredMps,
                        journeyValidatorConstraints.speedAutoStopValidatorConstraints.minimumPulseAccuracy,
                        timeProvider
                    )
                    .apply {
                        // The speed and GPS validators register only failure callbacks. Each
                        // callback is expected to lead to an auto stop.
                        addOnFail(JourneyLifecycleControllerSetLocationValidatorsSpeedAutoStopClosure(this@JourneyLifecycleController))
                    }

                gpsAutoStartValidator =
                    GPSAutoStopValidator(
                        journeyValidatorConstraints.gpsValidatorConstraints.gpsMonitoringPeriodMs,
                        timeProvider
                    )
                    .apply {
                        addOnFail(JourneyLifecycleControllerSetLocationValidatorsGpsAutoStopClosure(this@JourneyLifecycleController))
                    }
            }
            // Runs for both manual and auto journeys, so every location flow gets a new spoof
            // validator. Its debug flag comes from the constraints.
            spoofValidator =
                SpoofValidator(journeyValidatorConstraints.spoofValidatorConstraints.isDebug)
                    .apply {
                        addOnFail(JourneyLifecycleControllerSetLocationValidatorsSpoofDetectedClosure(this@JourneyLifecycleController))
                    }

            VGDLogger.v(CLASS_TAG, "(setLocationValidators)  All validators have been set.")
        }
    }

    /**
     * Clears all four validators under the same lock used to read them. Until they are set again,
     * non-manual validity checks return false.
     */
    internal suspend fun unsetValidators() {
        VGDLogger.v("LOG-27", "Unsetting all validators.")
        validatorMutex.withLock {
            VGDLogger.v(CLASS_TAG, "(unsetValidators)  Got a mutex lock.")
            autoStartValidator = null
            speedAutoStopValidator = null
            gpsAutoStartValidator = null
            spoofValidator = null
        }
    }

    /**
     * The source runs on the dispatcher via flowOn and is collected in recordingScope. Cancelling
     * that scope stops the flow. The Job returned by launchIn is not kept.
     */
    internal suspend fun setNetworkStateFlow(journeyPulse: JourneyPulse, recordingScope: CoroutineScope) {
        VGDLogger.v("LOG-28", "Creating network stateflow.")
        dataSources.networkStateSource.getPulseSource()
            .onEach(JourneyLifecycleControllerSetNetworkStateFlowClosure(this, journeyPulse))
            .flowOn(dispatcher)
            .launchIn(recordingScope)
    }

    /**
     * callStateSource is nullable. When it is null, the safe calls skip the whole chain and no
     * call-state flow is launched.
     */
    internal suspend fun setCallStateFlow(journeyPulse: JourneyPulse, recordingScope: CoroutineScope) {
        VGDLogger.v("LOG-29", "Creating call stateflow.")
        dataSources.callStateSource
            ?.getPulseSource()
            ?.onEach(JourneyLifecycleControllerSetCallStateFlowClosure(this, journeyPulse))
            ?.flowOn(dispatcher)
            ?.launchIn(recordingScope)
    }

    /**
     * Stops the current journey and saves it.
     *
     * @param stopType stop type to assign
     * @param shouldTrimPulses true if the pulses at the end of the journey should be trimmed.
     * @param shouldStartPreviousRequest true if we should start the previous request or close service; otherwise, false.
     */
    internal fun stopAndSaveJourney(
        stopType: VGDJourneyStopType,
        shouldTrimPulses: Boolean,
        shouldStartPreviousRequest: Boolean
    ) =
        journeyRecordScope.launch(
            block = JourneyLifecycleControllerStopAndSaveJourneyClosure(
                this,
                stopType,
                shouldStartPreviousRequest,
                shouldTrimPulses
            )
        )

    /**
     * Stops the current journey and deletes it.
     *
     * @param stopType kind of stop journey to assign
     * @return job created
     */
    internal fun stopAndDeleteJourney(stopType: VGDJourneyStopType) =
        journeyRecordScope.launch(block = JourneyLifecycleControllerStopAndDeleteJourneyClosure(this, stopType))

    /**
     * Launches the closure with the journey's stop time and returns its Job. The stop-and-save
     * path may call this when asked to start the previous request or close the service.
     */
    internal fun startPendingRequestOrCloseService(journeyStopTime: Long) =
        journeyRecordScope.launch(
            block = JourneyLifecycleControllerStartPendingRequestOrCloseServiceClosure(this, journeyStopTime)
        )
}
