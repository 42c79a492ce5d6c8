package com.rallevio.risk.telematics.vanguard.sdk.journey.data.metrics

/**
 *  This class defines the data model for all the metrics around screen state over the duration of the journey
 */
data class ScreenStateMetric(val isInteractive: Boolean?, val screenBrightness: Int?)
