/*
 * Checks that the journey statistics job writes the driver's figures into the multiprocess shared
 * preferences. It writes the email key and a JSON payload holding stats, journeys, latest score,
 * leaderboard rank, badges and user. The test seeds different values first, so the asserts prove
 * both keys were overwritten. fetchStatistics marks the stored payload invalid at once, and the
 * job run then writes the new one.
 */
package com.talvaria.android.vanguard.journeys.statistics;

import static com.talvaria.android.vanguard.testing.TestHost.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.rallevio.risk.mobile.telematics.vanguardshared.MultiprocessPreferences;
import com.talvaria.android.vanguard.testing.TestHost;
import com.talvaria.android.vanguard.users.ServiceGetUserInformation;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.restapi.VanguardApiServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceGetJourneyStatisticsTest {
    private Context context;
    private VanguardApiServer server;

    @Before
    public void setUp() {
        context = TestHost.setUp();
        server = VanguardApiServer.start();
        TestHost.startSdk(server);
        TestHost.logIn(server);
        // The user-information job is run once after log-in, ahead of the statistics job each test
        // runs.
        TestHost.runJob(ServiceGetUserInformation.class);
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void theDriversStatisticsAreKeptWhereEveryProcessReadsThem() throws Exception {
        SharedPreferences preferences = MultiprocessPreferences.getDefaultSharedPreferences(context);
        // The seeded email and payload differ from what the job writes, so the later asserts show
        // both were replaced.
        preferences.edit().putString("user_email", "someone@example.com").putString("json_payload", "{\"validData\":true}").commit();
        TestHost.uploadJourney(server, 4242, 6);

        ServiceGetJourneyStatistics.fetchStatistics(context);
        // Before the job runs, the fetch has already set validData to false in the stored payload.
        assertFalse(new JSONObject(preferences.getString("json_payload", null)).getBoolean("validData"));
        TestHost.runJob(ServiceGetJourneyStatistics.class);

        assertEquals(USER, preferences.getString("user_email", null));
        JSONObject statistics = new JSONObject(preferences.getString("json_payload", null));
        assertTrue(statistics.getBoolean("validData") && statistics.getBoolean("loggedIn"));
        JSONArray stats = statistics.getJSONArray("userStats");
        assertEquals(4, stats.length());
        // The fourth userStats entry has key 6 and value 1 after the single uploaded journey.
        assertEquals(6, stats.getJSONObject(3).getInt("key"));
        assertEquals(1, stats.getJSONObject(3).getDouble("value"), 0);
        JSONObject journey = statistics.getJSONArray("journeys").getJSONObject(0);
        assertEquals(4242, journey.getLong("sourceJourneyId"));
        // The standalone journey object has to match the first entry of the journeys list.
        assertEquals(journey.getString("journeyId"), statistics.getJSONObject("journey").getString("journeyId"));
        assertEquals("TD02", statistics.getJSONObject("driverUserLatestScore").getString("scoreType"));
        assertEquals(1, statistics.getJSONObject("leaderboard").getJSONObject("UserRank").getInt("Rank"));
        assertEquals(3, statistics.getJSONArray("badges").length());
        // Badge index 1 refers to the uploaded journey by its source id, 4242.
        assertEquals(4242, statistics.getJSONArray("badges").getJSONObject(1).getLong("LastLevelSourceJourneyId"));
        assertEquals(USER, statistics.getJSONObject("user").getString("loginId"));
    }
}
