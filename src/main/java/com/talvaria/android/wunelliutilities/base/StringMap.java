package com.talvaria.android.wunelliutilities.base;

import com.rallevio.risk.mobile.telematics.vanguardshared.utils.LocaleUtils;

import java.util.LinkedHashMap;

/**
 * A LinkedHashMap<String,String> that provides convenience methods for adding native types.
 */
class StringMap extends LinkedHashMap<String, String> {

    /**
     * <p>add.</p>
     *
     * @param key a {@link java.lang.String} object.
     * @param bool a boolean.
     */
    public void add(String key, boolean bool) {
        this.put(key, bool ? "true" : "false");
    }

    /**
     * <p>add.</p>
     *
     * @param key a {@link java.lang.String} object.
     * @param value a {@link java.lang.String} object.
     */
    public void add(String key, String value) {
        // A null value is stored as the four-letter text "null", so a missing value cannot be told
        // apart from that literal string.
        this.put(key, value != null ? value : "null");
    }

    /**
     * <p>add.</p>
     *
     * @param key a {@link java.lang.String} object.
     * @param i a int.
     */
    public void add(String key, int i) {
        // Digits follow the app locale rather than a fixed one.
        this.put(key, String.format(LocaleUtils.getLocale(), "%d", i));
    }

    /**
     * <p>add.</p>
     *
     * @param key a {@link java.lang.String} object.
     * @param l a long.
     */
    public void add(String key, long l) {
        this.put(key, String.format(LocaleUtils.getLocale(), "%d", l));
    }

    /**
     * <p>add.</p>
     *
     * @param key a {@link java.lang.String} object.
     * @param d a double.
     */
    public void add(String key, double d) {
        // Always six decimal places, and the separator follows the locale: 1.5 gives "1.500000",
        // or "1,500000" where a comma is used.
        this.put(key, String.format(LocaleUtils.getLocale(), "%f", d));
    }

    /**
     * <p>add.</p>
     *
     * @param key a {@link java.lang.String} object.
     * @param f a float.
     */
    public void add(String key, float f) {
        this.put(key, String.format(LocaleUtils.getLocale(), "%f", f));
    }

}
