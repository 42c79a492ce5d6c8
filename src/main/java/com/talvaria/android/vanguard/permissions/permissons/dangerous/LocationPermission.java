/*
 * Models the foreground location entry, which counts as enabled when LocationUtils.isGpsEnabled
 * reports true; PermissionsManager.isLocationPermissionEnabled builds a fresh instance just to
 * read that. enable runs the same asynchronous Google Play services settings check as the
 * background variant, offering the system dialog to switch location on when the failure is
 * resolvable.
 */
package com.talvaria.android.vanguard.permissions.permissons.dangerous;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.tasks.OnFailureListener;
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.vanguard.permissions.PermissionBase;
import com.talvaria.android.vanguard.permissions.PermissionDescription;
import com.talvaria.android.vanguard.permissions.PermissionsManager;
import com.talvaria.android.wunelliutilities.LocationUtils;

public class LocationPermission extends PermissionBase {

    /**
     * Constructs a new {@link LocationPermission}.
     *
     * @param context - The context for this class.
     */
    public LocationPermission(Context context) {
        super(context, PermissionDescription.LOCATION, true, PermissionsManager.DEFAULT_REQUEST_PERMISSIONS_CODE);
    }

    @Override
    public boolean isEnabled() {
        // Unlike the grant, this can be false while the permission is held, which makes
        // hasAllPermissions fail and can make getRequiredPermissions list the entry.
        return LocationUtils.isGpsEnabled(context);
    }

    @Override
    public boolean enable(Activity activity) {
        locationChecker(activity);
        // False because the check only starts here and its outcome arrives later.
        return false;
    }

    /**
     * Checks if the location functionality is available.
     *
     * @param activity - The activity for which this method is being invoked.
     */
    private void locationChecker(Activity activity) {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY));
        // Successful checks need no action, so only a failure listener is attached, scoped to the
        // activity so it is dropped when that activity stops.
        LocationServices.getSettingsClient(activity).checkLocationSettings(builder.build())
                .addOnFailureListener(activity, new MyOnFailureListener(activity));
    }

    private static class MyOnFailureListener implements OnFailureListener {
        private final Activity activity;
        MyOnFailureListener(Activity activity) {
            this.activity = activity;
        }
        @Override
        public void onFailure(@NonNull Exception e) {
            if (e instanceof ResolvableApiException) {
                try {
                    ResolvableApiException resolvable = (ResolvableApiException) e;
                    // Request code 0 identifies the result in the activity's onActivityResult;
                    // non-resolvable failures are ignored.
                    resolvable.startResolutionForResult(activity, 0);
                } catch (IntentSender.SendIntentException sendEx) {
                    VGDLogger.w("LocationPermission", "Vanguard error trying to get location permission: "+sendEx);
                }
            }
        }
    }
}
