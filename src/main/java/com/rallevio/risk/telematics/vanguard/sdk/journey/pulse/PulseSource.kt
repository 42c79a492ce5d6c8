/*
 * Common contract for the pulse sources: each one exposes its readings as a Flow of T.
 */
package com.rallevio.risk.telematics.vanguard.sdk.journey.pulse

import kotlinx.coroutines.flow.Flow

interface PulseSource<out T> {
    fun getPulseSource(): Flow<T>
}
