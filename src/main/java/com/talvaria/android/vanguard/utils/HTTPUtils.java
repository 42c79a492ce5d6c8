package com.talvaria.android.vanguard.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Pair;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.rallevio.risk.mobile.telematics.vanguardshared.utils.LocaleUtils;
import com.rallevio.risk.telematics.vanguard.sdk.model.VGDHttpPostRequest;
import com.rallevio.risk.telematics.vanguard.sdk.model.VGDHttpRequest;
import com.rallevio.risk.telematics.vanguard.sdk.model.VGDHttpTaskResult;
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.vanguard.R;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.users.AccessTokenManager;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.vanguard.users.WrongThreadException;
import com.talvaria.android.wunelliutilities.HTTPAuthenticator;
import com.talvaria.android.wunelliutilities.HTTPRequestResult;
import com.talvaria.android.wunelliutilities.StringUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Class for interacting with the Talvaria telematics HTTP API
 * <p>Used to provide a method to checking if an HTTP connection is possible and for making HTTP calls to the Talvaria servers </p>
 * */

public class HTTPUtils {
    /**
     * HTTP No internet connection constant
     * */
    public static final int NO_INTERNET_CONNECTION = 98304;
    private static final String CLASS_TAG = "HTTPUtils";
    private static final String ENCODING_UTF8 = "UTF-8";

