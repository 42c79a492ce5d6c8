package com.rallevio.risk.mobile.telematics.vanguardshared.utils;

import java.util.Locale;

public class LocaleUtils {

    /**
     * The locale the device is set to
     */
    public static Locale getLocale() {
        // This is the JVM default. It changes if the device language changes or if
        // Locale.setDefault is called.
        return Locale.getDefault();
    }
}
