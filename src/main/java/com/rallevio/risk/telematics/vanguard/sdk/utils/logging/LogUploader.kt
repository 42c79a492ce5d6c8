/*
 * Uploads the device's compressed log archive, together with the user's comments, to the service
 * and reports the outcome to a listener. uploadLogs starts a coroutine on the main thread and
 * refuses to run while another upload is in progress, using a flag shared by every instance.
 * zipAndSendArchive then compresses the logs on the IO dispatcher and hands the archive to
 * sendLogsToServer, which builds a multipart POST and turns the response into a Result. Once an
 * archive exists, it is deleted whether the send succeeded, failed or threw.
 */
package com.rallevio.risk.telematics.vanguard.sdk.utils.logging

import android.content.Context

import com.google.gson.Gson
import com.rallevio.risk.telematics.vanguard.sdk.errors.VGDError
import com.rallevio.risk.telematics.vanguard.sdk.interfaces.ICompleteListener
import com.rallevio.risk.telematics.vanguard.sdk.model.VGDHttpRequest
import com.rallevio.risk.telematics.vanguard.sdk.model.VGDHttpTaskResult
import com.rallevio.risk.telematics.vanguard.sdk.model.VGDMultipartData
import com.rallevio.risk.telematics.vanguard.sdk.utils.Result
import com.rallevio.risk.telematics.vanguard.sdk.utils.SystemTimeProvider
import com.talvaria.android.vanguard.R
import com.talvaria.android.vanguard.settings.SettingsUtils
import com.talvaria.android.vanguard.utils.HTTPUtils
import com.talvaria.android.vanguard.utils.RestApi
import com.talvaria.android.vanguard.webservicepojo.LogSendRequest

