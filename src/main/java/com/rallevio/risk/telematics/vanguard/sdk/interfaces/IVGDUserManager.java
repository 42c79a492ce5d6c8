package com.rallevio.risk.telematics.vanguard.sdk.interfaces;

import com.talvaria.android.vanguard.dataobjects.VGDUser;

/**
 * The IVGDUserManager interface is used to do user and session management
 */
public interface IVGDUserManager {

    /**
     * Checks if the current access token is still valid
     *
     * @return Boolean indicating whether the access token is valid (true) or not (false).
     */
    boolean isAccessTokenValid();

    /**
     * Checks whether the session is still active or not
     *
     * @return Boolean indicating whether vanguard session is active or not
     */
    Boolean hasActiveSession();

    /**
     * Starts a user session using a username and password
     *
     * @param username The username credential
     * @param password The password credential
     * @param listener The callback to get data
     */
    void startUserSessionWithUsername(String username, String password,
                                      IVGDUserManagerCompleteListener listener);

    /**
     * Starts a user session using an access token
     *
     * @param accessToken The access token credential
     * @param listener     The callback to get data
     */
    void startUserSessionWithToken(String accessToken, IVGDUserManagerCompleteListener listener);

    /**
     * Gets the current vanguard user
     *
     * @return The vanguard user
     */
    @Deprecated
    VGDUser getCurrentUser();


    /**
     * Logs out user and ends the current session
     *
     * @param listener The callback to get data
     */
    void logout(IVGDUserManagerCompleteListener listener);


    /**
     * Cancels any active journey and user driver related configurations
     * @param iCompleteListener IVGDUserManagerCompleteListener
     */
    public void cancelDriver(IVGDUserManagerCompleteListener iCompleteListener);
}
