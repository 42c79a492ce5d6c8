package com.rallevio.risk.telematics.vanguard.sdk.journey.watchers

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.media.AudioDeviceInfo
import android.media.AudioManager
import com.rallevio.risk.telematics.vanguard.sdk.journey.data.metrics.AudioRouteMetric
import com.rallevio.risk.telematics.vanguard.sdk.journey.data.metrics.AudioRouteMetric.AudioRoute

/**
 * Reads the route the audio output currently takes.
 */
internal class AudioRouteWatcher(private val context: Context) {

    /**
     * Suppresses the deprecation warning for isSpeakerphoneOn.
     */
    @Suppress("DEPRECATION")
    val metric: AudioRouteMetric
        get() {
            // With no audio service the route is reported as unknown, not as none.
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
                ?: return AudioRouteMetric(AudioRoute.ACCESSORY_UNKNOWN)
            val outputs = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS).map { it.type }
            val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager?
            return AudioRouteMetric(
                when {
                    uiModeManager?.currentModeType == Configuration.UI_MODE_TYPE_CAR -> AudioRoute.ACCESSORY_CAR
                    AudioDeviceInfo.TYPE_BLUETOOTH_A2DP in outputs || AudioDeviceInfo.TYPE_BLUETOOTH_SCO in outputs ->
                        AudioRoute.ACCESSORY_BLUETOOTH
                    AudioDeviceInfo.TYPE_WIRED_HEADSET in outputs || AudioDeviceInfo.TYPE_USB_HEADSET in outputs ->
                        AudioRoute.ACCESSORY_WIRED_HEADSET
                    AudioDeviceInfo.TYPE_WIRED_HEADPHONES in outputs -> AudioRoute.ACCESSORY_HEADPHONES
                    audioManager.isSpeakerphoneOn -> AudioRoute.ACCESSORY_LOUDSPEAKER
                    else -> AudioRoute.ACCESSORY_NONE
                }
            )
        }
}
