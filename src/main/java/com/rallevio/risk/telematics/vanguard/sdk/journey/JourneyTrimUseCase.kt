package com.rallevio.risk.telematics.vanguard.sdk.journey

import com.rallevio.risk.telematics.vanguard.sdk.journey.data.LocationPulse
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger

/**
 * Use case responsible for trimming a list of location pulses to remove entries
 * that occur after the last valid pulse according to accuracy and speed thresholds.
 *
 * @property minAccuracy The minimum accepted accuracy value (smaller is better).
 * @property minSpeed The minimum accepted speed value.
 */
class JourneyTrimUseCase(
    val minAccuracy: Float,
    val minSpeed: Float
) {

    /**
     * Finds the timestamp of the pulse recorded right after the last valid Journey Pulse in the journey.
     *
     * This function iterates backward through the list of location pulses, finds the most recent
     * pulse whose accuracy and speed meet the thresholds, and returns the timestamp of the pulse
     * that follows it. If no valid pulse exists or just the last pulse is valid, it returns null.
     *
     * @return The timestamp in milliseconds, or null if none is found.
     */
    fun getTimeOfLastValidPulse(locationPulses: List<LocationPulse>): Long? {
        // Example with pulses p0..p4 in list order and only p1 valid: reversed is
        // [p4,p3,p2,p1,p0], the offset is 3 and the result is p2.time. A valid p4 gives offset 0
        // and null. No valid pulse or an empty list gives -1 and null. Both limits are inclusive.
        VGDLogger.v(CLASS_TAG, "Looking for last valid pulse in list: $locationPulses")

        // Reverse the list to iterate from the most recent pulse to the oldest.
        val reversed = locationPulses.asReversed()

        // Find the index of the first valid pulse starting from the end.
        val positiveOffset = reversed.indexOfFirst { pulse ->
            // Validate pulse by accuracy and speed criteria.
            pulse.accuracy <= minAccuracy && pulse.speed >= minSpeed
        }

        // If a valid pulse was found and it's not the first element (which would move index to -1),
        // decrement index to point to the previous (newer) pulse before the invalid ones.
        val predecessorIdx = if (positiveOffset > 0) positiveOffset - 1 else null

        // If a predecessor was found, return its timestamp; otherwise return null.
        return predecessorIdx?.let { reversed[it].time }
    }

    /**
     * javaClass here is the companion's class, so declaringClass makes the tag the enclosing
     * class's simple name.
     */
    companion object {
        // Tag used for logging inside this use case.
        private val CLASS_TAG = javaClass.declaringClass.simpleName
    }
}
