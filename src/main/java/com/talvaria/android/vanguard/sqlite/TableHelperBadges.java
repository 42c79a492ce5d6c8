/*
 * Defines the schema of table "a", creates it with an index on column f, and migrates older
 * databases. onCreate builds the current layout directly. onUpgrade adds column l only for
 * databases older than version 5 and resets the badge definition timestamp through SettingsUtils.
 * AVAILABLE_COLUMNS fixes the column order that cursors see, which differs from the order in the
 * create statement.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.Context;

import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.vanguard.settings.SettingsUtils;

import net.sqlcipher.database.SQLiteDatabase;

public class TableHelperBadges
{
    public static final String TABLE_BADGES = "a";

    public  static final String COL_BADGE_ID                        = "a";
    public  static final String COL_BADGE_IS_IMPERIAL               = "b";
    public  static final String COL_BADGE_PROGRESS                  = "c";

    public  static final String COL_BADGE_LEVELS                    = "d";
    public  static final String COL_BADGE_DEPENDENCIES              = "e";
    public  static final String COL_BADGE_TYPE_ID                   = "l";
    public  static final String COL_BADGE_JOURNEY_ID_TRIGGERING_LAST_LEVEL  = "f";
    public  static final String COL_BADGE_LAST_LEVEL_DTM            = "g";
    public  static final String COL_BADGE_SHARED                    = "h";
    public  static final String COL_BADGE_AUTOSHARED                = "i";
    /**
     * Private, yet listed in AVAILABLE_COLUMNS, so queries using that array still return it.
     */
    private static final String COL_BADGE_SYNCED                    = "j";
    public  static final String COL_USER_ID                         = "k";

    /**
     * Table and column are written out literally, so renaming TABLE_BADGES or
     * COL_BADGE_JOURNEY_ID_TRIGGERING_LAST_LEVEL means changing this string too.
     */
    private static final String TABLE_CREATE_INDEX = "create index idx_badges_f on a(f)";

    private static final String COL_ID = "_id";



    /**
     * Already contains column l, the one the version 5 upgrade adds to older tables.
     */
    private static final String TABLE_CREATE =
            "create table " + TABLE_BADGES + "(" + COL_ID + " integer primary key autoincrement, " +
                    COL_BADGE_IS_IMPERIAL                   + " integer null, " +
                    COL_BADGE_ID                            + " integer not null, " +
                    COL_BADGE_PROGRESS                      + " real not null default 0, " +
                    COL_BADGE_LEVELS                        + " text not null, " +
                    COL_BADGE_DEPENDENCIES                  + " text, " +
                    COL_BADGE_JOURNEY_ID_TRIGGERING_LAST_LEVEL        + " integer,"+
                    COL_BADGE_LAST_LEVEL_DTM                + " integer," +
                    COL_BADGE_SHARED                        + " integer default 0," +
                    COL_BADGE_AUTOSHARED                    + " integer default 0," +
                    COL_BADGE_SYNCED                        + " integer default 1," +
                    COL_USER_ID                             + " integer not null, " +
                    COL_BADGE_TYPE_ID                       + " integer not null);";



    public static void onCreate(SQLiteDatabase database)
    {
        // The table must exist before the index that refers to it; without IF NOT EXISTS, each
        // statement throws if its object is already there.
        database.execSQL(TABLE_CREATE);
        database.execSQL(TABLE_CREATE_INDEX);
    }

    public static void onUpgrade(Context context, SQLiteDatabase database, int oldVersion, int newVersion)
    {
        // Runs for any upgrade starting below 5, e.g. 3 to 6 adds the column while 5 to 6 does
        // nothing; SQLite only accepts adding a NOT NULL column with a non-null default, hence
        // default 0 for existing rows.
        if (oldVersion < 5)
        {
            // Logged before the alter, so the attempt shows even if the statement fails.
            VGDLogger.i("TableHelperBadges", "Upgrading table from version " + oldVersion + " to " + newVersion + ". Performing upgrade...");

            // 5 - Added column for the badge type
            database.execSQL("alter table " + TABLE_BADGES + " add column " + COL_BADGE_TYPE_ID + " integer not null default 0");
            SettingsUtils.setBadgeDefinitionTimestamp(context,0L); // Request new badge definition
        }
    }

    /**
     * These indexes are cursor positions for queries using this array, not create-statement
     * positions: b is 2 here but is the first column after _id in the table.
     */
    public static final String[] AVAILABLE_COLUMNS =
            {       // 0
                    COL_ID,
                    // 1
                    COL_BADGE_ID,
                    // 2
                    COL_BADGE_IS_IMPERIAL,
                    // 3
                    COL_BADGE_PROGRESS,
                    // 4
                    COL_BADGE_LEVELS,
                    // 5
                    COL_BADGE_DEPENDENCIES,
                    // 6
                    COL_BADGE_JOURNEY_ID_TRIGGERING_LAST_LEVEL,
                    // 7
                    COL_BADGE_LAST_LEVEL_DTM,
                    // 8
                    COL_BADGE_SHARED,
                    // 9
                    COL_BADGE_AUTOSHARED,
                    // 10
                    COL_BADGE_SYNCED,
                    // 11
                    COL_USER_ID,
                    // 12
                    COL_BADGE_TYPE_ID
            };
}
