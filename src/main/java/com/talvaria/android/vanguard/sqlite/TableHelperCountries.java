/*
 * Defines the schema of table "b", whose columns a to d all reject null, and creates it through
 * onCreate; onUpgrade changes nothing for any version.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

public class TableHelperCountries
{
    public static final String TABLE_COUNTRIES = "b";
    public static final String COL_COUNTRY_ID = "a";
    public static final String COL_COUNTRY_CODE = "b";
    public static final String COL_COUNTRY_NAME = "c";
    public static final String COL_COUNTRY_SERVICE_URL = "d";


    private static final String COL_ID = "_id";

    /**
     * _id is the autoincrement key; column a has no unique constraint, so two rows may share a
     * value there.
     */
    private static final String TABLE_CREATE =
            "create table " + TABLE_COUNTRIES + "(" + COL_ID + " integer primary key autoincrement, " +
                    COL_COUNTRY_ID + " integer not null, " +
                    COL_COUNTRY_CODE + " text not null, " +
                    COL_COUNTRY_NAME + " text not null, " +
                    COL_COUNTRY_SERVICE_URL + " text not null);";

    public static void onCreate(SQLiteDatabase database)
    {
        database.execSQL(TABLE_CREATE);
    }

    public static void onUpgrade(Context context, SQLiteDatabase database, int oldVersion, int newVersion)
    {
    }

    /**
     * The order here sets cursor indices for queries using this array, as the comments number
     * them; _id is private but still included.
     */
    public static final String[] AVAILABLE_COLUMNS =
            {       // 0
                    COL_ID,
                    // 1
                    COL_COUNTRY_ID,
                    // 2
                    COL_COUNTRY_CODE,
                    // 3
                    COL_COUNTRY_NAME,
                    // 4
                    COL_COUNTRY_SERVICE_URL
            };
}
