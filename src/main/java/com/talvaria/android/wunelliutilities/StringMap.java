/*
 * Insertion-ordered map from string keys to string values, whose add overloads turn booleans,
 * numbers and null into text.
 */
package com.talvaria.android.wunelliutilities;

import com.rallevio.risk.mobile.telematics.vanguardshared.utils.LocaleUtils;

import java.util.LinkedHashMap;

public class StringMap extends LinkedHashMap<String, String> {
    public void add(String key, boolean value) {
        put(key, value ? "true" : "false");
    }

    public void add(String key, String value) {
        // A null value is stored as the text "null", so a key added through this overload never
        // maps to null.
        put(key, value == null ? "null" : value);
    }

    public void add(String key, int value) {
        put(key, String.format(LocaleUtils.getLocale(), "%d", value));
    }

    public void add(String key, long value) {
        put(key, String.format(LocaleUtils.getLocale(), "%d", value));
    }

    public void add(String key, double value) {
        // %f always gives six decimals, and the locale from LocaleUtils sets the decimal
        // separator, so 1.5 can become "1.500000" or "1,500000".
        put(key, String.format(LocaleUtils.getLocale(), "%f", value));
    }

    public void add(String key, float value) {
        put(key, String.format(LocaleUtils.getLocale(), "%f", value));
    }
}
