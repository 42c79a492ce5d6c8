/*
 * Runs a stored outbound HTTP queue. Callers add requests to the content provider through one of
 * the enqueue methods, and each of those methods also schedules this service with an empty Intent.
 * Each run deletes expired rows, reads the current user's rows oldest first and tries to send each
 * one. A send that returns an expected code marks the row for deletion; any other outcome raises
 * its retry count and marks it for update. Deletes and updates reach the provider only after the
 * cursor loop ends, and mRetriesTotal counts failures across the run, stopping the loop and
 * setting the returned flag.
 */
package com.talvaria.android.vanguard.messagequeue;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.ResultReceiver;

import com.rallevio.risk.telematics.vanguard.sdk.VGDUserManager;
import com.rallevio.risk.telematics.vanguard.sdk.model.VGDHttpPostRequest;
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.vanguard.base.JobIntentServiceBase;
import com.talvaria.android.vanguard.dataobjects.VGDUser;
import com.talvaria.android.vanguard.sqlite.ProviderMessageQueue;
import com.talvaria.android.vanguard.utils.HTTPUtils;
import com.talvaria.android.wunelliutilities.Calendar;
import com.talvaria.android.wunelliutilities.HTTPRequestResult;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONException;

public class MessageQueueService extends JobIntentServiceBase {
    /**
     * This is the failure budget for one run. The loop goes on while the total is at most 10, so
     * an 11th failure ends it, and the run returns false once the total reaches 10.
     */
    private static final int RETRY_MAX = 10;
    private static final String METHOD_POST = "POST";

    /**
     * Shared by doServiceWork and processRequest; each failed send, unexpected status or
     * unreadable row adds one.
     */
    private int mRetriesTotal;

    /**
     * The contract for a request that can be stored and replayed; MessageQueueItem implements it.
     */
    public interface MessageQueueRequest {
        int getId();
        int getUserId();
        String getPath();
        String getMethod();
        HashMap<String, String> getHeaders() throws JSONException;
        String getRequest();
        int getRetriedCount();
        ContentValues toContentValues();
        long getExpires();
        long getCreated();
    }

    /**
     * The row is inserted before the work is scheduled, so the run that follows can read it. Every
     * call adds a row, even when an equal request is already queued.
     */
    public static void enqueueRequest(Context context, MessageQueueRequest request) {
        VGDLogger.v(MessageQueueService.class.getSimpleName(), "enqueueRequest:" + request.toString());
        // add the request to the database
        context.getContentResolver().insert(ProviderMessageQueue.getUriInsertItem(context), request.toContentValues());
        // trigger a queue flush with an empty Intent
        enqueueWork(context, new Intent(), MessageQueueService.class);
    }

