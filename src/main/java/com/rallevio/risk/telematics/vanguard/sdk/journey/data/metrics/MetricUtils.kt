package com.rallevio.risk.telematics.vanguard.sdk.journey.data.metrics

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import com.rallevio.risk.telematics.vanguard.sdk.journey.data.LocationPulse
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger
import com.talvaria.android.vanguard.sqlite.ProviderMetrics
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * APIs to handle Metric operations that is exposed to LT-SDK.
 *
 * @see [Metric]
 * @see [ProviderMetrics]
 */
class MetricUtils(context: Context, private val mUserId: Int, dispatcher: CoroutineDispatcher = Dispatchers.IO) {

    private val mContentResolver: ContentResolver = context.contentResolver

    /**
     * The application context is kept, so this long-lived object never holds on to an Activity.
     */
    internal val mContext: Context = context.applicationContext

    private val dispatcher: CoroutineDispatcher

    /**
     * API to get all the [Metric]s saved for a journey.
     *
     * @param journeyId
     * @return List of all metrics saved for a journey.
     */
    fun getAllMetricDataForJourney(journeyId: Long): List<LNTMetric> {
        var metricData: MutableList<LNTMetric> = ArrayList()


        val whereArgs: Array<String> = arrayOf(journeyId.toString(), mUserId.toString())

        // Sorting on "a" returns the metrics in ascending timestamp order.
        val cursor = mContentResolver.query(
                ProviderMetrics.getMetricsQueryAll(mContext),
                null,
                "c=? AND b=? ",
                whereArgs,
                "a ASC")

        try {
            // moveToFirst is false for an empty result, so an empty journey also logs "Cursor
            // null" and returns an empty list.
            if (cursor != null && cursor.moveToFirst()) {

                while (!cursor.isAfterLast) {
                    val metricLabel = cursor.getString(cursor.getColumnIndex("d"))
                    // A failing row is logged and skipped. The loop still advances, so the
                    // remaining rows are read.
                    try {
                        val metricValue = cursor.getString(cursor.getColumnIndex("e"))
                        val time = cursor.getLong(cursor.getColumnIndex("a"))

                        val timeZone = cursor.getString(cursor.getColumnIndex("g"))
                        // For an id it does not recognise, TimeZone.getTimeZone returns GMT
                        // instead of failing.
                        val mTimeZone = TimeZone.getTimeZone(timeZone)


                        metricData.add(LNTMetric.buildMetric(metricLabel, metricValue, time, mTimeZone))
                    } catch (e: Exception) {
                        VGDLogger.e(CLASS_TAG, "While trying to read the current metric $metricLabel from the database: $e")
                    }

                    cursor.moveToNext()
                }
            } else {
                VGDLogger.d(CLASS_TAG, "Cursor null")
            }
        } catch (e: Exception) {
            VGDLogger.e(CLASS_TAG, "Exception when trying to get data from database: ", e)
        } finally {
            cursor?.close()
        }

        return metricData
    }

    /**
     * Returns the stored metrics of a journey followed by the metrics still held in memory.
     * [LNTMetric]
     */
    suspend fun getCurrentMetricData(journeyId: Long): ArrayList<LNTMetric> {
        val metricData: ArrayList<LNTMetric> = ArrayList()

        val currentList = getAllMetricDataForJourney(journeyId).toMutableList()

        for (currentMetric in currentList) {
            metricData.add(currentMetric)
        }
        VGDLogger.v(CLASS_TAG, "After getting Stored metric data: " + metricData.size)

        // Buffered values are not yet in the database, so listing them after the stored rows adds
        // them without repeating flushed ones.
        mutex.withLock {

            // internalMetricData is accessed from several coroutines,
            //  therefore reading it is guarded by the mutex
            VGDLogger.v(CLASS_TAG, "Internal metrics size: " + internalMetricData.size)

            for (currentValue in internalMetricData) {
                try {
                    // A buffered value with a missing or differently typed column fails its cast
                    // and is logged and skipped. The remaining values are still returned.
                    val metricLabel = currentValue["d"] as String
                    val metricValue = currentValue["e"] as String
                    val time = currentValue["a"] as Long
                    val timeZone = currentValue["g"] as String

                    val mTimeZone = TimeZone.getTimeZone(timeZone)

                    metricData.add(LNTMetric.buildMetric(metricLabel, metricValue, time, mTimeZone))
                } catch (exception: Exception) {
                    VGDLogger.e(CLASS_TAG, "While trying to read the current metric from memory: $exception")
                }

            }

        }

        return metricData
    }

