package com.rallevio.risk.telematics.vanguard.sdk.journey

import android.net.Uri
import android.os.Build
import com.rallevio.risk.telematics.vanguard.sdk.VGDJourney
import com.rallevio.risk.telematics.vanguard.sdk.journey.data.metrics.LNTMetric
import com.rallevio.risk.telematics.vanguard.sdk.model.VGDTelematicsId
import com.talvaria.android.wunelliutilities.ConversionUtils
import java.util.TimeZone

object JourneyUploadUtils {
    /**
     * Creates CSV file data content from the given journey for the specified telematics id.
     *
     * @param journey The V4 journey
     * @param telematicsId The telematics id
     *
     * @return CSV string data content
     */
    @JvmStatic
    fun createV4CsvFileContent(journey: VGDJourney, telematicsId: VGDTelematicsId, deviceId: String): String {
        val csvContent = StringBuilder(0)

        val metrics = journey.metrics
        var firstTripMetric: LNTMetric? = null
        var lastTripMetric: LNTMetric? = null

        // To create the CSV file content, only append the information where we have a trip head (the first metric) and a trip tail (the last)
        for (journeyMetric in metrics) {
            // Only PULSE rows bound the trip. The first and last PULSE supply the timestamps for
            // the header, START and STOP rows, while other metrics can fall before or after them.
            if (LNTMetric.PULSE.label == journeyMetric.metricLabel) {
                if (firstTripMetric == null) {
                    firstTripMetric = journeyMetric
                }
                lastTripMetric = journeyMetric
            }
        }

        // With no PULSE metric nothing is appended, so the result is an empty string.
        if (firstTripMetric != null && lastTripMetric != null) {
            // META INFO
            appendMetaToStringBuilder(
                csvContent,
                firstTripMetric.metricDateTime,
                firstTripMetric.metricTimeZone,
                telematicsId,
                deviceId,
                journey.journeyId.toString()
            )

            // TRIP INFO
            // This has no dependency on the token
            appendTripInfoToStringBuilder(
                csvContent,
                firstTripMetric.metricDateTime,
                firstTripMetric.metricTimeZone,
                telematicsId.telematicsId, deviceId
            )

            // METRICS
            appendSharedMetrics(
                csvContent,
                firstTripMetric,
                lastTripMetric,
                journey,
                metrics,
                deviceId
            )
        }

        return csvContent.toString()
    }

    @Deprecated("This supports the old GTP API Monolith.  We now use the v2.0 API.")
    @JvmStatic
    fun createV4CsvFileContent(journey: VGDJourney, userToken: String?, deviceId: String): String {
        val csvContent = StringBuilder(0)

        val metrics = journey.metrics
        var firstTripMetric: LNTMetric? = null
        var lastTripMetric: LNTMetric? = null

        // To create the CSV file content, only append the information where we have a trip head (the first metric) and a trip tail (the last metric)
        for (journeyMetric in metrics) {
            // This matches PULSE by type, whereas the other overload compares metric labels.
            if (journeyMetric is LNTMetric.PULSE) {
                if (firstTripMetric == null) {
                    firstTripMetric = journeyMetric
                }
                lastTripMetric = journeyMetric
            }
        }

        // Once a PULSE exists, a null userToken throws a NullPointerException when the header row
        // is built.
        if (firstTripMetric != null && lastTripMetric != null) {
            // HEADER
            appendV4MetricToStringBuilder(
                csvContent, firstTripMetric.metricDateTime, firstTripMetric.metricTimeZone,
                LNTMetric.HEADER.code, userToken!!, journey.journeyId.toString()
            )

            // METRICS
            appendSharedMetrics(
                csvContent,
                firstTripMetric,
                lastTripMetric,
                journey,
                metrics,
                deviceId
            )
        }

        return csvContent.toString()
    }

    /**
     * Appends the metrics shared by all content generators: device state, start, every journey metric and stop.
     *
     * @param csvContent
     * @param firstTripMetric
     * @param lastTripMetric
     * @param journey
     * @param metrics
     */
    private fun appendSharedMetrics(
        csvContent: StringBuilder,
        firstTripMetric: LNTMetric,
        lastTripMetric: LNTMetric,
        journey: VGDJourney,
        metrics: ArrayList<LNTMetric>,
        deviceId: String
    ) {
        // Rows are written in a fixed order: device state, START, every metric in list order, then
        // STOP.
        appendV4MetricToStringBuilder(
            csvContent,
            firstTripMetric.metricDateTime,
            firstTripMetric.metricTimeZone,
            LNTMetric.DEVICE_STATE.code,
            deviceId, "android", Build.VERSION.RELEASE, Build.ID, Build.MODEL, "android",
            Build.MANUFACTURER
        )
        // START
        appendV4MetricToStringBuilder(
            csvContent,
            firstTripMetric.metricDateTime,
            firstTripMetric.metricTimeZone,
            LNTMetric.START.code,
            journey.recordStartType.toString(), journey.startLocality ?: ""
        )

        // remaining metrics
        for (metric in metrics) {
            // Every metric is written, including the PULSE rows that bound the trip, with its own
            // time and time zone.
            appendV4MetricToStringBuilder(
                csvContent, metric.metricDateTime, metric.metricTimeZone,
                metric.metricCode, metric.value
            )
        }

        // STOP
        appendV4MetricToStringBuilder(
            csvContent,
            lastTripMetric.metricDateTime,
            lastTripMetric.metricTimeZone,
            LNTMetric.STOP.code,
            journey.recordStopType.toString(), journey.endLocality ?: "", journey.journeyRole.toString()
        )
    }

