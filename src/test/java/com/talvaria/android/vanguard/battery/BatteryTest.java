/*
 * Checks Battery.isBatteryLevelLow against simulated battery broadcasts. With the default
 * threshold, 15% is low and 16% is not, and 10% while charging is not low. Lowering the threshold
 * to 5 makes 10% no longer low.
 */
package com.talvaria.android.vanguard.battery;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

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
        assertTrue(isLow(context, 15, false));
        assertFalse(isLow(context, 16, false));
        assertFalse(isLow(context, 10, true));

        SettingsUtils.setBatteryMonitoringThreshold(context, 5);
        assertFalse(isLow(context, 10, false));
    }

    /** What the SDK reads after the system's sticky battery broadcast */
    private static boolean isLow(Context context, int percent, boolean charging) {
        // Each check builds a new Battery after setting the simulated state.
        TestHost.setBattery(percent, charging);
        return new Battery(context).isBatteryLevelLow();
    }
}
