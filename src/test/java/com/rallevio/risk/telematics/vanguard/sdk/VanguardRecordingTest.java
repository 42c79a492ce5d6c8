package com.rallevio.risk.telematics.vanguard.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.job.JobScheduler;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Parcel;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyErrorReason;
import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyStartType;
import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyStopType;
import com.rallevio.risk.telematics.vanguard.sdk.errors.VGDJourneyError;
import com.rallevio.risk.telematics.vanguard.sdk.interfaces.IVGDJourneyManager;
import com.rallevio.risk.telematics.vanguard.sdk.interfaces.IVGDJourneyRecording;
import com.rallevio.risk.telematics.vanguard.sdk.journey.ServiceRecordJourney;
import com.rallevio.risk.telematics.vanguard.sdk.notifications.NotificationConfig;
import com.talvaria.android.vanguard.dal.DalJourney;
import com.talvaria.android.vanguard.journeys.ServiceBulkProcess;
import com.talvaria.android.vanguard.journeys.statistics.ServiceGetJourneyStatistics;
import com.talvaria.android.vanguard.settings.ServiceUpdateSettings;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.sqlite.ProviderMetrics;
import com.talvaria.android.vanguard.testing.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import stubs.restapi.VanguardApiServer;

@RunWith(RobolectricTestRunner.class)
public class VanguardRecordingTest {

    private static final String UPLOAD_WORK = "VanguardPeriodicJourneyUpload";
    private static final String SECOND_DRIVER = "second@example.com";

    private Context context;
    private VanguardApiServer server;
    private Vanguard vanguard;
    private LocationManager locationManager;
    private ServiceController<ServiceRecordJourney> service;
    private final List<Object> events = new ArrayList<>();
    private final IVGDJourneyRecording listener = new IVGDJourneyRecording() {
        public void didStartWithType(VGDJourneyStartType type) { events.add(type); }
        public void didStopWithType(VGDJourneyStopType type, VGDJourneyError error) { events.add(type); }
        public void failedToStartWithError(VGDJourneyError error) { events.add(error.getError()); }
    };

    @Before
    public void setUp() {
        context = TestHost.setUp();
        server = VanguardApiServer.start();
        vanguard = TestHost.startSdk(server);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        TestHost.setBattery(80, false);
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
        vanguard.setVanguardNotificationConfig(null);
        server.close();
    }

    @Test
    public void startLocationServicesReportsWhyItCannotRecord() throws Exception {
        vanguard.startLocationServices(listener);
        assertEquals(List.of(VGDJourneyErrorReason.NoRecordingSettings), events);
        assertTrue(uploadWork().isEmpty());

        TestHost.logIn(server);
        events.clear();
        shadowOf(locationManager).setLocationEnabled(false);
        vanguard.startLocationServices(listener);
        assertEquals(VGDJourneyErrorReason.NOGPS, events.get(events.size() - 1));
        assertThrows(Exception.class, vanguard::startRecording);
        assertTrue(uploadWork().isEmpty());

        events.clear();
        shadowOf(locationManager).setLocationEnabled(true);
        TestHost.setBattery(10, false);
        vanguard.startLocationServices(listener);
        assertEquals(List.of(VGDJourneyErrorReason.HasLowBattery), events);
        assertTrue(uploadWork().isEmpty());

        events.clear();
        new VGDSettingsManager(context).setBooleanForKey(VGDSettingsManager.VGDSettingJourneyAutostartEnabled, false);
        vanguard.startLocationServices(listener);
        assertEquals(List.of(), events);
        assertFalse(uploadWork().isEmpty());
    }

    @Test
    public void startLocationServicesGoesOnWithMissingPermissionsAndSyncs() throws Exception {
        TestHost.logIn(server);
        SdkSettingUtil.setBooleanSetting(context, SdkSetting.FETCH_AUTO_STATISTICS, true);
        SdkSettingUtil.setBooleanSetting(context, SdkSetting.ENABLE_BADGE_NOTIFICATION_UNCONFIRMED_JOURNEYS, true);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobs.cancelAll();

        vanguard.startLocationServices(listener);

        assertEquals(List.of(VGDJourneyErrorReason.PermissionsError), events);
        assertEquals(Set.of(ServiceUpdateSettings.class.getName(), ServiceBulkProcess.class.getName(),
                        ServiceGetJourneyStatistics.class.getName()),
                jobs.getAllPendingJobs().stream().map(job -> job.getService().getClassName()).collect(Collectors.toSet()));
        TestHost.waitFor("unconfirmed journeys", () -> !server.requests("user/me/notifications").isEmpty());
        assertEquals(WorkInfo.State.ENQUEUED, uploadWork().get(0).getState());
    }

