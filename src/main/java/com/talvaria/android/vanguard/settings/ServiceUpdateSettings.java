package com.talvaria.android.vanguard.settings;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.vanguard.base.JobIntentServiceBase;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.vanguard.utils.HTTPUtils;
import com.talvaria.android.vanguard.utils.HttpStatusChecker;
import com.talvaria.android.vanguard.webservicepojo.GetSettingsRequest;
import com.talvaria.android.vanguard.webservicepojo.GetSettingsResponse;
import com.talvaria.android.wunelliutilities.Calendar;
import com.talvaria.android.wunelliutilities.ConversionUtils;
import com.talvaria.android.wunelliutilities.HTTPLogger;
import com.talvaria.android.wunelliutilities.HTTPRequestResult;
import com.talvaria.android.wunelliutilities.StringUtils;
import com.talvaria.android.wunelliutilities.SystemUtils;

import java.net.HttpURLConnection;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceUpdateSettings extends JobIntentServiceBase {
    private static final String CLASS_TAG = "ServiceUpdateSettings";
    public static final String BROADCAST_SETTINGS_UPDATED = "com.talvaria.android.vanguard.settings_updated";
    public static final String BROADCAST_SETTINGS_UPDATE_FAILED = "com.talvaria.android.vanguard.settings_updatefailed";
    private static final String METHOD_GET_SETTINGS = "device/getsettings";
    public static final int SERVICE_CODE = 13312;

    /**
     * With no session nothing is fetched, and listeners get a success broadcast so they keep using
     * the stored settings.
     */
    public static void updateSettings(Context context) {

        // check if user is not logged in
        if (!UserUtils.hasActiveSession(context)) {
            broadcast(context, true);
        } else {
            enqueueWork(context, new Intent(), ServiceUpdateSettings.class);
        }
    }

    @Override
    protected boolean doServiceWork(ResultReceiver receiver, Intent intent) {
        boolean success = true;

        //Settings updates are disabled, so broadcast as updated and keep using the stored settings.
        if(SdkSettingUtil.getBooleanSetting(this, SdkSetting.disableSettingsUpdates)){
            broadcast(this, true);
            return false;
        }

        if (!SettingsUtils.getHTMLUpToDate(this)) {
            fetchNewHTML();
        }

        //attempt to get settings
        if(!HTTPUtils.isHTTPConnectionPossible(this, false)){
            VGDLogger.v(CLASS_TAG, "HttpConnection not possible");
            // Listeners get a failure broadcast here while the job itself returns true.
            broadcast(this, false);
            return true;
        }

        //Set up request object

        GetSettingsRequest request = new GetSettingsRequest();
        // Recorded before the request is sent, so this marks attempts, not successful fetches.
        SettingsUtils.setLastSettingsFetchAttemptTimeStamp(this, Calendar.INSTANCE.currentTime());

        //Now, we want to receive everything, so set the timestamp to the beginning of all time.
        request.setTimestamp(ConversionUtils.EpochToUtc(0));

        // The client id is sent only once it has been changed from its default value.
        if (!SdkSettingUtil.isAtDefaultValue(this, SdkSetting.CLIENT_ID)) {
            request.setClientid(SdkSettingUtil.getIntegerSetting(this, SdkSetting.CLIENT_ID));
        }


        if (!UserUtils.isOAuth2Enable(this)) {
            request.setUsertoken(UserUtils.getActiveUserToken(this));
        }

        // Only whether a token is present is logged, never the token itself.
        VGDLogger.i(CLASS_TAG, String.format("Request - User Token %s, timestamp %s", request.getUsertoken() != null ? "<redacted>" : null, request.getTimestamp()));
        Gson gson = new Gson();
        String json = gson.toJson(request);

        // Connectivity is checked again just before sending; a loss between the two checks counts
        // as failure.
        if (!StringUtils.isNullOrWhiteSpace(json) && HTTPUtils.isHTTPConnectionPossible(this, false)) {
            String url = SettingsUtils.getServiceBaseUrl(this);
            url += "/" + METHOD_GET_SETTINGS;

            HTTPRequestResult result = HTTPUtils.processJSONRequest(this, url, false, false, json, true);
            if (result != null && result.getException() == null) {

                if (result.getStatusCode() == HttpURLConnection.HTTP_OK) {

                    //Read the response and log it
                    String resultString = StringUtils.convertStreamToString(this, result.getStream(), "UTF-8");
                    HTTPLogger.logResult(ServiceUpdateSettings.this, SettingsUtils.getHttpLogger(this), resultString);

                    GetSettingsResponse response = null;

                    try {
                        response = gson.fromJson(resultString, GetSettingsResponse.class);
                    } catch (Exception e) {
                        VGDLogger.e(CLASS_TAG, "Error parsing JSON response from getsettings.\nresultString\n" + resultString, e);
                    }

                    //set settings if the response is available
                    if (response != null) {
                        HttpStatusChecker checker = new HttpStatusChecker(this);
                        // Deactivation is checked before the result code, so a response that
                        // triggers logout never applies settings.
                        boolean shoudDeactivateUser = checker.shouldDeactivateUser(response.getResultcode());

                        //do not update if there is a need to deactivate user
                        if (shoudDeactivateUser) {
                            checker.logoutUser(response.getResultcode());
                            VGDLogger.w(CLASS_TAG, "User deactivation triggered. Abort.");
                            broadcast(this, false);
                            return false;
                        }

                        //update settings if there is no need to deactivate user
                        else if (response.getResultcode() == 1) {
                            //Parse the returned JSON and directly save the settings into the database.
                            if(response.getSettings()!= null && !resultString.contains("\"settings\":{}")) {
                                // An empty settings object is detected by text match, which only
                                // catches the compact form without spaces.
                                try {
                                    // Re-parsed from the raw text so every key is saved, not only
                                    // the fields mapped in GetSettingsResponse.
                                    JSONObject rootJSON = new JSONObject(resultString);
                                    JSONObject settingsJSON = rootJSON.getJSONObject("settings");

                                    //Only apply the settings when they carry a valid sync timestamp.
                                    long newLastUpdated = 0;
                                    // getString throws when the key is absent; that reaches the
                                    // outer catch and fails the update.
                                    if (settingsJSON.getString(SdkSetting.SETTINGS_SYNC_TIMESTAMP.getColumnName()) != null) {
                                        // Expects milliseconds and no zone in the text.
                                        newLastUpdated = ConversionUtils.UTCToEpoch(this, settingsJSON.getString(SdkSetting.SETTINGS_SYNC_TIMESTAMP.getColumnName()), "yyyy-MM-dd'T'HH:mm:ss.SSS");
                                    }

                                    // A timestamp of 0 or less leaves all settings unchanged, yet
                                    // the update still counts as successful.
                                    if (newLastUpdated > 0) {
                                        //A failure while saving is logged but does not fail the update.
                                        try {
                                            // The timestamp is stored before the settings. If
                                            // applying them throws partway, it stays stored along
                                            // with the keys already written, and success stays
                                            // true.
                                            SdkSettingUtil.setLongSetting(this, SdkSetting.SETTINGS_SYNC_TIMESTAMP, newLastUpdated);

                                            //Update user's post adna threshold based on the above value
                                            int activeUserId = UserUtils.getActiveUserId(this);
                                            // A negative id means there is no active user to
                                            // update.
                                            if (activeUserId >= 0) {
                                                try {
                                                    boolean postADNAThreshold = settingsJSON.getBoolean("adnapostthreshold");
                                                    // A missing or non-boolean value throws
                                                    // JSONException, and the user's stored threshold is
                                                    // left unchanged.
                                                    UserUtils.setUserPostADNAThreshold(this, postADNAThreshold, activeUserId);
                                                } catch (JSONException e) {
                                                    //If the post ADNA threshold cannot be parsed...just skip adding it.
                                                }
                                            }

                                            //Update settings
                                            updateSettings(this, settingsJSON);
                                        } catch (Exception e2) {
                                            VGDLogger.e(CLASS_TAG, "Error saving settings to local database in getSettings.", e2);
                                        }
                                    }


                                } catch (Exception e1) {
                                    success = false;
                                    VGDLogger.e(CLASS_TAG, "Error saving settings to local database in getSettings.", e1);
                                }
                            }
                            else {
                                //If we don't have any settings available, check if we can use previously fetched settings.
                                if(SettingsUtils.getSettingsTimestamp(this) > 0){
                                    VGDLogger.w(CLASS_TAG, "No settings available to update, but we can use previously fetched settings.");
                                }
                                else{
                                    VGDLogger.e(CLASS_TAG, "No previous settings fetched and no settings available to update, so terminate app!");
                                    success = false;
                                }

                            }

                        }

                        //not success
                        else {
                            VGDLogger.w(CLASS_TAG, "response code not success:" + response.getResultcode());
                            success = false;
                        }

                    }
                    else {
                        success = false;
                    }
                }

                //invalid code
                else {
                    VGDLogger.w(CLASS_TAG, "statusCode not ok:" + result.getStatusCode());
                    success = false;
                }

            }

            //http request exception
            else {
                VGDLogger.w(CLASS_TAG, "http exception");
                success = false;
            }
        }
        //json empty or no connection
        else {
            success = false;
        }

        // Both branches send the broadcast that matches success.
        if(success) {
            //broadcast that settings were attempted and got a response.
            broadcast(this, success);
        } else {
            broadcast(this, false);
        }
        return success;

    }


    private static void broadcast(Context context, boolean success) {
        Intent intent = new Intent(success ? BROADCAST_SETTINGS_UPDATED : BROADCAST_SETTINGS_UPDATE_FAILED);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void fetchNewHTML() {
    }

    /**
     * Every key except the sync timestamp is saved as text, in the order the iterator gives. An
     * exception stops the loop, and keys already saved stay saved.
     */
    public static void updateSettings(Context context, JSONObject settingsJSON) throws JSONException {

        Iterator<String> iter = settingsJSON.keys();
        while (iter.hasNext()) {
            String key = iter.next();

            //This key is only used internally to track when the last update was made and isn't saved here.
            if (key.equals(SdkSetting.SETTINGS_SYNC_TIMESTAMP.getColumnName())) {
                continue;
            }


            String value = settingsJSON.getString(key);

            // Booleans are stored as "1" or "0" regardless of case: "TRUE" becomes "1".
            if (value.toLowerCase().equals("true")) {
                value = "1";
            }

            if (value.toLowerCase().equals("false")) {
                value = "0";
            }

            //When the debug key is set as a local setting, disallow the remote debug log level to change it.
            if (key.toLowerCase().equals(SdkSetting.VGDSettingsDebugLogLevel.getColumnName())) {
                // With the debug key the remote log level is skipped entirely, neither applied nor
                // saved. Otherwise a non-integer value throws NumberFormatException.
                if (SystemUtils.isUsingDebugKey(context)) {
                    continue;
                }

                //Update the log level
                VGDLogger.setLoggingLevel(Integer.parseInt(value));

            }

            //The ADNA delay is multiplied by 24 before it is saved.
            if (key.equals(SdkSetting.ADNA_DELAY.getColumnName())) {
                // For example, 3 is saved as "72". A non-numeric value throws
                // NumberFormatException.
                long longValue = Long.parseLong(value);
                value = Long.toString(longValue * 24);
            }

            //Handle nulls.
            if (value == null) {
                value = "";
            }

            // Keys are saved exactly as received from the server.
            SdkSettingUtil.update(context, key, value);
        }
    }


}
