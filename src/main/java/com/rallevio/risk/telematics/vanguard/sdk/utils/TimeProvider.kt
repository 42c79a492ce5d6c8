package com.rallevio.risk.telematics.vanguard.sdk.utils

/**
 * Interface for providing time-related operations.
 */
interface TimeProvider {
    /**
     * Gets the current time in milliseconds.
     * @return The current time in milliseconds.
     */
    fun currentTimeMillis(): Long

    /**
     * Gets the current time in nanoseconds.
     * @return The current time in nanoseconds.
     */
    fun nanoTime(): Long
}
