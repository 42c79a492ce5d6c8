/*
 * Defines the leagues table of ranked entries with an optional bottom-section flag, and onCreate
 * creates it. onUpgrade has no steps, so the schema of an existing table stays as it was created.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

public class TableHelperLeagues {

    public final static String TABLE_LEAGUES = "m";

    public static final String COL_ID = "_id";

    public static final String COL_IS_USER = "a";
    public static final String COL_NAME = "b";
    public static final String COL_RANK = "c";
    public static final String COL_REGION = "d";
    public static final String COL_TOP_PERCENTAGE = "e";
    public static final String COL_VALUE = "f";
    public static final String COL_USER_ID = "g";
    /**
     * Nullable integer with no default, so rows inserted without it read back as null rather than
     * 0.
     */
    public static final String COL_IS_BOTTOM_SECTION = "h";

    public final static String[] AVAILABLE_COLUMNS = new String[] {
            COL_ID,
            COL_IS_USER,
            COL_NAME,
            COL_RANK,
            COL_REGION,
            COL_TOP_PERCENTAGE,
            COL_VALUE,
            COL_USER_ID,
            COL_IS_BOTTOM_SECTION
    };

    /**
     * Region, like the bottom-section flag, is nullable; every other data column must be set on
     * insert.
     */
    private static final String TABLE_CREATE = "create table " + TABLE_LEAGUES
            + "("
                + COL_ID + " integer primary key autoincrement, "

                + COL_IS_USER + " integer not null, "
                + COL_NAME + " text not null, "

                + COL_RANK + " integer not null, "
                + COL_REGION + " text, "
                + COL_TOP_PERCENTAGE + " integer not null, "

                + COL_VALUE + " real not null, "
                + COL_USER_ID + " integer not null, "
                + COL_IS_BOTTOM_SECTION + " integer"
            +");";

    public static void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(TABLE_CREATE);
    }

    public static void onUpgrade(Context context, SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

}
