/*
 * Defines a closed set of telemetry metric records, each holding a string value, a label, an
 * integer code, a timestamp and an optional time zone. Each nested subtype keeps its label and
 * code in its own companion object and passes them to the base constructor, so every instance of a
 * subtype carries the same label and code. The companion factory turns an incoming label into the
 * matching subtype by comparing it against those companion labels, and throws for any other label.
 */
package com.rallevio.risk.telematics.vanguard.sdk.journey.data.metrics

import java.security.InvalidParameterException
import java.util.TimeZone

/**
 * All five properties are read-only and set once by a subtype constructor. The time zone is
 * nullable because most subtypes default it to null, while the factory always passes a non-null
 * one.
 */
sealed class LNTMetric(
    val value: String,
    val metricLabel: String,
    val metricCode: Int,
    val metricDateTime: Long,
    val metricTimeZone: TimeZone?
) {
    companion object {
        // Creates the metric subtype whose label matches the given one
        @JvmStatic
        @Throws(InvalidParameterException::class)
        fun buildMetric(label: String, value: String, timestamp: Long, timeZone: TimeZone): LNTMetric {
            // Matching is exact, case-sensitive string equality against each subtype's companion
            // label, so "Start" or " start" falls to the else branch and throws. For example,
            // buildMetric("pulse", "x", 1000L, tz) returns a PULSE whose metricCode is 2 and whose
            // metricLabel is "pulse".
            return when (label) {
                HEADER.label -> HEADER(value, timestamp, timeZone)
                START.label -> START(value, timestamp, timeZone)
                PULSE.label -> PULSE(value, timestamp, timeZone)
                STOP.label -> STOP(value, timestamp, timeZone)
                DEVICE_STATE.label -> DEVICE_STATE(value, timestamp, timeZone)
                BATTERY_STATE.label -> BATTERY_STATE(value, timestamp, timeZone)
                SCREEN_STATE.label -> SCREEN_STATE(value, timestamp, timeZone)
                AUDIO_ROUTE.label -> AUDIO_ROUTE(value, timestamp, timeZone)
                CALL_STATE.label -> CALL_STATE(value, timestamp, timeZone)
                APPLICATION_STATE.label -> APPLICATION_STATE(value, timestamp, timeZone)
                NETWORK_STATE.label -> NETWORK_STATE(value, timestamp, timeZone)
                // A new subtype must also get a branch here; otherwise its label reaches the else
                // branch and the factory throws for it.
                CURRENT_APP.label -> CURRENT_APP(value, timestamp, timeZone)
                else -> throw InvalidParameterException("The provided metric label is a non-existent metric type.")
            }
        }
    }

    /**
     * The label here is "meta" rather than the class name, so the factory only builds a HEADER
     * from "meta". With every argument defaulted, HEADER() has an empty value, time 0 and a null
     * time zone.
     */
    class HEADER(value: String = "", metricDateTime: Long = 0, metricTimeZone: TimeZone? = null) :
        LNTMetric(value, label, code, metricDateTime, metricTimeZone) {
        companion object {
            @JvmStatic
            val code = 0
            @JvmStatic
            val label: String = "meta"
        }
    }

    class START(value: String = "", metricDateTime: Long = 0, metricTimeZone: TimeZone? = null) :
        LNTMetric(value, label, code, metricDateTime, metricTimeZone) {
        companion object {
            @JvmStatic
            val code = 1
            @JvmStatic
            val label = "start"
        }
    }

    /**
     * Unlike the other subtypes, PULSE has no defaults for time or time zone, so callers must
     * supply both, and the time zone cannot be null.
     */
    class PULSE(value: String = "", metricDateTime: Long, metricTimeZone: TimeZone) :
        LNTMetric(value, label, code, metricDateTime, metricTimeZone) {
        companion object {
            @JvmStatic
            val code = 2
            @JvmStatic
            val label = "pulse"
        }
    }

    class STOP(value: String = "", metricDateTime: Long = 0, metricTimeZone: TimeZone? = null) :
        LNTMetric(value, label, code, metricDateTime, metricTimeZone) {
        companion object {
            @JvmStatic
            val code = 3
            @JvmStatic
            val label = "stop"
        }
    }

    /**
     * Codes jump from 3 here to 10, so the codes in use are 0 to 3 and 10 to 17.
     */
    class DEVICE_STATE(value: String = "", metricDateTime: Long = 0, metricTimeZone: TimeZone? = null) :
        LNTMetric(value, label, code, metricDateTime, metricTimeZone) {
        companion object {
            @JvmStatic
            val code = 10
            @JvmStatic
            val label = "deviceState"
        }
    }

    class BATTERY_STATE(value: String = "", metricDateTime: Long = 0, metricTimeZone: TimeZone? = null) :
        LNTMetric(value, label, code, metricDateTime, metricTimeZone) {
        companion object {
            @JvmStatic
            val code = 11
            @JvmStatic
            val label = "batteryState"
        }
    }

    class SCREEN_STATE(value: String = "", metricDateTime: Long = 0, metricTimeZone: TimeZone? = null) :
        LNTMetric(value, label, code, metricDateTime, metricTimeZone) {
        companion object {
            @JvmStatic
            val code = 12
            @JvmStatic
            val label = "screenState"
        }
    }

    class AUDIO_ROUTE(value: String = "", metricDateTime: Long = 0, metricTimeZone: TimeZone? = null) :
        LNTMetric(value, label, code, metricDateTime, metricTimeZone) {
        companion object {
            @JvmStatic
            val code = 13
            @JvmStatic
            val label = "audioRoute"
        }
    }

    class CALL_STATE(value: String = "", metricDateTime: Long = 0, metricTimeZone: TimeZone? = null) :
        LNTMetric(value, label, code, metricDateTime, metricTimeZone) {
        companion object {
            @JvmStatic
            val code = 14
            @JvmStatic
            val label = "callState"
        }
    }

    class APPLICATION_STATE(value: String = "", metricDateTime: Long = 0, metricTimeZone: TimeZone? = null) :
        LNTMetric(value, label, code, metricDateTime, metricTimeZone) {
        companion object {
            @JvmStatic
            val code = 15
            @JvmStatic
            val label = "applicationState"
        }
    }

    class NETWORK_STATE(value: String = "", metricDateTime: Long = 0, metricTimeZone: TimeZone? = null) :
        LNTMetric(value, label, code, metricDateTime, metricTimeZone) {
        companion object {
            @JvmStatic
            val code = 16
            @JvmStatic
            val label = "networkState"
        }
    }

    /**
     * CURRENT_APP is the last subtype the factory matches, with the highest code, 17.
     */
    class CURRENT_APP(value: String = "", metricDateTime: Long = 0, metricTimeZone: TimeZone? = null) :
        LNTMetric(value, label, code, metricDateTime, metricTimeZone) {
        companion object {
            @JvmStatic
            val code = 17
            @JvmStatic
            val label = "currentApp"
        }
    }
}
