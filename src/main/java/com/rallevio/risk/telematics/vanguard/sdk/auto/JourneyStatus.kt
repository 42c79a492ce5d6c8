/*
 * Lists three outcomes: turn on, turn off, or nothing.
 */
package com.rallevio.risk.telematics.vanguard.sdk.auto

internal enum class JourneyStatus {
    TURN_ON, TURN_OFF, NOTHING
}
