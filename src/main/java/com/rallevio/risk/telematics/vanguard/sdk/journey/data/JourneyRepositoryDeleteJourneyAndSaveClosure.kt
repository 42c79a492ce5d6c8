/*
 * Discards a journey instead of saving it. The closure runs as a suspend function of a
 * CoroutineScope and does not use that scope. It flushes pending metrics through the repository,
 * records the stop type on the journey, deletes the journey, and then clears the repository's call
 * metric and last pulse. Unlike the save closure, any held call metric is dropped without being
 * stored as call totals.
 */
package com.rallevio.risk.telematics.vanguard.sdk.journey.data

import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyStopType
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger
import com.talvaria.android.vanguard.journeys.JourneyUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock

/**
 * @suppress
 *
 * Inserts the remaining metrics, records the stop type, deletes the journey and clears the current journey.
 */
internal class JourneyRepositoryDeleteJourneyAndSaveClosure(
    private val journeyPulse: JourneyPulse,
    private val repository: JourneyRepository,
    private val vgdJourneyStopType: VGDJourneyStopType,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        VGDLogger.d(JourneyRepository.CLASS_TAG, "Deleting the journey: $journeyPulse")
        repository.metricsUtils.insertRemainingMetrics()
        JourneyUtils.updateJourneyStop(repository.appContext, journeyPulse.journeyId, vgdJourneyStopType)
        JourneyUtils.deleteJourney(repository.appContext, journeyPulse.journeyId)
        repository.currentCallMetric = null
        // Only lastJourneyPulse is cleared under repository.mutex; currentCallMetric on the line
        // above is set without the lock.
        repository.mutex.withLock { repository.lastJourneyPulse = null }
    }
}
