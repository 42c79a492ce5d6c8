package com.talvaria.android.vanguard.sqlite;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

/**
 * Content provider for the peripheral device table, mapping one URI to each of insert, query,
 * update and delete.
 */
public class ProviderPeripheralDevice extends ContentProvider {

    private static final String PERIPHERAL_DEVICE_BASE_PATH = "peripheraldevice";
    /**
     * Built on first request and cached for the process. The first context's package name fixes
     * the authority.
     */
    private static Uri PERIPHERAL_DEVICE_INSERT, PERIPHERAL_DEVICE_QUERY, PERIPHERAL_DEVICE_UPDATE, PERIPHERAL_DEVICE_DELETE;
    private static final int INSERT_PERIPHERAL_DEVICE = 1;
    private static final int QUERY_PERIPHERAL_DEVICE = 2;
    private static final int UPDATE_PERIPHERAL_DEVICE = 3;
    private static final int DELETE_PERIPHERAL_DEVICE = 4;

    private UriMatcher sURIMatcher;
    private DatabaseHelperVanguard mHelper;

    public static Uri getPeripheralDeviceInsert(@NonNull final Context context){

        if (PERIPHERAL_DEVICE_INSERT == null){

            PERIPHERAL_DEVICE_INSERT = Uri.parse("content://"
                    + getPeripheralDeviceAuthority(context)
                    + "/"
                    + PERIPHERAL_DEVICE_BASE_PATH
                    + "/new");

        }

        return PERIPHERAL_DEVICE_INSERT;

    }

    public static Uri getPeripheralDeviceQuery(@NonNull final Context context){

        if (PERIPHERAL_DEVICE_QUERY == null){

            PERIPHERAL_DEVICE_QUERY = Uri.parse("content://"
                    + getPeripheralDeviceAuthority(context)
                    + "/"
                    + PERIPHERAL_DEVICE_BASE_PATH
                    + "/");

        }

        return PERIPHERAL_DEVICE_QUERY;

    }

    public static Uri getPeripheralDeviceUpdate(@NonNull final Context context){

        if (PERIPHERAL_DEVICE_UPDATE == null){

            PERIPHERAL_DEVICE_UPDATE = Uri.parse("content://"
                    + getPeripheralDeviceAuthority(context)
                    + "/"
                    + PERIPHERAL_DEVICE_BASE_PATH
                    + "/update");

        }

        return PERIPHERAL_DEVICE_UPDATE;

    }

    public static Uri getPeripheralDeviceDelete(@NonNull final Context context){

        if (PERIPHERAL_DEVICE_DELETE == null){

            PERIPHERAL_DEVICE_DELETE = Uri.parse("content://"
                    + getPeripheralDeviceAuthority(context)
                    + "/"
                    + PERIPHERAL_DEVICE_BASE_PATH
                    + "/delete");

        }

        return PERIPHERAL_DEVICE_DELETE;

    }

    /**
     * The authority is the package name plus ".peripheraldeviceprovider". Both the getters and
     * setupMatcher use it, so the two always agree.
     */
    private static String getPeripheralDeviceAuthority(@NonNull final Context context) {
        return context.getApplicationContext().getPackageName() + ".peripheraldeviceprovider";
    }

    @Override
    public boolean onCreate() {

        // The matcher and database helper are set only when a context is attached. Every later
        // operation relies on both.
        if (getContext() != null) {
            sURIMatcher = setupMatcher(getContext());
            mHelper = DatabaseHelperVanguard.getInstance(getContext());
        }

        return false;
    }

