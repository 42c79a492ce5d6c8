/*
 * Turns an HTTP error status, with its response headers and body, into a local broadcast, and may
 * log the user out first. The three public handleBadStatusCode overloads normalise their input:
 * multi-valued header maps are joined with newlines, single-valued maps are copied, and byte
 * bodies are decoded with the given encoding. All of them end in the private String overload. That
 * overload picks the broadcast action from the status and, for an active session with 400, 401 or
 * 403, reads the body as JSON and asks shouldLogoutUser whether to call logoutUser. It then
 * attaches every header and the KEY_USER_LOGGED_OUT flag as extras.
 */
package com.talvaria.android.vanguard.utils;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.common.base.Joiner;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.vanguard.notifications.NotificationHandler;
import com.talvaria.android.vanguard.settings.ServiceUpdateSettings;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.wunelliutilities.Empty;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that checks HTTP responses for "unauthorised" and "forbidden" status codes.
 * An intent matching the status code will be broadcast out
 * to the rest of the SDK
 */

public class HttpStatusChecker {

    /**
     * Sent for both 401 and 400 responses; public so that receivers elsewhere can register for it.
     */
    public static final String BROADCAST_HTTP_UNAUTHORISED = "com.talvaria.android.http.unauthorised";
    private static final String BROADCAST_HTTP_FORBIDDEN = "com.talvaria.android.http.forbidden";
    /**
     * Action used for every status other than 400, 401 and 403.
     */
    private static final String BROADCAST_HTTP_NOT_TRACKED = "com.talvaria.android.http.nottracked";
    private final Context mContext;
    /**
     * Boolean extra set on every broadcast; it is true only when this call forced a logout.
     */
    public static final String KEY_USER_LOGGED_OUT = "USER_LOGGED_OUT";
    /**
     * Statuses that may signal a server-side logout; 400 is included, so a bad-request reply can
     * also end the session.
     */
    private static final int[] OAUTH2_HTTPSTATUS_POSSIBLE_LOGOUT = new int[]{400, 401, 403};


    public HttpStatusChecker(Context context){
        // Keeps the application context rather than the caller's, so a short-lived context such as
        // an Activity is not held by this object.
        mContext = context.getApplicationContext();
    }


