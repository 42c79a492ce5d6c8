package com.rallevio.risk.telematics.vanguard.sdk.journey.data.metrics

/**
 * A data class that represents the value of a call metric.
 *
 * @property currentCallState current call state.
 * @property totalCallsMade total calls made within journey interval.
 * @property totalCallsReceived total calls received within journey interval.
 */
public data class CallMetric(
    val currentCallState: CallState,
    val totalCallsMade: Int,
    val totalCallsReceived: Int
) {

    /**
     * An enum class that represents the type of call state.
     */
    enum class CallState {
        /**
         * Declaration order fixes each constant's ordinal. Placing UNKNOWN first makes it ordinal
         * 0.
         */
        CALL_STATE_UNKNOWN,
        CALL_STATE_IDLE,
        CALL_STATE_ON_RECEIVED,
        CALL_STATE_ON_MADE,
        CALL_STATE_RINGING
    }
}
