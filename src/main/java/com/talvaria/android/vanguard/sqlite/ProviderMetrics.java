package com.talvaria.android.vanguard.sqlite;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rallevio.risk.telematics.vanguard.sdk.journey.data.metrics.LNTMetric;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.wunelliutilities.StringUtils;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

/**
 * Content provider for the metrics table, routing each URI to its action through a UriMatcher.
 */
public class ProviderMetrics extends ContentProvider {

    private static final String METRICS_BASE_PATH = "metrics";
    /**
     * Each URI is built on first request and then cached for the process. The package name of the
     * first context passed in fixes the authority from then on.
     */
    private static Uri METRICS_INSERT, METRICS_QUERY_SINGLE, METRICS_QUERY_ALL, METRICS_UPDATE, METRICS_DELETE, METRICS_INSERT_BULK, GET_AVG_SPEED, GET_PULSES_FOR_JOURNEY;
    private static final int NEW_METRIC = 1;
    private static final int UPDATE_METRIC = 2;
    private static final int GET_SINGLE_METRIC = 3;
    private static final int GET_ALL_METRIC = 4;
    private static final int DELETE_METRIC = 5;
    private static final int NEW_METRIC_BULK = 6;
    private static final int AVERAGE_SPEED = 7;
    private static final int PULSES_BY_JOURNEY_ID = 8;

    private UriMatcher sURIMatcher;
    private DatabaseHelperVanguard mHelper;

    /**
     * The authority is the application package name plus ".metricprovider", so for a package
     * "com.example.app" it is "com.example.app.metricprovider". Every URI getter and setupMatcher
     * build on this same string, so changing it here changes both sides together.
     */
    private static String getMetricAuthority(@NonNull  final Context context) {
        return context.getApplicationContext().getPackageName() + ".metricprovider";
    }

    public static Uri getMetricsInsert(@NonNull  final Context context) {

        if (METRICS_INSERT == null){

            METRICS_INSERT = Uri.parse("content://"
                    + getMetricAuthority(context)
                    + "/"
                    + METRICS_BASE_PATH
                    + "/new");

        }

        return METRICS_INSERT;
    }

    public static Uri getMetricsQuerySingle(@NonNull  final Context context) {

        if (METRICS_QUERY_SINGLE == null){

            METRICS_QUERY_SINGLE = Uri.parse("content://"
                    + getMetricAuthority(context)
                    + "/"
                    + METRICS_BASE_PATH
                    + "/single");

        }

        return METRICS_QUERY_SINGLE;
    }

    public static Uri getMetricsQueryAll(@NonNull  final Context context) {

        if (METRICS_QUERY_ALL == null){

            METRICS_QUERY_ALL = Uri.parse("content://"
                    + getMetricAuthority(context)
                    + "/"
                    + METRICS_BASE_PATH
                    + "/");

        }

        return METRICS_QUERY_ALL;

    }

    public static Uri getMetricsUpdate(@NonNull  final Context context) {

        if (METRICS_UPDATE == null){

            METRICS_UPDATE = Uri.parse("content://"
                    + getMetricAuthority(context)
                    + "/"
                    + METRICS_BASE_PATH
                    + "/update");

        }

        return METRICS_UPDATE;
    }

    public static Uri getMetricsDelete(@NonNull  final Context context) {

        if (METRICS_DELETE == null){

            METRICS_DELETE = Uri.parse("content://"
                    + getMetricAuthority(context)
                    + "/"
                    + METRICS_BASE_PATH
                    + "/delete");

        }

        return METRICS_DELETE;
    }

    public static Uri getMetricsInsertBulk(@NonNull  final Context context) {

        if (METRICS_INSERT_BULK == null){

            METRICS_INSERT_BULK = Uri.parse("content://"
                    + getMetricAuthority(context)
                    + "/"
                    + METRICS_BASE_PATH
                    + "/bulk");

        }

        return METRICS_INSERT_BULK;
    }


    public static Uri getGetAvgSpeed(@NonNull  final Context context) {

        if (GET_AVG_SPEED == null){

            // The returned URI carries no journey id. The matcher only knows "avg/#", so callers
            // must append a numeric id, as in ".../metrics/avg/42". The bare URI falls to the
            // default branch and throws.
            GET_AVG_SPEED = Uri.parse("content://"
                    + getMetricAuthority(context)
                    + "/"
                    + METRICS_BASE_PATH
                    + "/avg");

        }

        return GET_AVG_SPEED;
    }

