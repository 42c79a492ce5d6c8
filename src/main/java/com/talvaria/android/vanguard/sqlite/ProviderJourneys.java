/*
 * Exposes table "l" of the shared DatabaseHelperVanguard database through a content provider at
 * the authority <package>.journeyprovider, and adds two aggregate queries over that table. Static
 * getters build and cache the client URIs. setupMatcher, run from onCreate, maps the same paths to
 * the integer codes that each CRUD method switches on. Before writing, every insert sets the row's
 * "s" column to the id from UserUtils.getActiveUserId. Query cursors register the requested URI
 * and update and delete call notifyChange; an unmatched URI throws IllegalArgumentException in
 * insert, query, update and delete.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.talvaria.android.vanguard.users.UserUtils;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

public class ProviderJourneys extends ContentProvider{
    
    /**
     * Set in onCreate, which the platform calls before the other provider methods.
     */
    private UriMatcher sURIMatcher;
    
    private DatabaseHelperVanguard mHelper;
    
    /**
     * Codes returned by sURIMatcher.match. SYNCD_JOURNEY is handled only by insert; query, update
     * and delete send it to their default branch and throw, just as for an unmatched URI.
     */
    private static final int JOURNEYS = 1;
    private static final int NEW_JOURNEY = 2;
    private static final int GET_JOURNEY = 3;
    private static final int AVG_DISTANCE_BY_DAY = 7;
    private static final int AVG_DAILY_DISTANCE = 8;
    private static final int SYNCD_JOURNEY = 9;
    
    private static final String JOURNEY_BASE_PATH = "journey";
    
    /**
     * Built lazily and cached per process; the Context passed to the first getter call fixes the
     * authority inside each URI.
     */
    private static Uri JOURNEY_BASE;
    private static Uri JOURNEY_GET_BY_ID;
    private static Uri JOURNEY_INSERT_NEW;
    private static Uri JOURNEY_INSERT_SYNCD;
    private static Uri JOURNEY_AVG_DISTANCE_BY_DAY;
    private static Uri JOURNEY_AVG_DAILY_DISTANCE;
    
    /**
     * Matches JOURNEYS: query and update use it with the caller's selection, while delete returns
     * 0 for it.
     */
    public static Uri getJourneyBase(Context context){
        if(JOURNEY_BASE == null)
            JOURNEY_BASE = Uri.parse("content://" + getJourneyAuthority(context) + "/" + JOURNEY_BASE_PATH);
        
        return JOURNEY_BASE;
    }
    
    public static Uri getJourneyInsertNew(Context context){
        if(JOURNEY_INSERT_NEW == null)
            JOURNEY_INSERT_NEW = Uri.parse("content://" + getJourneyAuthority(context) + "/" + JOURNEY_BASE_PATH + "/" + "new");
        
        return JOURNEY_INSERT_NEW;
    }
    
    /**
     * Insert path that writes a row but returns no URI and sends no notification.
     */
    public static Uri getJourneyInsertSyncd(Context context){
        if(JOURNEY_INSERT_SYNCD == null)
            JOURNEY_INSERT_SYNCD = Uri.parse("content://" + getJourneyAuthority(context) + "/" + JOURNEY_BASE_PATH + "/" + "syncd");
        
        return JOURNEY_INSERT_SYNCD;
    }
    
    /**
     * The URI ends at "get", while the GET_JOURNEY pattern is journey/get/#. A numeric id such as
     * "/42" must be appended before this URI reaches the matcher.
     */
    public static Uri getJourneyGetById(Context context){
        if(JOURNEY_GET_BY_ID == null)
            JOURNEY_GET_BY_ID = Uri.parse("content://" + getJourneyAuthority(context) + "/" + JOURNEY_BASE_PATH + "/" + "get");
        
        return JOURNEY_GET_BY_ID;
    }
    
    /**
     * A query on this URI returns one row of aggregates for each bucket of "a" / 86400000.
     */
    public static Uri getJourneyAvgDistanceByDay(Context context){
        if(JOURNEY_AVG_DISTANCE_BY_DAY == null)
            JOURNEY_AVG_DISTANCE_BY_DAY = Uri.parse("content://" + getJourneyAuthority(context) + "/" + JOURNEY_BASE_PATH + "/" + "distancebyday");
        
        return JOURNEY_AVG_DISTANCE_BY_DAY;
    }
    
    /**
     * A query on this URI returns a single value computed over the whole table.
     */
    public static Uri getJourneyAvgDailyDistance(Context context){
        if(JOURNEY_AVG_DAILY_DISTANCE == null)
            JOURNEY_AVG_DAILY_DISTANCE = Uri.parse("content://" + getJourneyAuthority(context) + "/" + JOURNEY_BASE_PATH + "/" + "dailydistance");
        
        return JOURNEY_AVG_DAILY_DISTANCE;
    }
    
    /**
     * Same string that setupMatcher registers, so URIs from the getters above match its patterns.
     */
    private static String getJourneyAuthority(Context context){
        return context.getApplicationContext().getPackageName() + ".journeyprovider";
    }

    @Override
    public boolean onCreate() {
        sURIMatcher = setupMatcher(getContext());
        // A shared instance; each CRUD method asks it for a writable database on every call.
        mHelper = DatabaseHelperVanguard.getInstance(getContext());
        return false;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        
        int uriType;
        int notify = 0;
        long id = -1;
        
        SQLiteDatabase sqlDB = mHelper.getWritableDatabase();
        uriType = sURIMatcher.match(uri);
        
        Uri resultUri = null;
        
        switch(uriType){
            case NEW_JOURNEY:
                // Puts the active user id into the passed-in values, overwriting any "s" the
                // caller supplied.
                values.put("s", UserUtils.getActiveUserId(getContext()));
                id = sqlDB.insert("l", null, values);
                resultUri = Uri.parse("content://" + uri.getAuthority() + "/" + JOURNEY_BASE_PATH + "/" + id);
                // The notification for NEW_JOURNEY depends only on this flag, not on whether the
                // row was written.
                notify = 1;
                break;
            // Performs the same write as NEW_JOURNEY, but resultUri stays null, so insert returns
            // null and sends no notification.
            case SYNCD_JOURNEY:
                values.put("s", UserUtils.getActiveUserId(getContext()));
                id = sqlDB.insert("l", null, values);
                break;
            default: throw new IllegalArgumentException("GeneralError URI: " + uri);
        }
        
        if(notify != 0 && resultUri != null)
            getContext().getContentResolver().notifyChange(resultUri, null);
        
        return resultUri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int uriType;
        
        Cursor queryCursor = null;
        
        // Every branch reads table "l".
        builder.setTables("l");
        uriType = sURIMatcher.match(uri);
        
        switch(uriType){
            // Passes projection, selection, args and sortOrder through unchanged; with a null
            // projection, SQLiteQueryBuilder returns all columns.
            case JOURNEYS:
                queryCursor = builder.query(db,
                        projection, 
                        selection, 
                        selectionArgs, 
                        null, 
                        null, 
                        sortOrder);   
                break;
            case GET_JOURNEY:
                // With no projection, this branch uses TableHelperJourneys.AVAILABLE_COLUMNS. It
                // selects the row whose "a" equals the numeric last segment and ignores the
                // caller's selection and sort order.
                if(projection == null)
                    projection = TableHelperJourneys.AVAILABLE_COLUMNS;
                queryCursor = builder.query(db, projection, "a" + " = " + uri.getLastPathSegment(), null, null, null, null);
            case NEW_JOURNEY:
                break;
            case AVG_DISTANCE_BY_DAY:
                // grouped per day (86400000 ms)
                queryCursor = builder.query(db, new String[]{"AVG(i)", "MIN(a)"}, null, null, "a / 86400000", null, null);
                break;
            case AVG_DAILY_DISTANCE:
                // Divides the total of "i" by the number of distinct buckets. For example, "i"
                // values 10, 20 and 15 spread over two buckets give 45/2, which SQLite computes as
                // 22 when both are integers. With no group-by, the cursor holds a single row.
                queryCursor = builder.query(db, new String[]{"SUM(i)/COUNT(DISTINCT(a / 86400000))"}, null, null, null, null, null);
                break;
            default: throw new IllegalArgumentException("GeneralError URI: " + uri);
        }
            
        // Registering the requested URI lets notifyChange from update or delete on that URI reach
        // this cursor's observers.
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
            case JOURNEYS:
                // A bulk update that uses the caller's selection; a null selection updates every
                // row.
                rowsAffected = db.update("l", values, selection, selectionArgs);
                break;
            case GET_JOURNEY:
                // Updates the row whose "a" equals the numeric last segment; the selection and
                // args are ignored.
                rowsAffected = db.update("l", values, "a" + " = " + uri.getLastPathSegment(), null);
                break;
            case NEW_JOURNEY:
            case AVG_DISTANCE_BY_DAY:
            case AVG_DAILY_DISTANCE:
                rowsAffected = 0;
                break;
            default: throw new IllegalArgumentException("GeneralError URI: " + uri);
        }
            
        // updates touching only "z"/"aa" or only "aa" don't notify observers
        if(!(values.size() == 2 && values.containsKey("z") && values.containsKey("aa"))
                && !(values.size() == 1 && values.containsKey("aa"))){
            // This check does not depend on rowsAffected, so a matched update that changed nothing
            // still notifies. Values {"z", "aa"} or {"aa"} skip the notification, while {"aa",
            // "b"} sends it.
            getContext().getContentResolver().notifyChange(uri, null);
        }
            
        return rowsAffected;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int uriType;
        int rowsAffected = 0;
        
        uriType = sURIMatcher.match(uri);
        
        switch(uriType){
            case GET_JOURNEY:
                // Only GET_JOURNEY deletes, removing rows whose "a" equals the numeric last
                // segment; the other known codes return 0.
                rowsAffected = db.delete("l", "a" + " = " + uri.getLastPathSegment(), null);
                break;
            case JOURNEYS:
            case NEW_JOURNEY:
            case AVG_DISTANCE_BY_DAY:
            case AVG_DAILY_DISTANCE:
                rowsAffected = 0;
                break;
            default: throw new IllegalArgumentException("GeneralError URI: " + uri);
        }
            
        // Sent for every matched code, including those that deleted nothing.
        getContext().getContentResolver().notifyChange(uri, null);
            
        return rowsAffected;
    }

    @Override
    public String getType(Uri uri) {
        //Not necessary
        return null;
    }

    /**
     * All six patterns share one authority, and the plain base path with no suffix maps to
     * JOURNEYS. "#" accepts only digits, so journey/get/42 matches GET_JOURNEY while
     * journey/get/abc gives NO_MATCH.
     */
    private UriMatcher setupMatcher(Context context){
        sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        
        sURIMatcher.addURI(getJourneyAuthority(context), JOURNEY_BASE_PATH, JOURNEYS);
        sURIMatcher.addURI(getJourneyAuthority(context), JOURNEY_BASE_PATH + "/" + "new", NEW_JOURNEY);
        sURIMatcher.addURI(getJourneyAuthority(context), JOURNEY_BASE_PATH + "/" + "syncd", SYNCD_JOURNEY);
        sURIMatcher.addURI(getJourneyAuthority(context), JOURNEY_BASE_PATH + "/" + "get" + "/#", GET_JOURNEY);
        sURIMatcher.addURI(getJourneyAuthority(context), JOURNEY_BASE_PATH + "/" + "distancebyday", AVG_DISTANCE_BY_DAY);
        sURIMatcher.addURI(getJourneyAuthority(context), JOURNEY_BASE_PATH + "/" + "dailydistance", AVG_DAILY_DISTANCE);
        
        return sURIMatcher;
    }
}