    /**
     * Method for detecting HTTP actions taken based on the status codes
     * */
    private void handleBadStatusCode(int statusCode, Header[] allHeaders, String requestBody) {
        Intent intent;

        // Example: 403 selects the forbidden action and 500 the not-tracked action; the logout
        // check below runs whatever action was chosen here.
        switch (statusCode) {
            case HttpURLConnection.HTTP_UNAUTHORIZED:
            case HttpURLConnection.HTTP_BAD_REQUEST: {
                intent = new Intent(BROADCAST_HTTP_UNAUTHORISED);
                break;
            }
            case HttpURLConnection.HTTP_FORBIDDEN: {
                intent = new Intent(BROADCAST_HTTP_FORBIDDEN);
                break;
            }
            default: {
                intent = new Intent(BROADCAST_HTTP_NOT_TRACKED);
            }
        }

        boolean loggedOut = false;
        boolean hasActiveSession = UserUtils.hasActiveSession(mContext);
        // With no active session there is nothing to log out, so only the broadcast is sent.
        if (hasActiveSession) {
            boolean isOauth2 = isOauth2LogoutCode(statusCode);
            if (isOauth2) {
                Integer resultCode = null;
                JSONObject jsonResponse = null;
                if(requestBody != null)  {
                    try {
                        // Any parse failure is swallowed and leaves resultCode and jsonResponse
                        // null, so the logout decision then rests on the X-AuthNextActionCode
                        // header alone.
                        JSONObject parsedResponse = new JSONObject(requestBody);
                        if(parsedResponse.has("resultcode"))
                            resultCode = parsedResponse.getInt("resultcode");
                        jsonResponse = parsedResponse;
                    } catch (Exception e){}
                }

                if (shouldLogoutUser(statusCode, allHeaders, jsonResponse)) {
                    VGDLogger.i("HttpsStatusChecker", "Forcing user logout from http response");
                    //this is where we should do what it takes to log the user out

                    logoutUser(resultCode);
                    loggedOut = true;
                }
            }
        }

        // Each header name becomes an extra key, so a later header with the same name overwrites
        // an earlier one in the intent.
        if (allHeaders != null) {
            for (Header header : allHeaders) {
                intent.putExtra(header.getName(),header.getValue());
            }
        }

        intent.putExtra(KEY_USER_LOGGED_OUT, loggedOut);
        // LocalBroadcastManager delivers only to receivers inside this app's process.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Method for detecting oAuth based logout actions
     * */
    private boolean shouldLogoutUser(int statusCode, Header[] allHeaders, JSONObject jsonResponse) {
        if (isOauth2LogoutCode(statusCode)) {
            // A header value of exactly "1" forces logout without reading the body; otherwise the
            // JSON "error" field must equal "access_denied". Both paths set STOP_ASK_LOGIN and
            // clear the ask-login notification before returning true.
            Header header = getHeader("X-AuthNextActionCode", allHeaders);
            if (header != null && "1".equals(header.getValue())) {
                SdkSettingUtil.setBooleanSetting(mContext, SdkSetting.STOP_ASK_LOGIN, true);
                new NotificationHandler().clearAskLoginNotification(mContext);
                return true;
            } else {
                try {
                    String error = getErrorString(jsonResponse);
                    if ("access_denied".equals(error)){
                        SdkSettingUtil.setBooleanSetting(mContext, SdkSetting.STOP_ASK_LOGIN, true);
                        new NotificationHandler().clearAskLoginNotification(mContext);
                        return true;
                    }
                } catch (JSONException e) {
                    //if problem parsing do nothing..
                }
            }
        }
        return false;
    }

    /**
     * Method for detecting errors in JSON strings
     * */
    private String getErrorString(JSONObject jsonResponse) throws JSONException {
        String error = null;
        // A null object, such as an unparseable body, gives a null error, which never equals
        // "access_denied".
        if(jsonResponse != null) {
            if(jsonResponse.has("error")) error = jsonResponse.getString("error");
        }
        return error;
    }

    private boolean isOauth2LogoutCode(int statusCode){
        for(int code: OAUTH2_HTTPSTATUS_POSSIBLE_LOGOUT){
            if(statusCode == code){
                return true;
            }
        }
        return false;
    }

    /**
     * Method for getting HTTP header values
     * @param name Name of the header being searched for
     * @param headers Array of headers
     * @return Object that represents the value of the search header
     * */
    private Header getHeader(String name, Header[] headers) {
        //return first matching header
        Header result = null;
        // A null name or header array yields null; names are compared case-sensitively, so
        // "x-authnextactioncode" would not match.
        if (headers != null && name != null) {
            for (Header header : headers) {
                if (name.equals(header.getName())) {
                    result = header;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Method for de-activating a user based on HTTP result code
     * */
    public boolean shouldDeactivateUser(Integer resultCode){
        // A setting of 0 turns deactivation off. Example: a setting of 42 with a resultcode of 42
        // returns true, while a null resultCode always returns false.
        int deactivateCode = SdkSettingUtil.getIntegerSetting(mContext, SdkSetting.USER_DEACTIVATE_CODE);
        return deactivateCode != 0 && (resultCode != null && deactivateCode == resultCode);
    }

    /**
     * Method for automatically logging out a user due to certain HTTP codes
     * */
    public void logoutUser(Integer resultCode){
        // Read before userLogoutLocal runs, so deactivation uses the id of the user who was active
        // when the error arrived.
        int userId = UserUtils.getActiveUserId(mContext);
        UserUtils.userLogoutLocal(mContext);

        if(shouldDeactivateUser(resultCode)){
            DeactivateUtils.deactivate(mContext, userId);
        }

        // Runs whether or not the user was deactivated.
        ServiceUpdateSettings.updateSettings(mContext);
    }

    /**
     * Public method for detecting status codes in the HTTP response
     * */
    public void handleBadStatusCode(int statusCode, Map<String, List<String>> headers, String requestBody) {
        List<Header> allHeaders = new ArrayList<>(0);

        if (headers != null) {
            for (String key : headers.keySet()) {
                if (key != null && headers.get(key) != null) {
                    // Example: a header with the values ["a", "b"] becomes a single header whose
                    // value is "a\nb".
                    allHeaders.add(new Header(key, Joiner.on('\n').join(headers.get(key))));
                }
            }
        }
        this.handleBadStatusCode(statusCode, allHeaders.toArray(Empty.headerArray), requestBody);
    }

    /**
     * Method for handling HTTP response codes with single-valued headers and a raw response body
     * */
    public void handleBadStatusCode(int statusCode, Map<String, String> headers, byte[] response, String requestEncoding) {
        List<Header> allHeaders = new ArrayList<>(0);
        if (headers != null) {
            for (String key : headers.keySet()) {
                if (key != null && headers.get(key) != null) {
                    allHeaders.add(new Header(key, headers.get(key)));
                }
            }
        }
        this.handleBadStatusCode(statusCode, allHeaders.toArray(new Header[0]), response, requestEncoding);
    }

    /**
     * Method for local use by HttpStatusChecker.handleBadStatusCode()
     * */
    public void handleBadStatusCode(int statusCode, Header[] allHeaders, byte[] requestBody, String encoding) {
        try {
            // A null body stays null. An unsupported encoding retries with a null body, so the
            // broadcast is still sent.
            String body = requestBody == null ? null : new String(requestBody, encoding);
            handleBadStatusCode(statusCode, allHeaders, body);
        } catch (UnsupportedEncodingException e ) {
            handleBadStatusCode(statusCode, allHeaders, null);
        }
    }
}
