/*
 * Reads this installed app's own version name and version code from PackageManager.
 * getCurrentAppVersionCode picks the long-code API on Android P and later and the int versionCode
 * field below it. It falls back to 0 when the package lookup fails, and getCurrentAppVersion falls
 * back to "".
 */
package com.talvaria.android.vanguard.appupdate;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;

public class AppUpdateManager {

    private static final String CLASS_TAG = "AppUpdateManager";

    public static String getCurrentAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            VGDLogger.e(CLASS_TAG, "Unable to get version name", e);
            return "";
        }
    }

    public static int getAppVersionCode(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }

    @RequiresApi(api = Build.VERSION_CODES.P)
    public static int getAppVersionCodeP(Context context) throws PackageManager.NameNotFoundException {
        // The cast keeps only the low 32 bits of the long version code, so any major-version part
        // in the high bits is dropped.
        return (int) context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
    }

    public static int getCurrentAppVersionCode(Context context) {
        // 0 is returned if the lookup below throws NameNotFoundException.
        int currentVersionCode = 0;
        try {
            // The API check guards the call to getLongVersionCode, which requires API level P.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                currentVersionCode = AppUpdateManager.getAppVersionCodeP(context);
            }
            else {
                currentVersionCode = AppUpdateManager.getAppVersionCode(context);
            }
        } catch (PackageManager.NameNotFoundException e) {
            VGDLogger.e(CLASS_TAG, "Unable to get version code", e);
        }
        return currentVersionCode;
    }
}
