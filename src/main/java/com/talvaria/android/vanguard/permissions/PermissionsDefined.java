/*
 * Holds one instance of each implemented permission type as a list in a fixed order, and builds a
 * single instance for a given description. Each instance gets the caller's context.
 */
package com.talvaria.android.vanguard.permissions;

import android.content.Context;

import com.talvaria.android.vanguard.permissions.permissons.dangerous.BackgroundLocationPermission;
import com.talvaria.android.vanguard.permissions.permissons.dangerous.BatteryPermission;
import com.talvaria.android.vanguard.permissions.permissons.dangerous.LocationPermission;
import com.talvaria.android.vanguard.permissions.permissons.dangerous.PhonePermission;
import com.talvaria.android.vanguard.permissions.permissons.safe.BackgroundPermission;
import com.talvaria.android.vanguard.permissions.permissons.safe.MotionPermission;
import com.talvaria.android.vanguard.permissions.permissons.safe.NotificationsPermission;

import java.util.ArrayList;

/**
 * List of all our permission implementations
 */
public class PermissionsDefined extends ArrayList<PermissionBase> {
    public PermissionsDefined(Context context) {
        super();

        // The add order is the order callers see when they iterate: location first, then
        // background location, phone, battery, background, motion and notifications.
        add(new LocationPermission(context));
        add(new BackgroundLocationPermission(context));
        add(new PhonePermission(context));
        add(new BatteryPermission(context));
        add(new BackgroundPermission(context));
        add(new MotionPermission(context));
        add(new NotificationsPermission(context));
    }

    /**
     * Each call builds a fresh instance; BLUETOOTH and CAMERA have no case and return null, and a
     * null pType throws NullPointerException at the switch.
     */
    public static PermissionBase get(Context context, PermissionDescription pType) {
        switch (pType) {
            case LOCATION:
                return new LocationPermission(context);
            case BACKGROUND_LOCATION:
                return new BackgroundLocationPermission(context);
            case PHONE:
                return new PhonePermission(context);
            case BACKGROUND:
                return new BackgroundPermission(context);
            case MOTION:
                return new MotionPermission(context);
            case NOTIFICATIONS:
                return new NotificationsPermission(context);
            case BATTERY:
                return new BatteryPermission(context);
        }
        return null;
    }
}
