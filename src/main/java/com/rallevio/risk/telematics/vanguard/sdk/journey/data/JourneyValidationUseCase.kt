/*
 * Checks a recorded journey against thresholds fixed at construction and returns Success or a
 * Failure carrying a JourneyFailure and a log message. validateJourney runs four checks in a fixed
 * order through Result.then: pulse count, top speed, duration, then distance. Each of those four
 * checks, on failure, builds an InvalidJourney summary of the start and end points and times.
 * validateJourneyGps is called on its own and scores GPS accuracy; its failures carry no summary.
 */
package com.rallevio.risk.telematics.vanguard.sdk.journey.data

import android.location.Location
import com.rallevio.risk.telematics.vanguard.sdk.VGDJourney
import com.rallevio.risk.telematics.vanguard.sdk.journey.JourneyFailure
import com.rallevio.risk.telematics.vanguard.sdk.utils.Result
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger
import com.talvaria.android.wunelliutilities.ConversionUtils
import com.talvaria.android.wunelliutilities.MathUtils
import java.util.TimeZone

/**
 * Single responsibility class to validate if a [VGDJourney] is valid
 * Contains the logic of all the rules that a journey must comply
 */
class JourneyValidationUseCase(
    val minimumPulses: Int,
    val minimumSpeed: Double,
    val minimumJourneyTimeMillis: Long,
    val distanceThreshold: Int,
    val minAccuracy: Float,
    val minAccuracyPercent: Int,
    val minPulseGrouping: Int
) {

    companion object {
        /**
         * javaClass here is the companion's class, so declaringClass gives the enclosing class and
         * the tag becomes its simple name.
         */
        private val CLASS_TAG = javaClass.declaringClass.simpleName
    }

    /**
     * The order matters: a journey failing several rules reports the first one in this chain.
     */
    fun validateJourney(journey: VGDJourney): Result<Unit, JourneyFailure> = validateGPSPulseCount(journey)
        .then { validateJourneyMinimumSpeed(journey) }
        .then { validateJourneyDuration(journey) }
        .then { validateJourneyMinimumDistance(journey) }

    private fun validateGPSPulseCount(journey: VGDJourney): Result<Unit, JourneyFailure> {
        // Check we have enough pulses
        VGDLogger.d(CLASS_TAG, "Total Pulses found in validation: ${journey.locations.size}")
        // Strict comparison, so exactly minimumPulses pulses passes; with a minimum of 10, nine
        // pulses fail.
        if (journey.locations.size < minimumPulses) {

            VGDLogger.d(CLASS_TAG, "NOT ENOUGH PULSES: ${journey.locations.size}, EXPECTED: $minimumPulses")
            val journeyInvalidMessage = "Journey ${journey.journeyId} is invalid as it does not have the minimum $minimumPulses pulses"
            VGDLogger.w(CLASS_TAG, journeyInvalidMessage)
            return Result.Failure(JourneyFailure.NotEnoughPulses(journey.locations.size, minimumPulses, createInvalidJourney(journey)), journeyInvalidMessage)
        }
        return Result.Success(Unit)
    }

    private fun validateJourneyMinimumSpeed(journey: VGDJourney): Result<Unit, JourneyFailure> {

        // Check we have reached a minimum speed
        val allSpeeds = journey.locations.map { it.speed }
        // An empty pulse list yields 0f, which fails whenever minimumSpeed is above zero.
        val maxSpeed = allSpeeds.maxOrNull() ?: 0f

        if (maxSpeed < minimumSpeed) {
            val journeyInvalidMessage = "Journey ${journey.journeyId} is invalid as it has not reached the minimum speed of ${minimumSpeed}m/s"
            VGDLogger.w(CLASS_TAG, journeyInvalidMessage)
            return Result.Failure(JourneyFailure.NoFastEnoughPulses(maxSpeed, minimumSpeed.toFloat(), createInvalidJourney(journey)), journeyInvalidMessage)
        }
        return Result.Success(Unit)
    }

    private fun validateJourneyDuration(journey: VGDJourney): Result<Unit, JourneyFailure> {

        // Check that the journey lasted long enough
        val journeyDuration = journey.duration
        VGDLogger.v(CLASS_TAG, "Duration:$journeyDuration/${minimumJourneyTimeMillis}ms")
        // A null duration throws NullPointerException here instead of returning a Failure.
        if (journeyDuration!! < minimumJourneyTimeMillis) {
            val journeyInvalidMessage =
                "Journey ${journey.journeyId} is invalid as the duration is only ${journeyDuration}ms between the start and end points and the minimum journey time is ${minimumJourneyTimeMillis}ms"
            VGDLogger.w(CLASS_TAG, journeyInvalidMessage)
            return Result.Failure(JourneyFailure.DurationTooShort(journeyDuration, minimumJourneyTimeMillis, createInvalidJourney(journey)), journeyInvalidMessage)
        }
        return Result.Success(Unit)
    }

    private fun validateJourneyMinimumDistance(journey: VGDJourney): Result<Unit, JourneyFailure> {

        // Check that we've travelled far enough
        val journeyDistance = journey.distance

        // The !! here also makes journeyDistance non-null for the comparison and failure below.
        VGDLogger.v(CLASS_TAG, "Distance:${Math.round(journeyDistance!!)}/${distanceThreshold}m")

        // The Int threshold is compared with the unrounded distance, so 499.6m fails a 500m
        // threshold even though the log above rounds it to 500.
        if (journeyDistance < distanceThreshold) {
            val journeyInvalidMessage = "Journey ${journey.journeyId} is invalid as its distance of ${MathUtils.RoundDouble(journeyDistance)}m has not reached the minimum distance of ${distanceThreshold}m"
            VGDLogger.w(CLASS_TAG, journeyInvalidMessage)
            return Result.Failure(JourneyFailure.DistanceTooShort(journeyDistance, distanceThreshold.toDouble(), createInvalidJourney(journey)), journeyInvalidMessage)
        }
        return Result.Success(Unit)
    }

    private fun createInvalidJourney(journey: VGDJourney): InvalidJourney {

        // Each val is assigned exactly once in one of the two branches below.
        val startLat: Double
        val startLng: Double
        val endLat: Double
        val endLng: Double

        // Start and end points default to 0.0 when there are no pulses
        if (journey.locations!!.isNotEmpty()) {
            startLat = journey.locations.first().latitude
            startLng = journey.locations.first().longitude
            endLat = journey.locations.last().latitude
            endLng = journey.locations.last().longitude
        } else {
            startLat = 0.0
            startLng = 0.0
            endLat = 0.0
            endLng = 0.0
        }

        // Times are converted to local time in the device's default zone; a null distance,
        // duration or conversion result throws here.
        return InvalidJourney(
            startLat,
            startLng,
            endLat,
            endLng,
            journey.distance!!,
            journey.duration!!,
            ConversionUtils.EpochToLocalTime(journey.startTime, TimeZone.getDefault())!!,
            ConversionUtils.EpochToLocalTime(journey.endTime, TimeZone.getDefault())!!,
            journey.journeyId
        )
    }

    /**
     * Passes only if enough pulses meet minAccuracy overall and at least one unbroken run of
     * accurate pulses reaches minPulseGrouping.
     */
    fun validateJourneyGps(journey: VGDJourney): Result<Unit, JourneyFailure> {

        val pulses = journey.locations!!

        var accuracyCount = 0
        var groupingAchieved = false
        var currentGrouping = 0
        // Null entries are skipped, yet the percentage below divides by the full list size, so
        // nulls count as inaccurate.
        pulses.filterNotNull().forEach {
            if (it.accuracy <= minAccuracy) {
                accuracyCount++
                currentGrouping++
            } else {
                // Any pulse worse than minAccuracy restarts the run, so accurate pulses must be
                // consecutive to form a group.
                currentGrouping = 0
            }

            if (currentGrouping >= minPulseGrouping) {
                groupingAchieved = true
            }
        }

        // Seven accurate pulses out of ten give 70.0. An empty list gives 0 / 0.0 = NaN, which
        // passes the check below and then fails the grouping check.
        val accuracyPercentage = ((accuracyCount / pulses.size.toDouble()) * 100).toDouble()

        VGDLogger.v(CLASS_TAG, "AccuracyPercentage:${Math.round(accuracyPercentage)}%, required:${minAccuracyPercent}%")
        VGDLogger.v(CLASS_TAG, "Grouping: ${if (groupingAchieved) "achieved" else "not achieved"}, required:${minPulseGrouping}")
        if (accuracyPercentage < minAccuracyPercent) {
            val journeyInvalidMessage = "Journey ${journey.journeyId} is invalid as it has not reached the minimum accuracy of ${minAccuracyPercent}%"
            VGDLogger.w(CLASS_TAG, journeyInvalidMessage)
            // Accuracy is checked first, so when both rules fail only GPSInaccurate is reported.
            return Result.Failure(JourneyFailure.GPSInaccurate, journeyInvalidMessage)
        }

        if (!groupingAchieved) {
            val journeyInvalidMessage = "Journey ${journey.journeyId} is invalid as it has not reached the minimum grouping of $minPulseGrouping pulses with ${minAccuracy}m accuracy"
            VGDLogger.w(CLASS_TAG, journeyInvalidMessage)
            return Result.Failure(JourneyFailure.GeneralError, journeyInvalidMessage)
        }

        return Result.Success(Unit)
    }
}
