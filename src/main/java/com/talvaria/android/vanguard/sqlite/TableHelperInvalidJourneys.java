/*
 * Defines the table of invalidated journeys: a user token and id, start and end coordinates and
 * dates, a reason code, totals, and an actual versus a required value. onCreate creates it, and
 * onUpgrade has no steps. Because all fourteen data columns are not null with no defaults, a row
 * can only be inserted with every value known.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

public class TableHelperInvalidJourneys {

    public static final String TABLE_INVALID_JOURNEYS = "k";

    public static final String COL_ID = "_id";
    public static final String COL_USER_TOKEN = "a";
    public static final String COL_END_LATITUDE = "b";
    public static final String COL_END_LONGITUDE = "c";
    public static final String COL_REASON_CODE = "d";
    public static final String COL_LOCAL_END_DATE = "e";
    public static final String COL_LOCAL_START_DATE = "f";
    public static final String COL_PHONE_JOURNEY_ID = "g";
    public static final String COL_START_LATITUDE = "h";
    public static final String COL_START_LONGITUDE = "i";
    public static final String COL_TOTAL_DISTANCE = "j";
    public static final String COL_TOTAL_DURATION = "k";
    public static final String COL_VALUE_ACTUAL = "l";
    public static final String COL_VALUE_REQUIRED = "m";
    public static final String COL_USER_ID = "n";

    /**
     * Fifteen entries in exactly the order of TABLE_CREATE, with _id first.
     */
    public final static String[] AVAILABLE_COLUMNS = new String[] {
            COL_ID,
            COL_USER_TOKEN,
            COL_END_LATITUDE,
            COL_END_LONGITUDE,
            COL_REASON_CODE,
            COL_LOCAL_END_DATE,
            COL_LOCAL_START_DATE,
            COL_PHONE_JOURNEY_ID,
            COL_START_LATITUDE,
            COL_START_LONGITUDE,
            COL_TOTAL_DISTANCE,
            COL_TOTAL_DURATION,
            COL_VALUE_ACTUAL,
            COL_VALUE_REQUIRED,
            COL_USER_ID
    };

    /**
     * The dates are stored as text. Coordinates, distance, duration and the actual and required
     * values are real. The reason code, phone journey id and user id are integer.
     */
    private static final String TABLE_CREATE = "create table " + TABLE_INVALID_JOURNEYS
            + "("
            + COL_ID + " integer primary key autoincrement, "
            + COL_USER_TOKEN + " text not null, "
            + COL_END_LATITUDE + " real not null, "
            + COL_END_LONGITUDE + " real not null, "
            + COL_REASON_CODE + " integer not null, "
            + COL_LOCAL_END_DATE + " text not null, "
            + COL_LOCAL_START_DATE + " text not null, "
            + COL_PHONE_JOURNEY_ID + " integer not null, "
            + COL_START_LATITUDE + " real not null, "
            + COL_START_LONGITUDE + " real not null, "
            + COL_TOTAL_DISTANCE + " real not null, "
            + COL_TOTAL_DURATION + " real not null, "
            + COL_VALUE_ACTUAL + " real not null, "
            + COL_VALUE_REQUIRED + " real not null, "
            + COL_USER_ID + " integer not null "
            + ");";

    public static void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(TABLE_CREATE);
    }

    /**
     * Empty for every version, so any column change here would only reach freshly created
     * databases.
     */
    public static void onUpgrade(Context context, SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

}
