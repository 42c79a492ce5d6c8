package com.talvaria.android.vanguard.adna;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.rallevio.risk.telematics.vanguard.sdk.VGDJourney;
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.vanguard.journeys.JourneyUtils;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.sqlite.ProviderJourneys;
import com.talvaria.android.wunelliutilities.Calendar;

public class ADNAUtils {

    /**
     * Returns true only once the journey is at least the configured delay old, and in that case
     * writes EXCEEDED_TIME_THRESHOLD as its role. The timestamp also serves as the row id in the
     * update URI.
     */
    public static boolean HasJourneyExceededADNAThreshold(Context context, final long journeyTimestamp) {
        // Are we past the role wait time for this journey?
        long roleThreshold = SettingsUtils.getADNAJourneyDelayHours(context);
        long currentTime = Calendar.INSTANCE.currentTime();
        // Example: with a delay of 48 hours, roleTime is now minus 172,800,000 ms. Any journey
        // newer than that is still waiting.
        long roleTime = currentTime - (roleThreshold * 3600000); // 1 hour in milliseconds

        if (journeyTimestamp > roleTime) {
            VGDLogger.d("ADNAUtils",
                    String.format("JourneyID %1$s status: JOURNEY_STATUS_COMPLETE. Journey is awaiting user role. %2$s hours remaining.",
                            journeyTimestamp, String.valueOf(Math.round((journeyTimestamp - roleTime) / 3600000d))));
            return false;
        }

        // If no role has been set, mark the role here.
        VGDLogger.i("ADNAUtils", String.format("JourneyID %1$s status: JOURNEY_STATUS_COMPLETE. Journey user role not set and wait time of %2$s hours has elapsed. Setting role to EXCEEDED_TIME_THRESHOLD.",
                journeyTimestamp, String.valueOf(roleThreshold)));

        ContentValues values = new ContentValues();
        values.put("z", JourneyUtils.eUserRole.EXCEEDED_TIME_THRESHOLD.getValue());
        // No selection is passed, so the row is chosen only by the id at the end of the URI.
        context.getContentResolver().update(Uri.parse(ProviderJourneys.getJourneyGetById(context) + "/" + journeyTimestamp), values, null, null);
        return true;
    }

    /**
     * A limit of 0 or less turns the check off. A distance equal to the limit does not count,
     * because the comparison is strict.
     */
    public static void journeyCheckForAutoVerified(Context context, VGDJourney journey) {
        //check to see if journey is below the auto verify distance limit
        int autoValidateDistanceLimit = SdkSettingUtil.getIntegerSetting(context, SdkSetting.AUTO_VERIFY_JOURNEYS_BELOW);

        VGDLogger.d("ADNAUtils", "checking for auto validate role, is journey: " + journey.getJourneyId() + " is distance " + journey.getJourneyDistance() + " less than " + autoValidateDistanceLimit);
        // Journeys below the distance limit are marked as "self-validated" (DriverAssumed).
        // To bypass this check the autoValidateDistanceLimit should be set to 0 remotely thereby disabling this check.
        if ((autoValidateDistanceLimit > 0) && (journey.getJourneyDistance() < autoValidateDistanceLimit)) {
            JourneyUtils.eUserRole role = JourneyUtils.eUserRole.DRIVER_ASSUMED;
            VGDLogger.d("ADNAUtils", "journeyid: " + journey.getJourneyId() + "marked as driver verified.");
            // The stored row and the in-memory journey are updated together, so callers holding
            // this journey see the new role without reloading it.
            JourneyUtils.updateJourneyUserRole(context, role.getValue(), journey.getJourneyId(), true);
            journey.setJourneyRole(role.getValue());
        }

    }
}
