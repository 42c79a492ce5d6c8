/*
 * Resets a fixed list of client settings to their defaults, lets an optional flavour see those
 * values along with its own value set, writes both sets and then marks the client settings as
 * initialised. Settings outside the list keep whatever they held.
 */
package com.rallevio.risk.telematics.vanguard.sdk.settings;

import android.content.ContentValues;
import android.content.Context;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.IFlavorInitialSettings;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SettingsValues;

/**
 * Puts the client settings (those a host app configures through VGDSettingsManager) back to their defaults
 */
public class VGSdkDefaultSettings {

    /**
     * The 21 settings that set resets; a setting left out of this array keeps its current value.
     */
    private static final SdkSetting[] CLIENT_SETTINGS = {
            SdkSetting.VGDSettingJourneyCollectionEnabled,
            SdkSetting.VGDSettingJourneyAutostartEnabled,
            SdkSetting.VGDSettingJourneyAutostartDistance,
            SdkSetting.VGDSettingJourneyAutostartMinimumSpeed,
            SdkSetting.VGDSettingJourneyAutostopMinimumSpeed,
            SdkSetting.VGDSettingJourneyAutostopMinimumDuration,
            SdkSetting.VGDSettingJourneyValidationMinimumAccuracy,
            SdkSetting.VGDSettingJourneyValidationMinimumAccuracyPercentage,
            SdkSetting.VGDSettingJourneyValidationMinimumAccuracyGroup,
            SdkSetting.VGDSettingJourneyValidationMinimumDistance,
            SdkSetting.VGDSettingJourneyValidationMinimumDuration,
            SdkSetting.VGDSettingJourneyValidationMinimumSpeed,
            SdkSetting.VGDSettingJourneyValidationMinimumLocationCount,
            SdkSetting.VGDSettingsCrashEventDelayDuration,
            SdkSetting.VGDSettingsCrashEventCancelDistance,
            SdkSetting.VGDSettingsDebugLogLevel,
            SdkSetting.VGDSettingsAutostartDisabledOnWifi,
            SdkSetting.VGDSettingsRecordingBatteryMonitorEnabled,
            SdkSetting.VGDSettingsRecordingBatteryMonitorThreshold,
            SdkSetting.VGDSettingsMapsDisabledOnRoaming,
            SdkSetting.VGDSettingsUploadDisabledOnRoaming
    };

    /**
     * @param flavorSettings a flavour's own initial values, applied over the defaults; may be null
     */
    public static void set(Context context, IFlavorInitialSettings flavorSettings) {
        SettingsValues settings = new SettingsValues();
        for (SdkSetting setting : CLIENT_SETTINGS) {
            // Each listed setting starts from its own default, so earlier host changes to these
            // settings are discarded.
            settings.put(setting, setting.getDefaultValue());
        }
        ContentValues flavorValues = new ContentValues();
        if (flavorSettings != null) {
            // The flavour receives both the filled defaults and the empty flavorValues; without a
            // flavour, flavorValues stays empty.
            flavorSettings.set(context, settings, flavorValues);
        }
        SdkSettingUtil.update(context, settings);
        // The flavour values are written after the defaults, so where both carry a key the
        // flavour's value is the last one written.
        SdkSettingUtil.update(context, flavorValues);
        // The flag is written last: if an earlier step throws, it stays unset.
        SdkSettingUtil.setBooleanSetting(context, SdkSetting.INITIALIZED_CLIENT_SETTINGS, true);
    }
}
