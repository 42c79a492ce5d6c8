package com.talvaria.android.vanguard.journeys.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import com.rallevio.risk.mobile.telematics.vanguardshared.MultiprocessPreferences;
import com.rallevio.risk.telematics.vanguard.sdk.VGDUserManager;
import com.rallevio.risk.telematics.vanguard.sdk.Vanguard;
import com.talvaria.android.vanguard.devices.DeviceUtils;
import com.talvaria.android.vanguard.testing.TestHost;
import com.talvaria.android.vanguard.upload.FileData;
import com.talvaria.android.vanguard.upload.ServiceSendHttpFile;
import com.talvaria.android.vanguard.users.ServiceGetUserInformation;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import stubs.restapi.VanguardApiServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceGetJourneyStatisticsTest.WorkKeepingJobScheduler.class)
public class ServiceGetJourneyStatisticsTest {
    private static final String USER = "driver@example.com", PASSWORD = "Secret-1";

    /** Keeps each enqueued job's intent (Robolectric drops it), so the job runs with the intent the code gave it */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class WorkKeepingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        private static final Map<Integer, Intent> work = new HashMap<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            work.put(job.getId(), item.getIntent());
            return super.enqueue(job, item);
        }
    }

    private Context context;
    private VanguardApiServer server;

    @Before
    public void setUp() {
        context = TestHost.setUp();
        server = VanguardApiServer.start();
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
        ReflectionHelpers.setStaticField(ServiceGetUserInformation.class, "started", false);
        server.registerUser(USER, PASSWORD);
        new Vanguard(context).initialize("test-api-key", server.baseUrl());
        AtomicBoolean done = new AtomicBoolean();
        new VGDUserManager(context).startUserSessionWithUsername(USER, PASSWORD, (user, error) -> done.set(true));
        TestHost.waitFor("login", () -> done.get() && DeviceUtils.deviceUpdatedWithVulcan(context));
        runJob(ServiceGetUserInformation.class);
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void theDriversStatisticsAreKeptWhereEveryProcessReadsThem() throws Exception {
        SharedPreferences preferences = MultiprocessPreferences.getDefaultSharedPreferences(context);
        preferences.edit().putString("user_email", "someone@example.com").putString("json_payload", "{\"validData\":true}").commit();
        uploadJourney(4242);

        ServiceGetJourneyStatistics.fetchStatistics(context);
        assertFalse(new JSONObject(preferences.getString("json_payload", null)).getBoolean("validData"));
        runJob(ServiceGetJourneyStatistics.class);

        assertEquals(USER, preferences.getString("user_email", null));
        JSONObject statistics = new JSONObject(preferences.getString("json_payload", null));
        assertTrue(statistics.getBoolean("validData") && statistics.getBoolean("loggedIn"));
        JSONArray stats = statistics.getJSONArray("userStats");
        assertEquals(4, stats.length());
        assertEquals(6, stats.getJSONObject(3).getInt("key"));
        assertEquals(1, stats.getJSONObject(3).getDouble("value"), 0);
        JSONObject journey = statistics.getJSONArray("journeys").getJSONObject(0);
        assertEquals(4242, journey.getLong("sourceJourneyId"));
        assertEquals(journey.getString("journeyId"), statistics.getJSONObject("journey").getString("journeyId"));
        assertEquals("TD02", statistics.getJSONObject("driverUserLatestScore").getString("scoreType"));
        assertEquals(1, statistics.getJSONObject("leaderboard").getJSONObject("UserRank").getInt("Rank"));
        assertEquals(3, statistics.getJSONArray("badges").length());
        assertEquals(4242, statistics.getJSONArray("badges").getJSONObject(1).getLong("LastLevelSourceJourneyId"));
        assertEquals(USER, statistics.getJSONObject("user").getString("loginId"));
    }

    private void runJob(Class<? extends JobIntentService> type) {
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        int id = type.getSimpleName().hashCode();
        assertNotNull(type.getSimpleName() + " enqueued", scheduler.getPendingJob(id));
        scheduler.cancel(id);
        JobIntentService service = Robolectric.setupService(type);
        Thread worker = new Thread(() -> ReflectionHelpers.callInstanceMethod(JobIntentService.class, service, "onHandleWork",
                ClassParameter.from(Intent.class, WorkKeepingJobScheduler.work.remove(id))));
        worker.start();
        TestHost.waitFor(type.getSimpleName(), () -> !worker.isAlive());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A journey CSV of two pulses uploaded through the SDK's upload service, as the bulk process sends it */
    private void uploadJourney(long journeyId) {
        OffsetDateTime start = OffsetDateTime.now(ZoneOffset.UTC).minusDays(1).withHour(6);
        DateTimeFormatter time = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        String csv = time.format(start) + "|0|" + server.user(USER).telematicsId + "#" + DeviceUtils.getDeviceID(context) + "," + journeyId
                + "\n" + time.format(start) + "|2|51.50,-0.12,10\n" + time.format(start.plusMinutes(10)) + "|2|51.55,-0.12,12\n";
        Intent upload = new Intent().putExtra(ServiceSendHttpFile.TAG_FILE_DATA_KEY, FileData.getInstance().put(csv.getBytes(StandardCharsets.UTF_8)))
                .putExtra(ServiceSendHttpFile.TAG_FILENAME, journeyId + ".csv")
                .putExtra(ServiceSendHttpFile.TAG_UPLOAD_TYPE, ServiceSendHttpFile.UPLOAD_TYPE_JOURNEY);
        ReflectionHelpers.callInstanceMethod(JobIntentService.class, Robolectric.setupService(ServiceSendHttpFile.class), "onHandleWork",
                ClassParameter.from(Intent.class, upload));
    }
}
