/*
 * Forwards logging and custom-key calls to Crashlytics through reflection, so the app runs whether
 * or not the library is bundled. Every public logging or setter method builds a
 * ReflectionLibraryArgs with the target method name, exact parameter types and boxed arguments. It
 * then passes them to call(), which does nothing when the Crashlytics or Fabric class is missing.
 * IllegalStateExceptions whose message starts with "Crashlytics" are swallowed by call() and by
 * the Fabric check. initialize() must run after Fabric is set up, since it only attaches the user
 * token and version keys when Fabric reports it is initialized.
 */
package com.talvaria.android.vanguard.crashlytics;

import android.content.Context;
import android.os.Build;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.talvaria.android.vanguard.R;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.wunelliutilities.Empty;
import com.talvaria.android.wunelliutilities.ReflectionLibrary;
import com.talvaria.android.wunelliutilities.ReflectionLibraryArgs;
import com.talvaria.android.wunelliutilities.StringUtils;

/**
 * Utility class to intercept or perform methods on the Crashlytic Logging
 * library.
 */
public class CrashlyticsLogger
{
    // The CrashLytics class to look for
    private static final String crashlytics = "com.crashlytics.android.Crashlytics";
    /**
     * Both this class and the Crashlytics class must resolve for any call to be forwarded.
     */
    private static final String ioFabric = "io.fabric.sdk.android.Fabric";

    /**
     * Determines whether CrashLytics is available
     *
     * @return {@code true} if CrashLytics is installed
     */
    private static boolean isCrashLyticsInstalled()
    {
        // If either class name fails to resolve, every method in this class becomes a no-op.
        return (ReflectionLibrary.isInstalled(crashlytics) && ReflectionLibrary.isInstalled(ioFabric));
    }

    /**
     * Invokes Fabric's no-argument isInitialized through reflection and casts the result to
     * Boolean.
     */
    private static boolean isFabricInitialized(final Context context)
    {
        boolean initialized ;

        // An IllegalStateException with a Crashlytics message is treated as not initialized, so
        // initialize() skips its work instead of failing.
        try
        {
            // Check to see if Fabric is installed, if so it needs to be initialized...
            initialized = (Boolean) ReflectionLibrary.call(context, new ReflectionLibraryArgs(ioFabric, "isInitialized", Empty.classArray, Empty.objectArray));
        }
        catch (final IllegalStateException illegalStateException)
        {
            // Ignore crash analytic exceptions
            if (illegalStateException.getMessage().startsWith("Crashlytics"))
            {
                initialized = false;
            }
            else
            {
                // Any other IllegalStateException propagates to the caller of initialize().
                throw illegalStateException;
            }
        }

        return initialized;
    }

    /**
     * Checks class presence and then Fabric initialization, short-circuiting so the reflective
     * Fabric call is never made when the classes are missing.
     */
    public static void initialize(final Context context)
    {
        if (CrashlyticsLogger.isCrashLyticsInstalled() && CrashlyticsLogger.isFabricInitialized(context))
        {
            final String userToken = UserUtils.getActiveUserToken(context);
            // A null, empty or whitespace-only token skips the identifier, but the version keys
            // are still set.
            if (!StringUtils.isNullOrWhiteSpace(userToken))
                CrashlyticsLogger.setUserIdentifier(context, userToken);

            // log the telematics version with the app name and version code.
            String telematicsVersion = String.format("%s:%s - GitHash:%s"
                    , SdkSettingUtil.getStringSetting(context, SdkSetting.APP_NAME)
                    , context.getString(R.string.app_version_name)
                    , context.getString(R.string.app_hash));

            // log the Vanguard version and its git hash
            String vanguardVersion = String.format("Vanguard:%s - GitHash:%s", "34.2.15.13.12345", "a2057da2");

            // log the version of the operating system and model of the device.
            String osVersion = "Android " + android.os.Build.VERSION.RELEASE;
            // Manufacturer and model joined by one space.
            String device = String.format("%s %s", android.os.Build.MANUFACTURER, android.os.Build.MODEL);

            // These four keys are attached through setString, so they travel with later crash
            // reports under these exact names.
            CrashlyticsLogger.setString(context, "telematicsVersion", telematicsVersion);
            CrashlyticsLogger.setString(context, "vanguardVersion", vanguardVersion);
            CrashlyticsLogger.setString(context, "osVersion", osVersion);
            CrashlyticsLogger.setString(context, "device", device);
        }
    }

