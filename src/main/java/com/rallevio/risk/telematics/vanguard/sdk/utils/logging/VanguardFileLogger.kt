/*
 * Formats log entries and passes them to a buffer that writes them to log files, and offers static
 * helpers that find those files, zip them and delete archives. Each level method launches a
 * coroutine on the given scope. That coroutine checks the configured level and the logToFile flag,
 * builds a pipe-separated line and appends it to the LogFileBuffer. The buffer gets this logger as
 * its host, along with the size, critical level and flush delay. clearStaleLogs runs on the
 * dispatcher and removes files whose name date is older than daysToKeepLogs.
 */
package com.rallevio.risk.telematics.vanguard.sdk.utils.logging

import android.content.Context
import android.util.Log
import com.rallevio.risk.mobile.telematics.vanguardshared.utils.LocaleUtils
import com.rallevio.risk.telematics.vanguard.sdk.utils.SystemTimeProvider
import com.rallevio.risk.telematics.vanguard.sdk.utils.TimeProvider
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger.LogLevel
import com.talvaria.android.wunelliutilities.CompressEncryptUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext

/**
 * maxBufferSize and flushDelayMs go only to the buffer, and dispatcher is used only by
 * clearStaleLogs.
 */
class VanguardFileLogger(
  context: Context,
  private val coroutineScope: CoroutineScope,
  private val maxBufferSize: Int = 50,
  private val timeProvider: TimeProvider = SystemTimeProvider(),
  internal val dispatcher: CoroutineDispatcher = Dispatchers.IO,
  private val flushDelayMs: Long = 60_000L
) : VGDLogger.Logger() {
  companion object {
    private const val LOG_FILE_LABEL = "vanguard"

    //Tag of the enclosing class for internal log messages
    internal val CLASS_TAG = this::class.java.declaringClass.simpleName

    @JvmStatic
    var maxDaysBackToZip = 5

    /**
     * Looks only at the direct children of filesDir, not subfolders, and returns an empty list
     * when the folder or its listing is null.
     */
    fun getAllLogfiles(context: Context): MutableList<File> {
      val list = mutableListOf<File>()
      val allFiles = getLogFolder(context)?.path?.let{ File(it)}
      VGDLogger.v(CLASS_TAG, "Current Directory: $allFiles")
      allFiles?.listFiles()?.filterNotNull()?.let{ fs ->
        for (file in fs) {
          VGDLogger.v(CLASS_TAG, "Current file: ${file.name}")
          // A match needs the label, an underscore, eight digits forming a year from 19xx or 20xx,
          // a month 01 to 12 and a day 01 to 31, then the log suffix.
          val fileNameIsCorrectFormat =
            file.name.matches("${LOG_FILE_LABEL}_(19|20)\\d\\d(0[1-9]|1[012])(0[1-9]|[12][0-9]|3[01]).log".toRegex())
          VGDLogger.v(CLASS_TAG, "Log matches REGEX? $fileNameIsCorrectFormat")
          if (fileNameIsCorrectFormat)
            list.add(file)
        }
      }
      return list
    }

    internal fun getLogFolder(context: Context): File?{
      return context.filesDir
    }

    /**
     * Returns null when no log files match, so callers must handle null. Otherwise the archive is
     * named with the label and the raw currentTime value.
     */
    fun compressLogArchive(context: Context, currentTime: Long): File?{
      val foundFiles =  getAllLogfiles(context)

      // Assigned only in the non-empty branch; the else returns before the read at the end.
      lateinit var archive: File

      if(foundFiles.isNotEmpty()){
        VGDLogger.v(CLASS_TAG, "Have log files to archive.")
        archive = File(getLogFolder(context),"${LOG_FILE_LABEL}_${currentTime}.zip")
        CompressEncryptUtils.archiveFilesAndDirectories(
          context,
          ArrayList(foundFiles),
          ArrayList(),
          archive,
          null,
          true
        )
      }else
        return null

      return archive
    }

    /**
     * A null archive is ignored, and a failed delete only logs a warning.
     */
    fun deleteZipLog(context: Context, archive: File?){
      if(archive != null && !archive.delete())
        VGDLogger.w(CLASS_TAG, "Could not delete archive at ${archive.absolutePath}")
    }
  }

  private var logLevel: LogLevel = LogLevel.INFO

  /**
   * Uses the same yyyyMMdd pattern as the file-name regex, so clearStaleLogs can read dates back
   * from names.
   */
  internal var fileDateManager = FileDateManager(
    SimpleDateFormat("yyyyMMdd", LocaleUtils.getLocale()),
    LOG_FILE_LABEL
  )

  private var useLogcat = true
  private var logToFile = true
  private var daysToKeepLogs = 7

  private var criticalLoggingLevel = LogLevel.WARNING
  internal val appContext = context.applicationContext

  internal val fileMutex = Mutex()


  /**
   * Constructed during initialisation with this as host, so it receives a partly built logger.
   * EXCEPTION entries are passed as the critical level.
   */
  private val adaptiveBuffer: AdaptiveBuffer = LogFileBuffer(
    host = this,
    scope = coroutineScope,
    maxSize = maxBufferSize,
    criticalLevel = LogLevel.EXCEPTION,
    flushDelayMs = flushDelayMs
  )

  /**
   * The pattern includes milliseconds and the zone offset.
   */
  private val inlineDateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", LocaleUtils.getLocale())

  @Deprecated("Please use the type safe version for all new code.  This is legacy support.")
  override fun setLogLevel(logLevel: Int){
    // 0 and 1 both map to EXCEPTION, and any other value leaves the current level unchanged.
    when(logLevel){
      0 -> this.logLevel = LogLevel.EXCEPTION
      1 -> this.logLevel = LogLevel.EXCEPTION
      2 -> this.logLevel = LogLevel.WARNING
      3 -> this.logLevel = LogLevel.INFO
      4 -> this.logLevel = LogLevel.DEBUG
      5 -> this.logLevel = LogLevel.VERBOSE
    }
  }

  override fun setLogLevel(logLevel: LogLevel){
    this.logLevel = logLevel
  }

  /**
   * No level check here, so error entries are written whenever logToFile is true.
   */
  override fun e(tag: String, message: String) {
    coroutineScope.launch {
      if (logToFile){
        val logLevel = LogLevel.EXCEPTION
        adaptiveBuffer.appendLog(formatFileLogString(logLevel, tag, message), logLevel)
      }
    }
  }

  override fun e(tag: String, message: String, throwable: Throwable) {
    coroutineScope.launch {
      if (logToFile) {
        val logLevel = LogLevel.EXCEPTION
        adaptiveBuffer.appendLog(
          formatFileLogString(
            logLevel,
            tag,
            message,
            throwable
          ), logLevel
        )
      }
    }
  }

  override fun w(tag: String, message: String) {
    coroutineScope.launch {
      // The entry is written only when the configured level's number is at least WARNING's; a
      // configured level with a smaller number filters it out.
      if (logLevel.level >= LogLevel.WARNING.level) {
        if (logToFile){
          val logLevel = LogLevel.WARNING
          adaptiveBuffer.appendLog(formatFileLogString(logLevel, tag, message), logLevel)
        }
      }
    }
  }

  override fun i(tag: String, message: String) {
    coroutineScope.launch {
      if (logLevel.level >= LogLevel.INFO.level) {
        if (logToFile){
          val logLevel = LogLevel.INFO
          adaptiveBuffer.appendLog(formatFileLogString(logLevel, tag, message), logLevel)
        }
      }
    }
  }

  override fun d(tag: String, message: String) {
    coroutineScope.launch {
      if (logLevel.level >= LogLevel.DEBUG.level) {
        if (logToFile){
          val logLevel = LogLevel.DEBUG
          adaptiveBuffer.appendLog(formatFileLogString(logLevel, tag, message), logLevel)
        }
      }
    }
  }

  override fun v(tag: String, message: String) {
    coroutineScope.launch {
      if (logLevel.level >= LogLevel.VERBOSE.level) {
        if (logToFile){
          val logLevel = LogLevel.VERBOSE
          adaptiveBuffer.appendLog(formatFileLogString(logLevel, tag, message), logLevel)
        }
      }
    }
  }

  private fun formatFileLogString(type: LogLevel, tag: String?, message: String, throwable: Throwable? = null): String {
    val timeStamp = inlineDateFormat.format(Date())

    // The stack trace follows the message directly with no separator. The timestamp comes from
    // Date() rather than timeProvider.
    return "${type.tag}|$timeStamp|$tag|$message" + (if(throwable != null) "${Log.getStackTraceString(throwable)}" else "")
  }

  internal suspend fun clearStaleLogs(){
    // File listing and deletion block, so they run on the dispatcher, which is IO by default.
    withContext(dispatcher){
      VGDLogger.v(CLASS_TAG, "Trying to clear stale logs.")
      try{
        //Grab all the existing files
        val foundFiles = getAllLogfiles(appContext)
        VGDLogger.v(CLASS_TAG, "Got a set of log files.")

        foundFiles.forEach{ f ->
          VGDLogger.v(CLASS_TAG, "Current log file: ${f.name}")
          try{
            //Check the age and if it's older than accepted, delete
            fileDateManager.parseDateFromFileName(f.name)?.let{ parsedDate ->
              VGDLogger.v(CLASS_TAG, "Log date: $parsedDate")
              //Older than a week? Delete!
              if(timeProvider.currentTimeMillis() - parsedDate.time > (daysToKeepLogs * 86400 * 1000L)) {
                // With daysToKeepLogs at 7 the limit is 7 × 86400 × 1000 = 604,800,000 ms. A file
                // whose name date is more than that before timeProvider's current time is deleted.
                if(!f.delete()) VGDLogger.w(CLASS_TAG, "Could not delete file, ${f.absolutePath}")
              }
            } ?: run {
              // Caught just below, so one unparsable name is logged and the loop moves on to the
              // next file.
              throw IllegalArgumentException("Filename was not of correct format.")
            }
          }catch(e: IllegalArgumentException){
            VGDLogger.e(CLASS_TAG,"Regex format was invalid: $e")
          }
        }
      }catch(e: Exception){
        // Any other failure, such as an error while listing, ends the whole pass and only logs the
        // exception.
        VGDLogger.e(CLASS_TAG, "When trying to clear stale logs: ", e)
      }
    }
  }
}
