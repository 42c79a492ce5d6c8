/*
 * Serves table y through a content provider whose URIs combine the package name plus
 * ".statsprovider" with the stats base path. Each CRUD method matches the URI with sURIMatcher,
 * which onCreate builds, and accepts only its own code. Any other URI, including one meant for
 * another method, throws IllegalArgumentException. insert writes a row and returns null, and query
 * reads the fixed columns in TableHelperStats.AVAILABLE_COLUMNS. update changes rows by the
 * caller's selection and notifies on change, while delete and getType do nothing.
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

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

public class ProviderStats extends ContentProvider {
    private static final String STATS_BASE_PATH = "stats";
    private static final int GET_STAT = 1;
    private static final int GET_STATS = 2;
    private static final int INSERT_STAT = 3;
    private static final int UPDATE_STAT = 4;
    /**
     * Cached lazily in static fields, so the first Context passed to a getter fixes the authority
     * for the process.
     */
    private static Uri URI_GET_STAT;
    private static Uri URI_GET_STATS;
    private static Uri URI_INSERT_STAT;
    private static Uri URI_UPDATE_STAT;
    private UriMatcher sURIMatcher;
    private DatabaseHelperVanguard mHelper;

    /**
     * Authority shared by the getters and setupMatcher, e.g. package com.example.app gives
     * com.example.app.statsprovider.
     */
    private static String getStatsAuthority(Context context) {
        String packageName = context.getApplicationContext().getPackageName();
        return packageName + ".statsprovider";
    }

    public static Uri getUriGetStat(Context context) {
        if (URI_GET_STAT == null){
            URI_GET_STAT = Uri.parse("content://" + getStatsAuthority(context) + "/" + STATS_BASE_PATH + "/get_stat");
        }
        return URI_GET_STAT;
    }

    public static Uri getUriGetStats(Context context) {
        if (URI_GET_STATS == null){
            URI_GET_STATS = Uri.parse("content://" + getStatsAuthority(context) + "/" + STATS_BASE_PATH + "/get_stats");
        }
        return URI_GET_STATS;
    }

    public static Uri getUriInsertStat(Context context) {
        if (URI_INSERT_STAT == null){
            URI_INSERT_STAT = Uri.parse("content://" + getStatsAuthority(context) + "/" + STATS_BASE_PATH + "/insert");
        }
        return URI_INSERT_STAT;
    }

    public static Uri getUriUpdateStat(Context context) {
        if (URI_UPDATE_STAT == null){
            URI_UPDATE_STAT = Uri.parse("content://" + getStatsAuthority(context) + "/" + STATS_BASE_PATH + "/update");
        }
        return URI_UPDATE_STAT;
    }

    @Override
    public boolean onCreate() {
        sURIMatcher = setupMatcher(getContext());
        // The matcher and helper must be set before any request; every CRUD method uses both.
        mHelper = DatabaseHelperVanguard.getInstance(getContext());
        return false;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues contentValues) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int uriType = sURIMatcher.match(uri);
        switch (uriType){
            case INSERT_STAT:
                // The new row id is not used and no notifyChange is sent, so cursors registered on
                // the get URIs are not told about the insert.
                db.insert("y", null, contentValues);
                break;
            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }
        return null;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int uriType = sURIMatcher.match(uri);
        Cursor cursor;
        switch (uriType){
            // GET_STAT and GET_STATS read the same table and columns. GET_STAT ignores sortOrder
            // and GET_STATS applies it. The caller's projection is not used by either.
            case GET_STAT:
                queryBuilder.setTables("y");
                cursor = queryBuilder.query(db, TableHelperStats.AVAILABLE_COLUMNS, selection, selectionArgs, null, null, null);
                break;
            case GET_STATS:
                queryBuilder.setTables("y");
                cursor = queryBuilder.query(db, TableHelperStats.AVAILABLE_COLUMNS, selection, selectionArgs, null, null, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int rowsUpdated;
        int uriType = sURIMatcher.match(uri);
        switch (uriType){
            case UPDATE_STAT:
                // Rows are chosen only by the caller's selection; a null selection updates every
                // row in y.
                rowsUpdated = db.update("y", values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }
        // Observers of the update URI are notified only when at least one row changed.
        if (rowsUpdated > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsUpdated;
    }

    @Override
    public int delete(@NonNull Uri uri, String s, String[] strings) {
        // Deletion is not supported and always reports zero rows.
        return 0;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    /**
     * Registers the four paths that the static getters build; the path strings must match on both
     * sides for match to return a code.
     */
    private UriMatcher setupMatcher(Context context) {
        sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sURIMatcher.addURI(getStatsAuthority(context), STATS_BASE_PATH + "/get_stat", GET_STAT);
        sURIMatcher.addURI(getStatsAuthority(context), STATS_BASE_PATH + "/get_stats", GET_STATS);
        sURIMatcher.addURI(getStatsAuthority(context), STATS_BASE_PATH + "/insert", INSERT_STAT);
        sURIMatcher.addURI(getStatsAuthority(context), STATS_BASE_PATH + "/update", UPDATE_STAT);
        return sURIMatcher;
    }

}
