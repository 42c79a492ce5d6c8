/*
 * Bundles the location, network-state and call-state sources into one value; the call-state source
 * may be null.
 */
package com.rallevio.risk.telematics.vanguard.sdk.journey

import com.rallevio.risk.telematics.vanguard.sdk.journey.pulse.CallStateSource
import com.rallevio.risk.telematics.vanguard.sdk.journey.pulse.LocationSource
import com.rallevio.risk.telematics.vanguard.sdk.journey.pulse.NetworkStateSource

/**
 * Equality and copy compare all three sources.
 */
internal data class DataSources(
    val locationSource: LocationSource,
    val networkStateSource: NetworkStateSource,
    val callStateSource: CallStateSource?
)
