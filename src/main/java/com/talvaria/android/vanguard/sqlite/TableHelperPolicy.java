/*
 * Creates a policy table keyed by user, and for databases older than version 9 replaces that table
 * outright.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.Context;

import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;

import net.sqlcipher.database.SQLiteDatabase;

public class TableHelperPolicy {


    public static final String TABLE_POLICY = "o";

    private static final String COL_ID = "_id";
    public static final String COL_POLICY_ID = "b";
    public static final String COL_EXPIRY_DATE = "q";
    public static final String COL_USER_ID = "p";
    public static final String COL_RENEWAL_DATE = "r";


    /**
     * Puts user ID before expiry date, unlike the create statement. Cursor column indexes follow
     * the order of the projection used, not the order of the table.
     */
    public static final String[] AVAILABLE_COLUMNS = {COL_ID, COL_POLICY_ID, COL_USER_ID, COL_EXPIRY_DATE, COL_RENEWAL_DATE};

    private static final String TABLE_CREATE =
            "create table " + TABLE_POLICY + "(" +
                    COL_ID + " integer primary key autoincrement, " +
                    COL_POLICY_ID + " text not null, " +
                    COL_USER_ID + " integer not null, " +
                    COL_EXPIRY_DATE + " text , " +          // expiry date (if not null)
                    COL_RENEWAL_DATE + " text " +      // renewal date (if not null)
                    ");";

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_CREATE);
    }

    public static void onUpgrade(Context context, SQLiteDatabase database, int oldVersion, int newVersion) {

        // Dropping and recreating throws away every existing policy row instead of migrating it.
        // The table is rebuilt from the current definition, so later column changes need no
        // separate step for these databases.
        if (oldVersion < 9) {

            VGDLogger.i("TableHelperPolicy.onUpgrade", "Dropping table and re-adding.");

            database.execSQL("drop table " + TABLE_POLICY);
            database.execSQL(TABLE_CREATE);

        }

    }
}
