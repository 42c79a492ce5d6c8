/*
 * Phone entry whose enabled state is always true, so only the inherited hasPermission result
 * decides whether PermissionsManager treats it as missing.
 */
package com.talvaria.android.vanguard.permissions.permissons.dangerous;

import android.app.Activity;
import android.content.Context;

import com.talvaria.android.vanguard.permissions.PermissionBase;
import com.talvaria.android.vanguard.permissions.PermissionDescription;
import com.talvaria.android.vanguard.permissions.PermissionsManager;

public class PhonePermission extends PermissionBase {
    public PhonePermission(Context context) {
        super(context, PermissionDescription.PHONE, true, PermissionsManager.DEFAULT_REQUEST_PERMISSIONS_CODE);
    }

    @Override
    public boolean enable(Activity activity) {
        // Reports success without taking any action.
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
