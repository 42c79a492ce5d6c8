/*
 * Exposes three tables of an SQLCipher database through a content provider, mapping the events,
 * phone_activity and countries paths to the tables "f", "n" and "b". onCreate builds the authority
 * from the app's package name, derives the static content URIs from it and registers them in the
 * shared UriMatcher, so every URI constant stays null until a provider has been created. insert,
 * query, update and delete each match the URI, run the operation on the writable database from
 * DatabaseHelperVanguard, and then notify the content resolver so observers of the URI can reload.
 * Unmatched URIs are rejected with IllegalArgumentException.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import java.util.Arrays;
import java.util.HashSet;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

public class ContentProviderVanguard extends ContentProvider {

    /**
     * Static, so the value is shared by every instance and is the one set by whichever onCreate
     * ran last.
     */
    private static String AUTHORITY;
    public static Uri CONTENT_URI_EVENTS;
    private static final String EVENTS_BASE_PATH = "events";
    /**
     * Match code; these codes only need to differ from each other and from UriMatcher.NO_MATCH.
     */
    private static final int EVENTS = 1536;

    private static Uri CONTENT_URI_INCIDENT;
    private static final String INCIDENT_BASE_PATH = "incident";

    public static Uri CONTENT_URI_PHONE_ACTIVITY;
    private static final String PHONE_ACTIVITY_BASE_PATH = "phone_activity";
    private static final int PHONE_ACTIVITY = 4981;

    private static Uri CONTENT_URI_DOCUMENT;
    private static final String DOCUMENT_BASE_PATH = "document";

    public static Uri COUNTRIES_GET;
    private static final String COUNTRIES_BASE_PATH = "countries";
    private static final int COUNTRIES = 256;

    private static UriMatcher sURIMatcher;
    private DatabaseHelperVanguard mHelper;


    @Override
    public boolean onCreate() {
        if(getContext() != null && getContext().getApplicationContext() != null) {
            // For a package named "x.y" the authority becomes "x.y.contentprovider"; the fixed
            // fallback below is used only when no context is available.
            AUTHORITY = getContext().getApplicationContext().getPackageName() + ".contentprovider";
        } else {
            AUTHORITY = "com.talvaria.android.vanguard.sqlite.contentprovider";
        }

        CONTENT_URI_EVENTS = Uri.parse("content://" + AUTHORITY + "/" + EVENTS_BASE_PATH);
        CONTENT_URI_INCIDENT = Uri.parse("content://" + AUTHORITY + "/" + INCIDENT_BASE_PATH);
        CONTENT_URI_PHONE_ACTIVITY = Uri.parse("content://" + AUTHORITY + "/" + PHONE_ACTIVITY_BASE_PATH);
        CONTENT_URI_DOCUMENT = Uri.parse("content://" + AUTHORITY + "/" + DOCUMENT_BASE_PATH);
        COUNTRIES_GET = Uri.parse("content://" + AUTHORITY + "/" + COUNTRIES_BASE_PATH);
        // Must run after AUTHORITY is set, because setupMatcher registers the paths under that
        // authority.
        sURIMatcher = setupMatcher();

        mHelper = DatabaseHelperVanguard.getInstance(getContext());
        return false;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id;
        Uri rowUri;

        SQLiteDatabase db = mHelper.getWritableDatabase();
        switch (sURIMatcher.match(uri)) {
            case EVENTS:
                // db.insert returns the new row id, or -1 when the insert fails.
                id = db.insert("f", null, values);
                rowUri = Uri.parse("content://" + uri.getAuthority() + "/" + EVENTS_BASE_PATH + "/" + id);
                break;
            case PHONE_ACTIVITY:
                id = db.insert("n", null, values);
                rowUri = Uri.parse("content://" + uri.getAuthority() + "/" + PHONE_ACTIVITY_BASE_PATH + "/" + id);
                break;
            case COUNTRIES:
                id = db.insert("b", null, values);
                rowUri = Uri.parse("content://" + uri.getAuthority() + "/" + COUNTRIES_BASE_PATH + "/" + id);
                break;
            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }

        // When the insert fails, the URI ending in /-1 is still returned, but observers are not
        // notified.
        if(id != -1 && rowUri != null) {
            if (getContext() != null && getContext().getContentResolver() != null) {
                getContext().getContentResolver().notifyChange(rowUri, null);
            }
        }

        return rowUri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        SQLiteDatabase db = mHelper.getWritableDatabase();
        Cursor cursor;

        switch (sURIMatcher.match(uri)) {
            case EVENTS:
                // Rejects any requested column outside the table's known list; a null projection
                // passes and selects every column.
                checkProjection(projection, TableHelperEvents.AVAILABLE_COLUMNS);
                queryBuilder.setTables("f");
                cursor = queryBuilder.query(db, projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case PHONE_ACTIVITY:
                checkProjection(projection, TableHelperPhoneActivity.AVAILABLE_COLUMNS);
                queryBuilder.setTables("n");
                cursor = queryBuilder.query(db, projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            case COUNTRIES:
                // Countries skips checkProjection, and a null projection is replaced by the full
                // column list.
                if(projection == null) {
                    projection = TableHelperCountries.AVAILABLE_COLUMNS;
                }
                queryBuilder.setTables("b");
                cursor = queryBuilder.query(db, projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }

        // Registering the request URI lets the cursor be told about later notifyChange calls on
        // that URI, such as those made by update and delete.
        if(cursor != null) {
            if (getContext() != null && getContext().getContentResolver() != null) {
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
            }
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int rowUpdated;

        switch (sURIMatcher.match(uri)) {
            case EVENTS:
                rowUpdated = db.update("f", values, selection, selectionArgs);
                break;
            case PHONE_ACTIVITY:
                rowUpdated = db.update("n", values, selection, selectionArgs);
                break;
            case COUNTRIES:
                rowUpdated = db.update("b", values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }

        // Notifies only when at least one row changed, so an update that matches nothing triggers
        // no reload.
        if(rowUpdated > 0) {
            if (getContext() != null && getContext().getContentResolver() != null) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
        }

        return rowUpdated;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rowsDeleted;
        SQLiteDatabase db = mHelper.getWritableDatabase();

        switch (sURIMatcher.match(uri)) {
            case EVENTS:
                rowsDeleted = db.delete("f", selection, selectionArgs);
                break;
            case PHONE_ACTIVITY:
                rowsDeleted = db.delete("n", selection, selectionArgs);
                break;
            case COUNTRIES:
                rowsDeleted = db.delete("b", selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }

        // Unlike update, this notifies observers even when rowsDeleted is 0.
        if(getContext() != null && getContext().getContentResolver() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsDeleted;
    }

    /**
     * The set comparison ignores order and duplicates. With table columns {a, b}, the projection
     * {a, a} passes, while {a, c} throws because c is not available.
     */
    private void checkProjection(String[] projection, String[] tableColumns) {
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<>(Arrays.asList(tableColumns));
            // Check if all requested columns are available
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("GeneralError columns in projection");
            }
        }
    }

    /**
     * Only the bare base paths are registered. A URI with a trailing row id, such as the ones
     * insert returns, therefore matches NO_MATCH and is rejected by every operation. The incident
     * and document URIs are not registered either, so operations on them throw.
     */
    private UriMatcher setupMatcher() {
        sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        //events
        sURIMatcher.addURI(AUTHORITY, EVENTS_BASE_PATH, EVENTS);
        //phone_activity
        sURIMatcher.addURI(AUTHORITY, PHONE_ACTIVITY_BASE_PATH, PHONE_ACTIVITY);

        //countries
        sURIMatcher.addURI(AUTHORITY, COUNTRIES_BASE_PATH, COUNTRIES);

        // The matcher is also stored in sURIMatcher directly, and onCreate assigns the same object
        // again.
        return sURIMatcher;
    }
}
