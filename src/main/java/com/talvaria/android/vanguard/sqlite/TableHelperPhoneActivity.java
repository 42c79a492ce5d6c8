/*
 * Creates a table of per-journey call counts keyed by user. It has no upgrade step, so this
 * definition only applies when the table is first made.
 */
package com.talvaria.android.vanguard.sqlite;

import net.sqlcipher.database.SQLiteDatabase;

public class TableHelperPhoneActivity {


    public static final String TABLE_PHONE_ACTIVITY = "n";

    private static final String COL_ID = "_id";
    public static final String COL_JOURNEY_ID = "a";
    public static final String COL_RECEIVED_CALL = "b";
    public static final String COL_MADE_CALLS = "c";
    public static final String COL_USER_ID = "d";


    /**
     * Includes the private _id name, so callers can still project the id even though that constant
     * is not exposed.
     */
    public static final String[] AVAILABLE_COLUMNS = {COL_ID, COL_JOURNEY_ID, COL_RECEIVED_CALL, COL_MADE_CALLS, COL_USER_ID};


    private static final String TABLE_CREATE =
            "create table " + TABLE_PHONE_ACTIVITY + "(" +
                    COL_ID + " integer primary key autoincrement, " +
                    COL_JOURNEY_ID + " integer null, " +
                    COL_RECEIVED_CALL + " integer null, " +
                    COL_MADE_CALLS + " integer null, " +
                    COL_USER_ID + " integer not null " +
            ");";

    public static void onCreate(SQLiteDatabase db) {

        db.execSQL(TABLE_CREATE);

    }

}
