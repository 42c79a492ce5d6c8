package com.rallevio.risk.telematics.vanguard.sdk;

import android.content.Context;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SettingsValues;
import com.rallevio.risk.telematics.vanguard.sdk.interfaces.IVGDSettingsManager;
import com.rallevio.risk.telematics.vanguard.sdk.model.VGDConfiguration;
import com.rallevio.risk.telematics.vanguard.sdk.settings.VGSdkDefaultSettings;
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.vanguard.settings.SettingsUtils;

/*************************************************************************************************
 * SDK setting keys
 *
 * These keys should be used via corresponding getters and setters of the {@link com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil}
 ***************************************************************************************************/
public class VGDSettingsManager implements IVGDSettingsManager {

    // Collection settings
    public static String VGDSettingJourneyCollectionEnabled = SdkSetting.VGDSettingJourneyCollectionEnabled.getColumnName();
    /**
     * Each key is the column name of the matching SdkSetting, and these strings are what the
     * per-key getters and setters below expect. The fields are public and not final, so
     * reassigning one changes the key for every caller.
     */
    public static String VGDSettingJourneyAutostartEnabled = SdkSetting.VGDSettingJourneyAutostartEnabled.getColumnName();
    public static String VGDSettingJourneyAutostartDistance = SdkSetting.VGDSettingJourneyAutostartDistance.getColumnName();
    public static String VGDSettingJourneyAutostartMinimumSpeed = SdkSetting.VGDSettingJourneyAutostartMinimumSpeed.getColumnName();
    public static String VGDSettingJourneyAutostopMinimumSpeed = SdkSetting.VGDSettingJourneyAutostopMinimumSpeed.getColumnName();
    public static String VGDSettingJourneyAutostopMinimumDuration = SdkSetting.VGDSettingJourneyAutostopMinimumDuration.getColumnName();
    public static String VGDSettingJourneyValidationMinimumAccuracy = SdkSetting.VGDSettingJourneyValidationMinimumAccuracy.getColumnName();
    public static String VGDSettingJourneyValidationMinimumAccuracyPercentage = SdkSetting.VGDSettingJourneyValidationMinimumAccuracyPercentage.getColumnName();
    public static String VGDSettingJourneyValidationMinimumAccuracyGroup = SdkSetting.VGDSettingJourneyValidationMinimumAccuracyGroup.getColumnName();
    public static String VGDSettingJourneyValidationMinimumDistance = SdkSetting.VGDSettingJourneyValidationMinimumDistance.getColumnName();
    public static String VGDSettingJourneyValidationMinimumDuration = SdkSetting.VGDSettingJourneyValidationMinimumDuration.getColumnName();
    public static String VGDSettingJourneyValidationMinimumSpeed = SdkSetting.VGDSettingJourneyValidationMinimumSpeed.getColumnName();
    public static String VGDSettingJourneyValidationMinimumLocationCount = SdkSetting.VGDSettingJourneyValidationMinimumLocationCount.getColumnName();
    public static String VGDSettingsCrashEventDelayDuration = SdkSetting.VGDSettingsCrashEventDelayDuration.getColumnName();
    public static String VGDSettingsCrashEventCancelDistance = SdkSetting.VGDSettingsCrashEventCancelDistance.getColumnName();
    public static String VGDSettingsDebugLogLevel = SdkSetting.VGDSettingsDebugLogLevel.getColumnName();
    public static String VGDSettingsAutostartDisabledOnWifi = SdkSetting.VGDSettingsAutostartDisabledOnWifi.getColumnName();
    public static String VGDSettingsRecordingBatteryMonitorEnabled = SdkSetting.VGDSettingsRecordingBatteryMonitorEnabled.getColumnName();
    public static String VGDSettingsRecordingBatteryMonitorThreshold = SdkSetting.VGDSettingsRecordingBatteryMonitorThreshold.getColumnName();
    public static String VGDSettingsMapsDisabledOnRoaming = SdkSetting.VGDSettingsMapsDisabledOnRoaming.getColumnName();
    public static String VGDSettingsUploadDisabledOnRoaming = SdkSetting.VGDSettingsUploadDisabledOnRoaming.getColumnName();

