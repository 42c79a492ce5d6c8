package com.talvaria.android.vanguard.devices;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.ResultReceiver;

import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.vanguard.base.JobIntentServiceBase;
import com.talvaria.android.vanguard.sqlite.ProviderDevices;

/**
 * Static access to the single device row through ProviderDevices URIs. Each read uses only the
 * first row, closes its cursor in finally, and logs then rethrows any exception.
 */
public class DeviceUtils {

    //region Static helpers

    /**
     * Returns the ID of the Device from the SQLite DB
     *
     * @return Returns the device ID of the currently selected Device, or an empty String
     */
    public static String getDeviceID(Context context) {
        Cursor c = context.getContentResolver().query(
                ProviderDevices.getDevicesGetId(context),
                null,
                null,
                null,
                null
        );

        // Returns an empty string when no row exists, whereas getDeviceName and getGCMToken return
        // null.
        String value = "";
        try {
            if (c != null && c.moveToFirst()){
                value = c.getString(c.getColumnIndex("a"));
            }
        } catch (Exception e) {
            VGDLogger.e("DeviceUtils", "getDeviceID", e);
            throw e;
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return value;
    }


    /**
     * Returns whether the Device SyncState in the SQLite DB
     *
     * @return true if the SyncState = 1
     */
    public static boolean deviceUpdatedWithVulcan(Context context) {
        Cursor c = context.getContentResolver().query(
                ProviderDevices.getDevicesGetSyncState(context),
                null,
                null,
                null,
                null
        );

        boolean value = false;
        try {
            if (c != null && c.moveToFirst()){
                // Only a stored value of 1 counts as synced. AsyncTaskUpdateDevice writes 1 after
                // the service returns result code 1.
                int state = c.getInt(c.getColumnIndex("h"));
                value = state == 1;
            }
        } catch (Exception e) {
            VGDLogger.e("DeviceUtils", "deviceUpdatedWithVulcan", e);
            throw e;
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return value;
    }

    /**
     * Returns the Device Name in the SQLite DB
     *
     * @return Returns the Currently selected Device Name
     */
    public static String getDeviceName(Context context){
        Cursor c = context.getContentResolver().query(
                ProviderDevices.getDevicesGetName(context),
                null,
                null,
                null,
                null);

        // Stays null when there is no device row.
        String deviceName = null;
        try{
            if (c != null && c.moveToFirst()){
                deviceName = c.getString(
                        c.getColumnIndex("f")
                );
            }
        } catch (Exception e) {
            VGDLogger.e("DeviceUtils", "getDeviceName", e);
            throw e;
        } finally {
            if (c != null)
                c.close();
        }

        return deviceName;
    }

    /**
     * Changes the name of the Device in the SQLite DB
     *
     * @param name New name of the Device
     * @return Returns true when the name has been updated in the DB
     */
    public static boolean updateDeviceName(Context context, String name) {
        ContentValues values = new ContentValues();
        values.put("f", name);

        int rowCount = context.getContentResolver().update(
                ProviderDevices.getDevicesUpdateLocal(context), values, null, null
        );

        // False when no row matched. The new name is only stored locally and is not sent to the
        // service here.
        return rowCount > 0;
    }

    /**
     * Fetches the stored GCM token
     *
     * @return Returns the GCM token
     */
    public static String getGCMToken(Context context) {
        Cursor c = context.getContentResolver().query(
                ProviderDevices.getDevicesGetGcmToken(context),
                null,
                null,
                null,
                null
        );

        String value = null;
        try{
            if (c != null && c.moveToFirst()){
                value = c.getString(
                        c.getColumnIndex("g")
                );
            }
        } catch (Exception e) {
            VGDLogger.e("DeviceUtils", "getGCMToken", e);
            throw e;
        } finally {
            if (c != null)
                c.close();
        }

        return value;
    }

    /**
     * Updates a Device GCM Token and marks it as not yet synced
     *
     * @param token The new/refreshed token
     * @return true if the GCM token has been updated in the sqlite db
     */
    public static boolean updateGCMToken(Context context, String token) {
        ContentValues values = new ContentValues();

        // The sync state is read before the update and written back unchanged, so a token change
        // leaves "h" as it was. Only "i" is reset to 0, which makes isGcmSynced return false.
        boolean vulcanSynced = deviceUpdatedWithVulcan(context);
        values.put("g", token);
        values.put("i", 0);
        values.put("h", vulcanSynced ? 1 : 0);

        int rowCount = context.getContentResolver().update(
                ProviderDevices.getDevicesUpdateLocal(context),
                values,
                null,
                null
        );

        return rowCount > 0;
    }

    /**
     * Enqueues the device profile update service.
     *
     * @param resultReceiver To receive info about registration/update
     */
    public static void syncToVulcanIfNeeded(Context context, ResultReceiver resultReceiver) {
        Intent serviceIntent = new Intent();
        // The receiver travels under the "service_receiver" extra. ServiceUpdateDeviceProfile must
        // read the same key.
        serviceIntent.putExtra("service_receiver", resultReceiver);
        //Start the service
        JobIntentServiceBase.enqueueWork(
                context,
                serviceIntent,
                ServiceUpdateDeviceProfile.class
        );
    }

    /**
     * @return true if the Android version differs from the one stored in the DB
     */
    public static boolean hasOSUpdated(Context context) {
        boolean value = false;

        Cursor c = context.getContentResolver().query(
                ProviderDevices.getDevicesGetDetails(context),
                null,
                null,
                null,
                null
        );
        try{
            if (c != null && c.moveToFirst()){
                String firmwareDB = c.getString(
                        c.getColumnIndex("d")
                );

                // The comparison ignores case against the firmware value in column "d". With no
                // stored row the result is false.
                value = !firmwareDB.equalsIgnoreCase(Build.VERSION.RELEASE);
            }
        } catch (Exception e) {
            VGDLogger.e("DeviceUtils", "hasOSUpdated", e);
            throw e;
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return value;
    }

    /**
     * True only when column "i" holds 1. updateGCMToken resets it to 0, and no row gives false.
     */
    public static boolean isGcmSynced(Context context) {
        boolean value = false;

        Cursor c = context.getContentResolver().query(
                ProviderDevices.getDevicesGetDetails(context),
                null,
                null,
                null,
                null
        );
        try{
            if (c != null && c.moveToFirst()){
                value = c.getInt(
                        c.getColumnIndex("i")
                ) == 1;
            }
        } catch (Exception e) {
            VGDLogger.e("DeviceUtils", "isGcmSynced", e);
            throw e;
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return value;
    }

    //endregion
}
