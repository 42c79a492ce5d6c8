/*
 * Stores feedback rows in table "g" of the shared encrypted database and serves them through a
 * content provider. Static getters build and cache the URIs from the package name, and
 * setupMatcher registers them, two with a numeric journey segment. onCreate builds the matcher,
 * loads SQLCipher's native libraries and then takes the shared DatabaseHelperVanguard. Insert,
 * query, update and delete each act on their own routes and ignore the rest, while an unknown URI
 * throws. Each write method notifies the content resolver, which refreshes cursors registered in
 * query.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

public class ProviderFeedback extends ContentProvider {
    //uri intents
    private static Uri FEEDBACK_INSERT;
    private static Uri FEEDBACK_ALL;
    private static Uri FEEDBACK_BY_JOURNEYID;
    private static Uri FEEDBACK_UPDATE;
    private static Uri FEEDBACK_DELETE;
    private static Uri FEEDBACK_DELETE_BY_JOURNEYID;

    /**
     * Route codes: each of insert, query, update and delete acts on at most two of them and lets
     * the others fall through without effect.
     */
    private static final int INSERT = 1;
    private static final int GET_ALL = 2;
    private static final int GET_BY_JOURNEY = 3;
    private static final int UPDATE = 4;
    private static final int DELETE = 5;
    private static final int DELETE_BY_JOURNEYID = 6;

    private static final String FEEDBACK_BASE_PATH = "feedback";

    /**
     * Cached once per process in a static field; the authority depends only on the package name,
     * so the first context used is enough.
     */
    public static Uri getFeedbackInsert(Context context) {
        if (FEEDBACK_INSERT == null) {
            FEEDBACK_INSERT = Uri.parse("content://"
                    + getFeedbackAuthority(context) + "/" + FEEDBACK_BASE_PATH
                    + "/new");
        }
        return FEEDBACK_INSERT;
    }

    public static Uri getFeedbackAll(Context context) {
        if (FEEDBACK_ALL == null) {
            FEEDBACK_ALL = Uri.parse("content://"
                    + getFeedbackAuthority(context) + "/" + FEEDBACK_BASE_PATH);
        }
        return FEEDBACK_ALL;
    }

    /**
     * Returns .../feedback/get without an id, so a numeric journey id must be appended, as in
     * .../feedback/get/8; only get/# is registered, and the bare URI throws.
     */
    public static Uri getFeedbackByJourneyId(Context context) {
        if (FEEDBACK_BY_JOURNEYID == null) {
            FEEDBACK_BY_JOURNEYID = Uri.parse("content://"
                    + getFeedbackAuthority(context) + "/" + FEEDBACK_BASE_PATH
                    + "/get");
        }
        return FEEDBACK_BY_JOURNEYID;
    }

    public static Uri getFeedbackUpdate(Context context) {
        if (FEEDBACK_UPDATE == null) {
            FEEDBACK_UPDATE = Uri.parse("content://"
                    + getFeedbackAuthority(context) + "/" + FEEDBACK_BASE_PATH
                    + "/update");
        }
        return FEEDBACK_UPDATE;
    }

    public static Uri getFeedbackDelete(Context context) {
        if (FEEDBACK_DELETE == null) {
            FEEDBACK_DELETE = Uri.parse("content://"
                    + getFeedbackAuthority(context) + "/" + FEEDBACK_BASE_PATH
                    + "/delete");
        }
        return FEEDBACK_DELETE;
    }

    /**
     * Needs a numeric segment appended, as in .../feedback/deletebyjourney/8, because the matcher
     * registers only deletebyjourney/#.
     */
    public static Uri getFeedbackDeleteByJourneyId(Context context) {
        if (FEEDBACK_DELETE_BY_JOURNEYID == null) {
            FEEDBACK_DELETE_BY_JOURNEYID = Uri.parse("content://"
                    + getFeedbackAuthority(context) + "/" + FEEDBACK_BASE_PATH
                    + "/deletebyjourney");
        }
        return FEEDBACK_DELETE_BY_JOURNEYID;
    }

    /**
     * Must equal the provider's declared authority, because every route in setupMatcher is
     * registered under it.
     */
    private static String getFeedbackAuthority(Context context) {
        return context.getApplicationContext().getPackageName()
                + ".feedbackprovider";
    }

    private DatabaseHelperVanguard mHelper;
    private UriMatcher sURIMatcher;

    @Override
    public boolean onCreate() {
        sURIMatcher = setupMatcher(getContext());

        // Loads SQLCipher's native libraries before the helper is obtained, because opening an
        // encrypted database needs them.
        SQLiteDatabase.loadLibs(getContext());
        mHelper = DatabaseHelperVanguard.getInstance(getContext());

        return false;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        long id = 0;

        SQLiteDatabase db = mHelper.getWritableDatabase();
        Uri returnUri = null;

        switch (sURIMatcher.match(uri)) {
            case INSERT:
                // The returned URI ends with the row id that insert reports, for example
                // .../feedback/15.
                id = db.insert("g", null, values);
                returnUri = Uri.parse("content://" + uri.getAuthority() + "/"
                        + FEEDBACK_BASE_PATH + "/" + id);
                break;
            case GET_ALL:
                break;
            case GET_BY_JOURNEY:
                break;
            case UPDATE:
                break;
            case DELETE:
                break;
            case DELETE_BY_JOURNEYID:
                break;
            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }
        // Notifies only when the INSERT route ran, since only that route sets returnUri; the other
        // routes return null.
        if (returnUri != null)
            getContext().getContentResolver().notifyChange(returnUri, null);

        return returnUri;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        Cursor result = null;
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        SQLiteDatabase db = mHelper.getWritableDatabase();
        builder.setTables("g");

        // GET_ALL passes the caller's projection, selection, args and sort order straight through,
        // so a null selection returns every row.
        switch (sURIMatcher.match(uri)) {
            case INSERT:
                break;
            case GET_ALL:
                result = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case GET_BY_JOURNEY:
                // Filters column "a" by the numeric journey id from the URI; the caller's
                // selection and args are ignored, but its projection and sort order are kept.
                result = builder.query(db,
                        projection,
                        "a = " + uri.getLastPathSegment(), null,
                        null,
                        null,
                        sortOrder);
                break;
            case UPDATE:
                break;
            case DELETE:
                break;
            case DELETE_BY_JOURNEYID:
                break;
            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }

        if (result != null)
            result.setNotificationUri(getContext().getContentResolver(), uri);
        return result;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {

        int updateCount = 0;
        SQLiteDatabase db = mHelper.getWritableDatabase();

        switch (sURIMatcher.match(uri)) {
            case INSERT:
                break;
            case GET_ALL:
                break;
            case GET_BY_JOURNEY:
                break;
            // Only UPDATE writes, and the caller's selection chooses the rows; a null selection
            // updates every row of "g".
            case UPDATE:
                updateCount = db.update("g", values, selection, selectionArgs);
                break;
            case DELETE:
                break;
            case DELETE_BY_JOURNEYID:
                break;
            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }

        // Notifies for every matched route, even when nothing changed and the count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return updateCount;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        int deleteCount = 0;
        SQLiteDatabase db = mHelper.getWritableDatabase();

        switch (sURIMatcher.match(uri)) {
            case INSERT:
                break;
            case GET_ALL:
                break;
            case GET_BY_JOURNEY:
                break;
            case UPDATE:
                break;
            // A null selection removes every row of "g".
            case DELETE:
                deleteCount = db.delete("g", selection, selectionArgs);
                break;
            // Removes all feedback for the journey id in the URI: deletebyjourney/8 removes the
            // rows where "a" = 8.
            case DELETE_BY_JOURNEYID:
                deleteCount = db.delete("g", "a = " + uri.getLastPathSegment(), null);
                break;
            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }

        // Sent even when nothing was deleted.
        getContext().getContentResolver().notifyChange(uri, null);

        return deleteCount;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * The "#" wildcard accepts digits only, so get/abc or deletebyjourney/abc match nothing and
     * make each method throw IllegalArgumentException.
     */
    private UriMatcher setupMatcher(Context context) {
        sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sURIMatcher.addURI(getFeedbackAuthority(context), FEEDBACK_BASE_PATH,
                GET_ALL);
        sURIMatcher.addURI(getFeedbackAuthority(context), FEEDBACK_BASE_PATH
                + "/get/#", GET_BY_JOURNEY);
        sURIMatcher.addURI(getFeedbackAuthority(context), FEEDBACK_BASE_PATH
                + "/new", INSERT);
        sURIMatcher.addURI(getFeedbackAuthority(context), FEEDBACK_BASE_PATH
                + "/update", UPDATE);
        sURIMatcher.addURI(getFeedbackAuthority(context), FEEDBACK_BASE_PATH
                + "/delete/", DELETE);
        sURIMatcher.addURI(getFeedbackAuthority(context), FEEDBACK_BASE_PATH
                + "/deletebyjourney/#", DELETE_BY_JOURNEYID);
        return sURIMatcher;
    }
}
