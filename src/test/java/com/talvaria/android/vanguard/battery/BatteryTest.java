package com.talvaria.android.vanguard.battery;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.testing.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BatteryTest {

    @Test
    public void theBatteryIsLowAtOrBelowTheThresholdWhenNotCharging() {
        Context context = TestHost.setUp();
        assertTrue(isLow(context, 15, BatteryManager.BATTERY_STATUS_DISCHARGING, 0));
        assertFalse(isLow(context, 16, BatteryManager.BATTERY_STATUS_DISCHARGING, 0));
        assertFalse(isLow(context, 10, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB));

        SettingsUtils.setBatteryMonitoringThreshold(context, 5);
        assertFalse(isLow(context, 10, BatteryManager.BATTERY_STATUS_DISCHARGING, 0));
    }

    /** What the SDK reads after the system's sticky battery broadcast with these values */
    private static boolean isLow(Context context, int percent, int status, int plugged) {
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, percent)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        return new Battery(context).isBatteryLevelLow();
    }
}
