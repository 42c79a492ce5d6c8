/*
 * Defines the feedback table: a journey id, a feedback text and a nullable ordinal. onUpgrade
 * rebuilds the table for databases below version 22, which discards any stored feedback.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

public class TableHelperFeedback {

    public final static String TABLE_FEEDBACK = "g";

    private static final String COL_ID = "_id";

    public final static String COL_JOURNEY_ID = "a";
    public final static String COL_FEEDBACK_TEXT = "b";
    /**
     * Private, yet included in AVAILABLE_COLUMNS, so the ordinal still appears in projections
     * built from that array.
     */
    private final static String COL_FEEDBACK_ORDINAL = "c";

    public final static String[] AVAILABLE_COLUMNS = new String[] {
            COL_ID,
            COL_JOURNEY_ID,
            COL_FEEDBACK_TEXT,
            COL_FEEDBACK_ORDINAL
    };

    private static final String TABLE_CREATE = "create table " + TABLE_FEEDBACK
            + "("
            + COL_ID + " integer primary key autoincrement, "
            + COL_JOURNEY_ID + " integer not null, "     // Journey identifier to foreign key
            + COL_FEEDBACK_TEXT + " text not null, "
            + COL_FEEDBACK_ORDINAL + " integer "
            + ");";

    public static void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(TABLE_CREATE);
    }

    public static void onUpgrade(Context context, SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // For example, oldVersion 21 drops the table with all its rows and recreates it from the
        // current TABLE_CREATE. Version 22 and later are left untouched.
        if (oldVersion < 22) {
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_FEEDBACK);
            sqLiteDatabase.execSQL(TABLE_CREATE);
        }
    }

}