    /**
     * This method will be used to query data from a table within the database.
     *
     * @param uri           uri.,
     * @param projection    The array of columns to be returned.
     * @param selection     The clause(s) to be applied to the selection, if any.
     * @param selectionArgs An array of String(s) which will be used to replace the "?" characters in the clause(s) if present.
     * @param sortOrder     The order in which the rows are returned.
     * @return Cursor over the matching rows, or null if the URI does not support queries.
     */
    @Override
    @Nullable
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        Cursor cursorResult = null;
        SQLiteDatabase sqLiteDatabase = mHelper.getWritableDatabase();
        // Only the query URI is handled. Any other URI, including an unknown one, returns null
        // without throwing, unlike update and delete.
        switch (sURIMatcher.match(uri)) {
            case QUERY_PERIPHERAL_DEVICE:
                queryBuilder.setTables("pd");

                cursorResult = queryBuilder.query(sqLiteDatabase, projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;
        }

        // make sure that potential listeners are getting notified
        if (cursorResult != null && getContext() != null){
            cursorResult.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return cursorResult;
    }

    /**
     * This method will be used to insert data into a table within the database.
     *
     * @param uri    uri.
     * @param values ContentValues holding the data of the table columns affected and the new values.
     * @return The URI for the newly created row, or null if the URI does not support inserts.
     */
    @Override
    @Nullable
    public Uri insert(Uri uri, ContentValues values) {

        SQLiteDatabase sqlDB = mHelper.getWritableDatabase();
        long id = -1;
        Uri uriResult = null;

        // Any URI other than the insert one returns null without throwing. A failed insert gives a
        // URI ending in "/-1", and no notification is sent.
        switch (sURIMatcher.match(uri)) {
            case INSERT_PERIPHERAL_DEVICE:
                id = sqlDB.insert("pd", null, values);
                uriResult = Uri.parse("content://" + getPeripheralDeviceAuthority(getContext()) + "/" + PERIPHERAL_DEVICE_BASE_PATH + "/" + id);
                break;
        }

        if (id != -1 && getContext() != null && uriResult != null) {
            getContext().getContentResolver().notifyChange(uriResult, null);
        }

        return uriResult;
    }

    /**
     * This method will be used to update row(s) of data into a table within the database.
     * If couldn't match a URI then IllegalArgumentException will be thrown.
     *
     * @param uri       uri.,
     * @param values    The ContentValues value used to replace the existing values on columns.
     * @return The number of rows affected.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        SQLiteDatabase sqlDB = mHelper.getWritableDatabase();
        int affectedRowsCount = 0;
        switch (sURIMatcher.match(uri)) {
            case UPDATE_PERIPHERAL_DEVICE:
                // A null selection updates every row of the table.
                affectedRowsCount = sqlDB.update("pd",
                        values,
                        selection,
                        selectionArgs);
                break;
            // Unlike query and insert, an unmatched URI is rejected here.
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        if (affectedRowsCount > 0 && getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return affectedRowsCount;
    }

    /**
     * This method will be used to delete row(s) of data from a table within the database.
     * If couldn't match a URI then IllegalArgumentException will be thrown.
     *
     * @param uri       uri.,
     * @param selection The clause(s) to be applied to the selection, if any.
     * @param selectionArgs An array of String(s) which will be used to replace the "?" characters in the clause(s) if present.
     * @return The number of rows affected.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        SQLiteDatabase sqlDB = mHelper.getWritableDatabase();
        int affectedRowsCount;
        switch (sURIMatcher.match(uri)) {
            case DELETE_PERIPHERAL_DEVICE:
                affectedRowsCount = sqlDB.delete("pd",
                        selection,
                        selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Unlike update, a delete notifies observers even when no row was removed.
        if (getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return affectedRowsCount;

    }

    private UriMatcher setupMatcher(Context context) {
        // The paths registered here must match those built by the four URI getters.
        sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // peripheral device added
        sURIMatcher.addURI(getPeripheralDeviceAuthority(context), PERIPHERAL_DEVICE_BASE_PATH + "/new", INSERT_PERIPHERAL_DEVICE);

        // device query
        sURIMatcher.addURI(getPeripheralDeviceAuthority(context), PERIPHERAL_DEVICE_BASE_PATH + "/", QUERY_PERIPHERAL_DEVICE);

        // update device
        sURIMatcher.addURI(getPeripheralDeviceAuthority(context), PERIPHERAL_DEVICE_BASE_PATH + "/update", UPDATE_PERIPHERAL_DEVICE);

        // delete device
        sURIMatcher.addURI(getPeripheralDeviceAuthority(context), PERIPHERAL_DEVICE_BASE_PATH + "/delete", DELETE_PERIPHERAL_DEVICE);

        return sURIMatcher;
    }

    /**
     * MIME types are not provided.
     *
     * @param uri unused
     * @return Always null.
     */
    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }
}
