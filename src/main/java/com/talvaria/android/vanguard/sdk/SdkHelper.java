/*
 * Validates a driver API key against the server and records the client number it maps to.
 * validateApiKey first stores the key in the SDK settings, then sends a GET that may be answered
 * from the HTTP cache. On a 200 reply it parses the JSON body and saves clientNumber under
 * CLIENT_ID. The caller's listener gets null on success or a VGDError otherwise.
 */
package com.talvaria.android.vanguard.sdk;

import android.content.Context;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.rallevio.risk.telematics.vanguard.sdk.VGDApiService;
import com.rallevio.risk.telematics.vanguard.sdk.errors.VGDError;
import com.rallevio.risk.telematics.vanguard.sdk.interfaces.ICompleteListener;
import com.rallevio.risk.telematics.vanguard.sdk.interfaces.IVGDHttpCompleteListener;
import com.rallevio.risk.telematics.vanguard.sdk.model.VGDHttpRequest;
import com.rallevio.risk.telematics.vanguard.sdk.model.VGDHttpResponse;
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class used for performing common SDK related tasks.
 */
public class SdkHelper {

    private static final String CLASS_TAG = SdkHelper.class.getSimpleName();
    private static final int TIMEOUT = 30;
    
    /**
     * Updates the SDK settings table with the given api key and then makes a server
     * request for the associated client number.
     *
     * @param apiKey A driver api key.
     * @param completeListener A complete callback.
     */
    public static void validateApiKey(Context context, String apiKey, final ICompleteListener completeListener) {
        //Save the api key.
        SdkSettingUtil.setStringSetting(context, SdkSetting.API_KEY, apiKey);

        //Create the headers.
        Map<String, String> headers = new HashMap<>(3);
        headers.put("Content-Type", "application/json;charset=UTF-8");
        headers.put("accept", "application/json"); //Set the response type to JSON.

        //Set the headers to allow for grabbing a cached response.
        String maxAge = SdkSettingUtil.getStringSetting(context, SdkSetting.VGDOfflineCacheSeconds);
        // With the cache setting at, say, 600 this reads max-age=600,max-stale=600,only-if-cached,
        // so under HTTP caching rules the reply may only come from a stored response within the
        // age limits set by that one value.
        headers.put("Cache-Control", String.format("max-age=%s,max-stale=%s,only-if-cached", maxAge, maxAge));

        //Create the request.
        VGDHttpRequest apiKeyRequest = new VGDHttpRequest(
            VGDHttpRequest.Method.GET,
            "driver/apikey",
            headers,
            null,
            TIMEOUT
        );

        VGDApiService apiService = new VGDApiService(context);
        // error is reassigned in the branches below so every non-transport outcome reaches the
        // single listener call at the end.
        apiService.sendRequest(apiKeyRequest, new IVGDHttpCompleteListener() {
            @Override
            public void onComplete(VGDHttpResponse response, VGDError error) {
                // A transport error is passed straight through, and the early return keeps the
                // listener from being called a second time at the end.
                if(error != null) {
                    completeListener.onComplete(error);
                    return;
                } else if(response != null) {
                    int statusCode = response.getStatusCode();
                    if(statusCode == 200) {
                        String jsonResponse = new String(response.getBody());

                        //Extract the clientNumber from the JSON.
                        try {
                            JSONObject json = new JSONObject(jsonResponse);
                            // isNull is true both for a missing key and for a JSON null, and in
                            // either case the literal text "null" overwrites the stored client id.
                            if(json.isNull("clientNumber")) {
                                SdkSettingUtil.setStringSetting(context, SdkSetting.CLIENT_ID, "null");
                            } else {
                                SdkSettingUtil.setStringSetting(context, SdkSetting.CLIENT_ID, json.getString("clientNumber"));
                            }
                        } catch(JSONException e) {
                            VGDLogger.e(CLASS_TAG, "Error parsing client number checking api key.", e);
                            // On a parse failure CLIENT_ID keeps its previous value, and the API
                            // key saved at the start stays stored whatever the outcome.
                            error = new VGDError(-1, "Error parsing client number checking api key.");
                        }
                    } else {
                        // Any status other than 200, such as 401, becomes a -1 error carrying that
                        // status in its message.
                        error = new VGDError(-1, "Error " + statusCode + " checking api key");
                    }
                } else {
                    error = new VGDError(-1, "No error or response checking api key");
                }

                // error is still null only when a 200 reply was parsed, so null here tells the
                // listener the key was accepted.
                completeListener.onComplete(error);
            }
        });
    }

}
