/*
 * Tests VGDUser.getVehiclesFromServer against a stub server. A successful refresh replaces the
 * user's stored vehicles with the server's list, and a failed one reports an error while leaving
 * the stored list as it was. The helper blocks until the callback arrives and returns its error,
 * which is null on success.
 */
package com.talvaria.android.vanguard.dataobjects;

import static com.talvaria.android.vanguard.testing.TestHost.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.rallevio.risk.telematics.vanguard.sdk.VGDUserManager;
import com.rallevio.risk.telematics.vanguard.sdk.errors.VGDError;
import com.rallevio.risk.telematics.vanguard.sdk.model.VGDVehicle;
import com.talvaria.android.vanguard.testing.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import stubs.restapi.VanguardApiServer;

@RunWith(RobolectricTestRunner.class)
public class VGDUserTest {
    private Context context;
    private VanguardApiServer server;

    @Before
    public void setUp() {
        context = TestHost.setUp();
        server = VanguardApiServer.start();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void vehiclesFromTheServerReplaceTheUsersStoredVehicles() {
        TestHost.startSdk(server);
        TestHost.logIn(server);
        // Two vehicles are added, and the id of the second is kept to check which one survives.
        server.addVehicle(USER, "Ford", "Fiesta", "2019", "AB19 CDE");
        int kia = server.addVehicle(USER, "Kia", "Ceed", "2021", "KC21 XYZ");
        VGDUser user = VGDUserManager.getCurrentUser(context);

        assertNull(vehiclesFromServer(user));
        assertEquals(2, user.getVehiclesFromDB(context).length);

        // Dropping the first vehicle on the server and refreshing leaves only the second stored,
        // showing that the stored list is replaced rather than merged.
        server.user(USER).vehicles.remove(0);
        assertNull(vehiclesFromServer(user));
        VGDVehicle[] stored = user.getVehiclesFromDB(context);
        assertEquals(1, stored.length);
        assertEquals(kia, stored[0].getId());
        assertEquals("Kia", stored[0].getMake());
        assertEquals("KC21 XYZ", stored[0].getLicensePlateNo());
        // The request declares service version 2.0 in its header.
        assertEquals("2.0", server.requests("users/me/vehicles").get(0).header("X-API-Service-Version"));

        // With the tokens revoked the call fails, and the single stored vehicle remains.
        server.revokeTokens(USER);
        assertTrue(vehiclesFromServer(user).getErrorMessage().startsWith("Error getting vehicles data"));
        assertEquals(1, user.getVehiclesFromDB(context).length);
    }

    private VGDError vehiclesFromServer(VGDUser user) {
        // The Optional separates "callback not yet run" (null reference) from "run with a null
        // error" (empty Optional), so waitFor can tell when the call has finished.
        AtomicReference<Optional<VGDError>> outcome = new AtomicReference<>();
        user.getVehiclesFromServer(context, error -> outcome.set(Optional.ofNullable(error)));
        TestHost.waitFor("vehicles", () -> outcome.get() != null);
        return outcome.get().orElse(null);
    }
}
