/*
 * Defines the user profile table and migrates it across many schema versions. onUpgrade runs every
 * gated block whose version is above the old one. The early blocks add columns; the version-40
 * block copies the active user's credential columns into the auth data repository, then rebuilds
 * the table without them. After that rebuild the table holds exactly the columns in
 * AVAILABLE_COLUMNS and TABLE_CREATE. The private column names remain only so the migration can
 * read the old table.
 */
package com.talvaria.android.vanguard.sqlite;

import android.content.Context;
import android.database.Cursor;

import com.rallevio.risk.telematics.vanguard.sdk.auth.VGDAuthData;
import com.rallevio.risk.telematics.vanguard.sdk.auth.VGDAuthDataRepository;
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.wunelliutilities.Empty;

import net.sqlcipher.database.SQLiteDatabase;

public class TableHelperUser {

    public static final String TABLE_USER = "u";

    public static final String COL_ID = "_id";
    /**
     * This column, like each of the other private names, exists only in tables older than version
     * 40. Only the migration that moves its value out reads it.
     */
    private static final String COL_USER_TOKEN = "b";
    public static final String COL_FIRST_NAME = "c";
    public static final String COL_SURNAME = "d";
    public static final String COL_DOB = "e";
    public static final String COL_EMAIL = "f";
    public static final String COL_VRM = "g";
    public static final String COL_IS_ACTIVE = "i";
    public static final String COL_IS_ANON_USER = "j";
    public static final String COL_GENDER = "k";
    public static final String COL_POSTCODE = "l";
    public static final String COL_REGION = "m";
    private static final String COL_LOGIN = "n";
    private static final String COL_ACCESS_GUID = "p";
    public static final String COL_ADNA_POST_THRESHOLD = "q";
    public static final String COL_CLIENT_NAME = "r";
    public static final String COL_QUOTE_FETCH_COUNT = "s";
    public static final String COL_DISCOUNT_AMOUNT = "t";
    public static final String COL_PROMO_CODE = "u";
    public static final String COL_QUOTE_URL = "v";
    public static final String COL_LOYALTY_NUMBER = "w";
    public static final String COL_REGISTRATION_DATE = "x";
    public static final String COL_SCORE_NARRATIVE = "y";
    private static final String COL_ACCESS_TOKEN = "z";
    private static final String COL_REFRESH_TOKEN = "aa";
    private static final String COL_TOKEN_EXPIRE_DATE = "ab";
    public static final String COL_IS_POLICY_REGISTERED = "o";
    public static final String COL_CURRENT_VEHICLE = "cv";

    /**
     * These are the same twenty-two names, in the same order, as the create statement and the
     * version-40 copy. A column added to one of the three must be added to the others, or the
     * rebuild copy will leave it unfilled.
     */
    public static final String[] AVAILABLE_COLUMNS = {
            COL_ID, COL_FIRST_NAME, COL_SURNAME, COL_DOB, COL_EMAIL, COL_VRM, COL_IS_ACTIVE, COL_IS_ANON_USER, COL_GENDER,
            COL_POSTCODE, COL_REGION, COL_IS_POLICY_REGISTERED, COL_ADNA_POST_THRESHOLD, COL_CLIENT_NAME,
            COL_QUOTE_FETCH_COUNT, COL_DISCOUNT_AMOUNT, COL_PROMO_CODE, COL_QUOTE_URL, COL_LOYALTY_NUMBER,
            COL_REGISTRATION_DATE, COL_SCORE_NARRATIVE, COL_CURRENT_VEHICLE
    };

