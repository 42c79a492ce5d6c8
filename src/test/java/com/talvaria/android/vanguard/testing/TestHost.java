package com.talvaria.android.vanguard.testing;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingsCache;
import com.rallevio.risk.telematics.vanguard.sdk.VGDUserManager;
import com.rallevio.risk.telematics.vanguard.sdk.Vanguard;
import com.rallevio.risk.telematics.vanguard.sdk.auth.VGDAuthDataRepository;
import com.rallevio.risk.telematics.vanguard.sdk.errors.VGDError;
import com.rallevio.risk.telematics.vanguard.sdk.journey.data.JourneyRepository;
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.vanguard.dataobjects.VGDUser;
import com.talvaria.android.vanguard.devices.DeviceUtils;
import com.talvaria.android.vanguard.permissions.PermissionsManager;
import com.talvaria.android.vanguard.sqlite.ContentProviderVanguard;
import com.talvaria.android.vanguard.sqlite.DatabaseAccess;
import com.talvaria.android.vanguard.sqlite.DatabaseHelperVanguard;
import com.talvaria.android.vanguard.upload.FileData;
import com.talvaria.android.vanguard.upload.ServiceSendHttpFile;
import com.talvaria.android.vanguard.users.ServiceGetUserInformation;
import com.talvaria.android.vanguard.utils.NetworkChecker;
import com.talvaria.android.vanguard.utils.RestApi;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import stubs.keystore.AndroidKeyStoreProvider;
import stubs.restapi.VanguardApiServer;

/**
 * Does the device's and the host app's part for a test: the keystore, the device id, a validated network,
 * WorkManager and the content provider whose URIs are set when it is created. The SDK's singletons and the static
 * state that would leak from the last test are dropped first, since each test runs in a new application.
 * Then the host app's and Android's parts that tests share: the login, the jobs, the started services, broadcasts.
 */
public final class TestHost {
    /** The driver that logIn registers on the stand-in */
    public static final String USER = "driver@example.com", PASSWORD = "Secret-1";

    /** What the login listener got */
    public record Session(VGDUser user, VGDError error) {
    }

    /**
     * Never reset, so start ids keep growing across tests and each start gets a new one.
     */
    private static int startId;

    private TestHost() {
    }

