/*
 * Inserts metric rows through the content resolver in one bulk call, run as a suspend function
 * over a CoroutineScope. It takes its context and log tag from MetricUtils, then logs whether the
 * reported count matches the rows passed in.
 */
package com.rallevio.risk.telematics.vanguard.sdk.journey.data.metrics

import android.content.ContentValues

import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger
import com.talvaria.android.vanguard.sqlite.ProviderMetrics

import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine body that inserts the given metric rows in one bulk insert and logs the outcome.
 */
internal class MetricUtilsBulkInsertMetricsSynchronousClosure(
	private val bulkValues: List<ContentValues>?,
	private val utils: MetricUtils
) : suspend (CoroutineScope) -> Unit
{
	override suspend fun invoke(scope: CoroutineScope)
	{
		// Locks on the passed scope, so invocations sharing one scope run their inserts one at a
		// time.
		synchronized(scope)
		{
			// Null or empty input returns before the resolver is touched.
			if(bulkValues == null || bulkValues.isEmpty())
			{
				VGDLogger.w(MetricUtils.CLASS_TAG, "No bulk insert metrics passed in.")
				return
			}

			val values = bulkValues.toTypedArray()

			//Bulk insert the rows
			val bulkInsertCount = utils.mContext.contentResolver.bulkInsert(ProviderMetrics.getMetricsInsertBulk(utils.mContext), values)

			VGDLogger.v(MetricUtils.CLASS_TAG, "Bulk insert metric count: $bulkInsertCount")

			// For example, 5 rows passed and 5 reported logs success; any other count logs a
			// warning.
			if(bulkInsertCount == bulkValues.size)
			{
				VGDLogger.v(MetricUtils.CLASS_TAG, "Metrics dumped")
			}
			else
			{
				VGDLogger.w(MetricUtils.CLASS_TAG, "Insert doesn't match bulk values passed in. Bulk insert metrics count: $bulkInsertCount" + "bulk values count: ${bulkValues.size}")
			}
		}
	}
}
