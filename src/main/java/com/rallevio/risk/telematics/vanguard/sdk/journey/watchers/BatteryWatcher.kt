/*
 * Builds a fresh battery snapshot on every read of metric: it fetches the last sticky
 * battery-changed broadcast, maps its raw extras onto BatteryMetric fields and adds the low
 * battery threshold read from the settings. The getter has no backing field, so nothing is cached
 * between reads.
 */
package com.rallevio.risk.telematics.vanguard.sdk.journey.watchers

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import com.rallevio.risk.telematics.vanguard.sdk.journey.data.metrics.BatteryMetric
import com.rallevio.risk.telematics.vanguard.sdk.journey.data.metrics.BatteryMetric.BatteryHealth
import com.rallevio.risk.telematics.vanguard.sdk.journey.data.metrics.BatteryMetric.ChargeType
import com.talvaria.android.vanguard.settings.SettingsUtils

/**
 * Reads the battery state from the sticky battery broadcast, with the configured low battery threshold.
 */
internal class BatteryWatcher(private val context: Context) {

    val metric: BatteryMetric
        get() {
            // A null receiver makes this return the current sticky intent without registering
            // anything; the intent can be null, and every extra below then becomes null.
            val intent = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            // A level of 57 stays 57, while a missing level reads as the default -1 and becomes
            // null. A scale of 0 or below also becomes null, and an unplugged state or an unlisted
            // health code falls through to null.
            return BatteryMetric(
                level = intent?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)?.takeIf { it >= 0 },
                type = when (intent?.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)) {
                    BatteryManager.BATTERY_PLUGGED_AC -> ChargeType.AC_CHARGING
                    BatteryManager.BATTERY_PLUGGED_USB -> ChargeType.USB_CHARGING
                    BatteryManager.BATTERY_PLUGGED_WIRELESS -> ChargeType.WIRELESS_CHARGING
                    else -> null
                },
                health = when (intent?.getIntExtra(BatteryManager.EXTRA_HEALTH, 0)) {
                    BatteryManager.BATTERY_HEALTH_GOOD -> BatteryHealth.GOOD
                    BatteryManager.BATTERY_HEALTH_COLD -> BatteryHealth.COLD
                    BatteryManager.BATTERY_HEALTH_DEAD -> BatteryHealth.DEAD
                    BatteryManager.BATTERY_HEALTH_OVERHEAT -> BatteryHealth.OVERHEAT
                    BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> BatteryHealth.OVER_VOLTAGE
                    else -> null
                },
                scale = intent?.getIntExtra(BatteryManager.EXTRA_SCALE, -1)?.takeIf { it > 0 },
                threshold = SettingsUtils.getBatteryMonitoringThreshold(context).toFloat()
            )
        }
}
