/*
 * Holds a user's stored identity and token values as an immutable record; each companion helper
 * returns a copy with some fields replaced, leaving the input unchanged, and hasValidServiceInfo
 * decides whether the record is usable.
 */
package com.rallevio.risk.telematics.vanguard.sdk.auth

import com.talvaria.android.wunelliutilities.StringUtils

/**
 * Every field defaults to empty or zero, so a default instance fails hasValidServiceInfo.
 */
data class VGDAuthData(
    val userToken: String = "",
    val login: String = "",
    val accessGuid: String = "",
    val accessToken: String = "",
    val refreshToken: String = "",
    val tokenExpireDate: Long = 0L
) {
    /**
     * True when userToken is set, or when both accessToken and refreshToken are set; for example
     * an access token with a blank refresh token and no user token gives false. Whitespace-only
     * values count as missing.
     */
    fun hasValidServiceInfo() =
        !StringUtils.isNullOrWhiteSpace(userToken) || (!StringUtils.isNullOrWhiteSpace(accessToken) && !StringUtils.isNullOrWhiteSpace(refreshToken))

    companion object {

        // The telematicsid argument is stored as userToken.
        @JvmStatic
        fun setUserInformation(vgdAuthData: VGDAuthData, loginId: String, telematicsid: String) =
            vgdAuthData.copy(login = loginId, userToken = telematicsid)

        // accessGuid, login and userToken keep their old values.
        @JvmStatic
        fun setAuth(
            vgdAuthData: VGDAuthData,
            accessToken: String,
            refreshToken: String,
            tokenExpireDate: Long
        ) = vgdAuthData.copy(
            accessToken = accessToken,
            refreshToken = refreshToken,
            tokenExpireDate = tokenExpireDate
        )

        @JvmStatic
        fun setRefreshToken(vgdAuthData: VGDAuthData, refreshToken: String) =
            vgdAuthData.copy(refreshToken = refreshToken)

        /**
         * Used here when migrating the AuthData
         */
        @JvmStatic
        fun migrateAuthDataFromDatabase(
            authData: VGDAuthData,
            userToken: String,
            login: String,
            accessGuid: String,
            accessToken: String,
            refreshToken: String,
            tokenExpireDate: Long
        ) =
            authData.copy(
                userToken = userToken,
                login = login,
                accessGuid = accessGuid,
                accessToken = accessToken,
                refreshToken = refreshToken,
                tokenExpireDate = tokenExpireDate
            )

        @JvmStatic
        fun setUserToken(authData: VGDAuthData, userToken: String) =
            authData.copy(userToken = userToken)

        @JvmStatic
        fun setOldUserLogin(authData: VGDAuthData, login: String, accessGuid: String) =
            authData.copy(login = login, accessGuid = accessGuid)
    }
}
