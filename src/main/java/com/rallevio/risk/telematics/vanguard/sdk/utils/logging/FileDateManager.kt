/*
 * Maps a date to a name of the form label_date.log, and reads the date back, giving null for
 * foreign names or text the format rejects.
 */
package com.rallevio.risk.telematics.vanguard.sdk.utils.logging

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Names dated files "<label>_<date>.log" and reads the date back from such a name.
 */
class FileDateManager(private val dateFormat: SimpleDateFormat, private val label: String) {

    fun fileNameForDate(date: Date): String = "${label}_${dateFormat.format(date)}.log"

    fun parseDateFromFileName(fileName: String): Date? {
        val datePart = fileName.removePrefix("${label}_").removeSuffix(".log")
        if (!fileName.startsWith("${label}_") || !fileName.endsWith(".log")) return null
        return try {
            // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
            // over.
            dateFormat.isLenient = false
            dateFormat.parse(datePart)
        } catch (e: ParseException) {
            null
        }
    }
}
