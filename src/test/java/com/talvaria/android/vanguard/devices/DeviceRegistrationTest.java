/*
 * Checks the device record the SDK sends to the stub API server. A device update carries the
 * stored nickname, OS, model and logged-in user, and its listener reports one of three results:
 * the server's message, a 401 after token revocation, or status 0 with the no-connection text when
 * offline. Every test starts the SDK against a fresh server and logs in. markUnsynced clears the
 * sync flag so that an update or the profile job has something to send.
 */
package com.talvaria.android.vanguard.devices;

import static com.talvaria.android.vanguard.testing.TestHost.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.os.Build;

import com.google.gson.JsonObject;
import com.talvaria.android.vanguard.R;
import com.talvaria.android.vanguard.sqlite.ProviderDevices;
import com.talvaria.android.vanguard.testing.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import stubs.restapi.VanguardApiServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceRegistrationTest {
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
    public void theDeviceUpdateSendsTheDevicesDetailsAndReportsTheServersAnswer() {
        assertTrue(DeviceUtils.updateDeviceName(context, "Car phone"));
        // The log-in leaves the device marked synced, as the second test's first check relies on,
        // so the flag is cleared before the update.
        markUnsynced();
        assertEquals("Device updated", updateDevice());
        assertTrue(DeviceUtils.deviceUpdatedWithVulcan(context));
        JsonObject device = server.devices().get(DeviceUtils.getDeviceID(context));
        assertEquals(USER, device.get("username").getAsString());
        assertEquals("Car phone", device.get("nickname").getAsString());
        assertEquals("Android", device.get("os").getAsString());
        assertEquals(Build.MODEL, device.get("model").getAsString());

        server.revokeTokens(USER);
        // After token revocation the server answers 401, which reaches onDeviceCreationFailed;
        // updateDevice joins the code and message with a space.
        assertEquals("401 Access revoked", updateDevice());
        TestHost.setNetwork(context, false);
        // Offline, the failure carries status 0 and the app's no-connection string instead of any
        // server reply.
        assertEquals("0 " + context.getString(R.string.no_internet_connection), updateDevice());
    }

    @Test
    public void theProfileServiceSendsTheDeviceOnlyWhenItIsNotSynced() {
        // Counts are compared against this baseline because the log-in may already have sent
        // device updates.
        int sent = server.requests("device/update").size();
        DeviceUtils.syncToVulcanIfNeeded(context, null);
        TestHost.runJob(ServiceUpdateDeviceProfile.class);
        assertEquals(sent, server.requests("device/update").size());

        markUnsynced();
        DeviceUtils.syncToVulcanIfNeeded(context, null);
        TestHost.runJob(ServiceUpdateDeviceProfile.class);

        assertEquals(sent + 1, server.requests("device/update").size());
        assertTrue(DeviceUtils.deviceUpdatedWithVulcan(context));
    }

    private void markUnsynced() {
        ContentValues unsynced = new ContentValues();
        // A value of 0 in column h is what deviceUpdatedWithVulcan reads as unsynced, as the
        // assert below confirms.
        unsynced.put("h", 0);
        context.getContentResolver().update(ProviderDevices.getDevicesUpdateLocal(context), unsynced, null, null);
        assertFalse(DeviceUtils.deviceUpdatedWithVulcan(context));
    }

    /** What the listener of the device update got: the message, or the status code and message */
    private String updateDevice() {
        AtomicReference<String> outcome = new AtomicReference<>();
        new AsyncTaskUpdateDevice(context, new AsyncTaskUpdateDevice.IAsyncTaskUpdateDeviceListener() {
            @Override
            public void onDeviceCreated(String message) {
                outcome.set(message);
            }

            @Override
            public void onDeviceCreationFailed(int statusCode, String message) {
                outcome.set(statusCode + " " + message);
            }
        }).execute();
        // The task finishes off the calling thread, so this blocks until either callback has
        // stored a value; updateDevice therefore never returns null.
        TestHost.waitFor("device update", () -> outcome.get() != null);
        return outcome.get();
    }
}