    /**
     * Any exception is logged and rethrown, and the cursor is closed on every path.
     */
    public static void enqueueRequestIfNotExists(Context context, MessageQueueRequest request) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ProviderMessageQueue.getUriGetItems(context),
                    ProviderMessageQueue.getAllColumns(),
                    ProviderMessageQueue.getPathSelection(),
                    ProviderMessageQueue.getPathSelectionArgs(request),
                    null);
            // A null cursor counts as no match, so the request is inserted.
            if (cursor == null || cursor.getCount() == 0) {
                enqueueRequest(context, request);
            } else {
                // trigger a queue flush with an empty Intent
                enqueueWork(context, new Intent(), MessageQueueService.class);
            }
        } catch (Exception e) {
            VGDLogger.e(MessageQueueService.class.getSimpleName(), "enqueueRequestIfNotExists", e);
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Replaces rather than skips: rows matching this request's path selection are deleted first
     * and the new request is then inserted, so the latest payload is the one kept.
     */
    public static void enqueueRequestRemovingDuplicates(Context context, MessageQueueRequest request) {
        int itemsDeleted = context.getContentResolver().delete(ProviderMessageQueue.getUriDeleteItems(context),
                ProviderMessageQueue.getPathSelection(),
                ProviderMessageQueue.getPathSelectionArgs(request));
        VGDLogger.v(MessageQueueService.class.getSimpleName(),"enqueueRequestRemovingDuplicates deleted " + itemsDeleted + " items for request: " + request.toString());
        enqueueRequest(context, request);
    }

    @Override
    protected boolean doServiceWork(ResultReceiver resultReceiver, Intent intent) {
        VGDLogger.v(MessageQueueService.class.getSimpleName(), "Starting...");
        // remove expired items
        deleteExpiredItems();
        // load items for logged on user
        VGDUser user = VGDUserManager.getCurrentUser(this);
        boolean okToContinue = false;
        Cursor cursor = null;
        Exception exception = null;
        try {
            cursor = getContentResolver().query(ProviderMessageQueue.getUriGetItems(this),
                    ProviderMessageQueue.getAllColumns(),
                    ProviderMessageQueue.getUserSelection(),
                    ProviderMessageQueue.getUserSelectionArgs(user),
                    ProviderMessageQueue.getSortOrderOldestFirst());
            int itemCount = cursor == null ? 0 : cursor.getCount();
            VGDLogger.v(MessageQueueService.class.getSimpleName(), "Found " + itemCount + " items");
            if (itemCount > 0) {
                LinkedList<MessageQueueItem> queueItemsToUpdate = new LinkedList<>();
                LinkedList<MessageQueueItem> queueItemsToDelete = new LinkedList<>();
                this.mRetriesTotal = 0;
                cursor.moveToFirst();
                // For example, with 15 rows that all fail, the total climbs to 11 after 11 rows,
                // the loop stops, and 4 rows stay unread until a later run.
                while (!cursor.isAfterLast() && this.mRetriesTotal <= RETRY_MAX) {
                    processRequest(cursor, queueItemsToUpdate, queueItemsToDelete);
                    cursor.moveToNext();
                }
                // Warns only when the loop stopped on the budget while rows were still unread.
                if (!cursor.isAfterLast() && this.mRetriesTotal > RETRY_MAX) {
                    VGDLogger.w(MessageQueueService.class.getSimpleName(), "Quitting - too many retries");
                }
                // perform requested deletes
                for (MessageQueueItem queueItem : queueItemsToDelete) {
                    deleteItem(queueItem);
                }
                // perform requested updates
                for (MessageQueueItem queueItem : queueItemsToUpdate) {
                    updateItem(queueItem);
                }
            }
        } catch (Exception e) {
            // Any exception, including a NumberFormatException from hasResponseCode or a provider
            // failure, is logged and makes the result false.
            exception = e;
            VGDLogger.e(MessageQueueService.class.getSimpleName(), e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // For example, 3 failures with no exception give true, while exactly 10 failures give
            // false even though the loop kept reading after the 10th.
            okToContinue = exception == null && this.mRetriesTotal < RETRY_MAX;
        }
        return okToContinue;
    }

    /**
     * Writes the whole row back, including the raised retry count, to the row picked out by the
     * item's id selection.
     */
    private int updateItem(MessageQueueRequest queueItem) {
        int result = getContentResolver().update(ProviderMessageQueue.getUriUpdateItem(this),
                queueItem.toContentValues(),
                ProviderMessageQueue.getIdSelection(),
                ProviderMessageQueue.getIdSelectionArgs(queueItem));
        VGDLogger.v(MessageQueueService.class.getSimpleName(),"Update " + (result == 1 ? "OK" : "failed") + " for " + queueItem.toString());
        return result;
    }

    private int deleteItem(MessageQueueRequest queueItem) {
        int result = getContentResolver().delete(ProviderMessageQueue.getUriDeleteItems(this),
                ProviderMessageQueue.getIdSelection(),
                ProviderMessageQueue.getIdSelectionArgs(queueItem));
        VGDLogger.v(MessageQueueService.class.getSimpleName(),"Delete " + (result == 1 ? "OK" : "failed") + " for " + queueItem.toString());
        return result;
    }

    private int deleteExpiredItems() {
        int result = getContentResolver().delete(ProviderMessageQueue.getUriDeleteItems(this),
                ProviderMessageQueue.getExpiredSelection(),
                ProviderMessageQueue.getExpiredSelectionArgs());
        VGDLogger.v(MessageQueueService.class.getSimpleName(), "Delete expired removed" + result + " items");
        return result;
    }

    /**
     * Reads the cursor's current row without moving it; the caller advances the cursor.
     */
    private void processRequest(Cursor cursor, LinkedList<MessageQueueItem> queueItemsToUpdate, LinkedList<MessageQueueItem> queueItemsToDelete) {
        MessageQueueItem item = null;
        try {
            item = new MessageQueueItem(cursor);
        } catch (JSONException e) {
            VGDLogger.e(MessageQueueService.class.getSimpleName(), e.getMessage());
            this.mRetriesTotal++;
            return;
        }
        // Catches rows that expired after deleteExpiredItems ran; they are skipped without
        // counting as failures.
        if (item.getExpires() < Calendar.INSTANCE.currentTime()) {
            // skip expired items
            return;
        }
        try {
            VGDLogger.v(MessageQueueService.class.getSimpleName(), "Attempting send: " + item.toString());
            int result = attemptSend(item);
            if (item.hasResponseCode(result)) {
                VGDLogger.v(MessageQueueService.class.getSimpleName(), "Send success");
                queueItemsToDelete.add(item);
            } else {
                VGDLogger.w(MessageQueueService.class.getSimpleName(), "Send failed - result code: " + result);
                item.setRetriedCount(item.getRetriedCount() + 1);
                this.mRetriesTotal++;
                queueItemsToUpdate.add(item);
            }
        } catch (IOException e) {
            VGDLogger.e(MessageQueueService.class.getSimpleName(), "Send Failed: " + e.getMessage());
            item.setRetriedCount(item.getRetriedCount() + 1);
            this.mRetriesTotal++;
            queueItemsToUpdate.add(item);
        }
    }

    private int attemptSend(MessageQueueItem item) throws IOException {
        // Stays -1 when no connection is possible, and -1 counts as success only if the item lists
        // it among its expected codes.
        int result = -1;
        if (HTTPUtils.isHTTPConnectionPossible(this, false)) {
            String urlAsString = item.getPath();
            HashMap<String, String> headers;
            try {
                headers = item.getHeaders();
            } catch (JSONException e) {
                VGDLogger.e(MessageQueueService.class.getSimpleName(), e.getMessage());
                // Headers that cannot be read are replaced by an empty map, so the send still goes
                // ahead.
                headers = new HashMap<String, String>(0);
            }
            // String.getBytes() encodes the body with the platform default charset, which is UTF-8
            // on Android.
            VGDHttpPostRequest request = new VGDHttpPostRequest(urlAsString, headers, item.getRequest().getBytes());
            HTTPRequestResult requestResult;
            // Only POST is sent; any other method throws before a status is read.
            switch (item.getMethod()) {
                case METHOD_POST:
                    requestResult = HTTPUtils.processJSONRequest(this, urlAsString, false, false, item.getRequest(), request, true);
                    break;
                default:
                    throw new UnsupportedMethodException(item.getMethod());
            }
            VGDLogger.d(MessageQueueService.class.getSimpleName(), "attemptSend for item:" + item.toString() + "\nHttpResultCode:" + requestResult.getStatusCode());
            result = requestResult.getStatusCode();
        }
        return result;
    }

    /**
     * Extending IOException routes an unsupported method into processRequest's retry path instead
     * of into doServiceWork's general catch, which would end the run.
     */
    private static class UnsupportedMethodException extends IOException {
        UnsupportedMethodException(String actualMethod) {
            super("Requested method " + actualMethod + " is not supported");
        }
    }

}
