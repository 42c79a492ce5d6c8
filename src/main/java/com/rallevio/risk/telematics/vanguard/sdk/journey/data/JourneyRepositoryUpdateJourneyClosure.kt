/*
 * Persists one pulse of a journey in progress. Each metric present on the JourneyPulse is passed
 * to the matching repository store method under the pulse's journey id, and absent ones are
 * skipped. The call metric is also kept on the repository as currentCallMetric, which the save
 * closure later stores as call totals and the delete closure drops.
 */
package com.rallevio.risk.telematics.vanguard.sdk.journey.data

import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger
import kotlinx.coroutines.CoroutineScope

/**
 * @suppress
 *
 * Stores the metrics and the latest location of the given pulse while a journey is in progress.
 * Returns null when the pulse carries no screen state metric.
 */
internal class JourneyRepositoryUpdateJourneyClosure(
    private val journeyPulse: JourneyPulse,
    private val repository: JourneyRepository,
) : suspend (CoroutineScope) -> Unit? {

    override suspend fun invoke(scope: CoroutineScope): Unit? {
        VGDLogger.d(JourneyRepository.CLASS_TAG, "Updating the journey: $journeyPulse")
        journeyPulse.activityMetric?.let {
            repository.storeActivityMetric(journeyPulse.journeyId, it)
        }
        journeyPulse.audioRouteMetric?.let {
            repository.storeAudioRouteMetric(journeyPulse.journeyId, it)
        }
        journeyPulse.batteryMetric?.let {
            repository.storeBatteryMetric(journeyPulse.journeyId, it)
        }
        journeyPulse.callMetric?.let {
            repository.storeCallState(journeyPulse.journeyId, it.currentCallState)
            // Only the current call state is written now. The whole metric is kept, so each later
            // pulse with a call metric replaces it.
            repository.currentCallMetric = it
        }
        journeyPulse.locationPulse?.let {
            repository.storeLocationPulse(journeyPulse.journeyId, it)
        }
        journeyPulse.networkStateMetric?.let {
            repository.storeNetworkStateMetric(journeyPulse.journeyId, it)
        }
        // Yields null when the screen state metric is absent. Otherwise it yields the Unit result
        // of storeScreenStateMetric.
        return journeyPulse.screenStateMetric?.let {
            repository.storeScreenStateMetric(journeyPulse.journeyId, it)
        }
    }
}
