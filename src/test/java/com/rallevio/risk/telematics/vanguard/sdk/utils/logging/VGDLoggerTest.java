/*
 * Checks that VGDLogger obeys the debug-log-level setting, writes to the file named for the
 * current day, and deletes day files older than a week. It pre-creates files for eight, six and
 * zero days back, sets the level through VGDSettingsManager, and logs one line at each level. It
 * then polls the day's file and the stale file.
 */
package com.rallevio.risk.telematics.vanguard.sdk.utils.logging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SettingsValues;
import com.rallevio.risk.telematics.vanguard.sdk.VGDSettingsManager;
import com.talvaria.android.vanguard.testing.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VGDLoggerTest {

    private Context context;

    @Before
    public void setUp() {
        context = TestHost.setUp();
    }

    @Test
    public void logsAtTheConfiguredLevelToTheDaysFileAndClearsLogsOlderThanAWeek() throws Exception {
        // Eight days back must be cleared and six days back kept, which brackets the one-week
        // cut-off.
        File stale = logFile(8), lastWeek = logFile(6), today = logFile(0);
        Files.writeString(stale.toPath(), "old\n");
        Files.writeString(lastWeek.toPath(), "recent\n");
        SettingsValues values = new SettingsValues();
        // At this level, info, warning and error lines are written while verbose and debug lines
        // are dropped, as the assertions below require.
        values.put(SdkSetting.VGDSettingsDebugLogLevel, 3);
        new VGDSettingsManager(context).updateSettings(context, values);

        VGDLogger.v("LogTest", "verbose line");
        VGDLogger.d("LogTest", "debug line");
        VGDLogger.i("LogTest", "info line");
        VGDLogger.w("LogTest", "warning line");
        VGDLogger.e("LogTest", "error line");

        // Polled because writing is not immediate; the error line is the one awaited, and the
        // other levels are checked only after it appears.
        TestHost.waitFor("the error to flush the buffer", () -> today.exists() && hasLine(today, "e", "error line"));
        assertTrue(hasLine(today, "i", "info line"));
        assertTrue(hasLine(today, "w", "warning line"));
        assertFalse(hasLine(today, "v", "verbose line") || hasLine(today, "d", "debug line"));
        // The stale file's removal is awaited separately from the writes.
        TestHost.waitFor("the stale log to be cleared", () -> !stale.exists());
        assertTrue(lastWeek.exists());
    }

    private File logFile(int daysAgo) {
        Date day = new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysAgo));
        return new File(context.getFilesDir(), "vanguard_" + new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(day) + ".log");
    }

    /** A line as VanguardFileLogger writes it: level|time|tag|message */
    private static boolean hasLine(File file, String level, String message) {
        try {
            // Matches the level prefix and the tag-plus-message suffix, ignoring the time field
            // between them.
            return Files.readAllLines(file.toPath()).stream().anyMatch(l -> l.startsWith(level + "|") && l.endsWith("|LogTest|" + message));
        } catch (java.io.IOException e) {
            // Rethrown unchecked so the helper can be called inside waitFor's lambda.
            throw new AssertionError(e);
        }
    }
}
