/*
 * Stores two boolean flags in the app's default shared preferences, with each setter and getter
 * pair using the same literal key so that a value written by one is read back by the other.
 */
package com.talvaria.android.vanguard.settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public class SharedPreferenceUtils {

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }

    public static void setMMCRunScene(Context context, boolean register) {
        SharedPreferences.Editor editor = getEditor(context);
        String MMCRUNSCENE = "MMCRunScene";
        editor.putBoolean(MMCRUNSCENE, register);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getMMCRunScene call already sees the new value.
        editor.apply();
    }

    public static boolean getMMCRunScene(Context context) {
        String MMCRUNSCENE = "MMCRunScene";
        // Defaults to false when the flag has never been set.
        return getPreferences(context).getBoolean(MMCRUNSCENE, false);
    }

    public static void setMMCRecordScene(Context context, boolean register) {
        SharedPreferences.Editor editor = getEditor(context);
        String MMCRECORDSCENE = "MMCRecordScene";
        editor.putBoolean(MMCRECORDSCENE, register);
        editor.apply();
    }

    public static boolean getMMCRecordScene(Context context) {
        String MMCRECORDSCENE = "MMCRecordScene";
        // Defaults to true when the flag has never been set, the opposite of the run-scene flag.
        return getPreferences(context).getBoolean(MMCRECORDSCENE, true);
    }
}
