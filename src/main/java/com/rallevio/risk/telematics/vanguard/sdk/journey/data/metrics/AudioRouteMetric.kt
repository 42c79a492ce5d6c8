package com.rallevio.risk.telematics.vanguard.sdk.journey.data.metrics

/**
 * A data class that represents the value of an audio metric.
 *
 * @property audioRoute the sub type of audio route metric.
 */

public data class AudioRouteMetric(
    val audioRoute: AudioRoute
) {

    /**
     * An enum class that represents the audio route.
     */
    enum class AudioRoute {
        /**
         * Declaration order fixes each constant's ordinal, so reordering changes any ordinal-based
         * value.
         */
        ACCESSORY_UNKNOWN,
        ACCESSORY_NONE,
        ACCESSORY_LOUDSPEAKER,
        ACCESSORY_HEADPHONES,
        ACCESSORY_WIRED_HEADSET,
        ACCESSORY_BLUETOOTH,
        ACCESSORY_CAR
    }
}
