/*
 * Maps each permission category the app handles to the platform strings it needs, the API level
 * from which each applies, string resources for title and description, an icon and whether
 * recording depends on it. Permission checks walk getPermissions and skip any entry whose level is
 * above the running SDK. fromPermission goes the other way, from a platform string back to its
 * category.
 */
package com.talvaria.android.vanguard.permissions;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDPermissionType;
import com.talvaria.android.vanguard.R;

import java.util.Arrays;

/**
 * Permissions that we use, but may not be required strictly by the sdk.
 */
public enum PermissionDescription {
    /**
     * BATTERY lists a settings action string rather than a manifest permission, applied from API
     * 23; it is not required for recording.
     */
    BATTERY(VGDPermissionType.BATTERY, new OSPermission[]{
            new OSPermission(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, Build.VERSION_CODES.M)   //>= Build.VERSION_CODES.M
    }, R.string.permission_BATTERY_title, R.string.permission_BATTERY_desc, R.drawable.baseline_battery_white_36, false),

    /**
     * Both Bluetooth entries apply from API 1, so they are checked on every device.
     */
    BLUETOOTH(VGDPermissionType.BLUETOOTH, new OSPermission[]{
            new OSPermission(Manifest.permission.BLUETOOTH, Build.VERSION_CODES.BASE), //1
            new OSPermission(Manifest.permission.BLUETOOTH_ADMIN, Build.VERSION_CODES.BASE)   //1

    }, R.string.permission_BLUETOOTH_title, R.string.permission_BLUETOOTH_desc, R.drawable.baseline_bluetooth_white_36, true),

    /**
     * The icon id is 0 here, the only entry with no drawable.
     */
    CAMERA(VGDPermissionType.CAMERA, new OSPermission[]{
            new OSPermission(Manifest.permission_group.CAMERA, Build.VERSION_CODES.BASE)   //1
    }, R.string.permission_CAMERA_title, R.string.permission_CAMERA_desc, 0, true),

    PHONE(VGDPermissionType.PHONE, new OSPermission[]{
            new OSPermission(Manifest.permission.READ_PHONE_STATE, Build.VERSION_CODES.BASE)  //1
    }, R.string.permission_PHONE_title, R.string.permission_PHONE_desc, R.drawable.baseline_smartphone_white_36, true),

    /**
     * ACTIVITY_RECOGNITION counts only from API 29; on older devices just the two location
     * permissions are checked.
     */
    LOCATION(VGDPermissionType.LOCATION, new OSPermission[]{
            new OSPermission(Manifest.permission.ACCESS_FINE_LOCATION, Build.VERSION_CODES.BASE), //1
            new OSPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Build.VERSION_CODES.BASE), //1
            new OSPermission(Manifest.permission.ACTIVITY_RECOGNITION, Build.VERSION_CODES.Q)  //29
    }, R.string.permission_LOCATION_title, R.string.permission_LOCATION_desc, R.drawable.baseline_room_white_36, true),

    //>= Build.VERSION_CODES.Q
    BACKGROUND_LOCATION(VGDPermissionType.BACKGROUND_LOCATION, new OSPermission[]{
            new OSPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION, Build.VERSION_CODES.Q)  //29
    }, R.string.permission_BACKGROUND_LOCATION_title, R.string.permission_BACKGROUND_LOCATION_desc, R.drawable.baseline_room_white_36, true),

    NOTIFICATIONS(VGDPermissionType.NOTIFICATIONS, new OSPermission[]{
            new OSPermission(Manifest.permission.POST_NOTIFICATIONS, Build.VERSION_CODES.TIRAMISU)  //33
    }, R.string.permission_NOTIFICATON_title, R.string.permission_NOTIFICATONS_desc, R.drawable.baseline_priority_high_white_36, false),

    /**
     * MOTION and BACKGROUND have empty arrays, so a check that loops over them finds nothing
     * missing and fromPermission never returns them.
     */
    MOTION(VGDPermissionType.MOTION, new OSPermission[]{}, R.string.permission_na, R.string.permission_na, R.drawable.baseline_sd_storage_white_36, true),

    BACKGROUND(VGDPermissionType.BACKGROUND, new OSPermission[]{}, R.string.permission_BACKGROUND_title, R.string.permission_BACKGROUND_desc, R.drawable.ic_baseline_settings_power_white_36, true);

    private final VGDPermissionType type;
    private final OSPermission[] permissions;
    private final int titleId;
    private final int descId;
    private final int iconId;
    private final boolean requiredForRecording;

    PermissionDescription(final VGDPermissionType type, final OSPermission[] permissions, final int titleId, final int descId, final int iconId, final boolean requiredForRecording) {
        this.type = type;
        this.permissions = permissions;
        this.titleId = titleId;
        this.descId = descId;
        this.iconId = iconId;
        this.requiredForRecording = requiredForRecording;
    }

    public VGDPermissionType getType() {
        return type;
    }

    private int getDescriptionId() {
        return descId;
    }

    public String getDescription(Context context) {
        return context.getString(getDescriptionId());
    }

    private int getTitleId() {
        return titleId;
    }

    public String getTitle(Context context) {
        return context.getString(getTitleId());
    }

    public int getIconId() {
        return iconId;
    }

    public boolean getRequiredForRecording() {
        return requiredForRecording;
    }

    /**
     * Returns the entry's own array, so writing into it changes that entry for every caller.
     */
    public OSPermission[] getPermissions() {
        return permissions;
    }

    /**
     * Matches case-insensitively and the first hit in declaration order wins, so
     * "android.permission.camera" matches CAMERA's entry when that holds the same string; returns
     * null when no entry lists it.
     */
    public static PermissionDescription fromPermission(final String permission) {
        for (PermissionDescription pd : PermissionDescription.values()) {
            for (OSPermission osPerm : pd.getPermissions()) {
                if (osPerm.getPermission().equalsIgnoreCase(permission)) return pd;
            }
        }
        return null;
    }

    /**
     * Title and description are resolved through the context, so it needs one that holds these
     * string resources.
     */
    public String toString(Context context) {
        return "Permission" +
                "{ type=" + getType() +
                ", permission[]=" + "\'" + Arrays.toString(getPermissions()) + "\'" +
                ", descId=" + getDescription(context) +
                ", titleId=" + getTitle(context) +
                ", iconId=" + getIconId() +
                '}';
    }
}
