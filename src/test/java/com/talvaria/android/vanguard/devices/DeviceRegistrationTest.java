package com.talvaria.android.vanguard.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import com.google.gson.JsonObject;
import com.rallevio.risk.telematics.vanguard.sdk.VGDUserManager;
import com.rallevio.risk.telematics.vanguard.sdk.Vanguard;
import com.talvaria.android.vanguard.R;
import com.talvaria.android.vanguard.sqlite.ProviderDevices;
import com.talvaria.android.vanguard.testing.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import stubs.restapi.VanguardApiServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceRegistrationTest {
    private static final String USER = "driver@example.com", PASSWORD = "Secret-1";

    private Context context;
    private VanguardApiServer server;

    @Before
    public void setUp() {
        context = TestHost.setUp();
        server = VanguardApiServer.start();
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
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
    public void theDeviceUpdateSendsTheDevicesDetailsAndReportsTheServersAnswer() {
        assertTrue(DeviceUtils.updateDeviceName(context, "Car phone"));
        markUnsynced();
        assertEquals("Device updated", updateDevice());
        assertTrue(DeviceUtils.deviceUpdatedWithVulcan(context));
        JsonObject device = server.devices().get(DeviceUtils.getDeviceID(context));
        assertEquals(USER, device.get("username").getAsString());
        assertEquals("Car phone", device.get("nickname").getAsString());
        assertEquals("Android", device.get("os").getAsString());
        assertEquals(Build.MODEL, device.get("model").getAsString());

        server.revokeTokens(USER);
        assertEquals("401 Access revoked", updateDevice());
        TestHost.setNetwork(context, false);
        assertEquals("0 " + context.getString(R.string.no_internet_connection), updateDevice());
    }

    @Test
    public void theProfileServiceSendsTheDeviceOnlyWhenItIsNotSynced() {
        int sent = server.requests("device/update").size();
        DeviceUtils.syncToVulcanIfNeeded(context, null);
        runJob(ServiceUpdateDeviceProfile.class);
        assertEquals(sent, server.requests("device/update").size());

        markUnsynced();
        DeviceUtils.syncToVulcanIfNeeded(context, null);
        runJob(ServiceUpdateDeviceProfile.class);

        assertEquals(sent + 1, server.requests("device/update").size());
        assertTrue(DeviceUtils.deviceUpdatedWithVulcan(context));
    }

    private void markUnsynced() {
        ContentValues unsynced = new ContentValues();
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
        TestHost.waitFor("device update", () -> outcome.get() != null);
        return outcome.get();
    }

    private void runJob(Class<? extends JobIntentService> type) {
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        assertNotNull(type.getSimpleName() + " enqueued", scheduler.getPendingJob(type.getSimpleName().hashCode()));
        scheduler.cancel(type.getSimpleName().hashCode());
        JobIntentService service = Robolectric.setupService(type);
        Thread worker = new Thread(() -> ReflectionHelpers.callInstanceMethod(JobIntentService.class, service, "onHandleWork",
                ClassParameter.from(Intent.class, new Intent())));
        worker.start();
        TestHost.waitFor(type.getSimpleName(), () -> !worker.isAlive());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
