/*
 * Checks how unconfirmed journeys become a launcher badge. With the badge setting on, fetching
 * unconfirmed journeys broadcasts their count, and a badge-count push broadcasts the count it
 * carries. installLauncher runs before the SDK starts, so the package manager already lists the
 * host's launcher activity and a receiver for the badge action. badgeCounts reads the counts back
 * from the broadcasts Robolectric recorded.
 */
package com.talvaria.android.vanguard.journeys.pending;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.rallevio.risk.telematics.vanguard.sdk.Vanguard;
import com.talvaria.android.vanguard.testing.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;
import java.util.Map;

import stubs.restapi.VanguardApiServer;

@RunWith(RobolectricTestRunner.class)
public class UnconfirmedJourneysBadgeTest {
    /**
     * Action of the badge broadcasts; the home-screen receiver is registered for it and
     * badgeCounts filters on it.
     */
    private static final String BADGE_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    private Context context;
    private VanguardApiServer server;

    @Before
    public void setUp() {
        context = TestHost.setUp();
        server = VanguardApiServer.start();
        installLauncher();
        TestHost.startSdk(server);
        TestHost.logIn(server);
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void journeysWaitingForConfirmationSetTheLauncherBadge() {
        SdkSettingUtil.setBooleanSetting(context, SdkSetting.ENABLE_BADGE_NOTIFICATION_UNCONFIRMED_JOURNEYS, true);
        // Two journeys uploaded for the user on the server give the count of 2 expected below; the
        // ids only need to differ.
        TestHost.uploadJourney(server, 4242, 6);
        TestHost.uploadJourney(server, 4243, 7);

        new AsyncTaskGetUnconfirmedJourneys(context).execute();
        // The fetch finishes asynchronously, so the test waits until at least one badge broadcast
        // exists.
        TestHost.waitFor("badge", () -> !badgeCounts().isEmpty());

        assertEquals(List.of(2), badgeCounts());
        // A single notifications request shows the count came from one fetch.
        assertEquals(1, server.requests("user/me/notifications").size());
    }

    @Test
    public void aBadgeCountPushSetsTheBadgeOnlyWithTheSettingOn() {
        // With the setting off the fetch returns null at once, and the request check below shows
        // the server was not contacted.
        assertNull(new AsyncTaskGetUnconfirmedJourneys(context).doInBackground());
        Vanguard.handlePushNotification(context, Map.of("action", "update-badge-count", "badge", "3"));
        assertTrue(server.requests("user/me/notifications").isEmpty());
        assertTrue(badgeCounts().isEmpty());

        SdkSettingUtil.setBooleanSetting(context, SdkSetting.ENABLE_BADGE_NOTIFICATION_UNCONFIRMED_JOURNEYS, true);
        Vanguard.handlePushNotification(context, Map.of("action", "update-badge-count", "badge", "3"));
        // Only the push made with the setting on is broadcast, so the list holds just its count,
        // 3, parsed from the string value.
        assertEquals(List.of(3), badgeCounts());
    }

    /** The device's part: the host app's launcher activity, and a home screen that takes badge counts */
    private void installLauncher() {
        ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        ComponentName main = new ComponentName(context.getPackageName(), "com.example.host.MainActivity");
        // An activity in the app's own package with a MAIN/LAUNCHER filter gives the package a
        // launcher entry to resolve.
        packageManager.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(main, launcher);
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.example.launcher";
        home.activityInfo.name = "com.example.launcher.BadgeReceiver";
        // Gives the badge action a receiver to resolve to, as a home screen that accepts badge
        // counts would.
        packageManager.addResolveInfoForIntent(new Intent(BADGE_UPDATE), home);
    }

    private List<Integer> badgeCounts() {
        // A broadcast without a badge_count extra maps to -1, so it shows up as a mismatch instead
        // of being dropped.
        return shadowOf((Application) context).getBroadcastIntents().stream().filter(i -> BADGE_UPDATE.equals(i.getAction()))
                .map(i -> i.getIntExtra("badge_count", -1)).toList();
    }
}
