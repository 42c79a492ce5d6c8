/*
 * Tests AsyncTaskGetAllBadges against a stub server. Each sync downloads badge definitions and
 * progress and stores them, and BadgeUtils reads them back by badge id and by journey id. Between
 * syncs the server's definitions change and journeys are uploaded, and the request bodies show
 * which timestamp the client sends.
 */
package com.talvaria.android.vanguard.badges;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Pair;

import com.talvaria.android.vanguard.testing.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

import stubs.restapi.VanguardApiServer;

@RunWith(RobolectricTestRunner.class)
public class AsyncTaskGetAllBadgesTest {
    private Context context;
    private VanguardApiServer server;

    @Before
    public void setUp() {
        context = TestHost.setUp();
        server = VanguardApiServer.start();
        TestHost.startSdk(server);
        TestHost.logIn(server);
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void badgeSyncKeepsDefinitionsAndProgressThatTheReadHelpersReturn() {
        TestHost.uploadJourney(server, 4242, 6);
        syncBadges();

        // After one journey, badge 2 is achieved and badge 3 stands at 1 of 10.
        assertTrue(BadgeUtils.isBadgeAchieved(context, 2));
        assertFalse(BadgeUtils.isBadgeAchieved(context, 3));
        assertEquals(new Pair<>(1, 10), BadgeUtils.getBadgeProgress(context, 3));
        assertEquals(10_000, (int) BadgeUtils.getBadgeProgress(context, 1).second);
        assertTrue(BadgeUtils.getBadgeProgress(context, 1).first > 5000);
        assertArrayEquals(new int[]{2}, BadgeUtils.getBadgeArrayForJourneyID(context, 4242));
        // The first request sends "0" as latestBadgeTimestamp because nothing has been synced yet.
        assertEquals("0", bodyTimestamp(0));

        // Badge 3 is redefined to need two journeys, so the second upload completes it.
        server.defineBadge(3, VanguardApiServer.Badge.JOURNEY_COUNT, 2);
        TestHost.uploadJourney(server, 4243, 7);
        syncBadges();

        // The second request carries the timestamp stored by the first sync.
        assertNotEquals("0", bodyTimestamp(1));
        assertTrue(BadgeUtils.isBadgeAchieved(context, 3));
        assertEquals(new Pair<>(2, 2), BadgeUtils.getBadgeProgress(context, 3));
        assertEquals(2, BadgeUtils.getBadgeCountForJourneyID(context, 4243));
        // The new journey earns badges 1 and 3, while the earlier journey keeps its single badge.
        assertArrayEquals(new int[]{1, 3}, BadgeUtils.getBadgeArrayForJourneyID(context, 4243));
        assertEquals(1, BadgeUtils.getBadgeCountForJourneyID(context, 4242));

        server.defineBadge(4, VanguardApiServer.Badge.JOURNEY_COUNT, 1, 5);
        syncBadges();
        assertEquals("a badge with levels runs to its last one", new Pair<>(2, 5), BadgeUtils.getBadgeProgress(context, 4));
    }

    private String bodyTimestamp(int request) {
        // Parses the JSON body of the given badges/get request and reads its timestamp field as a
        // string.
        return com.google.gson.JsonParser.parseString(server.requests("badges/get").get(request).text()).getAsJsonObject()
                .get("latestBadgeTimestamp").getAsString();
    }

    private void syncBadges() {
        AtomicBoolean updated = new AtomicBoolean();
        // The callback sets the flag, and waitFor polls the flag until the task has finished.
        new AsyncTaskGetAllBadges(context, () -> updated.set(true)).execute();
        TestHost.waitFor("badges", updated::get);
    }
}
