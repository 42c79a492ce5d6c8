package com.rallevio.risk.telematics.vanguard.sdk;

import android.content.Context;

import com.rallevio.risk.telematics.vanguard.sdk.interfaces.IVGDPermissionManager;
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.vanguard.permissions.PermissionsManager;

/**
 * Stores the application context and hands permission lookup to PermissionsManager. Building one
 * also plants the SDK logger.
 */
public class VGDPermissionManager implements IVGDPermissionManager {

    private final Context context;

    public VGDPermissionManager(Context context) {
        this.context = context.getApplicationContext();

        // Make sure that the SDK logger is using the given context.
        VGDLogger.plantWithContext(context);
    }

    /**
     * <p>
     *     Returns the permissions required to use the SDK.
     * </p>
     *
     * @return an array of permission names.
     */
    @Override
    public String[] getRequiredPermissions() {
        // Whatever PermissionsManager reports is passed through unchanged.
        return PermissionsManager.getRequiredPermissions(context);
    }
}
