package com.rallevio.risk.mobile.telematics.vanguardshared;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences shared by every process of the app: the file is read again on each access, so a value one process
 * commits is seen by the others.
 */
public class MultiprocessPreferences {

    private static final String PREFERENCES_NAME = "_multiprocess_preferences";

    @SuppressWarnings("deprecation")
    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        // The file name is the package name plus the suffix, for example
        // "com.example.app_multiprocess_preferences".
        return context.getSharedPreferences(context.getPackageName() + PREFERENCES_NAME, Context.MODE_MULTI_PROCESS);
    }
}
