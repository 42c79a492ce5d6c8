package com.talvaria.android.vanguard.permissions;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.rallevio.risk.telematics.vanguard.sdk.interfaces.IVGDPermission;
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.vanguard.permissions.permissons.dangerous.LocationPermission;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.wunelliutilities.Empty;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide holder of the permission objects whose isAvailable() is true. Every static helper
 * goes through the same instance and list.
 */
public class PermissionsManager {

    public static final int DEFAULT_REQUEST_PERMISSIONS_CODE = 100;

    private static PermissionsManager instance;

    private final Context context;
    private final List<PermissionBase> permissions = new ArrayList<>(0);

    /**
     * Constructs a new PermissionsManager
     */
    private PermissionsManager(Context context) {
        // Keeps the application context so the singleton never holds on to an Activity for the
        // life of the process.
        this.context = context.getApplicationContext();

        buildPermissions();
    }

    /**
     * @return The singleton instance of a PermissionsManager
     */
    public synchronized static PermissionsManager getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context builds the instance. Contexts passed on later calls
            // are not used.
            instance = new PermissionsManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Adds all required permissions that are known
     */
    public void buildPermissions() {
        // Clearing first lets this be called again to rebuild the list without duplicating
        // entries.
        permissions.clear();

        PermissionsDefined permissionsDefined = new PermissionsDefined(context);
        for (PermissionBase p : permissionsDefined) {
            // Unavailable permissions are dropped here, so none of the checks below ever see them.
            if (p.isAvailable()) {
                permissions.add(p);
            }
        }
    }

    /**
     * Matches by reference (==). Returns null when the description is absent, including when it
     * was filtered out as unavailable.
     */
    public PermissionBase getPermissionObject(PermissionDescription permissionDescription) {
        for (PermissionBase p : permissions) {
            if (p.getPermissionDescription() == permissionDescription) {
                return p;
            }
        }
        return null;
    }

    /**
     * Registers the needed listener for changes in the location providers
     */
    public static void registerLocationProviderChanged(Context context) {
        // Each call registers a new receiver. Not exported means other apps cannot send to it, but
        // the system's providers-changed broadcast is still delivered.
        ContextCompat.registerReceiver(context, new PermissionsLocationProviderChangedReceiver(), new IntentFilter("android.location.PROVIDERS_CHANGED"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * @return All the required permission objects that have been added to the PermissionsManager
     */
    private IVGDPermission[] getPermissions() {
        return permissions.toArray(Empty.permissionArray);
    }

    /**
     * @return All the permission objects required by the Vanguard SDK
     */
    public static IVGDPermission[] getPermissions(Context context) {
        return getInstance(context).getPermissions();
    }

    /**
     * @return A List of PermissionBase objects
     */
    private List<PermissionBase> getBasePermissions() {
        // Returns the live list, not a copy. Changes made by callers affect the manager, and
        // buildPermissions() clears it.
        return permissions;
    }

    /**
     * @return A List of PermissionBase objects
     */
    public static List<PermissionBase> getBasePermissions(Context context) {
        return getInstance(context).getBasePermissions();
    }

    /**
     * @param context of the running application.
     * @return List of permission objects that have returned false for isEnabled.
     */
    public static List<PermissionBase> getDisabledBasePermissions(Context context) {
        List<PermissionBase> disabledPermissions = new ArrayList<>(0);
        IVGDPermission[] allPermissions = getInstance(context).getPermissions();
        for (IVGDPermission permission : allPermissions) {
            // The cast holds because the list only ever receives PermissionBase objects.
            PermissionBase basePermission = (PermissionBase)permission;
            if (!basePermission.isEnabled()) {
                disabledPermissions.add(basePermission);
            }
        }        return disabledPermissions;
    }

    /**
     * @return whether we have all the required permissions
     */
    public static boolean hasAllPermissions(Context context, boolean useRequiredForRecording) {
        // A null context or an empty list yields true. A permission fails when it is either not
        // granted or not enabled. Each failing part is logged, then the first failure returns
        // false.
        if (context != null) {
            IVGDPermission[] permissions = PermissionsManager.getInstance(context).getPermissions();
            if (permissions != null && permissions.length > 0) {
                for (IVGDPermission permission : permissions) {
                    if (permission != null) {
                        boolean hasPermission = permission.hasPermission();
                        if (!(hasPermission && permission.isEnabled())) {
                            // Without the flag every permission counts, otherwise only those required for recording
                            if (!useRequiredForRecording || permission.isRequiredForRecording()) {
                                if (!hasPermission) {
                                    VGDLogger.e("PermissionsManager", "Permission error " + permission.getPermissionType());
                                }
                                if (!permission.isEnabled()) {
                                    VGDLogger.e("PermissionsManager", "Permission Enabled error " + permission.getPermissionType());
                                }
                                return false;
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Checks whether all permissions have been granted, ignoring whether they are enabled.
     */
    public static boolean hasAllPermissionsIgnoreEnable(Context context) {
        // A null context or an empty list yields true. Only the grant is checked here; isEnabled()
        // is never consulted.
        if (context != null) {
            IVGDPermission[] permissions = PermissionsManager.getInstance(context).getPermissions();
            if (permissions != null && permissions.length > 0) {
                for (IVGDPermission permission : permissions) {
                    if (permission != null) {
                        boolean hasPermission = permission.hasPermission();
                        if (!hasPermission) {
                            VGDLogger.e("PermissionsManager", "Permission error " + permission.getPermissionType());
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * @return whether the location permission is enabled in system settings
     */
    public static boolean isLocationPermissionEnabled(Context context) {
        // Uses a fresh LocationPermission rather than the managed one, so this works even if
        // location was filtered out of the list.
        LocationPermission locationPermission = new LocationPermission(context);
        return locationPermission.isEnabled();
    }

    public static boolean check(Context context) {
        // True when there is no active session. Otherwise only the permissions required for
        // recording must be granted and enabled.
        return !UserUtils.hasActiveSession(context) || PermissionsManager.hasAllPermissions(context, true);
    }

    /**
     * @return List of permissions not granted and Vanguard declares as required to be granted from
     * the user in the android app UI
     */
    private String[] getRequiredPermissions() {
        List<String> requiredPermissions = new ArrayList<>(0);
        List<PermissionBase> permissions = getBasePermissions(context);
        for (PermissionBase permission : permissions) {
            // Battery and background permissions always report hasPermission() true, so for them
            // only isEnabled() can add entries.
            if (permission.isUiRequired() && (!permission.hasPermission() || !permission.isEnabled())) {
                for (OSPermission osPermission : permission.getPermissionDescription().getPermissions()) {
                    // OS permissions above the device level are skipped. For example, an entry
                    // with API level 29 is left out on SDK 28.
                    if (Build.VERSION.SDK_INT >= osPermission.getAPILevel()) {
                        requiredPermissions.add(osPermission.getPermission());
                    }
                }
            }
        }
        return requiredPermissions.toArray(Empty.stringArray);
    }

    /**
     * @return List of permissions not granted and Vanguard declares as required to be granted from
     * the user in the android app UI
     */
    public static String[] getRequiredPermissions(Context context) {
        return getInstance(context).getRequiredPermissions();
    }
}
