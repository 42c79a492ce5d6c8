/*
 * Posts a deactivation request for the current device and reports a result code and message to a
 * TalvariaResultReceiver. doInBackground builds a GenericRequest from the configured client id and
 * the device id, serialises it with Gson, posts it when a connection is allowed, and turns the
 * reply into a Pair; onPostExecute bundles that pair under TASK_CODE. Unlike the logout and cancel
 * tasks, it sends no user token, honours the wifi-only journey upload setting, clears no
 * statistics and logs each failure branch.
 */
package com.talvaria.android.vanguard.users;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.google.gson.Gson;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.vanguard.R;
import com.talvaria.android.vanguard.devices.DeviceUtils;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.utils.HTTPUtils;
import com.talvaria.android.vanguard.utils.TaskRunner;
import com.talvaria.android.vanguard.webservicepojo.GenericRequest;
import com.talvaria.android.vanguard.webservicepojo.GenericResponse;
import com.talvaria.android.wunelliutilities.HTTPLogger;
import com.talvaria.android.wunelliutilities.HTTPRequestResult;
import com.talvaria.android.wunelliutilities.StringUtils;
import com.talvaria.android.wunelliutilities.TalvariaResultReceiver;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

/**
 * Async task to deactivate user account
 */
class AsyncTaskDeactivateUser extends TaskRunner<Void, Void, Pair<Integer, String>> {
  private static final String METHOD_DEACTIVATE_USER = "user/deactivate";
  private static final String CLASS_TAG = AsyncTaskDeactivateUser.class.getSimpleName();

  /**
   * Request code sent with each bundle, separating these results from the other user tasks'
   * results at the receiver.
   */
  public static final int TASK_CODE = 1005515;
  private final WeakReference<Context> mContextRef;
  private final TalvariaResultReceiver mReceiver;

  public AsyncTaskDeactivateUser(Context context, TalvariaResultReceiver receiver) {
    mReceiver = receiver;
    // The weak reference holds the application context; once it is cleared onPostExecute delivers
    // nothing.
    mContextRef = new WeakReference<>(context.getApplicationContext());
  }

  @Override
  protected Pair<Integer, String> doInBackground(Void... params) {
    VGDLogger.d(CLASS_TAG, "AsyncTaskDeactivateUser started");
    //build JSON request body
    GenericRequest deactUserRequest = new GenericRequest();
    // The body identifies the client and device rather than a user token, so this task does not
    // depend on the OAuth2 setting.
    deactUserRequest.setClientid(SdkSettingUtil.getIntegerSetting(mContextRef.get(), SdkSetting.CLIENT_ID));
    deactUserRequest.setDeviceid(DeviceUtils.getDeviceID(mContextRef.get()));

    Gson gson = new Gson();
    String jsonString = gson.toJson(deactUserRequest);
    VGDLogger.d(CLASS_TAG, "jsonString:" + jsonString);

    // check first if there is a valid connection
    if (!(StringUtils.isNullOrWhiteSpace(jsonString)) &&
        HTTPUtils.isHTTPConnectionPossible(mContextRef.get(),
            SettingsUtils.getJourneyUploadUseWifiOnly(mContextRef.get()))) {
      // The connection check passes the journey-upload wifi-only setting, so with that setting on
      // and only mobile data available the task returns code 98304 with the no-internet message
      // instead of posting.
      String strUrl = SettingsUtils.getServiceBaseUrl(mContextRef.get()) + "/" + METHOD_DEACTIVATE_USER;
      HTTPRequestResult httpResult = HTTPUtils.processJSONRequest(mContextRef.get(), strUrl, false, false, jsonString, true);
      // A null result or one with an exception is logged as httpResult failure and ends in the
      // code-0 general-error pair.
      if (httpResult != null && httpResult.getException() == null) {
        // everything ok, get the data
        if (httpResult.getStatusCode() == HttpURLConnection.HTTP_OK) {
          String resultString = StringUtils.convertStreamToString(mContextRef.get(), httpResult.getStream(), "UTF-8");

          HTTPLogger.logResult(mContextRef.get(), SettingsUtils.getHttpLogger(mContextRef.get()), resultString);
          VGDLogger.d(CLASS_TAG, "resultString:" + resultString);
          //map JSON string back to Object
          GenericResponse result = gson.fromJson(resultString, GenericResponse.class);
          // Result code 1 is success; any other code is returned as is with the server's message.
          if (result.getResultcode() == 1) {
            VGDLogger.v(CLASS_TAG, "SUCCESS");
            // success
            return new Pair<>(result.getResultcode(), result.getResultmessage());
          } else {
            // failure
            VGDLogger.v(CLASS_TAG, "failure");
            return new Pair<>(result.getResultcode(), result.getResultmessage());
          }
        }else {
          // A non-200 status reaches the same code-0 general-error pair as a failed request.
          VGDLogger.v(CLASS_TAG, "HttpURLConnection failure");
        }
      }else {
        VGDLogger.v(CLASS_TAG, "httpResult failure");
      }
      // If we got here, there was an error
      VGDLogger.v(CLASS_TAG,mContextRef.get().getResources().getString(R.string.general_error));
      return new Pair<>(0, mContextRef.get().getResources().getString(R.string.general_error));
    }
    // no internet error
    VGDLogger.v(CLASS_TAG, "no internet");
    return new Pair<>(98304,
        mContextRef.get().getResources().getString(R.string.no_internet_connection));
  }

  /**
   * Called when AsyncTask has finished executing
   * @param result result code and message of the request
   */
  @Override
  protected void onPostExecute(Pair<Integer, String> result) {
    //send the result to the receiver for processing prior to releasing task instance
    if (mContextRef.get() != null && mReceiver != null) {
      // Keys match those of the logout and cancel tasks, so one receiver can read all three.
      Bundle mBundle = new Bundle();
      mBundle.putInt("result_type_key", result.first);
      mBundle.putString("result_message_key", result.second);
      mReceiver.send(TASK_CODE, mBundle);
    }
  }
}