    @Test
    public void hostRecordsAManualJourney() throws Exception {
        TestHost.logIn(server);
        vanguard.setVanguardNotificationConfig(new NotificationConfig(null, null, "Recording your trip", "Trip"));
        vanguard.startLocationServices(listener);
        IVGDJourneyManager journeys = vanguard.getJourneyManager();
        assertNull(journeys.getCurrentJourney());

        long journeyId = startJourney();
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Trip", shadowOf(notification).getContentTitle());
        assertEquals("Recording your trip", shadowOf(notification).getContentText());
        assertEquals(journeyId, DalJourney.getJourney(context, journeyId).getStartTime());
        assertTrue(journeys.isRecording());

        networkChanges();
        drive(15, 15f, 5f);
        Map<String, String> metrics = new HashMap<>();
        TestHost.waitFor("metrics", () -> {
            journeys.getCurrentJourney().getMetrics().forEach(metric -> metrics.put(metric.getMetricLabel(), metric.getValue()));
            return metrics.keySet().containsAll(List.of("batteryState", "screenState", "audioRoute", "applicationState", "callState", "networkState"));
        });
        assertTrue(metrics.get("batteryState").startsWith("80,"));
        assertTrue(metrics.get("networkState").startsWith("wifi"));

        vanguard.stopRecording();
        service = TestHost.runStartedServices(ServiceRecordJourney.class, service);
        TestHost.waitFor("stop", () -> events.size() == 2);

        assertEquals(List.of(VGDJourneyStartType.MANUAL, VGDJourneyStopType.MANUAL), events);
        assertFalse(journeys.isRecording());
        assertNull(journeys.getCurrentJourney());
        VGDJourney saved = DalJourney.getJourney(context, journeyId);
        assertEquals(VGDJourneyStopType.MANUAL.getValue(), saved.getRecordStopType());
        assertEquals(15, countStored(journeyId, "pulse"));
        saved.setDriverValidated(false);
        Parcel parcel = Parcel.obtain(); // the host hands the journey to another screen
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertFalse(VGDJourney.CREATOR.createFromParcel(parcel).getDriverValidated());

        ServiceBulkProcess.start(context, true);
        TestHost.runJobs();
        assertEquals(15, server.journeys(TestHost.USER).get(0).pulses.size());
    }

    @Test
    public void aSecondDriverAfterALogoutRecordsUnderTheirOwnUser() throws Exception {
        TestHost.logIn(server);
        vanguard.startLocationServices(listener);
        startJourney();
        drive(13, 15f, 5f);
        vanguard.stopRecording();
        service = TestHost.runStartedServices(ServiceRecordJourney.class, service);
        TestHost.waitFor("stop", () -> events.size() == 2);
        ServiceBulkProcess.start(context, true);
        TestHost.runJobs();
        assertEquals(13, server.journeys(TestHost.USER).get(0).pulses.size());
        AtomicBoolean loggedOut = new AtomicBoolean();
        new VGDUserManager(context).logout((user, error) -> loggedOut.set(true));
        TestHost.waitFor("logout", loggedOut::get);

        server.registerUser(SECOND_DRIVER, TestHost.PASSWORD);
        assertNull(TestHost.startSession(SECOND_DRIVER, TestHost.PASSWORD).error());
        vanguard.startLocationServices(listener);
        startJourney();
        drive(13, 15f, 5f);
        vanguard.stopRecording();
        service = TestHost.runStartedServices(ServiceRecordJourney.class, service);
        TestHost.waitFor("stop", () -> events.size() == 4);
        ServiceBulkProcess.start(context, true);
        TestHost.runJobs();

        assertEquals(13, server.journeys(SECOND_DRIVER).get(0).pulses.size());
        assertTrue(server.invalidReports().isEmpty());
    }

