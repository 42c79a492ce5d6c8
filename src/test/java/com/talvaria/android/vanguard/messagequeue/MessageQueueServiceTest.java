/*
 * Checks the message queue service. Host-built requests are stored, and one job run then sends
 * each one, deletes those answered with an expected status, keeps others with a higher retry
 * count, and drops expired ones unsent. request builds an anonymous MessageQueueItem for the
 * active user. rows reads the queue table's path and retry columns to show what is left.
 */
package com.talvaria.android.vanguard.messagequeue;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import com.talvaria.android.vanguard.sqlite.ProviderMessageQueue;
import com.talvaria.android.vanguard.testing.TestHost;
import com.talvaria.android.vanguard.users.UserUtils;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.restapi.VanguardApiServer;

/** No class of the SDK makes queue items: a host's request is a MessageQueueItem subclass, as its protected constructor and setters imply */
@RunWith(RobolectricTestRunner.class)
public class MessageQueueServiceTest {
    /**
     * REPORT reaches the server's invalid-journey handler. UNKNOWN gets neither 200 nor 201, so it
     * stays queued.
     */
    private static final String REPORT = "driver/journey/reportinvalid", UNKNOWN = "driver/journey/unknown";

    private Context context;
    private VanguardApiServer server;

    @Before
    public void setUp() {
        context = TestHost.setUp();
        server = VanguardApiServer.start();
        TestHost.startSdk(server);
        TestHost.logIn(server);
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void queuedRequestsAreSentAndDeletedOnAnExpectedStatusRetriedOtherwiseAndDroppedWhenExpired() throws Exception {
        long tomorrow = System.currentTimeMillis() + 86_400_000L;
        MessageQueueService.enqueueRequest(context, request(REPORT, "{\"phoneJourneyId\":42}", tomorrow));
        MessageQueueService.enqueueRequest(context, request(UNKNOWN, "{}", tomorrow));
        // This item expired a millisecond ago and is discarded unsent, which is why the only
        // report received below is for journey 42.
        MessageQueueService.enqueueRequest(context, request(REPORT, "{\"phoneJourneyId\":43}", System.currentTimeMillis() - 1));
        // An equal UNKNOWN request is already queued, so this call adds nothing, as the single row
        // after the run shows.
        MessageQueueService.enqueueRequestIfNotExists(context, request(UNKNOWN, "{}", tomorrow));
        TestHost.runJob(MessageQueueService.class);

        assertEquals(1, server.invalidReports().size());
        assertEquals(42, server.invalidReports().get(0).body().get("phoneJourneyId").getAsInt());
        // Headers added to the item travel with the sent request.
        assertEquals("host-app", server.requests("journey/reportinvalid").get(0).header("X-Queued-By"));
        assertEquals(List.of(UNKNOWN + " retried 1"), rows());

        // Removing duplicates replaces the retried row with a fresh one, so the count drops to 0
        // before the next run raises it to 1.
        MessageQueueService.enqueueRequestRemovingDuplicates(context, request(UNKNOWN, "{}", tomorrow));
        assertEquals(List.of(UNKNOWN + " retried 0"), rows());
        TestHost.runJob(MessageQueueService.class);
        assertEquals(List.of(UNKNOWN + " retried 1"), rows());
    }

    private MessageQueueItem request(String path, String body, long expires) throws JSONException {
        MessageQueueItem item = new MessageQueueItem() {
        };
        item.setUserId(UserUtils.getActiveUserId(context));
        item.setPath(path);
        item.setMethod("POST");
        item.setRequest(body);
        item.setExpires(expires);
        item.setCreated(System.currentTimeMillis());
        // Comma-separated statuses that count as delivered; any other answer leaves the item
        // queued with its retry count raised.
        item.setmExpectedResponseCodes("200, 201");
        item.addHeader("X-Queued-By", "host-app");
        return item;
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(ProviderMessageQueue.getUriGetItems(context), ProviderMessageQueue.getAllColumns(), null, null, null)) {
            while (cursor.moveToNext()) {
                // Column b holds the path and column f the retry count, as the asserted strings
                // show.
                rows.add(cursor.getString(cursor.getColumnIndexOrThrow("b")) + " retried " + cursor.getInt(cursor.getColumnIndexOrThrow("f")));
            }
        }
        return rows;
    }
}