    /**
     * Central gate for all forwarded calls; it checks only that the classes exist, not that Fabric
     * is initialized.
     */
    private static void call(final Context context, final ReflectionLibraryArgs args)
    {
        if (isCrashLyticsInstalled())
        {
            try
            {
                // The target is resolved by class name, method name and the given parameter type
                // array.
                ReflectionLibrary.call(context, args);
            }
            catch (final IllegalStateException illegalStateException)
            {
                // Ignore crash analytic exceptions
                if (!illegalStateException.getMessage().startsWith("Crashlytics"))
                {
                    // Other IllegalStateExceptions are rethrown, so callers see failures that did
                    // not come from Crashlytics.
                    throw illegalStateException;
                }
            }
        }
    }

    public static void logException(final Context context, final Throwable throwable)
    {
        // The parameter type array must match the target signature exactly for the reflective
        // lookup to find it.
        call(context, new ReflectionLibraryArgs(crashlytics, "logException", new Class[]{Throwable.class}, new Object[]{throwable}));
    }

    public static void log(final Context context, final String message)
    {
        call(context, new ReflectionLibraryArgs(crashlytics, "log", new Class[]{String.class}, new Object[]{message}));
    }

    public static void log(final Context context, final int priority, final String tag, final String msg)
    {
        // Primitive int.class is used for priority; the value is autoboxed into the Object array.
        call(context, new ReflectionLibraryArgs(crashlytics, "log", new Class[]{int.class, String.class, String.class}, new Object[]{priority, tag, msg}));
    }

    private static void setUserIdentifier(final Context context, final String identifier)
    {
        // Private and used only by initialize() to attach the active user token.
        call(context, new ReflectionLibraryArgs(crashlytics, "setUserIdentifier", new Class[]{String.class}, new Object[]{identifier}));
    }

    public static void setUserName(final Context context, final String name)
    {
        call(context, new ReflectionLibraryArgs(crashlytics, "setUserName", new Class[]{String.class}, new Object[]{name}));
    }

    public static void setUserEmail(final Context context, final String email)
    {
        call(context, new ReflectionLibraryArgs(crashlytics, "setUserEmail", new Class[]{String.class}, new Object[]{email}));
    }

    private static void setString(final Context context, final String key, final String value)
    {
        // Private and used only by initialize() for the four version and device keys.
        call(context, new ReflectionLibraryArgs(crashlytics, "setString", new Class[]{String.class, String.class}, new Object[]{key, value}));
    }

    public static void setBool(final Context context, final String key, final boolean value)
    {
        // boolean.class, not Boolean.class, so the lookup matches a primitive parameter.
        call(context, new ReflectionLibraryArgs(crashlytics, "setBool", new Class[]{String.class, boolean.class}, new Object[]{key, value}));
    }

    public static void setDouble(final Context context, final String key, final double value)
    {
        call(context, new ReflectionLibraryArgs(crashlytics, "setDouble", new Class[]{String.class, double.class}, new Object[]{key, value}));
    }

    public static void setFloat(final Context context, final String key, final float value)
    {
        call(context, new ReflectionLibraryArgs(crashlytics, "setFloat", new Class[]{String.class, float.class}, new Object[]{key, value}));
    }

    public static void setInt(final Context context, final String key, final int value)
    {
        // The setters for int, long, float and double follow the same pattern, each pairing a
        // String key with the matching primitive class.
        call(context, new ReflectionLibraryArgs(crashlytics, "setInt", new Class[]{String.class, int.class}, new Object[]{key, value}));
    }

    public static void setLong(final Context context, final String key, final long value)
    {
        call(context, new ReflectionLibraryArgs(crashlytics, "setLong", new Class[]{String.class, long.class}, new Object[]{key, value}));
    }
}
