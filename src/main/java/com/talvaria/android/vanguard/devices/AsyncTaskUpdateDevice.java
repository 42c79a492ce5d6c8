/*
 * Sends the stored device profile to the web service and records a successful update locally.
 * doInBackground reads the device row, fills a DeviceProfileRequest from that row, Build fields
 * and SDK settings, then serializes it with Gson. If a connection is possible, it posts the
 * request to the base URL plus device/update and parses the reply as a GenericResponse. When the
 * reply's result code is 1, it writes the current build and locale back to the device row and sets
 * column h to 1. It returns an UpdateDeviceResponse in every case, and onPostExecute passes that
 * response to the listener according to its result code.
 */
package com.talvaria.android.vanguard.devices;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;

import com.google.gson.Gson;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.rallevio.risk.mobile.telematics.vanguardshared.utils.LocaleUtils;
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.vanguard.R;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.sqlite.ProviderDevices;
import com.talvaria.android.vanguard.utils.HTTPUtils;
import com.talvaria.android.vanguard.utils.TaskRunner;
import com.talvaria.android.vanguard.webservicepojo.DeviceProfileRequest;
import com.talvaria.android.vanguard.webservicepojo.GenericResponse;
import com.talvaria.android.wunelliutilities.HTTPLogger;
import com.talvaria.android.wunelliutilities.HTTPRequestResult;
import com.talvaria.android.wunelliutilities.StringUtils;

import java.lang.ref.WeakReference;

public class AsyncTaskUpdateDevice extends TaskRunner<Void, Void, UpdateDeviceResponse> {

  //region Fields

  private static final String METHOD_UPDATE_DEVICE = "device/update";
  /**
   * Holds the application context weakly, so a finished or abandoned task does not keep it alive;
   * onPostExecute skips the listener once it has been cleared.
   */
  private final WeakReference<Context> mContextRef;
  private final IAsyncTaskUpdateDeviceListener mListener;

  //endregion

  public AsyncTaskUpdateDevice(final Context context, IAsyncTaskUpdateDeviceListener listener) {
    this.mListener = listener;
    // The constructor needs a non-null context because it calls getApplicationContext on it at
    // once.
    this.mContextRef = new WeakReference<>(context.getApplicationContext());
  }

  //region Async task

