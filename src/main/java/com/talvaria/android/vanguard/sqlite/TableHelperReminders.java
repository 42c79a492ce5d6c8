/*
 * Creates a reminders table keyed by user, with every data column required. Upgrades leave it
 * unchanged.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Package-private, so only classes in this package can reach these helpers.
 */
class TableHelperReminders {
    public static final String TABLE_REMINDERS = "q";

    public static final String COL_ID = "_id";
    /**
     * Most column names are private, but AVAILABLE_COLUMNS exposes all of them in declaration
     * order, so other classes reach them only through that array.
     */
    private static final String COL_TITLE = "a";
    private static final String COL_TIME = "b";
    private static final String COL_REPEAT = "c";
    private static final String COL_SOUND = "d";
    private static final String COL_ENABLED = "e";
    private static final String COL_USER_ID = "f";

    public static final String[] AVAILABLE_COLUMNS = {COL_ID, COL_TITLE, COL_TIME, COL_REPEAT, COL_SOUND, COL_ENABLED, COL_USER_ID};

    private static final String TABLE_CREATE =
            "create table " + TABLE_REMINDERS + "(" +
                    COL_ID + " integer primary key autoincrement, " +
                    COL_TITLE + " text not null, " +
                    COL_TIME + " integer not null, " +
                    COL_REPEAT + " integer not null, " +
                    COL_SOUND + " text not null, " +
                    COL_ENABLED + " integer not null ," +
                    COL_USER_ID + " integer not null " +
                    ");";

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_CREATE);
    }

    /**
     * There are no version steps, so any column added later reaches only databases created after
     * that change.
     */
    public static void onUpgrade(Context context, SQLiteDatabase database, int oldVersion, int newVersion) {

    }
}
