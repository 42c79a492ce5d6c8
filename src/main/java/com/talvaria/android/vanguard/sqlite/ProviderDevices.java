/*
 * Serves a single device record from table "d" of the shared encrypted database through a content
 * provider, with one URI per column or action. Static getters build and cache the URIs from the
 * package name, and setupMatcher registers the same paths with no wildcards, so callers use the
 * getters' URIs unchanged. For every read route, query returns the row of "d" with the lowest _id.
 * update writes the rows the caller selects, but only through the update-local route, and insert
 * and delete do nothing. onCreate sets the matcher and the database helper, and both must exist
 * before any other call.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

public class ProviderDevices extends ContentProvider {

    // uri intents
    private static Uri DEVICES_GET_ID;
    private static Uri DEVICES_GET_NAME;
    private static Uri DEVICES_GET_GCM_TOKEN;
    private static Uri DEVICES_UPDATE_LOCAL;
    private static Uri DEVICES_GET_SYNC_STATE;
    private static Uri DEVICES_GET_DETAILS;

    /**
     * Route codes: query handles the read codes and update handles only UPDATE_LOCAL_DEVICE, while
     * in each method the codes it does not serve fall through without effect.
     */
    private static final int GET_ID = 1;
    private static final int GET_NAME = 2;
    private static final int GET_GCM_TOKEN = 3;
    private static final int UPDATE_LOCAL_DEVICE = 4;
    private static final int GET_SYNC_STATE = 5;
    private static final int GET_DETAILS = 6;

    private static final String DEVICES_BASE_PATH = "devices";

    /**
     * Cached in a static field after the first call; the authority depends only on the package
     * name, so any context of the app yields the same URI.
     */
    public static Uri getDevicesGetId(Context context) {
        if (DEVICES_GET_ID == null) {
            DEVICES_GET_ID = Uri.parse("content://"
                    + getDeviceAuthority(context) + "/" + DEVICES_BASE_PATH
                    + "/device_id");
        }

        return DEVICES_GET_ID;
    }

    public static Uri getDevicesGetName(Context context) {
        if (DEVICES_GET_NAME == null) {
            DEVICES_GET_NAME = Uri.parse("content://"
                    + getDeviceAuthority(context) + "/" + DEVICES_BASE_PATH
                    + "/device_name");
        }

        return DEVICES_GET_NAME;
    }

    public static Uri getDevicesGetGcmToken(Context context) {
        if (DEVICES_GET_GCM_TOKEN == null) {
            DEVICES_GET_GCM_TOKEN = Uri.parse("content://"
                    + getDeviceAuthority(context) + "/" + DEVICES_BASE_PATH
                    + "/device_gcm_token");
        }
        return DEVICES_GET_GCM_TOKEN;
    }

    /**
     * Only update acts on this URI; query passes through its switch without building a cursor and
     * returns null.
     */
    public static Uri getDevicesUpdateLocal(Context context) {
        if (DEVICES_UPDATE_LOCAL == null) {
            DEVICES_UPDATE_LOCAL = Uri.parse("content://"
                    + getDeviceAuthority(context) + "/" + DEVICES_BASE_PATH
                    + "/device_update_local");
        }
        return DEVICES_UPDATE_LOCAL;
    }

    public static Uri getDevicesGetSyncState(Context context) {
        if (DEVICES_GET_SYNC_STATE == null) {
            DEVICES_GET_SYNC_STATE = Uri.parse("content://"
                    + getDeviceAuthority(context) + "/" + DEVICES_BASE_PATH
                    + "/device_get_sync_state");
        }
        return DEVICES_GET_SYNC_STATE;
    }

    public static Uri getDevicesGetDetails(Context context) {
        if (DEVICES_GET_DETAILS == null) {
            DEVICES_GET_DETAILS = Uri.parse("content://"
                    + getDeviceAuthority(context) + "/" + DEVICES_BASE_PATH
                    + "/device_get_details");
        }
        return DEVICES_GET_DETAILS;
    }

    /**
     * Must match the provider's declared authority, because setupMatcher registers every route
     * under this string.
     */
    private static String getDeviceAuthority(Context context) {
        return context.getApplicationContext().getPackageName()
                + ".deviceprovider";
    }

    private DatabaseHelperVanguard mHelper;
    private UriMatcher sURIMatcher;

    @Override
    public boolean onCreate() {
        sURIMatcher = setupMatcher(getContext());
        mHelper = DatabaseHelperVanguard.getInstance(getContext());
        return false;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing and always reports zero rows.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts nothing, so callers get null instead of a row URI.
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // The caller's projection, selection, args and sort order are ignored; each route fixes
        // its own column list and ordering.
        Cursor result = null;
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        SQLiteDatabase db = mHelper.getWritableDatabase();

        // The sort argument also carries a limit: SQLiteQueryBuilder appends it after ORDER BY,
        // giving "ORDER BY _id ASC LIMIT 1", so each read returns at most the first row by _id,
        // and an empty table gives an empty cursor.
        switch (sURIMatcher.match(uri)) {
            case GET_ID:
                builder.setTables("d");
                result = builder.query(db, new String[]{"a"}, null, null, null, null,
                        "_id ASC LIMIT 1");
                break;
            case GET_NAME:
                builder.setTables("d");
                result = builder.query(db, // db
                        new String[]{"f"},
                        null, // Selection
                        null, // Selection args
                        null, // group by
                        null, "_id ASC LIMIT 1");
                break;
            case GET_GCM_TOKEN:
                builder.setTables("d");
                result = builder.query(db, // db
                        new String[]{"g"},
                        null, // Selection
                        null, // Selection args
                        null, // group by
                        null, "_id ASC LIMIT 1");
                break;
            case UPDATE_LOCAL_DEVICE:
                break;
            // Reads column "h", the same column that update fills with 0 when a caller leaves it
            // out.
            case GET_SYNC_STATE:
                builder.setTables("d");
                result = builder.query(db, // db
                        new String[]{"h"},
                        null, // Selection
                        null, // Selection args
                        null, // group by
                        null, "_id ASC LIMIT 1");
                break;
            case GET_DETAILS:
                // Returns every column listed in TableHelperDevices.AVAILABLE_COLUMNS for that
                // first row.
                builder.setTables("d");
                result = builder.query(db, // db
                        TableHelperDevices.AVAILABLE_COLUMNS,
                        null, // Selection
                        null, // Selection args
                        null, // group by
                        null, "_id ASC LIMIT 1");
                break;
            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }

        // Registers for notifications on the queried URI; update notifies only
        // device_update_local, a sibling path, so cursors from the read routes are not reached by
        // that notification.
        if (result != null)
            result.setNotificationUri(getContext().getContentResolver(), uri);

        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int id = 0;

        switch (sURIMatcher.match(uri)) {
            case GET_ID:
                break;
            case GET_NAME:
                break;
            case GET_GCM_TOKEN:
                break;
            case UPDATE_LOCAL_DEVICE:
                // A null values object is replaced so that the default below can be added; the
                // update then writes only "h".
                if (values == null) {
                    values = new ContentValues();
                }

                // Every update through this route sets "h" to 0 unless the caller supplies it, so
                // {f: "x"} becomes {f: "x", h: 0}.
                if (!values.containsKey("h")) {
                    values.put("h", 0);
                }

                // The caller's selection and args choose the rows, and a null selection updates
                // every row of "d".
                id = db.update("d", values,
                        selection, selectionArgs);
                break;
            case GET_SYNC_STATE:
                break;
            case GET_DETAILS:
                break;
            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }

        // Notifies only when at least one row changed.
        boolean updateChange = id > 0;

        if (updateChange)
            getContext().getContentResolver().notifyChange(uri, null);

        return id;
    }

    /**
     * No path has a "#" wildcard, so a URI with an extra segment, such as devices/device_name/3,
     * matches nothing and throws.
     */
    private UriMatcher setupMatcher(Context context) {
        sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sURIMatcher.addURI(getDeviceAuthority(context), DEVICES_BASE_PATH
                + "/device_id", GET_ID);
        sURIMatcher.addURI(getDeviceAuthority(context), DEVICES_BASE_PATH
                + "/device_name", GET_NAME);
        sURIMatcher.addURI(getDeviceAuthority(context), DEVICES_BASE_PATH
                + "/device_gcm_token", GET_GCM_TOKEN);
        sURIMatcher.addURI(getDeviceAuthority(context), DEVICES_BASE_PATH
                + "/device_update_local", UPDATE_LOCAL_DEVICE);
        sURIMatcher.addURI(getDeviceAuthority(context), DEVICES_BASE_PATH
                + "/device_get_sync_state", GET_SYNC_STATE);
        sURIMatcher.addURI(getDeviceAuthority(context), DEVICES_BASE_PATH
                + "/device_get_details", GET_DETAILS);
        return sURIMatcher;
    }
}
