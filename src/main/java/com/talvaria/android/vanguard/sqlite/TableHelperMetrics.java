/*
 * Defines a per-journey metrics table and its two composite indexes, and migrates older databases
 * to that layout. onCreate builds the table and both indexes on a fresh install. onUpgrade runs,
 * in order, every step whose version gate is above the old version, so a single call can apply
 * several steps. All the SQL is built from the column constants, which are public for queries
 * elsewhere.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.Context;

import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;

import java.util.TimeZone;

import net.sqlcipher.database.SQLiteDatabase;

public class TableHelperMetrics {

    public static final String TABLE_METRICS = "ba";

    public static final String COL_ID = "_id";
    public static final String COL_EPOCH = "a";
    public static final String COL_USER_ID = "b";
    public static final String COL_JOURNEY_ID = "c";
    public static final String COL_METRIC_NAME = "d";
    public static final String COL_METRIC_VALUE = "e";
    public static final String COL_TZ_OFFSET = "f";
    public static final String COL_TZ_ID = "g";

    public static final String[] AVAILABLE_COLUMNS = {COL_ID, COL_EPOCH, COL_USER_ID, COL_JOURNEY_ID, COL_METRIC_NAME, COL_METRIC_VALUE, COL_TZ_OFFSET, COL_TZ_ID};

    /**
     * The time-zone default is joined into this string when the class initialises. It is therefore
     * the device's default zone ID at that moment, not at insert time, and every row inserted
     * without a zone ID gets that fixed value.
     */
    private static final String TABLE_CREATE =
            "create table " + TABLE_METRICS + "(" +
                    COL_ID + " integer primary key autoincrement, " +
                    COL_EPOCH + " integer not null, " +
                    COL_USER_ID + " integer not null, " +
                    COL_JOURNEY_ID + " integer not null, " +
                    COL_METRIC_NAME + " text not null, " +
                    COL_METRIC_VALUE + " text, " +
                    COL_TZ_OFFSET + " integer not null, " +
                    COL_TZ_ID + " text not null default '" + TimeZone.getDefault().getID() + "'" +
                    ");";
    /**
     * Serves lookups by journey and user. The second index extends the same prefix with the metric
     * name, so filtering by name can also use an index.
     */
    private static final String TABLE_CREATE_INDEX =
            "create index idx_metrics_" + TableHelperMetrics.COL_JOURNEY_ID +
            " on " + TABLE_METRICS + "(" + TableHelperMetrics.COL_JOURNEY_ID + ", "+ TableHelperMetrics.COL_USER_ID +")";
    private static final String TABLE_CREATE_INDEX_PULSES =
            "create index idx_metrics_pulses_" + TableHelperMetrics.COL_JOURNEY_ID +
            " on " + TABLE_METRICS + "(" + TableHelperMetrics.COL_JOURNEY_ID + ", "+ TableHelperMetrics.COL_USER_ID + ", " + TableHelperMetrics.COL_METRIC_NAME+")";

    /**
     * The table must exist before the index statements run, because both indexes are defined on
     * it.
     */
    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_CREATE);
        db.execSQL(TABLE_CREATE_INDEX);
        db.execSQL(TABLE_CREATE_INDEX_PULSES);
    }

    public static void onUpgrade(Context context, SQLiteDatabase database, int oldVersion, int newVersion) {

        // The gates add up: an old version of 30 runs all three blocks, 39 runs only the zone-ID
        // block, and 41 or above runs none. The new column needs a default because existing rows
        // must get a value for a not-null column.
        if (oldVersion < 31) {
            if (!TableHelper.hasColumn(context, database, TABLE_METRICS, COL_TZ_OFFSET)) {
                VGDLogger.i("TableHelperMetrics.onUpgrade", "Updating table, adding COL_TZ_OFFSET column");
                TableHelper.addColumn(database, TABLE_METRICS, COL_TZ_OFFSET, "integer not null default 0");
            } else {
                VGDLogger.i("TableHelperMetrics.onUpgrade", "Skip adding COL_TZ_OFFSET column as already present");
            }
        }

        // Rebuilds both indexes for databases older than version 39, using the same statements as
        // onCreate.
        if(oldVersion < 39) {
            database.execSQL(TABLE_CREATE_INDEX);
            database.execSQL(TABLE_CREATE_INDEX_PULSES);
        }

        // The zone-ID default is computed again here, so existing rows receive the device's
        // default zone as it stands when the upgrade runs.
        if(oldVersion < 41) {
            if (!TableHelper.hasColumn(context, database, TABLE_METRICS, COL_TZ_ID)) {
                VGDLogger.i("TableHelperMetrics.onUpgrade", "Updating table, adding COL_TZ column");
                TableHelper.addColumn(database, TABLE_METRICS, COL_TZ_ID, "text not null default '"+TimeZone.getDefault().getID()+"'");
            } else {
                VGDLogger.i("TableHelperMetrics.onUpgrade", "Skip adding COL_TZ column as already present");
            }
        }

    }
}
