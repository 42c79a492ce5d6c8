package com.rallevio.risk.telematics.vanguard.sdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyStartType
import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyStopType
import com.rallevio.risk.telematics.vanguard.sdk.interfaces.IVGDJourneyRecording
import com.rallevio.risk.telematics.vanguard.sdk.journey.ServiceRecordJourney
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger

/**
 * Tells the [recordingListener] of the journey starts and stops that [ServiceRecordJourney] broadcasts.
 * An automatic journey is reported as started once its movement monitoring period has completed.
 */
internal class RecordingChangedBroadcastReceiver(
    private val recordingListener: IVGDJourneyRecording
) : BroadcastReceiver() {

    companion object {
        private val CLASS_TAG = RecordingChangedBroadcastReceiver::class.java.simpleName
    }

    @Suppress("DEPRECATION")
    override fun onReceive(context: Context, intent: Intent) {
        val stateChangedType = intent.getSerializableExtra(ServiceRecordJourney.EXTRA_STATE_CHANGED_TYPE)
        VGDLogger.v(CLASS_TAG, "Recording state changed: $stateChangedType")

        // A missing recording extra counts as not recording. A start is reported only when the
        // broadcast does not report movement monitoring, so an automatic start waits for
        // monitoring to end.
        if (intent.getBooleanExtra(ServiceRecordJourney.EXTRA_IS_RECORDING, false)) {
            if (stateChangedType is VGDJourneyStartType &&
                !intent.getBooleanExtra(ServiceRecordJourney.EXTRA_IS_MOVEMENT_MONITORING, false)
            ) {
                recordingListener.didStartWithType(stateChangedType)
            }
        } else if (stateChangedType is VGDJourneyStopType) {
            recordingListener.didStopWithType(stateChangedType, null)
        }
    }
}
