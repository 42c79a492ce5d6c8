/*
 * Creates a table of vehicles tied to a user and to a policy by its text ID. Upgrades change
 * nothing.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

public class TableHelperPolicyVehicle {


    public static final String TABLE_POLICY_VEHICLE = "ob";

    private static final String COL_ID = "_id";
    public static final String COL_DESCRIPTION = "a";
    public static final String COL_VRM = "b";
    public static final String COL_USER_ID = "c";
    public static final String COL_POLICY_ID = "d";


    public static final String[] AVAILABLE_COLUMNS = {COL_ID, COL_DESCRIPTION, COL_VRM, COL_USER_ID, COL_POLICY_ID};


    /**
     * Only the user and policy IDs are required; description and VRM may be null.
     */
    private static final String TABLE_CREATE =
            "create table " + TABLE_POLICY_VEHICLE + "(" +
                    COL_ID + " integer primary key autoincrement, " +
                    COL_DESCRIPTION + " text , " +
                    COL_VRM + " text , " +
                    COL_USER_ID + " integer not null, " +
                    COL_POLICY_ID + " text not null" +
                    ");";

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_CREATE);
    }

    /**
     * Leaves existing tables untouched on every version change, so columns added to the create
     * statement reach only new installs.
     */
    public static void onUpgrade(Context context, SQLiteDatabase database, int oldVersion, int newVersion) {

    }

}
