/*
 * Defines the league requests table holding a user id, request id, name and optional email, and
 * onCreate creates it. onUpgrade has no steps.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

public class TableHelperLeagueRequests {

    public final static String TABLE_REQUESTS = "mc";

    public static final String COL_ID = "_id";

    public static final String COL_USER_ID = "a";
    public static final String COL_REQUEST_ID = "b";
    public static final String COL_REQUEST_NAME = "c";
    /**
     * Private, yet still included in AVAILABLE_COLUMNS, so the email comes back through that
     * array.
     */
    private static final String COL_REQUEST_EMAIL = "d";
    public static final String[] AVAILABLE_COLUMNS = new String[] {
            COL_ID,
            COL_USER_ID,
            COL_REQUEST_ID,
            COL_REQUEST_NAME,
            COL_REQUEST_EMAIL
    };
    private static final String TABLE_CREATE = "create table " + TABLE_REQUESTS
            + "("
            + COL_ID + " integer primary key autoincrement, "

            + COL_USER_ID + " integer not null, "
            + COL_REQUEST_ID + " integer not null, "
            + COL_REQUEST_NAME + " text not null, "
            + COL_REQUEST_EMAIL + " text"
            + ");";

    public static void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(TABLE_CREATE);
    }

    /**
     * Empty for every version, so schema changes reach only new databases.
     */
    public static void onUpgrade(Context context, SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

}
