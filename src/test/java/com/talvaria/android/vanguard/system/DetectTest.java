/*
 * Checks Detect.checkApp under Robolectric. A release-keys build with no debugger passes without
 * any alert. A test-keys build fails and adds a WDialogAlert under ALERT, whose OK button runs the
 * close callback and removes the dialog. A connected debugger fails even a debuggable app until
 * app verification is switched off. DebuggerShadow answers isDebuggerConnected from a static flag
 * that setUp resets, and the tests idle the main looper before looking up the fragment.
 */
package com.talvaria.android.vanguard.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Debug;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.talvaria.android.vanguard.R;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.testing.TestHost;
import com.talvaria.android.wunelliui.dialogs.WDialogAlert;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDebug;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DetectTest.DebuggerShadow.class)
public class DetectTest {

    /** Android's Debug, with a debugger that the test attaches */
    @Implements(Debug.class)
    public static class DebuggerShadow extends ShadowDebug {
        /**
         * Static, so it would carry over between tests without the reset in setUp.
         */
        static boolean connected;

        @Implementation
        protected static boolean isDebuggerConnected() {
            return connected;
        }
    }

    /**
     * Fragment tag the alert is looked up by.
     */
    private static final String ALERT = "alert_application_validation_fail";

    private Context context;
    private FragmentManager fragments;
    /**
     * Counts calls of the close callback passed to checkApp.
     */
    private int closed;

    @Before
    public void setUp() {
        context = TestHost.setUp();
        DebuggerShadow.connected = false;
        // Release tags are the passing baseline; the rooted test changes only this to test-keys.
        ShadowBuild.setTags("release-keys");
        // Fragment manager of a started activity, where any alert gets added.
        fragments = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
    }

    @Test
    public void aCleanDevicePassesWithoutAlert() {
        assertTrue(Detect.checkApp(context, fragments, () -> closed++));
        idle();
        assertNull(fragments.findFragmentByTag(ALERT));
    }

    @Test
    public void aRootedDeviceFailsAndShowsTheAppInvalidAlert() {
        ShadowBuild.setTags("test-keys");
        assertFalse(Detect.checkApp(context, fragments, () -> closed++));
        idle();
        View alert = ((WDialogAlert) fragments.findFragmentByTag(ALERT)).getView();
        assertEquals(context.getString(R.string.dialogalert_appvalidationfail_title), text(alert, R.id.wdialogalert_title));
        assertEquals(context.getString(R.string.dialogalert_appvalidationfail_message), text(alert, R.id.wdialogalert_messge));

        // One click runs the callback exactly once and removes the alert.
        alert.findViewById(R.id.wdialogalert_ok).performClick();
        idle();
        assertEquals(1, closed);
        assertNull(fragments.findFragmentByTag(ALERT));
    }

    @Test
    public void aDebuggerFailsEvenADebuggableBuildUnlessVerificationIsOff() {
        DebuggerShadow.connected = true;
        // Marks the app debuggable, yet checkApp still fails while the debugger flag is on.
        context.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertFalse(Detect.checkApp(context, fragments, null));
        idle();
        assertTrue(fragments.findFragmentByTag(ALERT).isAdded());

        SettingsUtils.setAppVerificationEnabled(context, false);
        // The debugger is still connected here, so only the disabled verification lets the
        // one-argument check pass.
        assertTrue(Detect.checkApp(context));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs main-looper tasks due within the next second of fake time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
