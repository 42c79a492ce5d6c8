/*
 * Keeps this device's profile on the server in step with the device. doServiceWork first rewrites
 * the local device row's OS release, build ID and locale when isOSUpdated or isLocaleUpdated
 * reports a change, and then reads the row's synced flag. Only when that flag is not 1 does it
 * build a DeviceProfileRequest from the row and SDK settings and post it as JSON to the service
 * base URL. On a server result code of 1 it sets the flag and signals the receiver. It returns
 * true when the row was already synced or the upload was acknowledged.
 */
package com.talvaria.android.vanguard.devices;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.ResultReceiver;

import com.google.gson.Gson;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.rallevio.risk.mobile.telematics.vanguardshared.utils.LocaleUtils;
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.vanguard.base.JobIntentServiceBase;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.sqlite.ProviderDevices;
import com.talvaria.android.vanguard.utils.HTTPUtils;
import com.talvaria.android.vanguard.webservicepojo.DeviceProfileRequest;
import com.talvaria.android.vanguard.webservicepojo.GenericResponse;
import com.talvaria.android.wunelliutilities.HTTPLogger;
import com.talvaria.android.wunelliutilities.HTTPRequestResult;
import com.talvaria.android.wunelliutilities.StringUtils;

public class ServiceUpdateDeviceProfile extends JobIntentServiceBase {
    public static final String TAG_RESULT_CODE = "result_code";
    private static final int SERVICE_CODE = 5376;
    private static final String CLASS_TAG = ServiceUpdateDeviceProfile.class.getSimpleName();
    private static final String METHOD_UPDATE_DEVICE_PROFILE = "device/update";


    @Override
    protected boolean doServiceWork(ResultReceiver receiver, Intent workIntent) {

        // doUpdate is always the negation of localUpdated, and localUpdated is also the return
        // value whenever no acknowledged upload happens.
        boolean doUpdate, localUpdated;

        // The || short-circuits, so the locale query is skipped when the OS release changed;
        // either change rewrites all three columns at once.
        if (isOSUpdated() || isLocaleUpdated()) {

            // Columns d, e and j are the same ones that isOSUpdated, isLocaleUpdated and the
            // request builder read, so on the next run the comparisons see the values just
            // written.
            ContentValues uvalues = new ContentValues();

            // OS version
            uvalues.put("d", Build.VERSION.RELEASE);
            //
            // API
            uvalues.put("e", Build.ID);
            // Locale
            uvalues.put("j", LocaleUtils.getLocale().toString());

            getContentResolver().update(
                    ProviderDevices.getDevicesUpdateLocal(this),
                    uvalues, null, null);
        }


        Cursor crDevice = null;

        try {
            crDevice = getContentResolver().query(
                    ProviderDevices.getDevicesGetSyncState(this),
                    null, null, null, null);

            // Defaults to false, so a null cursor or an empty sync-state result counts as not
            // synced and leads to an upload attempt.
            localUpdated = false;

            if (crDevice != null) {

                // Only the first row is read; column h holds the flag this method sets to 1 after
                // an acknowledged upload, and any other value counts as not synced.
                if (crDevice.moveToFirst()) {
                    // synced flag
                    localUpdated = crDevice.getInt(crDevice.getColumnIndex("h")) == 1;
                }

            }
        } catch (Exception ex) {
            VGDLogger.e(CLASS_TAG, "ServiceUpdateDeviceProfile", ex);
            // The exception is logged and rethrown, and the finally block still closes the cursor.
            throw ex;
        } finally {
            if (crDevice != null)
                crDevice.close();
        }


        doUpdate = !localUpdated;

        if (doUpdate) {
            DeviceProfileRequest request = new DeviceProfileRequest();

            // If this cursor is null or empty, no field is set and the request is serialized with
            // whatever defaults DeviceProfileRequest has.
            Cursor cursor = getContentResolver().query(ProviderDevices.getDevicesGetDetails(this), null, null, null, null);

            try {

                if (cursor != null) {

                    if (cursor.moveToFirst()) {
                        request.setDeviceid(cursor.getString(cursor.getColumnIndex("a")));
                        // Type 1 and os "Android" are fixed values; the other row-based fields
                        // come from columns a through f.
                        request.setType(1);
                        request.setOs("Android");
                        request.setManufacturer(cursor.getString(cursor.getColumnIndex("b")));
                        request.setModel(cursor.getString(cursor.getColumnIndex("c")));
                        request.setFirmware(cursor.getString(cursor.getColumnIndex("d")));
                        request.setBuild(cursor.getString(cursor.getColumnIndex("e")));
                        request.setNickname(cursor.getString(cursor.getColumnIndex("f")));
                        request.setClientid(SdkSettingUtil.getIntegerSetting(getApplicationContext(), SdkSetting.CLIENT_ID));
                        // The locale is read live rather than from column j, though the block at
                        // the top has already brought j in line with it.
                        request.setLocale(LocaleUtils.getLocale().toString());
                        request.setPushTokenType(SdkSettingUtil.getStringSetting(this, SdkSetting.PUSH_TOKEN_TYPE));
                    }
                }
            } catch (Exception ex) {
                VGDLogger.e(CLASS_TAG, "ServiceUpdateDeviceProfile", ex);
                throw ex;
            } finally {
                if (cursor != null)
                    cursor.close();
            }

            Gson gson = new Gson();

            String jsonString = gson.toJson(request);

            // The connection check honours the journey-upload Wi-Fi-only setting. When it fails,
            // or the JSON is blank, the receiver gets 98304 and the method returns false, because
            // localUpdated is false on this path.
            if (!StringUtils.isNullOrWhiteSpace(jsonString)
                    && HTTPUtils.isHTTPConnectionPossible(this, SettingsUtils.getJourneyUploadUseWifiOnly(this))) {

                String serviceURL = SettingsUtils.getServiceBaseUrl(this);
                String fullURL = serviceURL + "/" + METHOD_UPDATE_DEVICE_PROFILE;
                HTTPRequestResult result = HTTPUtils.processJSONRequest(this, fullURL, false, false, jsonString, true);

                // A null result, an exception, a non-200 status or a result code other than 1 all
                // fall through to return false, with no call to the receiver.
                if (result != null) {
                    if (result.getException() == null) {
                        if (result.getStatusCode() == 200) {

                            String retStr = StringUtils.convertStreamToString(this,
                                    result.getStream(),
                                    "UTF-8");

                            HTTPLogger.logResult(this, SettingsUtils.getHttpLogger(this), retStr);

                            GenericResponse response = gson.fromJson(retStr, GenericResponse.class);

                            if (response.getResultcode() == 1) {

                                ContentValues values = new ContentValues();
                                // Setting h to 1 makes later runs skip the upload while the flag
                                // stays at 1.
                                values.put("h", 1);

                                getContentResolver().update(ProviderDevices.getDevicesUpdateLocal(this),
                                        values,
                                        null,
                                        null);

                                if (receiver != null)
                                    receiver.send(SERVICE_CODE, null);

                                return true;
                            }
                        }
                    }
                }
            } else {
                // request could not be sent
                if (receiver != null)

                    receiver.send(98304, null);

            }
        }
        // Reaches here with true only when the row was already synced, since the upload path
        // always has localUpdated false.
        return localUpdated;
    }


