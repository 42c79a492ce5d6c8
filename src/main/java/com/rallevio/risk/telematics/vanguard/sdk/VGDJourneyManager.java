package com.rallevio.risk.telematics.vanguard.sdk;

import android.content.Context;
import android.content.Intent;

import com.rallevio.risk.telematics.vanguard.sdk.auto.VGDDetectors;
import com.rallevio.risk.telematics.vanguard.sdk.interfaces.IVGDJourneyManager;
import com.rallevio.risk.telematics.vanguard.sdk.journey.ServiceRecordJourney;
import com.rallevio.risk.telematics.vanguard.sdk.journey.data.JourneyRepository;
import com.rallevio.risk.telematics.vanguard.sdk.utils.Result;
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;

import java.util.Date;
import java.util.List;

/**
 * <p>
 *     A VGDJourneyManager object is used to manage the recorded journeys on the device.
 * </p>
 * <p>
 *     Unless the SDK has been modified, after initial setup, there should be no need to stop the recording of journeys
 *     manually (the SDK will carry out all journey tracking automatically.) However, there may be a need to check if the recording
 *     of journeys should start immediately after a user has signed in to the SDK. For that, the method ```isRecording()``` can be used.
 * </p>
 * <p>
 *     Similarly, in special circumstances, it may be necessary to stop the recording of journeys automatically recorded by the
 *     SDK. For that we have added the method ```stopRecordingJourneyAutostartTimeout()``` which allows to stop an in progress automatic recording.
 *     It also allows you to set a new timeout to be used by the Journey Autostart detection. (Check method definition for more information).
 * </p>
 *
 * {@link #stopRecordingJourneyAutostartTimeout}
 */

public class VGDJourneyManager implements IVGDJourneyManager {

    private String CLASS_TAG = "VGDJourneyManager";

    private Context context;

    /**
     * Keeps the application context rather than the given one. The logger is still planted with
     * the context as passed.
     */
    public VGDJourneyManager(Context context) {
        this.context = context.getApplicationContext();

        // Make sure that the SDK logger is using the given context.
        VGDLogger.plantWithContext(context);
    }

    /**
     * <p>
     *     Use this method to check if the autostart recording is currently in progress.
     * </p>
     * @return true is recording is in progress, false otherwise.
     */
    @Override
    public boolean isRecording() {
        // Reads the recording state that the service holds statically, not anything stored in this
        // manager.
        return ServiceRecordJourney.isRecording();
    }

    /**
     * <p>
     *     Use this method to stop the recording of journeys if this are currently in progress.
     * </p>
     * <p>
     *      Use <em>time</em> param to set a timeout in milliseconds. The timeout is used by the Autostart detector to ignore
     *      any trigger movements before the timeout has expired. This is useful to prevent user's from accidentally starting
     *      journeys again just after they have stopped a recording.
     * </p>
     * <warning>
     *     Note that setting <em>time</em> will prevent any journeys from starting automatically between the time that you
     *     stop the current recoding and that timeout has expired.
     * </warning>
     * @param timeout how long the the Autostart detector will be snoozed in milliseconds.
     */
    @Override
    public void stopRecordingJourneyAutostartTimeout(long timeout) {

        // Milliseconds become seconds by integer division: 1500 gives 1, and anything under 1000
        // gives 0. The snooze is stored even when nothing is recording.
        VGDDetectors.setAutostartSnoozeTime(context, timeout / 1000);

        // If a recording is in progress...
        if (isRecording()) {

            // Force the recording service to stop
            Intent service = new Intent(context, ServiceRecordJourney.class);
            service.setAction("com.talvaria.android.vanguard.recording_stop");
            context.startService(service);
        }
    }

    /**
     * <p>
     *      Returns the current journey immediately if it has been recorded.
     * </p>
     * <warning>
     *     If call this method directly from the main thread, it will stop all other work on the main thread until it is completed. Make sure
     *     you use this method from a background thread.
     * </warning>
     * @return The VGDJourney if it was successfully returned OR null if no such journey exists (or there was an error processing).
     */
    @Override
    public VGDJourney getCurrentJourney() {

        // A missing repository and a failed lookup both end in null, so callers cannot tell "no
        // journey" apart from an error.
        JourneyRepository journeyRepository = JourneyRepository.Companion.getInstance(context, -1);

        if (journeyRepository != null) {
            Result<VGDJourney, Exception> result = journeyRepository.getCurrentJourney();
            if(result instanceof Result.Success){
                return ((Result.Success<VGDJourney>) result).getData();
            }else{
                return null;
            }
        } else return null;
    }

    /**
     * Not available yet; always throws a RuntimeException.
     */
    @Override
    public VGDJourney getJourneyWithID(long journeyID) {
        throw new RuntimeException("Method not available yet");
    }

    /**
     * Not available yet; always throws a RuntimeException.
     */
    @Override
    public VGDJourney getLatestJourney() {
        throw new RuntimeException("Method not available yet");
    }

    /**
     * Not available yet; always throws a RuntimeException.
     */
    @Override
    public VGDJourney getEarliestJourney() {
        throw new RuntimeException("Method not available yet");
    }

    /**
     * Not available yet; always throws a RuntimeException.
     */
    @Override
    public int getTotalJourneysRecorded() {
        throw new RuntimeException("Method not available yet");
    }

    /**
     * Not available yet; always throws a RuntimeException.
     */
    @Override
    public int getTotalJourneysRecordedByStatus(VGDJourneyStatus status) {
        throw new RuntimeException("Method not available yet");
    }

    /**
     * Not available yet; always throws a RuntimeException.
     */
    @Override
    public List<VGDJourney> fetchPageWithStatuses(int pageNumber, int maxRecords, List<VGDJourneyStatus> statusCodes, boolean revertOrder) {
        throw new RuntimeException("Method not available yet");
    }

    /**
     * Not available yet; always throws a RuntimeException.
     */
    @Override
    public List<VGDJourney> fetchWithMaxRecordsWithStatuses(int max, Date fromDate, Date thisDate, List<VGDJourneyStatus> statusCodes, boolean direction) {
        throw new RuntimeException("Method not available yet");
    }
}
