package com.talvaria.android.vanguard.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDPermissionType;
import com.rallevio.risk.telematics.vanguard.sdk.interfaces.IVGDPermission;
import com.talvaria.android.wunelliutilities.Empty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base class providing the common functionality for interacting with the OS
 */
public abstract class PermissionBase implements IVGDPermission, Serializable {
    /**
     * Holds the application context, so keeping this object does not keep an Activity alive.
     */
    protected final Context context;
    private final PermissionDescription permissionDescription;
    private final boolean uiRequired;
    private final int permissionsDialogCode;

    /**
     * @param context                          the application context
     * @param permissionDescription            the description of this permission, matching the SDK's permission type
     * @param uiRequired                       whether a UI is needed to complete the action
     * @param permissionsDialogCode            The code to use when asking for a permission.
     */
    protected PermissionBase(final Context context, final PermissionDescription permissionDescription, boolean uiRequired, final int permissionsDialogCode) {
        this.context = context.getApplicationContext();
        this.permissionDescription = permissionDescription;
        this.uiRequired = uiRequired;
        this.permissionsDialogCode = permissionsDialogCode;
    }

    public PermissionDescription getPermissionDescription() {
        return permissionDescription;
    }

    public boolean isUiRequired() {
        return uiRequired;
    }

    protected int getPermissionsDialogCode() {
        return permissionsDialogCode;
    }

    @Override
    public VGDPermissionType getPermissionType() {
        return permissionDescription.getType();
    }

    @Override
    public boolean hasPermission() {
        // A permission whose API level is above the device's counts as granted. An empty list, as
        // for MOTION and BACKGROUND, returns true.
        for (OSPermission perm : permissionDescription.getPermissions()) {
            if (Build.VERSION.SDK_INT >= perm.getAPILevel() && ContextCompat.checkSelfPermission(context, perm.getPermission()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isRequiredForRecording() {
        return permissionDescription.getRequiredForRecording();
    }

    @Override
    public void askPermission(@NonNull final Activity activity) {
        // Collects only the permissions that apply at this API level and are not yet granted.
        final List<String> permissionsToAskFor = new ArrayList<>(0);

        boolean someMissing = false;
        for (final OSPermission perm : permissionDescription.getPermissions()) {
            if (Build.VERSION.SDK_INT >= perm.getAPILevel() && ContextCompat.checkSelfPermission(context, perm.getPermission()) != PackageManager.PERMISSION_GRANTED) {
                permissionsToAskFor.add(perm.getPermission());
                someMissing = true;
            }
        }

        // When nothing is missing, no dialog is shown and no result callback arrives for this
        // request code.
        if (someMissing)
            ActivityCompat.requestPermissions(activity,
                    permissionsToAskFor.toArray(Empty.stringArray), getPermissionsDialogCode());
    }

    /**
     * do we see the permission names in the application manifest?
     *
     * @return true if an applicable permission is requested in the manifest
     */
    protected boolean isAvailable() {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (packageInfo != null) {
                // Returns true as soon as one applicable permission appears in the manifest; not
                // all of them need to be declared.
                List<String> availablePermissions = Arrays.asList(packageInfo.requestedPermissions);
                for (OSPermission perm : permissionDescription.getPermissions()) {
                    if ((Build.VERSION.SDK_INT >= perm.getAPILevel()) && availablePermissions.contains(perm.getPermission())) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return false;
    }

    /**
     * Enable the permission - you should use the context that you passed into the constructor to check if already enabled
     *
     * @param activity
     * @return true if it becomes enabled
     */
    @Override
    public abstract boolean enable(final Activity activity);

    /**
     * Check if the permissions have been granted.
     *
     * @return true if enabled
     */
    @Override
    public abstract boolean isEnabled();

    @Override
    public String toString() {
        return "PermissionBase" +
                "{" +
                "permission=" + permissionDescription.getType() +
                ", permissionDescriptions=" + permissionDescription.getDescription(context) +
                '}';
    }
}
