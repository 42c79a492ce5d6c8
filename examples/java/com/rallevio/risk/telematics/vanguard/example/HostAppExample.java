package com.rallevio.risk.telematics.vanguard.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.rallevio.risk.telematics.vanguard.sdk.VGDJourney;
import com.rallevio.risk.telematics.vanguard.sdk.VGDUserManager;
import com.rallevio.risk.telematics.vanguard.sdk.Vanguard;
import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyStartType;
import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyStopType;
import com.rallevio.risk.telematics.vanguard.sdk.errors.VGDError;
import com.rallevio.risk.telematics.vanguard.sdk.errors.VGDJourneyError;
import com.rallevio.risk.telematics.vanguard.sdk.interfaces.IVGDJourneyRecording;
import com.rallevio.risk.telematics.vanguard.sdk.journey.ServiceRecordJourney;
import com.talvaria.android.vanguard.journeys.ServiceBulkProcess;
import com.talvaria.android.vanguard.testing.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.atomic.AtomicBoolean;

import stubs.restapi.VanguardApiServer;

/**
 * What a host app does with the Vanguard SDK, run under Robolectric against the REST API stand-in:
 * start the SDK, log a driver in, record a journey, upload it and send the logs.
 * TestHost and the shadows do the device's part: keystore, network, battery, GPS, and running what Android starts.
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {
    /**
     * These credentials must match the user registered on the server in setUpDeviceAndServer, or
     * logIn fails.
     */
    private static final String USERNAME = "driver@example.com", PASSWORD = "example-password";

    private Context context;
    private VanguardApiServer server;
    private Vanguard vanguard;
    private VGDUserManager userManager;
    private ServiceController<ServiceRecordJourney> recordingService;
    /**
     * The recording listener sets this flag, and TestHost.waitFor polls it, so an atomic flag is
     * used.
     */
    private final AtomicBoolean recording = new AtomicBoolean();

    @Before
    public void setUpDeviceAndServer() {
        // the device's part: the Android Keystore stand-in, a device id, a validated network, granted permissions
        context = TestHost.setUp();
        TestHost.setBattery(80, false);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        // the company's server: a stand-in with one registered driver
        server = VanguardApiServer.start();
        server.registerUser(USERNAME, PASSWORD);
    }

    @After
    public void stopServer() {
        // This runs in @After, so the server is closed even when the test fails part way.
        server.close();
    }

    @Test
    public void hostApp() throws Exception {
        // The order matters. Every later step uses the vanguard field set here, and the journey is
        // recorded after the driver has logged in.
        startVanguard();
        logIn();
        recordJourney();
        uploadAndSendLogs();
    }

    private void startVanguard() {
        vanguard = new Vanguard(context);
        vanguard.initialize("example-api-key", server.baseUrl());
        System.out.println("Vanguard " + vanguard.getSdkVersion() + " initialized against " + server.baseUrl());
    }

    private void logIn() {
        userManager = new VGDUserManager(context);
        // VGDUserManager.startUserSessionWithUsername, waiting for its listener
        TestHost.Session session = TestHost.startSession(USERNAME, PASSWORD);
        VGDError error = session.error();
        // A failed login stops the test here instead of going on to record without a user.
        if (error != null) {
            throw new IllegalStateException("Login failed: " + error.getErrorCode() + " " + error.getErrorMessage());
        }
        System.out.println("Logged in " + USERNAME + " as local user " + session.user().getUserId()
                + ", active session: " + userManager.hasActiveSession());
    }

    private void recordJourney() throws Exception {
        vanguard.startLocationServices(new IVGDJourneyRecording() {
            public void didStartWithType(VGDJourneyStartType type) {
                recording.set(true);
                System.out.println("Recording started: " + type);
            }

            public void didStopWithType(VGDJourneyStopType type, VGDJourneyError error) {
                recording.set(false);
                System.out.println("Recording stopped: " + type);
            }

            public void failedToStartWithError(VGDJourneyError error) {
                System.out.println("Can't record: " + error.getError());
            }
        });
        // This runs the jobs that startLocationServices scheduled, since TestHost is what runs
        // what Android would start.
        TestHost.runJobs();
        vanguard.startRecording();
        // The controller is kept and handed back after stopRecording, so the stop runs on the same
        // service.
        recordingService = TestHost.runStartedServices(ServiceRecordJourney.class, null);
        // This waits for didStartWithType. The receiver calls it only once the broadcast no longer
        // reports movement monitoring.
        TestHost.waitFor("the start", recording::get);

        // the device's GPS: 15 fixes 10 s and about 111 m apart
        VGDJourney journey = vanguard.getJourneyManager().getCurrentJourney();
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (int i = 0; i < 15; i++) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            // 0.001° of latitude is about 111 m. The 15 fixes span 0.014°, about 1.55 km.
            location.setLatitude(51.5 + i * 0.001);
            location.setLongitude(-0.1);
            location.setSpeed(15f);
            location.setAccuracy(5f);
            // Fix times start at the journey id, the start time in epoch ms. Fix 14 is 140 000 ms
            // after it.
            location.setTime(journey.getJourneyId() + i * 10_000L);
            // (i + 1) makes the first fix's elapsed time 10 s, not 0. Each step is 10 s, the same
            // as setTime.
            location.setElapsedRealtimeNanos((i + 1) * 10_000_000_000L);
            shadowOf(locationManager).simulateLocation(location);
        }
        // The current journey is read again on each poll and once more afterwards, rather than
        // reusing the object fetched before the fixes.
        TestHost.waitFor("the locations", () -> vanguard.getJourneyManager().getCurrentJourney().getLocations().size() == 15);
        journey = vanguard.getJourneyManager().getCurrentJourney();
        System.out.println("Journey " + journey.getJourneyId() + ": " + journey.getLocations().size() + " locations, valid: " + journey.isValid());

        vanguard.stopRecording();
        recordingService = TestHost.runStartedServices(ServiceRecordJourney.class, recordingService);
        TestHost.waitFor("the stop", () -> !recording.get());
    }

    private void uploadAndSendLogs() {
        // send the recorded journeys now, without waiting for the hourly upload
        ServiceBulkProcess.start(context, true);
        // This runs the upload that ServiceBulkProcess.start scheduled.
        TestHost.runJobs();
        System.out.println("Journeys on the server: " + server.journeys(USERNAME).size());

        AtomicBoolean sent = new AtomicBoolean();
        // A null error means the logs were sent. The flag is set either way, so the wait also ends
        // on a failure.
        vanguard.sendLogsWithComments("Example run", error -> {
            System.out.println("Send logs: " + (error == null ? "sent" : error.getErrorMessage()));
            sent.set(true);
        });
        TestHost.waitFor("the logs", sent::get);
    }
}