    /**
     * A row inserted with only an ID is inactive, anonymous, has no current vehicle (-1), and has
     * an empty postcode and region.
     */
    private static final String TABLE_CREATE =
            "create table " + TABLE_USER + "(" +
                    COL_ID + " integer primary key autoincrement, " +
                    COL_FIRST_NAME + " text, " +
                    COL_SURNAME + " text, " +
                    COL_DOB + " integer, " +
                    COL_EMAIL + " text, " +
                    COL_VRM + " text, " +
                    COL_IS_ACTIVE + " integer default 0, " +
                    COL_IS_ANON_USER + " integer default 1, " +
                    COL_GENDER + " integer, " +
                    COL_POSTCODE + " text default '', " +
                    COL_REGION + " text default '', " +
                    COL_IS_POLICY_REGISTERED + " integer default 0, " +
                    COL_ADNA_POST_THRESHOLD + " integer default 0, " +
                    COL_CLIENT_NAME + " text, " +
                    COL_QUOTE_FETCH_COUNT + " integer not null default 0, " +
                    COL_DISCOUNT_AMOUNT + " integer, " +
                    COL_PROMO_CODE + " text, " +
                    COL_QUOTE_URL + " text, " +
                    COL_LOYALTY_NUMBER + " text, " +
                    COL_REGISTRATION_DATE + " integer, " +
                    COL_SCORE_NARRATIVE + " text, " +
                    COL_CURRENT_VEHICLE + " integer default -1 " +
                    ");";

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_CREATE);
    }

    /**
     * Example: an old version of 36 runs the token block only if the refresh-token column is
     * missing, then the version-37 and version-40 blocks. Every gate compares only the old
     * version; newVersion is never read.
     */
    public static void onUpgrade(Context context, SQLiteDatabase database, int oldVersion, int newVersion) {

        // The early steps add columns with plain alter statements and no existence check, so each
        // assumes the column is absent in databases at that version.
        if(oldVersion < 7) {

            VGDLogger.i("TableHelperUser.onUpgrade", "Updating table, adding COL_ACCESS_GUID column");

            database.execSQL("alter table " + TABLE_USER + " add column " + COL_ACCESS_GUID + " text default ''");
        }

        if(oldVersion < 12) {

            VGDLogger.i("TableHelperUser.onUpgrade", "Updating table, adding COL_ADNA_POST_THRESHOLD column");

            database.execSQL("alter table " + TABLE_USER + " add column " + COL_ADNA_POST_THRESHOLD + " integer default 0");
        }

        if(oldVersion < 13) {
            VGDLogger.i("TableHelperUser.onUpgrade", "Updating table, adding COL_CLIENT_NAME column");

            database.execSQL("alter table " + TABLE_USER + " add column " + COL_CLIENT_NAME + " text");
        }

        // This block adds four columns under one gate. Only the not-null column needs a default.
        if(oldVersion < 14) {
            VGDLogger.i("TableHelperUser.onUpgrade", "Adding three columns.");

            database.execSQL("alter table " + TABLE_USER + " add column " + COL_QUOTE_FETCH_COUNT + " integer not null default 0");
            database.execSQL("alter table " + TABLE_USER + " add column " + COL_DISCOUNT_AMOUNT + " integer null");
            database.execSQL("alter table " + TABLE_USER + " add column " + COL_PROMO_CODE + " text null");
            database.execSQL("alter table " + TABLE_USER + " add column " + COL_QUOTE_URL + " text null");
        }

        if(oldVersion < 15) {
            VGDLogger.i("TableHelperUser.onUpgrade", "Adding one column.");

            database.execSQL("alter table " + TABLE_USER + " add column " + COL_LOYALTY_NUMBER + " text null");
        }

        if (oldVersion < 24) {
            VGDLogger.i("TableHelperUser.onUpgrade", "Adding two column.");

            database.execSQL("alter table " + TABLE_USER + " add column " + COL_REGISTRATION_DATE + " integer null");
            database.execSQL("alter table " + TABLE_USER + " add column " + COL_SCORE_NARRATIVE + " text null");
        }

        // Also runs for databases at version 31 or later when the refresh-token column is absent,
        // so all three token columns are added together. The not-null columns get empty or zero
        // defaults because SQLite requires a default for them.
        if (oldVersion < 31 || !DatabaseHelperVanguard.columnExistsInTable(database, TABLE_USER, COL_REFRESH_TOKEN)){
            VGDLogger.i("TableHelperUser.onUpgrade", "Adding two column. ");

            database.execSQL("alter table " + TABLE_USER + " add column " + COL_ACCESS_TOKEN + " text not null default ''");
            database.execSQL("alter table " + TABLE_USER + " add column " + COL_REFRESH_TOKEN + " text not null default ''");
            database.execSQL("alter table " + TABLE_USER + " add column " + COL_TOKEN_EXPIRE_DATE + " integer not null default 0");
        }

        // Here the column is added as text with an empty default. The version-40 rebuild recreates
        // it with the create statement's integer type and -1 default, and copies the stored values
        // across.
        if (oldVersion < 37) {
            VGDLogger.i("TableHelperUser.onUpgrade", "Adding one column. ");

            database.execSQL("alter table " + TABLE_USER + " add column " + COL_CURRENT_VEHICLE + " text not null default ''");
        }

        // The cursor must read the old table before the rename, because the rebuilt table no
        // longer has the credential columns. Only rows whose active flag equals 1 are passed to
        // migrateAuthDataFromDatabase and then stored with updateVGDAuthData. With several active
        // rows, each later row is written after the earlier one.
        if (oldVersion < 40) {
            Cursor c = null;
            try {
                // The query has no placeholders, so the argument array carries nothing.
                c = database.rawQuery("select * from " + TABLE_USER, Empty.stringArray);

                if (c != null && c.moveToFirst()) {
                    while (!c.isAfterLast()) {

                        if (c.getInt(c.getColumnIndex(COL_IS_ACTIVE)) == 1) {
                            VGDAuthData vgdAuthData = new VGDAuthData();
                            vgdAuthData = VGDAuthData.migrateAuthDataFromDatabase(vgdAuthData,
                                    c.getString(c.getColumnIndex(COL_USER_TOKEN)),          // b
                                    c.getString(c.getColumnIndex(COL_LOGIN)),               // n
                                    c.getString(c.getColumnIndex(COL_ACCESS_GUID)),         // p
                                    c.getString(c.getColumnIndex(COL_ACCESS_TOKEN)),        // z
                                    c.getString(c.getColumnIndex(COL_REFRESH_TOKEN)),       // aa
                                    c.getLong(c.getColumnIndex(COL_TOKEN_EXPIRE_DATE))      // ab
                            );

                            VGDAuthDataRepository.Companion.getInstance(context).updateVGDAuthData(vgdAuthData);
                        }
                        c.moveToNext();

                    }
                }
            } catch (Exception e) {
                // An exception ends the loop, is logged with its message and is not rethrown. The
                // rebuild below therefore runs whether or not every row was migrated.
                VGDLogger.e("TableHelperUser", "Error converting users: " + e.getMessage());
            } finally {
                // Closing the cursor in finally releases it before the rename, whether or not the
                // loop finished.
                if (c != null) {
                    c.close();
                }

            }
            // The steps run as rename, create, copy, drop. The rename frees the table name so
            // onCreate can make the current definition, and the copy keeps each row's _id so user
            // IDs stored in other tables still match.
            String ALTER_TBL =
                    "ALTER TABLE " + TABLE_USER + " RENAME TO users_temp;";
            database.execSQL(ALTER_TBL);
            onCreate(database);
            String INSERT_ROWS =
                    "INSERT INTO " + TABLE_USER + " (" +
                            COL_ID + "," +
                            COL_FIRST_NAME + "," +
                            COL_SURNAME + "," +
                            COL_DOB + "," +
                            COL_EMAIL + "," +
                            COL_VRM + "," +
                            COL_IS_ACTIVE + "," +
                            COL_IS_ANON_USER + "," +
                            COL_GENDER + "," +
                            COL_POSTCODE + "," +
                            COL_REGION + "," +
                            COL_IS_POLICY_REGISTERED + "," +
                            COL_ADNA_POST_THRESHOLD + "," +
                            COL_CLIENT_NAME + "," +
                            COL_QUOTE_FETCH_COUNT + "," +
                            COL_DISCOUNT_AMOUNT + "," +
                            COL_PROMO_CODE + "," +
                            COL_QUOTE_URL + "," +
                            COL_LOYALTY_NUMBER + "," +
                            COL_REGISTRATION_DATE + "," +
                            COL_SCORE_NARRATIVE + "," +
                            COL_CURRENT_VEHICLE + ")" +
                            " SELECT " + COL_ID + "," +
                            COL_FIRST_NAME + "," +
                            COL_SURNAME + "," +
                            COL_DOB + "," +
                            COL_EMAIL + "," +
                            COL_VRM + "," +
                            COL_IS_ACTIVE + "," +
                            COL_IS_ANON_USER + "," +
                            COL_GENDER + "," +
                            COL_POSTCODE + "," +
                            COL_REGION + "," +
                            COL_IS_POLICY_REGISTERED + "," +
                            COL_ADNA_POST_THRESHOLD + "," +
                            COL_CLIENT_NAME + "," +
                            COL_QUOTE_FETCH_COUNT + "," +
                            COL_DISCOUNT_AMOUNT + "," +
                            COL_PROMO_CODE + "," +
                            COL_QUOTE_URL + "," +
                            COL_LOYALTY_NUMBER + "," +
                            COL_REGISTRATION_DATE + "," +
                            COL_SCORE_NARRATIVE + "," +
                            COL_CURRENT_VEHICLE +
                            " FROM users_temp;";
            // Only the twenty-two listed columns are copied. The credential columns stay in
            // users_temp and are gone once that table is dropped.
            database.execSQL(INSERT_ROWS);

            database.execSQL("DROP TABLE users_temp;");
        }
    }
}
