/*
 * Tests the scheduled log-in reminder. With the setting enabled and no session, starting the SDK
 * posts a reminder notification and schedules an alarm handled by AskLoginAlarmReceiver. Each test
 * fires that alarm through Robolectric's alarm shadow and idles the main looper so the receiver's
 * work completes, then inspects the notifications. The STOP_ASK_LOGIN flag links the cases: a
 * log-in clears it, a forced log-out from a 401 response sets it, and a later normal log-out lets
 * the reminder return.
 */
package com.talvaria.android.vanguard.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.rallevio.risk.telematics.vanguard.sdk.VGDUserManager;
import com.talvaria.android.vanguard.testing.TestHost;
import com.talvaria.android.vanguard.utils.HttpStatusChecker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import stubs.restapi.VanguardApiServer;

@RunWith(RobolectricTestRunner.class)
public class AskLoginAlarmReceiverTest {
    private static final int REMINDER_ID = 70238472;

    private Context context;
    private VanguardApiServer server;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        context = TestHost.setUp();
        server = VanguardApiServer.start();
        alarms = shadowOf(context.getSystemService(AlarmManager.class));
        notifications = shadowOf(context.getSystemService(NotificationManager.class));
        // Reminders appear only with this setting on. The newline in the app name is expected to
        // show as a space in the notification title.
        SdkSettingUtil.setBooleanSetting(context, SdkSetting.VGDSettingScheduledLoginNotificationsEnabled, true);
        SdkSettingUtil.setStringSetting(context, SdkSetting.APP_NAME, "Talvaria\nDrive");
        TestHost.startSdk(server);
        // setUp returns only once the SDK has scheduled the alarm, so each test can fetch it.
        TestHost.waitFor("reminder alarm", () -> TestHost.alarmFor(AskLoginAlarmReceiver.class) != null);
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void withoutASessionTheStartShowsTheReminderAndEachAlarmShowsItAgain() {
        Notification reminder = notifications.getNotification(REMINDER_ID);
        assertEquals("Log in to Talvaria Drive", String.valueOf(reminder.extras.getCharSequence(Notification.EXTRA_TITLE)));
        ShadowAlarmManager.ScheduledAlarm alarm = TestHost.alarmFor(AskLoginAlarmReceiver.class);
        // The next reminder is due one day (86,400,000 ms) after now, within one second.
        assertEquals(86_400_000L, alarm.triggerAtTime - SystemClock.elapsedRealtime(), 1000);

        // Cleared first so the assertion below proves that the fired alarm posted the notification
        // again.
        context.getSystemService(NotificationManager.class).cancelAll();
        alarms.fireAlarm(alarm);
        // Runs the pending main-thread work, where the receiver handles the broadcast.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(notifications.getNotification(REMINDER_ID));
        // The alarm is still scheduled after firing, so the reminders repeat.
        assertNotNull(TestHost.alarmFor(AskLoginAlarmReceiver.class));
    }

    @Test
    public void aLoginClearsTheReminderAndASessionStopsIt() {
        ShadowAlarmManager.ScheduledAlarm alarm = TestHost.alarmFor(AskLoginAlarmReceiver.class);
        // Set beforehand to show that logging in resets it.
        SdkSettingUtil.setBooleanSetting(context, SdkSetting.STOP_ASK_LOGIN, true);
        TestHost.logIn(server);
        assertNull(notifications.getNotification(REMINDER_ID));
        assertFalse(SdkSettingUtil.getBooleanSetting(context, SdkSetting.STOP_ASK_LOGIN));

        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        // With a session open, neither the fired alarm nor a fresh setup posts a reminder or
        // leaves an alarm scheduled.
        AskLoginAlarmReceiver.setupAskLoginAlarm(context);

        assertNull(notifications.getNotification(REMINDER_ID));
        assertNull(TestHost.alarmFor(AskLoginAlarmReceiver.class));
    }

    @Test
    public void afterAForcedLogoutALoginAndALogoutTheNextAlarmShowsTheReminder() {
        ShadowAlarmManager.ScheduledAlarm alarm = TestHost.alarmFor(AskLoginAlarmReceiver.class);
        TestHost.logIn(server);
        // A 401 response with next-action code 1 is treated as a forced log-out and sets
        // STOP_ASK_LOGIN.
        new HttpStatusChecker(context).handleBadStatusCode(401, Map.of("X-AuthNextActionCode", "1"), "{}".getBytes(), "UTF-8");
        assertTrue(SdkSettingUtil.getBooleanSetting(context, SdkSetting.STOP_ASK_LOGIN));
        assertNull(TestHost.startSession(TestHost.USER, TestHost.PASSWORD).error());
        AtomicBoolean loggedOut = new AtomicBoolean();
        // A normal log-out after logging back in, whose completion is awaited before the alarm
        // fires.
        new VGDUserManager(context).logout((user, error) -> loggedOut.set(true));
        TestHost.waitFor("logout", loggedOut::get);

        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();

        // The reminder returns, so the flag set by the forced log-out does not block it after this
        // sequence.
        assertNotNull(notifications.getNotification(REMINDER_ID));
    }
}
