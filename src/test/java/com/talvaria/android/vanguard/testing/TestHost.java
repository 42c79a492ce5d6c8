package com.talvaria.android.vanguard.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.Settings;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingsCache;
import com.rallevio.risk.telematics.vanguard.sdk.auth.VGDAuthDataRepository;
import com.rallevio.risk.telematics.vanguard.sdk.journey.data.JourneyRepository;
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.vanguard.permissions.PermissionsManager;
import com.talvaria.android.vanguard.sqlite.ContentProviderVanguard;
import com.talvaria.android.vanguard.sqlite.DatabaseAccess;
import com.talvaria.android.vanguard.sqlite.DatabaseHelperVanguard;
import com.talvaria.android.vanguard.utils.RestApi;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import stubs.keystore.AndroidKeyStoreProvider;

/**
 * Does the device's and the host app's part for a test: the keystore, the device id, a validated network,
 * WorkManager and the content provider whose URIs are set when it is created. The SDK's singletons are
 * dropped first, since each test runs in a new application.
 */
public final class TestHost {

    private TestHost() {
    }

    public static Context setUp() {
        for (Class<?> type : new Class<?>[]{DatabaseHelperVanguard.class, DatabaseAccess.class, SdkSettingsCache.class,
                VGDAuthDataRepository.class, JourneyRepository.class, PermissionsManager.class}) {
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
        ReflectionHelpers.setStaticField(RestApi.class, "client", null);
        ReflectionHelpers.setStaticField(VGDLogger.class, "logger", null);

        Context context = RuntimeEnvironment.getApplication();
        AndroidKeyStoreProvider.install();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5ab1e0d1d2c3b4a5");
        setNetwork(context, true);
        grantRequestedPermissions(context);
        WorkManagerTestInitHelper.initializeTestWorkManager(context,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        Robolectric.setupContentProvider(ContentProviderVanguard.class, context.getPackageName() + ".contentprovider");
        return context;
    }

    /** The user grants every permission the manifest requests */
    public static void grantRequestedPermissions(Context context) {
        try {
            String[] requested = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(requested);
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A validated Wi-Fi network, or none */
    public static void setNetwork(Context context, boolean connected) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (connected) {
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        shadowOf(connectivityManager).setNetworkCapabilities(connectivityManager.getActiveNetwork(), capabilities);
    }

    /** Runs the main looper until the condition holds: background work posts its results there */
    public static void waitFor(String what, java.util.function.BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + Duration.ofSeconds(20).toMillis();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
