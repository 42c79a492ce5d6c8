/*
 * Drives automatic journey start and stop end to end under Robolectric. The test stands in for
 * Play services by serializing activity-recognition and transition results into the PendingIntents
 * the SDK registered, and for the GPS by simulating timed fixes through the shadow
 * LocationManager. setUp plants a logger that copies every SDK log line into log;
 * startLocationServices registers a listener that copies start types, stop types and error
 * messages into events, and tests poll both with TestHost.waitFor. Each result sent also runs the
 * started ServiceRecordJourney through the controller kept in service, which tearDown destroys.
 * fixTime and fixNanos advance together so the two clocks of each fix stay consistent.
 */
package com.rallevio.risk.telematics.vanguard.sdk.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.rallevio.risk.telematics.vanguard.sdk.VGDJourney;
import com.rallevio.risk.telematics.vanguard.sdk.VGDJourneyManager;
import com.rallevio.risk.telematics.vanguard.sdk.VGDSettingsManager;
import com.rallevio.risk.telematics.vanguard.sdk.VGDUserManager;
import com.rallevio.risk.telematics.vanguard.sdk.Vanguard;
import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyStartType;
import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyStopType;
import com.rallevio.risk.telematics.vanguard.sdk.errors.VGDJourneyError;
import com.rallevio.risk.telematics.vanguard.sdk.interfaces.IVGDJourneyRecording;
import com.rallevio.risk.telematics.vanguard.sdk.journey.ServiceRecordJourney;
import com.rallevio.risk.telematics.vanguard.sdk.journey.data.JourneyRepository;
import com.rallevio.risk.telematics.vanguard.sdk.utils.Result;
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.testing.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.restapi.VanguardApiServer;

/** Play services' part is played here: it sends the PendingIntents the SDK registered, with its results as extras. */
@RunWith(RobolectricTestRunner.class)
public class AutoStartStopTest {

    /**
     * Copy-on-write lists, because SDK threads append to them while the test thread polls and
     * streams over them.
     */
    private final List<String> log = new CopyOnWriteArrayList<>();
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private Context context;
    private VanguardApiServer server;
    private Vanguard vanguard;
    private LocationManager locationManager;
    /**
     * Passed back into runStartedServices on every send. It stays null until the first result is
     * sent.
     */
    private ServiceController<ServiceRecordJourney> service;
    /**
     * Wall-clock and elapsed-realtime times of the last simulated fix. autoJourney resets fixTime
     * to now, startLocationServices resets fixNanos, and fix advances both by the same seconds.
     */
    private long fixTime;
    private long fixNanos;

    @Before
    public void setUp() {
        context = TestHost.setUp();
        // Every level is stored as "tag: message", with the throwable's string appended, so
        // helpers can match text such as the ApiException lines asserted below.
        VGDLogger.plant(new VGDLogger.Logger() {
            public void e(String tag, String message) { log.add(tag + ": " + message); }
            public void e(String tag, String message, Throwable t) { log.add(tag + ": " + message + " " + t); }
            public void d(String tag, String message) { log.add(tag + ": " + message); }
            public void v(String tag, String message) { log.add(tag + ": " + message); }
            public void i(String tag, String message) { log.add(tag + ": " + message); }
            public void w(String tag, String message) { log.add(tag + ": " + message); }
            public void setLogLevel(int logLevel) { }
            public void setLogLevel(VGDLogger.LogLevel logLevel) { }
        });
        server = VanguardApiServer.start();
        // An unplugged battery at 80 keeps the battery condition from refusing autostart. The
        // refusal test drops it to 10 and back.
        TestHost.setBattery(80, false);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Robolectric's telephony shadow passes a null number where Android passes ""
        SdkSettingUtil.setBooleanSetting(context, SdkSetting.USE_CALL_MONITORING, false);
        // The SDK is started only after the settings above are in place.
        vanguard = TestHost.startSdk(server);
    }

