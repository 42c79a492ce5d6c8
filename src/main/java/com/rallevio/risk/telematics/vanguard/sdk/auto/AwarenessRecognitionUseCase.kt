/*
 * Reads an Awareness fence callback intent and decides whether it signals being in a vehicle. Only
 * a TRUE state on one of the two driving fence keys yields true; every other state or key yields
 * false after logging.
 */
package com.rallevio.risk.telematics.vanguard.sdk.auto

import android.content.Intent
import com.google.android.gms.awareness.fence.FenceState
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger

internal class AwarenessRecognitionUseCase {

    /**
     * Checks whether or not the fence state for the awareness in/on vehicle event
     * has been triggered.
     */
    fun isVehicleTransition(intent: Intent): Boolean {
        // An intent that carries no fence state counts as no vehicle transition.
        val fenceState = FenceState.extract(intent) ?: return false
        VGDLogger.d(CLASS_TAG, "Awareness fence (${fenceState.fenceKey}): ${stringFenceState(fenceState)}")
        if(fenceState.currentState == FenceState.TRUE) {
            when(fenceState.fenceKey) {
                "start_driving_fence_key",
                "during_driving_fence_key" -> {
                    VGDLogger.d(CLASS_TAG, "In vehicle detected from ${fenceState.fenceKey}")
                    return true
                }
                "on_foot_fence_key" -> {
                    VGDLogger.d(CLASS_TAG, "Walking detected from ${fenceState.fenceKey}")
                    return false
                }
                else -> VGDLogger.d(CLASS_TAG, "Fence change from ${fenceState.fenceKey}")
            }
        }

        return false
    }

    private fun stringFenceState(fenceState: FenceState): String {
        return when(fenceState.currentState) {
            FenceState.FALSE -> "false"
            FenceState.TRUE -> "true"
            FenceState.UNKNOWN -> "unknown"
            else -> "unknown value"
        }
    }

    companion object {
        /**
         * In a companion object, javaClass is the companion class, so declaringClass gives the
         * outer class's simple name as the log tag.
         */
        private val CLASS_TAG = javaClass.declaringClass.simpleName
    }
}
