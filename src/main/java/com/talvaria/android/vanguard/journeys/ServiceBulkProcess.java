/*
 * Runs one pass over the active user's journeys, but only after three gates pass: an active
 * session, a usable connection and, unless forced, the process interval since the last attempt. An
 * invalid complete journey is stored as a failure and deleted. A valid one may have to wait for
 * its ADNA role; the others become a V4 CSV, are compressed, parked in FileData and handed by key
 * to ServiceSendHttpFile. The failed-journeys flag and the invalid report follow the pass.
 */
package com.talvaria.android.vanguard.journeys;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import com.rallevio.risk.telematics.vanguard.sdk.VGDJourney;
import com.rallevio.risk.telematics.vanguard.sdk.journey.JourneyFailure;
import com.rallevio.risk.telematics.vanguard.sdk.journey.JourneyUploadUtils;
import com.rallevio.risk.telematics.vanguard.sdk.journey.data.JourneyRepository;
import com.rallevio.risk.telematics.vanguard.sdk.model.VGDTelematicsId;
import com.rallevio.risk.telematics.vanguard.sdk.utils.Result;
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.vanguard.adna.ADNAUtils;
import com.talvaria.android.vanguard.base.JobIntentServiceBase;
import com.talvaria.android.vanguard.devices.DeviceUtils;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.sqlite.TableHelperJourneys;
import com.talvaria.android.vanguard.upload.FileData;
import com.talvaria.android.vanguard.upload.ServiceSendHttpFile;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.vanguard.utils.HTTPUtils;
import com.talvaria.android.wunelliutilities.Calendar;
import com.talvaria.android.wunelliutilities.CompressEncryptUtils;

/**
 * Processes the active user's recorded journeys: invalid ones are stored and reported, valid ones get their
 * role set (ADNA), are built into the V4 CSV, compressed and uploaded through {@link ServiceSendHttpFile}.
 */
public class ServiceBulkProcess extends JobIntentServiceBase {
    private static final String CLASS_TAG = "ServiceBulkProcess";
    private static final String TAG_FORCE = "force";
    /**
     * Sent as the file version of every journey upload.
     */
    private static final String JOURNEY_FILE_VERSION = "4";

    /**
     * Starts processing the journeys.
     *
     * @param force {@code true} to process even when the last attempt is more recent than the process interval
     */
    public static void start(Context context, boolean force) {
        Intent intent = new Intent();
        intent.putExtra(TAG_FORCE, force);
        enqueueWork(context, intent, ServiceBulkProcess.class);
    }

    @Override
    protected boolean doServiceWork(ResultReceiver serviceFeedbackReceiver, Intent intent) {
        // A null intent counts as not forced.
        boolean force = intent != null && intent.getBooleanExtra(TAG_FORCE, false);

        if (!UserUtils.hasActiveSession(this)) {
            VGDLogger.i(CLASS_TAG, "No active session, nothing to process.");
            return true;
        }

        // With wifi-only uploads on, the connection check is told so; nothing is processed when it
        // fails.
        if (!HTTPUtils.isHTTPConnectionPossible(this, SettingsUtils.getJourneyUploadUseWifiOnly(this))) {
            VGDLogger.i(CLASS_TAG, "No connection for the upload, journeys are kept for later.");
            return true;
        }

        long sinceLastAttempt = Calendar.INSTANCE.currentTime() - SettingsUtils.getLastProcessTime(this);
        // The interval is in seconds and is scaled to milliseconds. With an interval of 3600 and a
        // last attempt 600000 ms ago, 600000 < 3600000, so an unforced run stops here.
        if (!force && sinceLastAttempt < SettingsUtils.getProcessInterval(this) * 1000L) {
            VGDLogger.i(CLASS_TAG, "Last bulk process was " + sinceLastAttempt / 1000 + "s ago, skipping.");
            return true;
        }
        // The attempt is stamped before any journey is handled, so the interval counts from the
        // start of this pass even if the pass ends early.
        SettingsUtils.setLastProcessTime(this);

        JourneyRepository repository = JourneyRepository.getInstanceVanguardServiceLocatorOnly(this, UserUtils.getActiveUserId(this));
        boolean hasFailedJourneys = false;

        for (long journeyId : JourneyUtils.getJourneyIdsForActiveUser(this)) {
            Result<VGDJourney, Exception> journeyResult = repository.getJourney(journeyId);
            // A journey that fails to load is skipped and left for a later pass.
            if (!(journeyResult instanceof Result.Success)) {
                continue;
            }
            VGDJourney journey = ((Result.Success<VGDJourney>) journeyResult).getData();
            // Only complete journeys are handled; one already set to sending by an earlier pass is
            // skipped here.
            if (journey.getJourneyStatus() != TableHelperJourneys.JOURNEY_STATUS_COMPLETE) {
                continue;
            }

            Result<VGDJourney, JourneyFailure> validation = journey.validateAndGetResult();
            if (!(validation instanceof Result.Success)) {
                VGDLogger.w(CLASS_TAG, "Journey " + journeyId + " is invalid, it is reported and deleted.");
                // The failure is stored before the journey is deleted, so its reason outlives the
                // journey.
                repository.storeInvalidJourney(((Result.Failure<JourneyFailure>) validation).getException());
                JourneyUtils.deleteJourney(this, journeyId);
                hasFailedJourneys = true;
                continue;
            }

            // With ADNA off, every valid journey uploads; with it on, a journey that is not ready
            // stays complete and is tried again on the next pass.
            if (SettingsUtils.getADNAEnabled(this) && !isRoleReadyForUpload(journey)) {
                continue;
            }

            upload(journey);
        }

        // Written only after a full pass: true if this pass found at least one invalid journey,
        // false otherwise. The early exits above leave the stored value unchanged.
        SettingsUtils.setHasFailedJourneys(this, hasFailedJourneys);
        new AsyncTaskReportInvalid(this).execute();
        return true;
    }

