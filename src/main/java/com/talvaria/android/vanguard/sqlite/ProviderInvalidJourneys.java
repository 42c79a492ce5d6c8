/*
 * Exposes table "k" of the shared DatabaseHelperVanguard database through a content provider whose
 * authority is the app package name plus ".invalidjourneysprovider". The public static getters
 * build the client URIs, and setupMatcher maps the same paths to integer codes when onCreate runs.
 * Each of insert, query, update and delete matches the incoming URI and runs SQL only for the
 * codes it supports. The other known codes return null or 0, and an unmatched URI throws
 * IllegalArgumentException. Write methods call notifyChange, and query cursors register the
 * queried URI, so observers can reload.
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

public class ProviderInvalidJourneys extends ContentProvider{
    
    /**
     * Set in onCreate, which the platform calls before any other provider method; every CRUD
     * method below depends on it.
     */
    private UriMatcher sURIMatcher;
    
    private DatabaseHelperVanguard mHelper;
    
    /**
     * Codes returned by sURIMatcher.match; any URI that matches no pattern yields
     * UriMatcher.NO_MATCH (-1), which each switch sends to its default branch.
     */
    private static final int NEW = 1;
    private static final int GET_BY_ID = 2;
    private static final int GET_ALL_INVALID_JOURNEYS = 3;
    private static final int DELETE = 4;
    
    private static final String INVALID_JOURNEYS_BASE_PATH = "invalidjourneys";
    
    /**
     * Built lazily by the getters below on their first call and reused afterwards, so the
     * authority inside them comes from the Context passed to that first call.
     */
    private static Uri INVALID_JOURNEYS_NEW;
    private static Uri INVALID_JOURNEYS_GET_BY_ID;
    private static Uri INVALID_JOURNEYS_GET_All;
    private static Uri INVALID_JOURNEYS_DELETE;
    
    
    /**
     * The only path through which insert writes a row.
     */
    public static Uri getInvalidJourneysNew(Context context){
        if(INVALID_JOURNEYS_NEW == null)
            INVALID_JOURNEYS_NEW = Uri.parse("content://" + getInvalidJourneysAuthority(context) + "/" + INVALID_JOURNEYS_BASE_PATH + "/" + "new");
        
        return INVALID_JOURNEYS_NEW;
    }
    
    /**
     * The returned URI stops at "id", but the matcher pattern is "invalidjourneys/id/#". A numeric
     * segment such as "/7" has to be added before calling query, update or delete, otherwise match
     * returns NO_MATCH and they throw.
     */
    public static Uri getInvalidJourneysGetById(Context context){
        if(INVALID_JOURNEYS_GET_BY_ID == null)
            INVALID_JOURNEYS_GET_BY_ID = Uri.parse("content://" + getInvalidJourneysAuthority(context) + "/" + INVALID_JOURNEYS_BASE_PATH + "/" + "id");
        
        return INVALID_JOURNEYS_GET_BY_ID;
    }
    
    public static Uri getInvalidJourneysGetAll(Context context){
        if(INVALID_JOURNEYS_GET_All == null)
            INVALID_JOURNEYS_GET_All = Uri.parse("content://" + getInvalidJourneysAuthority(context) + "/" + INVALID_JOURNEYS_BASE_PATH + "/" + "all");
        
        return INVALID_JOURNEYS_GET_All;
    }
    
    /**
     * For this path, delete applies the caller's own selection to table "k".
     */
    public static Uri getInvalidJourneysDelete(Context context){
        if(INVALID_JOURNEYS_DELETE == null)
            INVALID_JOURNEYS_DELETE = Uri.parse("content://" + getInvalidJourneysAuthority(context) + "/" + INVALID_JOURNEYS_BASE_PATH + "/" + "delete");
        
        return INVALID_JOURNEYS_DELETE;
    }
    
    /**
     * A package p.q gives the authority p.q.invalidjourneysprovider; setupMatcher registers its
     * patterns under the same string, so URIs from the getters match.
     */
    private static String getInvalidJourneysAuthority(Context context){
        return context.getApplicationContext().getPackageName() + ".invalidjourneysprovider";
    }

    @Override
    public boolean onCreate() {
        sURIMatcher = setupMatcher(getContext());
        // A shared instance from getInstance; each CRUD method asks it for a writable database on
        // every call.
        mHelper = DatabaseHelperVanguard.getInstance(getContext());
        return false;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        
        int uriType;
        long id = -1;
        
        SQLiteDatabase sqlDB = mHelper.getWritableDatabase();
        uriType = sURIMatcher.match(uri);
        
        Uri resultUri = null;
        
        switch(uriType){
            case NEW:
                // Writes the caller's values into table "k" as given; insert returns the new row
                // id, or -1 if the row could not be written.
                id = sqlDB.insert("k", null, values);
                resultUri = Uri.parse("content://" + uri.getAuthority() + "/" + INVALID_JOURNEYS_BASE_PATH + "/" + id);
                break;
            // These known codes write nothing, so insert returns null for them.
            case GET_BY_ID:
            case GET_ALL_INVALID_JOURNEYS:
            case DELETE:
                break;
            default: throw new IllegalArgumentException("GeneralError URI: " + uri);
        }
        
        // Observers hear only about a NEW insert that succeeded; every other code leaves resultUri
        // null.
        if(id != -1 && resultUri != null)
            getContext().getContentResolver().notifyChange(resultUri, null);
        
        return resultUri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int uriType;
        
        Cursor queryCursor = null;
        
        // Every query reads table "k". The caller's projection and sortOrder are not used;
        // TableHelperInvalidJourneys.AVAILABLE_COLUMNS is the column list in both querying
        // branches.
        builder.setTables("k");
        uriType = sURIMatcher.match(uri);
        
        switch(uriType){
            case NEW:
                return null;
            case GET_BY_ID:
                // The "#" in the matcher pattern limits the last segment to digits, and
                // SQLiteQueryBuilder ANDs this condition with the caller's selection, if one is
                // given.
                builder.appendWhere("_id" + " = " + uri.getLastPathSegment());
                // "_id" goes in as the group-by argument here, and no sort order is given.
                queryCursor = builder.query(db, TableHelperInvalidJourneys.AVAILABLE_COLUMNS, selection, selectionArgs, "_id", null, null);
                break;
            case GET_ALL_INVALID_JOURNEYS:
                // Returns every row that satisfies the caller's selection, ordered by _id.
                queryCursor = builder.query(db, TableHelperInvalidJourneys.AVAILABLE_COLUMNS, selection, selectionArgs, null, null, "_id");
                break;
            case DELETE:
                return null;
            default: throw new IllegalArgumentException("GeneralError URI: " + uri);
        }
            
        // Registering the queried URI lets this cursor's observers react when update or delete
        // calls notifyChange on that same URI.
        queryCursor.setNotificationUri(getContext().getContentResolver(), uri);
        return queryCursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int uriType;
        int rowsAffected = 0;
        
        uriType = sURIMatcher.match(uri);
        
        switch(uriType){
            case NEW:
                return 0;
            case GET_BY_ID:
                // Only GET_BY_ID updates, changing the row whose _id equals the numeric last
                // segment; the caller's selection and args are ignored here.
                rowsAffected = db.update("k", values, "_id" + " = " + uri.getLastPathSegment(), null);
                break;
            case GET_ALL_INVALID_JOURNEYS:
            case DELETE:
                return 0;
            default: throw new IllegalArgumentException("GeneralError URI: " + uri);
        }
            
        // A notification goes out only when at least one row changed.
        if(rowsAffected > 0)
            getContext().getContentResolver().notifyChange(uri, null);
            
        return rowsAffected;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int uriType;
        int rowsAffected = 0;
        
        uriType = sURIMatcher.match(uri);
        
        switch(uriType){
            case NEW:
                rowsAffected = 0;
                break;
            case GET_BY_ID:
                // Removes the single row whose _id equals the numeric last segment; the caller's
                // selection is ignored.
                rowsAffected = db.delete("k", "_id" + " = " + uri.getLastPathSegment(), null);
                break;
            case GET_ALL_INVALID_JOURNEYS:
                rowsAffected = 0;
                break;
            case DELETE:
                // Selection and args pass straight through, so a null selection removes every row
                // of "k".
                rowsAffected = db.delete("k", selection, selectionArgs);
                break;
            default: throw new IllegalArgumentException("GeneralError URI: " + uri);
        }
            
        // Unlike update, this notifies for every matched code, even when rowsAffected is 0.
        getContext().getContentResolver().notifyChange(uri, null);
            
        return rowsAffected;
    }

    @Override
    public String getType(Uri uri) {
        //Not necessary
        return null;
    }

    /**
     * "#" matches only a numeric segment, so invalidjourneys/id/7 gives GET_BY_ID while
     * invalidjourneys/id/x gives NO_MATCH. The method assigns the field itself and also returns
     * it, and onCreate stores the same object again.
     */
    private UriMatcher setupMatcher(Context context){
        sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        
        sURIMatcher.addURI(getInvalidJourneysAuthority(context), INVALID_JOURNEYS_BASE_PATH + "/new", NEW);
        sURIMatcher.addURI(getInvalidJourneysAuthority(context), INVALID_JOURNEYS_BASE_PATH + "/id/#", GET_BY_ID);
        sURIMatcher.addURI(getInvalidJourneysAuthority(context), INVALID_JOURNEYS_BASE_PATH + "/all", GET_ALL_INVALID_JOURNEYS);
        sURIMatcher.addURI(getInvalidJourneysAuthority(context), INVALID_JOURNEYS_BASE_PATH + "/delete", DELETE);
        
        return sURIMatcher;
    }
}
