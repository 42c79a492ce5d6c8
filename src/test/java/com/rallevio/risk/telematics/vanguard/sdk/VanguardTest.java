/*
 * Exercises the SDK's public facade against a local stub REST server under Robolectric. Each test
 * gets a fresh host context and server with one registered user, drives Vanguard, VGDUserManager
 * or VGDApiService, then checks stored settings, scheduled alarms, notifications and the requests
 * the server recorded. setUp must run before each test body because the tests read the context,
 * server and managers it builds. tearDown closes the server so the next setUp starts its own.
 * Asynchronous SDK work is either flushed with TestHost.runJobs or polled with TestHost.waitFor
 * before any assertion reads its result.
 */
package com.rallevio.risk.telematics.vanguard.sdk;

import static com.talvaria.android.vanguard.testing.TestHost.PASSWORD;
import static com.talvaria.android.vanguard.testing.TestHost.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.rallevio.risk.telematics.vanguard.sdk.auth.VGDAuthData;
import com.rallevio.risk.telematics.vanguard.sdk.auth.VGDAuthDataRepository;
import com.rallevio.risk.telematics.vanguard.sdk.enums.VanguardError;
import com.rallevio.risk.telematics.vanguard.sdk.errors.VGDError;
import com.rallevio.risk.telematics.vanguard.sdk.interfaces.ICompleteListener;
import com.rallevio.risk.telematics.vanguard.sdk.model.VGDHttpGetRequest;
import com.rallevio.risk.telematics.vanguard.sdk.model.VGDHttpPostRequest;
import com.rallevio.risk.telematics.vanguard.sdk.model.VGDHttpResponse;
import com.rallevio.risk.telematics.vanguard.sdk.notifications.NotificationConfig;
import com.rallevio.risk.telematics.vanguard.sdk.notifications.VanguardRecordNotification;
import com.rallevio.risk.telematics.vanguard.sdk.utils.Result;
import com.talvaria.android.vanguard.alarm.AskLoginAlarmReceiver;
import com.talvaria.android.vanguard.sdk.SdkModule;
import com.talvaria.android.vanguard.settings.ServicePingSettingsReceiver;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.testing.TestHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import stubs.restapi.VanguardApiServer;

@RunWith(RobolectricTestRunner.class)
public class VanguardTest {
    /**
     * Rebuilt by setUp before every test, so no state carries from one test to the next through
     * these references.
     */
    private Context context;
    private VanguardApiServer server;
    private Vanguard vanguard;
    private VGDUserManager userManager;

    @Before
    public void setUp() {
        // The context comes first because Vanguard and VGDUserManager below are constructed from
        // it.
        context = TestHost.setUp();
        server = VanguardApiServer.start();
        // Every login in these tests uses this user. A wrong password against it is how
        // loginErrorsReachTheListener gets a Credentials error.
        server.registerUser(USER, PASSWORD);
        vanguard = new Vanguard(context);
        userManager = new VGDUserManager(context);
    }

    @After
    public void tearDown() {
        // Also runs after loginErrorsReachTheListener, which has already closed the server
        // mid-test.
        server.close();
    }

