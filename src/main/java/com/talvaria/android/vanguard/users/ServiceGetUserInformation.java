/*
 * Fetches the profile returned by the service's user/me endpoint in the background and copies it
 * to the device. The login and telematics ids go into the stored auth data. The region, postcode,
 * email and names go onto the current device user, which is then added to the device or updated
 * there. A static flag makes start ignore further calls until doServiceWork clears it at its end.
 * If a ResultReceiver is given, it gets the outcome under SERVICE_CODE with result_type_key set to
 * 1 or -1, matching the boolean the method returns.
 */
package com.talvaria.android.vanguard.users;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.google.gson.Gson;
import com.rallevio.risk.telematics.vanguard.sdk.VGDUserManager;
import com.rallevio.risk.telematics.vanguard.sdk.auth.VGDAuthData;
import com.rallevio.risk.telematics.vanguard.sdk.auth.VGDAuthDataRepository;
import com.rallevio.risk.telematics.vanguard.sdk.utils.Result;
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.vanguard.base.JobIntentServiceBase;
import com.talvaria.android.vanguard.dataobjects.VGDUser;
import com.talvaria.android.vanguard.dataobjects.webservice.responses.DriverUserDetailsFullDto;
import com.talvaria.android.vanguard.settings.SettingsUtils;
import com.talvaria.android.vanguard.utils.HTTPUtils;
import com.talvaria.android.wunelliutilities.HTTPRequestResult;
import com.talvaria.android.wunelliutilities.StringUtils;

import java.io.InputStream;

public class ServiceGetUserInformation extends JobIntentServiceBase {
    private final static String CLASS_TAG =  ServiceGetUserInformation.class.getSimpleName();
    private final static String METHOD_GET_USER = "user/me";
    private final static int SERVICE_CODE = 5314712;
    /**
     * Shared by every instance: start sets it and the end of doServiceWork clears it, so a start
     * made while a run is queued or running enqueues nothing.
     */
    private static boolean started = false;
    private VGDAuthDataRepository vgdAuthDataRepository;

    public ServiceGetUserInformation() {
    }

    public static void start(Context context) {
        if (!started) {
            started = true;

            // The Intent has no extras, since doServiceWork reads nothing from it.
            enqueueWork(context.getApplicationContext(), new Intent(), ServiceGetUserInformation.class);
        }
    }

    @Override
    protected boolean doServiceWork(final ResultReceiver resultReceiver, Intent intent) {
        boolean isSuccess = false;
        // With no usable connection nothing is requested, isSuccess stays false and a waiting
        // receiver gets -1.
        if (HTTPUtils.isHTTPConnectionPossible(this, false)) {
            HTTPRequestResult httpResult =  HTTPUtils.processGETRequest(this,
                        SettingsUtils.getServiceBaseUrl(this) + "/" + METHOD_GET_USER,
                        false, true);

            // Only a result with no exception and status 200 is parsed. A null result, an
            // exception or any other status ends in the bad-response log, which prints "null" when
            // there was no result at all.
            if (httpResult != null && httpResult.getException() == null && httpResult.getStatusCode() == 200) {
                InputStream respons = httpResult.getStream();
                String json = StringUtils.convertStreamToString(this, respons, "UTF-8");
                Gson gson = new Gson();
                // Gson gives null for an empty body, which the dto check below treats as a bad
                // response.
                DriverUserDetailsFullDto dto = gson.fromJson(json, DriverUserDetailsFullDto.class);

                VGDUser user = VGDUserManager.getCurrentUser(this);

                if (user != null && dto != null) {
                    // Success is set before the auth-data step, so a failure there is only logged
                    // and still counts as success. The profile fields below are copied either way.
                    isSuccess = true;
                    try {
                        Result<VGDAuthData, Exception> fetchAuthData;
                        VGDAuthData authData;

                        vgdAuthDataRepository = VGDAuthDataRepository.Companion.getInstance(this.getApplicationContext());
                        if (vgdAuthDataRepository != null) {
                            fetchAuthData = vgdAuthDataRepository.getVGDAuthData();
                            if (fetchAuthData instanceof Result.Success) {
                                Result.Success<VGDAuthData> success = (Result.Success<VGDAuthData>) fetchAuthData;
                                authData = success.getData();
                            } else {
                                Exception exception = ((Result.Failure<Exception>) fetchAuthData).getException();
                                VGDLogger.e(CLASS_TAG, "Could not get auth data to update service information: " + exception.toString());
                                // When reading the stored auth data fails, an empty VGDAuthData is
                                // used so that the ids from the response are still saved.
                                authData = new VGDAuthData();
                            }
                        } else {
                            authData = new VGDAuthData();
                        }
                        VGDLogger.v(CLASS_TAG, "Auth Data: " + authData);
                        VGDLogger.v(CLASS_TAG, "Login Id: " + dto.getLoginId());
                        VGDLogger.v(CLASS_TAG, "Telematics Id: " + dto.getTelematicsid());

                        // The login id and telematics id from the response are combined with the
                        // auth data and stored through the repository.
                        vgdAuthDataRepository.updateVGDAuthData(VGDAuthData.setUserInformation(authData, dto.getLoginId(), dto.getTelematicsid()));
                    } catch (Exception e) {
                        VGDLogger.e(CLASS_TAG, "Could not save the user's service data: " + e.toString());
                    }

                    // These values from the response replace the local ones. A user whose id is
                    // null or -1 is then added to the device, and any other user is updated.
                    user.setRegion( dto.getRegion());
                    user.setPostCode(dto.getPostcode());
                    user.setEmail(dto.getEmail());
                    user.setFirstName(dto.getFirstname());
                    user.setSurName(dto.getSurname());

                    // Now we have to store this user into db.
                    if (user.getUserId() == null || user.getUserId() == -1)
                        com.talvaria.android.vanguard.users.UserUtils.addUserToDevice(this, user);
                    else
                        com.talvaria.android.vanguard.users.UserUtils.updateUserOnDevice(this, user);
                } else
                    // The response is invalid or the current device user is not registered yet.
                    VGDLogger.e(CLASS_TAG, "We got wrong response or the user is not registered yet");
            } else
                // Not result or exception or wrong statusCode... Lets print whatever we can to
                // help find any errors
                VGDLogger.e(CLASS_TAG, "We got bad response from the server " + (httpResult != null ? httpResult.getStatusCode() : "null"));
        } else
            VGDLogger.w(CLASS_TAG, "HttpConnection is not available!");

        // Without a receiver the outcome reaches the caller only through the returned boolean.
        if (resultReceiver != null) {
            Bundle bundle = new Bundle();
            if (isSuccess)
                bundle.putInt("result_type_key", 1);
            else
                bundle.putInt("result_type_key", -1);

            // SERVICE_CODE tells the receiver which service sent this bundle.
            resultReceiver.send(SERVICE_CODE, bundle);
            VGDLogger.d(CLASS_TAG, "UserInformation is logged.");
        }

        // Cleared only after the receiver has been told, so another start can enqueue a fresh
        // fetch from then on.
        started = false;

        return isSuccess;
    }
}
