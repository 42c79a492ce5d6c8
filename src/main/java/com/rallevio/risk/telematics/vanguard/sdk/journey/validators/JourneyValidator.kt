package com.rallevio.risk.telematics.vanguard.sdk.journey.validators

import com.rallevio.risk.telematics.vanguard.sdk.journey.data.LocationPulse

internal abstract class JourneyValidator {

    /**
     * Both callbacks are null until registered. Subclasses call them with ?. so a missing callback
     * is skipped.
     */
    protected var onSucceed: (() -> Unit)? = null
    protected var onFail: (() -> Unit)? = null

    /**
     * Registers a callback for when journey validation is successful.
     */
    fun addOnSucceed(onSucceed: () -> Unit): JourneyValidator {
        // Only one callback of each kind is kept; registering again replaces the earlier one.
        // Returning this lets calls chain.
        this.onSucceed = onSucceed
        return this
    }

    /**
     * Registers a callback for journey validation failure.
     */
    fun addOnFail(onFail: () -> Unit): JourneyValidator {
        this.onFail = onFail
        return this
    }

    /**
     * Provide a location pulse for this validator to analyze.
     */
    abstract suspend fun checkPulse(locationPulse: LocationPulse)

    /**
     * Check if the stream of provided location pulses are valid up to now.
     */
    abstract suspend fun isValidStream(): Boolean
}
