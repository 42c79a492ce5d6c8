package com.rallevio.risk.mobile.telematics.vanguardshared.settings;

import java.util.HashMap;
import java.util.Set;

public class SettingsValues {

    private final HashMap<SdkSetting, Object> mValues;

    public SettingsValues() {
        mValues = new HashMap<>(0);
    }

    public void put(SdkSetting key, Object value) {
        mValues.put(key, value);
    }

    /**
     * <p>
     * Gets a setting value.
     * </p>
     *
     * @param key the {@code SdkSetting} enum value representing the setting value
     * @return the {@code Object} value that corresponds to the {@code SdkSetting} setting
     */
    public Object get(SdkSetting key) {
        return mValues.get(key);
    }

    /**
     * <p>
     * Gets the set of {@code SdkSetting} enum values that define the setting values
     * </p>
     *
     * @return the {@code Set} of {@code SdkSetting} objects that define the setting values
     */
    public Set<SdkSetting> keySet() {
        return mValues.keySet();
    }
}