    /**
     * With ADNA on, a journey waits for its user role (or for the role wait time to pass); a role not yet sent
     * to the server is sent, and a journey that the user did not drive is not uploaded.
     */
    private boolean isRoleReadyForUpload(VGDJourney journey) {
        long journeyId = journey.getJourneyId();
        // Auto verification may set the role on this journey, so the role is read again right
        // after.
        if (journey.getJourneyRole() == JourneyUtils.eUserRole.UNKNOWN.getValue()) {
            ADNAUtils.journeyCheckForAutoVerified(this, journey);
        }
        if (journey.getJourneyRole() == JourneyUtils.eUserRole.UNKNOWN.getValue()) {
            // A journey whose role is still unknown uploads only once the ADNA wait has run out,
            // and it then uploads with that unknown role.
            return ADNAUtils.HasJourneyExceededADNAThreshold(this, journeyId);
        }
        if (!journey.getJourneyRoleSynced()) {
            new AsyncTaskSetJourneyRole(this, journeyId, journey.getJourneyRole(), null).execute(this);
        }
        // Only the three driver outcomes upload. Any other known role returns false after its
        // sync, so that journey stays complete and is checked again on each pass.
        return journey.getJourneyRole() == JourneyUtils.eUserRole.DRIVER_VERIFIED.getValue()
                || journey.getJourneyRole() == JourneyUtils.eUserRole.DRIVER_ASSUMED.getValue()
                || journey.getJourneyRole() == JourneyUtils.eUserRole.EXCEEDED_TIME_THRESHOLD.getValue();
    }

    private void upload(VGDJourney journey) {
        VGDTelematicsId telematicsId = UserUtils.getTelematicsId(this);
        // Without a telematics id the status is left as it was, so the journey is picked up again
        // on the next pass.
        if (telematicsId == null) {
            VGDLogger.e(CLASS_TAG, "No telematics id, journey " + journey.getJourneyId() + " is kept for later.");
            return;
        }

        String csv = JourneyUploadUtils.createV4CsvFileContent(journey, telematicsId, DeviceUtils.getDeviceID(this));
        // The compressed bytes stay in FileData, and the intent carries only their key.
        String fileDataKey = FileData.getInstance().put(CompressEncryptUtils.createCompressedByteArray(this, csv));

        // Set before the handoff so that later passes, which take only complete journeys, skip
        // this one while its upload is pending.
        JourneyUtils.updateJourneyStatus(this, TableHelperJourneys.JOURNEY_STATUS_SENDING, journey.getJourneyId());

        Intent intent = new Intent();
        intent.putExtra(ServiceSendHttpFile.TAG_FILE_DATA_KEY, fileDataKey);
        intent.putExtra(ServiceSendHttpFile.TAG_FILENAME, journey.getJourneyId() + ".csv.gz");
        intent.putExtra(ServiceSendHttpFile.TAG_UPLOAD_TYPE, ServiceSendHttpFile.UPLOAD_TYPE_JOURNEY);
        intent.putExtra(ServiceSendHttpFile.TAG_FILE_VERSION, JOURNEY_FILE_VERSION);
        intent.putExtra(ServiceSendHttpFile.TAG_UPLOAD_ID, journey.getJourneyId());
        intent.putExtra(ServiceSendHttpFile.TAG_DELETE_AFTER_SUCCESS, true);
        intent.putExtra(ServiceSendHttpFile.TAG_NOT_ENCRYPTED, true);
        enqueueWork(this, intent, ServiceSendHttpFile.class);
    }
}