    /**
     * The per-key methods use this stored application context. updateSettings and
     * initializeSettings use the context they are given instead.
     */
    private final Context context;

    /*************************************************************************************************
     * Constructor
     ***************************************************************************************************/
    public VGDSettingsManager(Context context) {
        // The application context is kept so that the manager does not hold on to the caller's
        // context. The logger is planted with the context as passed.
        this.context = context.getApplicationContext();

        // Make sure that the SDK logger is using the given context.
        VGDLogger.plantWithContext(context);
    }

    /*************************************************************************************************
     * Public Methods
     ***************************************************************************************************/

    /**
     * <p>
     *     Saves a String setting.
     * </p>
     * @param key String
     * @param value String
     */
    @Override
    public void setStringForKey(String key, String value) {
        // Writes through SdkSettingUtil. The key should be one of the column-name constants above.
        SdkSettingUtil.setStringSetting(context, key, value);
    }

    /**
     * <p>
     *     Returns a String setting for the given key.
     * </p>
     * @param key String
     */
    @Override
    public String getStringForKey(String key) {
        // Reads through SdkSettingUtil with the stored application context. Each typed getter
        // should be paired with the setter of the same type for a given key.
        return SdkSettingUtil.getStringSetting(context, key);
    }

    /**
     * <p>
     *     Saves a Boolean setting.
     * </p>
     * @param key String
     * @param value boolean
     */
    @Override
    public void setBooleanForKey(String key, boolean value) {
        SdkSettingUtil.setBooleanSetting(context, key, value);
    }

    /**
     * <p>
     *     Returns a Boolean setting for the given key.
     * </p>
     * @param key String
     */
    @Override
    public boolean getBooleanForKey(String key) {
        return SdkSettingUtil.getBooleanSetting(context, key);
    }

    /**
     * <p>
     *     Saves an int setting.
     * </p>
     * @param key String
     * @param value int
     */
    @Override
    public void setIntegerForKey(String key, int value) {
        SdkSettingUtil.setIntegerSetting(context, key, value);
    }

    /**
     * <p>
     *     Returns a int setting for the given key.
     * </p>
     * @param key String
     */
    @Override
    public int getIntegerForKey(String key) {
        return SdkSettingUtil.getIntegerSetting(context, key);
    }

    /**
     * <p>
     *     Saves an Double setting.
     * </p>
     * @param key String
     * @param value double
     */
    @Override
    public void setDoubleForKey(String key, double value) {
        SdkSettingUtil.setDoubleSetting(context, key, value);
    }

    /**
     * <p>
     *     Returns a Double setting for the given key.
     * </p>
     * @param key String
     */
    @Override
    public double getDoubleForKey(String key) {
        return SdkSettingUtil.getDoubleSetting(context, key);
    }

    /**
     * <p>
     *     Update settings.
     * </p>
     * @param context Context
     * @param settings SettingsValues
     */
    @Override
    public void updateSettings(Context context, SettingsValues settings) {
        // Reset the settings to default values.
        VGSdkDefaultSettings.set(context, null);

        // Then apply the given values.
        SdkSettingUtil.update(context, settings);

        // Set the log level
        VGDLogger.setLoggingLevel((SettingsUtils.getLogLevel(context)));
    }

    /**
     * <p>
     *     Initialise the SDK settings to any unset values.
     * </p>
     * @param context Context
     */
    public static void initializeSettings(Context context) {

        // If the client settings have not been initialized yet
        if (!SdkSettingUtil.getBooleanSetting(context, SdkSetting.INITIALIZED_CLIENT_SETTINGS)) {
            // Replace the settings with defaults.
            VGSdkDefaultSettings.set(context, null);
        }

        // Update log level
        VGDLogger.setLoggingLevel(SettingsUtils.getLogLevel(context));
    }


    /**
     * Applies each configuration in array order, so where two entries touch the same setting, the
     * later set call runs last.
     */
    @Override
    public void setConfiguration(VGDConfiguration[] configurations) {
        // A null array, or a null element inside it, throws NullPointerException partway through;
        // entries already applied stay applied.
        for (VGDConfiguration conf : configurations) {
            conf.set();
        }
    }
}
