package com.rallevio.risk.telematics.vanguard.sdk.journey.watchers

import com.rallevio.risk.telematics.vanguard.sdk.journey.data.JourneyPulse

/**
 * Puts the device metrics on the location pulses of a journey. A metric is put on a pulse only when it
 * differs from the one last put on the same journey, so that each change is stored once.
 */
internal class WatcherManager(
    private val audioRouteWatcher: AudioRouteWatcher,
    private val screenStateWatcher: ScreenStateWatcher,
    private val activityWatcher: ActivityWatcher,
    private val batteryWatcher: BatteryWatcher?
) {
    private var lastMetrics: JourneyPulse? = null

    fun enrichPulse(journeyPulse: JourneyPulse): JourneyPulse {
        // Metrics from another journey don't count, so the first pulse of a new journey carries
        // every metric.
        val previous = lastMetrics?.takeIf { it.journeyId == journeyPulse.journeyId }
        val current = journeyPulse.copy(
            audioRouteMetric = audioRouteWatcher.metric,
            screenStateMetric = screenStateWatcher.metric,
            activityMetric = activityWatcher.metric,
            batteryMetric = batteryWatcher?.metric
        )
        // Keeps the full metrics just read, not the filtered copy, so the next comparison is
        // against the real last values.
        lastMetrics = current
        // A metric equal to the previous one becomes null. Example: same audio route, changed
        // battery level: only the battery metric stays.
        return current.copy(
            audioRouteMetric = current.audioRouteMetric.takeIf { it != previous?.audioRouteMetric },
            screenStateMetric = current.screenStateMetric.takeIf { it != previous?.screenStateMetric },
            activityMetric = current.activityMetric.takeIf { it != previous?.activityMetric },
            batteryMetric = current.batteryMetric.takeIf { it != previous?.batteryMetric }
        )
    }
}
