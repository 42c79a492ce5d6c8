/*
 * Creates a table of per-user statistics, each stored as a typed real value. Upgrades change
 * nothing.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

public class TableHelperStats {


    public static final String TABLE_STATS = "y";

    private static final String COL_ID = "_id";
    public static final String COL_STAT_TYPE = "a";
    public static final String COL_STAT_VALUE = "b";
    public static final String COL_USER_ID = "c";

    /**
     * Leaves out _id, so a cursor using this projection has no row id and column index 0 is the
     * stat type.
     */
    public static final String[] AVAILABLE_COLUMNS = {COL_STAT_TYPE, COL_STAT_VALUE, COL_USER_ID};

    private static final String TABLE_CREATE =
            "create table " + TABLE_STATS + "(" +
                    COL_ID + " integer primary key autoincrement, " +
                    COL_STAT_TYPE + " integer not null, " +
                    COL_STAT_VALUE + " real not null, " +
                    COL_USER_ID + " integer not null " +
                    ");";

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_CREATE);
    }

    /**
     * Empty, so the stats table keeps its schema across version changes.
     */
    public static void onUpgrade(Context context, SQLiteDatabase database, int oldVersion, int newVersion) {

    }
}
