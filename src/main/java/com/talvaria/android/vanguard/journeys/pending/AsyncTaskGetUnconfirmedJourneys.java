/*
 * Fetches the number of journeys awaiting confirmation from the server's notifications endpoint
 * and shows it as the launcher icon badge. doInBackground runs the request and returns the parsed
 * response, or null when the badge setting is off, no connection is possible, the response is not
 * a clean 200, or the JSON cannot be parsed. onPostExecute acts only on a non-null result and
 * passes the pending count to BadgeNotificationUtils, which checks the session and the setting
 * again before applying it.
 */
package com.talvaria.android.vanguard.journeys.pending;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.utils.HTTPUtils;
import com.talvaria.android.vanguard.utils.TaskRunner;
import com.talvaria.android.wunelliutilities.HTTPRequestResult;
import com.talvaria.android.wunelliutilities.StringUtils;

import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * AsyncTask that gets pending journeys.
 */

public class AsyncTaskGetUnconfirmedJourneys extends TaskRunner<Void, Void, UnconfirmedTripsResponseObject.UnconfirmedTripsResponse> {

    private static final String CLASS_TAG = AsyncTaskGetUnconfirmedJourneys.class.getSimpleName();

    /**
     * Holds the application context weakly, so each get() may yield null once it is collected; the
     * BadgeNotificationUtils methods treat a null context as disabled or as a no-op.
     */
    private final WeakReference<Context> mContextRef;

    /**
     * Get app notification data from the server
     */
    private static final String METHOD_GET_NOTIFICATIONS = "user/me/notifications";

    /**
     * Constructor.
     *
     * @param context The context; only its application context is kept.
     */
    public AsyncTaskGetUnconfirmedJourneys(Context context) {
        mContextRef = new WeakReference<Context>(context.getApplicationContext());
    }

    @Override
    protected UnconfirmedTripsResponseObject.UnconfirmedTripsResponse doInBackground(Void... params) {
        // A disabled setting, or a context that is already gone, ends the task here with null, so
        // onPostExecute leaves the badge untouched.
        if (!BadgeNotificationUtils.isBadgeNotificationUnconfirmedJourneysEnabled(mContextRef.get())) {
            return null;
        }
        VGDLogger.v(CLASS_TAG, CLASS_TAG + " started");

        boolean isConnectionPossible = HTTPUtils.isHTTPConnectionPossible(mContextRef.get(), false);
        if (isConnectionPossible) {
            String urlString = SettingsUtils.getServiceBaseUrl(mContextRef.get()) + "/" + METHOD_GET_NOTIFICATIONS;
            HTTPRequestResult httpRequestResult = HTTPUtils.processGETRequest(mContextRef.get(), urlString, false, true, true);
            // Only a non-null result with no exception and a status of exactly 200 is parsed; for
            // example, a 204 or a 500 is logged and falls through to the null return.
            if (httpRequestResult != null && httpRequestResult.getException() == null && httpRequestResult.getStatusCode() == 200) {

                InputStream resultInputStream = httpRequestResult.getStream();
                String resultStringAsUTF8 = StringUtils.convertStreamToString(mContextRef.get(), resultInputStream, "UTF-8");

                try {
                    Gson gson = new Gson();
                    UnconfirmedTripsResponseObject.UnconfirmedTripsResponse driverProfileResponseDto;
                    // Deserialize the notifications response from json
                    driverProfileResponseDto = gson.fromJson(resultStringAsUTF8, UnconfirmedTripsResponseObject.UnconfirmedTripsResponse.class);
                    // Gson returns null for an empty body, and onPostExecute skips a null result.
                    return driverProfileResponseDto;
                } catch (JsonSyntaxException e) {
                    // Only JSON syntax errors are caught here; after logging, control falls
                    // through to the final null return.
                    VGDLogger.e(CLASS_TAG, "Unknown response from the server" + resultStringAsUTF8 + ".");
                }
            } else {
                VGDLogger.e(CLASS_TAG, "We got bad response from the server.");
            }
        } else {
            VGDLogger.i(CLASS_TAG, "HttpConnection is not available to perform UnconfirmedJourneys request!");
        }

        return null;
    }

    @Override
    protected void onPostExecute(UnconfirmedTripsResponseObject.UnconfirmedTripsResponse result) {
        if (result != null) {
            int unconfirmedTrips = result.getNotifications().getJourneysPendingConfirm();
            // The count is applied only if a session is active and the setting is still on when
            // this runs.
            BadgeNotificationUtils.setBadgeNotificationValue(mContextRef.get(), unconfirmedTrips);

            VGDLogger.i(CLASS_TAG, "We got pending trips to be confirmed: " + unconfirmedTrips);
        }
    }


}
