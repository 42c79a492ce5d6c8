package com.rallevio.risk.telematics.vanguard.sdk.journey.watchers

import android.app.ActivityManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import androidx.core.content.pm.PackageInfoCompat
import com.rallevio.risk.telematics.vanguard.sdk.journey.data.metrics.ActivityMetric
import com.rallevio.risk.telematics.vanguard.sdk.journey.data.metrics.ActivityMetric.EnvironmentType
import com.rallevio.risk.telematics.vanguard.sdk.journey.data.metrics.ActivityMetric.RunningAppDetails
import com.rallevio.risk.telematics.vanguard.sdk.journey.data.metrics.ActivityMetric.VanguardDetails
import com.talvaria.android.vanguard.settings.SettingsUtils

/**
 * Reads the state of this application and, when [useActivityRecognition] is set, the app last moved to
 * the foreground (needs the usage access the user grants).
 */
internal class ActivityWatcher(private val context: Context, private val useActivityRecognition: Boolean) {

    companion object {
        /**
         * One hour: 3600000 ms.
         */
        private const val RUNNING_APP_LOOKBACK_MS = 3600000L
    }

    private val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
    private var runningApp: RunningAppDetails? = null
    /**
     * End of the last usage query, so the next query starts there and events are not read twice.
     * At 0 the first query falls back to the one hour lookback.
     */
    private var queriedUntil = 0L

    val metric: ActivityMetric
        get() = ActivityMetric(if (useActivityRecognition) runningAppDetails() else null, vanguardDetails())

    private fun runningAppDetails(): RunningAppDetails? {
        // Without the usage stats service, the last app found is returned unchanged.
        val usageStatsManager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager? ?: return runningApp
        val now = System.currentTimeMillis()
        // The window starts at the later of the last query's end and an hour back. Example: a call
        // 10 s after the previous one reads only those 10 s; after a two hour gap it reads the
        // last hour.
        val events = usageStatsManager.queryEvents(maxOf(queriedUntil, now - RUNNING_APP_LOOKBACK_MS), now)
        queriedUntil = now
        val event = UsageEvents.Event()
        var packageName: String? = null
        // The last foreground move in the window wins; with none, the previous app is kept.
        while (events?.getNextEvent(event) == true) {
            if (event.eventType == UsageEvents.Event.MOVE_TO_FOREGROUND) packageName = event.packageName
        }
        // Names are compared ignoring case, and the label is looked up only when the app has
        // changed.
        if (packageName != null && !packageName.equals(runningApp?.packageName, true)) {
            val label = try {
                context.packageManager.run { getApplicationLabel(getApplicationInfo(packageName, 0)).toString() }
            } catch (e: Exception) {
                // A failed label lookup still records the package, with a null label.
                null
            }
            runningApp = RunningAppDetails(packageName, label)
        }
        return runningApp
    }

    private fun vanguardDetails(): VanguardDetails {
        // getMyMemoryState fills in this process's importance; only IMPORTANCE_FOREGROUND counts
        // as foreground.
        val processInfo = ActivityManager.RunningAppProcessInfo().also { ActivityManager.getMyMemoryState(it) }
        // The name is matched ignoring case; a null or unlisted name gives UNKNOWN.
        val environmentType = when (SettingsUtils.getEnvironmentName(context)?.lowercase()) {
            "live", "prod" -> EnvironmentType.PROD
            "test", "uat" -> EnvironmentType.TESTING
            "dev" -> EnvironmentType.DEV
            else -> EnvironmentType.UNKNOWN
        }
        return VanguardDetails(
            packageInfo.versionName ?: "",
            PackageInfoCompat.getLongVersionCode(packageInfo).toInt(),
            environmentType,
            processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        )
    }
}
