package com.talvaria.android.wunelliutilities;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.rallevio.risk.mobile.telematics.vanguardshared.utils.LocaleUtils;

public class TelephonyUtils
{
    /***
     * Get the emergency telephone number for this country.
     *
     * @param context
     * @return The emergency telephone number.
     */
    public static String GetEmergencyNumber(Context context)
    {
        // Any country other than GB or US falls back to 112, including an empty locale country.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Network country ISO is tried first, then the SIM country, then the locale.
        String country = telephonyManager.getNetworkCountryIso();
        if (StringUtils.isNullOrWhiteSpace(country))
            country = telephonyManager.getSimCountryIso();
        if (StringUtils.isNullOrWhiteSpace(country))
            country = LocaleUtils.getLocale().getCountry();

        // toUpperCase makes the match case-insensitive, so "gb" from the network ISO still
        // matches.
        if (country.toUpperCase().equals("GB"))
            return "999";
        else if (country.toUpperCase().equals("US"))
            return "911";
        else
            return "112";
    }
}
