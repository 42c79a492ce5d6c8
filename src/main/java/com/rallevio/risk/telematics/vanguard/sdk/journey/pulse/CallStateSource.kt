/*
 * Turns the platform's call-state callbacks into a flow of CallMetric values, each holding the
 * current call state and running counts of outgoing and incoming calls. Collecting the flow
 * registers a listener for call-state changes, and cancelling it stops the listener by switching
 * it to LISTEN_NONE. The listener works out a call's direction from whether ringing came before
 * off-hook, and it emits a metric on every callback.
 */
package com.rallevio.risk.telematics.vanguard.sdk.journey.pulse

import android.content.Context
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import com.rallevio.risk.telematics.vanguard.sdk.journey.data.metrics.CallMetric
import com.rallevio.risk.telematics.vanguard.sdk.journey.data.metrics.CallMetric.CallState
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

internal class CallStateSource(val context: Context) : PulseSource<CallMetric> {

    override fun getPulseSource(): Flow<CallMetric> = callbackFlow {
        // trySend does not suspend, so it can be called from the listener callback; if the channel
        // is full or closed, the metric is dropped instead of an exception being thrown.
        val phoneStateListener = VanguardPhoneStateListener { metric ->
            trySend(metric)
        }
        // If the service is null, no listener is registered and the flow emits nothing until it is
        // cancelled.
        val telephonyManager =
            context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        telephonyManager?.listen(
            phoneStateListener,
            PhoneStateListener.LISTEN_CALL_STATE
        )
        awaitClose {
            telephonyManager?.listen(
                phoneStateListener,
                PhoneStateListener.LISTEN_NONE
            )
        }
    }

    class VanguardPhoneStateListener(
        val onCallMetricUpdated: (CallMetric) -> Unit
    ) : PhoneStateListener() {
        /**
         * The counters live in this listener, so each new collection of the flow starts counting
         * from zero.
         */
        var currentCallState: CallState =
            CallState.CALL_STATE_IDLE
            private set
        private var mOnCall = false
        private var mWasRinging = false
        private var totalCallsMade = 0
        private var totalCallReceived = 0

        override fun onCallStateChanged(
            state: Int,
            incomingNumber: String?
        ) {
            when (state) {
                TelephonyManager.CALL_STATE_IDLE -> {
                    currentCallState = CallState.CALL_STATE_IDLE
                    mWasRinging = false
                    mOnCall = false
                }
                TelephonyManager.CALL_STATE_RINGING -> {
                    currentCallState =
                        CallState.CALL_STATE_RINGING
                    mWasRinging = true
                }
                // A repeated off-hook during one call is ignored, so a call is counted only once.
                // For example, RINGING then OFFHOOK gives ON_RECEIVED with received = 1, while
                // IDLE then OFFHOOK gives ON_MADE.
                TelephonyManager.CALL_STATE_OFFHOOK -> if (!mOnCall) {
                    mOnCall = true
                    currentCallState = if (mWasRinging) {
                        totalCallReceived++
                        CallState.CALL_STATE_ON_RECEIVED
                    } else {
                        totalCallsMade++
                        CallState.CALL_STATE_ON_MADE
                    }
                    mWasRinging = false
                }
                else -> currentCallState =
                    CallState.CALL_STATE_UNKNOWN
            }
            // A metric is sent after every callback, including an ignored off-hook, which repeats
            // the unchanged values.
            onCallMetricUpdated(
                CallMetric(
                    currentCallState,
                    totalCallsMade,
                    totalCallReceived
                )
            )
        }
    }
}
