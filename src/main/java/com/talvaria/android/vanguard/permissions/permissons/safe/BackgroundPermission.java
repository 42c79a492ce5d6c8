/*
 * Background entry that reports itself as available, granted and enabled, so buildPermissions
 * always keeps it while hasAllPermissions and getRequiredPermissions never count it as missing. It
 * passes false, not true, as the base constructor's boolean argument.
 */
package com.talvaria.android.vanguard.permissions.permissons.safe;

import android.app.Activity;
import android.content.Context;

import com.talvaria.android.vanguard.permissions.PermissionBase;
import com.talvaria.android.vanguard.permissions.PermissionDescription;
import com.talvaria.android.vanguard.permissions.PermissionsManager;

public class BackgroundPermission extends PermissionBase {

    public BackgroundPermission(Context context) {
        super(context, PermissionDescription.BACKGROUND, false, PermissionsManager.DEFAULT_REQUEST_PERMISSIONS_CODE);
    }

    @Override
    public boolean enable(Activity activity) {
        // No action; reports success directly.
        return true;
    }

    @Override
    public boolean hasPermission() {
        //Return true to ensure the getRequiredPermissions() does not ever return this permission
        return true;
    }

    @Override
    protected boolean isAvailable() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
