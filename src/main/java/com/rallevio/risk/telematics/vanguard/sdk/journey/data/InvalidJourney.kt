package com.rallevio.risk.telematics.vanguard.sdk.journey.data

/**
 * Summary of a journey that failed the on-device validation, as stored in the invalid journeys table.
 *
 * @property startDate local start time of the journey.
 * @property endDate local end time of the journey.
 */
data class InvalidJourney(
    val startLatitude: Double,
    val startLongitude: Double,
    val endLatitude: Double,
    val endLongitude: Double,
    val distance: Double,
    val duration: Long,
    val startDate: String,
    val endDate: String,
    val journeyId: Long
)
