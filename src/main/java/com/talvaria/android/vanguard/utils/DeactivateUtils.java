package com.talvaria.android.vanguard.utils;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rallevio.risk.telematics.vanguard.sdk.auto.VGDDetectors;
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.vanguard.sqlite.ProviderInvalidJourneys;
import com.talvaria.android.vanguard.sqlite.ProviderLeagues;
import com.talvaria.android.vanguard.sqlite.ProviderPolicies;
import com.talvaria.android.vanguard.sqlite.ProviderUser;

/**
 * Class for managing the de-activation of a telematics user
 * */
class DeactivateUtils {
    /**
     * <p>A string constant identifying the action of the user being deactivated</p>
     * */
    private static final String USER_DEACTIVATED = "com.talvaria.android.vanguard.user_deactivated";

    /**
     * Method for de-activating a user of a specified userId
     * @param context Application context
     * @param userId User ID to deactivate
     * */
    public static void deactivate(Context context, int userId){
        // Runs four deletes keyed on userId, then stops detection, then announces the change. The
        // broadcast goes last so receivers only hear of the deactivation after the user's rows are
        // gone.
        VGDLogger.w("DeactivateUtils", String.format("User %1$s is being de-activated", userId));
        //delete user leagues
        if(ProviderLeagues.getLeaguesDelete(context) != null) {
            String leagueSelection = "g = " + userId;
            context.getContentResolver().delete(ProviderLeagues.getLeaguesDelete(context), leagueSelection, null);
        }

        //delete policies - EXTREMELY IMPORTANT, WE ALWAYS DELETE POLICIES
        String policiesSelection = "p = " + userId;
        context.getContentResolver().delete(ProviderPolicies.getDeletePoliciesForUser(context), policiesSelection, null);

        //delete local user
        String localUserSelection = "_id = " + userId;
        context.getContentResolver().delete(ProviderUser.getUriDeleteForUser(context), localUserSelection, null);

        //clean lookup table
        String invalidJourneySelection = "n = " + userId;
        context.getContentResolver().delete(ProviderInvalidJourneys.getInvalidJourneysDelete(context), invalidJourneySelection, null);

        VGDDetectors.deactivate(context);
        Intent intent = new Intent(USER_DEACTIVATED);
        // Sent through LocalBroadcastManager, so only receivers registered in this process get
        // USER_DEACTIVATED.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
