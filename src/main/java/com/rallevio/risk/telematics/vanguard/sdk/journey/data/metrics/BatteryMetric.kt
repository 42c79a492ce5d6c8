package com.rallevio.risk.telematics.vanguard.sdk.journey.data.metrics

import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger

/**
 * A data class that represents the value of a battery.
 * @property level a level that determines how fully a battery is charged, 0 means it's empty,
 *                  and [scale] level means it's full.
 * @property type an enum class that has the type of the charge.
 * @property health an enum class that has the type battery health.
 * @property scale the maximum battery level.
 * @property threshold the minimum battery percentage threshold required to run journey.
 */

public data class BatteryMetric (
    val level: Int? = null,
    val type: ChargeType? = null,
    val health: BatteryHealth? = null,
    val scale: Int? = null,
    val threshold: Float? = null
) {
    companion object {
        private const val DEFAULT_SCALE = 100
        private val CLASS_TAG = this::class.java.declaringClass.simpleName
    }
    /**
     * The enum class that represents what's the type of the charger that's connected to the unit.
     */
    enum class ChargeType {
        AC_CHARGING,
        USB_CHARGING,
        WIRELESS_CHARGING
    }

    /**
     * The enum class that represents the battery health.
     */
    enum class BatteryHealth {
        GOOD,
        COLD,
        DEAD,
        OVERHEAT,
        OVER_VOLTAGE
    }

    /**
     * Indicates whether the charger is connected or not.
     */
    fun isCharging(): Boolean {
        // Any non-null charge type, including wireless, counts as charging.
        return type != null
    }

    /**
     * Provides the current battery percentage based on [level] and [scale] if available.
     *
     * @return The battery percentage, or `null` if [level] is `null`.
     */
    fun percentage(): Float? {
        // With no scale, level is taken as already a percentage. For example, level 45 with scale
        // 200 gives 22.5, and level 45 with no scale gives 45.0.
        return level?.let {
            // A scale of 0 gives Infinity, or NaN when level is also 0.
            scale?.let { localScale ->
                (it.toFloat().div(localScale)*DEFAULT_SCALE)
            }?:(it.toFloat().div(DEFAULT_SCALE)*DEFAULT_SCALE)
        }
    }
    /**
     * Indicates whether the current battery percentage is less than or equal to
     * the stopping threshold percentage.
     *
     * @return `true` if [isCharging] is `false` and [level]
     * percentage is less than or equal to [threshold], otherwise `false`.
     */
    fun shouldStop(): Boolean {
        // Returns false when either level or threshold is null, so missing data never stops a
        // journey.
        return percentage()?.let { percentage ->
            threshold?.let {
                VGDLogger.v(
                    CLASS_TAG,
                    "Level: $level, Scale: $scale, Percentage: $percentage, threshold: $threshold"
                )
                // The comparison is inclusive: 20.0% against a threshold of 20 stops. While
                // charging this never stops.
                !isCharging() && percentage <= it
            } ?: false
        } ?: false
    }
}
