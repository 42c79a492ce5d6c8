/*
 * Sends a logout request and passes the outcome, as a result code and message, to a
 * TalvariaResultReceiver. doInBackground adds the active user token to a LogoutUserRequest only
 * when OAuth2 is disabled, serialises it with Gson, posts it to the service base URL when a
 * connection is possible and maps the reply to a Pair. onPostExecute packs that pair into a Bundle
 * sent under TASK_CODE. On server result code 1 it also clears stored journey statistics when
 * automatic statistics fetching is enabled.
 */
package com.talvaria.android.vanguard.users;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.google.gson.Gson;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.vanguard.R;
import com.talvaria.android.vanguard.journeys.statistics.ServiceGetJourneyStatistics;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.utils.HTTPUtils;
import com.talvaria.android.vanguard.utils.TaskRunner;
import com.talvaria.android.vanguard.webservicepojo.GenericResponse;
import com.talvaria.android.vanguard.webservicepojo.LogoutUserRequest;
import com.talvaria.android.wunelliutilities.HTTPLogger;
import com.talvaria.android.wunelliutilities.HTTPRequestResult;
import com.talvaria.android.wunelliutilities.StringUtils;
import com.talvaria.android.wunelliutilities.TalvariaResultReceiver;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

/**
 * Async task to log out the user
 */
class AsyncTaskUserLogout extends TaskRunner<Void, Void, Pair<Integer, String>> {

    private static final String METHOD_LOGOUT_USER = "user/logout";
    /**
     * Request code attached to each bundle this task sends, letting the receiver tell logout
     * results from deactivation or cancellation results.
     */
    public static final int TASK_CODE = 1314222;
    private final WeakReference<Context> mContextRef;
    private final TalvariaResultReceiver mReceiver;
    private String mUserToken;

    public AsyncTaskUserLogout(Context context, TalvariaResultReceiver receiver) {
        mReceiver = receiver;
        // Keeps the application context only weakly; if it has been cleared by the time
        // onPostExecute runs, no result is sent.
        mContextRef = new WeakReference<>(context.getApplicationContext());
    }

    @Override
    protected Pair<Integer, String> doInBackground(Void... params) {
        //build JSON request body
        LogoutUserRequest logoutuserRequest = new LogoutUserRequest();

        // When OAuth2 is enabled the request goes without a user token; otherwise a missing token
        // returns (0, "No user token") before any network work.
        if(!(UserUtils.isOAuth2Enable(mContextRef.get()))) {
            mUserToken = UserUtils.getActiveUserToken(mContextRef.get());
            if (mUserToken == null) {
                return new Pair<>(0, "No user token");
            } else {
                logoutuserRequest.setUsertoken(mUserToken);
            }
        }

        Gson gson = new Gson();
        String jsonString = gson.toJson(logoutuserRequest);

        // check first if there is a valid connection
        if (!(StringUtils.isNullOrWhiteSpace(jsonString)) &&
                HTTPUtils.isHTTPConnectionPossible(mContextRef.get(), false)) {
            // Reached only when the JSON is non-blank and a connection is possible on any network
            // type; failing that the task returns 98304 with the no-internet message.
            String strUrl = SettingsUtils.getServiceBaseUrl(mContextRef.get()) + "/" + METHOD_LOGOUT_USER;
            HTTPRequestResult httpResult = HTTPUtils.processJSONRequest(mContextRef.get(), strUrl, false, false, jsonString, true);
            // A null result, an exception or a non-200 status all end in the code-0 unknown-error
            // pair below.
            if (httpResult != null && httpResult.getException() == null) {
                VGDLogger.v("AsyncTaskUserLogout", "status code:" + httpResult.getStatusCode());
                // everything ok, get the data
                if (httpResult.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    String resultString = StringUtils.convertStreamToString(mContextRef.get(), httpResult.getStream(), "UTF-8");

                    HTTPLogger.logResult(mContextRef.get(), SettingsUtils.getHttpLogger(mContextRef.get()), resultString);

                    //map JSON string back to Object
                    GenericResponse result = gson.fromJson(resultString, GenericResponse.class);

                    // Only code 1 is success; other codes are returned unchanged with the server
                    // message, e.g. code 2 yields (2, that message).
                    if (result.getResultcode() == 1) {

                        // delete all statistics data
                        if (SdkSettingUtil.getBooleanSetting(mContextRef.get(), SdkSetting.FETCH_AUTO_STATISTICS)) {
                            // Clears statistics only after a successful logout and only when
                            // FETCH_AUTO_STATISTICS is set.
                            ServiceGetJourneyStatistics.clearData(mContextRef.get());
                        }
                        // success
                        return new Pair<>(result.getResultcode(), result.getResultmessage());
                    } else {
                        // failure
                        return new Pair<>(result.getResultcode(), result.getResultmessage());
                    }

                }
            }
            // If we got here, there was an error
            return new Pair<>(0, mContextRef.get().getResources().getString(R.string.unknown_error));
        }
        // no internet error
        return new Pair<>(98304,
                mContextRef.get().getResources().getString(R.string.no_internet_connection));
    }

    /**
     * Called when AsyncTask has finished executing
     * @param result result code and message of the request
     */
    @Override
    protected void onPostExecute(Pair<Integer, String> result) {
        //send the result to the receiver for processing prior to releasing task instance
        if (mContextRef.get() != null && mReceiver != null) {
            // Code and message use the keys shared by the other user tasks' bundles.
            Bundle mBundle = new Bundle();
            mBundle.putInt("result_type_key", result.first);
            mBundle.putString("result_message_key", result.second);
            mReceiver.send(TASK_CODE, mBundle);
        }
    }
}