    @After
    public void tearDown() {
        // Null when a test never sent a result to the service.
        if (service != null) {
            service.destroy();
        }
        server.close();
    }

    @Test
    public void startLocationServicesActivatesTheDetectors() {
        startLocationServices();

        assertDetectorsActivated();
    }

    @Test
    public void bootCompletedActivatesTheDetectors() {
        // The boot broadcast alone, without startLocationServices, must lead to the same
        // activation.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertDetectorsActivated();
    }

    @Test
    public void vehicleActivityStartsAnAutoJourneyAndOnFootStopsItTrimmed() throws Exception {
        startLocationServices();
        // Returns the new journey's id once recording has begun, with fixTime set to that moment.
        long journeyId = autoJourney();

        // Seven fast fixes, during which the AUTO start is reported, then three slow ones, then an
        // on-foot activity stops the journey.
        drive(7, 15f, 5f, false);
        TestHost.waitFor("didStartWithType(AUTO)", () -> events.contains(VGDJourneyStartType.AUTO));
        drive(3, 1f, 5f, false);
        activity(DetectedActivity.ON_FOOT, 90);

        // Ten fixes were stored. The trim keeps 7 fast plus the first 2 slow, which gives the 9
        // asserted below.
        VGDJourney journey = stopped(journeyId);
        TestHost.waitFor("didStopWithType(AUTO)", () -> events.contains(VGDJourneyStopType.AUTO));
        assertEquals(VGDJourneyStartType.AUTO.getValue(), journey.getRecordStartType());
        assertEquals(VGDJourneyStopType.AUTO.getValue(), journey.getRecordStopType());
        // the trim keeps the slow fixes up to the second one after the last fast fix
        assertEquals(9, journey.getLocations().size());
    }

