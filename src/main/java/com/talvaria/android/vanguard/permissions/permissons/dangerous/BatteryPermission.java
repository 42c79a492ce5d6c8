/*
 * Treats exemption from battery optimization as this entry's enabled state, with the grant itself
 * always reported as present, so PermissionsManager flags it only while the app is still
 * optimized. enable sends the user to the system list of battery optimization settings.
 */
package com.talvaria.android.vanguard.permissions.permissons.dangerous;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;

import com.talvaria.android.vanguard.permissions.PermissionBase;
import com.talvaria.android.vanguard.permissions.PermissionDescription;
import com.talvaria.android.vanguard.permissions.PermissionsManager;

public class BatteryPermission extends PermissionBase {

    public BatteryPermission(Context context) {
        super(context, PermissionDescription.BATTERY, true, PermissionsManager.DEFAULT_REQUEST_PERMISSIONS_CODE);
    }

    @Override
    public boolean hasPermission() {
        //Return true to ensure the getRequiredPermissions() does not always return this permission
        return true;
    }

    @Override
    public boolean isEnabled() {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // True only when the system exempts this app's own package from battery optimization.
        return powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    @Override
    public boolean enable(Activity activity) {
        Intent batteryIntent = new Intent();
        batteryIntent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        activity.startActivity(batteryIntent);
        // Returns true once the settings screen is launched, whether or not the user changes
        // anything.
        return true;
    }

    @Override
    protected boolean isAvailable() {
        return true;
    }
}
