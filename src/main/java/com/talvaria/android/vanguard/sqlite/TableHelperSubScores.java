/*
 * Creates a table of typed sub-score values attached to a journey by its ID. There is no upgrade
 * step, and rows carry no user ID.
 */
package com.talvaria.android.vanguard.sqlite;

import net.sqlcipher.database.SQLiteDatabase;

public class TableHelperSubScores {

    public static final String TABLE_SUB_SCORES = "aa";

    private static final String COL_ID = "_id";
    public static final String COL_SUB_SCORE_TYPE = "a";
    public static final String COL_SUB_SCORE_VALUE = "b";
    public static final String COL_JOURNEY_ID = "c";


    /**
     * Omits _id, so projecting with this array gives three columns, starting at the sub-score
     * type.
     */
    public static final String[] AVAILABLE_COLUMNS = {COL_SUB_SCORE_TYPE, COL_SUB_SCORE_VALUE, COL_JOURNEY_ID};

    private static final String TABLE_CREATE =
            "create table " + TABLE_SUB_SCORES + "(" +
                    COL_ID + " integer primary key autoincrement, " +
                    COL_SUB_SCORE_TYPE + " integer not null, " +
                    COL_SUB_SCORE_VALUE + " real not null, " +
                    COL_JOURNEY_ID + " integer not null " +
                    ");";

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_CREATE);
    }

}
