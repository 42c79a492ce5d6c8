/*
 * Finishes a journey and returns it as loaded from storage. Pending metrics are flushed and any
 * held call metric is stored. The stop type and complete status are written, and the repository's
 * last pulse is cleared under its mutex. The journey is then loaded. On success, its trailing
 * locations may be trimmed, and bulk processing is started in every case where no exception is
 * thrown.
 */
package com.rallevio.risk.telematics.vanguard.sdk.journey.data

import com.rallevio.risk.telematics.vanguard.sdk.VGDJourney
import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyStopType
import com.rallevio.risk.telematics.vanguard.sdk.journey.JourneyTrimUseCase
import com.rallevio.risk.telematics.vanguard.sdk.journey.data.metrics.MetricUtils
import com.rallevio.risk.telematics.vanguard.sdk.utils.Result
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger
import com.talvaria.android.vanguard.journeys.JourneyUtils
import com.talvaria.android.vanguard.journeys.ServiceBulkProcess
import com.talvaria.android.vanguard.settings.SettingsUtils
import com.talvaria.android.vanguard.sqlite.TableHelperJourneys
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock

/**
 * @suppress
 *
 * Inserts the remaining metrics, records the stop type and marks the journey complete, clears the current journey, loads the [VGDJourney],
 * optionally trims the locations after the last valid pulse, and then starts bulk processing.
 *
 * @return the result of loading the journey
 */
internal class JourneyRepositorySaveJourneyClosure(
    private val journeyPulse: JourneyPulse,
    private val vgdJourneyStopType: VGDJourneyStopType,
    private val repository: JourneyRepository,
    private val shouldTrimPulses: Boolean,
) : suspend (CoroutineScope) -> Result<VGDJourney, Exception> {

    override suspend fun invoke(scope: CoroutineScope): Result<VGDJourney, Exception> {
        VGDLogger.d(JourneyRepository.CLASS_TAG, "Saving the journey (${journeyPulse.journeyId}) to the database.  Stop type: $vgdJourneyStopType")
        repository.metricsUtils.insertRemainingMetrics()
        VGDLogger.d(JourneyRepository.CLASS_TAG, "Metrics have been inserted.")
        // If a call metric is held, it is stored as the journey's call totals before being
        // cleared; if none is held, no totals are stored.
        repository.currentCallMetric?.let { repository.storeTotalCalls(journeyPulse.journeyId, it) }
        repository.currentCallMetric = null
        VGDLogger.d(JourneyRepository.CLASS_TAG, "Updating the stop type.")
        JourneyUtils.updateJourneyStop(repository.appContext, journeyPulse.journeyId, vgdJourneyStopType)
        JourneyUtils.updateJourneyStatus(repository.appContext, TableHelperJourneys.JOURNEY_STATUS_COMPLETE, journeyPulse.journeyId)
        repository.mutex.withLock {
            VGDLogger.d(JourneyRepository.CLASS_TAG, "Clearing current journey.")
            repository.lastJourneyPulse = null
        }
        // Loaded after the stop, status and pulse updates. A failure result skips trimming but is
        // still returned after bulk processing starts.
        val journey: Result<VGDJourney, Exception> = repository.getJourney(journeyPulse.journeyId)
        // Trim the journey's trailing locations before bulk processing
        if (journey is Result.Success) {
            val journeyData = journey.data
            if (shouldTrimPulses) {
                VGDLogger.d(JourneyRepository.CLASS_TAG, "Trimming the pulses.")

                // Both settings are converted to Float because JourneyTrimUseCase takes its
                // accuracy limit and speed limit as Float.
                val speedLimit: Float = SettingsUtils.getMinimumSpeed(repository.appContext).toFloat()
                val positionalAccuracyLimit: Float =
                    SettingsUtils.getAutostopMinAccuracy(repository.appContext).toFloat()

                val jtuc = JourneyTrimUseCase(positionalAccuracyLimit, speedLimit)

                // Every location must be non-null. A null list or a null entry throws
                // NullPointerException, which ends the closure before bulk processing starts.
                val pulses = journeyData.locations!!.map { location ->
                    LocationPulse.fromLocation(location!!)
                }

                // Get the time of the last valid journey pulse
                val endTime = jtuc.getTimeOfLastValidPulse(pulses)

                // When no time is returned, the stored locations are left unchanged.
                if (endTime != null) {
                    // Only the stored rows are trimmed. journeyData was loaded earlier and is not
                    // reloaded, so the returned result still holds the untrimmed locations.
                    MetricUtils.deleteLocationsFromEndOfJourney(
                        repository.appContext, journeyPulse.journeyId, repository.currentUserId, endTime
                    )
                }
            }
        }
        VGDLogger.v(JourneyRepository.CLASS_TAG, "Triggering Bulk Processing from JourneyRepository.")
        // Runs whether or not the journey loaded and whether or not trimming ran.
        ServiceBulkProcess.start(repository.appContext, false)
        return journey
    }
}
