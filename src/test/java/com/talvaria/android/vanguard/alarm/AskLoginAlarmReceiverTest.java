package com.talvaria.android.vanguard.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import com.rallevio.risk.telematics.vanguard.sdk.Vanguard;
import com.talvaria.android.vanguard.devices.DeviceUtils;
import com.talvaria.android.vanguard.testing.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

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
        SdkSettingUtil.setBooleanSetting(context, SdkSetting.VGDSettingScheduledLoginNotificationsEnabled, true);
        SdkSettingUtil.setStringSetting(context, SdkSetting.APP_NAME, "Talvaria\nDrive");
        new Vanguard(context).initialize("test-api-key", server.baseUrl());
        TestHost.waitFor("reminder alarm", () -> reminderAlarm() != null);
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void withoutASessionTheStartShowsTheReminderAndEachAlarmShowsItAgain() {
        Notification reminder = notifications.getNotification(REMINDER_ID);
        assertEquals("Log in to Talvaria Drive", String.valueOf(reminder.extras.getCharSequence(Notification.EXTRA_TITLE)));
        ShadowAlarmManager.ScheduledAlarm alarm = reminderAlarm();
        assertEquals(86_400_000L, alarm.triggerAtTime - SystemClock.elapsedRealtime(), 1000);

        context.getSystemService(NotificationManager.class).cancelAll();
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(notifications.getNotification(REMINDER_ID));
        assertNotNull(reminderAlarm());
    }

    @Test
    public void aSessionStopsTheReminder() {
        ShadowAlarmManager.ScheduledAlarm alarm = reminderAlarm();
        server.registerUser("driver@example.com", "Secret-1");
        AtomicBoolean done = new AtomicBoolean();
        new VGDUserManager(context).startUserSessionWithUsername("driver@example.com", "Secret-1", (user, error) -> done.set(true));
        TestHost.waitFor("login", () -> done.get() && DeviceUtils.deviceUpdatedWithVulcan(context));
        context.getSystemService(NotificationManager.class).cancelAll();

        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        AskLoginAlarmReceiver.setupAskLoginAlarm(context);

        assertNull(notifications.getNotification(REMINDER_ID));
        assertNull(reminderAlarm());
    }

    private ShadowAlarmManager.ScheduledAlarm reminderAlarm() {
        return alarms.getScheduledAlarms().stream()
                .filter(a -> shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(AskLoginAlarmReceiver.class.getName()))
                .findFirst().orElse(null);
    }
}
