/*
 * Manages the SDK user session: starting it from a refresh token or from a username and password,
 * reporting whether a session is active, looking up the current user, and ending the session by
 * logout or driver cancellation. Stored auth data from VGDAuthDataRepository decides most
 * branches, chiefly through hasValidServiceInfo. Username login runs OAuth first and then passes
 * the stored refresh token into the token path. The token path fetches an access token before
 * logging in and running setup tasks. Logout and cancellation keep their listener in a shared
 * field, and the session manager's callbacks later report through it.
 */
package com.rallevio.risk.telematics.vanguard.sdk;

import android.content.Context;
import android.os.Bundle;

import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting;
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil;
import com.rallevio.risk.telematics.vanguard.sdk.auth.OAuthUserLogin;
import com.rallevio.risk.telematics.vanguard.sdk.auth.VGDAuthData;
import com.rallevio.risk.telematics.vanguard.sdk.auth.VGDAuthDataRepository;
import com.rallevio.risk.telematics.vanguard.sdk.enums.VanguardError;
import com.rallevio.risk.telematics.vanguard.sdk.errors.VGDError;
import com.rallevio.risk.telematics.vanguard.sdk.interfaces.IVGDUserManager;
import com.rallevio.risk.telematics.vanguard.sdk.interfaces.IVGDUserManagerCompleteListener;
import com.rallevio.risk.telematics.vanguard.sdk.user.SetupUser;
import com.rallevio.risk.telematics.vanguard.sdk.utils.Result;
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger;
import com.talvaria.android.vanguard.dataobjects.VGDUser;
import com.talvaria.android.vanguard.permissions.PermissionsManager;
import com.talvaria.android.vanguard.users.AccessTokenManager;
import com.talvaria.android.vanguard.users.IUserSessionManager;
import com.talvaria.android.vanguard.users.ServiceGetUserInformation;
import com.talvaria.android.vanguard.users.UserSessionManager;
import com.talvaria.android.vanguard.users.UserUtils;
import com.talvaria.android.wunelliutilities.StringUtils;

import kotlinx.coroutines.Dispatchers;

public class VGDUserManager implements IVGDUserManager {

    /**
     * Created once in the constructor; its callbacks deliver logout and cancelDriver results to
     * mCompleteListener.
     */
    private final UserSessionManager mUserSessionManager;
    /**
     * Singleton obtained for this context; read to decide whether stored service info is valid and
     * to store updated refresh-token data.
     */
    private final VGDAuthDataRepository vgdAuthDataRepository;

    // The activity listener interface used to pass login results back to mobile
    // app
    private IVGDUserManagerCompleteListener mCompleteListener;

    /**
     * Kept for the repository, user and settings calls made after construction; the static
     * getCurrentUser switches to its application context.
     */
    private final Context context;

    public VGDUserManager(Context context) {
        this.context = context;
        VGDLogger.plantWithContext(context);
        vgdAuthDataRepository = VGDAuthDataRepository.Companion.getInstance(context);

        // Each of the five callbacks below does the same thing: if logout or cancelDriver has
        // stored a listener, it reports the current user and the error parsed from the result
        // bundle, which is null on success.
        mUserSessionManager = new UserSessionManager(context, new IUserSessionManager() {

            @Override
            public void onLoggedOutSuccess(Bundle resultBundle) {
                if (mCompleteListener != null) {
                    mCompleteListener.onComplete(VGDUserManager.getCurrentUser(context), parseResponse(resultBundle));
                }
            }

            @Override
            public void onDeActivateSuccess(Bundle resultBundle) {
                if (mCompleteListener != null) {
                    mCompleteListener.onComplete(VGDUserManager.getCurrentUser(context), parseResponse(resultBundle));
                }
            }

            @Override
            public void onDeActivateFail(Bundle resultBundle) {
                if (mCompleteListener != null) {
                    mCompleteListener.onComplete(VGDUserManager.getCurrentUser(context), parseResponse(resultBundle));
                }
            }

            @Override
            public void onCancelDriverSuccess(Bundle resultBundle) {
                if (mCompleteListener != null) {
                    mCompleteListener.onComplete(VGDUserManager.getCurrentUser(context), parseResponse(resultBundle));
                }
            }

            @Override
            public void onCancelDriverFail(Bundle resultBundle) {
                if (mCompleteListener != null) {
                    mCompleteListener.onComplete(VGDUserManager.getCurrentUser(context), parseResponse(resultBundle));
                }
            }
        });
    }

