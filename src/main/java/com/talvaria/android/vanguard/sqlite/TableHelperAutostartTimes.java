/*
 * Defines the schema of table "v" and creates it with one seeded row. onCreate runs the create
 * statement and then initialiseDefaultTimer, which reads the default start time, end time and day
 * value from SdkSetting and inserts them for user id 0 when all three are usable. onUpgrade makes
 * no changes, and AVAILABLE_COLUMNS lists every column in create order for use as a projection.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.Context;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;

import net.sqlcipher.database.SQLiteDatabase;

public class TableHelperAutostartTimes
{
    public static final String TABLE_AUTOSTART_TIMERS = "v";

    public static final String COL_ID = "_id";
    public static final String COL_USER_ID = "a";
    public static final String COL_DAY_NUMBERS = "b";
    public static final String COL_START_TIME = "c";
    public static final String COL_END_TIME = "d";

    private static final String TABLE_CREATE =
            "create table " + TABLE_AUTOSTART_TIMERS + "(" + COL_ID + " integer primary key autoincrement, " +
                    COL_USER_ID + " integer not null, " +
                    COL_DAY_NUMBERS + " integer not null default 0, " +
                    COL_START_TIME + " text not null, " +
                    COL_END_TIME + " text not null);";


    public static void onCreate(Context context, SQLiteDatabase database)
    {
        database.execSQL(TABLE_CREATE);
        initialiseDefaultTimer(context, database);
    }


    // Gets the default autostart timer values defined in the Vanguard SDK
    // and adds it to the database for the default user
    private static void initialiseDefaultTimer(Context context, SQLiteDatabase database)
    {
        StringBuilder sb = new StringBuilder(0);
        final String startTime = SdkSetting.AUTOSTART_DEFAULT_STARTTIME.getDefaultValue();
        final String endTime = SdkSetting.AUTOSTART_DEFAULT_ENDTIME.getDefaultValue();
        // new Integer parses the setting's text; text that is not a whole number throws
        // NumberFormatException out of onCreate after the table already exists.
        final int days = new Integer(SdkSetting.AUTOSTART_DEFAULT_DAYS.getDefaultValue());

        // Nothing is seeded when either time is empty or days is zero or negative, and the table
        // is left empty.
        if (!startTime.isEmpty() && !endTime.isEmpty() && days > 0)
        {
            // Values are spliced into the SQL text: days 3, start x and end y give INSERT INTO
            // v(a,b,c,d) VALUES (0,3,'x','y').
            sb.append("INSERT INTO ").append(TABLE_AUTOSTART_TIMERS).append("(")
                    .append(COL_USER_ID + ",")
                    .append(COL_DAY_NUMBERS + ",")
                    .append(COL_START_TIME + ",")
                    .append(COL_END_TIME)
                    .append(") VALUES (")
                    .append(0 + ",")
                    .append("" + days + ",")
                    .append("'" + startTime + "',")
                    .append("'" + endTime + "'")
                    .append(")");

            database.execSQL(sb.toString());
        }
    }

    /**
     * No schema change for any pair of versions.
     */
    public static void onUpgrade(Context context, SQLiteDatabase database, int oldVersion, int newVersion)
    {
    }


    /**
     * The numbered comments give each column's index in a cursor queried with this array.
     */
    public static final String[] AVAILABLE_COLUMNS =
            {       // 0
                    COL_ID,
                    // 1
                    COL_USER_ID,
                    // 2
                    COL_DAY_NUMBERS,
                    // 3
                    COL_START_TIME,
                    // 4
                    COL_END_TIME
            };

}
