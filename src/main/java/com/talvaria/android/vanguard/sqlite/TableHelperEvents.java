/*
 * Defines the schema of the driving-event table, and onCreate creates it. onUpgrade does nothing
 * for any version, so changes to TABLE_CREATE reach only newly created databases. The EVENT_TYPE
 * constants are the integer codes kept in COL_EVENT_TYPE.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

public class TableHelperEvents {

    public static final String TABLE_EVENTS = "f";

    /**
     * Private, yet it appears in AVAILABLE_COLUMNS, so callers still receive it through that
     * array.
     */
    private static final String COL_ID = "_id";

    public final static String COL_JOURNEY_ID = "a";
    public final static String COL_EVENT_TYPE = "b";
    public final static String COL_LATITUDE = "c";
    public final static String COL_LONGITUDE = "d";
    public final static String COL_EVENT_TIME = "e";
    public final static String COL_EVENT_TIMEZONE = "f";
    public static final String COL_EVENT_LIMIT = "g";
    public static final String COL_EVENT_ACTUAL = "h";

    /**
     * The codes run from 1 to 7 and are persisted in rows. Renumbering one would change how
     * existing rows read.
     */
    public final static int EVENT_TYPE_SPEED = 1;
    public final static int EVENT_TYPE_BRAKING = 2;
    public final static int EVENT_TYPE_CORNERING = 3;
    public final static int EVENT_TYPE_ACCELERATION = 4;
    public final static int EVENT_TYPE_ON_PHONE = 5;
    public final static int EVENT_TYPE_TEXTING = 6;
    public final static int EVENT_TYPE_GEOMARKETING = 7;


    /**
     * The order here differs from the column order in TABLE_CREATE, so column positions depend on
     * which of the two a query follows.
     */
    public final static String[] AVAILABLE_COLUMNS = new String[] {
            COL_ID,
            COL_JOURNEY_ID,
            COL_EVENT_TYPE,
            COL_LATITUDE,
            COL_LONGITUDE,
            COL_EVENT_TIME,
            COL_EVENT_TIMEZONE,
            COL_EVENT_LIMIT,
            COL_EVENT_ACTUAL
    };

    /**
     * Every column is not null and has no default, so each insert must supply all eight data
     * columns. The journey id is a plain integer with no declared foreign key constraint.
     */
    private static final String TABLE_CREATE = "create table " + TABLE_EVENTS
            + "("
            + COL_ID + " integer primary key autoincrement, "
            + COL_LATITUDE + " real not null, "
            + COL_LONGITUDE + " real not null, "
            + COL_EVENT_TIME + " integer not null, "
            + COL_EVENT_TIMEZONE + " text not null, "
            + COL_EVENT_TYPE + " integer not null, "
            + COL_EVENT_LIMIT + " integer not null, "
            + COL_EVENT_ACTUAL + " integer not null, "
            + COL_JOURNEY_ID + " integer not null " // Journey identifier to foreign key
            + ");";

    public static void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(TABLE_CREATE);
    }

    public static void onUpgrade(Context context, SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
     
    }

}
