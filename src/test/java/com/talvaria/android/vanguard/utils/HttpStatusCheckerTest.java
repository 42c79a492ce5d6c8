/*
 * Tests HttpStatusChecker under Robolectric against a local VanguardApiServer stub, with the SDK
 * started and a user logged in before every test. Broadcasts of three actions are collected in
 * arrival order, so tests assert on their count, order, action and extras. One test lets a real
 * token refresh fail after the server revokes the user's tokens. The other feeds status codes and
 * headers straight into handleBadStatusCode and checks that only the 401 carrying
 * X-AuthNextActionCode ends the session.
 */
package com.talvaria.android.vanguard.utils;

import static com.talvaria.android.vanguard.testing.TestHost.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.rallevio.risk.telematics.vanguard.sdk.auth.VGDAuthData;
import com.rallevio.risk.telematics.vanguard.sdk.auth.VGDAuthDataRepository;
import com.rallevio.risk.telematics.vanguard.sdk.errors.VGDError;
import com.talvaria.android.vanguard.devices.DeviceUtils;
import com.talvaria.android.vanguard.testing.TestHost;
import com.talvaria.android.vanguard.users.AccessTokenManager;
import com.talvaria.android.vanguard.users.UserUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import stubs.restapi.VanguardApiServer;

@RunWith(RobolectricTestRunner.class)
public class HttpStatusCheckerTest {
    private Context context;
    private VanguardApiServer server;
    private List<Intent> broadcasts;

    @Before
    public void setUp() {
        context = TestHost.setUp();
        server = VanguardApiServer.start();
        // Registered before the SDK starts and the user logs in, so the exact counts asserted
        // later also show that logging in sent none of these three actions.
        broadcasts = TestHost.localBroadcasts(HttpStatusChecker.BROADCAST_HTTP_UNAUTHORISED, "com.talvaria.android.http.forbidden",
                "com.talvaria.android.http.nottracked");
        TestHost.startSdk(server);
        TestHost.logIn(server);
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void aRevokedSessionIsLoggedOutWhenTheTokenRefreshIsDenied() {
        VGDAuthDataRepository repository = VGDAuthDataRepository.Companion.getInstance(context);
        VGDAuthData auth = UserUtils.getAuth(context);
        // the access token's lifetime on the phone is over, so the next call refreshes it
        repository.updateVGDAuthData(VGDAuthData.setAuth(auth, auth.getAccessToken(), auth.getRefreshToken(), 1));
        // With the tokens revoked on the server, the refresh forced by the expired lifetime is
        // refused.
        server.revokeTokens(USER);

        // Both callbacks write to this one slot and waitFor polls it until it is non-null, so the
        // wait ends on success or failure alike.
        AtomicReference<String> token = new AtomicReference<>();
        AccessTokenManager.getInstance().getValidToken(context, new AccessTokenManager.CompleteListener() {
            @Override
            public void onComplete(String t) {
                token.set(t);
            }

            @Override
            public void onError(VGDError e) {
                token.set(e.getErrorMessage());
            }
        });
        TestHost.waitFor("token", () -> token.get() != null);

        // The refresh must end with an empty string. Both callbacks store into the same slot, so
        // this does not show which one fired.
        assertEquals("", token.get());
        assertEquals(1, broadcasts.size());
        assertEquals(HttpStatusChecker.BROADCAST_HTTP_UNAUTHORISED, broadcasts.get(0).getAction());
        // The default of false makes a missing extra fail the check, so the extra must be present
        // and true.
        assertTrue(broadcasts.get(0).getBooleanExtra(HttpStatusChecker.KEY_USER_LOGGED_OUT, false));
        assertLoggedOut();
    }

    @Test
    public void theNextActionHeaderLogsOutAndOtherRefusalsOnlyBroadcast() {
        HttpStatusChecker checker = new HttpStatusChecker(context);
        // A 403 with a WWW-Authenticate header is expected to give the forbidden action, carrying
        // that header's value as a string extra.
        checker.handleBadStatusCode(403, Map.of("WWW-Authenticate", "Bearer"), "{\"error\":\"insufficient_scope\"}".getBytes(StandardCharsets.UTF_8), "UTF-8");
        // Null headers and a null body must not throw, and a 500 is expected to map to the
        // nottracked action.
        checker.handleBadStatusCode(500, (Map<String, String>) null, null, "UTF-8");
        TestHost.waitFor("broadcasts", () -> broadcasts.size() == 2);
        assertEquals("com.talvaria.android.http.forbidden", broadcasts.get(0).getAction());
        assertEquals("Bearer", broadcasts.get(0).getStringExtra("WWW-Authenticate"));
        // The default here is true, so this passes only if the extra is present and false.
        assertFalse(broadcasts.get(0).getBooleanExtra(HttpStatusChecker.KEY_USER_LOGGED_OUT, true));
        assertEquals("com.talvaria.android.http.nottracked", broadcasts.get(1).getAction());
        // Neither refusal ended the session: the active user id is still positive.
        assertTrue(UserUtils.getActiveUserId(context) > 0);

        checker.handleBadStatusCode(401, Map.of("X-AuthNextActionCode", "1"), "{}".getBytes(StandardCharsets.UTF_8), "UTF-8");
        TestHost.waitFor("broadcast", () -> broadcasts.size() == 3);
        assertTrue(broadcasts.get(2).getBooleanExtra(HttpStatusChecker.KEY_USER_LOGGED_OUT, false));
        assertLoggedOut();
    }

    private void assertLoggedOut() {
        assertEquals(-1, UserUtils.getActiveUserId(context));
        assertFalse(UserUtils.hasActiveSession(context));
        assertFalse(DeviceUtils.deviceUpdatedWithVulcan(context));
        assertTrue(SdkSettingUtil.getBooleanSetting(context, SdkSetting.STOP_ASK_LOGIN));
    }
}
