/*
 * Rewrites each location pulse's wall-clock time from a single anchor. The first pulse's UTC time
 * and monotonic uptime are stored, and later pulses get that UTC time plus the uptime that has
 * passed since. A result more than a year behind the caller's current time is then replaced. The
 * anchor lives in the instance, so one instance serves one stream of pulses.
 */
package com.rallevio.risk.telematics.vanguard.sdk.journey

import com.rallevio.risk.telematics.vanguard.sdk.journey.data.LocationPulse
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger

class CorrectTimeUseCase {
    companion object {
        private val CLASS_TAG = this::class.java.enclosingClass.simpleName
    }

    /**
     * 0 means no anchor yet; a first pulse whose time is 0 leaves it unset, so the next pulse
     * anchors again.
     */
    private var firstPulseUTC = 0L
    private var firstPulseSystemUptime = 0L
    private var lastTimeGPSReceived: Long = 0L

    fun execute(vgdLocation: LocationPulse, currentTime: Long): LocationPulse {
        lastTimeGPSReceived = currentTime

        var newLoc: LocationPulse

        if (firstPulseUTC == 0L) {
            firstPulseUTC = vgdLocation.time
            firstPulseSystemUptime = vgdLocation.elapsedRealtimeNanos / 1000000
            newLoc = vgdLocation // because nothing was added to it.
            VGDLogger.v(CLASS_TAG, "Corrected the time on the first pulse.")
        } else {
            // E.g. anchor 1,000,000 ms at uptime 5,000 ms; a pulse at 8,000,000,000 ns (8,000 ms)
            // gets 1,000,000 + 3,000 = 1,003,000 ms.
            val newFixedTime =
                firstPulseUTC + (vgdLocation.elapsedRealtimeNanos / 1000000 - firstPulseSystemUptime)
            newLoc = vgdLocation.copy(time = newFixedTime)
            VGDLogger.v(CLASS_TAG, "Corrected the time.")
        }

        // Replaces a pulse time lying more than a year before the current time.
        if (lastTimeGPSReceived - newLoc.time > 31536000000L) { // 31,536,000,000 milliseconds is 1 year.
            VGDLogger.v(CLASS_TAG, "Fixed bug associated with time.")
            // Passes currentTime positionally as the first parameter of the copy.
            newLoc = newLoc.copy(lastTimeGPSReceived)
        } else {
            VGDLogger.v(CLASS_TAG, "Nothing to fix.")
        }

        return newLoc
    }
}
