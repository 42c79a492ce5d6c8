/*
 * Covers the settings services. The settings sync copies server values into SDK settings and the
 * user, and records a timestamp. The ping job sends app details and re-arms its alarm. A
 * deactivated user's sync logs the user out and deletes them. received collects the local
 * broadcasts for three actions from setUp onward, and broadcasts strips their package for
 * comparison. logIn starts the SDK and waits for the ping job the start queues.
 */
package com.talvaria.android.vanguard.settings;

import static com.talvaria.android.vanguard.testing.TestHost.PASSWORD;
import static com.talvaria.android.vanguard.testing.TestHost.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;

import com.google.gson.JsonObject;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.rallevio.risk.telematics.vanguard.sdk.Vanguard;
import com.talvaria.android.vanguard.devices.DeviceUtils;
import com.talvaria.android.vanguard.sqlite.ProviderUser;
import com.talvaria.android.vanguard.testing.TestHost;
import com.talvaria.android.vanguard.users.UserUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.Map;

import stubs.restapi.VanguardApiServer;

@RunWith(RobolectricTestRunner.class)
public class ServerSettingsTest {
    private Context context;
    private VanguardApiServer server;
    private List<Intent> received;

    @Before
    public void setUp() {
        context = TestHost.setUp();
        server = VanguardApiServer.start();
        // Registered before any SDK start, so broadcasts from log-in are caught too; tests clear
        // the list when only later ones count.
        received = TestHost.localBroadcasts(ServiceUpdateSettings.BROADCAST_SETTINGS_UPDATED,
                ServiceUpdateSettings.BROADCAST_SETTINGS_UPDATE_FAILED, "com.talvaria.android.vanguard.user_deactivated");
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void settingsSyncStoresTheServersSettingsAndTheirTimestamp() {
        logIn();
        long before = System.currentTimeMillis();
        server.putSetting("minjourneydistance", 2500);
        server.putSetting("collecttrips", false);
        server.putSetting("adnajourneydelay", 2);
        server.putSetting("adnapostthreshold", true);
        // Clearing drops the log-in's broadcasts, so only the sync's own broadcast is compared.
        received.clear();

        ServiceUpdateSettings.updateSettings(context);
        TestHost.runJob(ServiceUpdateSettings.class);

        assertEquals(2500, (int) SdkSettingUtil.getIntegerSetting(context, SdkSetting.VGDSettingJourneyValidationMinimumDistance));
        // The boolean false is stored as the string "0".
        assertEquals("0", SdkSettingUtil.getStringSetting(context, SdkSetting.VGDSettingJourneyCollectionEnabled));
        // The server's value of 2 is stored as 48.
        assertEquals(48, SdkSettingUtil.getLongSetting(context, SdkSetting.ADNA_DELAY));
        // adnapostthreshold lands on the active user, not in the SDK settings.
        assertTrue(UserUtils.getActiveUser(context).isAdnaPostThreshold());
        long timestamp = SettingsUtils.getSettingsTimestamp(context);
        // The timestamp falls between the test's start and now, with one second of slack.
        assertTrue(timestamp >= before && timestamp < System.currentTimeMillis() + 1000);
        assertEquals(List.of("settings_updated"), broadcasts());
    }

    @Test
    public void withoutASessionTheSyncOnlyBroadcastsAndThePingOnlyRearms() {
        ServiceUpdateSettings.updateSettings(context);
        // Without a session the sync queues no job and only broadcasts settings_updated; it
        // arrives asynchronously, hence the wait.
        TestHost.waitFor("broadcast", () -> !received.isEmpty());
        ServicePingSettings.sendSettings(context);
        TestHost.runJob(ServicePingSettings.class);

        assertEquals(List.of("settings_updated"), broadcasts());
        assertNull(TestHost.pendingJob(ServiceUpdateSettings.class));
        // No sync job is pending and no request reached the server, yet the ping run still set its
        // alarm again.
        assertNotNull(TestHost.alarmFor(ServicePingSettingsReceiver.class));
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void aDeactivatedUserIsLoggedOutAndRemovedInsteadOfGettingSettings() {
        logIn();
        int userId = UserUtils.getActiveUserId(context);
        // The next sync sees a deactivated account, and the setting queued after it is never
        // stored.
        server.deactivate(USER);
        server.putSetting("minjourneydistance", 2500);
        received.clear();

        ServiceUpdateSettings.updateSettings(context);
        TestHost.runJob(ServiceUpdateSettings.class);

        // The minimum distance stays at 1000 instead of the server's 2500.
        assertEquals(1000, (int) SdkSettingUtil.getIntegerSetting(context, SdkSetting.VGDSettingJourneyValidationMinimumDistance));
        // An active user id of -1 means no user is active.
        assertEquals(-1, UserUtils.getActiveUserId(context));
        assertFalse(DeviceUtils.deviceUpdatedWithVulcan(context));
        try (Cursor user = context.getContentResolver().query(ProviderUser.getUriGetUser(context), null, "_id = " + userId, null, null)) {
            assertEquals(0, user.getCount());
        }
        assertTrue(broadcasts().containsAll(List.of("user_deactivated", "settings_updatefailed")));
        assertFalse(UserUtils.hasActiveSession(context));
        assertNull(TestHost.pendingJob(ServiceUpdateSettings.class));
        ServicePingSettings.sendSettings(context);
        TestHost.runJob(ServicePingSettings.class);
        // With no active session the ping sends nothing.
        assertTrue(server.pings().isEmpty());

        server.user(USER).deactivated = false;
        // Once the account is reactivated on the server, the same credentials start a session
        // without error.
        assertNull(TestHost.startSession(USER, PASSWORD).error());
    }

    @Test
    public void settingsPingIsSentWhenItsAlarmFiresOrAPushAsksAndTheAlarmIsRearmed() {
        logIn();
        ServicePingSettings.setupServicePingAlarm(context);
        ShadowAlarmManager.ScheduledAlarm alarm = TestHost.alarmFor(ServicePingSettingsReceiver.class);
        // The alarm is due two hours, 7,200,000 ms, from now, within one second.
        assertEquals(7200_000L, alarm.triggerAtTime - SystemClock.elapsedRealtime(), 1000);
        // Cancelling all jobs removes the ping job queued by the log-in, so the job awaited next
        // can only come from the alarm.
        context.getSystemService(JobScheduler.class).cancelAll();

        shadowOf(context.getSystemService(AlarmManager.class)).fireAlarm(alarm);
        // Firing the alarm reaches ServicePingSettingsReceiver, and the ping job appears
        // asynchronously afterwards.
        TestHost.waitFor("ping job", () -> TestHost.pendingJob(ServicePingSettings.class) != null);
        TestHost.runJob(ServicePingSettings.class);

        assertEquals(1, server.pings().size());
        JsonObject ping = server.pings().get(0).body();
        assertEquals(USER, server.pings().get(0).username());
        assertEquals("Android", ping.getAsJsonObject("app").get("type").getAsString());
        assertEquals(context.getPackageName(), ping.getAsJsonObject("app").get("package").getAsString());
        // After sending, the ping has armed its alarm again.
        assertNotNull(TestHost.alarmFor(ServicePingSettingsReceiver.class));

        // A sendSettingsPing push queues the same ping job as the alarm does.
        Vanguard.handlePushNotification(context, Map.of("action", "sendSettingsPing"));
        TestHost.runJob(ServicePingSettings.class);
        assertEquals(2, server.pings().size());
    }

    private void logIn() {
        TestHost.startSdk(server);
        TestHost.logIn(server);
        // Waits for the ping job the SDK start queues, so later checks on pending jobs do not race
        // it.
        TestHost.waitFor("the start's ping", () -> TestHost.pendingJob(ServicePingSettings.class) != null);
    }

    /** The actions broadcast, without their package */
    private List<String> broadcasts() {
        // The greedy pattern keeps the text after the last dot, so
        // "com.talvaria.android.vanguard.user_deactivated" becomes "user_deactivated".
        return received.stream().map(intent -> intent.getAction().replaceAll(".*\\.", "")).toList();
    }
}
