package com.rallevio.risk.telematics.vanguard.sdk.utils

/**
 * [TimeProvider] backed by the system clock.
 */
class SystemTimeProvider : TimeProvider {
    override fun currentTimeMillis(): Long = System.currentTimeMillis()

    /**
     * For measuring intervals only; it has no relation to wall clock time.
     */
    override fun nanoTime(): Long = System.nanoTime()
}
