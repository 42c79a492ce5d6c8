/*
 * Defines the queued request table, which holds a path, method, headers, body, retry count,
 * expiry, creation time and expected response code. TABLE_CREATE uses "if not exists", so
 * onUpgrade can run it for databases below version 34 whether or not the table is already there.
 * For versions up to 36, onUpgrade then adds the expected response code column only when
 * SqliteUtils.existsColumnInTable reports it missing.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

public class TableHelperMessageQueue {

    public static final String TABLE_NAME = "m1";

    public static final String COL_ID = "_id";
    public static final String COL_USER_ID = "a";
    public static final String COL_PATH = "b";
    public static final String COL_METHOD = "c";
    public static final String COL_HEADERS = "d";
    public static final String COL_REQUEST = "e";
    public static final String COL_REQUEST_RETRIED_COUNT = "f";
    public static final String COL_REQUEST_EXPIRES = "g";
    public static final String COL_REQUEST_CREATED = "h";
    public static final String COL_EXPECTED_RESPONSE_CODE = "i";

    public final static String[] AVAILABLE_COLUMNS =
            {
                    COL_ID,
                    COL_USER_ID,
                    COL_PATH,
                    COL_METHOD,
                    COL_HEADERS,
                    COL_REQUEST,
                    COL_REQUEST_RETRIED_COUNT,
                    COL_REQUEST_EXPIRES,
                    COL_REQUEST_CREATED,
                    COL_EXPECTED_RESPONSE_CODE
            };

    /**
     * The retry count defaults to 0, and the expected code is stored as text with a default of
     * '200'. CURRENT_TIMESTAMP gives a text value such as "YYYY-MM-DD HH:MM:SS", which INTEGER
     * affinity keeps as text.
     */
    private static final String TABLE_CREATE =
            "create table if not exists "
                    + TABLE_NAME
                    + "("
                    + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COL_USER_ID + " INTEGER, "
                    + COL_PATH + " TEXT, "
                    + COL_METHOD + " TEXT, "
                    + COL_HEADERS + " TEXT, "
                    + COL_REQUEST + " TEXT, "
                    + COL_REQUEST_RETRIED_COUNT + " INTEGER DEFAULT 0, "
                    + COL_REQUEST_EXPIRES + " INTEGER, "
                    + COL_REQUEST_CREATED + " INTEGER DEFAULT CURRENT_TIMESTAMP, "
                    + COL_EXPECTED_RESPONSE_CODE + " TEXT not null default '200'"
                    + ");";

    public static void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(TABLE_CREATE);
    }

    public static void onUpgrade(Context context, SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // For example, oldVersion 33 creates the table with the current schema, column i included.
        // Because 33 is also at most 36, the next step still runs, finds i present and skips the
        // ALTER.
        if (oldVersion < 34) {
            TableHelperMessageQueue.onCreate(sqLiteDatabase);
        }
        if (oldVersion <= 36) {
            // The check is needed because a table created by onCreate or by the step above already
            // has the column, and adding it again would fail as a duplicate. Existing rows then
            // read '200'.
            if (!SqliteUtils.existsColumnInTable(context, sqLiteDatabase, TABLE_NAME, COL_EXPECTED_RESPONSE_CODE)) {
                sqLiteDatabase.execSQL("alter table " + TABLE_NAME + " add column " + COL_EXPECTED_RESPONSE_CODE + " text not null default '200'");
            }
        }
    }

}