    @Override
    public Boolean hasActiveSession() {
        if (vgdAuthDataRepository != null) {
            Result<VGDAuthData, Exception> result = vgdAuthDataRepository.getVGDAuthData();
            if (result instanceof Result.Success) {
                // Only a successful read with valid service info counts as an active session; a
                // failed read or a missing repository reports false.
                return ((VGDAuthData) ((Result.Success) result).getData()).hasValidServiceInfo();
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Turns a session manager result bundle into an error, or null for success. A result type of 1
     * means success; any other type becomes the error code with the bundle's message, so type 3
     * with message "x" gives VGDError(3, "x"). A missing result_type_key reads as 0 and is
     * reported as an error with code 0, while a null bundle yields null, the same as success.
     */
    private VGDError parseResponse(Bundle resultBundle) {
        if (resultBundle == null) {
            return null;
        }

        if (resultBundle.getInt("result_type_key") != 1) {
            return new VGDError(resultBundle.getInt("result_type_key"), resultBundle.getString("result_message_key"));

        } else {
            return null;
        }
    }

    @Override
    public void startUserSessionWithToken(String refreshToken, final IVGDUserManagerCompleteListener completeListener) {
        // Captured before any login work, so the error callbacks below report this user rather
        // than re-reading it.
        final VGDUser vgdUser = getCurrentUser(context);
        VGDAuthData vgdAuthData;
        if (vgdAuthDataRepository != null) {
            Result<VGDAuthData, Exception> result = vgdAuthDataRepository.getVGDAuthData();
            if (result instanceof Result.Success) {
                vgdAuthData = (VGDAuthData) ((Result.Success) result).getData();
            } else {
                // Falls back to a new VGDAuthData when the read fails or there is no repository,
                // so the checks below run against empty data.
                vgdAuthData = new VGDAuthData();
            }
        } else {
            vgdAuthData = new VGDAuthData();
        }

        // Fails with code 404 only when neither the stored nor the supplied refresh token has any
        // non-whitespace text; either one alone lets the flow continue.
        if (vgdAuthData.getRefreshToken().isBlank() && refreshToken.isBlank()) {
            completeListener.onComplete(vgdUser, new VGDError(404, "Error starting the user session - no refresh token"));
            return;
        }

        // Without valid service info the full login runs: the user is stored, the supplied refresh
        // token is saved, and an access token is fetched asynchronously. With valid service info
        // the code goes straight to login and reports success at once.
        if (!vgdAuthData.hasValidServiceInfo()) {
            UserUtils.updateUserOnDevice(context, vgdUser);

            // Set the refresh token
            VGDAuthData updatedAuthData = VGDAuthData.setRefreshToken(vgdAuthData, refreshToken);
            if (vgdAuthDataRepository != null) {
                vgdAuthDataRepository.updateVGDAuthData(updatedAuthData);
            }

            // Obtain accessToken
            AccessTokenManager.getInstance().getValidToken(context, new AccessTokenManager.CompleteListener() {
                @Override
                public void onComplete(String token) {
                    // An empty token is reported as a Session error, using the enum ordinal as the
                    // code; login and setup run only for a non-empty token.
                    if (token.isEmpty()) {
                        if (completeListener != null) {
                            completeListener.onComplete(vgdUser, new VGDError(VanguardError.Session.ordinal(), "Token invalid"));
                        }
                    } else {
                        mUserSessionManager.userTokenLogin();

                        runInitialTasks(completeListener);
                    }
                }

                @Override
                public void onError(VGDError error) {
                    if (completeListener != null) {
                        completeListener.onComplete(vgdUser, error);
                    }
                }
            });
        } else {
            // An already-valid session reuses the stored service info, so the listener gets a
            // fresh user lookup and no error without a token request.
            mUserSessionManager.userTokenLogin();
            completeListener.onComplete(getCurrentUser(context), null);
        }
    }

    /**
     * Re-reads the auth data after login to decide whether a permissions error should be reported,
     * then hands off to SetupUser.initialTasks with the same listener.
     */
    private void runInitialTasks(final IVGDUserManagerCompleteListener completeListener) {
        VGDUser vgdUser = getCurrentUser(context);
        boolean hasValidServiceInfo = false;

        if (vgdAuthDataRepository != null) {
            Result<VGDAuthData, Exception> result = vgdAuthDataRepository.getVGDAuthData();
            hasValidServiceInfo = (result instanceof Result.Success) && ((VGDAuthData) ((Result.Success) result).getData()).hasValidServiceInfo();
        }

        // Send error if the setup fails due to a missing permission
        if (!PermissionsManager.hasAllPermissions(context, true)) {
            // The permission error is sent only when service info is valid; either way control
            // continues to SetupUser.initialTasks below, since nothing returns early here.
            if (hasValidServiceInfo) {
                if (completeListener != null) {
                    completeListener.onComplete(vgdUser, new VGDError(VanguardError.Permissions.ordinal(), "Permissions error"));
                }
            }
        }

        SetupUser.initialTasks(context, vgdUser, completeListener);
    }

    @Override
    public void startUserSessionWithUsername(String username, String password, final IVGDUserManagerCompleteListener completeListener) {
        // OAuth login runs with the IO dispatcher. On error the listener gets that error directly;
        // on success the refresh token now in the repository is passed to
        // startUserSessionWithToken, which finishes the session and calls the listener.
        new OAuthUserLogin(context, vgdAuthDataRepository, Dispatchers.getIO()).startUserSessionWithUsername(username, password, ((vgdUser, vgdError) -> {
            if (vgdError != null) {
                completeListener.onComplete(vgdUser, vgdError);
            } else {
                Result<VGDAuthData, Exception> result = vgdAuthDataRepository.getVGDAuthData();
                if (result instanceof Result.Success) {

                    // Start the login flow
                    startUserSessionWithToken(((VGDAuthData) ((Result.Success) result).getData()).getRefreshToken(), completeListener);
                }
            }
        }));
    }

    @Override
    public boolean isAccessTokenValid() {

        // Checks only that a stored access token is present and not whitespace; its contents are
        // not inspected.
        Result<VGDAuthData, Exception> result = vgdAuthDataRepository.getVGDAuthData();
        if (result instanceof Result.Success) {
            String accessToken = ((VGDAuthData) ((Result.Success) result).getData()).getAccessToken();
            return !StringUtils.isNullOrWhiteSpace(accessToken);
        } else {
            return false;
        }
    }

    @Override
    public VGDUser getCurrentUser() {
        return getCurrentUser(context);
    }

    /**
     * Always returns a user, never null. An existing active user is returned as is. With no active
     * user but valid service info, a user-information fetch is started and an empty, unsaved
     * VGDUser is returned. With neither, an empty VGDUser is created and added to the device as
     * the default user.
     */
    public static VGDUser getCurrentUser(Context context) {

        // If not logged in, get the default device user
        Context applicationContext = context.getApplicationContext();
        VGDUser vgdUser = UserUtils.getActiveUser(applicationContext);

        boolean hasValidServiceInfo = false;
        // Looked up from the passed context, so this static method works without a VGDUserManager
        // instance.
        VGDAuthDataRepository repository = VGDAuthDataRepository.Companion.getInstance(context);
        if (repository != null) {
            Result<VGDAuthData, Exception> result = repository.getVGDAuthData();
            hasValidServiceInfo = (result instanceof Result.Success) && ((VGDAuthData) ((Result.Success) result).getData()).hasValidServiceInfo();
        }

        if ((vgdUser == null) && hasValidServiceInfo) {
            ServiceGetUserInformation.start(applicationContext);
            vgdUser = new VGDUser();
        } else if (vgdUser == null) {
            vgdUser = new VGDUser();
            UserUtils.addUserToDevice(applicationContext, vgdUser);
        }

        return vgdUser;
    }


    @Override
    public void logout(IVGDUserManagerCompleteListener completeListener) {

        // Stored before userLogout, so the session manager's logout callback can find the listener
        // when it reports.
        mCompleteListener = completeListener;

        if (mUserSessionManager != null) {

            mUserSessionManager.userLogout();

            // The user is looked up after userLogout and deleted locally; the API key setting is
            // then reset to its default value.
            VGDUser vgdUser = getCurrentUser();
            UserUtils.deleteUser(context, vgdUser);

            SdkSettingUtil.setStringSetting(context, SdkSetting.API_KEY, SdkSetting.API_KEY.getDefaultValue());
        } else {
            if (completeListener != null) {
                // Without a session manager the listener is told at once, with a null user and
                // error code 0.
                completeListener.onComplete(null, new VGDError(0, "No Session Manager"));
            }
        }
    }

    @Override
    public void cancelDriver(IVGDUserManagerCompleteListener mCompleteListener) {
        // The parameter has the same name as the field, so this. is needed to store it for the
        // cancel-driver callbacks.
        this.mCompleteListener = mCompleteListener;

        if (mUserSessionManager != null) {

            mUserSessionManager.cancelDriver();
            // Unlike logout, the local user is not deleted here; only the API key is reset to its
            // default value.
            SdkSettingUtil.setStringSetting(context, SdkSetting.API_KEY, SdkSetting.API_KEY.getDefaultValue());
        } else {
            // Same immediate failure as logout when there is no session manager.
            if (mCompleteListener != null) {
                mCompleteListener.onComplete(null, new VGDError(0, "No Session Manager"));
            }
        }
    }
}
