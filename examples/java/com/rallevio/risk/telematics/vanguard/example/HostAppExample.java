package com.rallevio.risk.telematics.vanguard.example;

import android.content.Context;

import com.rallevio.risk.telematics.vanguard.sdk.VGDUserManager;
import com.rallevio.risk.telematics.vanguard.sdk.Vanguard;
import com.rallevio.risk.telematics.vanguard.sdk.errors.VGDError;
import com.talvaria.android.vanguard.dataobjects.VGDUser;
import com.talvaria.android.vanguard.testing.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import stubs.restapi.VanguardApiServer;

/**
 * What a host app does with the Vanguard SDK, run under Robolectric against the REST API stand-in:
 * start the SDK, then log a driver in. Later steps (recording, upload) go after the login.
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {
    private static final String USERNAME = "driver@example.com", PASSWORD = "example-password";

    private Context context;
    private VanguardApiServer server;
    private Vanguard vanguard;
    private VGDUserManager userManager;
    private VGDUser user;

    @Before
    public void setUpDeviceAndServer() {
        // the device's part: the Android Keystore stand-in, a device id, a validated network, granted permissions
        context = TestHost.setUp();
        // the company's server: a stand-in with one registered driver
        server = VanguardApiServer.start();
        server.registerUser(USERNAME, PASSWORD);
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void hostApp() {
        startVanguard();
        logIn();
    }

    private void startVanguard() {
        vanguard = new Vanguard(context);
        vanguard.initialize("example-api-key", server.baseUrl());
        System.out.println("Vanguard " + vanguard.getSdkVersion() + " initialized against " + server.baseUrl());
    }

    private void logIn() {
        userManager = new VGDUserManager(context);
        AtomicReference<VGDError> error = new AtomicReference<>();
        AtomicReference<Boolean> done = new AtomicReference<>(false);
        userManager.startUserSessionWithUsername(USERNAME, PASSWORD, (loggedIn, e) -> {
            user = loggedIn;
            error.set(e);
            done.set(true);
        });
        TestHost.waitFor("the login", done::get);
        if (error.get() != null) {
            throw new IllegalStateException("Login failed: " + error.get().getErrorCode() + " " + error.get().getErrorMessage());
        }
        System.out.println("Logged in " + USERNAME + " as local user " + user.getUserId()
                + ", active session: " + userManager.hasActiveSession());
    }
}