    @Test
    public void invalidJourneyIsDeletedOnStop() throws Exception {
        TestHost.logIn(server);
        vanguard.startLocationServices(listener);
        long journeyId = startJourney();
        drive(1, 120f, 5f);
        drive(2, 3f, 5f);
        assertEquals(3f, vanguard.getJourneyManager().getCurrentJourney().getLocations().get(0).getSpeed(), 0f);

        vanguard.stopRecording();
        service = TestHost.runStartedServices(ServiceRecordJourney.class, service);
        TestHost.waitFor("stop", () -> events.size() == 2);

        assertEquals(VGDJourneyStopType.KILLED, events.get(1));
        assertEquals(0, DalJourney.getJourney(context, journeyId).getStartTime());
        assertEquals(0, countStored(journeyId, "pulse"));
    }

    @Test
    public void notificationAndSnoozeStopsSaveTheJourney() throws Exception {
        TestHost.logIn(server);
        vanguard.startLocationServices(listener);
        startJourney();
        shadowOf(service.get()).getLastForegroundNotification().actions[0].actionIntent.send();
        service = TestHost.runStartedServices(ServiceRecordJourney.class, service);
        TestHost.waitFor("notification stop", () -> events.size() == 2);
        assertEquals(VGDJourneyStopType.MANUAL, events.get(1));

        startJourney();
        long before = System.currentTimeMillis();
        vanguard.getJourneyManager().stopRecordingJourneyAutostartTimeout(60_000);
        long snoozeEnd = SettingsUtils.getAutostartSnoozeTime(context);
        assertTrue(snoozeEnd >= before + 60_000 && snoozeEnd <= System.currentTimeMillis() + 60_000);
        service = TestHost.runStartedServices(ServiceRecordJourney.class, service);
        TestHost.waitFor("snooze stop", () -> events.size() == 4);
        assertEquals(VGDJourneyStopType.MANUAL, events.get(3));
    }

    @Test
    public void disablingRecordingStopsTheJourneyAndEnablingDoesNot() throws Exception {
        TestHost.logIn(server);
        vanguard.startLocationServices(listener);
        startJourney();

        vanguard.journeyRecordingEnabled(true);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertTrue(vanguard.getJourneyManager().isRecording());

        vanguard.journeyRecordingEnabled(false);
        assertFalse(SdkSettingUtil.getBooleanSetting(context, SdkSetting.VGDEnableRecording));
        service = TestHost.runStartedServices(ServiceRecordJourney.class, service);
        TestHost.waitFor("stop", () -> events.size() == 2);
        assertFalse(vanguard.getJourneyManager().isRecording());
    }

    /** Vanguard.startRecording, then Android runs the service StartRecordingReceiver starts */
    private long startJourney() throws Exception {
        int before = events.size();
        vanguard.startRecording();
        service = TestHost.runStartedServices(ServiceRecordJourney.class, service);
        TestHost.waitFor("start", () -> events.size() > before);
        assertEquals(VGDJourneyStartType.MANUAL, events.get(before));
        return vanguard.getJourneyManager().getCurrentJourney().getJourneyId();
    }

    private int pulses;

    /** The device's GPS: locations 10 s and about 111 m apart */
    private void drive(int count, float speed, float accuracy) {
        VGDJourney journey = vanguard.getJourneyManager().getCurrentJourney();
        int expected = journey.getLocations().size() + count;
        for (int i = 0; i < count; i++) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(51.5 + pulses * 0.001);
            location.setLongitude(-0.1);
            location.setSpeed(speed);
            location.setAccuracy(accuracy);
            location.setTime(journey.getJourneyId() + pulses * 10_000L);
            location.setElapsedRealtimeNanos((1 + pulses) * 10_000_000_000L);
            shadowOf(locationManager).simulateLocation(location);
            pulses++;
        }
        if (speed <= SettingsUtils.getMaximumJourneySpeedMs(context)) {
            TestHost.waitFor("pulses", () -> vanguard.getJourneyManager().getCurrentJourney().getLocations().size() == expected);
        }
    }

    private void networkChanges() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(connectivity.getActiveNetwork());
        }
    }

    private int countStored(long journeyId, String label) {
        try (Cursor cursor = context.getContentResolver().query(ProviderMetrics.getMetricsQueryAll(context), null,
                "c=? AND d=?", new String[]{String.valueOf(journeyId), label}, null)) {
            return cursor == null ? 0 : cursor.getCount();
        }
    }

    private List<WorkInfo> uploadWork() throws Exception {
        return WorkManager.getInstance(context).getWorkInfosForUniqueWork(UPLOAD_WORK).get();
    }
}
