package com.rallevio.risk.telematics.vanguard.sdk.journey.data

import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyStartType
import com.rallevio.risk.telematics.vanguard.sdk.journey.data.metrics.ActivityMetric
import com.rallevio.risk.telematics.vanguard.sdk.journey.data.metrics.AudioRouteMetric
import com.rallevio.risk.telematics.vanguard.sdk.journey.data.metrics.BatteryMetric
import com.rallevio.risk.telematics.vanguard.sdk.journey.data.metrics.CallMetric
import com.rallevio.risk.telematics.vanguard.sdk.journey.data.metrics.NetworkStateMetric
import com.rallevio.risk.telematics.vanguard.sdk.journey.data.metrics.ScreenStateMetric
import com.talvaria.android.vanguard.journeys.JourneyUtils.eUserRole

/**
 * The journey being recorded together with the location and metrics that arrived with one update.
 * Only the non-null values are stored by the repository.
 *
 * @property journeyId the journey id, which is the start time in epoch milliseconds.
 */
data class JourneyPulse(
    val journeyId: Long,
    val startType: VGDJourneyStartType,
    val userRole: eUserRole,
    val locationPulse: LocationPulse? = null,
    val batteryMetric: BatteryMetric? = null,
    val callMetric: CallMetric? = null,
    val networkStateMetric: NetworkStateMetric? = null,
    val activityMetric: ActivityMetric? = null,
    val audioRouteMetric: AudioRouteMetric? = null,
    val screenStateMetric: ScreenStateMetric? = null
)
