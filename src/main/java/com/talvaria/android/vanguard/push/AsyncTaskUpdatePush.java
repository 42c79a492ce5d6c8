/*
 * Registers the device's push token with the backend and, when the server accepts it, updates the
 * local device record through the devices content provider. updatePush builds an UpdatePushRequest
 * from the stored push token, the push token type from SDK settings and, only when OAuth2 is off,
 * the active user token. It then serialises the request with Gson and posts it to the service base
 * URL plus the update-push path. The result pair holds a code and a message: 1 with null on
 * success, 0 with a reason on bad input or server failure, and 98304 with the no-connection text
 * when no connection is possible. doInBackground just calls updatePush; updatePush is public, so
 * callers already off the UI thread can run it directly.
 */
package com.talvaria.android.vanguard.push;

import android.content.ContentValues;
import android.content.Context;
import android.util.Pair;

import com.google.gson.Gson;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.vanguard.R;
import com.talvaria.android.vanguard.devices.DeviceUtils;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.sqlite.ProviderDevices;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.vanguard.utils.HTTPUtils;
import com.talvaria.android.vanguard.utils.TaskRunner;
import com.talvaria.android.vanguard.webservicepojo.GenericResponse;
import com.talvaria.android.vanguard.webservicepojo.UpdatePushRequest;
import com.talvaria.android.wunelliutilities.HTTPLogger;
import com.talvaria.android.wunelliutilities.HTTPRequestResult;
import com.talvaria.android.wunelliutilities.StringUtils;

import java.lang.ref.WeakReference;

public class AsyncTaskUpdatePush extends TaskRunner<Void, Void, Pair<Integer, String>> {

    /**
     * Only the application context is kept, and every step of updatePush reads it again through
     * get().
     */
    private final WeakReference<Context> mContextRef;

    /**
     * Appended after a slash to the configured service base URL.
     */
    private static final String METHOD_UPDATE_PUSH = "user/updatepush";

    public AsyncTaskUpdatePush(Context pContext) {
        mContextRef = new WeakReference<>(pContext.getApplicationContext());
    }

    @Override
    protected Pair<Integer, String> doInBackground(Void... params) {
        // The pair from updatePush is returned unchanged as the task result.
        return updatePush();
    }

    @Override
    protected void onPostExecute(Pair<Integer, String> result) {

    }

    public Pair<Integer, String> updatePush() {

        VGDLogger.i(AsyncTaskUpdatePush.class.getSimpleName(), "AsyncTaskUpdatePush started");

        UpdatePushRequest upr = new UpdatePushRequest();

        // The push token is read first but checked only after the user-token check, so a missing
        // user token is reported before a missing push token.
        String gcmToken = DeviceUtils.getGCMToken(mContextRef.get());
        //Without OAuth2, the active user token is sent with the request
        if (!UserUtils.isOAuth2Enable(mContextRef.get())) {
            String userToken = UserUtils.getActiveUserToken(mContextRef.get());
            // With OAuth2 off, a null or blank user token ends the call with code 0 before any
            // network work is done.
            if (StringUtils.isNullOrWhiteSpace(userToken)) {
                VGDLogger.w(AsyncTaskUpdatePush.class.getSimpleName(), "AsyncTaskUpdatePush invalid input params");
                return new Pair<Integer, String>(0, "AsyncTaskUpdatePush invalid input params");
            }
            upr.setUsertoken(userToken);
        }

        // A blank push token gives the same code and message as a missing user token; only the log
        // line tells the two apart.
        if (StringUtils.isNullOrWhiteSpace(gcmToken)) {
            VGDLogger.w(AsyncTaskUpdatePush.class.getSimpleName(), "AsyncTaskUpdatePush invalid pushtoken");
            return new Pair<Integer, String>(0, "AsyncTaskUpdatePush invalid input params");
        }

        upr.setPushtoken(gcmToken);
        upr.setPushTokenType(SdkSettingUtil.getStringSetting(mContextRef.get(), SdkSetting.PUSH_TOKEN_TYPE));

        Gson gson = new  Gson();
        String jsonToSend = gson.toJson(upr);

        // The request is sent only when the JSON is non-blank and the connectivity check passes.
        // That check is given the journey-upload wifi-only setting, so the setting also governs
        // this call; failing the check returns 98304 with the no-internet text.
        if (!StringUtils.isNullOrWhiteSpace(jsonToSend) && HTTPUtils.isHTTPConnectionPossible(mContextRef.get(), SettingsUtils.getJourneyUploadUseWifiOnly(mContextRef.get()))) {
            String httpRequest = SettingsUtils.getServiceBaseUrl(mContextRef.get()) + "/" + METHOD_UPDATE_PUSH;
            HTTPRequestResult myResult = HTTPUtils.processJSONRequest(mContextRef.get(), httpRequest, false, false, jsonToSend, true);

            // Success needs a result, no exception and exactly status 200; any other outcome,
            // including other 2xx codes, returns 0 with the general error text.
            if (myResult != null && myResult.getException() == null && myResult.getStatusCode() == 200) {
                String webResponse = StringUtils.convertStreamToString(mContextRef.get(), myResult.getStream(), "UTF-8");
                // The raw body is logged through the configured HTTP logger before it is parsed.
                HTTPLogger.logResult(mContextRef.get(), SettingsUtils.getHttpLogger(mContextRef.get()), webResponse);

                if (!StringUtils.isNullOrWhiteSpace(webResponse)) {
                    // The body's result code, not the HTTP status, decides success: 1 succeeds and
                    // any other value fails with the server's message.
                    GenericResponse gr = gson.fromJson(webResponse, GenericResponse.class);

                    //On success, update the local device record
                    if (gr.getResultcode() == 1) {
                        // Columns i and h of the local device row are written; h is 1 or 0 from
                        // deviceUpdatedWithVulcan, and the null selection leaves the URI alone to
                        // pick the rows.
                        ContentValues cv = new ContentValues();
                        int isUsingVulcan = DeviceUtils.deviceUpdatedWithVulcan(mContextRef.get()) ? 1 : 0;
                        cv.put("i", 1);
                        cv.put("h", isUsingVulcan);
                        mContextRef.get().getContentResolver().update(ProviderDevices.getDevicesUpdateLocal(mContextRef.get()), cv, null, null);

                        VGDLogger.i(AsyncTaskUpdatePush.class.getSimpleName(), "AsyncTaskUpdatePush success");
                        // The message is null on success, so callers should check the code before
                        // reading it.
                        return new Pair<Integer, String>(1, null);
                    } else {
                        VGDLogger.i(AsyncTaskUpdatePush.class.getSimpleName(), "AsyncTaskUpdatePush failed");
                        return new Pair<Integer, String>(0, gr.getResultmessage());
                    }
                } else {
                    // A 200 status with an empty body still counts as a failure.
                    return new Pair<Integer, String>(0, "Empty response for update/push - Returning");
                }
            } else {
                return new Pair<Integer, String>(0, mContextRef.get().getResources().getString(R.string.general_error));
            }
        } else {
            // This code, 98304, separates the no-connectivity case from the other failures, which
            // all return 0.
            return new Pair<Integer, String>(98304, mContextRef.get().getResources().getString(R.string.no_internet_connection));
        }
    }
}
