/*
 * Exposes the single table m1 of the shared SQLCipher database as a content provider with one URI
 * per operation. It also supplies static helpers that build the selection, argument and sort
 * strings callers pass in. A client pairs a selection helper with its matching args helper and
 * sends both to the query, update or delete URI. Each CRUD method accepts only its own URI code
 * and throws for any other. Writes that change rows notify observers through a null-safe helper,
 * and query cursors watch the URI they were read from.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talvaria.android.vanguard.dataobjects.VGDUser;
import com.talvaria.android.vanguard.messagequeue.MessageQueueService;
import com.talvaria.android.wunelliutilities.Calendar;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

@SuppressWarnings("ALL")
public class ProviderMessageQueue extends ContentProvider {
    private static final String TABLE_NAME = "m1";
    private static final String BASE_PATH = "messagequeue";
    private static final String CONTENT_PATH = "content://";

    /**
     * Matches the value SQLiteDatabase.insert returns on failure, so a failed insert skips
     * notification.
     */
    private static final long ID_NONE = -1;

    /**
     * Cached URIs, built on the first getter call and reused for the rest of the process
     * regardless of the Context passed later.
     */
    private static Uri URI_GET_ITEMS;
    private static Uri URI_INSERT_ITEM;
    private static Uri URI_UPDATE_ITEM;
    private static Uri URI_DELETE_ITEMS;

    private static final String GENERAL_ERROR_URI = "GeneralError URI: ";

    public static Uri getUriGetItems(Context context) {
        if(URI_GET_ITEMS == null) {
            URI_GET_ITEMS = Uri.parse(CONTENT_PATH + getAuthority(context) + "/" + BASE_PATH + "/" + "get_items");
        }

        return URI_GET_ITEMS;
    }

    public static Uri getUriInsertItem(Context context) {
        if(URI_INSERT_ITEM == null) {
            URI_INSERT_ITEM = Uri.parse(CONTENT_PATH + getAuthority(context) + "/" + BASE_PATH + "/" + "insert");
        }

        return URI_INSERT_ITEM;
    }

    public static Uri getUriUpdateItem(Context context) {
        if(URI_UPDATE_ITEM == null) {
            URI_UPDATE_ITEM = Uri.parse(CONTENT_PATH + getAuthority(context) + "/" + BASE_PATH + "/" + "update");
        }

        return URI_UPDATE_ITEM;
    }

    public static Uri getUriDeleteItems(Context context) {
        if(URI_DELETE_ITEMS == null) {
            URI_DELETE_ITEMS = Uri.parse(CONTENT_PATH + getAuthority(context) + "/" + BASE_PATH + "/" + "delete");
        }

        return URI_DELETE_ITEMS;
    }

    public static String[] getAllColumns() {
        // Same column list that query always returns, so callers can read cursor columns in this
        // order.
        return TableHelperMessageQueue.AVAILABLE_COLUMNS;
    }

    /**
     * Codes returned by the matcher; every one differs from UriMatcher.NO_MATCH (-1).
     */
    private static final int GET_ITEMS = 1;
    private static final int INSERT_ITEM = 2;
    private static final int UPDATE_ITEM = 3;
    private static final int DELETE_ITEMS = 4;

    /**
     * Provides the authority from the package. All URI values must match this authority.
     */
    private static String getAuthority(Context context) {
        return context.getApplicationContext().getPackageName() + ".messagequeueprovider";
    }

    /**
     * Get the selection string matching records by path
     */
    public static String getPathSelection() {
        return "b = ?";
    }

    /**
     * Get the string value of the path as a provided argument
     */
    public static String[] getPathSelectionArgs(@NonNull MessageQueueService.MessageQueueRequest request) {
        // Returns a one-element array to pair with getPathSelection's single placeholder.
        return new String[] {request.getPath() };
    }

    public static String getIdSelection() {
        return "_id = ?";
    }

    /**
     * Get the id of the request as the select args
     */
    public static String[] getIdSelectionArgs(@NonNull MessageQueueService.MessageQueueRequest request) {
        // Converts the int id to text for the _id placeholder, for example id 7 becomes "7".
        return new String[]{ Integer.toString(request.getId()) };
    }

    /**
     * Get the select command for removing expired records only from the database
     */
    public static String getExpiredSelection() {
        return "g < ?";
    }

    /**
     * Get the current epoch time to compare against the time of the expiration
     */
    public static String[] getExpiredSelectionArgs() {
        // The time is read when the array is built, so reusing the array later keeps that earlier
        // cutoff. Rows whose g is below it match getExpiredSelection.
        return new String[] { Long.toString(Calendar.INSTANCE.currentTime()) };
    }

    /**
     * Get the selection to return records with user id matching selection args
     */
    public static String getUserSelection() {
        return "a = ?";
    }

    /**
     * Get the id of the user as the select args
     */
    public static String[] getUserSelectionArgs(@NonNull VGDUser user) {
        // Pairs with getUserSelection, for example user id 12 gives {"12"} for "a = ?".
        return new String[] { Integer.toString(user.getUserId()) };
    }

    /**
     * Get a sort order string for returning the oldest records first
     */
    public static String getSortOrderOldestFirst() {
        // Meant to be passed as sortOrder to query, which forwards it to the database.
        return "h ASC";
    }

    /**
     * Both are set in onCreate and used by every CRUD method without a null check.
     */
    private UriMatcher sURIMatcher;
    private DatabaseHelperVanguard mHelper;

    @Override
    public boolean onCreate() {
        // getMatcher builds a fresh matcher locally and does not touch the field itself.
        sURIMatcher = getMatcher(getContext());
        mHelper = DatabaseHelperVanguard.getInstance(getContext());

        return false;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        Cursor cursor = null;
        final SQLiteDatabase db = mHelper.getWritableDatabase();

        int uriType = sURIMatcher.match(uri);
        switch (uriType) {
            case GET_ITEMS: {
                builder.setTables(TABLE_NAME);
                // The caller's projection is ignored in favour of the fixed column list, while
                // selection, selectionArgs and sortOrder are passed through.
                cursor = builder.query(db, TableHelperMessageQueue.AVAILABLE_COLUMNS, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            }

            default: {
                throw new IllegalArgumentException(GENERAL_ERROR_URI + uri);
            }
        }

        if(cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return cursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        final SQLiteDatabase db = mHelper.getWritableDatabase();
        int uriType = sURIMatcher.match(uri);
        long id = ID_NONE;
        Uri newUri = null;

        switch (uriType) {
            case INSERT_ITEM: {
                id = db.insert(TABLE_NAME, null, values);
                // The new URI is the base path plus the row id, for example .../messagequeue/5.
                // That path is not registered in the matcher, so using it here throws.
                newUri = Uri.parse(CONTENT_PATH + uri.getAuthority() + "/" + BASE_PATH + "/" + id);
                break;
            }
            default: {
                throw new IllegalArgumentException(GENERAL_ERROR_URI + uri);
            }
        }

        // Notifies about the new row's URI only when the insert returned a real id.
        if(id != ID_NONE && newUri != null) {
            notifyChange(newUri);
        }

        return newUri;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        final SQLiteDatabase db = mHelper.getWritableDatabase();
        int rowsDeleted = 0;

        int uriType = sURIMatcher.match(uri);
        switch (uriType) {
            case DELETE_ITEMS: {
                // A null selection deletes every row in m1; callers narrow it with the selection
                // helpers above.
                rowsDeleted = db.delete(TABLE_NAME, selection, selectionArgs);
                break;
            }
            default: {
                throw new IllegalArgumentException(GENERAL_ERROR_URI + uri);
            }
        }

        // Notification only when rows were actually removed.
        if(rowsDeleted > 0) {
            notifyChange(uri);
        }

        return rowsDeleted;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues
            values, @Nullable String selection, @Nullable String[] selectionArgs) {
        final SQLiteDatabase db = mHelper.getWritableDatabase();
        int rowsAffected = 0;

        int uriType = sURIMatcher.match(uri);
        switch (uriType) {
            case UPDATE_ITEM: {
                // A null selection updates every row in m1.
                rowsAffected = db.update(TABLE_NAME, values, selection, selectionArgs);
                break;
            }
            default: {
                throw new IllegalArgumentException(GENERAL_ERROR_URI + uri);
            }
        }

        if(rowsAffected > 0) {
            notifyChange(uri);
        }

        return rowsAffected;
    }

    private void notifyChange(Uri uri) {
        // getContext can be null before the provider is attached, so the broadcast is skipped
        // instead of throwing.
        if(getContext() != null && getContext().getContentResolver() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    private UriMatcher getMatcher(Context context) {
        UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Each path here must match its URI getter exactly, or calls fall into the default branch
        // and throw.
        uriMatcher.addURI(getAuthority(context), BASE_PATH + "/" + "get_items", GET_ITEMS);
        uriMatcher.addURI(getAuthority(context), BASE_PATH + "/" + "insert", INSERT_ITEM);
        uriMatcher.addURI(getAuthority(context), BASE_PATH + "/" + "update", UPDATE_ITEM);
        uriMatcher.addURI(getAuthority(context), BASE_PATH + "/" + "delete", DELETE_ITEMS);

        return uriMatcher;
    }
}
