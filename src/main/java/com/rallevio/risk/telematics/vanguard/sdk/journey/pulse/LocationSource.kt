/*
 * Applies the pulse-source contract to flows of LocationPulse values, adding no members.
 */
package com.rallevio.risk.telematics.vanguard.sdk.journey.pulse

import com.rallevio.risk.telematics.vanguard.sdk.journey.data.LocationPulse

interface LocationSource : PulseSource<LocationPulse>
