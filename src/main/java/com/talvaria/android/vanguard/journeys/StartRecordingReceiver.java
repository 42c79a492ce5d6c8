/*
 * Starts manual journey recording through a broadcast: sendStartRecordingBroadcast sends an intent
 * with ACTION_START_RECORDING to this receiver, and onReceive calls
 * ServiceRecordJourney.manualStart only when the action matches, ignoring null or other intents.
 */
package com.talvaria.android.vanguard.journeys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rallevio.risk.telematics.vanguard.sdk.journey.ServiceRecordJourney;
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;

public class StartRecordingReceiver extends BroadcastReceiver {

    private final static String CLASS_TAG = "StartRecordingReceiver";

    public static final String ACTION_START_RECORDING = "com.talvaria.android.vanguard.journeys.StartRecordingReceiver.START_RECORDING";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && ACTION_START_RECORDING.equals(intent.getAction())) {
            startRecording(context);
        }
    }

    private void startRecording(Context context) {
        VGDLogger.i(CLASS_TAG, "Start recording");
        ServiceRecordJourney.manualStart(context);
    }

    public static void sendStartRecordingBroadcast(Context context) {
        // Naming the receiver class makes the intent explicit, so it is delivered to this receiver
        // rather than to any listener for the action.
        Intent intent = new Intent(context, StartRecordingReceiver.class);
        intent.setAction(ACTION_START_RECORDING);
        context.sendBroadcast(intent);
    }
}
