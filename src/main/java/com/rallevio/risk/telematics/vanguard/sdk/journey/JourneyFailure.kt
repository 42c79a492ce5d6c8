package com.rallevio.risk.telematics.vanguard.sdk.journey

import com.rallevio.risk.telematics.vanguard.sdk.journey.data.InvalidJourney

/**
 * Reasons for which an on-device journey validation fails.
 *
 * @property code the failure code, as mapped by [com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyErrorReason.fromFailure].
 * @property invalidJourney the summary of the journey that was found invalid, if any.
 * @property actual the measured value that failed the rule.
 * @property expected the value the rule required.
 */
sealed class JourneyFailure(
    val code: Int,
    val invalidJourney: InvalidJourney? = null,
    val actual: Double? = null,
    val expected: Double? = null
) {
    /**
     * The codes are not in declaration order (1, 8, 3, 4, 11, 12). fromFailure maps these numbers,
     * so changing one changes the reported reason.
     */
    object GeneralError : JourneyFailure(1)

    object GPSInaccurate : JourneyFailure(8)

    /**
     * Long, Float and Int values are widened to Double, so actual and expected share one type. A
     * Long above 2^53 loses precision.
     */
    class DurationTooShort(actual: Long, expected: Long, invalidJourney: InvalidJourney) :
        JourneyFailure(3, invalidJourney, actual.toDouble(), expected.toDouble())

    class DistanceTooShort(actual: Double, expected: Double, invalidJourney: InvalidJourney) :
        JourneyFailure(4, invalidJourney, actual, expected)

    class NoFastEnoughPulses(actual: Float, expected: Float, invalidJourney: InvalidJourney) :
        JourneyFailure(11, invalidJourney, actual.toDouble(), expected.toDouble())

    class NotEnoughPulses(actual: Int, expected: Int, invalidJourney: InvalidJourney) :
        JourneyFailure(12, invalidJourney, actual.toDouble(), expected.toDouble())
}