    suspend fun insertMetric(journeyId: Long, currentMetric: LNTMetric, currentTimestamp: Long){
        val metricInsertData = ContentValues()
        metricInsertData.put("b", mUserId)
        metricInsertData.put("c", journeyId)
        metricInsertData.put("d", currentMetric.metricLabel)
        metricInsertData.put("e", currentMetric.value)
        metricInsertData.put("a", currentTimestamp)
        // The offset is taken at currentTimestamp, so it reflects daylight saving at that instant
        // rather than now.
        metricInsertData.put("f", TimeZone.getDefault().getOffset(currentTimestamp))
        metricInsertData.put("g", TimeZone.getDefault().id)

        mContentResolver.insert(ProviderMetrics.getMetricsInsert(mContext), metricInsertData)
    }

    /**
     * Utility method to call recordLocationMetric. Converting the Location received to LNT
     * expected format {@link LNTMetric}.
     *
     * @param locationPulse the current Location object
     */
    suspend fun recordSingleLocation(locationPulse: LocationPulse, sCurrentJourneyID: Long, timeUTC: Long, currentTimeMillis: Long) {

            val cv = ContentValues()


            // If, for some reason, this location is older than 24 hours then do not save it
            if (locationPulse.time < currentTimeMillis - 86400000L) {
                VGDLogger.v(CLASS_TAG, "Time now: " + Date(currentTimeMillis))
                VGDLogger.v(CLASS_TAG, "Time Location: " + Date(locationPulse.time))

                VGDLogger.i(CLASS_TAG, String.format("Ignoring the location, object time is >24h ago (Pulse time %1\$s)", locationPulse.time))
                return
            }

            // Locale.US keeps the decimal separator a dot, so commas only separate the six fields.
            // For example: "51.5000000,-0.1200000,12.345,90.000000,5.000,30.00".
            val formattedLocation = String.format(Locale.US, "%.7f,%.7f,%.3f,%.6f,%.3f,%.2f", locationPulse.latitude, locationPulse.longitude, locationPulse.speed, locationPulse.bearing, locationPulse.accuracy, locationPulse.altitude)

            // For location, time in UTC is passed down to the method 'recordLocationMetric'
            recordLocationMetric(sCurrentJourneyID, LNTMetric.PULSE.label, formattedLocation, timeUTC)
    }

    /**
     * Utility method to save the Location object to the DB.
     * - It bulk inserts all the locations
     *
     * @param currentJourneyID Valid Journey ID to be saved for location object
     * @param metric           Class name of the location in [LNTMetric.PULSE]
     * @param value            GPS co-ordinate information for location
     * @param dateMillis       Timestamp at which location update was received
     */
    private suspend fun recordLocationMetric(currentJourneyID: Long, metric: String, value: String, dateMillis: Long) {
        val cv = ContentValues()

        cv.put("b", mUserId)
        cv.put("c", currentJourneyID)
        cv.put("d", metric)
        cv.put("e", value)
        cv.put("a", dateMillis)
        cv.put("f", TimeZone.getDefault().getOffset(dateMillis))
        cv.put("g", TimeZone.getDefault().id)


        // Simultaneous calls to this method have to be thread-sync, otherwise values
        //  of internalMetricData are not set correctly, i.e. values get lost
        mutex.withLock {
            internalMetricData.add(cv)
            // The flush and the clear run inside the same lock. No other add can land between the
            // bulk insert and the clear, so no value is dropped unsaved.
            if (internalMetricData.size >= MetricUtils.NUMBER_OF_METRICS_TO_BULK_INSERT) {

                // If this throws, the clear is skipped and the buffered values stay in memory. The
                // lock is still released as the exception leaves withLock.
                bulkInsertMetricsSynchronous(internalMetricData)
                internalMetricData.clear()
            }
        }

    }