    @Test
    public void initializeStoresKeyAndUrlsAndStartsTheSdk() throws Exception {
        // Both a null key and a null base URL throw before anything is stored. The two- and
        // three-argument overloads are each checked once.
        assertThrows(InvalidParameterException.class, () -> vanguard.initialize(null, server.baseUrl()));
        assertThrows(InvalidParameterException.class, () -> vanguard.initialize("key", null, "eu"));
        // Enabled before initialize, so the ask-login alarm and the posted notification asserted
        // below are expected.
        SdkSettingUtil.setBooleanSetting(context, SdkSetting.VGDSettingScheduledLoginNotificationsEnabled, true);

        // The base URL carries a trailing slash. The asserts below show it is not doubled: base +
        // "/" yields base + "/oauth2/v1", not base + "//oauth2/v1".
        vanguard.initialize("client-key", server.baseUrl() + "/");

        assertEquals("client-key", SdkSettingUtil.getStringSetting(context, SdkSetting.API_KEY));
        assertEquals(server.baseUrl() + "/oauth2/v1", SettingsUtils.getAuthenticationURL(context));
        assertEquals(server.baseUrl() + "/driver", SettingsUtils.getServiceBaseUrl(context));
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        // Alarms appear asynchronously, so the test polls until both the settings-ping and
        // ask-login alarms exist instead of asserting at once.
        TestHost.waitFor("the ask-login alarm", () -> alarms.getScheduledAlarms().size() == 2);
        assertNotNull(TestHost.alarmFor(ServicePingSettingsReceiver.class));
        assertNotNull(TestHost.alarmFor(AskLoginAlarmReceiver.class));
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        // initialize is expected to create two channels and to post at least one notification.
        assertEquals(2, notifications.getNotificationChannels().size());
        assertFalse(shadowOf(notifications).getAllNotifications().isEmpty());
        // These jobs run with no user session, so the server must record no settings ping. The
        // same jobs run after login below do send one.
        TestHost.runJobs();
        assertTrue("no ping without a session", server.pings().isEmpty());

        // A login first, then a second initialize with a region. Both URLs move under base/eu/sdk,
        // and the auth path drops the /v1 suffix of the region-less form.
        assertNull(TestHost.startSession(USER, PASSWORD).error());
        vanguard.initialize("client-key", server.baseUrl(), "eu");
        assertEquals(server.baseUrl() + "/eu/sdk/oauth2", SettingsUtils.getAuthenticationURL(context));
        assertEquals(server.baseUrl() + "/eu/sdk/driver", SettingsUtils.getServiceBaseUrl(context));
        // The ping job may be scheduled only after re-initialization, so jobs are run inside the
        // polling loop until the server records a ping.
        TestHost.waitFor("the settings ping", () -> {
            TestHost.runJobs();
            return !server.pings().isEmpty();
        });
        assertEquals(USER, server.pings().get(0).username());
        // The region given to initialize reaches the request as its prefix, so the ping went to
        // the eu endpoints.
        assertEquals("eu", server.requests("devices/current/events/settingsping").get(0).prefix());
    }

    @Test
    public void deprecatedInitializeKeepsTheLicenceCheck() {
        // Receives the VGDError the listener is called with. It stays null until the licence check
        // answers.
        AtomicReference<VGDError> result = new AtomicReference<>();
        // With this deprecated overload a null listener throws. A null key, tried below, is
        // reported through the listener instead.
        assertThrows(InvalidParameterException.class, () -> vanguard.initialize("client-key", server.baseUrl(), (ICompleteListener) null));

        vanguard.initialize("client-key", server.baseUrl(), result::set);

        TestHost.waitFor("the licence check", () -> result.get() != null);
        // One apikey request is made, and after the check the API key setting still holds its
        // default rather than "client-key".
        assertEquals(1, server.requests("apikey").size());
        assertEquals(SdkSetting.API_KEY.getDefaultValue(), SdkSettingUtil.getStringSetting(context, SdkSetting.API_KEY));
        // Cleared so the next value must be the missing-key error. It is read without waiting, so
        // that error reaches the listener before initialize returns.
        result.set(null);
        vanguard.initialize(null, server.baseUrl(), result::set);
        assertEquals("Missing API Key", result.get().getErrorMessage());
    }

    @Test
    public void loginGivesTheUserRegistersTheDeviceAndSyncsSettings() throws Exception {
        vanguard.initialize("client-key", server.baseUrl());
        // Set on the server before login, so the settings sync after login brings 2500 into the
        // local minimum-distance setting.
        server.putSetting("minjourneydistance", 2500);

        TestHost.Session session = TestHost.startSession(USER, PASSWORD);
        // Pending jobs are run so device registration and settings sync have reached the server
        // before the asserts.
        TestHost.runJobs();

        assertNull(session.error());
        assertNotNull(session.user());
        assertTrue(userManager.hasActiveSession());
        assertTrue(userManager.isAccessTokenValid());
        assertEquals(USER, userManager.getCurrentUser().getEmail());
        // The first device the server recorded must carry the logged-in user's name.
        assertEquals(USER, server.devices().values().iterator().next().get("username").getAsString());
        assertEquals(2500, (int) SdkSettingUtil.getIntegerSetting(context, SdkSetting.VGDSettingJourneyValidationMinimumDistance));
    }

