package com.talvaria.android.vanguard.battery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.talvaria.android.vanguard.settings.SettingsUtils;

/**
 * Battery is a wrapper to get the current battery percentage, and charging status
 */
public class Battery
{
    private final Context mContext;
    private float percentage = 0.0f;
    private ChargeType chargeType = ChargeType.none;

    public Battery(final Context context)
    {
        mContext = context.getApplicationContext();
        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED returns the last
        // battery broadcast without subscribing, so nothing has to be unregistered. If it is null,
        // percentage stays 0 and chargeType stays none.
        Intent intent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        if(intent == null)
            return;

        // calculate battery percentage from the current scale and level
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Float division, e.g. level 45 and scale 50 give 90.0. A missing extra gives -1 and a
        // negative result. A scale of 0 yields Infinity or NaN rather than throwing.
        percentage = level * 100f / scale;

        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // The charge type is set only while the status is CHARGING. A plugged but FULL battery, or
        // an unknown plug value, leaves it at none, so isCharging() returns false.
        if(status == BatteryManager.BATTERY_STATUS_CHARGING)
        {
            // calculate charging status
            int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

            switch (chargePlug)
            {
                case BatteryManager.BATTERY_PLUGGED_USB:
                    chargeType = ChargeType.usb;
                    break;
                case BatteryManager.BATTERY_PLUGGED_AC:
                    chargeType = ChargeType.ac;
                    break;
                case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                    chargeType = ChargeType.wireless;
                    break;
            }
        }
    }

    /**
     * returns the current battery percentage
     * @return the current battery percentage
     */
    private float getPercentage()
    {
        return percentage;
    }

    /**
     * returns if the battery is currently charging or not.
     * @return true if the battery is charging, false otherwise.
     */
    private boolean isCharging()
    {
        return chargeType != ChargeType.none;
    }

    /**
     * returns if the battery percentage is at or below the configured battery threshold, and if that battery is not charging.
     * @return true if the current battery percentage is low and not charging, false otherwise.
     */
    public boolean isBatteryLevelLow()
    {
        // The percentage is on a 0–100 scale, so the configured threshold must use the same units.
        return !isCharging() && getPercentage() <= SettingsUtils.getBatteryMonitoringThreshold(mContext);
    }

    // current charging model
    public enum ChargeType
    {
        none,
        usb,
        ac,
        wireless
    }
}
