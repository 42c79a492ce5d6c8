package com.talvaria.android.vanguard.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.rallevio.risk.telematics.vanguard.sdk.VGDUserManager;
import com.rallevio.risk.telematics.vanguard.sdk.Vanguard;
import com.talvaria.android.vanguard.devices.DeviceUtils;
import com.talvaria.android.vanguard.sqlite.ProviderUser;
import com.talvaria.android.vanguard.testing.TestHost;
import com.talvaria.android.vanguard.users.UserUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import stubs.restapi.VanguardApiServer;

@RunWith(RobolectricTestRunner.class)
public class ServerSettingsTest {
    private static final String USER = "driver@example.com", PASSWORD = "Secret-1";

    private Context context;
    private VanguardApiServer server;
    private final List<String> broadcasts = new ArrayList<>();

    @Before
    public void setUp() {
        context = TestHost.setUp();
        server = VanguardApiServer.start();
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
        IntentFilter filter = new IntentFilter(ServiceUpdateSettings.BROADCAST_SETTINGS_UPDATED);
        filter.addAction(ServiceUpdateSettings.BROADCAST_SETTINGS_UPDATE_FAILED);
        filter.addAction("com.talvaria.android.vanguard.user_deactivated");
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent.getAction().replaceAll(".*\\.", ""));
            }
        }, filter);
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
        broadcasts.clear();

        ServiceUpdateSettings.updateSettings(context);
        runJob(ServiceUpdateSettings.class);

        assertEquals(2500, (int) SdkSettingUtil.getIntegerSetting(context, SdkSetting.VGDSettingJourneyValidationMinimumDistance));
        assertEquals("0", SdkSettingUtil.getStringSetting(context, SdkSetting.VGDSettingJourneyCollectionEnabled));
        assertEquals(48, SdkSettingUtil.getLongSetting(context, SdkSetting.ADNA_DELAY));
        assertTrue(UserUtils.getActiveUser(context).isAdnaPostThreshold());
        long timestamp = SettingsUtils.getSettingsTimestamp(context);
        assertTrue(timestamp >= before && timestamp < System.currentTimeMillis() + 1000);
        assertEquals(List.of("settings_updated"), broadcasts);
    }

    @Test
    public void withoutASessionTheSyncOnlyBroadcastsAndThePingOnlyRearms() {
        ServiceUpdateSettings.updateSettings(context);
        TestHost.waitFor("broadcast", () -> !broadcasts.isEmpty());
        ServicePingSettings.sendSettings(context);
        runJob(ServicePingSettings.class);

        assertEquals(List.of("settings_updated"), broadcasts);
        assertNull(context.getSystemService(JobScheduler.class).getPendingJob(jobId(ServiceUpdateSettings.class)));
        assertNotNull(pingAlarm(shadowOf(context.getSystemService(AlarmManager.class))));
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void aDeactivatedUserIsLoggedOutAndRemovedInsteadOfGettingSettings() {
        logIn();
        int userId = UserUtils.getActiveUserId(context);
        server.deactivate(USER);
        server.putSetting("minjourneydistance", 2500);
        broadcasts.clear();

        ServiceUpdateSettings.updateSettings(context);
        runJob(ServiceUpdateSettings.class);

        assertEquals(1000, (int) SdkSettingUtil.getIntegerSetting(context, SdkSetting.VGDSettingJourneyValidationMinimumDistance));
        assertEquals(-1, UserUtils.getActiveUserId(context));
        assertFalse(DeviceUtils.deviceUpdatedWithVulcan(context));
        try (Cursor user = context.getContentResolver().query(ProviderUser.getUriGetUser(context), null, "_id = " + userId, null, null)) {
            assertEquals(0, user.getCount());
        }
        assertTrue(broadcasts.containsAll(List.of("user_deactivated", "settings_updatefailed")));
    }

    @Test
    public void settingsPingIsSentWhenItsAlarmFiresOrAPushAsksAndTheAlarmIsRearmed() {
        logIn();
        ServicePingSettings.setupServicePingAlarm(context);
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = pingAlarm(alarms);
        assertEquals(7200_000L, alarm.triggerAtTime - SystemClock.elapsedRealtime(), 1000);
        context.getSystemService(JobScheduler.class).cancelAll();

        alarms.fireAlarm(alarm);
        TestHost.waitFor("ping job", () -> context.getSystemService(JobScheduler.class).getPendingJob(jobId(ServicePingSettings.class)) != null);
        runJob(ServicePingSettings.class);

        assertEquals(1, server.pings().size());
        JsonObject ping = server.pings().get(0).body();
        assertEquals(USER, server.pings().get(0).username());
        assertEquals("Android", ping.getAsJsonObject("app").get("type").getAsString());
        assertEquals(context.getPackageName(), ping.getAsJsonObject("app").get("package").getAsString());
        assertNotNull(pingAlarm(alarms));

        Vanguard.handlePushNotification(context, Map.of("action", "sendSettingsPing"));
        runJob(ServicePingSettings.class);
        assertEquals(2, server.pings().size());
    }

    private ShadowAlarmManager.ScheduledAlarm pingAlarm(ShadowAlarmManager alarms) {
        return alarms.getScheduledAlarms().stream()
                .filter(a -> shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(ServicePingSettingsReceiver.class.getName()))
                .findFirst().orElse(null);
    }

    private void logIn() {
        server.registerUser(USER, PASSWORD);
        new Vanguard(context).initialize("test-api-key", server.baseUrl());
        AtomicBoolean done = new AtomicBoolean();
        new VGDUserManager(context).startUserSessionWithUsername(USER, PASSWORD, (user, error) -> done.set(true));
        TestHost.waitFor("login and the start's ping", () -> done.get() && DeviceUtils.deviceUpdatedWithVulcan(context)
                && context.getSystemService(JobScheduler.class).getPendingJob(jobId(ServicePingSettings.class)) != null);
    }

    private static int jobId(Class<?> type) {
        return type.getSimpleName().hashCode();
    }

    /** Does what Android does with an enqueued job: runs the service's work off the main thread */
    private void runJob(Class<? extends JobIntentService> type) {
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        assertNotNull(type.getSimpleName() + " enqueued", scheduler.getPendingJob(jobId(type)));
        scheduler.cancel(jobId(type));
        JobIntentService service = Robolectric.setupService(type);
        Thread worker = new Thread(() -> ReflectionHelpers.callInstanceMethod(JobIntentService.class, service, "onHandleWork",
                ClassParameter.from(Intent.class, new Intent())));
        worker.start();
        TestHost.waitFor(type.getSimpleName(), () -> !worker.isAlive());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
