/*
 * Holds an immutable copy of the fields of an Android Location. fromLocation reads them once, and
 * the data class supplies value equality and copy.
 */
package com.rallevio.risk.telematics.vanguard.sdk.journey.data

import android.location.Location

/**
 *  A representation of a [Location] object
 */
data class LocationPulse(
    val time: Long,
    val elapsedRealtimeNanos: Long,
    val latitude: Double,
    val longitude: Double,
    val speed: Float,
    val bearing: Float,
    val accuracy: Float,
    val altitude: Double,
    val provider: String,
    val isFromMockProvider: Boolean
) {

    companion object {

        /**
         * Generate a [LocationPulse] object from a [Location] object
         */
        fun fromLocation(location: Location): LocationPulse {

            // A null provider becomes an empty string. The mock flag comes from isMock on Android
            // 12 (API 31) and above, and from isFromMockProvider on earlier versions.
            return LocationPulse(
                location.time,
                location.elapsedRealtimeNanos,
                location.latitude,
                location.longitude,
                location.speed,
                location.bearing,
                location.accuracy,
                location.altitude,
                location.provider ?: "",
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    location.isMock
                } else {
                    location.isFromMockProvider
                }
            )
        }
    }
}
