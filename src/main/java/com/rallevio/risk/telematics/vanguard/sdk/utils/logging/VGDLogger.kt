/*
 * Acts as a static front that forwards log calls and level changes to a single replaceable Logger
 * held in the companion. Until plant or plantWithContext installs one, every call is quietly
 * dropped by the null-safe call. plantWithContext creates a VanguardFileLogger only once and
 * applies the level stored in settings, while plant replaces whatever is installed.
 */
package com.rallevio.risk.telematics.vanguard.sdk.utils.logging

import android.content.Context

import com.talvaria.android.vanguard.settings.SettingsUtils

import kotlin.jvm.JvmStatic

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class VGDLogger {

    /**
     * Levels run from EXCEPTION at 0 to VERBOSE at 4, each paired with a one-letter tag.
     */
    enum class LogLevel(val level: Int, val tag: String) {
        EXCEPTION(0, "e"),
        WARNING(1, "w"),
        INFO(2, "i"),
        DEBUG(3, "d"),
        VERBOSE(4, "v")
    }

    companion object {

        /**
         * Volatile makes a logger written by one thread visible to the others, which the unlocked
         * null checks in plantWithContext depend on.
         */
        @Volatile
        private var logger: Logger? = null
        /**
         * This scope is handed to every VanguardFileLogger created here and lasts as long as the
         * companion. Nothing in this class cancels it.
         */
        private val applicationLoggingScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

        @Deprecated("See logs on [VGDLogger.plantWithContext].")
        fun isLoggerSet(): Boolean {
            return logger != null
        }

        @JvmStatic
        fun plant(tree: Logger) {
            // The logger is replaced with no lock and no check. Calling plant after
            // plantWithContext discards the file logger, and calling it first makes
            // plantWithContext do nothing.
            logger = tree
        }

        @JvmStatic
        fun plantWithContext(context: Context) {
            // The outer check skips locking once a logger exists. The inner check stops two
            // threads that both saw null from each creating a file logger.
            if (logger == null) {
                synchronized(this) {
                    if (logger == null) {
                        logger = VanguardFileLogger(context, applicationLoggingScope)
                        // The level from settings is applied only when the logger is created here;
                        // plant does not apply it.
                        setLoggingLevel(logLevel = SettingsUtils.getLogLevel(context))
                    }
                }
            }
        }

        @JvmStatic
        fun w(tag: String, message: String) {
            logger?.w(tag, message)

        }
        @JvmStatic
        fun i(tag: String, message: String) {
            logger?.i(tag, message)

        }

        @JvmStatic
        fun v(tag: String, message: String) {
            logger?.v(tag, message)

        }

        @JvmStatic
        fun d(tag: String, message: String) {
            logger?.d(tag, message)
        }

        @JvmStatic
        fun e(tag: String, message: String) {
            logger?.e(tag, message)

        }

        @JvmStatic
        fun e(tag: String, message: String, throwable: Throwable) {
            logger?.e(tag, message, throwable)
        }

        @Deprecated("This code is legacy support.  Please use the type-safe version ")
        @JvmStatic
        fun setLoggingLevel(logLevel: Int) {
            // Both setLoggingLevel overloads do nothing while no logger is installed, so a level
            // set before planting is lost.
            logger?.setLogLevel(logLevel)
        }

        @JvmStatic
        fun setLoggingLevel(logLevel: LogLevel) {
            logger?.setLogLevel(logLevel)
        }
    }

    /**
     * Every method here is empty, so planting this logger discards all messages and level changes.
     */
    class AndroidLogger : Logger() {
        override fun e(tag: String, message: String) {}
        override fun e(tag: String, message: String, throwable: Throwable) {}
        override fun d(tag: String, message: String) {}
        override fun v(tag: String, message: String) {}
        override fun i(tag: String, message: String) {}
        override fun w(tag: String, message: String) {}
        override fun setLogLevel(logLevel: Int) {}
        override fun setLogLevel(logLevel: LogLevel) {}
    }

    /**
     * A Logger must implement both the Int and the LogLevel setLogLevel overloads, because the
     * facade forwards each one directly.
     */
    abstract class Logger {
        abstract fun e(tag: String, message: String)
        abstract fun e(tag: String, message: String, throwable: Throwable)
        abstract fun d(tag: String, message: String)
        abstract fun v(tag: String, message: String)
        abstract fun i(tag: String, message: String)
        abstract fun w(tag: String, message: String)
        abstract fun setLogLevel(logLevel: Int)
        abstract fun setLogLevel(logLevel: LogLevel)
    }

}
