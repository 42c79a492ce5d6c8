package com.talvaria.android.vanguard.journeys;

import static com.talvaria.android.vanguard.testing.TestHost.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.gson.JsonObject;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.rallevio.risk.telematics.vanguard.sdk.VGDJourney;
import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyStartType;
import com.rallevio.risk.telematics.vanguard.sdk.enums.VGDJourneyStopType;
import com.rallevio.risk.telematics.vanguard.sdk.journey.JourneyUploadUtils;
import com.rallevio.risk.telematics.vanguard.sdk.journey.JourneyUploader;
import com.rallevio.risk.telematics.vanguard.sdk.journey.data.JourneyPulse;
import com.rallevio.risk.telematics.vanguard.sdk.journey.data.JourneyRepository;
import com.rallevio.risk.telematics.vanguard.sdk.journey.data.LocationPulse;
import com.rallevio.risk.telematics.vanguard.sdk.utils.Result;
import com.talvaria.android.vanguard.devices.DeviceUtils;
import com.talvaria.android.vanguard.sqlite.ProviderInvalidJourneys;
import com.talvaria.android.vanguard.sqlite.TableHelperJourneys;
import com.talvaria.android.vanguard.testing.TestHost;
import com.talvaria.android.vanguard.upload.FileData;
import com.talvaria.android.vanguard.upload.ServiceSendHttpFile;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.vanguard.utils.TaskRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import stubs.restapi.VanguardApiServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceBulkProcessTest {

    private Context context;
    private VanguardApiServer server;
    private JourneyRepository repository;

    @Before
    public void setUp() {
        context = TestHost.setUp();
        server = VanguardApiServer.start();
        TestHost.startSdk(server);
        TestHost.logIn(server);
        TestHost.runJobs();
        repository = JourneyRepository.getInstanceVanguardServiceLocatorOnly(context, UserUtils.getActiveUserId(context));
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void recordedJourneyIsUploadedAndDeletedLocally() {
        long id = recordJourney(12, 0.001);
        String csv = JourneyUploadUtils.createV4CsvFileContent(journey(id), UserUtils.getTelematicsId(context), DeviceUtils.getDeviceID(context));

        TestHost.runJobs();

        VanguardApiServer.Upload upload = server.uploads().get(0);
        assertEquals(id + ".csv.gz", upload.fileName());
        assertEquals(csv, upload.csv());
        assertEquals(1, server.journeys(USER).size());
        assertEquals(0, journey(id).getStartTime());
        assertTrue(journey(id).getMetrics().isEmpty());
    }

    @Test
    public void journeyThatFailsToUploadStaysForTheNextRun() {
        long id = recordJourney(12, 0.001);
        TestHost.setNetwork(context, false);
        TestHost.runJobs();
        TestHost.setNetwork(context, true);
        server.close();

        ServiceBulkProcess.start(context, true);
        TestHost.runJobs();

        VGDJourney journey = journey(id);
        assertEquals(TableHelperJourneys.JOURNEY_STATUS_COMPLETE, journey.getJourneyStatus());
        assertTrue(journey.getAttemptTime() > 0);
        assertEquals(12, journey.getLocations().size());

        ServiceBulkProcess.start(context, true);
        TestHost.runJob(ServiceBulkProcess.class);
        ReflectionHelpers.setStaticField(FileData.class, "fileData", null); // the process is killed before the upload runs
        TestHost.runJob(ServiceSendHttpFile.class);
        assertEquals(TableHelperJourneys.JOURNEY_STATUS_COMPLETE, journey(id).getJourneyStatus());

        ServiceBulkProcess.start(context, true);
        TestHost.runJob(ServiceBulkProcess.class);
        TestHost.setNetwork(context, false); // the connection drops before the upload runs
        TestHost.runJob(ServiceSendHttpFile.class);
        assertEquals(TableHelperJourneys.JOURNEY_STATUS_COMPLETE, journey(id).getJourneyStatus());
    }

    @Test
    public void invalidJourneyIsReportedOnceAndRemoved() {
        long id = recordJourney(8, 0.0001);
        double distance = journey(id).getDistance();

        ServiceBulkProcess.start(context, true); // the host forces a run just after the one the save started
        TestHost.runJobs();
        TestHost.waitFor("invalid journey report", () -> rows(ProviderInvalidJourneys.getInvalidJourneysGetAll(context)) == 0);
        awaitTasks();

        assertEquals(1, server.invalidReports().size());
        JsonObject report = server.invalidReports().get(0).body();
        assertEquals(id, report.get("phoneJourneyId").getAsLong());
        assertEquals(4, report.get("invalidJourneyReasonCode").getAsInt());
        assertEquals(Math.round(distance * 100) / 100.0, report.get("valueActual").getAsDouble(), 0);
        assertEquals(0, journey(id).getStartTime());
        assertTrue(server.uploads().isEmpty());
    }

    @Test
    public void runsWithinTheIntervalWaitUnlessForced() {
        ServiceBulkProcess.start(context, false);
        TestHost.runJobs();
        long id = recordJourney(12, 0.001);
        TestHost.runJobs();
        assertTrue(server.uploads().isEmpty());

        SdkSettingUtil.setLongSetting(context, SdkSetting.BULK_PROCESS_LAST_ATTEMPT_TIME, System.currentTimeMillis() - 3_601_000L);
        ServiceBulkProcess.start(context, false);
        TestHost.runJobs();
        assertEquals(1, server.uploads().size());

        long second = recordJourney(12, 0.001);
        ServiceBulkProcess.start(context, true);
        TestHost.runJobs();
        assertEquals(second + ".csv.gz", server.uploads().get(1).fileName());
        assertEquals(0, journey(id).getStartTime() + journey(second).getStartTime());
    }

    @Test
    public void periodicWorkStartsTheBulkProcess() throws Exception {
        JourneyUploader.setWorkManager(context);
        JourneyUploader.setWorkManager(context);
        assertEquals(0, TestHost.enqueuedWork(ServiceBulkProcess.class).size());
        List<WorkInfo> infos = WorkManager.getInstance(context).getWorkInfosForUniqueWork("VanguardPeriodicJourneyUpload").get();
        assertEquals(1, infos.size());
        assertEquals(WorkInfo.State.ENQUEUED, infos.get(0).getState());

        WorkManagerTestInitHelper.getTestDriver(context).setAllConstraintsMet(infos.get(0).getId());
        WorkManagerTestInitHelper.getTestDriver(context).setPeriodDelayMet(infos.get(0).getId());

        assertEquals(1, TestHost.enqueuedWork(ServiceBulkProcess.class).size());
    }

    /** Stores a journey as the recording service does: start, one pulse per 10 s heading north, then save */
    private long recordJourney(int pulses, double stepDegrees) {
        JourneyPulse start = await(c -> repository.createNewJourney(VGDJourneyStartType.MANUAL, c));
        for (int i = 0; i < pulses; i++) {
            LocationPulse location = new LocationPulse(start.getJourneyId() + i * 10_000L, 0, 51.5 + i * stepDegrees, -0.12,
                    12f, 0f, 5f, 30.0, "gps", false);
            JourneyPulse pulse = new JourneyPulse(start.getJourneyId(), VGDJourneyStartType.MANUAL, start.getUserRole(),
                    location, null, null, null, null, null, null);
            await(c -> repository.updateJourney(pulse, c));
        }
        await(c -> repository.saveJourney(VGDJourneyStopType.MANUAL, start, false, c));
        return start.getJourneyId();
    }

    private static <T> T await(Function1<Continuation<? super T>, Object> call) {
        try {
            return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> call.invoke(c));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Tasks run one at a time, in order: once this one is done, so are the bulk runs' reports */
    private static void awaitTasks() {
        AtomicBoolean done = new AtomicBoolean();
        new TaskRunner<Void, Void, Void>() {
            protected Void doInBackground(Void... params) { return null; }
            protected void onPostExecute(Void result) { done.set(true); }
        }.execute();
        TestHost.waitFor("the tasks", done::get);
    }

    private VGDJourney journey(long id) {
        return ((Result.Success<VGDJourney>) repository.getJourney(id)).getData();
    }

    private int rows(Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }
}
