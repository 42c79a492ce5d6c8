package com.rallevio.risk.telematics.vanguard.sdk.interfaces;

import android.content.Context;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SettingsValues;
import com.rallevio.risk.telematics.vanguard.sdk.model.VGDConfiguration;

/**
 * The IVGDSettingsManager interface is used to facilitate interactions with the settings module
 */
public interface IVGDSettingsManager
{
    /**
     * Gets the String value
     *
     * @param key The key to lookup
     * @return The String value
     */
    String getStringForKey(String key);

    /**
     * Sets the String value
     * 
     * @param key The key to set
     * @param value The value to set
     */
    void setStringForKey(String key, String value);

    /**
     * Gets the Integer value
     * 
     * @param key The key to lookup
     * @return The Integer value
     */
    int getIntegerForKey(String key);

    /**
     * Sets the Integer value
     * 
     * @param key The key to set
     * @param value The value to set
     */
    void setIntegerForKey(String key, int value);
    
    /**
     * Gets the Double value
     * 
     * @param key The key to lookup
     * @return The Double value
     */
    double getDoubleForKey(String key);

    /**
     * Sets the Double value
     * 
     * @param key The key to set
     * @param value The value to set
     */
    void setDoubleForKey(String key, double value);

    /**
     * Gets the Boolean value
     * 
     * @param key The key to lookup
     * @return The Boolean value
     */
     boolean getBooleanForKey(String key);

    /**
     * Sets the Boolean value
     * 
     * @param key The key to set
     * @param value The value to set
     */
    void setBooleanForKey(String key, boolean value);

    /**
     * Sets the configuration and defaults
     *
     * @param configs Configurations to set
     */
    void setConfiguration(final VGDConfiguration[] configs);



    /**
     * Updates settings
     */
    public void updateSettings(Context context, SettingsValues values);
}
