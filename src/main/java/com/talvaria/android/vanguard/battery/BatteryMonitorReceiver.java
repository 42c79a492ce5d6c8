/*
 * Reacts to battery, power and idle-mode broadcasts, but only while a user session is active, the
 * intent is non-null and the recording setting is on. Idle-mode and power-save changes are only
 * logged. Battery broadcasts build a fresh Battery snapshot and record whether the level is low in
 * a static field shared by every receiver instance in the process.
 */
package com.talvaria.android.vanguard.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.vanguard.users.UserUtils;

/**
 * Class used for handling battery, power and device idle mode broadcasts.
 */

public class BatteryMonitorReceiver extends BroadcastReceiver
{
    // Tag for this classes logger entries
    private static final String CLASS_TAG = "BatteryMonitorReceiver";

    /**
     * Holds -1 until the first battery broadcast is handled, then 1 when the level is fine or 0
     * when it is low.
     */
    private static int lastBatteryStatus = -1;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Only handle broadcasts while a session is active and recording is enabled
        if (!UserUtils.hasActiveSession(context) || intent == null || !SdkSettingUtil.getBooleanSetting(context, SdkSetting.VGDEnableRecording))
            return;

        // Idle and power-save actions are handled here and never reach the battery check below.
        if (PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED.equals(intent.getAction()) || PowerManager.ACTION_POWER_SAVE_MODE_CHANGED.equals(intent.getAction()))
        {
            // getSystemService can return null, so both log calls are guarded.
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                VGDLogger.d(CLASS_TAG, intent.getAction() + " isDeviceIdleMode: " + powerManager.isDeviceIdleMode() + " isPowerSaveMode:" + powerManager.isPowerSaveMode());
            }

            // A power-save change logs a second line with only the power-save state.
            if (powerManager != null && PowerManager.ACTION_POWER_SAVE_MODE_CHANGED.equals(intent.getAction())) {
                VGDLogger.d(CLASS_TAG, intent.getAction() + " isPowerSaveMode:" + powerManager.isPowerSaveMode());
            }
            return;
        }

        if (Intent.ACTION_BATTERY_LOW.equals(intent.getAction())
                || Intent.ACTION_BATTERY_OKAY.equals(intent.getAction())
                || Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())
                || Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())
                || Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction()))
        {
            // Low means not charging and a percentage at or below the configured threshold; with a
            // threshold of 15, 12% unplugged gives 0, while 10% on USB gives 1.
            int currentBatteryStatus = !new Battery(context).isBatteryLevelLow() ? 1 : 0;

            // remember the battery status if it has changed.
            if(lastBatteryStatus != currentBatteryStatus)
            {
                // Only this field changes; nothing else is done on a transition.
                lastBatteryStatus = currentBatteryStatus;
            }
       }
    }
}