    public static Uri getGetPulsesForJourney(@NonNull  final Context context) {

        if (GET_PULSES_FOR_JOURNEY == null){

            // As with the average URI, a numeric journey id must be appended, as in
            // ".../metrics/pulses/42". Without it the URI does not match.
            GET_PULSES_FOR_JOURNEY = Uri.parse("content://"
                    + getMetricAuthority(context)
                    + "/"
                    + METRICS_BASE_PATH
                    + "/pulses");

        }

        return GET_PULSES_FOR_JOURNEY;
    }

    @Override
    public boolean onCreate() {

        sURIMatcher = setupMatcher(getContext());
        mHelper = DatabaseHelperVanguard.getInstance(getContext());

        return false;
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
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        SQLiteDatabase sqlDB = mHelper.getWritableDatabase();
        // insert returns -1 on failure. The result URI is still built, ending in "/-1", but the id
        // check below suppresses the notification.
        long id = -1;
        Uri uriResult = null;
        switch (sURIMatcher.match(uri)) {
            case NEW_METRIC: {
                id = sqlDB.insert("ba", null, values);
                // The new-row URI is the base path plus the row id, for example ".../metrics/17".
                // It is not among the matcher's patterns, so it serves as a change-notification
                // target.
                uriResult = Uri.parse("content://" + getMetricAuthority(getContext()) + "/" + METRICS_BASE_PATH + "/" + id);
                break;
            }
            case UPDATE_METRIC: {
                // doesn't support insert
                break;
            }
            // Recognised URIs without insert support return null. Only unrecognised URIs throw.
            case GET_SINGLE_METRIC:
            case GET_ALL_METRIC:
            case DELETE_METRIC:
            case NEW_METRIC_BULK:
            case AVERAGE_SPEED:
            case PULSES_BY_JOURNEY_ID: {
                // doesn't support insert
                break;
            }
            default: {
                throw new IllegalArgumentException("GeneralError URI: " + uri);
            }
        }

        if (id != -1 && uriResult != null) {
            getContext().getContentResolver().notifyChange(uriResult, null);
        }

        return uriResult;
    }

    /**
     * This method will be used to bulk insert data into a table within the database.
     *
     * @param uri    uri.
     * @param values The rows to insert.
     * @return The number of rows inserted.
     */
    @Override
    public int bulkInsert(@NonNull Uri uri, ContentValues[] values) {
        SQLiteDatabase sqlDB = mHelper.getWritableDatabase();
        long id = -1;
        int rowsAffected = 0;
        switch (sURIMatcher.match(uri)) {
            case NEW_METRIC: {
                break;
            }
            case UPDATE_METRIC: {
                // not supported
                break;
            }
            case GET_SINGLE_METRIC: {
                // not supported
                break;
            }
            case GET_ALL_METRIC: {
                // not supported
                break;
            }
            case DELETE_METRIC: {
                // not supported
                break;
            }
            // A row whose insert returns -1 is not counted but does not stop the loop. The
            // transaction is marked successful regardless, so the rows that did insert are
            // committed. An empty array commits nothing and returns 0.
            case NEW_METRIC_BULK: {

                // Insert every row within a single transaction
                sqlDB.beginTransaction();
                for (int i = 0; i < values.length; i++) {
                    id = sqlDB.insert("ba", null, values[i]);
                    if (id != -1) {
                        rowsAffected += 1;
                    }
                }

                sqlDB.setTransactionSuccessful();
                sqlDB.endTransaction();
                break;
            }
            case AVERAGE_SPEED: {
                // not supported
                break;
            }
            case PULSES_BY_JOURNEY_ID: {
                break;
            }
            default: {
                throw new IllegalArgumentException("GeneralError URI: " + uri);
            }
        }

        return rowsAffected;
    }

