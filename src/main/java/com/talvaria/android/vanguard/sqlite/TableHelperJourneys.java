/*
 * Defines the journeys table, its index on COL_JOURNEY_ID, and the status codes kept in
 * COL_JOURNEY_STATUS. onCreate creates the table and then the index, because the index needs the
 * table. onUpgrade applies steps by oldVersion in order: below 4 it adds the two role columns. Up
 * to and including 33 it rebuilds the table so the start and stop type columns exist, copying
 * every row across. A database older than 4 runs both steps, and the second step's copy reads the
 * z and aa columns that the first step has just added.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.Context;

import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;

import net.sqlcipher.database.SQLiteDatabase;

public class TableHelperJourneys {

    public final static String TABLE_JOURNEYS = "l";

    public static final String COL_ID = "_id";

    /**
     * Invalidated is -1 and the other states run from 1 to 7; no state uses 0. These numbers are
     * stored in rows, so they must not change.
     */
    public final static int JOURNEY_STATUS_INVALIDATED = -1;
    public final static int JOURNEY_STATUS_IN_PROGRESS = 1;
    public final static int JOURNEY_STATUS_INCOMPLETE = 2;
    public final static int JOURNEY_STATUS_COMPLETE = 3;
    public final static int JOURNEY_STATUS_SENDING = 4;
    public final static int JOURNEY_STATUS_SENT_FOR_SCORING = 5;
    public final static int JOURNEY_STATUS_RETRIEVED = 6;
    public final static int JOURNEY_STATUS_RETRIEVED_NOT_SCORED = 7;

    public final static String COL_JOURNEY_ID = "a";
    public final static String COL_START_TIME = "b";
    public final static String COL_START_TIMEZONE = "c";
    public final static String COL_START_LOCALITY = "d";
    public final static String COL_END_TIME = "e";
    public final static String COL_END_TIMEZONE = "f";
    public final static String COL_END_LOCALITY = "g";
    public final static String COL_DURATION_JOURNEY = "h";
    public final static String COL_DISTANCE_JOURNEY = "i";
    public final static String COL_JOURNEY_STATUS = "j";
    public final static String COL_JOURNEY_VIEWED = "k";
    public final static String COL_JOURNEY_LAST_PROCESS_ATTEMPT_TIME = "l";
    public final static String COL_RETRIEVE_ATTEMPTS = "m";
    public final static String COL_ARCHIVED = "q";
    /**
     * Private, but listed in AVAILABLE_COLUMNS and copied during the rebuild in onUpgrade.
     */
    private final static String COL_JOURNEY_ACCURACY = "r";

    public final static String COL_POLYLINE = "t";
    private final static String COL_SPEEDS = "u";
    private static final String COL_RSL = "v";
    public final static String COL_INVALID_REASON_CODE = "w";
    public final static String COL_INVALID_REASON_TEXT = "x";
    public final static String COL_JOURNEY_USER_ROLE = "z";
    public final static String COL_JOURNEY_USER_ROLE_SYNCHRONISED = "aa";
    public final static String COL_USER_ID = "s";
    public final static String COL_JOURNEY_START_TYPE = "ab";
    public final static String COL_JOURNEY_STOP_TYPE = "ac";

    /**
     * Twenty-six entries in the same order as TABLE_CREATE and as the column list of the rebuild
     * INSERT.
     */
    public final static String[] AVAILABLE_COLUMNS = new String[] {
            COL_ID,
            COL_JOURNEY_ID,
            COL_START_TIME,
            COL_START_TIMEZONE,
            COL_START_LOCALITY,
            COL_END_TIME,
            COL_END_TIMEZONE,
            COL_END_LOCALITY,
            COL_DURATION_JOURNEY,
            COL_DISTANCE_JOURNEY,
            COL_JOURNEY_STATUS,
            COL_JOURNEY_VIEWED,
            COL_JOURNEY_LAST_PROCESS_ATTEMPT_TIME,
            COL_RETRIEVE_ATTEMPTS,
            COL_ARCHIVED,
            COL_JOURNEY_ACCURACY,
            COL_USER_ID,
            COL_POLYLINE,
            COL_SPEEDS,
            COL_RSL,
            COL_INVALID_REASON_CODE,
            COL_INVALID_REASON_TEXT,
            COL_JOURNEY_USER_ROLE,
            COL_JOURNEY_USER_ROLE_SYNCHRONISED,
            COL_JOURNEY_START_TYPE,
            COL_JOURNEY_STOP_TYPE
    };

    /**
     * Archived defaults to 0, and both role columns default to 1. Status, viewed, user id and the
     * start and stop types are not null with no default, so inserts must set them.
     */
    private static final String TABLE_CREATE = "create table " + TABLE_JOURNEYS
            + "("
            + COL_ID + " integer primary key autoincrement, "
            + COL_JOURNEY_ID + " integer not null, "
            + COL_START_TIME + " real null, "
            + COL_START_TIMEZONE + " real null, "
            + COL_START_LOCALITY + " text null, "
            + COL_END_TIME + " real null, "
            + COL_END_TIMEZONE + " real null, "
            + COL_END_LOCALITY + " text null, "
            + COL_DURATION_JOURNEY + " real null, "
            + COL_DISTANCE_JOURNEY + " real null, "
            + COL_JOURNEY_STATUS + " integer not null, "
            + COL_JOURNEY_VIEWED + " integer not null, "
            + COL_JOURNEY_LAST_PROCESS_ATTEMPT_TIME + " real null, "
            + COL_RETRIEVE_ATTEMPTS + " integer null, "
            + COL_ARCHIVED + " integer not null default 0, "
            + COL_JOURNEY_ACCURACY + " integer null, "
            + COL_USER_ID + " integer not null ,"
            + COL_POLYLINE + " text null, "
            + COL_SPEEDS + " text null, "
            + COL_RSL + " text null, "
            + COL_INVALID_REASON_CODE + " integer null, "
            + COL_INVALID_REASON_TEXT + " text null, "
            + COL_JOURNEY_USER_ROLE + " integer not null default 1,"
            + COL_JOURNEY_USER_ROLE_SYNCHRONISED + " integer not null default 1, "
            + COL_JOURNEY_START_TYPE + " integer not null, "
            + COL_JOURNEY_STOP_TYPE + " integer not null"
            +");";

    /**
     * The index name is a fixed literal. Index names are unique within a database, so onUpgrade
     * must drop the old index before onCreate builds it again.
     */
    private final static String TABLE_CREATE_INDEX = "create index idx_journeys_a on " + TABLE_JOURNEYS + "(" + COL_JOURNEY_ID + ")";

    public static void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(TABLE_CREATE);
        sqLiteDatabase.execSQL(TABLE_CREATE_INDEX);
    }

    public static void onUpgrade(Context context, SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        VGDLogger.i("TableHelperJourneys","Upgrading table from version " + oldVersion + " to " + newVersion + ". Performing upgrade...");
        // SQLite only allows adding a NOT NULL column that has a non-null default, which is why
        // both columns declare default 1. Every existing row reads 1 afterwards.
        if (oldVersion < 4) {
            sqLiteDatabase.execSQL("alter table " + TABLE_JOURNEYS + " add column " + COL_JOURNEY_USER_ROLE
                    + " integer not null default 1");
            sqLiteDatabase.execSQL("alter table " + TABLE_JOURNEYS + " add column " + COL_JOURNEY_USER_ROLE_SYNCHRONISED
                    + " integer not null default 1");
        }
        // This includes oldVersion 33 itself. For example, 33 rebuilds the table and 34 skips this
        // step.
        if (oldVersion <= 33) {
            // Rebuild the table to add the start/stop type columns, copying existing rows across
            sqLiteDatabase.execSQL("ALTER TABLE " + TABLE_JOURNEYS + " RENAME TO journeys_temp;");
            sqLiteDatabase.execSQL("DROP INDEX IF EXISTS idx_journeys_a");
            // Recreates the table and index from the current TABLE_CREATE, so the new columns ab
            // and ac exist before the copy.
            TableHelperJourneys.onCreate(sqLiteDatabase);

            // The column lists are written as letters and must match both the old and the new
            // schema. _id is copied as it is, so a row with _id 12 keeps 12. ab and ac get 0 for
            // every copied row, because they are not null with no default.
            sqLiteDatabase.execSQL(""+
                    "INSERT INTO "+ TABLE_JOURNEYS +" (_id,a,b,c,d,e,f,g,h,i,j,k,l,m,q,r,s,t,u,v,w,x,z,aa,ab,ac) " +
                    "SELECT _id,a,b,c,d,e,f,g,h,i,j,k,l,m,q,r,s,t,u,v,w,x,z,aa,0,0 " +
                    "FROM journeys_temp;");
            // Runs only after the copy has finished, so the old rows are dropped only once they
            // sit in the new table.
            sqLiteDatabase.execSQL("DROP TABLE journeys_temp;");
        }
    }

}
