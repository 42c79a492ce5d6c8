/*
 * Stateless static helpers that query the package manager, resources, display metrics, locale and
 * global settings. isUsingDebugKey picks package-manager flags and signature accessors by API
 * level, then matches the app's signatures against a resource list of debug signatures.
 * verifyInstallationSource accepts either a recognised installer or a debug-key build. The
 * remaining helpers each stand alone, and several swallow exceptions and return a fallback (false,
 * -1 or null).
 */
package com.talvaria.android.wunelliutilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.provider.Settings;
import android.util.TypedValue;

import androidx.annotation.RequiresApi;

import com.rallevio.risk.mobile.telematics.vanguardshared.utils.LocaleUtils;
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.vanguard.R;

import java.util.List;

public class SystemUtils
{
    public static boolean isUsingDebugKey(Context context)
    {
        try
        {
            // The flag passed here decides which PackageInfo field is filled, so it must match the
            // accessor used at the signature lookup below: the P+ flag pairs with getSignatures
            // and the older flag with getSignaturesOld.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P ? getSigningRequest() : getSigningRequestOld());

            // Only a debuggable build signed with a known debug signature counts as using the debug key.
            boolean isDebuggable = ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

            String[] debugSignatures = context.getResources().getStringArray(R.array.debug_signatures);

            for (String debugSignature : debugSignatures)
            {
                Signature[] signatures = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P ? getSignatures(packageInfo) : getSignaturesOld(packageInfo);
                for (Signature signature : signatures)
                {
                    // toCharsString gives the signature's hex text, so entries in the
                    // debug_signatures array must be stored in that form to match.
                    if (signature.toCharsString().equals(debugSignature))
                    {
                        if (isDebuggable)
                            return true;
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any failure, such as a missing package or resource, is logged and the method falls
            // through to return false.
            VGDLogger.e("SystemUtils", "Exception thrown when determining whether debug keystore used.", e);
        }
        return false;
    }

    /**
     * Used with getSignatures; on P and later, signing certificates come back in signingInfo
     * rather than in signatures.
     */
    @RequiresApi(api = Build.VERSION_CODES.P)
    private static int getSigningRequest()
    {
        return PackageManager.GET_SIGNING_CERTIFICATES;
    }

    private static int getSigningRequestOld()
    {
        return PackageManager.GET_SIGNATURES;
    }

    @RequiresApi(api = android.os.Build.VERSION_CODES.P)
    private static Signature[] getSignatures(PackageInfo packageInfo)
    {
        return packageInfo.signingInfo.getApkContentsSigners();
    }

    private static Signature[] getSignaturesOld(PackageInfo packageInfo)
    {
        return packageInfo.signatures;
    }

    public static boolean verifyInstallationSource(Context context)
    {
        String installer = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            try
            {
                installer = context.getPackageManager()
                        .getInstallSourceInfo(context.getPackageName())
                        .getInstallingPackageName();
            }
            catch (Exception ignored) {}
        }
        else
        {
            installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        }

        // && binds tighter than ||, so this is (installer starts with the Play package name) or a
        // debug-key build; a null installer, including one left null by the swallowed exception on
        // R+, still passes for debug-key builds.
        return (installer != null && installer.startsWith("com.android.vending") || SystemUtils.isUsingDebugKey(context));
    }

    public static boolean isIntentAvailable(Context context, String action)
    {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        final int FLAGS = PackageManager.MATCH_DEFAULT_ONLY;
        // MATCH_DEFAULT_ONLY limits matches to activities that accept the default category, the
        // same set an implicit startActivity would consider.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, FLAGS);
        return list.size() > 0;
    }

    public static int pixelsToDip(Context context, int pixels)
    {
        float scale = context.getResources().getDisplayMetrics().density;
        // Divides by the density and truncates; for example, 301 pixels at density 2.0 gives
        // 150.5, which becomes 150.
        return (int) (pixels / scale);
    }

    public static int dipToPixels(Context context, int dip)
    {
        // applyDimension multiplies dip by the density, and the cast truncates; for example, 10
        // dip at density 1.5 gives 15.
        return (int)
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    public static boolean canObtainGooglePlayServices()
    {
        // Decided from the locale's country code only, not from the device or network.
        if (LocaleUtils.getLocale().getCountry().equals("CN"))
        {
            // No Google Play Services in China
            return false;
        }

        return true;
    }

    public static boolean isAppPresent(Context context, String appName)
    {
        boolean appInstalled = false;

        // Scans every installed application and does not stop at the first match; the result is
        // true if any package name equals appName.
        for (ApplicationInfo packageInfo : context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA))
        {
            if (packageInfo.packageName.equals(appName))
                appInstalled = true;
        }

        return appInstalled;
    }

    public static int getAppVersion(Context context, String appName)
    {
        // -1 is returned when appName is not among the listed applications or when its package
        // info lookup fails.
        int version = -1;

        for (ApplicationInfo packageInfo : context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA))
        {
            if (packageInfo.packageName.equals(appName))
            {
                try
                {
                    version = context.getPackageManager().getPackageInfo(appName, 0).versionCode;
                }
                catch (PackageManager.NameNotFoundException ignored) {}
            }
        }

        return version;
    }

    public static String getSdkVersion(Context context)
    {
        String sdkVer = null;

        try
        {
            ApplicationInfo ai = context
                    .getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // When the manifest declares no meta-data, metaData is null; the resulting exception
            // is logged and null is returned.
            sdkVer = ai.metaData.getString("vanguard_version");
        }
        catch (Exception e)
        {
            VGDLogger.e("SystemUtils", "Failed to load meta-data: " + e.getMessage());
        }

        return sdkVer;
    }

    @SuppressLint("NewApi")
    public static boolean isAirplaneModeOn(Context context)
    {
        // A missing setting reads as the default 0, so it reports airplane mode as off.
        return Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }
}
