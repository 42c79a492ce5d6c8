package com.rallevio.risk.telematics.vanguard.example;

import android.content.Context;

import com.rallevio.risk.telematics.vanguard.sdk.VGDUserManager;
import com.rallevio.risk.telematics.vanguard.sdk.Vanguard;
import com.rallevio.risk.telematics.vanguard.sdk.errors.VGDError;
import com.talvaria.android.vanguard.testing.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        // VGDUserManager.startUserSessionWithUsername, waiting for its listener
        TestHost.Session session = TestHost.startSession(USERNAME, PASSWORD);
        VGDError error = session.error();
        if (error != null) {
            throw new IllegalStateException("Login failed: " + error.getErrorCode() + " " + error.getErrorMessage());
        }
        System.out.println("Logged in " + USERNAME + " as local user " + session.user().getUserId()
                + ", active session: " + userManager.hasActiveSession());
    }
}