    /**
     *
     * Appends VGLauncher Version 4 specific metric to the given string builder.
     *
     * @param sb String builder
     * @param epochTimestamp Epoch timestamp
     * @param timezone Time zone
     * @param metricCode Metric code
     * @param values Metric values
     */
    private fun appendV4MetricToStringBuilder(
        sb: StringBuilder?,
        epochTimestamp: Long,
        timezone: TimeZone?,
        metricCode: Int,
        vararg values: String
    ) {
        // A null time zone or builder drops the row silently, so the output can be missing rows
        // without any error.
        if (sb != null && timezone != null) {
            val sdf = ConversionUtils.EpochToLocalTime(epochTimestamp, timezone)

            sb.append(sdf)
            sb.append("|")
            sb.append(metricCode)
            sb.append("|")

            // Encode when appending to avoid issues with special characters and/or spaces values
            for (i in values.indices) {
                // Uri.encode keeps ',' literal and percent-encodes '|', spaces and line breaks.
                // Values therefore cannot break the "time|code|values" layout, but a ',' inside a
                // value reads as a field separator.
                sb.append(Uri.encode(values[i], ","))
                sb.append(if (i < values.size - 1) "," else "")
            }

            // Each row ends with the platform line separator, for example "<local
            // time>|<code>|v1,v2" followed by "\n" on Android.
            sb.append(System.getProperty("line.separator"))
        }
    }

    /**
     * Appends meta information to the given string builder.
     *
     * @param sb
     * @param epochTimestamp
     * @param timezone
     * @param telematicsId
     * @param deviceId
     * @param values
     */
    private fun appendMetaToStringBuilder(
        sb: StringBuilder?,
        epochTimestamp: Long,
        timezone: TimeZone?,
        telematicsId: VGDTelematicsId,
        deviceId: String,
        vararg values: String
    ) {
        // Header token combines the telematics id and the device id
        val headerTokenMetaInfo = telematicsId.telematicsId + '#' + deviceId

        // Prepend the header token to the given values
        val newValues = arrayOfNulls<String>(values.size + 1)
        newValues[0] = headerTokenMetaInfo

        // This shifts the caller's values one slot right so the header token is always the first
        // field.
        System.arraycopy(values, 0, newValues, 1, values.size)

        if (sb != null && timezone != null) {
            val sdf = ConversionUtils.EpochToLocalTime(epochTimestamp, timezone)

            sb.append(sdf)
            sb.append("|")
            sb.append(LNTMetric.HEADER.code)
            sb.append("|")

            // Lastly, use URL encoding for all values we are writting
            for (i in 0..newValues.size - 1) {
                // '#' stays unencoded so the token keeps its separator. For example, id "T1",
                // device "D9" and journey "42" give "T1#D9,42".
                sb.append(Uri.encode(newValues[i], ",#"))
                sb.append(if (i < newValues.size - 1) "," else "")
            }

            sb.append(System.getProperty("line.separator"))
        }
    }

    /**
     * Appends trip information to the given string builder.
     *
     * @param sb
     * @param epochTimestamp
     * @param timezone
     * @param values
     */
    private fun appendTripInfoToStringBuilder(
        sb: StringBuilder?,
        epochTimestamp: Long,
        timezone: TimeZone?,
        vararg values: String
    ) {
        if (sb != null && timezone != null) {
            val sdf = ConversionUtils.EpochToLocalTime(epochTimestamp, timezone)

            sb.append(sdf)
            sb.append("|")
            // The trip info row uses the literal code "00" rather than an LNTMetric code.
            sb.append("00")
            sb.append("|")

            // Encode when appending to avoid issues with special characters or spaces in the values
            for (i in values.indices) {
                sb.append(Uri.encode(values[i], ","))
                sb.append(if (i < values.size - 1) "," else "")
            }

            sb.append(System.getProperty("line.separator"))
        }
    }
}
