/*
 * Defines the league user table, which matches the league row shape plus a user count and a server
 * update time, and onCreate creates it. For databases at version 17 or lower, onUpgrade reads the
 * table's column names through a cursor. It adds COL_SERVER_LAST_UPDATED only when that column is
 * missing. Any failure is logged and rethrown after the cursor is closed, so the upgrade does not
 * continue past it.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.Context;
import android.database.Cursor;

import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;

import net.sqlcipher.database.SQLiteDatabase;

public class TableHelperLeagueUser {

    public final static String TABLE_LEAGUE_USER = "mb";
    private static final String COL_ID = "_id";

    public static final String COL_IS_USER = "a";
    public static final String COL_NAME = "b";
    public static final String COL_RANK = "c";
    public static final String COL_REGION = "d";
    public static final String COL_TOP_PERCENTAGE = "e";
    public static final String COL_VALUE = "f";
    public static final String COL_USER_ID = "g";
    public static final String COL_USER_COUNT = "h";
    public static final String COL_SERVER_LAST_UPDATED = "i";

    public final static String[] AVAILABLE_COLUMNS = new String[] {
            COL_ID,
            COL_IS_USER,
            COL_NAME,
            COL_RANK,
            COL_REGION,
            COL_TOP_PERCENTAGE,
            COL_VALUE,
            COL_USER_ID,
            COL_USER_COUNT,
            COL_SERVER_LAST_UPDATED
    };

    /**
     * The user count and the server update time are nullable, so the upgrade can add the latter
     * with a plain ALTER that needs no default.
     */
    private static final String TABLE_CREATE = "create table " + TABLE_LEAGUE_USER
            + "("
            + COL_ID + " integer primary key autoincrement, "

            + COL_IS_USER + " integer not null, "
            + COL_NAME + " text not null, "

            + COL_RANK + " integer not null, "
            + COL_REGION + " text, "
            + COL_TOP_PERCENTAGE + " integer not null, "

            + COL_VALUE + " real not null, "
            + COL_USER_ID + " integer not null, "
            + COL_USER_COUNT + " integer, "
            + COL_SERVER_LAST_UPDATED + " integer"
            +");";

    public static void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(TABLE_CREATE);
    }

    public static void onUpgrade(
        Context context,
        SQLiteDatabase sqLiteDatabase,
        int oldVersion,
        int newVersion) {
        // Includes 17 itself, unlike the strict comparisons in the other table helpers. A database
        // already at 17 that has the column is detected below and skipped.
        if (oldVersion <= 17) {
            Cursor cursor = null;
            try {
                // All-null arguments select every column of every row. Only the cursor's column
                // names are read, and no rows are iterated.
                cursor =
                    sqLiteDatabase.query(TABLE_LEAGUE_USER, null, null, null, null, null, null);
                if (cursor != null) {
                    // Only add the column if it is not already present
                    int index = cursor.getColumnIndex(COL_SERVER_LAST_UPDATED);
                    if (index == -1) {
                        VGDLogger.i("TableHelperLeagueUser", "Upgrading table from version "
                            + oldVersion
                            + " to "
                            + newVersion
                            + ". Performing upgrade...");
                        sqLiteDatabase.execSQL("alter table "
                            + TABLE_LEAGUE_USER
                            + " add column "
                            + COL_SERVER_LAST_UPDATED
                            + " integer");
                    }
                }
            } catch (Exception e) {
                VGDLogger.e("TableHelperLeagueUser", "onUpgrade", e);
                // Rethrows the same exception, so the caller's upgrade fails instead of going on
                // with an unknown schema.
                throw e;
            } finally {
                // Runs on success and on the rethrow path alike, so the cursor is closed on both.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }
}
