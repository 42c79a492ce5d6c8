package com.rallevio.risk.telematics.vanguard.sdk.journey.pulse

import android.annotation.SuppressLint
import android.content.Context
import android.location.LocationManager
import android.os.Looper
import androidx.core.location.LocationListenerCompat
import com.rallevio.risk.telematics.vanguard.sdk.journey.CorrectTimeUseCase
import com.rallevio.risk.telematics.vanguard.sdk.journey.data.LocationPulse
import com.rallevio.risk.telematics.vanguard.sdk.utils.SystemTimeProvider
import com.rallevio.risk.telematics.vanguard.sdk.utils.TimeProvider
import com.rallevio.risk.telematics.vanguard.sdk.utils.logging.VGDLogger
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * Location pulses from the GPS provider of Android's [LocationManager], with their time corrected by
 * [CorrectTimeUseCase]. Pulses faster than [maximumJourneySpeedMs] are dropped as implausible.
 */
internal class AndroidLocationSource(
    private val context: Context,
    private val maximumJourneySpeedMs: Float,
    private val timeProvider: TimeProvider = SystemTimeProvider()
) : LocationSource {

    companion object {
        private val CLASS_TAG = AndroidLocationSource::class.java.simpleName
        /**
         * Updates are asked for every 1000 ms with a minimum distance of 0, so they keep coming
         * while the device stands still.
         */
        private const val UPDATE_INTERVAL_MS = 1000L
    }

    /**
     * The caller must hold location permission; without it requestLocationUpdates throws a
     * SecurityException.
     */
    @SuppressLint("MissingPermission")
    override fun getPulseSource(): Flow<LocationPulse> = callbackFlow {
        val correctTimeUseCase = CorrectTimeUseCase()
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val listener = LocationListenerCompat { location ->
            val pulse = correctTimeUseCase.execute(LocationPulse.fromLocation(location), timeProvider.currentTimeMillis())
            // Speeds are in m/s; a speed equal to the maximum is still sent.
            if (pulse.speed > maximumJourneySpeedMs) {
                VGDLogger.w(CLASS_TAG, "Ignoring a location with speed ${pulse.speed}m/s above ${maximumJourneySpeedMs}m/s.")
            } else {
                // trySend never suspends the callback; a pulse that the flow's buffer can't take
                // is dropped.
                trySend(pulse)
            }
        }
        // Callbacks arrive on the main looper, so the listener runs on the main thread.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, UPDATE_INTERVAL_MS, 0f, listener, Looper.getMainLooper())
        // Removes the listener when the collector stops; without it GPS updates would keep running
        // after the flow is cancelled.
        awaitClose { locationManager.removeUpdates(listener) }
    }
}