  @Override
  protected UpdateDeviceResponse doInBackground(Void... params) {

    //Fill in the fields of the json object and send it to the WS
    DeviceProfileRequest deviceProfileRequest = new DeviceProfileRequest();
    // Declared outside the try so that the finally block can close it however the query ends.
    Cursor curDevice = null;
    try {
      //Read the stored device details
      curDevice = mContextRef.get().getContentResolver().query(
          ProviderDevices.getDevicesGetDetails(mContextRef.get()),
          null,
          null,
          null,
          null
      );
      // If no device row exists, the request keeps its default fields and is still serialized and
      // sent below.
      if (curDevice != null && curDevice.moveToFirst()) {
        deviceProfileRequest.setDeviceid(
            curDevice.getString(
                curDevice.getColumnIndex("a")
            )
        );
        deviceProfileRequest.setType(1); //Android
        deviceProfileRequest.setOs("Android");
        deviceProfileRequest.setManufacturer(Build.MANUFACTURER);
        deviceProfileRequest.setModel(Build.MODEL);
        deviceProfileRequest.setFirmware(Build.VERSION.RELEASE);
        deviceProfileRequest.setBuild(Build.ID);

        deviceProfileRequest.setNickname(
            curDevice.getString(
                curDevice.getColumnIndex("f")
            )
        );

        deviceProfileRequest.setClientid(
            SdkSettingUtil.getIntegerSetting(mContextRef.get(), SdkSetting.CLIENT_ID)
        );
        deviceProfileRequest.setAppid(
            SdkSettingUtil.getIntegerSetting(mContextRef.get(), SdkSetting.APP_ID)
        );
        deviceProfileRequest.setLocale(LocaleUtils.getLocale().toString());

        // DeviceUtils.getGCMToken reads column g of the device row and returns null when it finds
        // no row.
        deviceProfileRequest.setPushtoken(DeviceUtils.getGCMToken(mContextRef.get()));
        deviceProfileRequest.setPushTokenType(
            SdkSettingUtil.getStringSetting(mContextRef.get(), SdkSetting.PUSH_TOKEN_TYPE)
        );
      }
    } catch (Exception e) {
      VGDLogger.e("AsyncTaskUpdateDevice", "When adding updated device details to database", e);
      // Rethrows after logging, so the cursor is still closed but the task ends with the exception
      // and never reaches the request.
      throw e;
    } finally {
      if (curDevice != null) {
        curDevice.close();
      }
    }

    Gson gson = new Gson();
    String jsonTripDetails = gson.toJson(deviceProfileRequest);

    UpdateDeviceResponse response = new UpdateDeviceResponse();
    //Check if data is valid & http connection is possible
    if (!StringUtils.isNullOrWhiteSpace(jsonTripDetails)
        && HTTPUtils.isHTTPConnectionPossible(mContextRef.get(), SettingsUtils.getJourneyUploadUseWifiOnly(mContextRef.get()))) {
      //create the target url
      String httpUrl = SettingsUtils.getServiceBaseUrl(mContextRef.get());
      // The slash is always added, so a base URL that ends in a slash produces a double slash in
      // the path.
      httpUrl += '/';
      httpUrl += METHOD_UPDATE_DEVICE;

      HTTPRequestResult httpResult = HTTPUtils.processJSONRequest(
          mContextRef.get(),
          httpUrl,
          false,
          false,
          jsonTripDetails,
          true
      );

      // A null result or one that carries an exception gives status code 0 and the text General
      // error, and the result code is left unset.
      if (httpResult != null && httpResult.getException() == null) {
        //If a http response other than 200 (ok) or 401 (unauth) is received, obscure the result code
        response.setStatusCode(httpResult.getStatusCode());
        // Only 200 and 401 bodies are parsed, and they keep their real status code; any other
        // status is replaced by 0.
        if (httpResult.getStatusCode() == 200 || httpResult.getStatusCode() == 401) {
          final String sResultJson = StringUtils.convertStreamToString(
              mContextRef.get(),
              httpResult.getStream(),
              "UTF-8"
          );

          //Save the result in the log
          HTTPLogger.logResult(mContextRef.get(), SettingsUtils.getHttpLogger(mContextRef.get()), sResultJson);

          final GenericResponse responseDto = gson.fromJson(sResultJson, GenericResponse.class);
          response.setResultcode(responseDto.getResultcode());

          if (responseDto.getResultcode() == 1) {
            ContentValues values = new ContentValues();
            // Column h set to 1 is what DeviceUtils.deviceUpdatedWithVulcan treats as synced, and
            // column d now matches Build.VERSION.RELEASE, so hasOSUpdated returns false until the
            // OS version changes.
            values.put("h", 1);
            values.put("b", Build.MANUFACTURER);
            values.put("c", Build.MODEL);
            values.put("d", Build.VERSION.RELEASE);
            values.put("e", Build.ID);
            values.put("j", LocaleUtils.getLocale().toString());

            mContextRef.get().getContentResolver().update(
                ProviderDevices.getDevicesUpdateLocal(mContextRef.get()), values, null, null
            );

            response.setResultmessage(responseDto.getResultmessage());
          } else {
            response.setResultmessage(responseDto.getResultmessage());
          }
        } else {
          response.setStatusCode(0);
          response.setResultmessage("General error");
        }
      } else {
        response.setStatusCode(0);
        response.setResultmessage("General error");
      }
    } else {
      // Any result code other than 1 leads onPostExecute to call onDeviceCreationFailed.
      response.setResultcode(98304);

      response.setResultmessage(mContextRef.get()
          .getResources().getString(R.string.no_internet_connection));
    }

    return response;
  }

  @Override
  protected void onPostExecute(UpdateDeviceResponse response) {
    // The listener is called only while the context is still held and a listener was given.
    if (mContextRef.get() != null && mListener != null) {

      if (response.getResultcode() == 1) {
        mListener.onDeviceCreated(response.getResultmessage());
      } else {
        mListener.onDeviceCreationFailed(response.getStatusCode(), response.getResultmessage());
      }
    }
  }
  //endregion

  //region Listener

  public interface IAsyncTaskUpdateDeviceListener {

    /**
     * When a device has successfully been updated in the web service and in the local db
     *
     * @param resultMessage Custom success message
     */
    void onDeviceCreated(String resultMessage);

    /**
     * When the update of a device has failed
     *
     * @param statusCode    HTTP status code
     * @param resultMessage Failure message
     */
    void onDeviceCreationFailed(int statusCode, String resultMessage);

  }
  //endregion
}