    @Test
    public void loginErrorsReachTheListener() {
        vanguard.initialize("client-key", server.baseUrl());

        // A wrong password surfaces as VanguardError.Credentials.
        assertEquals(VanguardError.Credentials, TestHost.startSession(USER, "wrong").error().getVanguardError());
        // With the network off, the error carries code 98304 and the app's no-internet string
        // resource as its message.
        TestHost.setNetwork(context, false);
        VGDError offline = TestHost.startSession(USER, PASSWORD).error();
        assertEquals(98304, (int) offline.getErrorCode());
        assertEquals(context.getString(com.talvaria.android.vanguard.R.string.no_internet_connection), offline.getErrorMessage());
        TestHost.setNetwork(context, true);
        // With the network back but the server closed, some error must still reach the listener.
        // None of the three failed logins may leave a session.
        server.close();
        assertNotNull("nothing came back", TestHost.startSession(USER, PASSWORD).error());
        assertFalse(userManager.hasActiveSession());
    }

    @Test
    public void sessionFromARefreshTokenAndTheRefreshOfAnExpiredAccessToken() throws Exception {
        vanguard.initialize("client-key", server.baseUrl());
        // Holds the user and the error given to the listener, as a two-element array.
        AtomicReference<Object[]> done = new AtomicReference<>();
        // An empty token gets a 404 error, read here without waiting.
        userManager.startUserSessionWithToken("", (u, e) -> done.set(new Object[]{u, e}));
        assertEquals(404, (int) ((VGDError) done.get()[1]).getErrorCode());
        done.set(null);

        // A refresh token taken straight from the token endpoint starts a session with no password
        // login by the SDK.
        userManager.startUserSessionWithToken(refreshTokenFromTheHostsBackend(), (u, e) -> done.set(new Object[]{u, e}));

        TestHost.waitFor("the session", () -> done.get() != null);
        assertNull(done.get()[1]);
        assertTrue(userManager.hasActiveSession());
        // Request 0 is the password grant from refreshTokenFromTheHostsBackend. Request 1 is the
        // SDK's refresh_token exchange.
        assertTrue(server.requests("token").get(1).text().contains("grant_type=refresh_token"));

        // The server's tokens are expired and the stored auth data is rewritten with the same
        // tokens. The next request can only succeed after a refresh.
        server.expireAccessTokens(USER);
        VGDAuthDataRepository repository = VGDAuthDataRepository.Companion.getInstance(context);
        VGDAuthData auth = ((Result.Success<VGDAuthData>) repository.getVGDAuthData()).getData();
        repository.updateVGDAuthData(VGDAuthData.setAuth(auth, auth.getAccessToken(), auth.getRefreshToken(), 1));
        AtomicReference<VGDHttpResponse> me = new AtomicReference<>();
        new VGDApiService(context).sendRequest(new VGDHttpGetRequest("driver/user/me", new HashMap<>(), null), (r, e) -> me.set(r));

        TestHost.waitFor("user/me", () -> me.get() != null);
        assertEquals(200, me.get().getStatusCode());
        assertEquals(USER, new JSONObject(new String(me.get().getBody())).getString("loginId"));
        // Three token calls in all: the password grant, the refresh-token session start, and the
        // refresh the expired access token forced.
        assertEquals(3, server.requests("token").size());
        // A null request throws IllegalArgumentException instead of being reported through a
        // listener.
        assertThrows(IllegalArgumentException.class, () -> new VGDApiService(context).sendRequest(null, null));
    }

