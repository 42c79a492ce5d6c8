/*
 * Holds one numeric statistic and turns it into display text. The key picks both a name, through
 * getStatName, and a unit category, through getStatUnit. getStatDisplayValue then formats the
 * value according to that unit and the user's imperial setting. Keys outside 1 to 12 get an empty
 * name and the raw unit.
 */
package com.talvaria.android.vanguard.webservicepojo;

import android.content.Context;

import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.wunelliutilities.ConversionUtils;
import com.talvaria.android.wunelliutilities.MathUtils;

public class StatKeyValuePair {

    /**
     * Identifies the statistic; only 1 through 12 are recognised by the lookups below.
     */
    private int key;
    private double value;

    public StatKeyValuePair() {
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public String getStatName() {
        switch (key) {
            case 1:
                return "Score";
            case 2:
                return "Distance";
            case 3:
                return "Threshold Complete";
            case 4:
                return "Freshness";
            case 5:
                return "Unique Days Count";
            case 6:
                return "Journey Count";
            case 7:
                return "Duration";
            case 8:
                return "Max Speed";
            case 9:
                return "Avg Speed";
            case 10:
                return "Longest Journey Id";
            case 11:
                return "Longest Journey Distance";
            case 12:
                return "Longest Journey Duration";
        }
        // Unknown keys, including 0 from an unset field, fall through to an empty name.
        return "";
    }

    // units are as follows:
    // 1 = speed
    // 2 = distance
    // 3 = duration
    // 4 = integer
    // 5 = threshold
    // 6 = percentage
    // default (7) = raw
    private int getStatUnit() {
        // Unknown keys return 7, which getStatDisplayValue handles in its default branch by
        // printing the plain double text, so key 13 with 2.5 shows "2.5".
        switch (key) {
            case 1:
                return 6;
            case 2:
                return 2;
            case 3:
                return 5;
            case 4:
            case 5:
            case 6:
                return 4;
            case 7:
                return 3;
            case 8:
            case 9:
                return 1;
            case 10:
                return 4;
            case 11:
                return 2;
            case 12:
                return 3;
        }
        return 7;
    }

    public String getStatDisplayValue(Context context) {
        // Read before the -99 check, so the setting is fetched even when the result is N/A.
        boolean shouldShowImperial = SettingsUtils.getShowImperial(context);
        double val = value;

        // Treats -99 as "no value" and returns before any unit conversion. The comparison is
        // exact, so -99.0 matches but -99.5 does not.
        if (val == -99) {
            return "N/A";
        }

        String retStr;
        double retVal;

        switch (getStatUnit()) {
            default:
                retStr = String.valueOf(val);
                break;
            case 1:
                if (shouldShowImperial) {
                    retVal = ConversionUtils.MPSToMPH(val);
                    retStr = MathUtils.RoundDouble(retVal) + "mph";
                } else {
                    retVal = ConversionUtils.MPSToKPH(val);
                    retStr = MathUtils.RoundDouble(retVal) + "kph";
                }
                break;
            case 2:
                if (shouldShowImperial) {
                    retVal = ConversionUtils.MetersToMiles(val);
                    // Both systems round through RoundDoubleThreshold with arguments 100 and 1.
                    // The metric branch first turns metres into kilometres by dividing by 1000, so
                    // 12345 becomes 12.345 before rounding.
                    retStr = MathUtils.RoundDoubleThreshold(retVal, 100, 1) + "mi";
                } else {
                    retVal = (val / 1000);
                    retStr = MathUtils.RoundDoubleThreshold(retVal, 100, 1) + "km";
                }
                break;
            case 3:
                // Rounds to the nearest whole second before formatting, so 3661.6 becomes 3662.
                retStr = ConversionUtils.SecondsToHMSString((long) Math.round(val));
                break;
            case 4:
                retStr = String.valueOf((long) Math.round(val));
                break;
            case 5:
                // Any value other than exactly 0 reads as Yes, including negatives and fractions
                // such as 0.2.
                if (val == 0) {
                    retStr = "No";
                } else {
                    retStr = "Yes";
                }
                break;
            case 6:
                // Treats the value as a fraction and scales it to a percent: key 1 with 0.876
                // gives 87.6, which rounds to 88 and shows as "88%".
                retStr = (long) Math.round(val * 100) + "%";
                break;
        }
        return retStr;
    }

}
