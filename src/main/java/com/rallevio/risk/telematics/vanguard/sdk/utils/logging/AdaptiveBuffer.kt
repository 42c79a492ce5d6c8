package com.rallevio.risk.telematics.vanguard.sdk.utils.logging

import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger.LogLevel
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/***
 * Provides adaptive buffering for logging.
 *
 */

abstract class AdaptiveBuffer(private val maxBufferSize: Int = 50, // Max logs to keep in memory before writing
                              private val flushDelayMS: Long = 60000L, // 60 seconds
                              private val minimumFlushLevel: LogLevel = LogLevel.EXCEPTION, // Minimum log level to trigger immediate flush
                              private val coroutineScope: CoroutineScope,
                              private val dispatcher: CoroutineDispatcher = Dispatchers.Default
) {
    private val logBuffer = mutableListOf<String>()
    private val bufferMutex = Mutex()
    private var flushJobPending: Boolean = false

    companion object {
        /**
         * The companion's declaring class is AdaptiveBuffer, giving its simple name as the tag.
         */
        private val CLASS_TAG = this::class.java.declaringClass.simpleName
    }

    /***
     * Adds a log to the buffer to be flushed. If the buffer meets or exceeds the size specified in
     * [maxBufferSize] or the log level meets the threshold provided in [minimumFlushLevel], flush.
     *
     * Otherwise ensure the flush job is scheduled to flush logs after the delay.
     */
    suspend fun appendLog(log: String, level: LogLevel) {
        bufferMutex.withLock {
            logBuffer.add(log)

            // Lower level values rank higher, so a log at or above minimumFlushLevel in severity
            // flushes at once.
            if (logBuffer.size >= maxBufferSize || level.level <= minimumFlushLevel.level) {
                flushLogs()
            } else {
                // Ensure the flush is scheduled
                if (!flushJobPending) {
                    scheduleFlush()
                }
            }
        }
    }

    /**
     * Implement this method to use the contents of the buffer.
     */
    abstract suspend fun writeLogsToFile(logs: List<String>)

    private suspend fun flushLogs() {
        if (logBuffer.isEmpty()) return

        try {
            // The buffer is cleared only after the write succeeds, so a failed write keeps the
            // logs for the next flush.
            writeLogsToFile(logBuffer)
            logBuffer.clear()
        } catch (e: Exception) {
            VGDLogger.e(CLASS_TAG, "Error writing logs: ${e.message}")
        } finally {
            // Reset even on failure, so the next append schedules another delayed flush.
            flushJobPending = false
        }
    }

    private suspend fun scheduleFlush() {
        // Set under the caller's lock before launching, so only one delayed flush is pending at a
        // time.
        flushJobPending = true
        coroutineScope.launch {
            withContext(dispatcher) {
                delay(flushDelayMS)
                // Takes the same mutex as appendLog, so a delayed flush never overlaps an append.
                bufferMutex.withLock {
                    if (logBuffer.isNotEmpty()) {
                        flushLogs()
                    } else {
                        flushJobPending = false
                    }
                }
            }
        }
    }
}
