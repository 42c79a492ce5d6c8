/*
 * Defines a table of paired peripheral devices and brings older databases up to it by adding
 * columns. onCreate builds the full table on a fresh install. onUpgrade checks each added column
 * against the old version and against what the table already holds, so a column is added only when
 * its gate passes and it is missing.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

public class TableHelperPeripheralDevice {



    public static final String TABLE_PERIPHERAL_DEVICE = "pd";

    public static final String COL_ID = "_id";
    public static final String COL_MAC_ADDRESS = "a";
    public static final String COL_CONNECTED_STATE = "b";
    public static final String COL_ORIGINAL_PAIRED_DATE = "c";
    public static final String COL_DEVICE_VENDOR = "d";
    public static final String COL_DEVICE_MODEL = "e";
    public static final String COL_FIRMWARE_VERSION = "f";
    public static final String COL_INSERTION_COUNT = "g";
    public static final String COL_PLUGGED_IN_TIME = "h";
    public static final String COL_LAST_CONNECTED_DATE = "i";
    public static final String COL_AUTO_CONNECT_ON_DISCOVERY = "j";
    public static final String COL_IGNITION_ON_TIME = "k";
    public static final String COL_TYPE = "l";
    public static final String COL_BOOT_MODE = "m";

    /**
     * Holds all fourteen column names, _id included, in the order the create statement declares
     * them.
     */
    public static final String[] AVAILABLE_COLUMNS = {COL_ID, COL_MAC_ADDRESS, COL_CONNECTED_STATE, COL_ORIGINAL_PAIRED_DATE, COL_DEVICE_VENDOR, COL_DEVICE_MODEL, COL_FIRMWARE_VERSION, COL_INSERTION_COUNT, COL_PLUGGED_IN_TIME, COL_LAST_CONNECTED_DATE, COL_AUTO_CONNECT_ON_DISCOVERY, COL_IGNITION_ON_TIME, COL_TYPE, COL_BOOT_MODE};

    /**
     * Under SQLite's type-affinity rules the declared type string is not text, so those columns
     * get numeric affinity.
     */
    private static final String TABLE_CREATE =
            "create table " + TABLE_PERIPHERAL_DEVICE + "(" +
                    COL_ID + " integer primary key autoincrement, " +
                    COL_MAC_ADDRESS + " string not null, " +
                    COL_CONNECTED_STATE + " integer not null, " +
                    COL_ORIGINAL_PAIRED_DATE + " real not null, " +
                    COL_DEVICE_VENDOR + " string not null, " +
                    COL_DEVICE_MODEL + " string null, " +
                    COL_FIRMWARE_VERSION + " string not null, " +
                    COL_INSERTION_COUNT + " integer null, " +
                    COL_PLUGGED_IN_TIME + " integer null," +
                    COL_LAST_CONNECTED_DATE + " real not null," +
                    COL_AUTO_CONNECT_ON_DISCOVERY + " integer not null," +
                    COL_IGNITION_ON_TIME + " integer null, " +
                    COL_TYPE + " integer not null, " +
                    COL_BOOT_MODE + " integer not null " +
                    ");";

     public static void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_CREATE);
    }

    /**
     * Each block is independent and the gates add up. With an old version of 31 the first two
     * blocks are skipped, and the ignition, type and boot-mode columns are added if absent. The
     * hasColumn check means a column that is already present is not altered in again, which SQLite
     * would reject.
     */
    public static void onUpgrade(Context context, SQLiteDatabase database, int oldVersion, int newVersion) {

        // SQLite only lets an added column be not null when a non-null default is given, which is
        // why every added column here has one. Existing rows take that default.
        if (oldVersion < 30 && !TableHelper.hasColumn(context, database, TABLE_PERIPHERAL_DEVICE, COL_LAST_CONNECTED_DATE)) {
            String sql = "alter table " + TABLE_PERIPHERAL_DEVICE + " add column " + COL_LAST_CONNECTED_DATE + " real not null default 0";
            database.execSQL(sql);
        }

        if (oldVersion < 31 && !TableHelper.hasColumn(context, database, TABLE_PERIPHERAL_DEVICE, COL_AUTO_CONNECT_ON_DISCOVERY)) {
            String sql = "alter table " + TABLE_PERIPHERAL_DEVICE + " add column " + COL_AUTO_CONNECT_ON_DISCOVERY + " integer not null default 0";
            database.execSQL(sql);
        }

        if (oldVersion < 32 && !TableHelper.hasColumn(context, database, TABLE_PERIPHERAL_DEVICE, COL_IGNITION_ON_TIME)) {
            String sql = "alter table " + TABLE_PERIPHERAL_DEVICE + " add column " + COL_IGNITION_ON_TIME + " integer not null default 0";
            database.execSQL(sql);
        }

        // The type and boot-mode columns share the same version gate. Existing rows read -1 for
        // type and 0 for boot mode.
        if (oldVersion < 35 && !TableHelper.hasColumn(context, database, TABLE_PERIPHERAL_DEVICE, COL_TYPE)) {
            String sql = "alter table " + TABLE_PERIPHERAL_DEVICE + " add column " + COL_TYPE + " integer not null default -1";
            database.execSQL(sql);
        }

        if (oldVersion < 35 && !TableHelper.hasColumn(context, database, TABLE_PERIPHERAL_DEVICE, COL_BOOT_MODE)) {
            String sql = "alter table " + TABLE_PERIPHERAL_DEVICE + " add column " + COL_BOOT_MODE + " integer not null default 0";
            database.execSQL(sql);
        }
    }
}