    /**
     * Compares stored column d with Build.VERSION.RELEASE, ignoring case, so a stored "13" against
     * a running "14" gives true. Returns false when the details query yields no row.
     */
    private boolean isOSUpdated() {
        boolean ret = false;
        Cursor cursor = null;
        try {

            cursor = getContentResolver().query(ProviderDevices.getDevicesGetDetails(this), null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String firmware = cursor.getString(cursor.getColumnIndex("d"));
                    ret = !firmware.equalsIgnoreCase(Build.VERSION.RELEASE);
                }
            }

        } catch (Exception ex) {
            VGDLogger.e(CLASS_TAG, "ServiceUpdateDeviceProfile", ex);
            throw ex;

        } finally {
            if (cursor != null) cursor.close();
        }
        return ret;
    }

    /**
     * A null stored locale counts as changed; otherwise column j is compared with the current
     * locale string ignoring case, so a stored "en_GB" against a current "en_US" gives true.
     * Returns false when no row exists.
     */
    private boolean isLocaleUpdated() {
        boolean ret = false;
        Cursor cursor = null;
        try {

            cursor = getContentResolver().query(ProviderDevices.getDevicesGetDetails(this), null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    ret = cursor.isNull(cursor.getColumnIndex("j")) || !cursor.getString(cursor.getColumnIndex("j")).equalsIgnoreCase(LocaleUtils.getLocale().toString());
                }
            }

        } catch (Exception ex) {
            VGDLogger.e(CLASS_TAG, "isLocaleUpdated", ex);
            throw ex;

        } finally {
            if (cursor != null) cursor.close();
        }
        return ret;
    }
}
