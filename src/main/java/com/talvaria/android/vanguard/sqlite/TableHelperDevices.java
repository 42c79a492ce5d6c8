/*
 * Defines the device table and fills it with one row describing the phone it runs on. onCreate
 * runs TABLE_CREATE first and then initialiseDeviceRecord, because the insert needs the table to
 * exist. initialiseDeviceRecord takes the manufacturer, model, release and build id from Build,
 * and takes the device id from getDeviceId. getDeviceId derives a UUID string from ANDROID_ID,
 * from IMEI or MEID, or from random bytes. onUpgrade only adds the locale column for databases
 * created before version 3.
 */
package com.talvaria.android.vanguard.sqlite;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.sqlcipher.database.SQLiteDatabase;

public class TableHelperDevices {

    /**
     * Every statement in this class builds on this name, so changing it changes all of them at
     * once. No upgrade step renames the table, so existing databases keep the old name.
     */
    public final static String TABLE_DEVICES = "d";

    public final static String COL_ID = "_id";
    public final static String COL_DEVICE_ID = "a";
    public final static String COL_DEVICE_MANUFACTURER = "b";
    public final static String COL_DEVICE_MODEL = "c";
    public final static String COL_DEVICE_FIRMWARE = "d";
    public final static String COL_DEVICE_BUILD = "e";
    public final static String COL_PHONE_NAME = "f";
    public final static String COL_GCM_TOKEN = "g";
    public final static String COL_UPDATED_TO_VULCAN = "h";
    public final static String COL_GCM_SENT_TO_VULCAN = "i";
    public final static String COL_LOCALE = "j";

    /**
     * Lists every column TABLE_CREATE defines, in the same order. A new column must be added here,
     * in TABLE_CREATE and in onUpgrade together.
     */
    public final static String[] AVAILABLE_COLUMNS = new String[] {
            COL_ID,
            COL_DEVICE_ID,
            COL_DEVICE_MANUFACTURER,
            COL_DEVICE_MODEL,
            COL_DEVICE_FIRMWARE,
            COL_DEVICE_BUILD,
            COL_PHONE_NAME,
            COL_GCM_TOKEN,
            COL_UPDATED_TO_VULCAN,
            COL_GCM_SENT_TO_VULCAN,
            COL_LOCALE
    };

    /**
     * The two integer flag columns are not null and have no default, so every insert must supply
     * them, as initialiseDeviceRecord does with 0. Phone name, token and locale are the only
     * nullable columns.
     */
    private static final String TABLE_CREATE = "create table " + TABLE_DEVICES
            + "("
            + COL_ID + " integer primary key autoincrement, "
            + COL_DEVICE_ID + " text not null, "
            + COL_DEVICE_MANUFACTURER + " text not null, "
            + COL_DEVICE_MODEL + " text not null, "
            + COL_DEVICE_FIRMWARE + " text not null, "
            + COL_DEVICE_BUILD + " text not null, "
            + COL_PHONE_NAME + " text null, "
            + COL_GCM_TOKEN + " text null, "
            + COL_UPDATED_TO_VULCAN + " integer not null, "
            + COL_GCM_SENT_TO_VULCAN + " integer not null, "
            + COL_LOCALE + " text null"
            + ");";

    public static void onCreate(Context context, SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(TABLE_CREATE);
        initialiseDeviceRecord(context, sqLiteDatabase);
    }

    /**
     * newVersion is not used. Only an oldVersion of 1 or 2 adds the locale column; for example
     * oldVersion 2 adds it and oldVersion 3 does nothing. From version 3 on, TABLE_CREATE already
     * has the column, and adding it again would fail as a duplicate in SQLite.
     */
    public static void onUpgrade(Context context, SQLiteDatabase sqLiteDatabase, int oldVersion,
                                 int newVersion) {
        if (oldVersion < 3) {
            VGDLogger.i("TableHelperDevices.onUpgrade", "Updating table, adding LOCALE column");
            sqLiteDatabase.execSQL("alter table " + TABLE_DEVICES + " add column "
                    + COL_LOCALE + " text null");
        }
    }

    private static void initialiseDeviceRecord(Context context, SQLiteDatabase sqLiteDatabase) {
        // The five placeholders take the device id, manufacturer, model, release string and build
        // id, in that order. Phone name and token are written as empty strings rather than null,
        // and both flags start at 0. Locale is left out, so it is null.
        String insertStatement = "INSERT INTO " + TABLE_DEVICES + "(" + COL_DEVICE_ID + "," +
                COL_DEVICE_MANUFACTURER + "," + COL_DEVICE_MODEL + "," + COL_DEVICE_FIRMWARE
                + "," + COL_DEVICE_BUILD + "," + COL_PHONE_NAME + ","
                + COL_GCM_TOKEN + "," + COL_UPDATED_TO_VULCAN + "," + COL_GCM_SENT_TO_VULCAN
                + ") VALUES (?,?,?,?,?,'',"
                + "'',0,0)";
        sqLiteDatabase.execSQL(insertStatement, new Object[] {getDeviceId(context),
                Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, Build.ID});
    }

    /**
     * Returns one of three forms. A name-based UUID of the ANDROID_ID's UTF-8 bytes is 36
     * characters and is the same on every call for the same id. A name-based UUID of the IMEI or
     * MEID gets "-T" appended. A random UUID gets "-R" appended and differs on every call, so the
     * value lasts only as long as the stored row.
     */
    private static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // Some devices report this fixed ANDROID_ID value, which is not unique
        if (androidId.equals("9774d56d682e549c")) {
            // Fall back to the IMEI (or MEID) and flag the id with a "-T" suffix
            String imei = null;
            // Without READ_PHONE_STATE granted, imei stays null and the random "-R" branch is
            // taken.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(
                        Context.TELEPHONY_SERVICE);
                // TelephonyManager.getImei and getMeid exist only from API 26. Older releases use
                // getDeviceId instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    imei = telephonyManager.getImei();
                    if (imei == null) {
                        imei = telephonyManager.getMeid();
                    }
                } else {
                    imei = telephonyManager.getDeviceId();
                }
            }
            // Both suffixed forms are 38 characters, 36 for the UUID plus 2 for the suffix, so
            // they never equal a plain ANDROID_ID-derived id.
            if (imei != null) {
                // Ids generated from IMEIs are nameUUIDs, the same format as those from ANDROID_ID.
                return UUID.nameUUIDFromBytes(imei.getBytes(StandardCharsets.UTF_8)).toString() + "-T";
            } else {
                // If neither ANDROID_ID nor IMEI are available, use a randomly generated uuid
                return UUID.randomUUID().toString() + "-R";
            }
        } else {
            // ANDROID_ID is used as a seed for nameUUID so the correct format can
            // be returned without colliding across devices.
            return UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
        }

    }

}
