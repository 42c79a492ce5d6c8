/*
 * Static helpers for location work: they check whether location is switched on, measure the
 * smaller angle between two compass headings, compute great-circle distance with the haversine
 * formula, and build a Criteria for fine, high-accuracy, no-cost fixes. The methods share no
 * state, and isGpsEnabled chooses between LocationManager and the older secure-settings check by
 * API level.
 */
package com.talvaria.android.wunelliutilities;

import android.content.Context;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

public class LocationUtils {
    private static final int METER_CONVERSION_FACTOR = 1609;
    private static final double EARTH_RADIUS_MILES = 3958.75;

    /**
     * Reads the secure LOCATION_MODE setting and returns true only for high-accuracy or
     * sensors-only mode, so battery-saving mode or off gives false. If the setting is missing, lm
     * stays -1 and gps_enabled stays false, so the result is false.
     */
    public static boolean isGpsEnabledOld(Context context) {
        boolean result = false;
        int lm = -1;
        boolean gps_enabled = false;
        try {
            lm = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            gps_enabled = true;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        if (lm == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY || lm == Settings.Secure.LOCATION_MODE_SENSORS_ONLY) {
            result = true;
        }

        return (result && gps_enabled);
    }

    public static boolean isGpsEnabled(Context context) {
        // From API 28 the LocationManager answer is used instead. It reports whether location is
        // on at all, not which mode is active.
        if (Build.VERSION.SDK_INT >= 28) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return locationManager.isLocationEnabled();
        } else {
            return isGpsEnabledOld(context);
        }
    }

    /**
     * Returns the smaller angle between two headings, from 0 to 180, for inputs from 0 to 360
     * inclusive. For example, 350 to 10 gives absdiff 340, which is above 180, so the result is
     * 360 - 340 = 20. Going 10 to 350 gives 340 - 360 = -20, and the final Math.abs makes it 20 as
     * well.
     */
    public static int getHeadingDifference(int initialHeading, int finalHeading) {
        if (initialHeading > 360 || initialHeading < 0)
            throw new IllegalArgumentException("Invalid Initial Heading Value");
        if (finalHeading > 360 || finalHeading < 0)
            throw new IllegalArgumentException("Invalid Final Heading Value");

        int diff = finalHeading - initialHeading;
        int absdiff = Math.abs(diff);
        int result;
        if (absdiff > 180) {
            if (finalHeading > initialHeading) {
                result = absdiff - 360;
            } else {
                result = 360 - absdiff;
            }
        } else {
            result = absdiff;
        }
        return Math.abs(result);
    }


    /**
     * Float version of getHeadingDifference with the same range checks and wrap-around. For
     * example, 359.5 to 0.5 gives absdiff 359, and 360 - 359 = 1.0.
     */
    public static float getFineHeadingDifference(float initialHeading, float finalHeading) {
        if (initialHeading > 360 || initialHeading < 0)
            throw new IllegalArgumentException("Invalid Initial Heading Value");
        if (finalHeading > 360 || finalHeading < 0)
            throw new IllegalArgumentException("Invalid Final Heading Value");

        float diff = finalHeading - initialHeading;
        float absdiff = Math.abs(diff);
        float result;
        if (absdiff > 180) {
            if (finalHeading > initialHeading) {
                result = absdiff - 360f;
            } else {
                result = 360f - absdiff;
            }
        } else {
            result = absdiff;
        }
        return Math.abs(result);
    }


    /**
     * Uses the haversine formula: the central angle c comes from the latitude and longitude
     * deltas, is multiplied by the earth radius in miles, and is then multiplied by 1609 metres
     * per mile. For example, two points one degree of latitude apart give c of about 0.01745 rad,
     * which is about 69.1 miles or about 111,170 metres.
     */
    public static double getDistanceInMetresBetweenTwoPoints(double lat1, double lon1, double lat2, double lon2) {

        double Radius = 3958.75;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double sinDLat = Math.sin(dLat / 2);
        double sinDLon = Math.sin(dLon / 2);
        double a = sinDLat * sinDLat +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                        sinDLon * sinDLon;
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double distance = Radius * c;
        return distance * METER_CONVERSION_FACTOR;
    }


    public static Criteria getLocationCriteria() {
        Criteria c = new Criteria();
        c.setSpeedAccuracy(Criteria.ACCURACY_HIGH);
        c.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);
        c.setCostAllowed(false);
        c.setAccuracy(Criteria.ACCURACY_FINE);
        return c;
    }
}
