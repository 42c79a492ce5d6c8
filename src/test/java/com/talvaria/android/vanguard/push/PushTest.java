/*
 * Covers two push paths. The first is a new push token, which is stored unsynced until the
 * push-update task sends it to the server with its type. The second is incoming push messages,
 * which Vanguard.handlePushNotification turns into notifications whose title and text come from
 * the named string resources, with arguments filled in. setUp only starts the server, so a test
 * that needs a session starts the SDK and logs in itself.
 */
package com.talvaria.android.vanguard.push;

import static com.talvaria.android.vanguard.testing.TestHost.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.rallevio.risk.telematics.vanguard.sdk.Vanguard;
import com.talvaria.android.vanguard.devices.DeviceUtils;
import com.talvaria.android.vanguard.testing.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Map;

import stubs.restapi.VanguardApiServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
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
    public void aNewPushTokenIsKeptUnsentUntilTheUpdateSendsIt() {
        TestHost.startSdk(server);
        TestHost.logIn(server);
        // With no token stored yet, updatePush returns 0 as the pair's first element and sends
        // nothing, as the single request counted later confirms.
        assertEquals(0, (int) new AsyncTaskUpdatePush(context).updatePush().first);

        SdkSettingUtil.setStringSetting(context, SdkSetting.PUSH_TOKEN_TYPE, "FCM");
        assertTrue(DeviceUtils.updateGCMToken(context, "fcm-token-1"));
        assertEquals("fcm-token-1", DeviceUtils.getGCMToken(context));
        assertFalse(DeviceUtils.isGcmSynced(context));
        // Changing the token clears only the push sync flag; the device stays marked synced.
        assertTrue(DeviceUtils.deviceUpdatedWithVulcan(context));

        new AsyncTaskUpdatePush(context).execute();
        TestHost.waitFor("push token sent", () -> DeviceUtils.isGcmSynced(context));

        assertEquals(1, server.requests("user/updatepush").size());
        assertEquals("fcm-token-1", server.user(USER).pushToken);
        assertEquals("FCM", server.user(USER).pushTokenType);
        // The device record on the server carries the token as well, under pushtoken.
        assertEquals("fcm-token-1", server.devices().get(DeviceUtils.getDeviceID(context)).get("pushtoken").getAsString());
    }

    @Test
    public void pushMessagesShowTheNotificationsTheirActionsName() {
        ShadowNotificationManager notifications = shadowOf(context.getSystemService(NotificationManager.class));
        // APP_NAME supplies the name used in the title, giving "Log in to Talvaria".
        SdkSettingUtil.setStringSetting(context, SdkSetting.APP_NAME, "Talvaria");

        Vanguard.handlePushNotification(context, Map.of("action", "noTripsReceived", "titleLocKey", "notification_asklogin_title",
                "locKey", "notification_recording_title", "locKeyArgs", "Your phone"));
        // locKeyArgs fills the placeholder in the text resource, so "Your phone" yields "Your
        // phone is recording your journey".
        assertNotification(notifications.getNotification(34969), "Log in to Talvaria", "Your phone is recording your journey");
        // The same action also posts a second notification under another id.
        assertNotNull(notifications.getNotification(30585));

        Vanguard.handlePushNotification(context, Map.of("action", "tripsPendingConfirm", "titleLocKey", "notification_message_channel",
                "locKey", "low_battery"));
        assertNotification(notifications.getNotification(30584), "Messages", "The battery is too low to record journeys automatically.");

        Vanguard.handlePushNotification(context, Map.of("action", "friendInvite", "titleLocKey", "notification_message_channel",
                "locKey", "notification_asklogin_message", "locKeyArgs", "Talvaria Drive"));
        // friendInvite posts under the same id as tripsPendingConfirm and replaces that
        // notification.
        assertNotification(notifications.getNotification(30584), "Messages", "Log in to Talvaria Drive so that your journeys are recorded.");

        Vanguard.handlePushNotification(context, Map.of("action", "somethingElse", "locKey", "low_battery"));
        // The ids 34969, 30585 and 30584 account for all three notifications, so the unknown
        // action posted nothing.
        assertEquals(3, notifications.size());
    }

    private static void assertNotification(Notification notification, String title, String text) {
        // String.valueOf turns a missing extra into "null", so the comparison fails instead of
        // throwing.
        assertEquals(title, String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals(text, String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }
}