    /**
     * To save remaining location objects present in the internal list to the DB.
     */
    suspend fun insertRemainingMetrics() {
        mutex.withLock {
            bulkInsertMetricsSynchronous(internalMetricData)
            internalMetricData.clear()
        }
    }

    /**
     * Block to bulk insert list of all the metrics into the DB.
     *
     * @param bulkValues List of metrics that needs to be saved
     */
    internal suspend fun bulkInsertMetricsSynchronous(bulkValues: List<ContentValues>) {
        // The insert runs on the injected dispatcher, Dispatchers.IO by default. Callers holding
        // the mutex keep it across this suspension.
        withContext(dispatcher, MetricUtilsBulkInsertMetricsSynchronousClosure(bulkValues, this))
    }

    companion object {

        private const val NUMBER_OF_METRICS_TO_BULK_INSERT = 100

        internal val CLASS_TAG = MetricUtils::class.java.simpleName


        fun deleteLocationsFromEndOfJourney(context: Context, currentJourneyId: Long, userId: Int, thresholdInMillis: Long) {
            val locationMetricsCursor: Cursor?
            VGDLogger.v(CLASS_TAG, "Trying to purge all locations past " + thresholdInMillis + " ms.")
            var deleteID = 0

            val selectionArgs: Array<String> = arrayOf(currentJourneyId.toString(), userId.toString(), LNTMetric.PULSE.label)


            locationMetricsCursor = context.contentResolver.query(
                    ProviderMetrics.getMetricsQueryAll(context),
                    null,
                    "c=? AND b=? AND d=?",
                    selectionArgs,
                    "_id ASC")
            // With no stored pulses for this journey and user, nothing is scanned or deleted.
            if (locationMetricsCursor!!.count > 0) {
                try {
                    if (locationMetricsCursor.moveToFirst()) {
                        do {
                            val timeLong = locationMetricsCursor.getLong(locationMetricsCursor.getColumnIndex("a"))
                            // Rows are scanned in _id order, and the scan stops at the first row
                            // whose time is strictly greater than thresholdInMillis. A row exactly
                            // at the threshold is not a match.
                            if (timeLong > thresholdInMillis) {
                                deleteID = locationMetricsCursor.getInt(locationMetricsCursor.getColumnIndex("_id"))
                                VGDLogger.v(CLASS_TAG, "Found a location greater than our timestamp $deleteID")
                                break
                            }
                        } while (locationMetricsCursor.moveToNext())
                    }
                } catch (e: Exception) {
                    VGDLogger.e(CLASS_TAG, "While trying to find the first location with a timestamp greater than trimTimeMs: $e")
                } finally {
                    locationMetricsCursor.close()
                }

                // deleteID stays 0 when no row passes the threshold or the scan threw, and then
                // nothing is deleted. The delete uses "_id > ?", so the first location past the
                // threshold is kept and only the rows after it are removed.
                if (deleteID > 0) {
                    VGDLogger.d(CLASS_TAG, "Deleting all locations following pulse: $deleteID.")

                    val deleteLocationArguments: Array<String> = arrayOf(currentJourneyId.toString(), deleteID.toString(), LNTMetric.PULSE.label)
                    val where = "c = ?  AND _id > ? AND d = ?"

                    val deletedCount: Int = context.contentResolver.delete(ProviderMetrics.getMetricsDelete(context), where, deleteLocationArguments)
                    VGDLogger.v(CLASS_TAG, "Locations successfully deleted, count:$deletedCount")
                }
            }
        }
    }

    private var internalMetricData: MutableList<ContentValues> = ArrayList<ContentValues>()
    private val mutex = Mutex()

    /**
     * Class constructor
     *
     * @param context           Context the application context and content resolver are taken from
     * @param mUserId           A user ID
     * @param dispatcher        Dispatcher the bulk inserts run on
     */
    init {
        this.dispatcher = dispatcher
    }

}
