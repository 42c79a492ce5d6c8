/*
 * Restarts detection after the device finishes booting. On the boot-completed broadcast it starts
 * the detectors in a coroutine and schedules their periodic reactivation.
 */
package com.rallevio.risk.telematics.vanguard.sdk.auto

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * This class calls for the activation of the detectors when the phone is restarted.
 */
internal class AutoStartBootCompleteReceiver : BroadcastReceiver() {

    val coroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context != null && intent != null &&
            intent.action == "android.intent.action.BOOT_COMPLETED") {

            // Dispatchers.Main queues this coroutine while onReceive still holds the main thread,
            // so setPeriodicActivation below runs before the activation body starts.
            coroutineScope.launch {
                VGDDetectors.activate(context)
            }
            VGDDetectors.setPeriodicActivation(context)
        }
    }
}
