package com.rallevio.risk.telematics.vanguard.sdk.journey.validators

import com.rallevio.risk.telematics.vanguard.sdk.journey.data.LocationPulse
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger

/**
 * The Spoof Validator verifies that the location pulses do not come from a mock location provider.
 * @property isDebug To allow the use of emulators and spoofers in Debug for testing of the development.
 */
internal class SpoofValidator(private val isDebug: Boolean) : JourneyValidator() {
    private var hasFailed = false
    companion object {
        private val CLASS_TAG: String = javaClass.declaringClass.simpleName
    }

    /**
     * If not set for debug the validator checks for mock location provider and informs if one is used.
     */
    public override suspend fun checkPulse(locationPulse: LocationPulse) {
        // Debug mode disables the check entirely.
        if (!isDebug && locationPulse.isFromMockProvider) {
            VGDLogger.w(CLASS_TAG, "Mock location detected. Journey Stopped.")
            // Never reset. With no early return, every later mock pulse invokes onFail again.
            hasFailed = true
            onFail?.invoke()
        }
    }

    public override suspend fun isValidStream(): Boolean {
        VGDLogger.v(CLASS_TAG, "Current state: $hasFailed")
        return !hasFailed
    }
}
