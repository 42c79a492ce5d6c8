/*
 * Times an HTTP exchange and writes the request, the response and the elapsed milliseconds to the
 * log at info level. Callers use the static logStart, logStop and logResult wrappers, which do
 * nothing when given a null logger, so passing null turns logging off. logStart restarts the timer
 * the constructor started, and logStop reads it and writes one combined entry.
 */
package com.talvaria.android.wunelliutilities;

import android.content.Context;
import android.text.TextUtils;

import com.rallevio.risk.mobile.telematics.vanguardshared.utils.LocaleUtils;
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;

import java.util.List;
import java.util.Map;

public class HTTPLogger {
    private final Context context;
    private String request;
    private String response;
    private final ElapsedTime et;
    private double elapsedMilliSeconds;

    public HTTPLogger(Context theContext){
        // Keeping the application context means the logger holds no reference to a shorter-lived
        // context such as an Activity.
        context = theContext.getApplicationContext();
        et = new ElapsedTime();
    }
    public HTTPLogger(Context theContext, String theRequest) {
        context = theContext.getApplicationContext();
        et = new ElapsedTime();
        request = theRequest;
    }

    private void logStart(String theRequest){
        request = theRequest;
        et.start();
    }

    public static  void logStart(HTTPLogger theLogger, String theRequest){
        if(theLogger != null) {
            theLogger.logStart(theRequest);
        }
    }

    private void logStop(String theResponse){
        response = theResponse;
        // Measures from the last logStart, or from construction if logStart was never called.
        elapsedMilliSeconds = et.milliSeconds();
        log();
    }

    public static void logStop(HTTPLogger theLogger, String theResponse){
        if(theLogger != null) {
            theLogger.logStop(theResponse);
        }
    }

    private String checkNull(String theString){
        return theString == null ? "" : theString;
    }

    private void log(){
        // checkNull prints a missing request or response as an empty section. The elapsed time,
        // always a whole number of milliseconds, is shown with two decimals, for example "125.00".
        VGDLogger.i("HttpLogger", String.format(LocaleUtils.getLocale(), "Request:\n%s\nResponse:\n%s\nElapsed Time: %.2f milliseconds", checkNull(request), checkNull(response), elapsedMilliSeconds));
    }

    /**
     * Logs the response body as its own entry, separate from the timed entry. Nothing is logged
     * unless both the logger and the result are non-null.
     */
    public static void logResult(Context theContext, HTTPLogger theLogger, String theResult){
        if(theLogger != null && theResult != null) {
            VGDLogger.i("HttpLogger", String.format(LocaleUtils.getLocale(), "Response Data:\n%s\n", theResult));
        }
    }

    /**
     * Writes one line per key with its values joined by commas, skipping keys whose list is null.
     * For example, {"Accept": ["a", "b"]} gives "Accept: a,b\n".
     */
    private String convertToString(Map<String, List<String>> map) {
        String returnString = "";
        StringBuilder sb = new StringBuilder(0);
        for (String key : map.keySet()) {
            List<String> value = map.get(key);
            if(value != null) {
                sb.append(key).append(": ").append(TextUtils.join(",", value)).append("\n");
            }
        }
        returnString = sb.toString();
        return returnString;
    }
}
