package com.rallevio.risk.telematics.vanguard.sdk.user

import android.content.Context

import com.rallevio.risk.telematics.vanguard.sdk.errors.VGDError
import com.rallevio.risk.telematics.vanguard.sdk.interfaces.IVGDUserManagerCompleteListener
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger
import com.talvaria.android.vanguard.dataobjects.VGDUser
import com.talvaria.android.vanguard.devices.AsyncTaskUpdateDevice
import com.talvaria.android.vanguard.settings.ServiceUpdateSettings
import com.talvaria.android.vanguard.settings.SettingsUtils
import com.talvaria.android.vanguard.users.ServiceGetUserInformation

/**
 * Provide tools to setup Vanguard user.
 */
object SetupUser {
  private val CLASS_TAG = SetupUser::class.java.simpleName

  /** This will perform the 'registerDevice' call but also perform house maintenance and update the settings of the SDK.
   */
  @JvmStatic
  fun initialTasks(context: Context, user: VGDUser, completeListener: IVGDUserManagerCompleteListener?) {

    // No longer is it the first run
    val tag = CLASS_TAG
    VGDLogger.d(tag, "We got the access_token from dashbaord - Set it as not the first run")
    // The first-run flag is cleared before any network work, so it stays cleared even if the steps
    // below fail.
    SettingsUtils.setIsFirstRun(context, false)

    //grab some initial data
    VGDLogger.v(tag, "Fetch User Information")
    // This and the settings update are started without waiting; the listener never hears their
    // outcome.
    ServiceGetUserInformation.start(context)

    //grab any new settings
    VGDLogger.v(tag, "Update Settings from Server")
    ServiceUpdateSettings.updateSettings(context)

    // Connect to the backend (Validate against the server)
    VGDLogger.d(tag, "AsyncTaskUpdateDevice launching")
    // Only the device update reports back. The same user is passed on success with a null error,
    // and on failure with the HTTP status and message. With a null listener the result is dropped.
    AsyncTaskUpdateDevice(context, object : AsyncTaskUpdateDevice.IAsyncTaskUpdateDeviceListener {
      override fun onDeviceCreated(message: String?) {
        completeListener?.onComplete(user, null)
      }

      override fun onDeviceCreationFailed(httpStatusCode: Int, message: String?) {
        completeListener?.onComplete(user, VGDError(httpStatusCode, message))
      }
    }).execute()
  }
}