    @Test
    public void eachRefusedAutostartConditionGivesNoJourney() throws Exception {
        startLocationServices();
        VGDSettingsManager settings = new VGDSettingsManager(context);
        // A connected Wi-Fi with network id 1 is set up once, so the disabled-on-Wi-Fi setting has
        // a connection to act on. It stays connected for the rest of the test.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setNetworkId(1);
        wifiManager.setWifiEnabled(true);
        shadowOf(wifiManager).setConnectionInfo(wifiInfo);
        // Each pair is a step that should block autostart and the step that undoes it. One
        // condition refuses at a time, and the loop ends with every condition allowed again.
        Runnable[][] refusals = {
                {() -> settings.setBooleanForKey(VGDSettingsManager.VGDSettingJourneyAutostartEnabled, false),
                        () -> settings.setBooleanForKey(VGDSettingsManager.VGDSettingJourneyAutostartEnabled, true)},
                {() -> settings.setBooleanForKey(VGDSettingsManager.VGDSettingsAutostartDisabledOnWifi, true),
                        () -> settings.setBooleanForKey(VGDSettingsManager.VGDSettingsAutostartDisabledOnWifi, false)},
                {() -> SettingsUtils.setUseAutostart(context, false), () -> SettingsUtils.setUseAutostart(context, true)},
                {() -> TestHost.setBattery(10, false), () -> TestHost.setBattery(80, false)},
                {() -> Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1),
                        () -> Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0)},
                {() -> shadowOf(locationManager).setLocationEnabled(false), () -> shadowOf(locationManager).setLocationEnabled(true)},
                {() -> vanguard.journeyRecordingEnabled(false), () -> vanguard.journeyRecordingEnabled(true)},
                {() -> shadowOf((Application) context).denyPermissions(Manifest.permission.ACTIVITY_RECOGNITION),
                        () -> TestHost.grantRequestedPermissions(context)},
        };
        // A confident in-vehicle activity is sent under each refusal and must not start recording.
        // Undoing it before the next pair keeps the refusals independent.
        for (Runnable[] refusal : refusals) {
            refusal[0].run();
            activity(DetectedActivity.IN_VEHICLE, 90);
            assertFalse(ServiceRecordJourney.isRecording());
            refusal[1].run();
        }
        // With everything allowed, confidence 69 still starts nothing, while 90 does in
        // autoJourney, so the accept threshold lies between them.
        activity(DetectedActivity.IN_VEHICLE, 69);
        assertFalse(ServiceRecordJourney.isRecording());
        // An EXIT transition starts nothing; the ENTER transition below does, without any activity
        // result.
        transition(DetectedActivity.IN_VEHICLE, ActivityTransition.ACTIVITY_TRANSITION_EXIT);
        assertFalse(ServiceRecordJourney.isRecording());

        transition(DetectedActivity.IN_VEHICLE, ActivityTransition.ACTIVITY_TRANSITION_ENTER);
        TestHost.waitFor("an auto journey", ServiceRecordJourney::isRecording);
    }

    @Test
    public void validatorsStopOrCancelAnAutoJourney() throws Exception {
        startLocationServices();
        // Six fast fixes, ten slow ones, then one fix with accuracy 50. The trim rule gives 6 fast
        // plus 2 slow, 8 stored fixes.
        long slow = autoJourney();
        drive(6, 15f, 5f, false);
        drive(10, 1f, 5f, false);
        fix(1, 15f, 50f, false);
        assertEquals(8, stopped(slow).getLocations().size());

        // A single fix eleven seconds after the start, with nothing between, is followed by an
        // AUTO stop.
        long noFix = autoJourney();
        fix(11, 15f, 5f, false);
        assertEquals(VGDJourneyStopType.AUTO.getValue(), stopped(noFix).getRecordStopType());

        // With only slow fixes, the saved journey's start type is 0 instead of AUTO's value.
        long notMoving = autoJourney();
        drive(5, 1f, 5f, false);
        fix(1, 1f, 5f, false);
        assertEquals(0, stopped(notMoving).getRecordStartType());

        // A single mock fix is followed by an AUTO stop.
        long mock = autoJourney();
        fix(1, 15f, 5f, true);
        assertEquals(VGDJourneyStopType.AUTO.getValue(), stopped(mock).getRecordStopType());
        // The four journeys above give four AUTO stop events, so the notMoving journey also
        // reports AUTO to the listener.
        TestHost.waitFor("four didStopWithType(AUTO)", () -> events.stream().filter(VGDJourneyStopType.AUTO::equals).count() == 4);
    }

    @Test
    public void noAutoStartUntilTheSnoozeEnds() throws Exception {
        startLocationServices();
        autoJourney();

        // Stops the journey and snoozes autostart for 2000 ms. The started service has to be run
        // for the MANUAL stop to reach the listener.
        new VGDJourneyManager(context).stopRecordingJourneyAutostartTimeout(2000);
        service = TestHost.runStartedServices(ServiceRecordJourney.class, service);
        TestHost.waitFor("didStopWithType(MANUAL)", () -> events.contains(VGDJourneyStopType.MANUAL));
        // The stored snooze end is no later than 2000 ms from now, so the wait below lasts about
        // two seconds at most.
        long snoozeEnd = SettingsUtils.getAutostartSnoozeTime(context);
        assertTrue(snoozeEnd <= System.currentTimeMillis() + 2000);
        activity(DetectedActivity.IN_VEHICLE, 90);
        assertFalse(ServiceRecordJourney.isRecording());

        // Real time is waited out because the snooze end is a wall-clock value. The activity sent
        // before it passed was ignored.
        while (System.currentTimeMillis() <= snoozeEnd) {
            Thread.sleep(50);
        }
        activity(DetectedActivity.IN_VEHICLE, 90);
        TestHost.waitFor("an auto journey after the snooze", ServiceRecordJourney::isRecording);
    }

    @Test
    public void logoutDeactivatesTheDetectors() throws Exception {
        startLocationServices();
        // The periodic reset's log line is awaited before log is cleared, so it cannot be mistaken
        // for the logout's lines checked afterwards.
        TestHost.waitFor("the periodic reset", () -> logged("Failed to unregister activity transition. Reset aborted."));
        // The handles are taken before logout, because registered uses FLAG_NO_CREATE and returns
        // null once the intents are cancelled.
        PendingIntent activity = registered(false);
        PendingIntent transition = registered(true);
        log.clear();

        List<Object> done = new ArrayList<>();
        new VGDUserManager(context).logout((user, error) -> done.add(String.valueOf(error)));
        TestHost.waitFor("logout", () -> !done.isEmpty());

        // Unregistering from Play services fails here with ApiException 17. Both PendingIntents
        // are still cancelled, so sending either throws CanceledException.
        TestHost.waitFor("the removals' failures", () -> logged("Failed to unregister from activity transition updates. "
                + "com.google.android.gms.common.api.ApiException: 17"));
        assertTrue(logged("Failed to unregister from Activity Recognition. com.google.android.gms.common.api.ApiException: 17"));
        assertThrows(PendingIntent.CanceledException.class, () -> activity.send(context, 0, new Intent()));
        assertThrows(PendingIntent.CanceledException.class, () -> transition.send(context, 0, new Intent()));
    }

    /**
     * Logs in, starts location services with a listener that feeds events, and sets the autostop
     * minimum duration to 10 and the movement monitoring period to 5000 ms.
     */
    private void startLocationServices() {
        TestHost.logIn(server);
        vanguard.startLocationServices(new IVGDJourneyRecording() {
            public void didStartWithType(VGDJourneyStartType startType) { events.add(startType); }
            public void didStopWithType(VGDJourneyStopType stopType, VGDJourneyError error) { events.add(stopType); }
            public void failedToStartWithError(VGDJourneyError error) { events.add(error.getMessage()); }
        });
        new VGDSettingsManager(context).setIntegerForKey(VGDSettingsManager.VGDSettingJourneyAutostopMinimumDuration, 10);
        SdkSettingUtil.setLongSetting(context, SdkSetting.MOVEMENT_MONITORING_PERIOD, 5000L);
        // Simulated elapsed time starts from now, so the first fix lands one second after the
        // services start.
        fixNanos = SystemClock.elapsedRealtimeNanos();
    }

    /**
     * The Play services requests fail in this environment, as the logged ApiException shows.
     * Activation is therefore judged by the attempts: live service PendingIntents and one periodic
     * unique work.
     */
    private void assertDetectorsActivated() {
        TestHost.waitFor("the requests' failures", () -> logged("Failed to register the Activity Recognition Transition Updates. "
                + "com.google.android.gms.common.api.ApiException: 17"));
        assertTrue(logged("Failed to register the Activity Recognition. com.google.android.gms.common.api.ApiException: 17"));
        assertTrue(shadowOf(registered(false)).isServiceIntent());
        assertTrue(shadowOf(registered(true)).isServiceIntent());
        try {
            // get() blocks until WorkManager answers. Exactly one entry with periodicity info must
            // exist under this unique name.
            List<WorkInfo> work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("VanguardPeriodicActivation").get();
            assertEquals(1, work.size());
            assertNotNull(work.get(0).getPeriodicityInfo());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private boolean logged(String text) {
        return log.stream().anyMatch(line -> line.contains(text));
    }

    /**
     * A confident in-vehicle activity starts the journey. fixTime is reset to now so the first fix
     * follows the journey's start.
     */
    private long autoJourney() throws PendingIntent.CanceledException {
        activity(DetectedActivity.IN_VEHICLE, 90);
        TestHost.waitFor("an auto journey", ServiceRecordJourney::isRecording);
        fixTime = System.currentTimeMillis();
        return new VGDJourneyManager(context).getCurrentJourney().getJourneyId();
    }

    private VGDJourney stopped(long journeyId) {
        TestHost.waitFor("the journey stopped", () -> !ServiceRecordJourney.isRecording());
        return saved(journeyId);
    }

    /** The PendingIntent the SDK registered with Play services (null if none is live) */
    private PendingIntent registered(boolean transition) {
        // Rebuilds the intent from the request code and action the SDK derives per context. The
        // request-code methods are reached through reflection.
        String kind = transition ? "Transition" : "Activity";
        int requestCode = ReflectionHelpers.callInstanceMethod(PendingIntentHandler.INSTANCE,
                "generate" + kind + "RecognitionRequestCode", ClassParameter.from(Context.class, context));
        String action = transition ? PendingIntentHandler.INSTANCE.generateTransitionRecognitionAction(context)
                : PendingIntentHandler.INSTANCE.generateActivityRecognitionAction(context);
        // FLAG_MUTABLE lets send add the fill-in extras that carry the results.
        return PendingIntent.getService(context, requestCode, new Intent(context, ServiceRecordJourney.class).setAction(action),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
    }

    private void activity(int type, int confidence) throws PendingIntent.CanceledException {
        // The result is stamped with the current wall-clock and elapsed times.
        playServicesSends(false, "com.google.android.location.internal.EXTRA_ACTIVITY_RESULT", new ActivityRecognitionResult(
                new DetectedActivity(type, confidence), System.currentTimeMillis(), SystemClock.elapsedRealtime()));
    }

    private void transition(int type, int transition) throws PendingIntent.CanceledException {
        playServicesSends(true, "com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT", new ActivityTransitionResult(
                List.of(new ActivityTransitionEvent(type, transition, SystemClock.elapsedRealtimeNanos()))));
    }

    /**
     * The result is serialized under the extra key Play services uses and sent through the live
     * PendingIntent. The service is then run so the intent is handled before the caller checks
     * state.
     */
    private void playServicesSends(boolean transition, String extra, SafeParcelable result) throws PendingIntent.CanceledException {
        Intent fillIn = new Intent();
        SafeParcelableSerializer.serializeToIntentExtra(result, fillIn, extra);
        registered(transition).send(context, 0, fillIn);
        service = TestHost.runStartedServices(ServiceRecordJourney.class, service);
    }

    /** The device's part: one GPS fix a second; the journey stores each before the next comes */
    private void drive(int fixes, float speed, float accuracy, boolean mock) {
        // The count is read before each fix and waited on until it grows, so each fix is stored
        // before the next is sent.
        for (int i = 0; i < fixes; i++) {
            int count = new VGDJourneyManager(context).getCurrentJourney().getLocations().size();
            fix(1, speed, accuracy, mock);
            TestHost.waitFor("the fix stored", () -> new VGDJourneyManager(context).getCurrentJourney().getLocations().size() > count);
        }
    }

    private void fix(int secondsLater, float speed, float accuracy, boolean mock) {
        // Both clocks advance by the same amount, e.g. secondsLater 11 adds 11000 ms and
        // 11,000,000,000 ns.
        fixTime += secondsLater * 1000L;
        fixNanos += secondsLater * 1_000_000_000L;
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // Latitude is 51.5 plus fixTime mod 100000 over 1e7. A fixTime ending in 12000 gives
        // 51.5012, so fixes one second apart differ by 0.0001 degrees, wrapping every 100 s.
        location.setLatitude(51.5 + fixTime % 100_000 / 1e7);
        location.setLongitude(-0.12);
        location.setSpeed(speed);
        location.setAccuracy(accuracy);
        location.setTime(fixTime);
        location.setElapsedRealtimeNanos(fixNanos);
        location.setMock(mock);
        shadowOf(locationManager).simulateLocation(location);
        // Idling the main looper delivers the simulated location to its listeners before fix
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private VGDJourney saved(long journeyId) {
        // The cast expects a Success result. Any other result fails the test with
        // ClassCastException.
        return ((Result.Success<VGDJourney>) JourneyRepository.Companion.getInstance(context, -1).getJourney(journeyId)).getData();
    }
}
