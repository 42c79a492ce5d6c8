/*
 * Decides whether a newly started journey shows enough movement. Pulses passed to checkPulse are
 * counted when they are fast enough and accurate enough. Once a monitoring window, measured from
 * the first pulse's timestamp, has elapsed, the count is compared with a minimum and onFail or
 * onSucceed fires at most once. After that verdict, further pulses are ignored and isValidStream
 * returns the stored result. Before the verdict, isValidStream returns true while the window is
 * open or no pulse has arrived, and otherwise computes validity from the time provider's clock.
 */
package com.rallevio.risk.telematics.vanguard.sdk.journey.validators

import com.rallevio.risk.telematics.vanguard.sdk.journey.data.LocationPulse
import com.rallevio.risk.telematics.vanguard.sdk.utils.SystemTimeProvider
import com.rallevio.risk.telematics.vanguard.sdk.utils.TimeProvider
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * A pulse qualifies when its speed is at least the speed threshold and its accuracy value is at
 * most the accuracy limit, so a smaller accuracy value is a stricter requirement.
 */
internal class AutoStartValidator(private val movementMonitoringPeriodMs: Long = 30000L,
                                  private val autoStopMinSpeedRequiredMps: Float,
                                  private val minimumRequiredPulses: Int,
                                  private val minimumPulseAccuracy: Float,
                                  private val timeProvider: TimeProvider = SystemTimeProvider()) : JourneyValidator() {

    /**
     * This is taken from the first pulse's own timestamp, so checkPulse measures the window on the
     * pulse clock.
     */
    private var journeyStartTime: Long? = null
    private var totalValidPulseCount = 0
    private var validationPeriodComplete = false
    private var wasValidJourney = true

    companion object {
        private val CLASS_TAG = AutoStartValidator::class.java.simpleName
    }

    init {
        VGDLogger.v(CLASS_TAG, "Movement monitoring period: $movementMonitoringPeriodMs")
        VGDLogger.v(CLASS_TAG, "Min Speed: $autoStopMinSpeedRequiredMps")
        VGDLogger.v(CLASS_TAG, "Minimum Pulses: $minimumRequiredPulses")
        VGDLogger.v(CLASS_TAG, "Minimum Accuracy: $minimumPulseAccuracy")
    }

    /**
     * This guards checkPulse's read-modify-write of the count and flags, so concurrent pulses
     * cannot double-count or fire a callback twice.
     */
    private val mutex = Mutex()

    override suspend fun checkPulse(locationPulse: LocationPulse) {
        mutex.withLock {
            // Once the verdict is set, the count is frozen and the callbacks cannot fire again.
            if (validationPeriodComplete) return

            if (journeyStartTime == null) {
                journeyStartTime = locationPulse.time
            }

            // Example: with a threshold of 5 m/s and an accuracy limit of 20, a pulse at 6 m/s
            // with accuracy 15 counts, but one at 6 m/s with accuracy 25 does not.
            if (locationPulse.speed >= autoStopMinSpeedRequiredMps &&
                locationPulse.accuracy <= minimumPulseAccuracy) {
                VGDLogger.v(CLASS_TAG, "Got a valid pulse.")
                totalValidPulseCount++
            }

            // The pulse that closes the window has already been counted. Example: with a 30000 ms
            // window and a first pulse at time 1000, a pulse at 31000 gives 30000 >= 30000, which
            // completes the window.
            if (isValidationPeriodComplete(locationPulse.time)) {
                VGDLogger.v(CLASS_TAG, "Validation period completed.")
                VGDLogger.v(CLASS_TAG, "Current pulse count: $totalValidPulseCount")

                if (totalValidPulseCount < minimumRequiredPulses) {
                    VGDLogger.i(CLASS_TAG, "New journey cancelled due to lack of movement within ${movementMonitoringPeriodMs / 1000F} secs")
                    wasValidJourney = false
                    onFail?.invoke()
                } else {
                    wasValidJourney = true
                    onSucceed?.invoke()
                }
                // This is set only after the callback, while still under the lock.
                validationPeriodComplete = true
            }
        }
    }

    override suspend fun isValidStream(): Boolean {
        if (validationPeriodComplete) {
            VGDLogger.v(CLASS_TAG, "Validation period was completed with result: $wasValidJourney")
            return wasValidJourney
        }

        // This uses the provider's clock, so a verdict can be reached without a new pulse. It
        // neither fires callbacks nor stores the result, so it is recomputed on every call.
        val currentTime = timeProvider.currentTimeMillis()
        val startTime = journeyStartTime

        if (startTime != null) {
            VGDLogger.v("TELUSA-8575", "(AutoStartValidator) currentTime: $currentTime, startTime: $startTime")

            if (currentTime - startTime > movementMonitoringPeriodMs) {
                val isValid = (totalValidPulseCount >= minimumRequiredPulses)

                VGDLogger.v("TELUSA-8575", "(AutoStartValidator) Total Pulse Count: $totalValidPulseCount")

                VGDLogger.v(CLASS_TAG, "Journey validity based on pulse count: $isValid")

                return isValid
            } else {
                VGDLogger.v(CLASS_TAG, "Journey was automatically valid because movement monitoring has not been completed.")
                return true
            }
        } else {
            // When no pulse has arrived yet, the journey is treated as valid.
            return true
        }
    }

    private fun isValidationPeriodComplete(currentTime: Long): Boolean {
        if (validationPeriodComplete) return true

        // Return false so we can continue to generate pulse data till we are outside our validation period
        if (journeyStartTime != null) {
            VGDLogger.v(CLASS_TAG, "Time remaining for journey to be considered valid: ${movementMonitoringPeriodMs - (currentTime - journeyStartTime!!)}")
            return (currentTime - journeyStartTime!!) >= movementMonitoringPeriodMs
        }
        return false
    }
}
