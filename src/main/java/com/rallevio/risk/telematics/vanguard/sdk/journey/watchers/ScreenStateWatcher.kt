/*
 * Builds a new screen snapshot on every read: interactivity comes from PowerManager and is null if
 * that service is absent, and brightness becomes null when the system has no such setting.
 */
package com.rallevio.risk.telematics.vanguard.sdk.journey.watchers

import android.content.Context
import android.os.PowerManager
import android.provider.Settings
import com.rallevio.risk.telematics.vanguard.sdk.journey.data.metrics.ScreenStateMetric

/**
 * Reads whether the screen is interactive and its brightness.
 */
internal class ScreenStateWatcher(private val context: Context) {

    val metric: ScreenStateMetric
        get() = ScreenStateMetric(
            (context.getSystemService(Context.POWER_SERVICE) as PowerManager?)?.isInteractive,
            try {
                Settings.System.getInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS)
            } catch (e: Settings.SettingNotFoundException) {
                null
            }
        )
}