    /**
     * This method will be used to query data from a table within the database.
     *
     * @param uri           uri.,
     * @param projection    The array of columns to be returned.
     * @param selection     The clause(s) to be applied to the selection, if any.
     * @param selectionArgs An array of String(s) which will be used to replace the "?" characters in the clause(s) if present.
     * @param sortOrder     An String containing the name of the column to be used to sort the returned events.
     * @return Cursor over the matching rows, or null if the URI does not support queries.
     */
    @Override
    public Cursor query(@NonNull Uri uri,
                        String[] projection,
                        String selection,
                        String[] selectionArgs,
                        String sortOrder) {

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        Cursor cursorResult = null;
        SQLiteDatabase sqLiteDatabase = mHelper.getWritableDatabase();
        switch (sURIMatcher.match(uri)) {
            case NEW_METRIC: {
                // doesn't support query
                break;
            }
            case UPDATE_METRIC: {
                // doesn't support query
                break;
            }
            case GET_SINGLE_METRIC: {
                queryBuilder.setTables("ba");
                cursorResult = queryBuilder.query(sqLiteDatabase, projection,
                        selection,
                        selectionArgs, null, null, sortOrder);
                break;
            }
            case GET_ALL_METRIC: {
                queryBuilder.setTables("ba");
                // Unlike the single-metric query, this path ignores the caller's projection and
                // always returns TableHelperMetrics.AVAILABLE_COLUMNS.
                cursorResult = queryBuilder.query(sqLiteDatabase, TableHelperMetrics.AVAILABLE_COLUMNS,
                        selection,
                        selectionArgs, null, null, sortOrder);

                break;
            }
            case DELETE_METRIC: {
                break;
            }
            case NEW_METRIC_BULK: {
                break;
            }
            // The journey id comes from the last path segment. Only rows strictly between the
            // journey's first and last pulse rows by _id are averaged. Example: with pulses at _id
            // 10 and 50, rows 11 to 49 of that journey count, including any pulse rows in between.
            // With fewer than two pulses no row qualifies, and the single result row holds NULL.
            case AVERAGE_SPEED: {

                queryBuilder.setTables("ba");
                // average value of the journey's rows lying between its first and last pulse
                String selections = "c = " + uri.getLastPathSegment()
                        + " and _id > (select min(_id) from ba where c = " + uri.getLastPathSegment()
                        + " and d = '" + LNTMetric.PULSE.getLabel()
                        + "') and _id < (select max(_id) from ba where c = " + uri.getLastPathSegment()
                        + " and d = '" + LNTMetric.PULSE.getLabel() + "')";

                // This is an aggregate without grouping, so the cursor always has exactly one row
                // with this one column. The caller's projection, selection, arguments and sort
                // order are ignored on this path.
                String[] columns = {"avg(e)"};
                cursorResult = queryBuilder.query(sqLiteDatabase,
                        columns,
                        selections,
                        null, null, null, null);
                break;
            }
            case PULSES_BY_JOURNEY_ID: {

                queryBuilder.setTables("ba");

                // Only the journey column is filtered here. Any narrowing to pulse rows has to
                // come from the caller's selection.
                String selectionOnValue = "c = " + uri.getLastPathSegment();

                // A caller selection is placed before the journey filter. For example, "d = ?"
                // becomes "d = ? AND c = 42". Because the journey id is written inline,
                // selectionArgs bind only the caller's own placeholders. A blank or
                // whitespace-only selection is dropped.
                if (!StringUtils.isNullOrWhiteSpace(selection)){
                    selectionOnValue = selection + " AND " + selectionOnValue;
                }

                cursorResult = queryBuilder.query(sqLiteDatabase, projection,
                        selectionOnValue,
                        selectionArgs, null, null, sortOrder);
                break;
            }
            default: {
                throw new IllegalArgumentException("GeneralError URI: " + uri);
            }
        }

        // make sure that potential listeners are getting notified
        if (cursorResult != null){
            cursorResult.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return cursorResult;
    }

    /**
     * This method will be used to update row(s) of data into a table within the database.
     * If couldn't match a URI then IllegalArgumentException will be thrown.
     *
     * @param uri       uri.,
     * @param values    The ContentValues value used to replace the existing values on columns.
     * @param selection The clause(s) to be applied to the selection, if any.
     * @return The number of rows affected.
     */
    @Override
    public int update(@NonNull Uri uri,
                      ContentValues values,
                      String selection,
                      String[] selectionArgs) {

        SQLiteDatabase db = mHelper.getWritableDatabase();
        int affectedRowsCount = 0;
        switch (sURIMatcher.match(uri)) {
            case NEW_METRIC: {
                break;
            }
            case UPDATE_METRIC: {
                // Selection and arguments go straight to the database. A null selection applies
                // the values to every row of the table.
                affectedRowsCount = db.update("ba", values, selection, selectionArgs);
                break;
            }
            case GET_SINGLE_METRIC: {
                break;
            }
            case GET_ALL_METRIC: {
                break;
            }
            case DELETE_METRIC: {
                break;
            }
            case NEW_METRIC_BULK: {
                break;
            }
            case AVERAGE_SPEED: {
                break;
            }
            case PULSES_BY_JOURNEY_ID: {
                break;
            }
            default: {
                throw new IllegalArgumentException("GeneralError URI: " + uri);
            }
        }

        // Observers hear about an update only when at least one row changed.
        if (affectedRowsCount > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return affectedRowsCount;
    }

    @Override
    public int delete(@NonNull Uri uri, String whereClause, String[] whereArgs) {
        SQLiteDatabase sqLiteDatabase = mHelper.getWritableDatabase();
        int returnValue = 0;
        switch (sURIMatcher.match(uri)) {
            case NEW_METRIC: {
                break;
            }
            case UPDATE_METRIC: {
                break;
            }
            case GET_SINGLE_METRIC: {
                break;
            }
            case GET_ALL_METRIC: {
                break;
            }
            case DELETE_METRIC: {

                // Only a null clause falls back to deleting the active user's rows, keyed on
                // column b. Any clause the caller passes is used as given.
                if (whereClause == null){
                    whereClause = "b = " + UserUtils.getActiveUserId(getContext());
                }

                returnValue = sqLiteDatabase.delete("ba", whereClause, whereArgs);
                break;
            }
            case NEW_METRIC_BULK: {
                break;
            }
            case AVERAGE_SPEED: {
                break;
            }
            case PULSES_BY_JOURNEY_ID: {
                // With no caller clause the result is " c = 42". Otherwise it is "<clause> AND c =
                // 42". whereArgs fill only the caller's placeholders.
                String selection = (whereClause == null ? "" : whereClause + " AND")
                        + " c = " + uri.getLastPathSegment();

                returnValue = sqLiteDatabase.delete("ba", selection, whereArgs);
                break;
            }
            default: {
                throw new IllegalArgumentException("GeneralError URI: " + uri);
            }
        }

        // A notification goes out for every matched delete URI, even when nothing was deleted or
        // the URI has no delete behaviour. update, by contrast, notifies only when rows changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return returnValue;
    }

    /**
     * Each pattern here must match the path its getter builds. "#" accepts only a digit segment,
     * so a non-numeric journey id reaches the default branch and throws.
     */
    private UriMatcher setupMatcher(Context context) {
        sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // new metric
        sURIMatcher.addURI(getMetricAuthority(context), METRICS_BASE_PATH + "/new", NEW_METRIC);

        // update metric
        sURIMatcher.addURI(getMetricAuthority(context), METRICS_BASE_PATH + "/update", UPDATE_METRIC);

        // get single metric
        sURIMatcher.addURI(getMetricAuthority(context), METRICS_BASE_PATH + "/single", GET_SINGLE_METRIC);

        // get all metric
        sURIMatcher.addURI(getMetricAuthority(context), METRICS_BASE_PATH + "/", GET_ALL_METRIC);

        // add bulk
        sURIMatcher.addURI(getMetricAuthority(context), METRICS_BASE_PATH + "/bulk", NEW_METRIC_BULK);

        // delete metric
        sURIMatcher.addURI(getMetricAuthority(context), METRICS_BASE_PATH + "/delete", DELETE_METRIC);

        // get average speed
        sURIMatcher.addURI(getMetricAuthority(context), METRICS_BASE_PATH + "/avg/#", AVERAGE_SPEED);

        // get pulses for a journey
        sURIMatcher.addURI(getMetricAuthority(context), METRICS_BASE_PATH + "/pulses/#", PULSES_BY_JOURNEY_ID);

        return sURIMatcher;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

}
