/*
 * Ties both the granted and enabled states to whether notifications are on for the app, so turning
 * them off fails both checks in hasAllPermissions at once. Instead of a runtime prompt,
 * askPermission opens the app's system settings page.
 */
package com.talvaria.android.vanguard.permissions.permissons.safe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.talvaria.android.vanguard.R;
import com.talvaria.android.vanguard.permissions.PermissionBase;
import com.talvaria.android.vanguard.permissions.PermissionDescription;
import com.talvaria.android.vanguard.permissions.PermissionsManager;
import com.talvaria.android.wunelliutilities.ThreadSafeToast;

public class NotificationsPermission extends PermissionBase {

    public NotificationsPermission(Context context) {
        // The boolean passed to the base constructor is true only on Android 13 (TIRAMISU) and
        // newer, false on older releases.
        super(context, PermissionDescription.NOTIFICATIONS, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU, PermissionsManager.DEFAULT_REQUEST_PERMISSIONS_CODE);
    }

    @Override
    public boolean hasPermission() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    @Override
    public void askPermission(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        // getPermissionsDialogCode is reused as the request code for the return from the settings
        // screen.
        activity.startActivityForResult(intent, getPermissionsDialogCode());
        // The hint toast is shown only when the SDK setting IS_SHOW_TOAST is true.
        if (SdkSettingUtil.getBooleanSetting(context, SdkSetting.IS_SHOW_TOAST)) {
            ThreadSafeToast.toast(activity, activity.getString(R.string.permissions_notification_grant), Toast.LENGTH_LONG);
        }
    }

    @Override
    public boolean isEnabled() {
        return hasPermission();
    }

    @Override
    public boolean enable(Activity activity) {
        // Returns success without taking any action.
        return true;
    }

    @Override
    protected boolean isAvailable() {
        return true;
    }
}
