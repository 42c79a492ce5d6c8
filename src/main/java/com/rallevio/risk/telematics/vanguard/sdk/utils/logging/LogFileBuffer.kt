package com.rallevio.risk.telematics.vanguard.sdk.utils.logging

import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger.LogLevel
import java.io.File
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * The [AdaptiveBuffer] of a [VanguardFileLogger]: appends the buffered lines to the day's log file
 * (filesDir/vanguard_yyyyMMdd.log) and clears stale log files when a new day's file starts.
 */
internal class LogFileBuffer(
    private val host: VanguardFileLogger,
    scope: CoroutineScope,
    maxSize: Int,
    criticalLevel: LogLevel,
    flushDelayMs: Long
) : AdaptiveBuffer(maxSize, flushDelayMs, criticalLevel, scope, host.dispatcher) {

    override suspend fun writeLogsToFile(logs: List<String>) {
        val newFile = withContext(host.dispatcher) {
            // The mutex keeps concurrent writes to the same file from interleaving.
            host.fileMutex.withLock {
                val file = File(VanguardFileLogger.getLogFolder(host.appContext), host.fileDateManager.fileNameForDate(Date()))
                // Checked before the append, so only the write that creates the day's file reports
                // it as new.
                val isNew = !file.exists()
                file.appendText(logs.joinToString(separator = "\n", postfix = "\n"))
                isNew
            }
        }
        // Runs after the lock is released, once per newly created day file.
        if (newFile) host.clearStaleLogs()
    }
}