import java.io.File
import java.io.IOException
import java.net.URL
import java.util.ArrayList
import java.util.HashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LogUploader(private val applicationContext: Context) {
    companion object {
        private const val METHOD_UPLOAD_DEVICE_LOG = "device/log"
        private val CLASS_TAG: String = LogUploader::class.java.simpleName
        /**
         * This flag sits in the companion, so all LogUploader instances share it. It is only read
         * and written inside coroutines on the main dispatcher, and nothing suspends between its
         * check and its set, so two calls cannot both pass the check.
         */
        private var sendLogsInProgress = false
    }

    /**
     * SupervisorJob keeps one failed upload coroutine from cancelling the scope for later calls.
     * Dispatchers.Main means the listener is always called on the main thread, because withContext
     * returns there.
     */
    private val applicationScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Upload the current log files to the server.
     * @param comments The comments to be uploaded with the log files.
     * @param completeListener A callback for monitoring the success or failure of the log upload.
     */
    fun uploadLogs(comments: String, completeListener: ICompleteListener) {
        VGDLogger.v(CLASS_TAG, "Trying to upload logs.")
        applicationScope.launch {
            // A second call made while the first is still waiting on the network sees true here.
            // It gets error code 1 at once and never touches the archive.
            if (sendLogsInProgress) {
                // The previous call hasn't finished, so report an error.
                val error = VGDError(
                    1,
                    applicationContext.getString(R.string.sending_log)
                )
                completeListener.onComplete(error)
                return@launch
            }

            sendLogsInProgress = true
            val sendLogResult = zipAndSendArchive(comments)
            if (sendLogResult is Result.Success) {
                completeListener.onComplete(null)
            } else {
                // Any result that is not Success is treated as a Failure carrying a VGDError, and
                // that error is handed to the listener.
                completeListener.onComplete((sendLogResult as Result.Failure<VGDError>).exception)
            }
            // The flag is cleared after the listener has been told of either outcome, so the next
            // call can proceed.
            sendLogsInProgress = false
        }
    }

    /**
     * When there are no logs to compress, the archive is null and this returns Success without any
     * network call, so the listener reports success.
     */
    private suspend fun zipAndSendArchive(userComments: String): Result<Unit, VGDError> =
        withContext(Dispatchers.IO) {
            // Get the current time to set the archive time
            VGDLogger.i(CLASS_TAG, "Sending logfiles.")
            VGDLogger.v(CLASS_TAG, "Trying to zip the archive.")
            val currentTime: Long = SystemTimeProvider().currentTimeMillis()
            val archive = VanguardFileLogger.compressLogArchive(applicationContext, currentTime)

            // There are no files
            if (archive == null) {
                return@withContext Result.Success(Unit)
            }
            VGDLogger.d(CLASS_TAG, "Received an archive: " + archive.absolutePath)

            // try to send the logs and cleanup in a finally block
            try {
                // The value of the try is whatever sendLogsToServer returns, so its own failures
                // (no connection, or a status other than 204) pass through unchanged. Only thrown
                // exceptions are replaced by the generic unable-to-send error.
                sendLogsToServer(userComments, archive)
            } catch (e: IOException) {
                // Exception, could not send logs to server
                VGDLogger.e(CLASS_TAG, "Could not send logs to server: ", e)
                Result.Failure(unabletoSendLogsToServer())
            } catch (e: Exception) {
                VGDLogger.e(CLASS_TAG, "Could not send logs to server: ", e)
                Result.Failure(unabletoSendLogsToServer())
            } finally {
                // Deletion happens after the result is computed but before withContext returns, so
                // a retry has to compress the logs again.
                VanguardFileLogger.deleteZipLog(applicationContext, archive)
            }
        }

    /**
     * This call blocks, which is why the caller runs it on IO. The connectivity check comes first:
     * with no connection it returns error code 0 and the no-internet message without building any
     * request.
     */
    private fun sendLogsToServer(userComments: String, archiveFile: File): Result<Unit, VGDError> {
        // Try to send the archive
        if (!HTTPUtils.isHTTPConnectionPossible(applicationContext, false)) {
            return Result.Failure(
                VGDError(
                    0,
                    applicationContext.getString(R.string.no_internet)
                )
            )
        }
        VGDLogger.v(CLASS_TAG, "We have a strong internet connection, trying to send logs.")
        // The base URL and the method path are joined with a slash, so a base that already ends in
        // a slash produces a double slash before device/log.
        val url = URL(
            java.lang.String.format(
                "%s/%s",
                SettingsUtils.getServiceBaseUrl(applicationContext),
                METHOD_UPLOAD_DEVICE_LOG
            )
        )
        // The LogSendRequest JSON travels as the multipart part named logDetails. The archive file
        // follows as the part named logFile.
        val logsInfo = Gson()
            .toJson(LogSendRequest(applicationContext, userComments))
        val requestHeaders: MutableMap<String, String> = HashMap(0)
        requestHeaders["accept"] = "application/json"
        requestHeaders["Accept-Charset"] = "UTF-8"
        val multipartParams: MutableList<VGDMultipartData> = ArrayList(0)
        multipartParams.add(
            VGDMultipartData(
                "logDetails",
                "application/json",
                logsInfo
            )
        )
        multipartParams.add(VGDMultipartData("logFile", archiveFile))
        val httpRequest: VGDHttpRequest = VGDHttpRequest(
            VGDHttpRequest.Method.POST,
            url.toString(),
            requestHeaders,
            null,
            60
        )
        httpRequest.setVGDMultipartData(multipartParams)
        val httpGeneralResult: VGDHttpTaskResult = RestApi.call(
            applicationContext,
            httpRequest,
            true,
            null
        )

        VGDLogger.v(
            CLASS_TAG,
            "Send logs to the server, result: " + httpGeneralResult.response?.statusCode
        )
        // Only status 204 counts as success. A 200 or any other status, or no response at all,
        // gives the unable-to-send failure.
        return if (httpGeneralResult.response != null
            && httpGeneralResult.response.statusCode == 204
        ) {
            Result.Success(Unit)
        } else {
            Result.Failure(unabletoSendLogsToServer())
        }
    }

    /**
     * This error shares code 0 with the no-internet error, so a listener can tell the two apart
     * only by the message. Only the in-progress error uses code 1.
     */
    private fun unabletoSendLogsToServer(): VGDError {
        return VGDError(
            0,
            applicationContext.getString(R.string.unable_send_log)
        )
    }
}
