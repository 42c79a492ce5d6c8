package com.talvaria.android.vanguard.badges;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import androidx.core.app.JobIntentService;

import com.rallevio.risk.telematics.vanguard.sdk.VGDUserManager;
import com.rallevio.risk.telematics.vanguard.sdk.Vanguard;
import com.talvaria.android.vanguard.devices.DeviceUtils;
import com.talvaria.android.vanguard.testing.TestHost;
import com.talvaria.android.vanguard.upload.FileData;
import com.talvaria.android.vanguard.upload.ServiceSendHttpFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.atomic.AtomicBoolean;

import stubs.restapi.VanguardApiServer;

@RunWith(RobolectricTestRunner.class)
public class AsyncTaskGetAllBadgesTest {
    private static final String USER = "driver@example.com", PASSWORD = "Secret-1";

    private Context context;
    private VanguardApiServer server;

    @Before
    public void setUp() {
        context = TestHost.setUp();
        server = VanguardApiServer.start();
        server.registerUser(USER, PASSWORD);
        new Vanguard(context).initialize("test-api-key", server.baseUrl());
        AtomicBoolean done = new AtomicBoolean();
        new VGDUserManager(context).startUserSessionWithUsername(USER, PASSWORD, (user, error) -> done.set(true));
        TestHost.waitFor("login", () -> done.get() && DeviceUtils.deviceUpdatedWithVulcan(context));
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void badgeSyncKeepsDefinitionsAndProgressThatTheReadHelpersReturn() {
        uploadJourney(4242, 6);
        syncBadges();

        assertTrue(BadgeUtils.isBadgeAchieved(context, 2));
        assertFalse(BadgeUtils.isBadgeAchieved(context, 3));
        assertEquals(new Pair<>(1, 10), BadgeUtils.getBadgeProgress(context, 3));
        assertEquals(10_000, (int) BadgeUtils.getBadgeProgress(context, 1).second);
        assertTrue(BadgeUtils.getBadgeProgress(context, 1).first > 5000);
        assertArrayEquals(new int[]{2}, BadgeUtils.getBadgeArrayForJourneyID(context, 4242));
        assertEquals("0", bodyTimestamp(0));

        server.defineBadge(3, VanguardApiServer.Badge.JOURNEY_COUNT, 2);
        uploadJourney(4243, 7);
        syncBadges();

        assertNotEquals("0", bodyTimestamp(1));
        assertTrue(BadgeUtils.isBadgeAchieved(context, 3));
        assertEquals(new Pair<>(2, 2), BadgeUtils.getBadgeProgress(context, 3));
        assertEquals(2, BadgeUtils.getBadgeCountForJourneyID(context, 4243));
        assertArrayEquals(new int[]{1, 3}, BadgeUtils.getBadgeArrayForJourneyID(context, 4243));
        assertEquals(1, BadgeUtils.getBadgeCountForJourneyID(context, 4242));
    }

    private String bodyTimestamp(int request) {
        return com.google.gson.JsonParser.parseString(server.requests("badges/get").get(request).text()).getAsJsonObject()
                .get("latestBadgeTimestamp").getAsString();
    }

    private void syncBadges() {
        AtomicBoolean updated = new AtomicBoolean();
        new AsyncTaskGetAllBadges(context, () -> updated.set(true)).execute();
        TestHost.waitFor("badges", updated::get);
    }

    /** A journey CSV of two pulses uploaded through the SDK's upload service, as the bulk process sends it */
    private void uploadJourney(long journeyId, int hour) {
        OffsetDateTime start = OffsetDateTime.now(ZoneOffset.UTC).minusDays(1).withHour(hour);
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
