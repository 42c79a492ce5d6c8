package com.rallevio.risk.telematics.vanguard.sdk.journey.data.metrics

import java.util.Locale

/**
 * A class that represents a app state metric information.
 *
 * @property runningAppDetails information about the current running app.
 * @property vanguardDetails information about the Vanguard SDK.
 */
public data class ActivityMetric(
    val runningAppDetails: RunningAppDetails? = null,
    val vanguardDetails: VanguardDetails? = null
) {

    /**
     * A class that represents an running app info.
     *
     * @param packageName package name for running app also referred to as App Id.
     * @param applicationLabel App Name for running application.
     */
    data class RunningAppDetails(val packageName: String?, val applicationLabel: String?) {
        /**
         * Package names match regardless of case, but application labels must match exactly. Two
         * null package names count as equal.
         */
        override fun equals(other: Any?): Boolean {

            if (other is RunningAppDetails && !packageName.equals(other.packageName, true)) return false

            return other is RunningAppDetails && applicationLabel == other.applicationLabel
        }
        override fun hashCode(): Int {
            // Lowercased with Locale.ROOT so package names differing only in case hash alike, as
            // equals requires. A null package name contributes 0.
            var result = packageName?.lowercase(Locale.ROOT).hashCode()
            result = 31 * result + (applicationLabel?.hashCode() ?: 0)
            return result
        }
    }

    /**
     * A class that represents a version information,
     *  and gets added as a property to the journey data.
     *
     * @property versionName version name of the SDK.
     * @property versionCode version code of the SDK.
     * @property environmentType type of the environment.
     * @property appState current running state.
     */
    data class VanguardDetails(
        val versionName: String,
        val versionCode: Int,
        val environmentType: EnvironmentType,
        val appState: Boolean
    )

    /**
     * An enum class that represents the type of environment that is configured.
     */
    enum class EnvironmentType {
        PROD,
        TESTING,
        DEV,
        UNKNOWN
    }
}