    @Test
    public void logoutAndCancelDriverEndTheSessionOnTheServer() throws Exception {
        vanguard.initialize("client-key", server.baseUrl());
        assertNull(TestHost.startSession(USER, PASSWORD).error());
        AtomicReference<Object[]> done = new AtomicReference<>();

        // logout must end the local session, call user/logout with a 200 answer, and put the
        // stored API key back to its default.
        userManager.logout((u, e) -> done.set(new Object[]{u, e}));

        TestHost.waitFor("logout", () -> done.get() != null);
        assertNull(done.get()[1]);
        assertFalse(userManager.hasActiveSession());
        assertEquals(200, server.requests("user/logout").get(0).status());
        assertEquals(SdkSetting.API_KEY.getDefaultValue(), SdkSettingUtil.getStringSetting(context, SdkSetting.API_KEY));

        // A new login is needed because logout ended the first session. After cancelDriver the
        // server marks the user cancelled, so the same credentials are then refused with
        // Credentials.
        assertNull(TestHost.startSession(USER, PASSWORD).error());
        done.set(null);
        userManager.cancelDriver((u, e) -> done.set(new Object[]{u, e}));

        TestHost.waitFor("cancel driver", () -> done.get() != null);
        assertNull(done.get()[1]);
        assertTrue(server.user(USER).cancelled);
        assertFalse(userManager.hasActiveSession());
        assertEquals(VanguardError.Credentials, TestHost.startSession(USER, PASSWORD).error().getVanguardError());
    }

    @Test
    public void facadeCalls() throws Exception {
        assertEquals("34.2.15.13.12345", vanguard.getSdkVersion());
        // Fine location is absent from the required list while granted. After it is denied it
        // appears, so the list follows the current grants.
        assertFalse(Arrays.asList(new VGDPermissionManager(context).getRequiredPermissions()).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(Arrays.asList(new VGDPermissionManager(context).getRequiredPermissions()).contains(Manifest.permission.ACCESS_FINE_LOCATION));

        // use takes a class or its name and calls the static initialize(Context) with the SDK's
        // context, as HostModule records. A class that is not an SdkModule gives
        // ClassCastException; an unknown name gives ClassNotFoundException.
        vanguard.use(HostModule.class);
        assertSame(context, HostModule.initializedWith);
        // Cleared so the next assert proves the by-name call ran initialize again.
        HostModule.initializedWith = null;
        vanguard.use(HostModule.class.getName());
        assertSame(context, HostModule.initializedWith);
        assertThrows(ClassCastException.class, () -> vanguard.use(String.class));
        assertThrows(ClassNotFoundException.class, () -> vanguard.use("com.example.NoSuchModule"));

        // The notification is built while this config is set, then the config is cleared. The
        // fourth value becomes the title and the third the text.
        vanguard.setVanguardNotificationConfig(new NotificationConfig(null, null, "Recording your drive", "My Insurer"));
        Notification notification = VanguardRecordNotification.INSTANCE.generateJourneyRecordNotification(context, 1);
        vanguard.setVanguardNotificationConfig(null);
        assertEquals("My Insurer", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Recording your drive", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /**
     * Minimal module for use(). The test never calls its private constructor; use reaches the
     * static initialize, which records the context it was given.
     */
    public static class HostModule extends SdkModule {
        /**
         * Static so the test can read it after use returns. Reset by hand between the two use
         * calls.
         */
        static Context initializedWith;

        private HostModule(Context context) {
            super(context);
        }

        public static void initialize(Context context) {
            initializedWith = context;
        }
    }

    /** The host's backend hands the app a refresh token it got from the token endpoint */
    private String refreshTokenFromTheHostsBackend() throws Exception {
        // The call is synchronous, so response is set by the time the body is parsed. It posts a
        // form-encoded password grant to the authentication URL's /token path.
        AtomicReference<VGDHttpResponse> response = new AtomicReference<>();
        new VGDApiService(context).sendSyncronousRequest(new VGDHttpPostRequest(SettingsUtils.getAuthenticationURL(context) + "/token",
                Map.of("Content-Type", "application/x-www-form-urlencoded"),
                new HashMap<>(Map.of("grant_type", "password", "username", USER, "password", PASSWORD))), (r, e) -> response.set(r));
        // Only the refresh_token field of the JSON body is handed back, as the host's backend
        // would pass it to the app.
        return new JSONObject(new String(response.get().getBody())).getString("refresh_token");
    }
}