    /**
     * Returns the new application, ready for the SDK to start.
     */
    public static Context setUp() {
        for (Class<?> type : new Class<?>[]{DatabaseHelperVanguard.class, DatabaseAccess.class, SdkSettingsCache.class,
                VGDAuthDataRepository.class, JourneyRepository.class, PermissionsManager.class}) {
            // Each test runs in a new application, and these singletons would keep the last one's
            // context and database.
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
        ReflectionHelpers.setStaticField(RestApi.class, "client", null);
        ReflectionHelpers.setStaticField(VGDLogger.class, "logger", null);
        ReflectionHelpers.setStaticField(NetworkChecker.class, "networkChecker", null);
        // Reset so the user information service can start again in this test.
        ReflectionHelpers.setStaticField(ServiceGetUserInformation.class, "started", false);
        // JobIntentService keeps each service's enqueuer, with the JobScheduler of the application it was made in
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
        // Drops the work that the last application's jobs kept.
        WorkKeepingJobScheduler.work.clear();

        Context context = RuntimeEnvironment.getApplication();
        AndroidKeyStoreProvider.install();
        // A fixed ANDROID_ID keeps the device id the same from test to test.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5ab1e0d1d2c3b4a5");
        setNetwork(context, true);
        grantRequestedPermissions(context);
        // SynchronousExecutor runs WorkManager's work on the thread that enqueues it.
        WorkManagerTestInitHelper.initializeTestWorkManager(context,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // Created here with the package's ".contentprovider" authority, so its URIs are set before
        // any SDK call builds one.
        Robolectric.setupContentProvider(ContentProviderVanguard.class, context.getPackageName() + ".contentprovider");
        return context;
    }

    /** The user grants every permission the manifest requests */
    public static void grantRequestedPermissions(Context context) {
        try {
            String[] requested = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            // A missing package fails the test rather than leaving permissions ungranted.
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
        // Replaces the active network's capabilities. When not connected, the set is empty, so the
        // network has no internet.
        shadowOf(connectivityManager).setNetworkCapabilities(connectivityManager.getActiveNetwork(), capabilities);
    }

    /** Runs the main looper until the condition holds: background work posts its results there */
    public static void waitFor(String what, java.util.function.BooleanSupplier condition) {
        // Each round runs the main looper, then sleeps 20 ms so that worker threads progress. The
        // test fails after 20 s.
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

    /** The host app starts the SDK against the stand-in */
    public static Vanguard startSdk(VanguardApiServer server) {
        Vanguard vanguard = new Vanguard(RuntimeEnvironment.getApplication());
        vanguard.initialize("test-api-key", server.baseUrl());
        return vanguard;
    }

    /** USER, registered on the stand-in, logs in through the started SDK, which then registers the device */
    public static void logIn(VanguardApiServer server) {
        server.registerUser(USER, PASSWORD);
        assertNull(startSession(USER, PASSWORD).error());
        // The login reports back before the device is registered, so the wait goes on until it is.
        waitFor("the device registration", () -> DeviceUtils.deviceUpdatedWithVulcan(RuntimeEnvironment.getApplication()));
    }

    /** The host app's login through VGDUserManager, once its listener is called */
    public static Session startSession(String username, String password) {
        AtomicReference<Session> session = new AtomicReference<>();
        // The listener sets the session, and waitFor runs the looper the listener may be called
        // on.
        new VGDUserManager(RuntimeEnvironment.getApplication()).startUserSessionWithUsername(username, password,
                (user, error) -> session.set(new Session(user, error)));
        waitFor("the login of " + username, () -> session.get() != null);
        return session.get();
    }

    public static JobInfo pendingJob(Class<? extends JobIntentService> type) {
        // Jobs are looked up by the hashCode of the service's simple name, so this finds only jobs
        // enqueued under that id.
        return scheduler().getPendingJob(type.getSimpleName().hashCode());
    }

    /** The work intents enqueued for the service's job since it last ran */
    public static List<Intent> enqueuedWork(Class<? extends JobIntentService> type) {
        return WorkKeepingJobScheduler.work.getOrDefault(type.getSimpleName().hashCode(), List.of());
    }

    /** Android's part for a job the SDK enqueued (it must be): JobScheduler runs the service's work */
    public static void runJob(Class<? extends JobIntentService> type) {
        JobInfo job = pendingJob(type);
        assertNotNull(type.getSimpleName() + " enqueued", job);
        run(job);
    }

    /** Runs the enqueued jobs, and the jobs they enqueue, till none is left */
    public static void runJobs() {
        waitFor("the jobs", () -> {
            // A job can enqueue others. Each round runs what is pending until nothing is left or
            // 20 s pass.
            scheduler().getAllPendingJobs().forEach(TestHost::run);
            return scheduler().getAllPendingJobs().isEmpty();
        });
    }

    /** Equal work intents ask for the same work: it runs once, with the last of them */
    private static void run(JobInfo job) {
        // The work is removed before it runs, so a job found twice handles it only once.
        List<Intent> enqueued = WorkKeepingJobScheduler.work.remove(job.getId());
        if (enqueued == null) {
            return; // cancelled by a job that ran before
        }
        Map<String, Intent> work = new LinkedHashMap<>();
        // Equal intents give the same URI. For example, A, B, A runs as A, B, with the later A's
        // extras.
        enqueued.forEach(intent -> work.put(intent.toUri(0), intent));
        // Cancelled before the work runs, so a job the work enqueues again shows up as pending
        // afterwards.
        scheduler().cancel(job.getId());
        handleWork(ReflectionHelpers.loadClass(TestHost.class.getClassLoader(), job.getService().getClassName())
                .asSubclass(JobIntentService.class), work.values().toArray(new Intent[0]));
    }

    private static JobScheduler scheduler() {
        return RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
    }

    /** A new service handles each intent in turn, off the main thread as JobIntentService does; its failure fails the test */
    private static void handleWork(Class<? extends JobIntentService> type, Intent... intents) {
        JobIntentService service = Robolectric.setupService(type);
        AtomicReference<Throwable> failure = new AtomicReference<>();
        // onHandleWork runs on its own thread. A throwable is kept and rethrown on the test
        // thread.
        Thread worker = new Thread(() -> {
            try {
                for (Intent intent : intents) {
                    ReflectionHelpers.callInstanceMethod(JobIntentService.class, service, "onHandleWork", ClassParameter.from(Intent.class, intent));
                }
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        worker.start();
        // Waiting through waitFor runs the main looper, so the worker's posts there don't stall
        // it.
        waitFor(type.getSimpleName(), () -> !worker.isAlive());
        // Delivers what the worker posted just before it ended.
        shadowOf(Looper.getMainLooper()).idle();
        if (failure.get() != null) {
            throw new AssertionError(failure.get());
        }
    }

    /**
     * Android's part: each started service of this type reaches its one running instance, made for the first start
     * after a stop. A service stopped with stopService (before these starts) or stopSelf is destroyed.
     */
    public static <T extends Service> ServiceController<T> runStartedServices(Class<T> type, ServiceController<T> running) {
        shadowOf(Looper.getMainLooper()).idle();
        // Stops are handled before starts, so a service that was stopped and then started again
        // gets a new instance.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null; ) {
            running = isFor(type, intent) ? destroy(running) : running;
        }
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (isFor(type, intent)) {
                // The first start creates the service, and later starts reach the same instance
                // with their own intent.
                running = running == null ? Robolectric.buildService(type, intent).create() : running.withIntent(intent);
                running.startCommand(0, ++startId);
                // A service calling stopSelf in onStartCommand is destroyed before the next start.
                running = destroyIfStoppedBySelf(running);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return destroyIfStoppedBySelf(running);
    }

    private static <T extends Service> ServiceController<T> destroyIfStoppedBySelf(ServiceController<T> running) {
        return running != null && shadowOf(running.get()).isStoppedBySelf() ? destroy(running) : running;
    }

    private static boolean isFor(Class<?> type, Intent intent) {
        // Only explicit intents count; an intent without a component matches no type.
        return intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName());
    }

    /** Android destroys a stopped service: null, so that the next start creates a new instance */
    private static <T extends Service> ServiceController<T> destroy(ServiceController<T> running) {
        if (running != null) {
            running.destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return null;
    }

    /** A journey CSV of two pulses of USER's, uploaded through the SDK's upload service as the bulk process sends it */
    public static void uploadJourney(VanguardApiServer server, long journeyId, int hour) {
        // Yesterday at the given hour, UTC. With hour 8, the two positions fall at 08:00 and
        // 08:10.
        OffsetDateTime start = OffsetDateTime.now(ZoneOffset.UTC).minusDays(1).withHour(hour);
        DateTimeFormatter time = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        // The first line carries USER's telematics id, the device id and the journey id. The file
        // name repeats the journey id.
        String csv = time.format(start) + "|0|" + server.user(USER).telematicsId + "#" + DeviceUtils.getDeviceID(RuntimeEnvironment.getApplication())
                + "," + journeyId + "\n" + time.format(start) + "|2|51.50,-0.12,10\n" + time.format(start.plusMinutes(10)) + "|2|51.55,-0.12,12\n";
        handleWork(ServiceSendHttpFile.class, new Intent()
                .putExtra(ServiceSendHttpFile.TAG_FILE_DATA_KEY, FileData.getInstance().put(csv.getBytes(StandardCharsets.UTF_8)))
                .putExtra(ServiceSendHttpFile.TAG_FILENAME, journeyId + ".csv")
                .putExtra(ServiceSendHttpFile.TAG_UPLOAD_TYPE, ServiceSendHttpFile.UPLOAD_TYPE_JOURNEY));
    }

    /** The system's sticky battery broadcast; charging is on USB */
    public static void setBattery(int percent, boolean charging) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, charging ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, charging ? BatteryManager.BATTERY_PLUGGED_USB : 0));
    }

    /** The alarm set for this receiver, or null */
    public static ShadowAlarmManager.ScheduledAlarm alarmFor(Class<? extends BroadcastReceiver> receiver) {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).getScheduledAlarms().stream()
                .filter(a -> receiver.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName()))
                .findFirst().orElse(null);
    }

    /** The local broadcasts of these actions from now on */
    public static List<Intent> localBroadcasts(String... actions) {
        // Receivers add on the main looper while tests read and clear the list from their own
        // thread.
        List<Intent> received = new CopyOnWriteArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        // Never unregistered: each test gets a new application, and with it a new
        // LocalBroadcastManager.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
        return received;
    }
}
