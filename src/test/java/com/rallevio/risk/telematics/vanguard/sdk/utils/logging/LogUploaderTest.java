/*
 * Drives sendLogs and sendLogsWithComments end to end against a stub API server, after starting
 * the SDK and logging in. Log files are created with the logger's daily naming and a backdated
 * modification time. Each callback outcome is appended to a shared list, and the tests poll that
 * list before checking what the server received and what is left on disk.
 */
package com.rallevio.risk.telematics.vanguard.sdk.utils.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.rallevio.risk.telematics.vanguard.sdk.Vanguard;
import com.rallevio.risk.telematics.vanguard.sdk.errors.VGDError;
import com.talvaria.android.vanguard.R;
import com.talvaria.android.vanguard.testing.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import stubs.restapi.VanguardApiServer;

@RunWith(RobolectricTestRunner.class)
public class LogUploaderTest {

    private static final long DAY = 86_400_000L;
    private Context context;
    private VanguardApiServer server;
    private Vanguard vanguard;
    /**
     * Callbacks may arrive on other threads while waitFor polls from the test thread, so a
     * copy-on-write list keeps the reads and appends consistent.
     */
    private final List<String> outcomes = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        context = TestHost.setUp();
        server = VanguardApiServer.start();
        vanguard = TestHost.startSdk(server);
        TestHost.logIn(server);
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void recentLogFilesArePostedZippedWithTheComment() throws IOException {
        File today = logFile(0, "I|today|Example|recent line");
        // One day past the zipping window, so this file must be left out of the upload.
        logFile(VanguardFileLogger.getMaxDaysBackToZip() + 1, "I|old|Example|old line");

        vanguard.sendLogsWithComments("Example run", this::record);
        TestHost.waitFor("send logs", () -> outcomes.size() == 1);

        assertEquals("sent", outcomes.get(0));
        VanguardApiServer.LogUpload upload = server.logs().get(0);
        assertEquals("Example run", upload.details().get("comments").getAsString());
        Map<String, String> zipped = unzip(upload.file());
        // Only today's file is in the archive, stored under its own name.
        assertEquals(List.of(today.getName()), List.copyOf(zipped.keySet()));
        assertTrue(zipped.get(today.getName()).contains("recent line"));
        // The temporary archive must not remain in the files directory after sending.
        assertEquals(0, context.getFilesDir().listFiles((dir, name) -> name.endsWith(".zip")).length);
    }

    @Test
    public void secondCallWhileSendingAndNoNetworkGetErrors() throws IOException {
        logFile(0, "I|today|Example|recent line");

        vanguard.sendLogs("first", this::record);
        // Issued while the first upload is still in progress, so it fails with the sending_log
        // message, which reaches the list before the first call's success.
        vanguard.sendLogs("second", this::record);
        TestHost.waitFor("both calls", () -> outcomes.size() == 2);
        // With the network off, the third call ends with the no_internet message and never reaches
        // the server, leaving one upload in total.
        TestHost.setNetwork(context, false);
        vanguard.sendLogs("offline", this::record);
        TestHost.waitFor("offline call", () -> outcomes.size() == 3);

        assertEquals(List.of(context.getString(R.string.sending_log), "sent", context.getString(R.string.no_internet)), outcomes);
        assertEquals(1, server.logs().size());
    }

    private void record(VGDError error) {
        // A null error means the upload succeeded.
        outcomes.add(error == null ? "sent" : error.getErrorMessage());
    }

    /** A log file as VanguardFileLogger names it, last written the given number of days ago */
    private File logFile(int daysAgo, String line) throws IOException {
        // daysAgo * DAY is computed in long because DAY is long, so large day counts cannot
        // overflow int.
        long time = System.currentTimeMillis() - daysAgo * DAY;
        File file = new File(context.getFilesDir(), "vanguard_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(time) + ".log");
        Files.writeString(file.toPath(), line + "\n");
        // The modification time is set to match the day in the name, and the assertion stops the
        // test if the filesystem refuses it.
        assertTrue(file.setLastModified(time));
        return file;
    }

    private static Map<String, String> unzip(byte[] zip) throws IOException {
        Map<String, String> entries = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            // Each entry is read in full before advancing, since getNextEntry moves the stream on
            // to the next entry.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                entries.put(entry.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return entries;
    }
}
