/*
 * Signs a user in by POSTing a password grant, then prepares the current user.
 * startUserSessionWithUsername runs on a main-thread scope: it clears stored auth data, calls
 * login on the injected dispatcher, refreshes service settings, then either runs setupUser or
 * reports the error to the listener. login sends the form request and, on HTTP 200, passes the
 * response body to UserUtils.setAuthTokens. setupUser reads the repository to decide whether to
 * report missing permissions before SetupUser.initialTasks.
 */
package com.rallevio.risk.telematics.vanguard.sdk.auth

import android.content.Context
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSetting
import com.rallevio.risk.mobile.telematics.vanguardshared.settings.SdkSettingUtil
import com.rallevio.risk.telematics.vanguard.sdk.VGDUserManager
import com.rallevio.risk.telematics.vanguard.sdk.enums.VanguardError
import com.rallevio.risk.telematics.vanguard.sdk.errors.VGDError
import com.rallevio.risk.telematics.vanguard.sdk.interfaces.IVGDUserManagerCompleteListener
import com.rallevio.risk.telematics.vanguard.sdk.model.VGDHttpPostRequest
import com.rallevio.risk.telematics.vanguard.sdk.user.SetupUser
import com.rallevio.risk.telematics.vanguard.sdk.utils.Result
import com.talvaria.android.vanguard.R
import com.talvaria.android.vanguard.devices.DeviceUtils
import com.talvaria.android.vanguard.permissions.PermissionsManager
import com.talvaria.android.vanguard.settings.ServiceUpdateSettings
import com.talvaria.android.vanguard.settings.SettingsUtils
import com.talvaria.android.vanguard.users.UserUtils
import com.talvaria.android.vanguard.utils.HTTPUtils
import com.talvaria.android.vanguard.utils.RestApi
import java.net.HttpURLConnection
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OAuthUserLogin(
    private val context: Context,
    private val authDataRepository: VGDAuthDataRepository,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    /**
     * SupervisorJob keeps one failed launch from cancelling later sessions, and Main puts listener
     * callbacks on the main thread while login moves network work to dispatcher.
     */
    private val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    fun startUserSessionWithUsername(
        username: String,
        password: String,
        completeListener: IVGDUserManagerCompleteListener
    ) {
        applicationScope.launch {
            // Stored auth data is cleared before the request, so a failed login leaves none from
            // an earlier session.
            authDataRepository.removeVGDAuthData()

            val result = login(username, password)

            // Runs after login whatever its outcome, before setup or error reporting.
            ServiceUpdateSettings.updateSettings(context)

            if (result is Result.Success) {
                setupUser(completeListener)
            } else {
                (result as Result.Failure).exception.let { vgdError ->
                    if (vgdError.errorCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                        // a bad request on the login step is reported as invalid credentials
                        vgdError.errorCode = VanguardError.Credentials.ordinal
                        vgdError.errorMessage = "Invalid Credentials"
                    }

                    // The listener gets a null user with the error; a 400 arrives as the
                    // credentials error, and other codes pass through unchanged.
                    completeListener.onComplete(null, vgdError)
                }
            }
        }
    }

    suspend fun login(username: String, password: String): Result<Unit, VGDError> = withContext(dispatcher) {
        // With no connection possible the request is skipped and a failure carrying the localized
        // no-connection message is returned.
        if (HTTPUtils.isHTTPConnectionPossible(context, false)) {
            // With METHOD_LOGIN_USER "token", an authentication URL X becomes X/token; a blank
            // method name would leave X unchanged.
            val theURL = "${SettingsUtils.getAuthenticationURL(context)}${if (METHOD_LOGIN_USER.isNotBlank()) "/$METHOD_LOGIN_USER" else ""}"
            val vgdHttpPostRequest = VGDHttpPostRequest(theURL, buildHeaders(), HashMap(buildArgs(username, password)))
            val remoteHttpTaskResult = RestApi.call(context, vgdHttpPostRequest, false, null)

            // A null response fails this check and falls to the failure branch.
            return@withContext if (remoteHttpTaskResult.response?.statusCode == HttpURLConnection.HTTP_OK) {
                // The body bytes are decoded with the platform default charset; a null body skips
                // saving tokens but still yields success.
                remoteHttpTaskResult.response
                    .body
                    ?.let { String(it) }
                    ?.also { UserUtils.setAuthTokens(context, it) }

                Result.Success(Unit)
            } else {
                // An error reported by RestApi takes precedence; otherwise the status code is
                // wrapped with a generic message.
                val error = remoteHttpTaskResult.error ?: VGDError(remoteHttpTaskResult.response.statusCode, "HTTP Error")
                Result.Failure(error)
            }
        } else {
            return@withContext Result.Failure(
                VGDError(
                    98304,
                    context.resources.getString(R.string.no_internet_connection)
                )
            )
        }
    }

    private fun buildHeaders(): Map<String, String> =
        mapOf(
            "accept" to "application/json",
            "Content-Type" to "application/x-www-form-urlencoded"
        )

    private fun buildArgs(username: String, password: String): Map<String, String> {
        // device_id
        val deviceID = DeviceUtils.getDeviceID(context)

        val scope = "DRV"
        val postData: MutableMap<String, String> = mutableMapOf()

        postData["grant_type"] = "password"
        postData["username"] = username
        postData["password"] = password
        postData["device_id"] = deviceID
        postData["scope"] = scope

        // client_id
        SdkSettingUtil.getStringSetting(context, SdkSetting.CLIENT_ID)
            ?.takeIf { it.isNotBlank() && it != "null" }
            ?.also { postData["client_id"] = it }

        // The map may lack client_id, which is added only when the setting is non-blank and not
        // the literal text "null".
        return postData
    }

    private fun setupUser(completeListener: IVGDUserManagerCompleteListener) = with(VGDUserManager
        .getCurrentUser(context)) {
        // A failed repository read counts as no valid service info.
        val hasValidServiceInfo = authDataRepository.getVGDAuthData().let { result ->
            if (result is Result.Success) result.data.hasValidServiceInfo() else false
        }

        // The permission error is sent only when auth data is valid; initialTasks runs either way,
        // so the listener can be called twice for one login.
        if (!PermissionsManager.hasAllPermissions(context, true) && hasValidServiceInfo) {
            // report missing permissions; the setup below still runs
            completeListener.onComplete(this, VGDError(VanguardError.Permissions.ordinal, "Permissions error"))
        }
        SetupUser.initialTasks(context, this!!, completeListener)
    }

    companion object {
        private val CLASS_TAG = OAuthUserLogin::class.java.simpleName
        private const val METHOD_LOGIN_USER = "token"
    }
}