    /**
     * Method for verifying that an HTTP connection is possible
     * @param context Application Context
     * @param requiresWiFi Boolean indicating if the HTTP connection should be made on Wi-Fi or can be done over mobile data
     * @return Boolean indicating if an HTTP connection can be made
     * */
    public static boolean isHTTPConnectionPossible(Context context, boolean requiresWiFi) {
        // A null context is rejected before getSystemService is called on it.
        if (context == null) throw new IllegalArgumentException("Null Context Used");
        //Check basic network connectivity
        ConnectivityManager connectivityManager = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE));
        Network n = connectivityManager.getActiveNetwork();
        boolean wifi = false, mobile = false, connectivityPresent = false;
        NetworkCapabilities caps = connectivityManager.getNetworkCapabilities(n);
        // Only a network that both offers internet and has been validated counts. A null caps
        // leaves all three flags false, so the method returns false.
        if(caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)){
            if(!requiresWiFi){
                mobile = caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
            }
            wifi = caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
            // A VPN transport is accepted whatever requiresWiFi says, so with requiresWiFi true
            // the result is still true on a VPN.
            connectivityPresent = caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
        }

        return wifi || mobile || connectivityPresent;
    }

    /**
     * Method for making an HTTP request to the Talvaria serves using an HTTP POST with the headers passed in
     * @param context Application Context
     * @param url API endpoint to be called
     * @param compressData Boolean indicating if the data should be compressed
     * @param gzip Boolean indicating if the HTTP response should use GZIP as the encoding type
     * @param requestBody Request body to be passed to the endpoint
     * @param requestHeaders HTTP headers to be used
     * @param overrideNetworkRestrictions Boolean indicating if network restrictions etc. should be ignored
     * @return HTTPResultRequest object
     * */
    public static HTTPRequestResult processJSONRequest(Context context, String url, boolean compressData, boolean gzip, String requestBody, VGDHttpPostRequest requestHeaders, boolean overrideNetworkRestrictions){
        return HTTPUtils.processJSONRequestWithHeaders(context, url, compressData, gzip, requestBody, requestHeaders, overrideNetworkRestrictions);
    }

    /**
     * Method for making an HTTP request to the Talvaria serves using an HTTP POST
     * @param context Application Context
     * @param url API endpoint to be called
     * @param compressData Boolean indicating if the data should be compressed
     * @param gzip Boolean indicating if the HTTP response should use GZIP as the encoding type
     * @param requestBody Request body to be passed to the endpoint
     * @param overrideNetworkRestrictions Boolean indicating if network restrictions etc. should be ignored
     * @return HTTPResultRequest object
     * */
    public static HTTPRequestResult processJSONRequest(Context context,String url, boolean compressData, boolean gzip, String requestBody, boolean overrideNetworkRestrictions) {
        // Starts from an empty header map, so the Content-Type and Accept-Encoding defaults added
        // later always apply.
        return HTTPUtils.processJSONRequestWithHeaders(context, url, compressData, gzip, requestBody, new VGDHttpPostRequest(url, new HashMap<String, String>()), overrideNetworkRestrictions);
    }

    /**
     * Method for making an HTTP GET request to the Talvaria serves
     * @param context Application Context
     * @param url API endpoint to be called
     * @param gzip Boolean indicating if the HTTP response should use GZIP as the encoding type
     * @param overrideNetworkRestrictions Boolean indicating if network restrictions etc. should be ignored
     * @return HTTPResultRequest object
     * */
    public static HTTPRequestResult processGETRequest(Context context, String url, boolean gzip, boolean overrideNetworkRestrictions){
        String decompressUrl = url;
        if(decompressUrl == null) throw new IllegalArgumentException();
        Map<String, String> headers = new HashMap<>(1);
        if(gzip) headers.put("Accept-Encoding", "gzip");
        return processRequest(context, new VGDHttpRequest(VGDHttpRequest.Method.GET, url, headers,null), overrideNetworkRestrictions);
    }

    /**
     * Method for making an HTTP GET request to the Talvaria serves
     * @param context Application Context
     * @param url API endpoint to be called
     * @param gzip Boolean indicating if the HTTP response should use GZIP as the encoding type
     * @param jsonContentType Boolean indicating if the HTTP request body should use JSON as the content type
     * @param overrideNetworkRestrictions Boolean indicating if network restrictions etc. should be ignored
     * @return HTTPResultRequest object
     * */
    public static HTTPRequestResult processGETRequest(Context context, String url, boolean gzip, boolean jsonContentType, boolean overrideNetworkRestrictions){
        if(url == null) throw new IllegalArgumentException();
        VGDHttpRequest httpRequest = new VGDHttpRequest(VGDHttpRequest.Method.GET, url, new HashMap<>(), null);
        // Only header defaults are set here; the GET request still has no body.
        if(jsonContentType) addHeaderIfNotExist(httpRequest, "Content-Type", "application/json;charset=UTF-8");
        if(gzip) addHeaderIfNotExist(httpRequest, "Accept-Encoding", "gzip");
        return processRequest(context, httpRequest, overrideNetworkRestrictions);
    }

    /**
     * This method is used to convert an InputStream object into a string
     * */
    public static String convertStreamToString(InputStream is)  {
        // Input is decoded as UTF-8 whatever charset the response declares.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder(0);
        String line;
        try {
            // readLine drops line terminators, so "a\nb" comes back as "ab".
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException ignored) {
        }
        finally{
            // A read error ends the loop silently. Whatever was read so far is returned, and the
            // stream is always closed here.
            if(is != null){
                try {
                    is.close();
                }
                catch(IOException ignored){
                }

            }
        }
        return sb.toString();
    }

    /**
     * Method used for basic validation of the HTTP User Agent value
     * */
    private static String agent_whitelist(String agent){
        // Keeps the length of the input. Every character below 32 except tab (9), and every
        // character at or above 127, becomes one space. For example "Café\n" becomes "Caf"
        // followed by two spaces.
        StringBuilder result = new StringBuilder(0);
        for(int i=0;i<agent.length();i++){
            char one = agent.charAt(i);
            int ints = (int)one;
            if(ints < 32 && !(ints == 9) || ints >= 127){
                result.append(" ");
            } else {
                result.append(one);
            }
        }
        return result.toString();
    }

    /**
     * Method for getting a user agent string to be used with HTTP Calls
     * @param context Application Context
     * @return String containing user agent header value
     * */
    public static String getCustomUserAgent(Context context){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The density gets two decimals in the app locale, then any decimal comma becomes a point.
        // A density of 3.0 gives "3.00" even where the locale would print "3,00".
        String context_density = String.format(LocaleUtils.getLocale(), "%.2f", metrics.density);
        context_density = context_density.replace(",", ".");
        // Shape: "<app name>/<version name> Vanguard/34.2.15.13.12345 (<model>; Android <release>;
        // Scale/<density>)". Only the app name passes through agent_whitelist.
        String agent = String.format(LocaleUtils.getLocale(), "%s/%s Vanguard/%s (%s; Android %s; Scale/%s)", agent_whitelist(SdkSettingUtil.getStringSetting(context, SdkSetting.APP_NAME)), context.getResources().getString(R.string.app_version_name), "34.2.15.13.12345", Build.MODEL, Build.VERSION.RELEASE, context_density);
        return agent;
    }

    /**
     * Private method for make HTTP requests to the Talvaria servers
     * @param context Application Context
     * @param httpRequest HttpsRequest object to process
     * @param overrideNetworkRestrictions Boolean indicating if the HTTP call should ignore Network restrictions etc.
     * @return HTTPRequestResult object
     * */
    private static HTTPRequestResult processRequest(Context context, VGDHttpRequest httpRequest, boolean overrideNetworkRestrictions){
        HTTPRequestResult result = new HTTPRequestResult();

        VGDHttpTaskResult response = RestApi.call(context, httpRequest, overrideNetworkRestrictions, null);
        // An error result carries only the exception; the stream, status code and headers are left
        // unset.
        if(response.getError()!=null) {
            //Error do something
            String message =  "Error on HTTP Request " + response.getError().getErrorCode() + " " + response.getError().getErrorMessage();
            VGDLogger.e(CLASS_TAG, message);
            result.setException(new Exception(message));
        } else {
            //lets get the data
            result.setStream(new ByteArrayInputStream(response.getResponse().getBody()));
            result.setStatusCode(response.getResponse().getStatusCode());
            result.setHeaders(response.getResponse().getHeaders());
        }
        return result;
    }

    /**
     * Private method for use by the HTTPUtils.processJSONRequest() method
     * */
    private static HTTPRequestResult processJSONRequestWithHeaders(Context context, String url, boolean compressData, boolean gzip, String requestBody, VGDHttpPostRequest requestHeaders, boolean overrideNetworkRestrictions){
        String decompressUrl = url;
        VGDHttpPostRequest httpsRequest;
        // Rejects a null, empty or blank URL before the caller's request object is touched.
        if(StringUtils.isNullOrWhiteSpace(decompressUrl)) throw new IllegalArgumentException("Null or White Space URL");
        // The caller's VGDHttpPostRequest is reused as the request itself: its URI is overwritten
        // with url, and headers and body are added to it.
        requestHeaders.setUri(url);
        httpsRequest = requestHeaders;
        if(compressData){
            // Compressed bodies default to Content-Type "raw". Compression runs without the
            // blank-body check used in the other branch.
            addHeaderIfNotExist(httpsRequest, "Content-Type", "raw");
            httpsRequest.setBody(StringUtils.createCompressedByteArray(context, requestBody, ENCODING_UTF8));
        }else{
            // A null or blank body sends no body and no Content-Type header.
            if(!StringUtils.isNullOrWhiteSpace(requestBody)) {
                addHeaderIfNotExist(httpsRequest, "Content-Type", "application/json");
                httpsRequest.setBody(requestBody.getBytes());
            }
        }
        if(gzip) addHeaderIfNotExist(httpsRequest, "Accept-Encoding", "gzip");
        return processRequest(context, httpsRequest, overrideNetworkRestrictions);
    }

    /**
     * Simple method to add the header if it's not already set, this prevents enforce any headers provided in the requestHeaders object
     * */
    private static void addHeaderIfNotExist(VGDHttpRequest httpsRequest, String headerTitle, String headerValue){
        // Headers already in the map win over these defaults; nothing is overwritten.
        if(!httpsRequest.getHeaders().keySet().contains(headerTitle)) httpsRequest.getHeaders().put(headerTitle, headerValue);
    }

    /**
     * Method to return the approriate HTTPAuthenticator for the currently logged in user
     * @param context Application Context
     * @return HTTPAuthenticator object
     * */
    public static HTTPAuthenticator getAuthenticator(Context context){
        //get user's [service] username/password from the settings
        try {
            // Returns null when there is no active session.
            if (UserUtils.hasActiveSession(context)) {
                if(UserUtils.isOAuth2Enable(context)){
                    // OAuth2 users authenticate with a token; others use the service username and
                    // password kept in settings.
                    return new HTTPAuthenticator(AccessTokenManager.getInstance().getValidToken(context));
                }else {
                    Pair<String, String> serviceUsernamePassword = SettingsUtils.getServiceCredentials(context);
                    return new HTTPAuthenticator(serviceUsernamePassword.first, serviceUsernamePassword.second);
                }
            }
        }catch (WrongThreadException ex){
            // A WrongThreadException raised in this block is only logged, and the method then
            // returns null as if there were no session.
            VGDLogger.e(CLASS_TAG, ex.getMessage());
        }
        return null;
    }
}
