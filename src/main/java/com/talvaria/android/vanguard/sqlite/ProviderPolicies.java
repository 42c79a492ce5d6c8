/*
 * Exposes policy rows and their vehicle and named-driver rows through a content provider backed by
 * the shared DatabaseHelperVanguard. Callers build URIs with the static getters, which use the
 * same authority (package name plus ".policyprovider") and base path that setupMatcher registers
 * in onCreate. Each CRUD method maps the URI to an int code and acts only on the codes meant for
 * it. Other known codes return an empty result, and unknown URIs throw IllegalArgumentException.
 * Policy reads and updates are limited to the active user through column p, and policy deletes
 * also remove rows in ob and oa tied to each policy's b value.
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

import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.vanguard.users.UserUtils;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

public class ProviderPolicies extends ContentProvider {
    private static final String POLICY_BASE_PATH = "policy";
    /**
     * Match codes returned by sURIMatcher. A new path needs a code here, an addURI entry in
     * setupMatcher and a case in every switch, or the default branch throws
     * IllegalArgumentException for it.
     */
    private static final int GET_POLICY = 1;
    private static final int GET_VEHICLES = 2;
    private static final int GET_NAMED_DRIVERS = 3;
    private static final int UPDATE_POLICY = 4;
    private static final int INSERT_POLICY = 5;
    private static final int DELETE_POLICY = 6;
    private static final int INSERT_VEHICLE = 7;
    private static final int DELETE_VEHICLE = 8;
    private static final int INSERT_NAMED_DRIVER = 9;
    /**
     * Codes only have to be distinct from one another; 16 does not clash with any other code.
     */
    private static final int DELETE_NAMED_DRIVER = 16;
    /**
     * URIs are built lazily on first use and cached in static fields for the life of the process,
     * so the Context passed on the first call fixes the authority for every later call.
     */
    private static Uri GET_POLICIES_FOR_USER;
    private static Uri GET_VEHICLES_FOR_POLICY;
    private static Uri GET_NAMED_DRIVERS_FOR_POLICY;
    private static Uri POLICY_UPDATE;
    private static Uri POLICY_INSERT;
    private static Uri DELETE_POLICIES_FOR_USER;
    private static Uri VEHICLE_INSERT;
    private static Uri VEHICLE_DELETE;
    private static Uri NAMED_DRIVER_INSERT;
    private static Uri NAMED_DRIVER_DELETE;
    /**
     * Assigned in onCreate through setupMatcher. Despite the s prefix it belongs to each provider
     * instance, and every CRUD method depends on onCreate having run first.
     */
    private UriMatcher sURIMatcher;
    private DatabaseHelperVanguard mHelper;

    /**
     * Builds the authority from the application package name, e.g. package com.example.app gives
     * com.example.app.policyprovider. The getters and the matcher both call this, which keeps them
     * in agreement so match can succeed.
     */
    private static String getPolicyAuthority(Context context) {
        String packageName = context.getApplicationContext().getPackageName();
        return packageName + ".policyprovider";
    }

    public static Uri getGetPoliciesForUser(Context context) {
        if (GET_POLICIES_FOR_USER == null){
            GET_POLICIES_FOR_USER = Uri.parse("content://" + getPolicyAuthority(context) + "/" + POLICY_BASE_PATH + "/get");
        }
        return GET_POLICIES_FOR_USER;
    }

    public static Uri getGetVehiclesForPolicy(Context context) {
        if (GET_VEHICLES_FOR_POLICY == null){
            GET_VEHICLES_FOR_POLICY = Uri.parse("content://" + getPolicyAuthority(context) + "/" + POLICY_BASE_PATH + "/vehicles");
        }
        return GET_VEHICLES_FOR_POLICY;
    }

    public static Uri getGetNamedDriversForPolicy(Context context) {
        if (GET_NAMED_DRIVERS_FOR_POLICY == null){
            GET_NAMED_DRIVERS_FOR_POLICY = Uri.parse("content://" + getPolicyAuthority(context) + "/" + POLICY_BASE_PATH + "/drivers");
        }
        return GET_NAMED_DRIVERS_FOR_POLICY;
    }

    public static Uri getPolicyUpdate(Context context) {
        if (POLICY_UPDATE == null){
            POLICY_UPDATE = Uri.parse("content://" + getPolicyAuthority(context) + "/" + POLICY_BASE_PATH + "/update");
        }
        return POLICY_UPDATE;
    }

    public static Uri getPolicyInsert(Context context) {
        if (POLICY_INSERT == null){
            POLICY_INSERT = Uri.parse("content://" + getPolicyAuthority(context) + "/" + POLICY_BASE_PATH + "/insert");
        }
        return POLICY_INSERT;
    }

    public static Uri getDeletePoliciesForUser(Context context) {
        if (DELETE_POLICIES_FOR_USER == null){
            DELETE_POLICIES_FOR_USER = Uri.parse("content://" + getPolicyAuthority(context) + "/" + POLICY_BASE_PATH + "/delete");
        }
        return DELETE_POLICIES_FOR_USER;
    }

    public static Uri getVehicleInsert(Context context) {
        if (VEHICLE_INSERT == null){
            // The insert_* and delete_* URIs for vehicles and drivers are handled only by insert
            // and delete respectively.
            VEHICLE_INSERT = Uri.parse("content://" + getPolicyAuthority(context) + "/" + POLICY_BASE_PATH + "/insert_vehicle");
        }
        return VEHICLE_INSERT;
    }

    public static Uri getVehicleDelete(Context context) {
        if (VEHICLE_DELETE == null){
            VEHICLE_DELETE = Uri.parse("content://" + getPolicyAuthority(context) + "/" + POLICY_BASE_PATH + "/delete_vehicle");
        }
        return VEHICLE_DELETE;
    }

    public static Uri getNamedDriverInsert(Context context) {
        if (NAMED_DRIVER_INSERT == null){
            NAMED_DRIVER_INSERT = Uri.parse("content://" + getPolicyAuthority(context) + "/" + POLICY_BASE_PATH + "/insert_driver");
        }
        return NAMED_DRIVER_INSERT;
    }

    public static Uri getNamedDriverDelete(Context context) {
        if (NAMED_DRIVER_DELETE == null){
            NAMED_DRIVER_DELETE = Uri.parse("content://" + getPolicyAuthority(context) + "/" + POLICY_BASE_PATH + "/delete_driver");
        }
        return NAMED_DRIVER_DELETE;
    }

    @Override
    public boolean onCreate() {
        // Both fields come from the provider's own Context, and the matcher must exist before any
        // request is dispatched.
        sURIMatcher = setupMatcher(getContext());
        mHelper = DatabaseHelperVanguard.getInstance(getContext());
        return false ;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // Unregistered URIs yield UriMatcher.NO_MATCH, which falls to the default branch and
        // throws.
        int uriType = sURIMatcher.match(uri);
        // Starts at -1, the same value insert returns on failure, so the notify check below skips
        // both failed inserts and non-insert codes.
        long id = -1;
        Uri returnUri = null;
        switch (uriType){
            case INSERT_POLICY:
                id = db.insert("o", null, values);
                returnUri = Uri.parse("content://" + uri.getAuthority() + "/" + POLICY_BASE_PATH + "/" + id);
                break;
            case INSERT_VEHICLE:
                id = db.insert("ob", null, values);
                returnUri = Uri.parse("content://" + uri.getAuthority() + "/" + POLICY_BASE_PATH + "/" + String.valueOf(id));
                break;
            case INSERT_NAMED_DRIVER:
                id = db.insert("oa", null, values);
                returnUri = Uri.parse("content://" + uri.getAuthority() + "/" + POLICY_BASE_PATH + "/" + String.valueOf(id));
                break;
            // Known read, update and delete codes return null instead of throwing.
            case GET_POLICY:
            case GET_VEHICLES:
            case GET_NAMED_DRIVERS:
            case UPDATE_POLICY:
            case DELETE_POLICY:
            case DELETE_VEHICLE:
            case DELETE_NAMED_DRIVER:
                break;
            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }
        // Observers are notified on the per-row URI only when a row was actually written.
        if (id != -1 && returnUri != null) {
            getContext().getContentResolver().notifyChange(returnUri, null);
        }
        return returnUri;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        SQLiteDatabase db = mHelper.getReadableDatabase();
        int uriType = sURIMatcher.match(uri);
        Cursor cursor = null;
        switch (uriType){
            case GET_POLICY:
                queryBuilder.setTables("o");
                // The active-user filter is appended to any caller selection, e.g. "b = ?" with
                // active user 7 becomes "b = ? AND p = 7". The user id is written into the SQL
                // text, so selectionArgs bind only the caller's placeholders.
                if (selection != null) {
                    selection += " AND p = " + UserUtils.getActiveUserId(getContext());
                } else {
                    selection = "p = " + UserUtils.getActiveUserId(getContext());
                }
                // The projection argument is not used; the columns always come from
                // TableHelperPolicy.AVAILABLE_COLUMNS.
                cursor = queryBuilder.query(db, TableHelperPolicy.AVAILABLE_COLUMNS, selection, selectionArgs, null, null, sortOrder);
                break;
            case GET_VEHICLES:
                // Vehicle and driver reads apply only the caller's selection and add no user
                // filter.
                queryBuilder.setTables("ob");
                cursor = queryBuilder.query(db, TableHelperPolicyVehicle.AVAILABLE_COLUMNS, selection, selectionArgs, null, null, sortOrder);
                break;
            case GET_NAMED_DRIVERS:
                queryBuilder.setTables("oa");
                cursor = queryBuilder.query(db, TableHelperPolicyNamedDriver.AVAILABLE_COLUMNS, selection, selectionArgs, null, null, sortOrder);
                break;
            // Write codes reaching query produce a null cursor.
            case UPDATE_POLICY:
            case INSERT_POLICY:
            case DELETE_POLICY:
            case INSERT_VEHICLE:
            case DELETE_VEHICLE:
            case INSERT_NAMED_DRIVER:
            case DELETE_NAMED_DRIVER:
                break;
            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }
        if (cursor != null) {
            // Ties the cursor to the request URI so that a notifyChange on that URI marks it for
            // reload.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, @Nullable String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int uriType = sURIMatcher.match(uri);
        int rowsUpdated = 0;
        switch (uriType){
            case UPDATE_POLICY:
                if (values == null) {
                    values = new ContentValues();
                }
                // Uses the same active-user scoping as GET_POLICY, so the update touches only rows
                // in o whose p equals the active user id.
                String where;
                if (selection != null) {
                    where = selection + " AND p = " + UserUtils.getActiveUserId(getContext());
                } else {
                    where = "p = " + UserUtils.getActiveUserId(getContext());
                }
                rowsUpdated = db.update("o", values, where, selectionArgs);
                break;
            case GET_POLICY:
            case GET_VEHICLES:
            case GET_NAMED_DRIVERS:
            case INSERT_POLICY:
            case DELETE_POLICY:
            case INSERT_VEHICLE:
            case DELETE_VEHICLE:
            case INSERT_NAMED_DRIVER:
            case DELETE_NAMED_DRIVER:
                break;
            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }
        // Observers are notified only when at least one row changed.
        if (rowsUpdated > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsUpdated;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        int uriType = sURIMatcher.match(uri);
        int rowsDeleted = 0;
        switch (uriType){
            case DELETE_POLICY:
                String where;
                // Without a selection, every policy of the active user is targeted. With a
                // selection, the caller's text is used as is and no user filter is added.
                if (selection == null) {
                    where = "p = " + UserUtils.getActiveUserId(getContext());
                } else {
                    where = selection;
                }
                queryBuilder.setTables("o");
                Cursor cursor = null;
                try {
                    // Policies are read first so that each one's b value can be used to delete its
                    // rows in ob and oa before the policy row itself.
                    cursor = queryBuilder.query(db, TableHelperPolicy.AVAILABLE_COLUMNS, where, selectionArgs, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        while (!cursor.isAfterLast()){
                            final String policyUUID = cursor.getString(cursor.getColumnIndex("b"));
                            db.delete("ob", "d = '" + policyUUID + "'", null);
                            db.delete("oa", "d = '" + policyUUID + "'", null);
                            rowsDeleted = db.delete("o", "b = '" + policyUUID + "'", null);
                            cursor.moveToNext();
                        }
                    }
                } catch (Exception e){
                    VGDLogger.e(ProviderPolicies.class.getSimpleName(), "delete", e);
                    throw e;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                break;
            case UPDATE_POLICY:
            case GET_POLICY:
            case GET_VEHICLES:
            case GET_NAMED_DRIVERS:
            case INSERT_POLICY:
                break;
            case DELETE_VEHICLE:
                // Vehicle and driver deletes pass the caller's selection straight through; a null
                // selection removes every row in that table.
                rowsDeleted = db.delete("ob", selection, selectionArgs);
                break;
            case INSERT_VEHICLE:
            case INSERT_NAMED_DRIVER:
                break;
            case DELETE_NAMED_DRIVER:
                rowsDeleted = db.delete("oa", selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("GeneralError URI: " + uri);
        }
        // Sends the notification for every matched URI, even when nothing was deleted or the code
        // is not a delete code.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    /**
     * Registers all ten paths under the same authority the static getters use; the path strings
     * here and in the getters must match exactly.
     */
    private UriMatcher setupMatcher(Context context) {
        sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sURIMatcher.addURI(getPolicyAuthority(context), POLICY_BASE_PATH + "/get", GET_POLICY);
        sURIMatcher.addURI(getPolicyAuthority(context), POLICY_BASE_PATH + "/vehicles", GET_VEHICLES);
        sURIMatcher.addURI(getPolicyAuthority(context), POLICY_BASE_PATH + "/drivers", GET_NAMED_DRIVERS);
        sURIMatcher.addURI(getPolicyAuthority(context), POLICY_BASE_PATH + "/insert", INSERT_POLICY);
        sURIMatcher.addURI(getPolicyAuthority(context), POLICY_BASE_PATH + "/update", UPDATE_POLICY);
        sURIMatcher.addURI(getPolicyAuthority(context), POLICY_BASE_PATH + "/delete", DELETE_POLICY);
        sURIMatcher.addURI(getPolicyAuthority(context), POLICY_BASE_PATH + "/insert_vehicle", INSERT_VEHICLE);
        sURIMatcher.addURI(getPolicyAuthority(context), POLICY_BASE_PATH + "/delete_vehicle", DELETE_VEHICLE);
        sURIMatcher.addURI(getPolicyAuthority(context), POLICY_BASE_PATH + "/insert_driver", INSERT_NAMED_DRIVER);
        sURIMatcher.addURI(getPolicyAuthority(context), POLICY_BASE_PATH + "/delete_driver", DELETE_NAMED_DRIVER);
        return sURIMatcher;
    }
}
