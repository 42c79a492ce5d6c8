/*
 * Keeps journey statistics cached as JSON in multiprocess preferences under "json_payload", tagged
 * with the current user's email under "user_email". fetchStatistics clears the cache when there is
 * no user, or when the stored email differs from the current user's, and otherwise queues work
 * whose intent carries a receiver that delivers on the main looper. doServiceWork runs
 * GetJourneyStatistics.fetch and sends the serialized result with SERVICE_CODE and a result type.
 * The callback overwrites the cache only for that code and a result type of 1.
 * fetchStatisticsWithDelay runs the same fetch one minute later.
 */
package com.talvaria.android.vanguard.journeys.statistics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.google.gson.Gson;
import com.rallevio.risk.mobile.telematics.vanguardshared.MultiprocessPreferences;
import com.rallevio.risk.telematics.vanguard.sdk.VGDUserManager;
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.vanguard.base.JobIntentServiceBase;
import com.talvaria.android.vanguard.dataobjects.VGDUser;
import com.talvaria.android.vanguard.dataobjects.journey.statistics.JourneyStatisticsDataObject;
import com.talvaria.android.wunelliutilities.TalvariaResultReceiver;

/**
 * An {@link JobIntentServiceBase} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class ServiceGetJourneyStatistics extends JobIntentServiceBase {

    private static final String CLASS_TAG = ServiceGetJourneyStatistics.class.getSimpleName();

    /**
     * Bundle key under which the statistics object travels from doServiceWork to the callback.
     */
    private static final String JOURNEY_STAT_DTO = "JOURNEY_STAT_DTO";

    /**
     * The callback stores data only for sends that carry this result code.
     */
    private static final int SERVICE_CODE = 212585405;

    /**
     * Intent extra key under which the result receiver is put into the queued work.
     */
    private static final String TAG_SERVICE_RECEIVER = "service_receiver";

    /**
     * 60 * 1000 ms, so the delayed fetch starts one minute after it is posted.
     */
    private static final int DELAY_TIME = 60 * 1000;

    // -----------------------------------------
    // Static initialization and fetching methods
    // -----------------------------------------


    /**
     * Sets the data to the empty version.
     *
     * @param context This cannot be null
     */
    public static void clearData(Context context) {
        // Writing the default object also stamps the current user's email, or "" when no user is
        // logged in.
        JourneyStatisticsDataObject journeyStatisticsDataObject = new JourneyStatisticsDataObject();
        writeStatsToSharedPreferences(context, journeyStatisticsDataObject);
    }

    /**
     * Sets the data to the empty version if none has been set before.
     *
     * @param context This cannot be null
     */
    public static void initializeData(Context context) {
        // Checks only whether the key exists, so a previously cleared, empty payload counts as
        // already set.
        String readData = MultiprocessPreferences.getDefaultSharedPreferences(context).getString("json_payload", null);
        if(readData == null) {
            clearData(context);
        }
    }


    private static void fetchStatistics(Context context, final TalvariaResultReceiver.ITalvariaResultReceiver getJourneyStatisticsReceiver) {
        // if the user is not logged in clear data. Also if logging in in as a different user, clear data.
        VGDUser user = VGDUserManager.getCurrentUser(context);
        if (user != null) {
            // Defaults to "" when no email is stored, so an untagged cache differs from a
            // non-empty user email and is cleared before the fetch.
            String strUserID = MultiprocessPreferences.getDefaultSharedPreferences(context).getString("user_email", "");
            if (!strUserID.equals(user.getEmail())) {
                ServiceGetJourneyStatistics.clearData(context);
            }

            // The receiver is built on a main-looper handler, so the callback and the preference
            // write in it are delivered on the main thread.
            TalvariaResultReceiver resultReceiver = new TalvariaResultReceiver(new Handler(Looper.getMainLooper()));
            resultReceiver.setReceiver(getJourneyStatisticsReceiver);
            Intent intent = new Intent();
            intent.putExtra(TAG_SERVICE_RECEIVER, (TalvariaResultReceiver) resultReceiver);
            enqueueWork(context, intent, ServiceGetJourneyStatistics.class);

        } else {
            // With no logged-in user no work is queued; the cache is only reset.
            ServiceGetJourneyStatistics.clearData(context);
        }
    }

    public static void fetchStatistics(final Context context) {
        fetchStatistics(context, new TalvariaResultReceiver.ITalvariaResultReceiver() {
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                // A result type of -1, any other code or a null bundle leaves the existing cache
                // untouched.
                if (resultCode == SERVICE_CODE && resultData != null) {
                    int resultType = resultData.getInt("result_type_key");
                    if (resultType == 1) {
                        // The object arrives by Java serialization through the Bundle.
                        JourneyStatisticsDataObject journeyStatisticsDataObject = (JourneyStatisticsDataObject) resultData.getSerializable(JOURNEY_STAT_DTO);
                        writeStatsToSharedPreferences(context, journeyStatisticsDataObject);
                    }
                }
            }
        });
    }

    private static void writeStatsToSharedPreferences(Context context, JourneyStatisticsDataObject
            journeyStatisticsDataObject) {
        Gson gson = new Gson();
        String jsonString = gson.toJson(journeyStatisticsDataObject);

        // Payload and email are written in two separate edits, payload first.
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit().putString("json_payload", jsonString).commit();

        // also write the users email to verify data matches the user
        VGDUser user = VGDUserManager.getCurrentUser(context);
        // Stays empty when no user is logged in, so the next fetch for a user with a non-empty
        // email clears this data first.
        String strUserID = "";
        if (user != null) {
            strUserID = user.getEmail();
        }

        MultiprocessPreferences.getDefaultSharedPreferences(context).edit().putString("user_email", strUserID).commit();
    }

    public static void fetchStatisticsWithDelay(final Context context) {
        // The Runnable keeps the given context until it runs on the main looper a minute later.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Get statistics from the web
                fetchStatistics(context);
            }
        }, DELAY_TIME);
    }

    @Override
    protected boolean doServiceWork(ResultReceiver resultReceiver, Intent intent) {
        // Runs every HTTP call of GetJourneyStatistics on this service's work path; success is
        // true whenever an object comes back, even one whose own success flag is false.
        JourneyStatisticsDataObject payload = GetJourneyStatistics.fetch(this);

        boolean success = false;
        if (payload != null) {
            success = true;
        }

        // Without a receiver nothing is sent, but the return value still reports success.
        if (resultReceiver != null) {
            Bundle bundle = new Bundle();

            if (success) {
                bundle.putInt("result_type_key", 1);
                bundle.putSerializable(JOURNEY_STAT_DTO, payload);
            } else {
                bundle.putInt("result_type_key", -1);
            }

            // Sent with SERVICE_CODE so that the callback in fetchStatistics accepts it.
            resultReceiver.send(SERVICE_CODE, bundle);
            VGDLogger.d(CLASS_TAG, CLASS_TAG + " complete");
        }

        return success;
    }
}
