/*
 * Converts between epoch milliseconds and timestamp strings in UTC or in a given zone, formats
 * second counts as HH:MM:SS, and converts distance, speed and fuel economy between units by
 * multiplying or dividing by fixed factors. Each inverse pair shares one constant (MPHToKPH
 * divides by the factor KPHToMPH multiplies by), so a round trip returns the input up to
 * floating-point error. A new SimpleDateFormat is built on every call, so no formatter is shared
 * between threads.
 */
package com.talvaria.android.wunelliutilities;

import android.content.Context;

import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ConversionUtils {

    /**
     * This pattern has no zone field, so callers must set the formatter's time zone to UTC for the
     * text to mean UTC.
     */
    public final static String UTC_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    /**
     * The trailing Z adds a numeric offset such as +0100 to the output.
     */
    private final static String LOCAL_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    private final static double METRES_TO_MILES = 0.000621371192;
    private final static double METRES_TO_FEET = 3.2808399;
    private final static double MPS_TO_MPH = 2.2369363;
    private final static double KPH_TO_MPH = 0.621371;
    private static final double MPS_TO_KPH = 3.6;
    private static final double KML_TO_MPG = 2.8248093627967;
    private static final String CLASS_TAG = "ConversionUtils";

    /**
     * For example, 0 formats as "1970-01-01T00:00:00.000".
     */
    public static String EpochToUtc(long theTime) {
        TimeZone utcTz = TimeZone.getTimeZone("UTC");
        SimpleDateFormat converter = new SimpleDateFormat(UTC_FORMAT, Locale.US);
        converter.setTimeZone(utcTz);

        return converter.format(theTime);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Convert to UTC Milliseconds, from a valid UTC String
     * @param context a valid application context
     * @param theUTCString a valid UTC date string "2005-05-21T16:41:53.780"
     * @param theFormat a valid UTC format.  ie: ConversionUtils.UTC_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";
     * @return Long representation of the UTC String
     */
    public static long UTCToEpoch(Context context, String theUTCString, String theFormat) {
        final SimpleDateFormat UtcSdf = new SimpleDateFormat(theFormat, Locale.US); //yyyy-MM-dd'T'HH:mm:ss.SSS
        UtcSdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date myDate = null;
        // Only for UTC_FORMAT, fractional seconds are cut to three digits before parsing. For
        // example, "…53.780123" becomes "…53.780". The check counts the dot, so a three-digit
        // fraction passes through unchanged.
        if(theFormat.equals(ConversionUtils.UTC_FORMAT)) {
            int iStart = theUTCString.lastIndexOf(".");
            if(iStart > 0) {
                String frac = theUTCString.substring(iStart);
                if(frac.length() > 3){
                    theUTCString = theUTCString.substring(0, iStart) + theUTCString.substring(iStart, iStart + 4);
                }
            }
        }
        try {
            myDate = UtcSdf.parse(theUTCString);
        } catch (ParseException e) {
            VGDLogger.e(CLASS_TAG, "Error parsing UTC String", e);
        }

        if (myDate != null) {
            return myDate.getTime();
        } else {
            // -1 means the string could not be parsed.
            return -1;
        }
    }

    public static String EpochToLocalTime(long theTime, TimeZone theTimeZone) {
        SimpleDateFormat converter = new SimpleDateFormat(LOCAL_FORMAT, Locale.US);
        converter.setTimeZone(theTimeZone);

        return converter.format(theTime);
    }

    /**
     * Splits the seconds into whole hours, minutes and seconds. For example, 3725 gives 1 h,
     * remainder 125, which is 2 min 5 s, so the result is "01:02:05". Hours of 100 or more print
     * with all their digits.
     */
    public static String SecondsToHMSString(long theSeconds) {
        int hr = (int) (theSeconds / 3600);
        int rem = (int) (theSeconds % 3600);
        int mn = rem / 60;
        int sec = rem % 60;
        String hrStr = twoDigitString(hr);
        String mnStr = twoDigitString(mn);
        String secStr = twoDigitString(sec);

        return hrStr + ":" + mnStr + ":" + secStr;
    }

    /**
     * Pads 0–9 with a leading zero and returns larger values as they are.
     */
    private static String twoDigitString(int number) {
        if (number == 0) {
            return "00";
        }
        if (number / 10 == 0) {
            return "0" + number;
        }
        return String.valueOf(number);
    }

    public static double FeetToMeters(double theFeet) {
        return theFeet / METRES_TO_FEET;
    }

    public static double KMLtoMPG(double theKmPL) {
        return theKmPL * KML_TO_MPG;
    }

    public static double KPHToMPH(double theKph) {
        return theKph * KPH_TO_MPH;
    }

    public static double KPHToMPS(double theKph) {
        return theKph / MPS_TO_KPH;
    }

    public static double MPGToKML(double theKmPG) {
        return theKmPG / KML_TO_MPG;
    }

    public static double MPHToKPH(double theMph) {
        return theMph / KPH_TO_MPH;
    }

    public static double MPHToMPS(double theMph) {
        return theMph / MPS_TO_MPH;
    }

    /**
     * Rounds a speed limit given in m/s to the nearest standard mph band by fixed thresholds. For
     * example, 13 m/s is at least 11.1 and below 15.6, so it gives 30; anything 29.1 m/s or above
     * gives 70.
     */
    public static double MPSLimitToMPHLimit(double mps){
        double mph = 0.0d;
        if(mps < 11.1){
            mph = 20.0;
        }else if(mps < 15.6){
            mph = 30.0;
        }else if(mps < 20.1){
            mph = 40.0;
        }else if(mps < 24.8){
            mph = 50.0;
        }else if(mps < 29.1){
            mph = 60.0;
        }else{
            mph = 70.0;
        }
        return mph;
    }

    public static double MPSToKPH(double theMps) {
        return theMps * MPS_TO_KPH;
    }

    public static double MPSToMPH(double theMps) {
        return theMps * MPS_TO_MPH;
    }

    public static double MetersToFeet(double theMeters) {
        return theMeters * METRES_TO_FEET;
    }

    public static double MetersToMiles(double theMeters) {
        return theMeters * METRES_TO_MILES;
    }

    public static double MilesToMeters(double theMiles) {
        return theMiles / METRES_TO_MILES;
    }
}
